/*
 * Runs an enemy that walks, turns with its velocity and disappears on contact. Any contact flag in
 * state 1 makes it take a hit and be marked removed. In state 3 it stops, waits for the animation
 * and skips all movement. Otherwise startRun is called every tick before moving and clamping. It
 * is removed at the map edges or when its box leaves a view area padded by 20 px on each side.
 */
package SeltaRa;

import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

/**
 * 行走型敌人 Actor 的实现。
 *
 * 离开关卡边界或屏幕范围时标记为移除。
 *
 * */
final class WalkingEnemy extends Actor {
    public WalkingEnemy(GameCore game) {
        super(game);
        this.init();
    }


    public final void tick() {
        if (this.state == 1 && this.contactFlags != 0) {
            this.takeHit(this.facing);
            this.removed = true;
        }
        // State 3 returns early, so no movement or collision runs during the death animation.
        if (this.state == 3) {
            this.velX = 0;
            if (this.sprite.isFinished()) {
                this.removed = true;
            }
            return;
        }
        this.loadFrames();
        // startRun runs every tick, so the run setup is applied continuously instead of once.
        this.startRun();
        if (this.state != 3) {
            if (this.velX > 0) {
                this.facing = 2;
            }
            else if (this.velX < 0) {
                this.facing = 8;
            }
        }
        this.moveHorizontal();
        this.moveVertical();
        this.clampToBounds();
        this.resolveCollision();
    }

    public final void init() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setImage(this.game.zako0aSheet);
            this.sprite.loadData(this.game.zako0aWeaponData);
        }
        super.init();
        this.hitState = 3;
        this.kind = 1;
        this.hurtState = 1;
        this.airborne = true;
        this.moveSpeed = 10;
        this.startRun();
    }


    protected final void clampToBounds() {
        super.clampToBounds();
        if (this.posX <= 0) {
            this.removed = true;
            return;
        }
        // With mapWidth 960, box[0] -10 and box[2] 30, removal starts at posX 940.
        if (this.posX >= Camera.mapWidth - (this.box[0] + this.box[2])) {
            this.removed = true;
        }
    }


    public final boolean isOutOfBounds() {
        if (this.box != null) {
            final int[] bounds = new int[4];
            final int[] area = new int[4];
            bounds[0] = this.box[0] + this.posX;
            bounds[1] = this.box[1] + this.posY;
            bounds[2] = this.box[2];
            bounds[3] = this.box[3];
            // The area extends the view by 20 px on every side. cameraX 100 gives a left edge of
            // 80 and a width of viewWidth + 40.
            area[0] = Camera.cameraX - 20;
            area[1] = Camera.cameraY - 20;
            area[2] = Camera.viewWidth + 40;
            area[3] = Camera.viewHeight + 40;
            if (!GameUtils.intersects(bounds, area)) {
                this.removed = true;
            }
        }
        return this.removed;
    }
}
