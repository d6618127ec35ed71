/*
 * Runs a fast airborne actor that slides horizontally and reverses once after a few running ticks.
 * It takes a hit and is removed on any tile contact while in state 1. It is also removed at the
 * map edges or when it leaves a 480-square region around the camera.
 */
package SeltaRa;

import unnamed.Camera;
import unnamed.AnimatedSprite;
import unnamed.GameUtils;

final class SlidingEnemy extends Actor {
    private int turnCounter;

    public SlidingEnemy(GameCore game) {
        super(game);
        this.init();
    }

    public final void tick() {
        if (this.state == 3) {
            this.velX = 0;
            if (this.sprite.isFinished()) {
                this.removed = true;
            }

        } else {
            // contactFlags comes from the previous tick's resolveCollision, so any wall, floor or
            // ceiling hit in state 1 both calls takeHit and removes the actor at once.
            if (this.state == 1 && this.contactFlags != 0) {
                this.takeHit(this.facing);
                this.removed = true;
            }

            if (this.state == 2) {
                if (this.sprite.isFinished()) {
                    this.startRun();
                }

            } else {
                // reverse once the counter had reached 3
                if (this.state == 1 && this.turnCounter++ == 3) {
                    this.velX = -this.velX;
                }

                this.loadFrames();
                this.startRun();
                if (this.state != 3) {
                    // Zero velocity keeps the previous facing.
                    if (this.velX > 0) {
                        this.facing = 2;
                    } else if (this.velX < 0) {
                        this.facing = 8;
                    }
                }

                this.moveHorizontal();
                this.moveVertical();
                this.clampToBounds();
                this.resolveCollision();
            }
        }
    }

    public final void init() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setImage(this.game.boss04WindSheet);
            this.sprite.loadData(this.game.boss04WindData);
        }

        super.init();
        this.hitState = 3;
        this.hurtState = 1;
        this.health = 999;
        this.airborne = true;
        this.moveSpeed = 10;
        this.startRun();
    }

    protected final void clampToBounds() {
        super.clampToBounds();
        if (this.posX <= 0) {
            this.removed = true;
        } else {
            if (this.posX >= Camera.mapWidth - (this.box[0] + this.box[2])) {
                this.removed = true;
            }
        }

    }

    public final boolean isOutOfBounds() {
        if (this.box != null) {
            int[] ownBox = new int[]{this.box[0] + this.posX, this.box[1] + this.posY, this.box[2], this.box[3]};
            // The region starts 120 left of cameraX and 80 above cameraY (40 - 120) and spans 480
            // by 480. Once the box misses it, removed is set and stays set.
            int[] viewBox = new int[]{0 + Camera.cameraX - 120, 40 + Camera.cameraY - 120, 480, 480};
            if (!GameUtils.intersects(ownBox, viewBox)) {
                this.removed = true;
            }
        }

        return this.removed;
    }
}
