package SeltaRa;

import unnamed.AnimatedSprite;
import unnamed.GameUtils;

final class PatternEnemy extends Actor {
    public Actor target;
    public int timeoutBonus;
    private int[][] pattern;
    private int patternStep;
    private int frameCount;
    private int moveChoice;


    public PatternEnemy(GameCore game) {
        super(game);
        initialize();
    }

    public final void initialize() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setAnimation(this.game.patternEnemyAnim);
            this.sprite.setAnimation(this.game.patternEnemyExtraAnim);
        }

        super.initialize();
        this.hitState = 3;
        this.jumpState = 2;
        this.hurtState = 1;
        this.health = 0;
        this.frameCount = 0;
        this.patternStep = 0;
        this.timeoutBonus = 0;
        this.airborne = true;
        this.speed = 5;
        this.startRun();
    }

    public final void tick() {
        this.applyMotion();
        if ((this.action == 3 || this.action == 2) && this.sprite.isFinished()) {
            this.finished = true;
        }

        ++this.frameCount;
        if (this.frameCount > 60 + this.timeoutBonus) {
            this.onCue(this.direction);
        }

        if (this.target == null) {
            // pick a new movement pattern every sixth frame
            if (this.frameCount % 6 == 0) {
                if (this.posX > this.scene.posX) {
                    this.direction = 8;
                } else {
                    this.direction = 2;
                }

                if (this.direction == 8) {
                    this.moveChoice = GameUtils.randomInt(3);
                } else if (this.direction == 2) {
                    this.moveChoice = 3 + GameUtils.randomInt(3);
                }

                switch (this.moveChoice) {
                    case 0:
                        this.pattern = new int[][]{{-this.speed, -this.speed}, {-this.speed * 3 / 4, (-this.speed << 1) / 4}, {-this.speed * 3 / 4, (this.speed << 1) / 4}, {-this.speed, this.speed}, {this.speed, -this.speed}, {this.speed * 3 / 4, (-this.speed << 1) / 4}};
                        break;
                    case 1:
                        this.pattern = new int[][]{{-this.speed, this.speed}, {-this.speed * 3 / 4, (this.speed << 1) / 4}, {-this.speed * 3 / 4, (-this.speed << 1) / 4}, {-this.speed, -this.speed}, {this.speed, -this.speed}, {this.speed * 3 / 4, (-this.speed << 1) / 4}};
                        break;
                    case 2:
                        this.pattern = new int[][]{{-this.speed, 0}, {-this.speed, 0}, {-this.speed, 0}, {-this.speed, 0}};
                        break;
                    case 3:
                        this.pattern = new int[][]{{this.speed, this.speed}, {this.speed * 3 / 4, (this.speed << 1) / 4}, {this.speed * 3 / 4, (-this.speed << 1) / 4}, {this.speed, -this.speed}, {-this.speed, -this.speed}, {-this.speed * 3 / 4, (-this.speed << 1) / 4}};
                        break;
                    case 4:
                        this.pattern = new int[][]{{this.speed, -this.speed}, {this.speed * 3 / 4, (-this.speed << 1) / 4}, {this.speed * 3 / 4, (this.speed << 1) / 4}, {this.speed, this.speed}, {-this.speed, this.speed}, {-this.speed * 3 / 4, (this.speed << 1) / 4}};
                        break;
                    case 5:
                        this.pattern = new int[][]{{this.speed, 0}, {this.speed, 0}, {this.speed, 0}, {this.speed, 0}};
                        break;
                    default:
                        this.pattern = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}};
                }

                ++this.patternStep;
                if (this.patternStep > this.pattern.length - 1) {
                    this.patternStep = 0;
                }

                this.velX = this.pattern[this.patternStep][0];
                this.velY = this.pattern[this.patternStep][1];
            }
        } else {
            this.posX = this.target.lastX;
            this.posY = this.target.lastY;
        }

        this.stepX();
        this.stepY();
        this.clampPosition();
        this.resolveCollision();
    }

    public final void releaseResources() {
        super.releaseResources();
        this.target = null;
        this.pattern = null;
    }
}
