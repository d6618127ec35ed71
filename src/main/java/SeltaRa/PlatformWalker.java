/*
 * Runs a ground walker that moves left at moveSpeed under a constant fall and stops falling when
 * resting on another grounded entity's top edge. It snaps against packed tile hits and is removed
 * at either map edge. takeHit costs one health, or two while the hero is shielded. tick removes
 * the walker once state 3's animation ends, and restarts its run when state 2's animation ends.
 */
package SeltaRa;

import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

final class PlatformWalker extends Actor {
    public PlatformWalker(GameCore game) {
        super(game);
        this.init();
    }

    public final void tick() {
        if (this.state == 3) {
            if (this.sprite.isFinished()) {
                this.removed = true;
            }

        } else {
            if (this.state == 2 && this.sprite.isFinished()) {
                // Leaving state 2 clears the hitState of 1 that takeHit set.
                this.hitState = 0;
                this.startRun();
            }

            this.loadFrames();
            // Velocity is rewritten on each tick, so speed 1 means one unit left per tick before
            // collisions.
            this.velY = 15;
            this.velX = -this.moveSpeed;
            if (this.state != 3 && this.game.entities != null) {
                int[] ownBox = new int[4];
                int[] otherBox = new int[4];
                for (int index = 0; index < this.game.entities.size(); index++) {
                    Actor other = (Actor)this.game.entities.get(index);
                    // If the walker is listed and overlaps itself, the index comparison below
                    // skips that entry.
                    int selfIndex = this.game.entities.indexOf(this);
                    if (other.layer == this.layer && !other.airborne && !other.isProp && !other.landed && !other.isOutOfBounds() && this.box != null && other.box != null) {
                        // Boxes are offsets from position, so both become world rectangles before
                        // the overlap test.
                        ownBox[0] = this.box[0] + this.posX;
                        ownBox[1] = this.box[1] + this.posY;
                        ownBox[2] = this.box[2];
                        ownBox[3] = this.box[3];
                        otherBox[0] = other.box[0] + other.posX;
                        otherBox[1] = other.box[1] + other.posY;
                        otherBox[2] = other.box[2];
                        otherBox[3] = other.box[3];
                        if (GameUtils.intersects(ownBox, otherBox)) {
                            if (selfIndex == -1) {
                                break;
                            }

                            if (index != selfIndex) {
                                // stop falling when standing on top of another entity
                                if (this.posY >= other.box[1] + other.posY && this.box[1] + this.posY < other.box[1] + other.posY) {
                                    this.velY = 0;
                                }
                                // Only the first other overlapping entity is examined.
                                break;
                            }
                        }
                    }
                }
            }

            this.moveHorizontal();
            this.moveVertical();
            this.clampToBounds();
            this.resolveCollision();
            this.faceMoveDirection();
        }
    }

    public final void init() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setImage(this.game.zako0dSheet);
            this.sprite.loadData(this.game.zako0dData);
        }

        super.init();
        this.hitState = 0;
        this.touchState = 1;
        this.hurtState = 0;
        this.kind = 0;
        this.health = 2;
        this.scoreValue = 200;
        this.moveSpeed = 1;
        this.startRun();
    }

    protected final void clampToBounds() {
        super.clampToBounds();
        // Reaching x 0, or the point where the box's right side meets mapWidth, removes the
        // walker. With box[0] -8 and box[2] 16, that is posX >= mapWidth - 8.
        if (this.posX <= 0) {
            this.removed = true;
        } else {
            if (this.posX >= Camera.mapWidth - (this.box[0] + this.box[2])) {
                this.removed = true;
                return;
            }
        }

    }

    /**
     * Faces the hero rather than the walk direction: 8 when the hero is left of the walker,
     * otherwise 2.
     */
    public final void faceMoveDirection() {
        if (this.hero.posX - this.posX < 0) {
            this.facing = 8;
        } else {
            this.facing = 2;
        }

    }

    public final boolean isOutOfBounds() {
        return this.removed;
    }

    protected final void resolveCollision() {
        // a tile hit packs the column above bit 20, the row in bits 8-19 and the tile type in the low byte
        this.contactFlags &= -9;
        int leftHit;
        if ((this.moveFlags & 8) != 0 && (leftHit = this.findHitTileLeft(this.box, this.leftWallTiles)) != -1) {
            if ((leftHit & 255) == 0) {
                // The column times mapInfo[0] gives the tile's left edge, so the box's left side
                // lands one unit past the tile's right edge. For example, column 3, width 16 and
                // box[0] -8 give posX 73 and a box left edge of 65.
                this.posX = ((leftHit & -1048576) >> 20) * this.game.tileMap.mapInfo[0] + this.game.tileMap.mapInfo[0] - this.box[0] + 1;
            } else if ((leftHit & 255) == 1) {
                this.posX = ((leftHit & -1048576) >> 20) * this.game.tileMap.mapInfo[0] + this.game.tileMap.mapInfo[0] - this.box[0] + 1;
            }

            this.contactFlags |= 8;
        }

        this.contactFlags &= -3;
        int rightHit;
        if ((this.moveFlags & 2) != 0 && (rightHit = this.findHitTileRight(this.box, this.rightWallTiles)) != -1) {
            if ((rightHit & 255) == 0) {
                this.posX = ((rightHit & -1048576) >> 20) * this.game.tileMap.mapInfo[0] - this.box[0] - this.box[2] - 1;
            } else if ((rightHit & 255) == 1) {
                this.posX = ((rightHit & -1048576) >> 20) * this.game.tileMap.mapInfo[0] - this.box[0] - this.box[2] - 1;
            }

            this.contactFlags |= 2;
        }

        this.contactFlags &= -2;
        int ceilingHit;
        if ((this.moveFlags & 1) != 0 && (ceilingHit = this.findHitTileUp(this.box, this.ceilingTiles)) != -1) {
            this.posY = ((ceilingHit & 1048320) >> 8) * this.game.tileMap.mapInfo[1] + this.game.tileMap.mapInfo[1] - this.box[1];
            this.contactFlags |= 1;
        }

        this.contactFlags &= -5;
        int floorHit;
        if ((this.moveFlags & 4) != 0 && (floorHit = this.findHitTileDown(this.box, this.floorTiles)) != -1) {
            // Puts the box bottom (posY + box[1] + box[3]) one unit below the row's top edge.
            // Floor types 0, 1 and 2 all land; other types leave position, velocity and the floor
            // bit untouched.
            int floorY = ((floorHit & 1048320) >> 8) * this.game.tileMap.mapInfo[1] - this.box[1] - this.box[3] + 1;
            if ((floorHit & 255) == 0) {
                this.posY = floorY;
                this.velY = 0;
                this.contactFlags |= 4;
            } else if ((floorHit & 255) == 1) {
                this.posY = floorY;
                this.velY = 0;
                this.contactFlags |= 4;
            } else if ((floorHit & 255) == 2) {
                this.posY = floorY;
                this.velY = 0;
                // Type 2 also scales this tick's horizontal step by prevY/posY. For example, prevX
                // 100, posX 104, prevY 90 and new posY 120 give 4*90/120 = 3, so posX becomes 103.
                this.posX = (this.posX - this.prevX) * this.prevY / this.posY + this.prevX;
                this.contactFlags |= 4;
            }
        }
    }

    public final void jump() {
    }

    public final void takeHit(byte hitDirection) {
        if (this.state != 3 && this.state != 2) {
            // With health 2, an unshielded hero needs two hits and a shielded one needs one.
            this.health -= ((Hero)this.hero).shielded ? 2 : 1;
            if (this.health <= 0) {
                this.awardScore();
                this.setAction((byte)3);
                this.touchState = 2;
                this.action = 3;
            } else {
                this.hitState = 1;
                this.setAction((byte)2);
                this.action = 2;
            }
        }

    }
}
