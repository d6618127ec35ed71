/*
 * Runs a moving actor that heads toward smaller x at moveSpeed each frame, stops falling at a
 * fixed height chosen by variant, and takes a hit after touching tiles. tick adds gravity, moves
 * the actor, and then calls resolveCollision. resolveCollision pushes the actor out of wall,
 * ceiling and floor tiles and records the touched sides in contactFlags. On the next tick any
 * nonzero contactFlags while in ACTION_MOVE leads to takeHit, which defers to Actor and then plays
 * sound 21. In action 3 the actor waits for its animation to finish and is then marked removed.
 * isOutOfBounds also removes it once it leaves an area around the camera.
 */
package SeltaRa;

import Game.SoundManager;
import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

final class Platform extends Actor
{
    /**
     * Chooses the resting height: 0 stops falling at y 144, 1 at y 176, and any other value keeps
     * falling until a floor tile is met.
     */
    public int variant;

    public Platform(GameCore core) {
        super(core);
        this.init();
    }

    public final void tick() {
        // Contact recorded by the previous frame's collision pass turns a moving actor into a hit.
        // contactFlags is rebuilt in resolveCollision every frame.
        if(this.action == ACTION_MOVE && this.contactFlags != 0) {
            this.takeHit(this.facing);
        }

        // Action 3 skips all movement and marks the actor removed once its animation finishes.
        if(this.action == 3) {
            this.velX = 0;
            if(!this.sprite.isFinished()) {
                return;
            }

            this.removed = true;
            return;
        }

        this.loadFrames();
        this.velY += 5;
        this.startRun();
        // Speed is forced to -moveSpeed after startRun. With the moveSpeed of 10 set in init, the
        // actor moves 10 pixels per frame toward smaller x.
        this.velX = -this.moveSpeed;
        if(this.variant == 0) {
            if(this.posY >= 144) {
                this.posY = 144;
                this.velY = 0;
            }
        }
        else if(this.variant == 1 && this.posY >= 176) {
            this.posY = 176;
            this.velY = 0;
        }

        // With a positive moveSpeed, velX is negative here, so facing becomes 8.
        if(this.action != 3) {
            if(this.velX > 0) {
                this.facing = 2;
            }
            else if(this.velX < 0) {
                this.facing = 8;
            }
        }

        // Vertical movement is applied before horizontal movement for this actor.
        this.moveVertical();
        this.moveHorizontal();
        super.clampToBounds();
        this.resolveCollision();
    }

    public final void init() {
        if(this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setImage(this.game.boss01Sheet);
            this.sprite.loadData(this.game.daodanData);
        }

        super.init();
        this.hitState = 0;
        this.kind = 1;
        this.hurtState = 0;
        this.moveSpeed = 10;
        this.startRun();
    }

    protected final void clampToBounds() {
        super.clampToBounds();
    }

    /**
     * Marks the actor removed when its box no longer overlaps a 480 by 480 area that starts 120
     * pixels left of and 80 pixels above the camera (40 - 120 = -80). It returns the removed flag,
     * so an actor removed earlier, or one with no box, reports that flag unchanged.
     */
    public final boolean isOutOfBounds() {
        if(this.box != null) {
            int[] box = {this.box[0] + this.posX, this.box[1] + this.posY, this.box[2], this.box[3]};
            int[] view = {0 + Camera.cameraX - 120, 40 + Camera.cameraY - 120, 480, 480};
            if(!GameUtils.intersects(box, view)) {
                this.removed = true;
            }
        }

        return this.removed;
    }

    protected final void resolveCollision() {
        // Each side first clears its bit (-9 clears 8, -3 clears 2, -2 clears 1, -5 clears 4) and
        // sets it again only on a hit, so the flags describe this frame alone. Each probe runs
        // only if its direction bit is set in moveFlags.
        this.contactFlags &= -9;
        if((this.moveFlags & 8) != 0) {
            int leftHit = this.findHitTileLeft(this.box, this.leftWallTiles);
            if(leftHit != -1) {
                // A hit value packs a column in its top 12 bits and a tile type in its low 8 bits.
                // Types 0 and 1 are handled the same way.
                if((leftHit & 255) == 0) {
                    // Places the box just right of the hit column: (column + 1) * mapInfo[0] - box
                    // x + 1. For example, column 3, mapInfo[0] 16 and box x 2 give 63.
                    this.posX = (((leftHit & -1048576) >> 20) + 1) * this.game.tileMap.mapInfo[0] - this.box[0] + 1;
                    // After a wall push, an actor that is neither airborne nor landed, and not in
                    // action 6 or 7, calls jump.
                    if((this.action != 6 && this.action != 7) && (!this.airborne && !this.landed)) {
                        this.jump();
                    }
                }
                else if((leftHit & 255) == 1) {
                    this.posX = (((leftHit & -1048576) >> 20) + 1) * this.game.tileMap.mapInfo[0] - this.box[0] + 1;
                    if((this.action != 6 && this.action != 7) && (!this.airborne && !this.landed)) {
                        this.jump();
                    }
                }

                this.contactFlags |= 8;
            }
        }

        this.contactFlags &= -3;
        if((this.moveFlags & 2) != 0) {
            int rightHit = this.findHitTileRight(this.box, this.rightWallTiles);
            if(rightHit != -1) {
                if((rightHit & 255) == 0) {
                    // Places the box just left of the hit column: column * mapInfo[0] - box x -
                    // box width - 1. For example, column 5, mapInfo[0] 16, box x 2 and width 10
                    // give 67.
                    this.posX = ((rightHit & -1048576) >> 20) * this.game.tileMap.mapInfo[0] - this.box[0] - this.box[2] - 1;
                    if((this.action != 6 && this.action != 7) && (!this.airborne && !this.landed)) {
                        this.jump();
                    }
                }
                else if((rightHit & 255) == 1) {
                    this.posX = ((rightHit & -1048576) >> 20) * this.game.tileMap.mapInfo[0] - this.box[0] - this.box[2] - 1;
                    if((this.action != 6 && this.action != 7) && (!this.airborne && !this.landed)) {
                        this.jump();
                    }
                }

                this.contactFlags |= 2;
            }
        }

        this.contactFlags &= -2;
        if((this.moveFlags & 1) != 0) {
            int ceilingHit = this.findHitTileUp(this.box, this.ceilingTiles);
            if(ceilingHit != -1) {
                // Ceiling hits carry the row in bits 8 to 19. The box top is placed at the start
                // of the next row down.
                this.posY = (((ceilingHit & 0xfff00) >> 8) + 1) * this.game.tileMap.mapInfo[1] - this.box[1];
                this.contactFlags |= 1;
            }
        }

        this.contactFlags &= -5;
        if((this.moveFlags & 4) != 0) {
            int floorHit = this.findHitTileDown(this.box, this.floorTiles);
            if(floorHit != -1) {
                // Puts the box bottom on the top of the hit row: row * mapInfo[1] - box y - box
                // height + 1. For example, row 10, mapInfo[1] 16, box y 0 and height 20 give 141.
                int floorY = (((floorHit & 0xfff00) >> 8) * this.game.tileMap.mapInfo[1] - this.box[1]) - this.box[3] + 1;
                if((floorHit & 255) == 0) {
                    this.posY = floorY;
                    this.velY = 0;
                    this.contactFlags |= 4;
                }
                else if((floorHit & 255) == 1) {
                    this.posY = floorY;
                    this.velY = 0;
                    this.contactFlags |= 4;
                }
                else if((floorHit & 255) == 2) {
                    // Type 2 also rescales posX from prevX using prevY / posY, after posY has been
                    // snapped.
                    this.posY = floorY;
                    this.velY = 0;
                    this.posX = (this.posX - this.prevX) * this.prevY / this.posY + this.prevX;
                    this.contactFlags |= 4;
                }
            }
        }
    }

    public final void takeHit(byte direction) {
        // Actor's hit handling runs first, then sound 21 plays without looping.
        super.takeHit(direction);
        SoundManager.getInstance().playSound(21, false);
    }
}
