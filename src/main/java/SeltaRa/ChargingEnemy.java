/*
 * Runs an enemy that kills the hero on contact. Each tick it first tests its hitBox against the
 * hero's box, then moves, clamps and resolves collision. It marks itself removed at either
 * horizontal map edge. Its takeHit is empty, so hits do nothing to it.
 */
package SeltaRa;

import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

/**
 * 冲撞型敌人 Actor 的实现。
 *
 * 攻击框与同层主角的受击框相交时，直接令主角死亡；自身不受伤害。
 *
 * */
final class ChargingEnemy extends Actor {
    public ChargingEnemy(GameCore game) {
        super(game);
        this.init();
    }


    public final void tick() {
        this.loadFrames();
        // The contact test runs only when neither side is in state 3, the hero's moveState is not
        // 2, both share a layer and both boxes exist. Either box being null skips it.
        if (this.state != 3 && this.hero.state != 3 && this.hero.moveState != 2 && this.hero.layer == this.layer && this.hitBox != null && this.hero.box != null) {
            // Entries 0 and 1 of a box are offsets from the actor's position and get posX/posY
            // added; entries 2 and 3 are copied unchanged. For example, hitBox[0] = 4 at posX 100
            // tests from x 104.
            final int[] ownBox = new int[4];
            final int[] heroBox = new int[4];
            ownBox[0] = this.hitBox[0] + this.posX;
            ownBox[1] = this.hitBox[1] + this.posY;
            ownBox[2] = this.hitBox[2];
            ownBox[3] = this.hitBox[3];
            heroBox[0] = this.hero.box[0] + this.hero.posX;
            heroBox[1] = this.hero.box[1] + this.hero.posY;
            heroBox[2] = this.hero.box[2];
            heroBox[3] = this.hero.box[3];
            if (GameUtils.intersects(ownBox, heroBox)) {
                // Contact ignores the hero's remaining health: health is forced to -1 and action 3
                // is started.
                this.hero.health = -1;
                this.hero.setAction((byte) 3);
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
            this.sprite.setImage(this.game.bossDianwangSheet);
            this.sprite.loadData(this.game.boss02_1DianwangData);
        }
        // The assignments below run after super.init, so they override whatever it sets for these
        // fields.
        super.init();
        this.hitState = 3;
        this.touchState = 1;
        this.hurtState = 1;
        this.facing = 2;
        this.airborne = true;
        this.moveSpeed = 0;
    }


    protected final void clampToBounds() {
        super.clampToBounds();
        if (this.posX <= 0) {
            this.removed = true;
            return;
        }
        // Removal happens once posX reaches mapWidth minus the box's right edge. With mapWidth
        // 960, box[0] -10 and box[2] 30, the limit is 940.
        if (this.posX >= Camera.mapWidth - (this.box[0] + this.box[2])) {
            this.removed = true;
        }
    }

    public final boolean isOutOfBounds() {
        return this.removed;
    }

    public final void takeHit(final byte direction) {
    }
}
