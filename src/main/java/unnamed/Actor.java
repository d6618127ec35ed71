package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * All the actions of a character in the game
 * 
 */
public abstract class Actor {

	// Resources (sprites and animation information)
	
	/** Main sprite */
	public AnimatedSprite sprite;
	/** Alternative sprite */
	public AnimatedSprite altSprite;
	/** A sprite to draw on top */
	public AnimatedSprite overSprite;
	
	/** Actor's state */
	public byte state;

	/** Actor's walking speed */
	public byte walkSpeed = 4;
	/** Actor's jumping strength */
	public byte jumpSpeed = 4;
	
	/** Actor's look direction */
	public byte direction;
	
	/** Position in the world */
	public int worldX;
	public int worldY;
	/** Previous position in the world */
	public int prevWorldX;
	public int prevWorldY;
	/** Frame written into the animation tables by setAnimFrame() */
	public int animFrame;

	/** Actor's screen X coordinate (world X - cameraX) */
	public int screenX;
	/** Actor's screen Y coordinate (world Y - cameraY) */
	public int screenY;
	/** Maximum horizontal step of moveTowardTarget() (in pixels) */
	public int maxSpeed;
	/** Points to move per call to move() at the X or Y axis respectively */
	public int velX;
	public int velY;
	
	/** Box data of the current sprite frame */
	public byte[] dataMain;
	public byte[] dataAlt;
	public byte[] dataExtra;
	
	/** Flip mode: 8 draws the sprite mirrored on the horizontal axis */
	public byte flipMode;
	
	/** Movement flags built from velX and velY */
	public byte moveFlags;
	/** Animation step counter */
	public byte animStep;

	/**
	 * Indicates if the actor has finished its current animation or state change
	 */
	public boolean done;
	
	/** Flag for showing / hiding object */
	public boolean visible;
	
	public int hitCount;
	
	// Animation tables; setAnimFrame() writes the frame into the second column
	public short[][] animTableA = {
			{2, 0},
			{3, 0},
			{4, -1},
		};
	public short[][] animTableB = {
			{2, 0},
			{3, 0},
			{4, -1},
		};
	public short[][] animTableC = {
			{2, 0},
		};
	public short[][] animTableD = {
			{1, 0},
			{2, 0},
			{4, -1},
			{6, -1},
		};
	
	/** Target position used by moveTowardTarget(): x, y */
	protected int[] targetPos;
	
	/**
	 * Actor constructor
	 */
	public Actor() {
		sprite = null;
		altSprite = null;
	}

	/**
	 * Resets the actor to its initial state.
	 */
	public void reset() {
		animStep = 0;
		setState((byte) 0);
		done = false;
		visible = true;
		loadFrames();
	}
	
	/**
	 * @return	true if the character has finished its last action. Use this flag to trigger another action.
	 */
	public boolean isDone() {
		return done;
	}
	
	/**
	 * Changes the animation in the sprite to match this state.
	 * 
	 * @param _state	State to set
	 */
	public void setState(byte _state) {
		state = _state;
		sprite.setAnimation(state);
	}

	/**
	 * Sets the flipmode used for animations.
	 * 
	 * @param _flipMode	2 for the normal orientation; any other value makes the actor mirrored (flip mode 8)
	 */
	public void setFlipMode(byte _flipMode) {
		if (_flipMode != 2) {
			flipMode = 8;
		} else {
			flipMode = 2;
		}
	}
	
	/**
	 * Sets the frame and writes it into the animation tables
	 * 
	 * @param f	frame to set
	 */
	public final void setAnimFrame(int f) {
		animFrame = f;
		for (int i = 0; i < animTableA.length; i++) {
			animTableA[i][1] = (short) this.animFrame;
		}
		for (int i = 0; i < animTableB.length; i++) {
			animTableB[i][1] = (short) this.animFrame;
		}
		for (int i = 0; i < animTableC.length; i++) {
			animTableC[i][1] = (short) this.animFrame;
		}
		for (int i = 0; i < animTableD.length - 2; i++) {
			animTableD[i][1] = (short) this.animFrame;
		}
	}

	/**
	 * Updates the movement flags from the character's velX and velY speeds
	 */
	public final void updateFlags() {
		moveFlags = 0;
		if (velX > 0) {
			moveFlags |= 2;
			moveFlags &= ~8;
		} else if (velX < 0) {
			moveFlags |= 8;
			moveFlags &= ~2;
		}
		if (velY > 0) {
			moveFlags |= 4;
			moveFlags &= ~1;
		} else if (velY < 0) {
			moveFlags |= 1;
			moveFlags &= ~4;
		}
	}

	/**
	 * Places the actor in the specified position
	 * 
	 * @param _worldX X coordinate of the actor in the level
	 * @param _worldY Y coordinate of the actor in the level
	 */
	public void setPosition(int _worldX, int _worldY) {
		worldX = _worldX;
		worldY = _worldY;
		prevWorldX = worldX;
		prevWorldY = worldY;
		screenX = worldX - Camera.cameraX;
		screenY = worldY - Camera.cameraY;
	}

	/**
	 * Caps the character's velX and velY speeds at 50
	 */
	protected final void clampVelocity() {
		if (velX > 50) velX = 50;
		if (velY > 50) velY = 50;
	}

	/**
	 * Moves the actor according to the current velX and velY speeds.
	 */
	protected void move() {
		prevWorldX = worldX;
		prevWorldY = worldY;
		worldX += velX;
		worldY += velY;
	}

	/**
	 * @param _frame	box data
	 * @return	the X offset of the box, mirrored when the flip mode is 8
	 */
	public final byte mirrorFrame(byte[] _frame) {
		final int frame = 0;

		if (_frame == null) {
			return 0;
		}
		if (flipMode == 8) {
			return (byte) -(_frame[frame + 0] + _frame[frame + 2]);
		} else if (flipMode == 2) {
			return _frame[frame + 0];
		} else {
			return _frame[frame + 0];
		}
	}

	/**
	 * Updates the bounding boxes to represent the character's state and direction
	 */
	protected void loadFrames() {
		dataMain = sprite.getAttackBox();
		dataAlt = sprite.getHitBox();
		if (flipMode == 8) {
			dataMain[0] = mirrorFrame(dataMain);
			if (dataAlt != null) {
				dataAlt[0] = mirrorFrame(dataAlt);
			}
		}
	}

	/**
	 * @return	true if the character is in the screen area; false otherwise
	 */
	public final boolean isOnScreen() {
		final int margin = 40;
		final int vx = worldX - Camera.cameraX;
		final int vy = worldY - Camera.cameraY;
		final int sw = 240;
		final int sh = 240;
		if (vx > 0 - margin && vx < sw + margin) {
			if (vy > 0 - margin && vy < sh + margin) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Draws the character at the current frame on the screen
	 * 
	 * @param g	graphic context to use for drawing
	 */
	public void draw(Graphics g) {
		short trans = 0;
		
		if (flipMode == 8) {
			trans = 8192;
		}
		sprite.draw(g, screenX, screenY + 40, trans);
	}
	
	/**
	 * Moves the object horizontally toward targetPos, at most maxSpeed pixels per call
	 * 
	 * @return	true if the target X coordinate has been reached; false otherwise
	 */
	public boolean moveTowardTarget() {
		final int dif = targetPos[0] - worldX;
		if (dif == 0) {
			velX = 0;
			return true;
		} else if (Math.abs(dif) <= maxSpeed) {
			velX = (byte) dif;
		} else if (dif > 0) {
			velX = maxSpeed;
		} else {
			velX = (byte) -maxSpeed;
		}
		return false;
	}
	
	/**
	 * Sets the target position used by moveTowardTarget()
	 * 
	 * @param x	target X coordinate
	 * @param y	target Y coordinate
	 */
	public final void setTarget(int x, int y) {
		targetPos[0] = x;
		targetPos[1] = y;
	}
	
	/**
	 * Releases all the resources and information related to the actor to allow garbage collection.
	 */
	public void release() {
		sprite = null;
		altSprite = null;
		overSprite = null;
		dataMain = null;
		dataAlt = null;
		dataExtra = null;
		animTableA = null;
		animTableB = null;
		animTableC = null;
		animTableD = null;
	}
	
}
