package unnamed;

import javax.microedition.lcdui.Font;

public abstract class Screen {
	
	// Properties
	
	private static int screenWidth;
	private static int screenHeight;
	private static Font font;


	private static Scene scene;
	
	/**
	 * Sets the screen size. The given size is ignored; 240x320 is always used.
	 */
	public static void setScreenSize(int width, int height) {
		Screen.screenWidth = 240;
		Screen.screenHeight = 320;
	}

	/**
	 * Updates the current scene, creating it first if needed. The scene is released when the update returns 3.
	 * 
	 * @param keyState
	 *            key state to handle the loop
	 * @return the result of the scene update
	 */
	public static int updateScene(int keyState) {
		if (scene == null) {
			scene = new Scene();
			scene.init();
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		}
				
		int nextScene = scene.update(keyState);
		
		if (nextScene == 3) {
			scene.release();
			scene = null;
		}
		
		return nextScene;
	}

	/**
	 * Paints the current scene over a white background.
	 * 
	 * @param g
	 *            graphic context
	 */
	public static void paintScene(javax.microedition.lcdui.Graphics g) {
		if (scene != null) {
			g.setFont(font);
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, screenWidth, screenHeight);
			scene.paint(g, screenWidth, screenHeight);
		}
	}
	
}
