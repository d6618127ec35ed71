package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

final class EnemyNinja extends Actor
{
    private int tickCounter;
    private int attackMode;
    private byte[][] patterns;
    private int[] stepOffsets;
    private byte[] currentPattern;
    private int patternStep;
    private int[] patternWeights;
    private byte[] hurtSpeeds;
    private boolean attackToggle;
    private AnimatedSprite effectSprite;


    public EnemyNinja(GameCore core) {
        super(core);
        this.attackMode = 1;
        this.patterns = new byte[][]{new byte[]{1, 2, 1}, new byte[]{1, 2, 3}, new byte[]{1, 2, 4}, new byte[]{1, 3, 1}, new byte[]{1, 3, 2}, new byte[]{1, 3, 4}, new byte[]{1, 4, 1}, new byte[]{1, 4, 3}, new byte[]{1, 4, 5}, new byte[]{2, 1, 2}, new byte[]{2, 1, 3}, new byte[]{2, 1, 4}, new byte[]{2, 3, 1}, new byte[]{2, 3, 2}, new byte[]{2, 3, 4}, new byte[]{2, 4, 1}, new byte[]{2, 4, 3}, new byte[]{2, 4, 5}, new byte[]{3, 1, 2}, new byte[]{3, 1, 3}, new byte[]{3, 1, 4}, new byte[]{3, 2, 1}, new byte[]{3, 2, 3}, new byte[]{3, 2, 4}, new byte[]{3, 4, 1}, new byte[]{3, 4, 3}, new byte[]{3, 4, 5}, new byte[]{4, 1, 1}, new byte[]{4, 3, 1}, new byte[]{4, 5, 5}};
        this.stepOffsets = new int[]{148, 100, 52, 4, 100};
        this.patternWeights = new int[]{150, 250, 1000, 1012, 1024, 1249, 1874, 2186, 2498, 2560, 2622, 2747, 2778, 2809, 3371, 4183, 4589, 4995, 5007, 5032, 5244, 5256, 5306, 5493, 5593, 6093, 6593, 6718, 7343, 7968};
        this.hurtSpeeds = new byte[]{4, 3, 2, 2, 3, 4};
        this.reset();
    }

    public final void tick() {
        ++this.tickCounter;
        this.updateFrame2();
        this.velocityY += 5;
        if(this.action == 3) {
            this.velocityX = 0;
            if(this.frame.isFinished()) {
                this.removed = true;
                (((Hero)this.scene)).onDeath();
            }
        }
        else if(this.action == 2) {
            this.velocityX = this.facing == 8 ? ((int)this.hurtSpeeds[this.frame.getFrameIndex()]) : -this.hurtSpeeds[this.frame.getFrameIndex()];
            if(this.frame.isFinished()) {
                this.setAction((byte)7);
            }
        }

        if((this.action != 3) && (this.action != 2)) {
            this.faceMoveDirection();
            int targetX = this.facing == 8 ? this.scene.posX + this.stepOffsets[this.currentPattern[this.patternStep] - 1] : this.scene.posX - this.stepOffsets[this.currentPattern[this.patternStep] - 1];
            this.setTarget(targetX, 0);
            this.moveToTarget();
            if((Math.abs(this.posX - this.scene.posX) <= 172) && (this.tickCounter > 10)) {
                this.tickCounter = 0;
                if(this.patternStep >= this.currentPattern.length - 1) {
                    this.patternStep = 0;
                    // pick the next move pattern by weighted roll
                    int roll = GameUtils.randomInt(this.patternWeights[this.patternWeights.length - 1] - 1);
                    int i;
                    for(i = 0; i < this.patternWeights.length; ++i) {
                        if(roll < this.patternWeights[i]) {
                            this.currentPattern = this.patterns[i];
                            break;
                        }
                    }
                }
                else {
                    ++this.patternStep;
                }

                targetX = this.facing == 8 ? this.scene.posX + this.stepOffsets[this.currentPattern[this.patternStep] - 1] : this.scene.posX - this.stepOffsets[this.currentPattern[this.patternStep] - 1];
                this.setTarget(targetX, 0);
                if((this.currentPattern[this.patternStep] == 1) || (this.currentPattern[this.patternStep] == 2) || (this.currentPattern[this.patternStep] == 3)) {
                    if(this.facing == 8) {
                        if(this.velocityX < 0) {
                            if(this.action == 4) {
                                this.setAction((byte)7);
                            }
                            else {
                                this.setAction((byte)1);
                            }
                        }
                        else if(this.action == 5) {
                            this.setAction((byte)8);
                        }
                        else {
                            this.setAction((byte)6);
                        }
                    }
                    else if(this.velocityX > 0) {
                        if(this.action == 4) {
                            this.setAction((byte)7);
                        }
                        else {
                            this.setAction((byte)1);
                        }
                    }
                    else if(this.action == 5) {
                        this.setAction((byte)8);
                    }
                    else {
                        this.setAction((byte)6);
                    }
                }
                else if(this.currentPattern[this.patternStep] == 4) {
                    if(this.facing == 8) {
                        if(this.velocityX < 0) {
                            this.setAction((byte)4);
                        }
                        else {
                            this.setAction((byte)5);
                        }
                    }
                    else if(this.velocityX > 0) {
                        this.setAction((byte)4);
                    }
                    else {
                        this.setAction((byte)5);
                    }
                }
                else if(this.currentPattern[this.patternStep] == 5) {
                    if(this.facing == 8) {
                        if(this.velocityX < 0) {
                            this.setAction((byte)4);
                        }
                        else {
                            this.setAction((byte)5);
                        }
                    }
                    else if(this.velocityX > 0) {
                        this.setAction((byte)4);
                    }
                    else {
                        this.setAction((byte)5);
                    }
                }
            }

            if((this.action == 4) || (this.action == 5)) {
                if(this.frame.getFrameIndex() == 6) {
                    this.velocityX = 0;
                }

                if(this.frame.isFinished()) {
                    if(this.facing == 8) {
                        if(this.velocityX < 0) {
                            this.setAction((byte)1);
                        }
                        else {
                            this.setAction((byte)6);
                        }
                    }
                    else if(this.velocityX > 0) {
                        this.setAction((byte)1);
                    }
                    else {
                        this.setAction((byte)6);
                    }
                }
            }
            else if(((this.action == 7) || (this.action == 8)) && this.frame.isFinished()) {
                if(this.facing == 8) {
                    if(this.velocityX < 0) {
                        this.setAction((byte)1);
                    }
                    else {
                        this.setAction((byte)6);
                    }
                }
                else if(this.velocityX > 0) {
                    this.setAction((byte)1);
                }
                else {
                    this.setAction((byte)6);
                }
            }
        }

        if(((this.scene.action != 3) && (this.scene.guardState != 2)) && ((this.scene.layer == this.layer) && ((this.hitBox != null) && (this.scene.bodyBox != null)))) {
            if(GameUtils.intersects(new int[]{this.hitBox[0] + this.posX, this.hitBox[1] + this.posY, this.hitBox[2], this.hitBox[3]}, new int[]{this.scene.bodyBox[0] + this.scene.posX, this.scene.bodyBox[1] + this.scene.posY, this.scene.bodyBox[2], this.scene.bodyBox[3]})) {
                (((Hero)this.scene)).wallSliding = false;
                (((Hero)this.scene)).attack(this.facing);
            }
        }

        this.applyVelocity();
        this.updateAnimation();
        this.clampToBounds();
        this.resolveCollision();
    }

    public final void takeHit(byte direction) {
        if((this.action != 3) && (this.action != 2)) {
            byte damage = (byte)(((Hero)this.scene).shielded ? 2 : 1);
            this.health -= ((int)damage);
            if(this.health <= 0) {
                this.game.bossDefeated = true;
                this.spawnEffect();
                this.setAction((byte)3);
                this.jumpState = 2;
                int i;
                for(i = this.game.actors.size() - 1; i > 0; --i) {
                    (((Actor)(this.game.actors.get(i)))).removed = true;
                }
            }
            else {
                this.setAction((byte)2);
                this.velocityY = -10;
            }
        }
    }

    public final void setAction(byte action) {
        this.action = action;
        this.frame.setAnimation(this.action);
        this.effectSprite.setAnimation(this.action);
    }

    protected final void updateFrame2() {
        this.bodyBox = this.frame.getAttackBox();
        this.hitBox = this.frame.getHitBox();
        // mirror the boxes when facing left
        if(this.facing == 8) {
            this.bodyBox[0] = this.applyOffsets(this.bodyBox);
            if(this.hitBox != null) {
                this.hitBox[0] = this.applyOffsets(this.hitBox);
            }
        }

        if(this.effectSprite != null) {
            this.effectBox = this.effectSprite.getAttackBox();
            this.effectBox[0] = this.applyOffsets(this.effectBox);
        }
    }

    public final void tryAttack() {
        if(this.cooldownTimer < this.cooldown) {
            return;
        }

        if(this.action == 3) {
            return;
        }

        this.cooldownTimer = 0;
        if(this.attackMode == 1) {
            this.setAction((byte)4);
            return;
        }

        // in alternating mode only every other request starts an attack
        if(this.attackMode == 0) {
            if(!this.attackToggle) {
                this.setAction((byte)4);
            }

            this.attackToggle = !this.attackToggle;
        }
    }

    public final void faceMoveDirection() {
        if(this.posX > this.scene.posX) {
            this.facing = 8;
            return;
        }

        this.facing = 2;
    }

    public final void jump() {
    }

    public final void reset() {
        Object unused = null;
        if(GameCore.shouldSkipInit()) {
            return;
        }

        if(this.frame == null) {
            this.frame = new AnimatedSprite();
            this.frame.setImage(this.game.bossImage);
            this.frame.loadData(this.game.bossData);
        }

        if(this.effectSprite == null) {
            this.effectSprite = new AnimatedSprite();
            this.effectSprite.setImage(this.game.bossImage);
            this.effectSprite.loadData(this.game.bossEffectData);
        }

        super.reset();
        this.timer = 0;
        this.health = 1;
        this.cooldown = 80;
        this.cooldownTimer = 30;
        this.phase = 200;
        this.speed = 1;
        this.facingLeft = true;
        this.hitState = 1;
        this.jumpState = 1;
        this.hurtState = 1;
        int roll = GameUtils.randomInt(this.patternWeights[this.patternWeights.length - 1]);
        int i;
        for(i = 0; i < this.patternWeights.length; ++i) {
            if(roll < this.patternWeights[i]) {
                this.currentPattern = this.patterns[i];
                break;
            }
        }

        this.setAction((byte)1);
    }

    public final void loadParams(int[] params) {
        this.posX = params[1];
        this.posY = params[2];
        this.speed = params[3];
        this.phase = params[4];
        this.layer = params[5];
        this.health = this.game.scaleByDifficulty(2, params[6]);
        this.collisionMask = ((byte)params[7]);
        this.facing = ((byte)params[7]);
    }

    public final void draw(Graphics g) {
        switch(this.action) {
            case 0: 
            case 1: 
            case 6: {
                this.frame.setLooping(true);
                break;
            }
            default: {
                this.frame.setLooping(false);
            }
        }

        this.screenX = this.posX - Camera.offsetX;
        this.screenY = this.posY - Camera.offsetY;
        int flip = 0;
        if(this.facing == 8) {
            flip = 8192;
        }

        this.frame.draw(g, this.screenX, this.screenY + 40, ((short)flip));
    }

    public final void setControlFlag(boolean paused) {
        this.frame.setPaused(paused);
        this.effectSprite.setPaused(paused);
    }
}
