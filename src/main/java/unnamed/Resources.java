package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 全局资源 - world data, services and pictures shared by every screen.
 */
public final class Resources {
    public static CombatRoller roller;
    public static BattleCanvas2 battleCanvas;
    public static SoundPlayer music;
    public static MapCanvas mainCanvas;
    public static MainMenuScreen mainMenu;
    public static LordSelectScreen lordSelect;
    public static Storage storage;
    public static Object currentSave;
    public static General generals[];
    public static City cities[];
    public static Army troops[];
    public static Delay delays[];
    public static ScheduledEvent scheduled[];
    public static SaveSlot saveSlots[];
    public static Options options;
    public static byte turn;
    public static short year;
    public static byte season;
    public static byte dayPhase;
    public static int flags;

    public static Image arrow;
    public static Image background;
    public static Image battleBackdrop;
    public static Image battleBackground;
    public static Image blackImage;
    public static Image bottomBar;
    public static Image buyButton;
    public static Image cancelButton;
    public static Image cancelImage;
    public static Image commandBar;
    public static Image commandPanel;
    public static Image confirmFrame;
    public static Image confirmImage;
    public static Image cursor;
    public static Image cursorArrow;
    public static Image cursorFrame;
    public static Image cursorImage;
    public static Image dialogBox;
    public static Image digitCursor;
    public static Image eventFrame;
    public static Image fireTrail;
    public static Image formationCursor;
    public static Image formationFooter;
    public static Image formationHeader;
    public static Image listPanel;
    public static Image loadingBackground;
    public static Image loadingImage;
    public static Image loadingScreen;
    public static Image menuBackground;
    public static Image menuFrame;
    public static Image messageFrame;
    public static Image movedMarker;
    public static Image noButton;
    public static Image numberField;
    public static Image okButton;
    public static Image panel;
    public static Image panelBackground;
    public static Image resultBackdrop;
    public static Image resultBackground;
    public static Image retreatBack;
    public static Image rewardTip;
    public static Image selectionCursor;
    public static Image selectionImage;
    public static Image slotImage;
    public static Image statusBar;
    public static Image tacticFrame;
    public static Image targetCursor;
    public static Image titleBanner;
    public static Image tradeField;
    public static Image yesButton;
    public static Image arrowSprites[];
    public static Image foodIcons[];
    public static Image forceIcons[];
    public static Image goldIcons[];
    public static Image leftAttack[];
    public static Image leftDeath[];
    public static Image leftGeneral[];
    public static Image rewardIcons[];
    public static Image rightAttack[];
    public static Image rightDeath[];
    public static Image rightGeneral[];
    public static Image selectIcons[];
    public static Image standing[];
    public static Image surrender[];
    public static Image terrainImages[];
    public static Image tradeIcons[];
    public static Image treasureIcons[];
    public static Image allySprites[][];
    public static Image enemySprites[][];
    public static Image enemyUnitImages[][];
    public static Image unitImages[][];

    /**
     * A picture the jar lacks comes back as a small plain placeholder, so screens still open.
     */
    public static final Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
        }
        Image image = Image.createImage(8, 8);
        Graphics g = image.getGraphics();
        g.setColor(0x808080);
        g.fillRect(1, 1, 6, 6);
        return image;
    }

    public static final ArmyType getArmyType(byte id) {
        return null;
    }

    /**
     * Returns list[0..count-1] followed by g at count; the caller counts up.
     */
    public static final General[] appendGeneral(General list[], int count, General g) {
        General result[] = list;
        if (list == null || count >= list.length) {
            result = new General[count + 1];
            if (list != null) {
                System.arraycopy(list, 0, result, 0, count);
            }
        }
        result[count] = g;
        return result;
    }

    public static final CellTable getCellTable(int id) {
        return null;
    }

    public static final CellTable getSelfCellTable(int id) {
        return null;
    }

    public static final Holder holderOf(byte army) {
        return null;
    }

    public static final CityGroup findGroup(int cityId) {
        return null;
    }

    public static final void startYear(short year) {
    }

    public static final void loadImages() {
    }

    public static final void loadMaps() {
    }

    public static final void loadTexts() {
    }

    public static final void loadTables() {
    }

    public static final void loadSounds() {
    }

    public static final void init() {
    }

    public static final void loadCommonImages() {
    }

    public static final void loadForces() {
    }

    public static final void initGame() {
    }

    public static final void clearCache() {
    }

    public static final void loadBattleImages() {
    }

    public static final void loadMenuImages() {
    }

    public static final void loadFonts() {
    }

    public static final void loadAll() {
    }

    public static final void loadData() {
    }
}
