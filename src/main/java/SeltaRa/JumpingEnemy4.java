/*
 * Drives an enemy that counts idle decisions, then either shoots at the hero or starts moving,
 * hops when blocked in its facing direction, falls with rising speed and can arc between floor
 * layers. Hops and falls read velocityTable through the inherited step counter; floor changes use
 * a computed arc held in jumpSteps, jumpHeight and elapsedFrames. startRun, attack, fall and
 * changeFloor set action to choose the next phase, and each update hands over once its animation
 * or arc ends.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;
import unnamed.AnimatedSprite;
import unnamed.GameUtils;

final class JumpingEnemy4 extends Actor {
    /**
     * Vertical velocities per step; indices past the end read the last entry, 105, which caps
     * falling speed.
     */
    private int[] velocityTable;

    private int elapsedFrames;
    private int jumpHeight;
    private int jumpSteps;

    private boolean attackBlocked;
    private int idleTimer;
    private int idleLimit;
    private boolean layerChanged;

    /**
     * Constructor for JumpingEnemy4.
     */
    public JumpingEnemy4(GameCore canvas) {
        super(canvas);
        this.velocityTable = new int[]{-35, -25, -15, -5, 8, 16, 24, 35, 45, 55, 65, 75, 85, 95, 105};
        this.jumpHeight = 0;
        this.jumpSteps = 0;
        this.idleLimit = 7;
        this.layerChanged = false;
        this.init();
    }
	
    @Override
    public final void tick() {
        super.tick();
    }

    @Override
    public final void init() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setImage(this.game.zako0aSheet);
            this.sprite.loadData(this.game.zako0aData);
        }
        super.init();
        this.scoreValue = 100;
        this.phase = 1;
        this.cooldown = 15;
        this.cooldownTimer = 30;
        this.moveSpeed = 1;
        // init ends in die, so the actor starts on sprite action 8; stopMoving returns it to
        // action 0 once state is 8 and that animation has finished.
        this.die();
    }

    @Override
    public final void hurt(byte attackDir) {
        this.setAction((byte) 9);
        if (attackDir == 8) {
            this.facing = 2;
        } else if (attackDir == 2) {
            this.facing = 8;
        }
        this.frame = 0;
        this.action = 7;
    }

    @Override
    public final void stopMoving() {
        if (this.state == 8 && this.sprite.isFinished()) {
            this.setAction((byte) 0);
        }
        this.velX = 0;
    }

    @Override
    public final void updateState() {
        // Bits 8 and 2 cause a hop only when they match the current facing; with neither set and
        // bit 4 clear, the enemy starts falling.
        if ((this.contactFlags & 8) != 0 || (this.contactFlags & 2) != 0) {
            if ((this.contactFlags & 8) != 0 && this.facing == 8) {
                this.jump();
            }
            if ((this.contactFlags & 2) != 0 && this.facing == 2) {
                this.jump();
            }
        } else if ((this.contactFlags & 4) == 0) {
            this.fall();
        }
    }

    @Override
    public final void updateAttack() {
        this.faceMoveDirection();
        this.velX = 0;
        // The shot leaves on sprite frame 3, 16 pixels ahead and 46 above the enemy, moving at the
        // projectile's own moveSpeed in the facing direction on the same layer.
        if (this.sprite.getFrameIndex() == 3) {
            Actor projectile = this.game.spawnActor((byte) -5);
            int sx = 0;
            int sy = 0;
            if (this.facing == 8) {
                sx = this.posX - 16;
            } else if (this.facing == 2) {
                sx = this.posX + 16;
            }
            sy = this.posY - 46;
            projectile.setPosition(sx, sy);
            if (this.facing == 2) {
                projectile.velX = (byte) projectile.moveSpeed;
            } else {
                projectile.velX = (byte) (-projectile.moveSpeed);
            }
            projectile.setLevel(this.layer);
            this.game.addActor(projectile);
            Game.SoundManager.getInstance().playSound(7, false);
        }
        if (this.sprite.isFinished()) {
            this.idle();
        }
    }

    @Override
    public final void updateAirborne() {
        this.sprite.setFrameIndex((byte) 1);
        this.updateJump();
        if ((this.contactFlags & 4) != 0) {
            this.startRun();
        }
    }

    @Override
    public final void updateFalling() {
        ++this.step;
        // step is incremented before the lookup, so after fall sets step 3 the next velocities are
        // 8, 16, 24 and so on, staying at 105 from step 14.
        this.velY = this.velocityTable[this.step > this.velocityTable.length - 1 ? this.velocityTable.length - 1 : this.step];
        if ((this.contactFlags & 4) != 0) {
            if (this.sprite.isFinished()) {
                this.startRun();
            }
        } else {
            this.sprite.setFrameIndex((byte) 1);
        }
    }

    @Override
    public final void updateFloorChange() {
        this.velX = 0;
        ++this.elapsedFrames;
        // velY is -(2(n-k)+1)h/n² with n jumpSteps and k elapsedFrames; for h 64 and n 3,
        // changeFloor starts at -49 and updates give -35, -21, -7, then +7, so velY first turns
        // positive at k = n+1.
        this.velY = -(2 * (this.jumpSteps - this.elapsedFrames) + 1) * this.jumpHeight / (this.jumpSteps * this.jumpSteps);
        if ((this.contactFlags & 4) != 0) {
            if (this.sprite.isFinished()) {
                this.idle();
            }
        } else {
            // The layer shifts once per arc, on the first positive velocity: up one layer when
            // goingUp, down one otherwise.
            if (this.velY > 0 && !this.layerChanged) {
                this.layerChanged = true;
                this.setLevel(this.layer += this.goingUp ? 1 : -1);
            }
            if (this.sprite.getFrameIndex() >= 1) {
                this.sprite.setFrameIndex((byte) 1);
            }
        }
    }

    @Override
    public final void updateHurt() {
        this.velX = 0;
        if (this.sprite.isFinished()) {
            this.idle();
        }
    }

    @Override
    public final void startRun() {
        ++this.idleTimer;
        // With idleLimit 7 a decision is made on every seventh call; earlier calls return without
        // changing anything else.
        if (this.idleTimer < this.idleLimit) {
            return;
        }
        int roll = GameUtils.randomInt(10);
        // Within 100 pixels a roll below 5 attacks and any other moves; farther away a roll below
        // 9 moves and any other keeps the current action, though the counter still resets.
        if (Math.abs(this.hero.posX - this.posX) <= 100) {
            if (roll < 5) {
                this.attackBlocked = false;
                this.attack();
            } else {
                this.attackBlocked = true;
                this.setAction((byte) 1);
                this.action = ACTION_MOVE;
            }
        } else if (roll < 9) {
            this.attackBlocked = true;
            this.setAction((byte) 1);
            this.action = ACTION_MOVE;
        }
        this.idleTimer = 0;
    }

    @Override
    public final void attack() {
        if (this.attackBlocked) {
            return;
        }
        this.setAction(this.attackState);
        this.action = 4;
    }

    @Override
    public final void fall() {
        // fall enters the table at step 3 (-5), right where a hop's three entries end, so hops and
        // falls share one curve.
        this.step = 3;
        this.velY = this.velocityTable[this.step > this.velocityTable.length - 1 ? this.velocityTable.length - 1 : this.step];
        this.setAction((byte) 6);
        this.sprite.setFrameIndex((byte) 1);
        this.action = 6;
    }

    @Override
    public final void die() {
        super.die();
        this.setAction((byte) 8);
    }

    @Override
    public final void updateJump() {
        if (this.facing == 2) {
            this.velX = this.moveSpeed;
        } else if (this.facing == 8) {
            this.velX = -this.moveSpeed;
        }
        this.velY = this.velocityTable[this.step > this.velocityTable.length - 1 ? this.velocityTable.length - 1 : this.step];
        ++this.step;
        // A hop uses only entries 0 to 2 (-35, -25, -15) before handing over to fall.
        if (this.step >= 3) {
            this.fall();
        }
    }

    @Override
    public final void changeFloor(boolean upward) {
        this.contactFlags = 0;
        this.moveState = 2;
        this.goingUp = upward;
        if (upward) {
            this.setAction((byte) 10);
        } else {
            this.setAction((byte) 11);
        }
        // With no ceiling row the arc takes 3 steps: upward, the target y is findGroundRow's row
        // times 16 minus 32; downward, the height is a fixed 32.
        if (this.findCeilingRow(upward) == -1) {
            this.jumpSteps = 3;
            if (upward) {
                this.jumpHeight = this.posY - ((this.findGroundRow(upward) << 4) - 32);
            } else {
                this.jumpHeight = 32;
            }
        } else {
            this.jumpSteps = 0;
            this.jumpHeight = this.posY - (this.findCeilingRow(upward) << 4);
            // Larger gaps get more steps: under 32 pixels 2, under 80 3, under 144 4, else 5; posY
            // 200 with ceiling row 8 gives height 72 and 3 steps.
            if (this.jumpHeight < 32) {
                this.jumpSteps = 2;
            } else if (this.jumpHeight < 80) {
                this.jumpSteps = 3;
            } else if (this.jumpHeight < 144) {
                this.jumpSteps = 4;
            } else {
                this.jumpSteps = 5;
            }
        }
        this.elapsedFrames = 0;
        this.velY = -(2 * (this.jumpSteps - this.elapsedFrames) + 1) * this.jumpHeight / (this.jumpSteps * this.jumpSteps);
        this.action = 8;
        this.layerChanged = false;
    }

    @Override
    public final void faceMoveDirection() {
        if (this.posX > this.hero.posX) {
            this.facing = 8;
        } else {
            this.facing = 2;
        }
    }

    @Override
    public final void draw(Graphics g) {
        super.draw(g);
    }
}
