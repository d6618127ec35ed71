package SeltaRa;

import unnamed.AnimatedSprite;

final class ChaserEnemy extends Actor {
    public ChaserEnemy(GameCore game) {
        super(game);
        this.initialize();
    }

    public final void initialize() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setAnimation(this.game.chaserEnemyAnim);
            this.sprite.setAnimation(this.game.chaserEnemyExtraAnim);
        }

        super.initialize();
        this.animFrame = 100;
        this.phase = 40;
        this.cooldown = 30;
        this.cooldownTimer = 30;
        this.speed = 4;
    }

    public final void attack() {
        if (this.cooldownTimer >= this.cooldown) {
            if (this.mode != 3) {
                if (Math.abs(this.posY - this.scene.posY) < 30) {
                    if (Math.abs(this.posX - this.scene.posX) <= 38) {
                        this.dispatchAction((byte)5);
                        this.cooldownTimer = 0;
                        this.action = 4;
                    }
                } else {
                    this.dispatchAction(this.attackAction);
                    this.cooldownTimer = 0;
                    this.action = 4;
                }

            }
        }
    }

    public final void hurt(byte hitDirection) {
        this.dispatchAction((byte)8);
        if (hitDirection == 8) {
            this.direction = 2;
        } else if (hitDirection == 2) {
            this.direction = 8;
        }

        this.frame = 0;
        this.action = 7;
    }
}
