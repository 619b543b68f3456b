/*
 * Lets the player choose a reward for an officer of a city: either an amount entered on a
 * four-digit picker or a second fixed choice, which is then confirmed or cancelled. Key handling
 * changes the mode flags and digits, and drawScreen renders from those same fields. Each confirm
 * or cancel passes a value and a flag to the controller's navigate method and sets active to
 * false. setData must then be called to supply the officer and city and to re-enable input.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GiftSelectCanvas extends FullCanvas {
	 public MainGame navigator;
	 public GiftSelectCanvas(MainGame controller){
		 navigator = controller;
	 }
     public void paint(Graphics graphics) {
         drawScreen(graphics);
     }

     /**
      * Input is ignored while inactive. An open prompt swallows the key, closes the confirm panel
      * and reopens the picker so the amount can be corrected.
      */
     public void keyPressed(int key) {
         if (!active) return;
         
         // 如果显示提示信息，任意键返回
         if (showPrompt) {
             showPrompt = false;
             showConfirm = false;
             // Return to selection mode when closing prompt
             showPicker = true;
             repaint();
             return;
         }
         
         switch (getGameAction(key)) {
         case Canvas.LEFT:
        	 // In the picker, LEFT moves the cursor toward the more significant digit, capped at
        	 // slot 3, and RIGHT moves it back toward slot 0. Outside the picker, LEFT and RIGHT
        	 // pick the option. In the confirm panel they flip between yes (0) and no (1).
        	 if (showPicker) {
				 cursor = Resources.roller.incrementLevel(cursor);
			} else if (!showConfirm) {
				selectedIndex = 0;
			}
			else if (showConfirm) {
				confirmChoice ^= 1;
		    }
			break;
         case Canvas.RIGHT:
			if (showPicker) {
				 cursor = Resources.roller.decrementLevel(cursor);
			} else if (!showConfirm) {
				// The second option can be chosen only when the city has gold, and choosing it
				// clears the entered amount and all four digits.
				if(currentSquad.gold >0){
				   selectedIndex = 1;
                   pendingValue=0;
                   itemCounts = Resources.roller.encodeValue(pendingValue);}
			}else {
				if (showConfirm) {
					confirmChoice ^= 1;  				}
		    }
         break;
         case Canvas.FIRE:
             handleSelect();
             break;

         case Canvas.UP:
        	 confirmItem();
        	 break;
         case Canvas.DOWN:
        	 showConfirmPanel();
             break;
         // GAME_A leaves with the same arguments as the no choice.
         case Canvas.GAME_A:
        	 navigator.navigate((short)0, 1);
         }
         repaint();
         
     }
     /**
      * UP raises the digit under the cursor, wrapping 9 to 0, and undoes the raise if the amount
      * would pass the city's soldiers capped at 100. With 60 soldiers and 60 entered, raising the
      * tens digit gives 70, which exceeds 60, so the digit returns to 6. Outside the picker, UP
      * closes the confirm panel.
      */
     public void confirmItem(){
    	 if (showPicker) {
    		 Resources.roller.incrementCounter(itemCounts, cursor);
            if (Resources.roller.exceedsSum(currentSquad.soldiers >  100 ? 100 : currentSquad.soldiers,itemCounts)) {
            	Resources.roller.decrementCounter(itemCounts, cursor);
            }
         } else{
        	 showConfirm = false;
         }
     }
     
     /**
      * DOWN lowers the digit under the cursor, stopping at 0. Outside the picker it opens the
      * confirm panel.
      */
     public void showConfirmPanel(){
    	 if (showPicker)
    		 Resources.roller.decrementCounter(itemCounts, cursor);
      	else
            showConfirm = true; 
     }
     
     /**
      * Paint the full gift-selection UI:
      * - Header banner and title text
      * - Officer name
      * - Current item and reward item preview with quantities
      * - Digit picker when adjusting quantities
      * - Reward tip popup (e.g., "Gift gold cannot be 0!")
      * - Confirm/cancel buttons when finalizing selection
      */
     public void drawScreen(Graphics graphics) {
         // Background
         graphics.drawImage(Resources.background, 0, 0, Graphics.TOP | Graphics.LEFT);

         // Accent frame
         Painter.drawFrame(graphics, (byte) 1, (byte) 2);

         // Header
         Painter.drawTitle(graphics, "选择赏赐物品");
         graphics.drawImage(Resources.titleBanner, 6, 53, Graphics.TOP | Graphics.LEFT);

         // Selection panels
         graphics.drawImage(Resources.slotImage, 48, 55, Graphics.TOP | Graphics.LEFT);
         graphics.drawImage(Resources.slotImage, 30, 85, Graphics.TOP | Graphics.LEFT);
         graphics.drawImage(Resources.selectIcons[selectedIndex], 1, 85, Graphics.TOP | Graphics.LEFT);
         graphics.drawImage(Resources.rewardIcons[selectedIndex], 88, 85, Graphics.TOP | Graphics.LEFT);

         // Officer data
         graphics.setColor(0xFFFFFF);
         graphics.drawString(currentOfficer.name, 74, 56, Graphics.TOP | Graphics.HCENTER);

         if (showPicker) {
             // Number picker
             for (byte idx = 0; idx < 4; idx++) {
                 // Slot 0 is drawn rightmost, each higher slot 7 pixels further left, and the
                 // cursor image uses the same offset.
                 if (cursor == idx) {
                	 graphics.setColor(0xF85952);
                 } else {
                	 graphics.setColor(0xFFFFFF);
                 }
                 graphics.drawString(
                     String.valueOf(itemCounts[idx]),
                     72 - 7 * idx, 87,
                     Graphics.TOP | Graphics.RIGHT
                 );
             }

             // Cursor
             graphics.drawImage(
                 Resources.cursorImage,
                 66 - 7 * cursor, 81,
                 Graphics.TOP | Graphics.LEFT
             );
         } else {
             // Entered amount
             graphics.drawString(
                 String.valueOf(pendingValue),
                 58, 87,
                 Graphics.TOP | Graphics.HCENTER
             );
         }

         // Prompts
         if (showPrompt) {
             drawRewardTip(graphics);
         }

         if (showConfirm) {
             drawConfirmButtons(graphics);
         }
     }
     public void drawRewardTip(Graphics graphics)
     {
         graphics.drawImage(Resources.rewardTip, 66, 50, Graphics.TOP | Graphics.HCENTER);
         graphics.drawImage(Resources.confirmFrame, 55, 100, Graphics.TOP | Graphics.HCENTER);
         graphics.setColor(0xFFFFFF);
         graphics.drawString("奖赏黄金不能为0!", 66, 65, Graphics.TOP | Graphics.HCENTER);
     }
     public void drawConfirmButtons(Graphics graphics) {
         // The arrow sits at x 25 beside yes for choice 0 and at x 70 beside no for choice 1.
         graphics.drawImage(
             Resources.cursorArrow,
             25 + 45 * confirmChoice, 139,
             Graphics.TOP | Graphics.LEFT
         );
         graphics.drawImage(Resources.yesButton, 35, 134, Graphics.TOP | Graphics.LEFT);
         graphics.drawImage(Resources.noButton, 80, 134, Graphics.TOP | Graphics.LEFT);
     }
  
     public void setData(General general,City city){
    	 currentOfficer = general;
    	 currentSquad = city;
    	 active = true;
     }

     /**
      * For the first option, FIRE toggles the picker and copies the decoded digits into
      * pendingValue before the confirm check, so the amount sent matches the digits. With yes
      * chosen, a zero amount opens the prompt instead of leaving, and the second option always
      * sends 200. No sends 0 with flag 1.
      */
     public void handleSelect(){
         if (selectedIndex == 0) {
        	 showPicker = !showPicker;
             cursor = 0;
             pendingValue= Resources.roller.decodeValue(itemCounts);
         }
      if(showConfirm){
          if (showPrompt) {//当提示显示时，任意键返回
        	  showPrompt = false;
        	  showConfirm = false;
        	  return;
          }
          if (confirmChoice == 0) {
            if (selectedIndex == 0) {
            	if(pendingValue ==0){
            		showPrompt = true;
            		return;
            	}
               active=false;
               navigator.navigate(pendingValue, 0);
            }
            else
             {
            	 active=false;
            	 navigator.navigate( (short)200, 0);
            	}
          }
          else
        	  {active=false;
        	  navigator.navigate((short)0, 1);}
      }     
     }
     
    
     /**
      * Cleared on each exit through navigate and set again only by setData, so keys are ignored in
      * between.
      */
     public boolean active = true;
     public City currentSquad;
     public General currentOfficer;
     public byte selectedIndex = 0;
     /**
      * Four decimal digits, ones first, which decodeValue combines into pendingValue.
      */
     public byte[] itemCounts = {0,0,0,0};
     public short pendingValue =0;
     public byte cursor = 0;
     public boolean showConfirm = false;
     public boolean showPicker = false;
     public byte confirmChoice = 0;
     public boolean showPrompt = false; // 显示提示信息
}
