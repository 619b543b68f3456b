/*
 * Shows one game event full screen, a picture and a message picked by eventType, then waits for a
 * key before the game loop goes on. Each constructor fills only the fields that its event types
 * read in load, which it calls last. The first key press wakes the controller's waiters, except
 * for an event that leads to battle: there it switches paint to the loading screen, and that paint
 * wakes them instead. accepting makes every later key press do nothing.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EventScreen extends FullCanvas {
	public byte eventType=0;
	/*
	 * 1,3: attack (3 leads to a battle); 2: empty city taken; 4: city won; 5: attack failed<br>
	 * 6-9: disasters; 10: gold season; 11: rice season; 12: generals join<br>
	 * */
	public GameLoop controller;
	public General follower;
	public General leader;
	public City attackerCity;
	public City targetCity;

	public City[] affectedCities;
	public byte affectedCount;
	public String message;
	public Image image;
	public boolean hasWar=false;

	/**
	 * The first key press clears this, so only one press is acted on.
	 */
	public boolean accepting=true;
	public boolean finished=false;
	/**
	 * Disaster form: the affected city names are joined after a label, and load then puts the
	 * disaster text in front of them.
	 */
	public EventScreen(byte _t, GameLoop gc, City[] west, byte num) {
		eventType = _t;
		controller = gc;
		affectedCities = west;
		affectedCount = num;
		message = "受灾城市:";
		for (byte t = 0; t < affectedCount; t++) {
			message = message + " " + affectedCities[t].name;
	}
		load();

}
	public EventScreen(byte _t, GameLoop gc, City city0, City city1) {
		eventType = _t;
		controller = gc;
		attackerCity = city0;
		targetCity = city1;
		load();

	}
	public EventScreen(byte _t, GameLoop gc, General general0, General general1) {
		eventType = _t;
		controller = gc;
		follower = general0;
		leader = general1;
		load();

	}
	public final void paint(Graphics gr) {
		if (finished) {
			drawEventEnd(gr);
			return;
		}
		drawEvent(gr);
	}
	public final void keyPressed(int keys) {
		if(accepting){
			accepting=false;
		// A war event shows the loading screen first; drawEventEnd then wakes the waiters during
		// paint.
		if(hasWar){
			hasWar=false;
			finished=true;
			this.repaint();
		}
		else{
			controller.wakeWaiters();
		}
		}
	}
	/**
	 * Sets image and message from eventType. Types 1 to 5 read attackerCity and targetCity, type
	 * 12 reads follower and leader, and only type 3 sets hasWar. An unlisted type leaves image
	 * unset.
	 */
	public final void load() {
		switch (eventType) {
			case 6 :
				image = Resources.loadImage("/e1.png");
				message = " 发生旱灾！" + message;
				return;
			case 7 :
				image = Resources.loadImage("/e2.png");
				message = " 发生水灾！" + message;
				return;
				
			case 8 :
				image = Resources.loadImage("/e3.png");
				message = " 发生蝗灾！" + message;
				return;
				
			case 9 :
				image = Resources.loadImage("/e4.png");
				message = " 发生瘟疫！" + message;
				return;
				
			case 1 :

				image = Resources.loadImage("/toWar.png");
				message = attackerCity.rulerName + " 率军攻打 " + targetCity.name;
				return;
				
			case 2 :

				image = Resources.loadImage("/eCity.png");
				message = attackerCity.rulerName + " 占领空城 " + targetCity.name;
				return;
				
			case 3 :

				image = Resources.loadImage("/toWar.png");
				message = attackerCity.rulerName + " 率军攻打 " + targetCity.name;
				hasWar = true;
				return;
				
			case 4 :
				image = Resources.loadImage("/warWin.png");
				message = attackerCity.rulerName + " 率军攻占了 " + targetCity.name;
				return;
				
			case 5 :
				image = Resources.loadImage("/loseWar.png");
				message = attackerCity.rulerName + " 攻打 " + targetCity.name + "失败了!";
				return;
				
			case 10 :
				image = Resources.loadImage("/getGold.png");
				message = "收金的季节到了!";
				return;
				
			case 11 :
				image = Resources.loadImage("/getRice.png");
				message = "收粮的季节掉了!";
				return;
				
			case 12 :
				image = Resources.loadImage("/newwj.png");
				message = follower.name + " 跟随 " + leader.name + " 加入我军为君主效力!";
				return;
		}

	}
	public final void drawEvent(Graphics gr) {
		gr.setColor(0);
		gr.fillRect(0, 0, 132, 176);
		gr.drawImage(Resources.eventFrame, 66, 15, Graphics.TOP | Graphics.HCENTER);
		gr.drawImage(image, 66, 24, Graphics.TOP | Graphics.HCENTER);
		gr.setColor(0xffffff);
		// Proportional face, plain style, small size, by the MIDP Font constants.
		gr.setFont(Font.getFont(64, 0, 8));
		Painter.drawText(gr, message, (byte) 17, 10, 150);
	}
	public final void drawEventEnd(Graphics gr) {

		// Clearing finished first makes any later repaint draw the event again rather than wake
		// the waiters a second time.
		finished = false;

		gr.setFont(Font.getFont(64, 0, 8));
		gr.setColor(0xffffff);
		gr.drawImage(Resources.loadingScreen, 0, 0, Graphics.TOP | Graphics.LEFT);
		controller.wakeWaiters();
	}

}
