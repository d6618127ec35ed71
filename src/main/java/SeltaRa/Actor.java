/*
 * Runs the per-tick behaviour of a non-player actor on a tile map, on top of unnamed.Actor. tick()
 * orders each frame: load frames, apply gravity or drift, advance the attack cooldown, let the
 * AiBehavior controller steer, run the handler for the current action code, and finally move and
 * resolve tile collisions. resolveCollision() rebuilds contactFlags (8 left wall, 2 right wall, 1
 * ceiling, 4 floor), and the next tick's handlers read those bits to land, jump at walls or end
 * knockback. Facing 2 goes with positive velX and facing 8 with negative velX. The floor and
 * ceiling row searches read the base and object layers of the shared tile map.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

public class Actor extends unnamed.Actor {

    /**
     * Returns whether the actor has left the vertical bounds of the current scene.
     *
     * @return true if the actor should be removed from the scene
     */
    public boolean isOutOfBounds() {
        int bottom = posY + box[1] + box[3] - 1;
        if (bottom > unnamed.Camera.mapHeight - 1) {
            removed = true;
        }
        return removed;
    }

    /**
     * Optional steering object; when set, updateBehavior() calls its update() each active tick
     * before the floor check picks idle or run from velX.
     */
    AiBehavior controller;
    protected unnamed.Actor hero;
    /**
     * Stored only through setPhase().
     */
    protected int phase;
    /**
     * Ticks that must pass between attacks; tick() raises cooldownTimer by one per tick until it
     * equals this value, and attack() requires that.
     */
    protected int cooldown;
    protected int cooldownTimer;
    /**
     * Logic code that dispatchAction() switches on (0 idle, 1 move, 2 hit, 3 dying, 4 attack, 5
     * jump, 6 fall, 7 hurt, 8 floor change, 9 stopped); it uses different numbers from those
     * passed to setAction().
     */
    public byte action;
    public byte hitState;
    public byte touchState;
    public byte hurtState;
    public byte kind;
    protected boolean isBoss;
    protected boolean airborne;
    protected boolean landed;
    protected boolean isProp;
    protected boolean goingUp;
    GameCore game;
    protected int scoreValue;
    protected int knockbackSpeed;
    protected int[] knockbackSpeeds;
    /**
     * Knockback tick counter for the hit and hurt states, and the index into knockbackSpeeds.
     */
    protected int frame;
    /**
     * Jump and fall tick counter, and the index into fallSpeeds.
     */
    protected int step;
    protected int[] fallSpeeds;
    /**
     * Number of solid cells ahead the actor can still jump over; jump() gives upward speed only
     * when countWallTiles() is below this plus one.
     */
    protected byte climbableTiles;
    /**
     * When false, applyRest() drifts the actor by fallX and fallY, and updateBehavior() and
     * dispatchAction() do nothing until reactivate() sees floor contact.
     */
    protected boolean active;
    protected int fallX;
    protected int fallY;
    public boolean hasDrop;
    public byte attackState;
    public int lives;
    /** Behaviour codes that idle() and startRun() put into action */
    public static final byte ACTION_NONE = 0, ACTION_MOVE = 1;

    /**
     * The hero is read from core.hero here, so the game must set it before it creates actors;
     * takeHit() later casts it to Hero.
     */
    public Actor(GameCore core) {
        this.knockbackSpeed = 4;
        // Vertical speeds used by updateHit() and updateHurt(), indexed by frame: a short rise
        // (-12, -4), then faster and faster falling, capped at 60 from the tenth tick on.
        this.knockbackSpeeds = new int[]{-12, -4, 4, 12, 20, 28, 36, 44, 52, 60};
        this.moveSpeed = 2;
        // Jump and fall vertical speeds indexed by step: entries 0 to 2 rise (-24, -16, -8), and
        // from index 3 on the actor falls, up to a cap of 36.
        this.fallSpeeds = new int[]{-24, -16, -8, 4, 12, 20, 28, 36};
        this.hasDrop = false;
        this.game = core;
        this.hero = this.game.hero;
        this.targetPos = new int[2];
        this.facing = 8;
        this.isBoss = false;
        this.targetPos = new int[2];
        this.airborne = false;
        this.hitState = 0;
        this.touchState = 0;
        this.hurtState = 0;
        this.landed = false;
        this.isProp = false;
        this.health = 1;
        this.climbableTiles = 2;
        this.active = true;
    }

    public final void setPhase(int phase) {
        this.phase = phase;
    }

    /**
     * Does nothing at this level; subclasses can override it.
     */
    public void setDropItem(int item) {
    }

    public void customUpdate() {
    }

    /**
     * Stops horizontal motion and restarts the animation step, so a later startRun() begins from
     * its first frame.
     */
    public void idle() {
        this.velX = 0;
        this.animStep = 0;
        this.setAction((byte) 0);
        this.action = ACTION_NONE;
    }

    /**
     * When GameCore.check3() returns true, the actor keeps its current action.
     */
    public void startRun() {
        Object o = null;
        if (GameCore.check3()) {
            return;
        }
        this.setAction((byte) 1);
        this.action = ACTION_MOVE;
    }

    /**
     * Ignores hits while state is 2 or 3. A hit costs 2 health when the hero is shielded and 1
     * otherwise, so a 1-health actor dies either way. The actor turns to face the side the blow
     * came from: direction 8 gives facing 2.
     */
    public void takeHit(byte direction) {
        if (this.state != 2 && this.state != 3) {
            this.health -= ((Hero) this.hero).shielded ? 2 : 1;
            if (this.health <= 0) {
                this.awardScore();
                this.setAction((byte) 3);
                this.action = 3;
            } else {
                this.setAction((byte) 2);
                this.frame = 0;
                this.action = 2;
            }
            this.velX = 0;
            this.velY = 0;
            if (direction == 8) {
                this.facing = 2;
            } else if (direction == 2) {
                this.facing = 8;
            }
        }
    }

    /**
     * Only idle or moving actors can attack, and only after the cooldown is full. The timer resets
     * here, so the next attack waits another cooldown ticks.
     */
    public void attack() {
        if (this.cooldownTimer < this.cooldown) {
            return;
        }
        if (this.action == ACTION_NONE || this.action == ACTION_MOVE) {
            this.cooldownTimer = 0;
            this.setAction(this.attackState);
            this.action = 4;
        }
    }

    /**
     * With step 0 the upward speed is fallSpeeds[0] = -24. That speed is set only when fewer than
     * climbableTiles + 1 solid cells lie ahead; with the default 2, three or more cells leave velY
     * as it is. The jump action is entered either way.
     */
    public void jump() {
        this.step = 0;
        int groundTileCount = this.countWallTiles();
        if (groundTileCount < this.climbableTiles + 1) {
            this.velY = this.fallSpeeds[(this.step > this.fallSpeeds.length - 1) ? (this.fallSpeeds.length - 1) : this.step];
        }
        this.setAction((byte) 6);
        this.action = 5;
    }

    /**
     * Starting at step 3 sets velY to fallSpeeds[3] = 4, the first downward entry, so a fall never
     * starts with upward speed.
     */
    public void fall() {
        this.step = 3;
        this.velY = this.fallSpeeds[(this.step > this.fallSpeeds.length - 1) ? (this.fallSpeeds.length - 1) : this.step];
        this.setAction((byte) 7);
        this.action = 6;
    }

    /**
     * Action 9 goes to updateStopped(), which idles once the sprite finishes.
     */
    public void die() {
        this.action = 9;
    }

    /**
     * Unlike takeHit(), costs no health and always applies. Action 7 later runs updateHurt().
     */
    public void hurt(byte direction) {
        this.setAction((byte) 2);
        if (direction == 8) {
            this.facing = 2;
        } else if (direction == 2) {
            this.facing = 8;
        }
        this.frame = 0;
        this.action = 7;
    }

    /**
     * Passes 5 for a boss and 4 otherwise, with scoreValue, to GameCore.scaleByMode, and credits
     * the result to the hero.
     */
    public final void awardScore() {
        ((Hero) this.hero).addScore(this.game.scaleByMode(this.isBoss ? 5 : 4, this.scoreValue));
    }

    /**
     * Leaves facing unchanged when velX is 0.
     */
    public void faceMoveDirection() {
        if (this.velX > 0) {
            this.facing = 2;
        } else if (this.velX < 0) {
            this.facing = 8;
        }
    }

    public void applySpawnData(int[] data) {
    }

    /**
     * At this level a floor change only idles the actor.
     */
    public void changeFloor(boolean upward) {
        this.idle();
    }

    public void hopBack() {
    }

    /**
     * Keeps horizontal speed toward facing while stepping through fallSpeeds. Steps 1 and 2 give
     * -16 and -8. At step 3, fall() takes over with speed 4 and action 6.
     */
    public void updateJump() {
        if (this.facing == 2) {
            this.velX = this.moveSpeed;
        } else if (this.facing == 8) {
            this.velX = -this.moveSpeed;
        }
        ++this.step;
        this.velY = this.fallSpeeds[(this.step > this.fallSpeeds.length - 1) ? (this.fallSpeeds.length - 1) : this.step];
        if (this.step >= 3) {
            this.fall();
        }
    }

    /**
     * Probes the column 16 pixels past the leading edge (past box[0] for facing 8, past
     * box[0]+box[2] otherwise). It counts the cells with type above 0 in that column, from the row
     * of posY and the five rows above it, so the result ranges from 0 to 6.
     */
    public final int countWallTiles() {
        int originX = this.posX + this.box[0] + ((this.facing == 8) ? 0 : this.box[2]) + ((this.facing == 8) ? -16 : 16);
        int originY = this.posY;
        int foundCount = 0;
        for (int i = 0; i < 6; ++i) {
            if (this.game.tileMap.getCellType(originX / 16, originY / 16 - i, this.game.baseLayer) > 0) {
                ++foundCount;
            }
        }
        return foundCount;
    }

    /**
     * Applies tile-based collision resolution against walls on both sides, the ceiling
     * and the floor, and clamps the actor to the horizontal bounds.
     */
    protected void resolveCollision() {
        // Each side's contact bit is cleared first and set again only when a tile is hit this
        // frame, so a flag never outlives the frame after the contact ends. Each side is probed
        // only when the matching moveFlags bit is set.
        int tileHit = 0;

        this.contactFlags &= (byte) ~8; // clear left-wall contact
        if ((this.moveFlags & 8) != 0) {
            tileHit = this.findHitTileLeft(this.box, this.leftWallTiles);
            if (tileHit != -1) {
                if ((tileHit & 255) == 0) {
                    // The column sits in the top 12 bits of the packed hit. The left edge is
                    // placed one pixel past the tile's right side: with 16-pixel tiles and column
                    // 5, the left edge ends at 97.
                    this.posX = (((tileHit & -1048576) >> 20) + 1) * this.game.tileMap.mapInfo[0] - this.box[0] + 1;
                } else if ((tileHit & 255) == 1) {
                    this.posX = (((tileHit & -1048576) >> 20) + 1) * this.game.tileMap.mapInfo[0] - this.box[0] + 1;
                }
                this.contactFlags |= 8;
            }
        }

        this.contactFlags &= (byte) ~2; // clear right-wall contact
        if ((this.moveFlags & 0x2) != 0) {
            tileHit = this.findHitTileRight(this.box, this.rightWallTiles);
            if (tileHit != -1) {
                if ((tileHit & 255) == 0) {
                    // The right edge, posX + box[0] + box[2] - 1, ends two pixels before the
                    // tile's left side: column 5 with 16-pixel tiles gives 78.
                    this.posX = ((tileHit & -1048576) >> 20) * this.game.tileMap.mapInfo[0] - this.box[0] - this.box[2] - 1;
                } else if ((tileHit & 255) == 1) {
                    this.posX = ((tileHit & -1048576) >> 20) * this.game.tileMap.mapInfo[0] - this.box[0] - this.box[2] - 1;
                }
                this.contactFlags |= 2;
            }
        }

        this.contactFlags &= (byte) ~1; // clear ceiling contact
        if ((this.moveFlags & 0x1) != 0) {
            tileHit = this.findHitTileUp(this.box, this.ceilingTiles);
            if (tileHit != -1) {
                // The row comes from bits 8 to 19. The top edge is placed on the first pixel row
                // below the hit tile.
                this.posY = (((tileHit & 0xfff00) >> 8) + 1) * this.game.tileMap.mapInfo[1] - this.box[1];
                this.contactFlags |= 1;
            }
        }

        this.contactFlags &= (byte) ~4; // clear floor contact
        if ((this.moveFlags & 0x4) != 0) {
            tileHit = this.findHitTileDown(this.box, this.floorTiles);
            if (tileHit != -1) {
                // The bottom edge, posY + box[1] + box[3] - 1, lands on the tile's top pixel row
                // (row 10 with 16-pixel tiles gives 160). Gravity then keeps the next frame's
                // floor probe inside the tile, so floor contact holds while the actor stands
                // still.
                int floorY = ((tileHit & 0xfff00) >> 8) * this.game.tileMap.mapInfo[1] - this.box[1] - this.box[3] + 1;
                if ((tileHit & 255) == 0) {
                    this.posY = floorY;
                    this.velY = 0;
                    this.contactFlags |= 4;
                } else if ((tileHit & 255) == 1) {
                    this.posY = floorY;
                    this.velY = 0;
                    this.contactFlags |= 4;
                } else if ((tileHit & 255) == 2) {
                    this.posY = floorY;
                    this.velY = 0;
                    this.posX = (this.posX - this.prevX) * this.prevY / this.posY + this.prevX;
                    this.contactFlags |= 4;
                }
            }
        }

        // Horizontal clamp to the map: a negative left edge is moved to 0, and a right edge past
        // mapWidth - 1 is moved to mapWidth - 2.
        int leftEdge = this.posX + this.box[0];
        int rightEdge = this.posX + this.box[0] + this.box[2] - 1;
        if (leftEdge < 0) {
            this.posX = -this.box[0];
        }
        if (rightEdge > unnamed.Camera.mapWidth - 1) {
            this.posX = unnamed.Camera.mapWidth - 1 - this.box[0] - this.box[2];
        }
    }

    /**
     * When GameCore.check17() returns true, returns 0 rather than -1, which callers decode as a
     * hit. The scan samples the swept right edge from left to right, one tile width at a time. For
     * each column it samples the rows between the previous top and bottom edges: bottom-up when
     * moving up, top-down otherwise. The first packed match is returned, or -1.
     */
    public final int findHitTileRight(byte[] box, short[][] collisionTiles) {
        Object o = null;
        if (GameCore.check17()) {
            return 0;
        }
        int result = -1;
        int currentLeft = Math.min(this.posX + box[0] + box[2] - 1, this.prevX + box[0] + box[2] - 1);
        int topY = Math.min(this.prevY + box[1], this.prevY + box[1]);
        int currentRight = Math.max(this.posX + box[0] + box[2] - 1, this.prevX + box[0] + box[2] - 1);
        int bottomY = Math.max(this.prevY + box[1] + box[3] - 1, this.prevY + box[1] + box[3] - 1) - 1;
        // Stepping by tile width while clamping the last sample to the far edge reaches each
        // column once: a span of 0 to 20 with 16-pixel tiles samples 0, 16 and 20.
        for (int i = currentLeft; i < currentRight + this.game.tileMap.mapInfo[0]; i += this.game.tileMap.mapInfo[0]) {
            int checkX = Math.min(i, currentRight);
            if (this.prevY > this.posY) {
                for (int j = bottomY; j > topY - this.game.tileMap.mapInfo[1]; j -= this.game.tileMap.mapInfo[1]) {
                    int checkY = Math.max(j, topY);
                    if ((result = this.matchTile(checkX, checkY, this.game.baseLayer, collisionTiles)) != -1) {
                        return result;
                    }
                }
            } else {
                for (int j = topY; j < bottomY + this.game.tileMap.mapInfo[1]; j += this.game.tileMap.mapInfo[1]) {
                    int checkY = Math.min(j, bottomY);
                    if ((result = this.matchTile(checkX, checkY, this.game.baseLayer, collisionTiles)) != -1) {
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Mirror of findHitTileRight for the left edge. Columns run from the larger left-edge position
     * down to the smaller, using the same row order and the same first-match return.
     */
    public final int findHitTileLeft(byte[] box, short[][] collisionTiles) {
        int result = -1;
        int minX = Math.min(this.posX + box[0], this.prevX + box[0]);
        int minY = Math.min(this.prevY + box[1], this.prevY + box[1]);
        int maxX = Math.max(this.posX + box[0], this.prevX + box[0]);
        int maxY = Math.max(this.prevY + box[1] + box[3] - 1, this.prevY + box[1] + box[3] - 1) - 1;
        for (int i = maxX; i > minX - this.game.tileMap.mapInfo[0]; i -= this.game.tileMap.mapInfo[0]) {
            int checkX = Math.max(i, minX);
            if (this.prevY > this.posY) {
                for (int j = maxY; j > minY - this.game.tileMap.mapInfo[1]; j -= this.game.tileMap.mapInfo[1]) {
                    int checkY = Math.max(j, minY);
                    if ((result = this.matchTile(checkX, checkY, this.game.baseLayer, collisionTiles)) != -1) {
                        return result;
                    }
                }
            } else {
                for (int j = minY; j < maxY + this.game.tileMap.mapInfo[1]; j += this.game.tileMap.mapInfo[1]) {
                    int checkY = Math.min(j, maxY);
                    if ((result = this.matchTile(checkX, checkY, this.game.baseLayer, collisionTiles)) != -1) {
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rows run top-down over the swept bottom edge. Within each row the columns across the swept
     * width run right-to-left when the actor moved left, and left-to-right otherwise. Returns the
     * first match or -1.
     */
    public final int findHitTileDown(byte[] box, short[][] collisionTiles) {
        int result = -1;
        int minX = Math.min(this.posX + box[0], this.prevX + box[0]);
        int minY = Math.min(this.posY + box[1] + box[3] - 1, this.prevY + box[1] + box[3] - 1);
        int maxX = Math.max(this.posX + box[0] + box[2] - 1, this.prevX + box[0] + box[2] - 1);
        int maxY = Math.max(this.posY + box[1] + box[3] - 1, this.prevY + box[1] + box[3] - 1);
        for (int i = minY; i < maxY + this.game.tileMap.mapInfo[1]; i += this.game.tileMap.mapInfo[1]) {
            int checkY = Math.min(i, maxY);
            if (this.prevX > this.posX) {
                for (int j = maxX; j > minX - this.game.tileMap.mapInfo[0]; j -= this.game.tileMap.mapInfo[0]) {
                    int checkX = Math.max(j, minX);
                    if ((result = this.matchTile(checkX, checkY, this.game.baseLayer, collisionTiles)) != -1) {
                        return result;
                    }
                }
            } else {
                for (int j = minX; j < maxX + this.game.tileMap.mapInfo[0]; j += this.game.tileMap.mapInfo[0]) {
                    int checkX = Math.min(j, maxX);
                    if ((result = this.matchTile(checkX, checkY, this.game.baseLayer, collisionTiles)) != -1) {
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rows run upward from the lower of the previous and current top edges to the higher one. The
     * columns across the swept width use the same direction rule as findHitTileDown.
     */
    public final int findHitTileUp(byte[] box, short[][] collisionTiles) {
        int result = -1;
        final int minX = (this.prevX < this.posX) ? (this.prevX + box[0]) : (this.posX + box[0]);
        final int minY = (this.prevY < this.posY) ? (this.prevY + box[1]) : (this.posY + box[1]);
        final int maxX = (this.prevX < this.posX) ? (this.posX + box[0] + box[2] - 1) : (this.prevX + box[0] + box[2] - 1);
        for (int i = (this.prevY < this.posY) ? (this.posY + box[1]) : (this.prevY + box[1]); i > minY - this.game.tileMap.mapInfo[1]; i -= this.game.tileMap.mapInfo[1]) {
            int checkY = Math.max(i, minY);
            if (this.prevX > this.posX) {
                for (int j = maxX; j > minX - this.game.tileMap.mapInfo[0]; j -= this.game.tileMap.mapInfo[0]) {
                    final int checkX = Math.max(j, minX);
                    if ((result = this.matchTile(checkX, checkY, this.game.baseLayer, collisionTiles)) != -1) {
                        return result;
                    }
                }
            }
            else {
                int checkX;
                for (int j = minX; j < maxX + this.game.tileMap.mapInfo[0]; j += this.game.tileMap.mapInfo[0]) {
                    checkX = Math.min(j, maxX);
                    if ((result = this.matchTile(checkX, checkY, this.game.baseLayer, collisionTiles)) != -1) {
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Compares a single layer tile at ({@code x},{@code y}) against the collision tile table.
     * Returns a packed result value encoding the tile column and row ({@code tileCol << 20 | tileRow << 8})
     * combined with the index of the matching collision tile,
     * or {@code -1} if no collision tile matches.
     *
     * @param x the pixel X coordinate of the tile to check
     * @param y the pixel Y coordinate of the tile to check
     * @param layer the tile map layer index
     * @param tiles the collision tile table to match against
     * @return packed tile position and table index, or {@code -1} if no match was found
     */
    private int matchTile(int x, int y, int layer, short[][] tiles) {
        int tileId = this.game.tileMap.getTile(x, y, layer);
        int tileParam = this.game.tileMap.getAttribute(x, y, layer);
        int result = -1;
        int i = 0;
        // A table entry matches when its tile id is equal and its second value is -1, which
        // accepts any attribute, or equals the cell's attribute. The first match wins, so entry
        // order is the priority. The index goes into the low byte that callers read with & 255, so
        // it must stay below 256. Example: column 5, row 3, entry 1 packs to 5243649.
        while (i < tiles.length) {
            if (tiles[i][0] == tileId && tiles[i][1] == -1) {
                result = (x / this.game.tileMap.mapInfo[0] << 20) + (y / this.game.tileMap.mapInfo[1] << 8) + i;
                break;
            } else {
                if (tiles[i][0] == tileId && tiles[i][1] == tileParam) {
                    result = (x / this.game.tileMap.mapInfo[0] << 20) + (y / this.game.tileMap.mapInfo[1] << 8) + i;
                    break;
                }
                ++i;
            }
        }
        return result;
    }

    public void stopMoving() {
        this.velX = 0;
    }

    /**
     * Run for the move action. With no wall contact and no floor contact the actor starts falling.
     * A wall on the side it faces starts a jump, and a wall behind it is ignored.
     */
    public void updateState() {
        if ((this.contactFlags & 0x8) == 0 && (this.contactFlags & 0x2) == 0) {
            if ((this.contactFlags & 0x4) == 0) {
                this.fall();
            }
        } else {
            if ((this.contactFlags & 0x8) != 0 && this.facing == 8) {
                this.jump();
            }
            if ((this.contactFlags & 0x2) != 0 && this.facing == 2) {
                this.jump();
            }
        }
    }

    /**
     * Knockback pushes away from facing: facing 2 gives velX -4. velY follows knockbackSpeeds by
     * frame. On frame 0, or while airborne, the sprite is held at frame 0. After landing, the
     * actor idles once the animation finishes.
     */
    public void updateHit() {
        if (this.facing == 2) {
            this.velX = -this.knockbackSpeed;
        } else if (this.facing == 8) {
            this.velX = this.knockbackSpeed;
        }
        this.velY = this.knockbackSpeeds[(this.frame > this.knockbackSpeeds.length - 1) ? (this.knockbackSpeeds.length - 1) : this.frame];
        if (this.frame != 0 && (this.contactFlags & 0x4) != 0) {
            if (this.sprite.isFinished()) {
                this.idle();
            }
        } else {
            this.sprite.setFrameIndex((byte) 0);
        }
        ++this.frame;
    }

    /**
     * The actor is marked removed only after it is on the floor and the dying animation has
     * finished. In the air the sprite stays on frame 0.
     */
    public void updateDying() {
        this.velX = 0;
        if ((this.contactFlags & 0x4) != 0) {
            if (this.sprite.isFinished()) {
                this.removed = true;
            }
        } else {
            this.sprite.setFrameIndex((byte) 0);
        }
    }

    public void updateAttack() {
        this.velX = 0;
        if (this.sprite.isFinished()) {
            this.idle();
        }
    }

    /**
     * Jump ticks run first; floor contact from the previous collision pass then switches the actor
     * back to running.
     */
    public void updateAirborne() {
        this.updateJump();
        if ((this.contactFlags & 0x4) != 0) {
            this.startRun();
        }
    }

    /**
     * From step 4 on the speeds are 12, 20, 28 and then 36 for good. Landing returns the actor to
     * the move action.
     */
    public void updateFalling() {
        ++this.step;
        this.velY = this.fallSpeeds[(this.step > this.fallSpeeds.length - 1) ? (this.fallSpeeds.length - 1) : this.step];
        if ((this.contactFlags & 0x4) != 0) {
            this.startRun();
        }
    }

    public void updateFloorChange() {
    }

    /**
     * Like updateHit() but without waiting for the animation: the first grounded tick after frame
     * 0 idles the actor.
     */
    public void updateHurt() {
        if (this.facing == 2) {
            this.velX = -this.knockbackSpeed;
        } else if (this.facing == 8) {
            this.velX = this.knockbackSpeed;
        }
        this.velY = this.knockbackSpeeds[(this.frame > this.knockbackSpeeds.length - 1) ? (this.knockbackSpeeds.length - 1) : this.frame];
        if (this.frame != 0 && (this.contactFlags & 0x4) != 0) {
            this.idle();
        }
        ++this.frame;
    }

    /**
     * When GameCore.check19() returns true, the tick's handling is skipped.
     */
    public void updateStopped() {
        Object o = null;
        if (GameCore.check19()) {
            return;
        }
        this.velX = 0;
        if (this.sprite.isFinished()) {
            this.idle();
        }
    }

    /**
     * Active actors gain 5 downward speed each tick. Jump, fall, hit and hurt handlers run later
     * in tick() and replace velY, so this gravity only builds up in the idle, move and attack
     * states, until a floor hit zeroes it. Inactive actors instead take fallX as their horizontal
     * speed and add fallY.
     */
    public void applyRest() {
        if (this.active) {
            this.velY += 5;
        } else {
            this.velX = this.fallX;
            this.velY += this.fallY;
        }
    }

    /**
     * When GameCore.check19() returns true, nothing happens. On the floor, only the idle and move
     * actions are switched here, choosing from velX after the controller has run. Other actions
     * keep control until their handlers call idle() or startRun().
     */
    public void updateBehavior() {
        Object o = null;
        if (GameCore.check19()) {
            return;
        }
        if (!this.active) {
            return;
        }
        if (this.controller != null) {
            this.controller.update();
        }
        if ((this.contactFlags & 0x4) != 0) {
            if (this.velX == 0) {
                if (this.action == ACTION_NONE || this.action == ACTION_MOVE) {
                    this.idle();
                }
            } else if (this.action == ACTION_NONE || this.action == ACTION_MOVE) {
                this.startRun();
            }
        }
    }

    public void dispatchAction(byte action) {
        if (!this.active) {
            return;
        }
        switch (action) {
            case ACTION_NONE:
                this.stopMoving();
                return;
            case ACTION_MOVE:
                this.faceMoveDirection();
                this.updateState();
                return;
            case 2:
                this.updateHit();
                return;
            case 3:
                this.updateDying();
                return;
            case 4:
                this.updateAttack();
                return;
            case 5:
                this.updateAirborne();
                return;
            case 6:
                this.updateFalling();
                return;
            case 7:
                this.updateHurt();
                return;
            case 8:
                this.updateFloorChange();
                return;
            case 9:
                this.updateStopped();
                break;
            default:
                break;
        }
    }

    /**
     * The inactive flag clears only on a tick where the previous collision pass reported floor
     * contact.
     */
    public void reactivate() {
        if (!this.active) {
            if ((this.contactFlags & 0x4) != 0) {
                this.active = true;
            }
        }
    }

    /**
     * Clamping and moving happen before collision resolution, so resolveCollision() compares the
     * new position with prevX and prevY.
     */
    public final void updateFrame() {
        this.clampToBounds();
        this.moveHorizontal();
        this.moveVertical();
        this.resolveCollision();
    }

    /**
     * Order matters: gravity comes before the handlers that may overwrite velY, and behaviour is
     * chosen before dispatch. Collision runs last, so its contactFlags feed the next tick.
     */
    public void tick() {
        this.loadFrames();
        this.applyRest();
        if (this.cooldownTimer < this.cooldown) {
            ++this.cooldownTimer;
        }
        this.updateBehavior();
        this.dispatchAction(this.action);
        this.reactivate();
        this.updateFrame();
    }

    /**
     * Only states 0 and 1 loop their animation. All other states play once, which lets
     * isFinished() end hit, dying, attack and stop.
     */
    public void draw(Graphics g) {
        switch (this.state) {
            default: {
                this.sprite.setLooping(false);
                break;
            }
            case 0:
            case 1: {
                this.sprite.setLooping(true);
                break;
            }
            case 2:
            case 3: {
                this.sprite.setLooping(false);
                break;
            }
        }
        this.drawAtCamera(g);
    }

    /**
     * Converts world position to screen position by subtracting the camera origin before the
     * inherited draw.
     */
    public void drawAtCamera(Graphics g) {
        this.screenX = this.posX - unnamed.Camera.cameraX;
        this.screenY = this.posY - unnamed.Camera.cameraY;
        super.draw(g);
    }

    /**
     * Scans the tile rows from the top down under the actor's horizontal extent for a
     * main-layer cell of type 1 or 2 whose value is the next floor code and whose
     * object-layer cell has type 5 and value 0 or 2. When {@code upward} is false,
     * looks instead for the previous floor code (main-layer types 1, 2 or 6, object
     * value 0 or 1).
     *
     * @param upward whether to look for the next floor code instead of the previous one
     * @return the first matching row, or {@code -1} if not found
     */
    protected final byte findGroundRow(boolean upward) {
        // Returns -1 at once when the game has no object layer.
        byte groundRow = -1;
        boolean found = false;

        if (this.game.objectLayer == -1) {
            return -1;
        }

        if (upward) {
            int leftPixel = this.posX + this.box[0];
            int rightPixel = this.posX + this.box[0] + this.box[2] - 1;
            // The columns run from the left edge's column to the right edge's column: pixels 20 to
            // 50 with 16-pixel cells check columns 1, 2 and 3.
            for (byte row = 0; row < unnamed.Camera.mapHeight / 16; ++row) {
                int pixel = leftPixel;
                while (pixel / 16 <= rightPixel / 16) {
                    if (!found) {
                        switch (this.game.tileMap.getCellType(pixel / 16, row, this.game.baseLayer)) {
                            case 1:
                            case 2:
                                if (this.game.tileMap.getCellParam(pixel / 16, row, this.game.baseLayer) == this.layer + 1 &&
                                        this.game.tileMap.getCellType(pixel / 16, row, this.game.objectLayer) == 5) {
                                    switch (this.game.tileMap.getCellParam(pixel / 16, row, this.game.objectLayer)) {
                                        case 0:
                                        case 2:
                                            groundRow = row;
                                            found = true;
                                            break;
                                    }
                                }
                                break;
                        }
                    }
                    pixel += 16;
                }
                // The first matching row is returned, so the topmost candidate wins, and the rest
                // of that row's columns are skipped through found.
                if (found) {
                    return groundRow;
                }
            }
        } else {
            // Floor 0 has no previous floor, so the downward search returns -1 there.
            if (this.layer == 0) {
                return -1;
            }
            int leftPixel = this.posX + this.box[0];
            int rightPixel = this.posX + this.box[0] + this.box[2] - 1;
            for (byte row = 0; row < unnamed.Camera.mapHeight / 16; ++row) {
                int pixel = leftPixel;
                while (pixel / 16 <= rightPixel / 16) {
                    if (!found) {
                        switch (this.game.tileMap.getCellType(pixel / 16, row, this.game.baseLayer)) {
                            case 1:
                            case 2:
                            case 6:
                                if (this.game.tileMap.getCellParam(pixel / 16, row, this.game.baseLayer) == this.layer - 1 &&
                                        this.game.tileMap.getCellType(pixel / 16, row, this.game.objectLayer) == 5) {
                                    switch (this.game.tileMap.getCellParam(pixel / 16, row, this.game.objectLayer)) {
                                        case 0:
                                        case 1:
                                            groundRow = row;
                                            found = true;
                                            break;
                                    }
                                }
                                break;
                        }
                    }
                    pixel += 16;
                }
                if (found) {
                    break;
                }
            }
        }
        return groundRow;
    }

    /**
     * Scans the tile rows from the top down under the actor's horizontal extent for an
     * object-layer cell of type 7 whose value is the next floor code, or the current
     * floor code when {@code upward} is false.
     *
     * @param upward whether to look for the next floor code instead of the current one
     * @return the first matching row, or {@code -1} if not found
     */
    public final int findCeilingRow(boolean upward) {
        // Returns -1 at once when the game has no object layer; otherwise the topmost matching row
        // is returned.
        if (this.game.objectLayer == -1) {
            return -1;
        }

        if (upward) {
            int leftPixel = this.posX + this.box[0];
            int rightPixel = this.posX + this.box[0] + this.box[2] - 1;
            for (byte row = 0; row < unnamed.Camera.mapHeight / 16; ++row) {
                int pixel = leftPixel;
                while (pixel / 16 <= rightPixel / 16) {
                    if (this.game.tileMap.getCellType(pixel / 16, row, this.game.objectLayer) == 7 &&
                            this.game.tileMap.getCellParam(pixel / 16, row, this.game.objectLayer) == this.layer + 1) {
                        return row;
                    }
                    pixel += 16;
                }
            }
            return -1;
        }

        {
            int leftPixel = this.posX + this.box[0];
            int rightPixel = this.posX + this.box[0] + this.box[2] - 1;
            for (byte row = 0; row < unnamed.Camera.mapHeight / 16; ++row) {
                int pixel = leftPixel;
                while (pixel / 16 <= rightPixel / 16) {
                    if (this.game.tileMap.getCellType(pixel / 16, row, this.game.objectLayer) == 7 &&
                            this.game.tileMap.getCellParam(pixel / 16, row, this.game.objectLayer) == this.layer) {
                        return row;
                    }
                    pixel += 16;
                }
            }
            return -1;
        }
    }

    /**
     * Skips the call when the actor has no sprite.
     */
    public void setPaused(boolean paused) {
        if (this.sprite != null) {
            this.sprite.setPaused(paused);
        }
    }

    /**
     * After this, jump, fall, hit and hurt would read null speed tables, so the actor must not
     * tick again.
     */
    public void releaseResources() {
        super.releaseResources();
        this.knockbackSpeeds = null;
        this.fallSpeeds = null;
    }
}
