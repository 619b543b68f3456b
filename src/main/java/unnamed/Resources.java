/*
 * Holds the game's shared state in static fields and fills it from jar resources. loadImages reads
 * the pictures, turning missing ones into grey placeholders. loadTables parses the text tables for
 * generals, cities, forces, events, items and shops, then buildGenerals and buildCities turn the
 * start rows into General and City objects. initGame rewrites those same objects, and loadForces
 * links each lord's army to its cities, so references held by screens see the reset. loadTables
 * must run before initGame, loadForces, the shop lookups or holderOf, and loadMaps must run before
 * copyMap; init's save headers take their lord names from generals.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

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
    public static Army armies[];
    public static Alliance alliances[];
    public static ScheduledEvent scheduled[];
    public static SaveSlot saveSlots[];
    public static Options options;
    /**
     * Calendar and progress state; initGame resets it to turn 1, year 190, and season, day phase
     * and flags all 0.
     */
    public static byte turn;
    public static short year;
    public static byte season;
    public static byte dayPhase;
    public static int flags;

    /**
     * Set by loadImages, loadCommonImages and loadBattleImages. loadImage always returns an image,
     * so after loading none of these is null.
     */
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
    /**
     * Each set comes from loadImages(prefix, count), pictures prefix0.png upward, indexed by frame
     * or state.
     */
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
    /**
     * Indexed by unit type 0..3 and then by picture; unitImages and enemyUnitImages hold 164
     * entries per type, as built in loadBattleImages.
     */
    public static Image allySprites[][];
    public static Image enemySprites[][];
    public static Image enemyUnitImages[][];
    public static Image unitImages[][];

    // 开局数据 (/generals.txt, /cities.txt, /forces.txt): one row of numbers per record
    private static String generalNames[];
    /**
     * Indexed by general id 1..228, 13 numbers a row: 0..10 are copied into General, 11 is the
     * start city and 12 is a letter code where 'o' means officer.
     */
    private static short generalData[][];
    private static String cityNames[];
    /**
     * Indexed by city id 1..36, 19 numbers a row: 0..16 are copied into City, while 17 and 18 pick
     * shop rows for getCellTable and getSelfCellTable.
     */
    private static short cityData[][];
    /**
     * Lord's general id per forces.txt seat; loadForces reads seats 1..7.
     */
    private static short lordIds[];
    private static Holder heirs[];
    /**
     * One group per city id, built from the comma-separated city ids in field 21 of cities.txt.
     */
    private static CityGroup groups[];
    /**
     * Indexed by the id in each row's first field; an id with no row stays null.
     */
    private static Equipment items[];
    /**
     * Indexed by row order in shops.txt.
     */
    private static CellTable shops[];
    /**
     * Indexed [map 0..3][y][x] and holds the hex digits read by loadMaps; copyMap hands out copies
     * and never these arrays.
     */
    private static byte maps[][][];

    /**
     * A picture the jar lacks comes back as a small plain placeholder, so screens still open.
     */
    public static final Image loadImage(String path) {
        // Any failure here, such as a missing resource, falls through to the placeholder below.
        try {
            return Image.createImage(path);
        } catch (Exception e) {
        }
        // A new mutable image starts white, so the result is an 8x8 white square with a grey 6x6
        // centre.
        Image image = Image.createImage(8, 8);
        Graphics g = image.getGraphics();
        g.setColor(0x808080);
        g.fillRect(1, 1, 6, 6);
        return image;
    }

    public static final Equipment getEquipment(byte id) {
        // The id indexes items directly, so an id without an items.txt row returns null.
        return items[id];
    }

    /**
     * Returns list[0..count-1] followed by g at count; the caller counts up.
     */
    public static final General[] appendGeneral(General list[], int count, General g) {
        // The array is reused while it has a slot at count; otherwise a new array of exactly count
        // + 1 is made. Example: a list of length 2 with count 2 is copied into a new array of
        // length 3, and g goes at index 2. Appending one at a time therefore reallocates on every
        // call.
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

    /**
     * 城市商店.
     */
    public static final CellTable getCellTable(int id) {
        // Column 17 of the city's row picks the shop row.
        return shops[cityData[id][17]];
    }

    /**
     * 村庄商店 (siege map village of city id).
     */
    public static final CellTable getSelfCellTable(int id) {
        // Column 18 of the city's row picks the shop row.
        return shops[cityData[id][18]];
    }

    /**
     * Successor candidates of army seat army, in order of priority.
     */
    public static final Holder holderOf(byte army) {
        // army is a seat 0..7 as numbered in forces.txt; a seat with no row returns null.
        return heirs[army];
    }

    public static final CityGroup findGroup(int cityId) {
        return groups[cityId];
    }

    public static final void startYear(short year) {
    }

    /**
     * A new copy of battle map n (0..3 = SiegeMapA..D).
     */
    public static final byte[][] copyMap(int n) {
        // Each row is a fresh array, so a battle can change its terrain without touching maps.
        byte copy[][] = new byte[Terrain.height][];
        for (int y = 0; y < Terrain.height; y++) {
            copy[y] = new byte[Terrain.width];
            System.arraycopy(maps[n][y], 0, copy[y], 0, Terrain.width);
        }
        return copy;
    }

    /**
     * The backdrops and dialog boxes under white texts share the one plain /back.png.
     */
    public static final void loadImages() {
        arrow = loadImage("/arrow.png");
        background = loadImage("/back.png");
        battleBackdrop = loadImage("/battleBackdrop.png");
        battleBackground = loadImage("/back.png");
        blackImage = loadImage("/back.png");
        bottomBar = loadImage("/bottomBar.png");
        buyButton = loadImage("/buy.png");
        cancelButton = loadImage("/cancelButton.png");
        cancelImage = loadImage("/cancel.png");
        commandBar = loadImage("/commandBar.png");
        commandPanel = loadImage("/commandPanel.png");
        confirmFrame = loadImage("/confirmFrame.png");
        confirmImage = loadImage("/confirm.png");
        cursorArrow = loadImage("/cursorArrow.png");
        cursorFrame = loadImage("/cursorFrame.png");
        cursorImage = loadImage("/cursorImage.png");
        dialogBox = loadImage("/back.png");
        digitCursor = loadImage("/digitCursor.png");
        eventFrame = loadImage("/eventFrame.png");
        fireTrail = loadImage("/fire.png");
        formationCursor = loadImage("/formationCursor.png");
        formationFooter = loadImage("/formationFooter.png");
        formationHeader = loadImage("/formationHeader.png");
        listPanel = loadImage("/listPanel.png");
        loadingBackground = loadImage("/back.png");
        loadingImage = loadImage("/back.png");
        loadingScreen = loadImage("/back.png");
        menuBackground = loadImage("/back.png");
        menuFrame = loadImage("/menuFrame.png");
        messageFrame = loadImage("/back.png");
        movedMarker = loadImage("/moved.png");
        noButton = loadImage("/no.png");
        numberField = loadImage("/number.png");
        okButton = loadImage("/ok.png");
        panel = loadImage("/panel.png");
        panelBackground = loadImage("/back.png");
        resultBackdrop = loadImage("/back.png");
        resultBackground = loadImage("/back.png");
        retreatBack = loadImage("/back.png");
        rewardTip = loadImage("/rewardTip.png");
        selectionCursor = loadImage("/selectionCursor.png");
        selectionImage = loadImage("/selection.png");
        slotImage = loadImage("/slot.png");
        statusBar = loadImage("/statusBar.png");
        tacticFrame = loadImage("/tacticFrame.png");
        targetCursor = loadImage("/targetCursor.png");
        titleBanner = loadImage("/title.png");
        tradeField = loadImage("/tradeField.png");
        yesButton = loadImage("/yes.png");
        // [0] empty, [1] full: ShopScreen2, TransferScreen
        foodIcons = loadImages("/food", 2);
        goldIcons = loadImages("/gold", 2);
        treasureIcons = loadImages("/treasure", 2);
        // ShopScreen2 reads tradeIcons[mode + 1]
        tradeIcons = loadImages("/trade", 3);
        selectIcons = loadImages("/select", 2);
        rewardIcons = loadImages("/reward", 2);
        // Adds the cursor, the force icons and all battle sets, so one call loads every picture.
        loadCommonImages();
        loadBattleImages();
    }

    public static final void loadMaps() {
        // Each file needs at least Terrain.height rows of Terrain.width characters, or charAt
        // throws; a non-hex character is stored as -1 by Character.digit.
        maps = new byte[4][][];
        for (int n = 0; n < 4; n++) {
            // For n 0..3 this reads /maps/a.txt, b.txt, c.txt and d.txt.
            String rows[] = readLines("/maps/" + (char) ('a' + n) + ".txt");
            maps[n] = new byte[Terrain.height][Terrain.width];
            for (int y = 0; y < Terrain.height; y++) {
                for (int x = 0; x < Terrain.width; x++) {
                    maps[n][y][x] = (byte) Character.digit(rows[y].charAt(x), 16);
                }
            }
        }
    }

    public static final void loadTexts() {
        // Rows 0..2 of /texts.txt are space-separated lists: strategy names, enemy names and enemy
        // titles.
        String rows[] = readLines("/texts.txt");
        Painter.strategies = split(rows[0], ' ');
        Painter.enemyNames = split(rows[1], ' ');
        Painter.enemyTitles = split(rows[2], ' ');
    }

    /**
     * Reads the start data and the lookup tables, then builds generals and cities from them.
     */
    public static final void loadTables() {
        // Each row is placed by the id in its first field, not by line order; buildGenerals later
        // needs a row for every id 1..228.
        String rows[] = readLines("/generals.txt");
        generalNames = new String[229];
        generalData = new short[229][];
        for (int i = 0; i < rows.length; i++) {
            String f[] = split(rows[i], ' ');
            short id = Short.parseShort(f[0]);
            generalNames[id] = f[1];
            // Fields 2..14 become the 13 numbers, so field 14 holds the letter compared with 'o'
            // in buildCities.
            generalData[id] = numbers(f, 2, 13);
        }
        rows = readLines("/cities.txt");
        cityNames = new String[37];
        cityData = new short[37][];
        groups = new CityGroup[37];
        for (int i = 0; i < rows.length; i++) {
            String f[] = split(rows[i], ' ');
            byte id = Byte.parseByte(f[0]);
            cityNames[id] = f[1];
            // Fields 2..20 become the 19 numbers, leaving field 21 for the group's city list.
            cityData[id] = numbers(f, 2, 19);
            String n[] = split(f[21], ',');
            groups[id] = new CityGroup();
            groups[id].count = (byte) n.length;
            groups[id].cityIds = new byte[n.length];
            for (int j = 0; j < n.length; j++) {
                groups[id].cityIds[j] = Byte.parseByte(n[j]);
            }
        }
        rows = readLines("/forces.txt");
        lordIds = new short[8];
        heirs = new Holder[8];
        for (int i = 0; i < rows.length; i++) {
            String f[] = split(rows[i], ' ');
            // The seat number is field 0, the lord's general id is field 1, and field 2 lists heir
            // ids separated by commas.
            byte seat = Byte.parseByte(f[0]);
            lordIds[seat] = Short.parseShort(f[1]);
            String h[] = split(f[2], ',');
            heirs[seat] = new Holder();
            heirs[seat].values = new short[h.length];
            heirs[seat].count = (byte) h.length;
            for (int j = 0; j < h.length; j++) {
                heirs[seat].values[j] = Short.parseShort(h[j]);
            }
        }
        rows = readLines("/events.txt");
        // Exactly 26 rows are read in order; a file with fewer lines throws
        // ArrayIndexOutOfBoundsException.
        scheduled = new ScheduledEvent[26];
        for (int i = 0; i < 26; i++) {
            // Only the first three fields are used: year, general id and host id.
            short f[] = numbers(split(rows[i], ' '), 0, 3);
            scheduled[i] = new ScheduledEvent();
            scheduled[i].year = f[0];
            scheduled[i].generalId = f[1];
            scheduled[i].hostId = f[2];
        }
        rows = readLines("/items.txt");
        items = new Equipment[rows.length];
        for (int i = 0; i < rows.length; i++) {
            String f[] = split(rows[i], ' ');
            Equipment t = new Equipment();
            t.name = f[1];
            t.cost = Short.parseShort(f[2]);
            t.bonus = Byte.parseByte(f[3]);
            // Placed by the id in field 0, but items is sized by the row count, so every id must
            // be below the number of rows.
            items[Integer.parseInt(f[0])] = t;
        }
        rows = readLines("/shops.txt");
        shops = new CellTable[rows.length];
        for (int i = 0; i < rows.length; i++) {
            String f[] = split(rows[i], ' ');
            shops[i] = new CellTable();
            // Each row has four space-separated columns, and each column is a comma-separated list
            // of byte ids.
            shops[i].column0 = column(f[0]);
            shops[i].column1 = column(f[1]);
            shops[i].column2 = column(f[2]);
            shops[i].column3 = column(f[3]);
        }
        // These run last because they need generalData and cityData, and buildCities also needs
        // the General objects.
        buildGenerals();
        buildCities();
    }

    public static final void loadSounds() {
        music = new SoundPlayer();
    }

    /**
     * Options, alliances, the record store handle and the five save headers.
     */
    public static final void init() {
        // Each call makes new options and seven empty alliance slots, and restarts the alliance
        // count at 0.
        options = new Options();
        alliances = new Alliance[7];
        Alliance.count = 0;
        storage = new Storage();
        saveSlots = new SaveSlot[5];
        // listRecordStores returns null when the suite has no stores, hence the null test. Slot n
        // reads the store named "record" + n, and a slot without one keeps a blank header.
        String stores[] = RecordStore.listRecordStores();
        for (int n = 0; n < 5; n++) {
            saveSlots[n] = new SaveSlot();
            for (int i = 0; stores != null && i < stores.length; i++) {
                if (stores[i].equals("record" + n)) {
                    readHeader(saveSlots[n], stores[i]);
                }
            }
        }
    }

    public static final void loadCommonImages() {
        cursor = loadImage("/cursor.png");
        // Eight icons, /force0.png to /force7.png.
        forceIcons = loadImages("/force", 8);
    }

    /**
     * armies[1..7]: each lord's army with its cities.
     */
    public static final void loadForces() {
        // The Army objects are made once and then refilled, so references held elsewhere stay
        // valid across new games.
        if (armies == null) {
            armies = new Army[8];
            for (int b = 1; b < 8; b++) {
                armies[b] = new Army();
            }
        }
        for (byte b = 1; b < 8; b++) {
            Army a = armies[b];
            // Needs lordIds from loadTables and generals from buildGenerals.
            a.leaderId = lordIds[b];
            a.name = generals[a.leaderId].name;
            a.cityCount = 0;
            // Collects, in city id order, every city whose owner is this lord's general id.
            for (int i = 1; i < 37; i++) {
                if (cities[i].ownerId == a.leaderId) {
                    a.cities[a.cityCount++] = cities[i];
                }
            }
            // A lord with no cities gets armyId 0; otherwise armyId is the seat number.
            a.armyId = a.cityCount > 0 ? b : 0;
        }
    }

    /**
     * A new game: the whole world from the start data, in the same objects.
     */
    public static final void initGame() {
        // Generals come first, because buildCities puts General objects into cities and loadForces
        // reads their names.
        buildGenerals();
        buildCities();
        loadForces();
        turn = 1;
        year = 190;
        season = 0;
        dayPhase = 0;
        flags = 0;
        Alliance.count = 0;
    }

    public static final void clearCache() {
        System.gc();
    }

    public static final void loadBattleImages() {
        // Sixteen terrain tiles, /tile0.png to /tile15.png.
        terrainImages = loadImages("/tile", 16);
        unitImages = new Image[4][];
        enemyUnitImages = new Image[4][];
        allySprites = new Image[4][];
        enemySprites = new Image[4][];
        for (int t = 0; t < 4; t++) {
            // one icon per full hundred troops; troops (at most 16383, the save's limit) over 2000 share icon 20
            unitImages[t] = new Image[164];
            enemyUnitImages[t] = new Image[164];
            System.arraycopy(loadImages("/unit" + t + "_", 21), 0, unitImages[t], 0, 21);
            System.arraycopy(loadImages("/enemy" + t + "_", 21), 0, enemyUnitImages[t], 0, 21);
            // 164 is 16383 / 100 + 1, so every index from 0 to 163 has a picture. Example: 2500
            // troops gives index 25, which shows the same picture as index 20.
            for (int i = 21; i < 164; i++) {
                unitImages[t][i] = unitImages[t][20];
                enemyUnitImages[t][i] = enemyUnitImages[t][20];
            }
            allySprites[t] = loadImages("/ally" + t + "_", 4);
            enemySprites[t] = loadImages("/foe" + t + "_", 4);
        }
        arrowSprites = loadImages("/arrow", 8);
        leftAttack = loadImages("/leftAttack", 11);
        rightAttack = loadImages("/rightAttack", 11);
        leftDeath = loadImages("/leftDeath", 3);
        rightDeath = loadImages("/rightDeath", 3);
        leftGeneral = loadImages("/leftGeneral", 2);
        rightGeneral = loadImages("/rightGeneral", 2);
        standing = loadImages("/standing", 2);
        surrender = loadImages("/surrender", 2);
    }

    public static final void loadMenuImages() {
        loadImages();
    }

    /**
     * The game draws with the phone's own fonts.
     */
    public static final void loadFonts() {
    }

    /**
     * Load path: every general, city and army object exists with its static data before loadGame fills it.
     */
    public static final void loadAll() {
        initGame();
    }

    public static final void loadData() {
        loadBattleImages();
    }

    private static final Image[] loadImages(String prefix, int count) {
        // Names are prefix + index + ".png"; for example prefix "/gold" with count 2 reads
        // /gold0.png and /gold1.png.
        Image list[] = new Image[count];
        for (int i = 0; i < count; i++) {
            list[i] = loadImage(prefix + i + ".png");
        }
        return list;
    }

    private static final void buildGenerals() {
        // General objects are created once; later calls only rewrite their fields from
        // generalData, and slot 0 stays null.
        if (generals == null) {
            generals = new General[229];
            for (int i = 1; i < 229; i++) {
                generals[i] = new General();
            }
        }
        for (short i = 1; i < 229; i++) {
            General g = generals[i];
            // Every id 1..228 needs a generalData row, or this throws NullPointerException.
            short d[] = generalData[i];
            g.id = i;
            g.name = generalNames[i];
            g.attack = (byte) d[0];
            g.command = (byte) d[1];
            g.intelligence = (byte) d[2];
            g.hp = (byte) d[3];
            // A general starts at full hp.
            g.maxHp = (byte) d[3];
            g.troops = d[4];
            g.loyalty = (byte) d[5];
            g.experience = d[6];
            g.rank = (byte) d[7];
            g.weaponId = (byte) d[8];
            g.armorId = (byte) d[9];
            g.armyType = (byte) d[10];
            g.active = false;
        }
    }

    /**
     * Generals with a start city join it: officers (governor first), or its reserve.
     */
    private static final void buildCities() {
        // City objects are created once like the generals, so a new game rewrites the same objects
        // and slot 0 stays null.
        if (cities == null) {
            cities = new City[37];
            for (int i = 1; i < 37; i++) {
                cities[i] = new City();
            }
        }
        for (byte i = 1; i < 37; i++) {
            City c = cities[i];
            short d[] = cityData[i];
            c.id = i;
            c.name = cityNames[i];
            c.ownerId = d[0];
            c.governorId = d[1];
            c.gold = d[2];
            c.food = d[3];
            c.population = d[4];
            c.morale = d[5];
            c.loyalty = d[6];
            c.taxRate = (byte) d[7];
            c.fortification = d[8];
            c.type = (byte) d[9];
            c.soldiers = d[10];
            c.horses = d[11];
            c.wood = d[12];
            c.iron = d[13];
            c.walls = d[14];
            c.treasure = d[15];
            c.stability = (byte) d[16];
            c.flags = 0;
            c.facilities = 0;
            c.recruitRate = 0;
            // Each call replaces the officer, reserve and wandering lists, dropping any members
            // from the previous game. officers holds at most 10, governor included.
            c.officers = new General[10];
            c.reserve = new General[0];
            c.wandering = new General[0];
            c.garrisonCount = 0;
            c.reserveCount = 0;
            c.wanderingCount = 0;
            c.troopTotal = 0;
            // An owned city starts with its governor as the first officer and the governor's
            // troops as its total; an ownerless city starts with no officers.
            if (c.ownerId > 0) {
                c.rulerName = generalNames[c.ownerId];
                c.governorName = generalNames[c.governorId];
                c.officers[c.garrisonCount++] = generals[c.governorId];
                c.troopTotal = generals[c.governorId].troops;
            } else {
                c.rulerName = null;
                c.governorName = null;
            }
        }
        for (int i = 1; i < 229; i++) {
            // Column 11 is the start city. The cities[0] lookup is null, but the test below skips
            // it before c is used, and it also skips the governor, who is already placed.
            City c = cities[generalData[i][11]];
            if (generalData[i][11] == 0 || generals[i].id == c.governorId) {
                continue;
            }
            // Column 12 holds a character code: 'o' adds the general to officers and to the troop
            // total. Anything else appends the general to the reserve, at index reserveCount
            // before the increment.
            if (generalData[i][12] == 'o') {
                c.officers[c.garrisonCount++] = generals[i];
                c.troopTotal += generals[i].troops;
            } else {
                c.reserve = appendGeneral(c.reserve, c.reserveCount++, generals[i]);
            }
        }
    }

    /**
     * Save header of store name: month, year and the player's lord.
     */
    private static final void readHeader(SaveSlot slot, String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            byte rec2[] = rs.getRecord(2);
            byte rec5[] = rs.getRecord(5);
            rs.closeRecordStore();
            // rec2[0] is a 1-based seat, and each seat takes two bytes in record 5; for example,
            // seat 3 reads bytes 4 and 5.
            int at = 2 * (rec2[0] - 1);
            slot.month = rec2[3];
            // The year is stored as two 7-bit parts, low byte first; bytes 4 and 5 holding 62 and
            // 1 give 1 << 7 | 62 = 190.
            slot.year = (short) (rec2[5] << 7 | rec2[4]);
            // The lord's general id is joined the same way and named from generals. Any failure,
            // including a missing record or generals not yet built, leaves the remaining fields
            // unset.
            slot.name = generals[rec5[at + 1] << 7 | rec5[at]].name;
        } catch (Exception e) {
        }
    }

    /**
     * The lines of a UTF-8 text resource, without empty lines and # comments.
     */
    private static final String[] readLines(String path) {
        // A missing resource makes in null, so the read throws and text stays empty; that yields
        // one empty line, which is dropped, giving zero rows.
        String text = "";
        try {
            InputStream in = Resources.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int n;
            // read returns -1 at the end of the stream, so the test ends the loop there.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            text = new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
        }
        String all[] = split(text, '\n');
        String rows[] = new String[all.length];
        int count = 0;
        for (int i = 0; i < all.length; i++) {
            // trim also removes the carriage return left by CRLF line endings.
            String row = all[i].trim();
            if (row.length() > 0 && row.charAt(0) != '#') {
                rows[count++] = row;
            }
        }
        String result[] = new String[count];
        System.arraycopy(rows, 0, result, 0, count);
        return result;
    }

    private static final String[] split(String text, char separator) {
        // count is the number of separators plus one, so adjacent separators keep an empty field:
        // "a,,b" gives "a", "", "b".
        int count = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                count++;
            }
        }
        String parts[] = new String[count];
        int from = 0;
        for (int i = 0; i < count; i++) {
            int to = text.indexOf(separator, from);
            if (to < 0) {
                to = text.length();
            }
            parts[i] = text.substring(from, to);
            from = to + 1;
        }
        return parts;
    }

    /**
     * Fields from..from+count-1 as numbers; a letter field gives its character code.
     */
    private static final short[] numbers(String f[], int from, int count) {
        short n[] = new short[count];
        for (int i = 0; i < count; i++) {
            // Only the first character decides the kind. A lowercase letter stores its character
            // code, so "o" gives 111; any other field must parse as a short.
            char c = f[from + i].charAt(0);
            n[i] = (c >= 'a' && c <= 'z') ? (short) c : Short.parseShort(f[from + i]);
        }
        return n;
    }

    /**
     * A comma-separated list of byte ids; "3,7" gives {3, 7}.
     */
    private static final byte[] column(String text) {
        String f[] = split(text, ',');
        byte ids[] = new byte[f.length];
        for (int i = 0; i < f.length; i++) {
            ids[i] = Byte.parseByte(f[i]);
        }
        return ids;
    }
}
