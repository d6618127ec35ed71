package SeltaRa;

import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.Entity;
import unnamed.GameUtils;

/**
 * 冲撞型敌人 Actor 的实现。
 *
 * 攻击框与同层主角的受击框相交时，直接令主角死亡；自身不受伤害。
 *
 * */
final class ChargingEnemy extends Actor {
    public ChargingEnemy(GameCore GameCore) {
        super(GameCore);
        this.init();
    }


    public final void tick() {
        this.applyGravity();
        Entity actor;
        if (this.state != 3 && (actor = this.scene).state != 3 && this.scene.controlMode != 2 && this.scene.floor == this.floor && this.attackBox != null && this.scene.hitBox != null) {
            final int[] array = new int[4];
            final int[] array2 = new int[4];
            array[0] = this.attackBox[0] + this.posX;
            array[1] = this.attackBox[1] + this.posY;
            array[2] = this.attackBox[2];
            array[3] = this.attackBox[3];
            array2[0] = this.scene.hitBox[0] + this.scene.posX;
            array2[1] = this.scene.hitBox[1] + this.scene.posY;
            array2[2] = this.scene.hitBox[2];
            array2[3] = this.scene.hitBox[3];
            if (GameUtils.intersects(array, array2)) {
                ((Hero)this.scene).health = -1;
                ((Hero)this.scene).setState((byte) 3);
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
            this.sprite.setAnimation(this.game.animCharge);
            this.sprite.setAnimation(this.game.animDash);
        }
        super.init();
        this.hitState = 3;
        this.jumpState = 1;
        this.hurtState = 1;
        this.facing = 2;
        this.airborne = true;
        this.moveSpeed = 0;
    }


    protected final void clampToBounds() {
        super.clampToBounds();
        if (this.posX <= 0) {
            this.remove = true;
            return;
        }
        if (this.posX >= Camera.levelWidth - (this.hitBox[0] + this.hitBox[2])) {
            this.remove = true;
        }
    }

    public final boolean isOutOfBounds() {
        return this.remove;
    }

    public final void takeHit(final byte b) {
    }
}
