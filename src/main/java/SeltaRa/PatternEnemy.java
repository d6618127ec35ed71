/*
 * Drives a short-lived flying enemy that weaves toward the hero on a randomly chosen six- or
 * four-step velocity pattern. When given a target, it instead sits on that target's prevX and
 * prevY each tick. A frame counter limits its life: past 60 frames plus timeoutBonus it calls
 * takeHit on itself every tick. Once its action is 2 or 3 and the animation finishes, it is
 * removed.
 */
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
        init();
    }

    public final void init() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setImage(this.game.boss00Sheet);
            this.sprite.loadData(this.game.boss00Weapon00Data);
        }

        super.init();
        this.hitState = 3;
        this.touchState = 2;
        this.hurtState = 1;
        this.health = 0;
        this.frameCount = 0;
        this.patternStep = 0;
        this.timeoutBonus = 0;
        this.airborne = true;
        this.moveSpeed = 5;
        this.startRun();
    }

    public final void tick() {
        this.loadFrames();
        // While action is 2 or 3, removal waits until the current animation has finished.
        if ((this.action == 3 || this.action == 2) && this.sprite.isFinished()) {
            this.removed = true;
        }

        ++this.frameCount;
        // frameCount is never reset here, so once past the limit takeHit runs on every later tick;
        // with timeoutBonus 0 the first call comes on frame 61.
        if (this.frameCount > 60 + this.timeoutBonus) {
            this.takeHit(this.facing);
        }

        if (this.target == null) {
            // pick a new movement pattern every sixth frame
            if (this.frameCount % 6 == 0) {
                // A hero to the left gives facing 8 and choices 0-2, which open with leftward
                // steps. A hero to the right gives facing 2 and choices 3-5, which open with
                // rightward steps.
                if (this.posX > this.hero.posX) {
                    this.facing = 8;
                } else {
                    this.facing = 2;
                }

                if (this.facing == 8) {
                    this.moveChoice = GameUtils.randomInt(3);
                } else if (this.facing == 2) {
                    this.moveChoice = 3 + GameUtils.randomInt(3);
                }

                switch (this.moveChoice) {
                    case 0:
                        // With moveSpeed 5 the fractional steps are 5*3/4 = 3 and (5<<1)/4 = 2.
                        // Java's division truncates toward zero, so the negative ones are -3 and
                        // -2.
                        this.pattern = new int[][]{{-this.moveSpeed, -this.moveSpeed}, {-this.moveSpeed * 3 / 4, (-this.moveSpeed << 1) / 4}, {-this.moveSpeed * 3 / 4, (this.moveSpeed << 1) / 4}, {-this.moveSpeed, this.moveSpeed}, {this.moveSpeed, -this.moveSpeed}, {this.moveSpeed * 3 / 4, (-this.moveSpeed << 1) / 4}};
                        break;
                    case 1:
                        this.pattern = new int[][]{{-this.moveSpeed, this.moveSpeed}, {-this.moveSpeed * 3 / 4, (this.moveSpeed << 1) / 4}, {-this.moveSpeed * 3 / 4, (-this.moveSpeed << 1) / 4}, {-this.moveSpeed, -this.moveSpeed}, {this.moveSpeed, -this.moveSpeed}, {this.moveSpeed * 3 / 4, (-this.moveSpeed << 1) / 4}};
                        break;
                    case 2:
                        this.pattern = new int[][]{{-this.moveSpeed, 0}, {-this.moveSpeed, 0}, {-this.moveSpeed, 0}, {-this.moveSpeed, 0}};
                        break;
                    case 3:
                        this.pattern = new int[][]{{this.moveSpeed, this.moveSpeed}, {this.moveSpeed * 3 / 4, (this.moveSpeed << 1) / 4}, {this.moveSpeed * 3 / 4, (-this.moveSpeed << 1) / 4}, {this.moveSpeed, -this.moveSpeed}, {-this.moveSpeed, -this.moveSpeed}, {-this.moveSpeed * 3 / 4, (-this.moveSpeed << 1) / 4}};
                        break;
                    case 4:
                        this.pattern = new int[][]{{this.moveSpeed, -this.moveSpeed}, {this.moveSpeed * 3 / 4, (-this.moveSpeed << 1) / 4}, {this.moveSpeed * 3 / 4, (this.moveSpeed << 1) / 4}, {this.moveSpeed, this.moveSpeed}, {-this.moveSpeed, this.moveSpeed}, {-this.moveSpeed * 3 / 4, (this.moveSpeed << 1) / 4}};
                        break;
                    case 5:
                        this.pattern = new int[][]{{this.moveSpeed, 0}, {this.moveSpeed, 0}, {this.moveSpeed, 0}, {this.moveSpeed, 0}};
                        break;
                    default:
                        this.pattern = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}};
                }

                // patternStep carries over when a new pattern is picked, so it advances rather
                // than restarting. The wrap test against length - 1 also catches a step of 4 or 5
                // left over when a four-row pattern replaces a six-row one.
                ++this.patternStep;
                if (this.patternStep > this.pattern.length - 1) {
                    this.patternStep = 0;
                }

                // Velocity is reassigned only on these sixth frames and keeps its value in
                // between.
                this.velX = this.pattern[this.patternStep][0];
                this.velY = this.pattern[this.patternStep][1];
            }
        } else {
            // With a target, no pattern is chosen; position is copied straight from the target's
            // prevX and prevY.
            this.posX = this.target.prevX;
            this.posY = this.target.prevY;
        }

        this.moveHorizontal();
        this.moveVertical();
        this.clampToBounds();
        this.resolveCollision();
    }

    public final void releaseResources() {
        super.releaseResources();
        this.target = null;
        this.pattern = null;
    }
}
