package SeltaRa;

import unnamed.Camera;
import unnamed.AnimatedSprite;
import unnamed.GameUtils;

final class SlidingEnemy extends Actor {
    private int turnCounter;

    public SlidingEnemy(GameCore game) {
        super(game);
        this.initialize();
    }

    public final void tick() {
        if (this.mode == 3) {
            this.velX = 0;
            if (this.sprite.isFinished()) {
                this.finished = true;
            }

        } else {
            if (this.mode == 1 && this.collisionFlags != 0) {
                this.onCue(this.direction);
                this.finished = true;
            }

            if (this.mode == 2) {
                if (this.sprite.isFinished()) {
                    this.startRun();
                }

            } else {
                // reverse once the counter had reached 3
                if (this.mode == 1 && this.turnCounter++ == 3) {
                    this.velX = -this.velX;
                }

                this.applyMotion();
                this.startRun();
                if (this.mode != 3) {
                    if (this.velX > 0) {
                        this.direction = 2;
                    } else if (this.velX < 0) {
                        this.direction = 8;
                    }
                }

                this.stepX();
                this.stepY();
                this.clampPosition();
                this.resolveCollision();
            }
        }
    }

    public final void initialize() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setAnimation(this.game.slidingEnemyAnim);
            this.sprite.setAnimation(this.game.slidingEnemyExtraAnim);
        }

        super.initialize();
        this.hitState = 3;
        this.hurtState = 1;
        this.health = 999;
        this.airborne = true;
        this.speed = 10;
        this.startRun();
    }

    protected final void clampPosition() {
        super.clampPosition();
        if (this.posX <= 0) {
            this.finished = true;
        } else {
            if (this.posX >= Camera.worldWidth - (this.hitBox[0] + this.hitBox[2])) {
                this.finished = true;
                return;
            }
        }

    }

    public final boolean isOutOfBounds() {
        if (this.hitBox != null) {
            int[] ownBox = new int[]{this.hitBox[0] + this.posX, this.hitBox[1] + this.posY, this.hitBox[2], this.hitBox[3]};
            int[] viewBox = new int[]{0 + Camera.viewX - 120, 40 + Camera.viewY - 120, 480, 480};
            if (!GameUtils.intersects(ownBox, viewBox)) {
                this.finished = true;
            }
        }

        return this.finished;
    }
}
