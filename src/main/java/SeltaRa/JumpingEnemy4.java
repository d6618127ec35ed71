package SeltaRa;

import javax.microedition.lcdui.Graphics;
import unnamed.AnimatedSprite;
import unnamed.GameUtils;

final class JumpingEnemy4 extends Actor {
    private int[] velocityTable;

    private int elapsedFrames;
    private int jumpHeight;
    private int jumpSteps;

    private boolean attackPending;
    private int idleTimer;
    private int idleLimit;
    private boolean bounced;

    /**
     * Constructor for JumpingEnemy4.
     */
    public JumpingEnemy4(ShinobiCanvas canvas) {
        super(canvas);
        this.velocityTable = new int[]{-35, -25, -15, -5, 8, 16, 24, 35, 45, 55, 65, 75, 85, 95, 105};
        this.jumpHeight = 0;
        this.jumpSteps = 0;
        this.idleLimit = 7;
        this.bounced = false;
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
            this.sprite.setImage(this.game.jumperImage);
            this.sprite.setImage(this.game.jumperFrames);
        }
        super.init();
        this.sightRange = 100;
        this.range = 1;
        this.width = 15;
        this.height = 30;
        this.runSpeed = 1;
        this.die();
    }

    @Override
    public final void hurt(byte attackDir) {
        this.setState((byte) 9);
        if (attackDir == 8) {
            this.dir = 2;
        } else if (attackDir == 2) {
            this.dir = 8;
        }
        this.frame = 0;
        this.action = 7;
    }

    @Override
    public final void stopMoving() {
        if (this.state == 8 && this.sprite.isFinished()) {
            this.setState((byte) 0);
        }
        this.velX = 0;
    }

    @Override
    public final void updateState() {
        if ((this.input & 8) != 0 || (this.input & 2) != 0) {
            if ((this.input & 8) != 0 && this.dir == 8) {
                this.jump();
            }
            if ((this.input & 2) != 0 && this.dir == 2) {
                this.jump();
                return;
            }
        } else if ((this.input & 4) == 0) {
            this.fall();
        }
    }

    @Override
    public final void idleStep() {
        this.faceMoveDirection();
        this.velX = 0;
        if (this.sprite.getFrameIndex() == 3) {
            Actor projectile = this.game.createActor((byte) -5);
            int sx = 0;
            int sy = 0;
            if (this.dir == 8) {
                sx = this.posX - 16;
            } else if (this.dir == 2) {
                sx = this.posX + 16;
            }
            sy = this.posY - 46;
            projectile.setPosition(sx, sy);
            if (this.dir == 2) {
                projectile.velX = (byte) projectile.runSpeed;
            } else {
                projectile.velX = (byte) (-projectile.runSpeed);
            }
            projectile.setState(this.facing);
            this.game.addActor(projectile);
            Game.SoundManager.getInstance().playSe(7, false);
        }
        if (this.sprite.isFinished()) {
            this.idle();
        }
    }

    @Override
    public final void updateAirborne() {
        this.sprite.setFrameIndex((byte) 1);
        this.updateJump();
        if ((this.input & 4) != 0) {
            this.startRun();
        }
    }

    @Override
    public final void updateFalling() {
        ++this.step;
        this.velY = this.velocityTable[this.step > this.velocityTable.length - 1 ? this.velocityTable.length - 1 : this.step];
        if ((this.input & 4) != 0) {
            if (this.sprite.isFinished()) {
                this.startRun();
                return;
            }
        } else {
            this.sprite.setFrameIndex((byte) 1);
        }
    }

    @Override
    public final void idleHook() {
        this.velX = 0;
        ++this.elapsedFrames;
        this.velY = -(2 * (this.jumpSteps - this.elapsedFrames) + 1) * this.jumpHeight / (this.jumpSteps * this.jumpSteps);
        if ((this.input & 4) != 0) {
            if (this.sprite.isFinished()) {
                this.idle();
                return;
            }
        } else {
            if (this.velY > 0 && !this.bounced) {
                this.bounced = true;
                this.setState(this.facing += this.invincible ? 1 : -1);
            }
            if (this.sprite.getFrameIndex() >= 1) {
                this.sprite.setFrameIndex((byte) 1);
            }
        }
    }

    @Override
    public final void updateSprint() {
        this.velX = 0;
        if (this.sprite.isFinished()) {
            this.idle();
            return;
        }
    }

    @Override
    public final void startRun() {
        ++this.idleTimer;
        if (this.idleTimer < this.idleLimit) {
            return;
        }
        int roll = GameUtils.randomInt(10);
        if (Math.abs(this.scene.posX - this.posX) <= 100) {
            if (roll < 5) {
                this.attackPending = false;
                this.attack();
            } else {
                this.attackPending = true;
                this.setState((byte) 1);
                this.action = 1;
            }
        } else if (roll < 9) {
            this.attackPending = true;
            this.setState((byte) 1);
            this.action = 1;
        }
        this.idleTimer = 0;
    }

    @Override
    public final void attack() {
        if (this.attackPending) {
            return;
        }
        this.setState(this.attackState);
        this.action = 4;
    }

    @Override
    public final void fall() {
        this.step = 3;
        this.velY = this.velocityTable[this.step > this.velocityTable.length - 1 ? this.velocityTable.length - 1 : this.step];
        this.setState((byte) 6);
        this.sprite.setFrameIndex((byte) 1);
        this.action = 6;
    }

    @Override
    public final void die() {
        super.die();
        this.setState((byte) 8);
    }

    @Override
    public final void updateJump() {
        if (this.dir == 2) {
            this.velX = this.moveSpeed;
        } else if (this.dir == 8) {
            this.velX = -this.moveSpeed;
        }
        this.velY = this.velocityTable[this.step > this.velocityTable.length - 1 ? this.velocityTable.length - 1 : this.step];
        ++this.step;
        if (this.step >= 3) {
            this.fall();
        }
    }

    @Override
    public final void restart(boolean invincible) {
        this.input = 0;
        this.lockMode = 2;
        this.invincible = invincible;
        if (invincible) {
            this.setState((byte) 10);
        } else {
            this.setState((byte) 11);
        }
        int ceilingRow;
        if ((ceilingRow = this.findCeilingRow(invincible)) == -1) {
            this.jumpSteps = 3;
            if (invincible) {
                this.jumpHeight = this.posY - ((this.findGroundRow(invincible) << 4) - 32);
            } else {
                this.jumpHeight = 32;
            }
        } else {
            this.jumpSteps = 0;
            this.jumpHeight = this.posY - (this.findCeilingRow(invincible) << 4);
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
        this.bounced = false;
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
    public final void draw(Graphics g) {
        super.draw(g);
    }
}
