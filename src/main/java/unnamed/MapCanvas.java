package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * 地图 - the strategic map screen.
 */
public final class MapCanvas extends FullCanvas {

    public final void showArmy(Army army) {
    }

    public final void paint(Graphics g) {
    }
}
