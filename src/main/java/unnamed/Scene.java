package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Start-up prompt driven by Screen before the menus load: asks whether to play with sound.
 * The UI text table is not loaded yet, so the prompt has its own strings.
 */
public final class Scene {

	/** 0 while asking; 1 or 2 once answered (sound on or off) */
	private int answer;
	private String[] lines;

	public final void init() {
		answer = 0;
		lines = new String[] { "Enable sound?", "Yes", "No" };
	}

	/**
	 * @param key	16 = FIRE/5, 32 = left soft key, 64 = right soft key, 0 = none
	 * @return	1 when sound on was chosen, 2 when off was chosen, 3 on the tick after the choice, 0 otherwise
	 */
	public final int update(int key) {
		if (answer != 0) {
			return 3;
		}
		if (key == 16 || key == 32) {
			answer = 1;
		} else if (key == 64) {
			answer = 2;
		}
		return answer;
	}

	public final void release() {
		lines = null;
	}

	public final void paint(Graphics g, int w, int h) {
		g.setColor(0);
		g.drawString(lines[0], w / 2, h / 2, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString(lines[1], 2, h - 2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString(lines[2], w - 2, h - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}
}
