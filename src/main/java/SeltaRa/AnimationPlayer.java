package SeltaRa;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Plays animations from a SpriteAnimator and keeps its own playback state. */
public final class AnimationPlayer {

	private SpriteAnimator animator;

	short[] frameState = new short[12]; // id, act, frm, rpt, t, cmd, stp, fin, oneshot, skip, px, py

	Image[] frames = null;

	/** Create a player bound to an animator. */
	public AnimationPlayer( SpriteAnimator animator ) {
		this.animator = animator;
	}

	/** Set the active animation sequence and reset playback state. */
	final public void play(int action) {
		frameState[1] = (short) action;
		frameState[2] = frameState[4] = frameState[7] = 0;
		frameState[8] = 1;
	}

	/** Returns true once a one-shot animation has stopped on its last frame. */ 
	final public boolean isFinished() {
		if ( frameState[7] == 0 ) return false;
		return true;
	}

	/** Get a reference point position for the current frame. */ 
	final public short[] getPosition( int type, int index, int x, int y ) {
		Object[][] actionFrames = (Object[][])((Object[])animator.frames[frameState[0]][1])[frameState[1]];
		Object[] points = (Object[])((Object[])((Object[][])animator.frames[frameState[0]][0])[ ((byte[])actionFrames[frameState[2]][0])[0] & 0xff ][2])[type];
		int px = ((short[])actionFrames[frameState[2]][1])[0] + ( (short[])points[index] )[0];
		int py = ((short[])actionFrames[frameState[2]][1])[1] + ( (short[])points[index] )[1];	
		if ( ( frameState[5] & (1<<13) ) > 0 ) px = -px;
		if ( ( frameState[5] & (1<<14) ) > 0 ) py = -py;
		short[] point = new short[2];
		point[0] = (short)( px + x );
		point[1] = (short)( py + y );
		return point;
	}

	/** Get all reference points for the current frame. */ 
	final public short[][] getPositions( int type, int x, int y ) {
		Object[][] actionFrames = (Object[][])((Object[])animator.frames[frameState[0]][1])[frameState[1]];
		short[][] points = new short[ ((Object[])((Object[])((Object[][])animator.frames[frameState[0]][0])[ ((byte[])actionFrames[frameState[2]][0])[0] & 0xff ][2])[type]).length ][];
		for (int i=0; i<points.length; i++) {
			points[i] = getPosition( type, i, x, y );
		}
		return points;
	}

	/** Get a hitbox rect for the current frame. */ 
	final public short[] getBox( int type, int index, int x, int y ) {
		Object[][] actionFrames = (Object[][])((Object[])animator.frames[frameState[0]][1])[frameState[1]];
		Object[] boxes = (Object[])((Object[])((Object[][])animator.frames[frameState[0]][0])[ ((byte[])actionFrames[frameState[2]][0])[0] & 0xff ][1])[type];
		int px = ((short[])actionFrames[frameState[2]][1])[0] + ( (short[])boxes[index] )[0];
		int py = ((short[])actionFrames[frameState[2]][1])[1] + ( (short[])boxes[index] )[1];
		if ( ( frameState[5] & (1<<13) ) > 0 ) px = -px - ( (short[])boxes[index] )[2] + 1;
		if ( ( frameState[5] & (1<<14) ) > 0 ) py = -py - ( (short[])boxes[index] )[3] + 1;
		short[] entry = new short[4];
		entry[0] = (short)( px + x );
		entry[1] = (short)( py + y );
		entry[2] = ( (short[])boxes[index] )[2];
		entry[3] = ( (short[])boxes[index] )[3];
		return entry;
	}

	/** Get all hitboxes for the current frame. */ 
	final public short[][] getClips( int type, int x, int y ) {
		Object[][] actionFrames = (Object[][])((Object[])animator.frames[frameState[0]][1])[frameState[1]];
		short[][] hit = new short[ ((Object[])((Object[])((Object[][])animator.frames[frameState[0]][0])[ ((byte[])actionFrames[frameState[2]][0])[0] & 0xff ][1])[type]).length ][];
		for (int i=0; i<hit.length; i++) {
			hit[i] = getBox( type, i, x, y );
		}
		return hit;
	}
	
	/** Draw the animation at the stored position. */ 
	final public void draw( Graphics g ) {
		draw( g, frameState[10], frameState[11] );
	}

	/** Draw the animation at the specified position. */ 
	final public void draw( Graphics g, int x, int y ) {
		if ( frameState[1] >= ((Object[])animator.frames[frameState[0]][1]).length ) return;
		Object[][] actionFrames = (Object[][])((Object[])animator.frames[frameState[0]][1])[frameState[1]];
		if ( frameState[2] >= actionFrames.length ) return;

		if ( frameState[9] == 0 ) {
			animator.drawAnimation( g, x, y, null, frameState[0], frameState[1], frameState[2], frameState[5] );
		}

		// step
		if ( frameState[6] == 0 && frameState[7] == 0 ) {

			// frame duration reached
			if ( frameState[4] >= (((byte[])actionFrames[frameState[2]][0])[1] & 0xff) ) {

				// next frame
				frameState[4] = 0;
				if ( frameState[2] < actionFrames.length-1 ) {
					frameState[2]++;

				// last frame: loop, or hold it for one-shot playback
				} else {
					frameState[2] = 0;
					if ( frameState[8] == 1 ) {
						frameState[2] = (short)( actionFrames.length-1 );
						frameState[4] = (short)( ((byte[])actionFrames[frameState[2]][0])[1] & 0xff );
						frameState[7] = 1;
					}
				}

			// count ticks on the current frame
			} else {
				frameState[4]++;
			}
		}
	}
}
