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
	public AnimatedSprite effectSprite;
	
	/** Actor's state */
	public byte state;

	/** Actor's walking speed */
	public int moveSpeed = 4;
	/** Actor's jumping strength */
	public byte jumpSpeed = 4;
	
	/** Actor's look direction: 2 faces right, 8 faces left and draws the sprite mirrored */
	public byte facing;
	/** Facing given by the stage data */
	public byte startFacing;
	
	/** Position in the world */
	public int posX;
	public int posY;
	/** Previous position in the world */
	public int prevX;
	public int prevY;
	/** Floor (layer) code, written into the collision tables by setLevel() */
	public int layer;

	/** Actor's screen X coordinate (world X - cameraX) */
	public int screenX;
	/** Actor's screen Y coordinate (world Y - cameraY) */
	public int screenY;
	/** Points to move per call to move() at the X or Y axis respectively */
	public int velX;
	public int velY;
	
	/** Box data of the current sprite frame */
	public byte[] box;
	public byte[] hitBox;
	public byte[] overlayBox;
	
	/** Movement flags built from velX and velY; they select the tile collision tests */
	public byte moveFlags;
	/** Tile contacts of the last collision test: 8 left, 2 right, 1 ceiling, 4 floor */
	public byte contactFlags;
	/** Animation step counter */
	public byte animStep;

	/**
	 * Indicates that the actor is finished and is to be removed
	 */
	public boolean removed;
	
	/** Flag for showing / hiding object */
	public boolean visible;
	
	public int shotsInFlight;
	public int health;
	/** Movement lock: 0 on the ground, 1 in the air, 2 changing floor */
	public int moveState;
	
	// Collision tables {tile type, floor or -1} for the left wall, right wall, ceiling and floor;
	// setLevel() writes the floor into the second column; the -1 entries at the ends stay
	public short[][] leftWallTiles = {
			{2, 0},
			{3, 0},
			{4, -1},
		};
	public short[][] rightWallTiles = {
			{2, 0},
			{3, 0},
			{4, -1},
		};
	public short[][] ceilingTiles = {
			{2, 0},
		};
	public short[][] floorTiles = {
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
	public void init() {
		animStep = 0;
		setAction((byte) 0);
		removed = false;
		visible = true;
		loadFrames();
	}
	
	/**
	 * @return	true if the character has finished its last action. Use this flag to trigger another action.
	 */
	public boolean isOutOfBounds() {
		return removed;
	}
	
	/**
	 * Changes the animation in the sprite to match this state.
	 * 
	 * @param _state	State to set
	 */
	public void setAction(byte _state) {
		state = _state;
		sprite.setAnimation(state);
	}

	/**
	 * Sets the facing used for animations.
	 * 
	 * @param _facing	2 for the normal orientation; any other value makes the actor mirrored (facing 8)
	 */
	public void setFacing(byte _facing) {
		if (_facing != 2) {
			facing = 8;
		} else {
			facing = 2;
		}
	}
	
	/**
	 * Sets the floor and writes it into the collision tables
	 * 
	 * @param f	floor to set
	 */
	public final void setLevel(int f) {
		layer = f;
		for (int i = 0; i < leftWallTiles.length - 1; i++) {
			leftWallTiles[i][1] = (short) this.layer;
		}
		for (int i = 0; i < rightWallTiles.length - 1; i++) {
			rightWallTiles[i][1] = (short) this.layer;
		}
		for (int i = 0; i < ceilingTiles.length; i++) {
			ceilingTiles[i][1] = (short) this.layer;
		}
		for (int i = 0; i < floorTiles.length - 2; i++) {
			floorTiles[i][1] = (short) this.layer;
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
		posX = _worldX;
		posY = _worldY;
		prevX = posX;
		prevY = posY;
		screenX = posX - Camera.cameraX;
		screenY = posY - Camera.cameraY;
	}

	/**
	 * Caps the character's velX and velY speeds at 50 and updates the movement flags from them
	 */
	protected void clampToBounds() {
		if (velX > 50) velX = 50;
		if (velY > 50) velY = 50;
		updateFlags();
	}

	/**
	 * Moves the actor according to the current velX and velY speeds.
	 */
	protected void move() {
		prevX = posX;
		prevY = posY;
		posX += velX;
		posY += velY;
	}

	/**
	 * Moves the actor horizontally according to the current velX speed.
	 */
	protected void moveHorizontal() {
		prevX = posX;
		posX += velX;
	}

	/**
	 * Moves the actor vertically according to the current velY speed.
	 */
	protected void moveVertical() {
		prevY = posY;
		posY += velY;
	}

	/**
	 * @param _frame	box data
	 * @return	the X offset of the box, mirrored when the flip mode is 8
	 */
	public final byte mirrorFrame(byte[] _frame) {
		if (_frame == null) {
			return 0;
		}
		if (facing == 8) {
			return (byte) -(_frame[0] + _frame[2]);
		} else if (facing == 2) {
			return _frame[0];
		} else {
			return _frame[0];
		}
	}

	/**
	 * Updates the bounding boxes to represent the character's state and direction
	 */
	protected void loadFrames() {
		box = sprite.getBodyBox();
		hitBox = sprite.getHitBox();
		if (facing == 8) {
			box[0] = mirrorFrame(box);
			if (hitBox != null) {
				hitBox[0] = mirrorFrame(hitBox);
			}
		}
	}

	/**
	 * @return	true if the character is in the screen area; false otherwise
	 */
	public final boolean isOnScreen() {
		final int margin = 40;
		final int vx = posX - Camera.cameraX;
		final int vy = posY - Camera.cameraY;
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
		
		if (facing == 8) {
			trans = 8192;
		}
		sprite.draw(g, screenX, screenY + 40, trans);
	}
	
	/**
	 * Moves the object horizontally toward targetPos, at most moveSpeed pixels per call
	 * 
	 * @return	true if the target X coordinate has been reached; false otherwise
	 */
	public boolean moveTowardTarget() {
		final int dif = targetPos[0] - posX;
		if (dif == 0) {
			velX = 0;
			return true;
		} else if (Math.abs(dif) <= moveSpeed) {
			velX = (byte) dif;
		} else if (dif > 0) {
			velX = moveSpeed;
		} else {
			velX = (byte) -moveSpeed;
		}
		return false;
	}
	
	/**
	 * Sets the target position used by moveTowardTarget()
	 * 
	 * @param x	target X coordinate
	 * @param y	target Y coordinate
	 */
	public final void moveTo(int x, int y) {
		targetPos[0] = x;
		targetPos[1] = y;
	}
	
	/**
	 * Releases all the resources and information related to the actor to allow garbage collection.
	 */
	public void releaseResources() {
		sprite = null;
		altSprite = null;
		effectSprite = null;
		box = null;
		hitBox = null;
		overlayBox = null;
		leftWallTiles = null;
		rightWallTiles = null;
		ceilingTiles = null;
		floorTiles = null;
	}
	
}
