/*
 * Starts the game on a new, active menu scene and shows the canvas again on stop.
 */
package SeltaRa;

import Game.GMidlet;

public class ShinobiMidlet extends GMidlet {

	private MenuScene screen; 
	
	public void startGame() {
		register();
		
		screen = new MenuScene(); 
		screen.active = true; 
		setCanvas(screen);
	}
	
	public void stopGame() {
		showCanvas();
	}
}
