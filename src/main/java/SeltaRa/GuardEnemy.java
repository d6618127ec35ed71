package SeltaRa;

import unnamed.AnimatedSprite;

final class GuardEnemy extends Actor {

    public GuardEnemy(ShinobiCanvas canvas) {
        super(canvas);
        this.init();
    }

    @Override
    public final void init() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setImage(this.game.guardImage);
            this.sprite.setImage(this.game.guardFrames);
        }
        super.init();
        this.sightRange = 500;
        this.hitState = 2;
        this.range = 52;
        this.width = 30;
        this.height = 30;
        this.runSpeed = 1;
        this.moveSpeed = 0;
    }

    @Override
    public final void faceMoveDirection() {
        if (this.posX > this.scene.posX) {
            this.dir = 8;
        } else {
            this.dir = 2;
        }
    }

    @Override
    public final void tick() {
        super.tick();
        if (this.action == 4) {
            this.hitState = 0;
            this.jumpState = 0;
        } else {
            this.hitState = 2;
            this.jumpState = 1;
        }
    }

    @Override
    public final void jump() {
    }
}
