/*
 * Scrolls credits upward through a clipped window in four phases. A column of labels comes first,
 * then a column of entries with highlighted indices in red. A logo then rises to the window centre
 * and holds there until advance reports completion. paint and paintBackground recompute offsetY
 * from scroll, and advance reads that value to decide phase changes, so painting must run between
 * advance calls for the phases to progress. Items must be set and images loaded before painting.
 */
package SeltaRa;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.GameUtils;

/** Vertical scrolling credits with staged text sections. */
public final class CreditsScroller {

	private int viewWidth = 220;
	private int viewHeight;
	private int lineSpacing;
	private int scrollSpeed;

	private int top;
	private int bottom;
	private int left;

	private String[] labels;
	private String[] entries;
	private Image[] images;
	private int scroll = 0;
	private int holdTimer = 50;
	private int[] highlights;
	private int centerX = 0;

	private int offsetY = 0;
	private int phase = 0;
	private Font font;
	private int bgOffset = 0;
	private int tileCount = 0;

	/** Create a credits scroller with layout configuration. */
	public CreditsScroller( int speed, int seek, int scale, int viewHeight, int lineSpacing, int count, String sep ) {
		this.viewHeight = viewHeight;
		this.lineSpacing = lineSpacing;
		scrollSpeed = 2;
		// With viewHeight 200 the window top is (320-200)/2+35 = 95 and the bottom is 295; left is
		// (240-220)/2 = 10.
		top = (320-this.viewHeight)>>1;
		top += 35;
		bottom = top + this.viewHeight;
		left = (240-viewWidth)>>1;
	}

	/** Assign credits data and fonts. */
	public final void setItems( String[] labels, String[] entries, int[] highlights, Font font ) {
		this.font = font;
		this.labels = labels;
		this.entries = entries;
		this.highlights = highlights;
	}

	/** Load background and logo images for credits. */
	public final void loadImages( String[] paths ) {
		images = new Image[paths.length];
		for (int i=0; i<paths.length; i++) {
			try 
			{ 
				images[i] = Image.createImage(paths[i]); 
			} 
			catch (Exception ex) { 
				ex.printStackTrace(); 
				System.out.println( "img lost: "+paths[i] );
			}
		}
		// images[1] sets the tiling: a width of 64 gives 3 tiles and a centring offset of
		// (220-192)/2 = 14.
		tileCount = (viewWidth / images[1].getWidth());
		bgOffset = (viewWidth-images[1].getWidth()*tileCount)>>1;
		System.out.println( "number: "+tileCount +" offset: " + bgOffset );
	}

	/** Advance scroll and phase transitions. */
	public final boolean advance( boolean hold ) {
		if (hold) {
			// Holding multiplies the speed by ten, so scroll grows by 20 per call instead of 2.
			scroll += scrollSpeed*10;
		} else {
			scroll += scrollSpeed;
		}
		// A list phase ends once its last line has risen above top; scroll then restarts and the
		// next list starts at the bottom edge.
		if (phase == 0 && offsetY+lineSpacing*(labels.length-1) < top) { phase++; scroll = 0; offsetY = bottom; }
		if (phase == 1 && offsetY+lineSpacing*(entries.length-1) < top) { phase++; scroll = 0; offsetY = bottom; }
		// Phase 2 ends when the logo's half-line point reaches the window's vertical centre, top +
		// viewHeight/2.
		if (phase == 2 && offsetY+( lineSpacing>>1 ) <= (((top<<1)+viewHeight)>>1)) { phase++; }
		// Phase 3 counts holdTimer down from 50, so completion is reported on the 50th call in
		// that phase.
		if (phase == 3) { holdTimer--; if (holdTimer == 0) return true; /* end */ }
		return false;
	}

	/** Paint credits text for the active phase. */
	public final void paint( Graphics g ) {
		int color = 0xffffff;
		g.setClip(left, top, viewWidth, viewHeight);
		g.setFont(font);
		centerX = (viewWidth>>1)+left;

		offsetY = bottom - scroll;
		if (phase == 0) {
			for (int i=0; i<labels.length; i++) {
				// Only lines that overlap the window between top and bottom are drawn.
				if (offsetY+lineSpacing*i < bottom && offsetY+lineSpacing*(i+1) > top) { GameUtils.drawText(g, labels[i], centerX, offsetY+lineSpacing*i, g.HCENTER | g.TOP, color); }
			}
		}
		if (phase == 1) {
			for (int i=0; i<this.entries.length; i++) {
				// entries whose index is listed in highlights are drawn in red
				for (int idx=0; idx<highlights.length; idx++) {
					// color is reset to white after each non-matching check, so it ends red only
					// when a match breaks the loop.
					if (i == highlights[idx]) {
						color = 0xff0000;
						break;
					}
					color = 0xffffff;
				}
				if (offsetY+lineSpacing*i < bottom && offsetY+lineSpacing*(i+1) > top) { GameUtils.drawText(g, entries[i], centerX, offsetY+lineSpacing*i, g.HCENTER | g.TOP, color); }
			}
		}
		if (phase == 2) {
			// Clamps the logo so it stops rising at the centre line.
			if (offsetY+( lineSpacing>>1 ) < (((top<<1)+viewHeight)>>1)) { offsetY = (((top<<1)+viewHeight)>>1)-( lineSpacing>>1 ); }
			// A half-width frame is picked by scroll modulo 4: at scroll 4 the left half shows, at
			// 6 the right half. The x position is shifted by a quarter width to centre that half.
			GameUtils.drawImageRegion(g, centerX-(images[3].getWidth()>>2), offsetY, images[3], scroll%(2*scrollSpeed) == 0?0:images[3].getWidth()>>1, 0, images[3].getWidth()>>1, images[3].getHeight(), 0);
		}
		if (phase == 3) {
			// Draws at the fixed centre position while the hold countdown runs.
			GameUtils.drawImageRegion(g, centerX-(images[3].getWidth()>>2), (((top<<1)+viewHeight)-lineSpacing) >>1, images[3], scroll%(2*scrollSpeed) == 0?0:images[3].getWidth()>>1, 0, images[3].getWidth()>>1, images[3].getHeight(), 0);
		}
	}

	/** Paint background rolls and logo panels. */
	public final void paintBackground( Graphics g ) {
		centerX = bgOffset+left;
		offsetY = bottom-scroll;
		if (phase == 0) {
			// Tiles the top fifth of images[1] across the window, just above the last label line.
			for (int i=0; i<tileCount; i++) GameUtils.drawImageRegion(g, centerX+images[1].getWidth()*i, offsetY+lineSpacing*(labels.length-1)-(images[1].getHeight()/5), images[1], 0, 0, images[1].getWidth(), images[1].getHeight()/5, 0);
		}
		if (phase == 1) {
			// Both images are centred horizontally and move with the entries, 34 and 38 line
			// spacings below the list start.
			GameUtils.drawImage(g, images[2], left+((viewWidth-images[2].getWidth())>>1), offsetY+lineSpacing*34, 20, 0);
			GameUtils.drawImage(g, images[0], left+((viewWidth-images[0].getWidth())>>1), offsetY+lineSpacing*38, 20, 0);
		}
	}

	/** Release credits resources. */
	public final void clear() { labels = null; entries = null; images = null; highlights = null; }
}
