/*
 * Sets up an enemy from the zako03 sheet with moveSpeed left at 0 that turns toward the hero and
 * switches collision states by action: during action 4 hitState and touchState are both 0,
 * otherwise they are 2 and 1. Its jump override is empty.
 */
package SeltaRa;

import unnamed.AnimatedSprite;

final class GuardEnemy extends Actor {

    public GuardEnemy(GameCore canvas) {
        super(canvas);
        this.init();
    }

    @Override
    public final void init() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setImage(this.game.zako03Sheet);
            this.sprite.loadData(this.game.zako03Data);
        }
        super.init();
        this.scoreValue = 500;
        this.hitState = 2;
        this.phase = 52;
        this.cooldown = 30;
        this.cooldownTimer = 30;
        this.moveSpeed = 1;
        this.moveSpeed = 0;
    }

    @Override
    public final void faceMoveDirection() {
        // Equal x counts as the hero being on the right, so the guard then faces 2.
        if (this.posX > this.hero.posX) {
            this.facing = 8;
        } else {
            this.facing = 2;
        }
    }

    @Override
    public final void tick() {
        super.tick();
        if (this.action == 4) {
            this.hitState = 0;
            this.touchState = 0;
        } else {
            this.hitState = 2;
            this.touchState = 1;
        }
    }

    @Override
    public final void jump() {
    }
}
