/*
 * Lists five save slots for saving (mode 22) or loading (mode 23) and confirms the chosen slot
 * with an OK/cancel pair. Up and down move between slots until FIRE opens the OK/cancel choice;
 * left and right then switch column. Choosing OK sets saving or exiting and blocks input. The next
 * paint then draws a screen image and passes the slot index 0-4 to game.handleCommand, while
 * cancel or GAME_A sends command 5.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SaveScreen extends FullCanvas{
	public MainGame game;
	public byte selectedIndex=0;
	public boolean isEditing=false;
	//22：存档，23：读档
	public byte mode;
	//0，确定，1，取消
	public byte column=0;
	public boolean saving=false;
	public boolean exiting=false;
	public boolean accepting=true;
	public SaveScreen(MainGame game){
		this.game=game;
	}
	public final void paint(Graphics gr) {
		if (!saving&&!exiting) {
			drawList(gr);
		} else {
			drawSaveAndExit(gr);
		}
	}
	public final void keyPressed(int keys) {
		if(!accepting){
			return;
		}
		switch(getGameAction(keys)){
		case UP:moveUp();break;
		case DOWN:moveDown();break;
		case LEFT:toggleColumn();break;
		case RIGHT:toggleColumn();break;
		case FIRE:confirm();break;
		case GAME_A:game.handleCommand(5);break;
		}
		repaint();
	}
	public final void confirm() {
		// Loading with no filled slot sends command 5; the rest of the method then does nothing,
		// since the slot is empty and mode is not 22.
		if(this.isEmpty()&&mode==23){
			game.handleCommand(5);
		}
		if(isEditing){
			if(column==0){
				if(mode==22){
					saving=true;
				}
				else if(mode==23){
					exiting=true;
				}
				accepting=false;
			}
			else{
				game.handleCommand(5);
			}
			return;
		}
		// Saving may open any slot, but loading opens only a filled one.
		if(Resources.saveSlots[selectedIndex].name!=null||mode==22){
			isEditing=true;
		}
	}
	public final void toggleColumn() {
		if(isEditing){
			column^=1;
		}
	}
	public final void moveDown() {
		if(!isEditing){
			// selectedIndex stays within 0..4, one value for each of the five slots.
			if(selectedIndex<4){
				selectedIndex++;
			}
		}
	}
	public final void moveUp() {
		if(!isEditing){
			if(selectedIndex>0){
				selectedIndex--;
			}
		}
	}
	public final void drawList(Graphics gr) {

		gr.drawImage(Resources.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		gr.setFont(Font.getFont(64, 1, 8));
		if(mode==22){
			Painter.drawFrame(gr,(byte)5,(byte)0);
		}
		else{
			Painter.drawFrame(gr,(byte)5,(byte)1);
			if(this.isEmpty()){
				gr.drawString("无存贮记录", 54, 75, Graphics.TOP | Graphics.HCENTER);
				return;
			}
		}
		for (byte i = 0; i <5; i++) {
			if (selectedIndex == i) {
				gr.setColor(0xF85952);
			} else {
				gr.setColor(0xffffff);
			}
			if (Resources.saveSlots[i].name==null) {
				gr.drawString("空记录", 54, 40 + 24 * i,  Graphics.TOP | Graphics.HCENTER);
			} else {
				gr.drawString(Resources.saveSlots[i].name+"  "+String.valueOf(Resources.saveSlots[i].year)+"年"+String.valueOf(Resources.saveSlots[i].month)+"月", 54, 40 + 24 * i,  Graphics.TOP | Graphics.HCENTER);
			}
		}
		if(isEditing){
		drawCursor(gr);
		}
	}

	public final void drawSaveAndExit(Graphics gr) {
		if (exiting) {
			gr.drawImage(Resources.loadingScreen, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else if (saving) {
			gr.drawImage(Resources.loadImage("/save.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		// Runs during paint, after the image is drawn, with the slot index as the command.
		game.handleCommand((int) selectedIndex);
	}
	public final void drawCursor(Graphics gr) {
		// The cursor sits at x 25 for OK and at x 70 for cancel, just left of the buttons at 32
		// and 77.
		gr.drawImage(Resources.cursorImage, 25 + 45 * column, 161, Graphics.TOP | Graphics.LEFT);
		gr.drawImage(Resources.okButton, 32, 156, Graphics.TOP | Graphics.LEFT);
		gr.drawImage(Resources.cancelButton, 77, 156, Graphics.TOP | Graphics.LEFT);
	}
	public final boolean isEmpty() {
		boolean flag=true;
		for (byte t = 0; t < 5; t++) {
			if (Resources.saveSlots[t].name!=null) {
				flag=false;
				break;
			}
		}
		return flag;
	}
}
