package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

/**
 * 与实体列表中同层对象做碰撞判定的 Actor 实现。
 *
 * 相撞时按对方的 hitState 决定双方受击或自身被弹开。
 *
 * */
final class MeleeEnemy extends Actor {
    public MeleeEnemy(GameCore GameCore) {
        super(GameCore);
        this.init();
    }


    public final void tick() {
        if (this.state == 1 && this.contactFlags != 0) {
            this.stagger();
        }
        if (this.state == 3) {
            this.velX = 0;
            if (this.sprite.isFinished()) {
                this.removed = true;
            }
        }
        else if (this.state == 2) {
            this.velX = 0;
            if (this.sprite.isFinished()) {
                this.removed = true;
            }
        }
        this.loadFrames();
        if (this.velX > 0) {
            this.facing = 2;
        }
        else if (this.velX < 0) {
            this.facing = 8;
        }
        if (this.game.entities != null) {
            final int[] array = new int[4];
            final int[] array2 = new int[4];
            for (int i = 0; i < this.game.entities.size(); ++i) {
                final Actor actor = (Actor)this.game.entities.get(i);
                if (this.state == 2 || this.state == 3) {
                    break;
                }
                Actor actor2;
                if ((actor2 = actor).state != 2) {
                    if (actor2.state != 3) {
                        if (actor2.active) {
                            if (actor2.layer == this.layer) {
                                if (!actor2.airborne) {
                                    if (!actor2.dying) {
                                        if (!actor2.landed) {
                                            if (actor2.screenX <= 290) {
                                                if (actor2.screenX >= -50) {
                                                    if (actor2.screenY <= 370) {
                                                        if (actor2.screenY >= -50) {
                                                            if (this.hitBox != null) {
                                                                if (actor2.box != null) {
                                                                    array[0] = this.hitBox[0] + this.posX;
                                                                    array[1] = this.hitBox[1] + this.posY;
                                                                    array[2] = this.hitBox[2];
                                                                    array[3] = this.hitBox[3];
                                                                    array2[0] = actor2.box[0] + actor2.posX;
                                                                    array2[1] = actor2.box[1] + actor2.posY;
                                                                    array2[2] = actor2.box[2];
                                                                    array2[3] = actor2.box[3];
                                                                    if (!actor2.facingLeft) {
                                                                        if (GameUtils.intersects(array, array2)) {
                                                                            if (actor2.facing == 8) {
                                                                                this.posX = array2[0];
                                                                            }
                                                                            else if (actor2.facing == 2) {
                                                                                this.posX = array2[0] + array2[2];
                                                                            }
                                                                            this.velX = 0;
                                                                            if (this.game.hero.shielded) {
                                                                                actor2.takeHit(this.facing);
                                                                                this.takeHit(this.facing);
                                                                                break;
                                                                            }
                                                                            switch (actor2.hitState) {
                                                                                case 0: {
                                                                                    actor2.takeHit(this.facing);
                                                                                    this.takeHit(this.facing);
                                                                                    break;
                                                                                }
                                                                                case 1: {
                                                                                    this.stagger();
                                                                                    break;
                                                                                }
                                                                                case 2: {
                                                                                    this.stagger();
                                                                                    if (actor2.facing == 8) {
                                                                                        if (actor2.velX < 0) {
                                                                                            final Actor actor3 = actor2;
                                                                                            actor3.posX += actor2.moveSpeed << 1;
                                                                                            break;
                                                                                        }
                                                                                        break;
                                                                                    }
                                                                                    else {
                                                                                        if (actor2.facing == 2 && actor2.velX > 0) {
                                                                                            final Actor actor4 = actor2;
                                                                                            actor4.posX -= actor2.moveSpeed << 1;
                                                                                            break;
                                                                                        }
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            }
                                                                            break;
                                                                        }
                                                                    }
                                                                    else if (actor2.overlayBox != null) {
                                                                        if (this.game.stageIndex != 18) {
                                                                            array2[0] = actor2.overlayBox[0] + actor2.posX;
                                                                            array2[1] = actor2.overlayBox[1] + actor2.posY;
                                                                            array2[2] = actor2.overlayBox[2];
                                                                            array2[3] = actor2.overlayBox[3];
                                                                            if (GameUtils.intersects(array, array2)) {
                                                                                this.velX = 0;
                                                                                actor2.takeHit(this.facing);
                                                                                this.takeHit(actor2.facing);
                                                                                break;
                                                                            }
                                                                            array2[0] = actor2.box[0] + actor2.posX;
                                                                            array2[1] = actor2.box[1] + actor2.posY;
                                                                            array2[2] = actor2.box[2];
                                                                            array2[3] = actor2.box[3];
                                                                        }
                                                                        if (GameUtils.intersects(array, array2)) {
                                                                            if (actor2.hitState == 1) {
                                                                                this.stagger();
                                                                            }
                                                                            else {
                                                                                actor2.takeHit(this.facing);
                                                                                this.takeHit(actor2.facing);
                                                                            }
                                                                            this.velX = 0;
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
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
            this.sprite.setImage(this.game.biaoSheet);
            this.sprite.loadData(((Hero)this.scene).shielded ? this.game.biao2Data : this.game.biao1Data);
        }
        super.init();
        this.hitState = 3;
        this.kind = 3;
        this.hurtState = 1;
        this.airborne = true;
        this.landed = true;
        this.moveSpeed = 18;
        this.startRun();
    }

    protected final void clampToBounds() {
        super.clampToBounds();
        if (this.posX <= 0) {
            this.removed = true;
            return;
        }
        if (this.posX >= Camera.mapWidth - (this.box[0] + this.box[2])) {
            this.removed = true;
        }
    }

    public final boolean isOutOfBounds() {
        if (this.box != null) {
            final int[] array = new int[4];
            final int[] array2 = new int[4];
            array[0] = this.box[0] + this.posX;
            array[1] = this.box[1] + this.posY;
            array[2] = this.box[2];
            array[3] = this.box[3];
            array2[0] = 0 + Camera.cameraX - 120;
            array2[1] = 40 + Camera.cameraY - 120;
            array2[2] = 480;
            array2[3] = 480;
            if (!GameUtils.intersects(array, array2)) {
                this.removed = true;
            }
        }
        return this.removed;
    }


    public final void takeHit(final byte facing) {
        if (this.state == 2 || this.state == 3) {
            return;
        }
        this.health -= ((Hero)this.scene).shielded ? 2 : 1;
        if (this.health <= 0) {
            this.spawnEffect();
            this.setAction((byte) 3);
            this.action = 3;
        }
        else {
            this.setAction((byte) 2);
            this.action = 2;
        }
        this.velX = 0;
        if (facing == 8) {
            this.facing = 2;
        }
        else if (facing == 2) {
            this.facing = 8;
        }
        Game.SoundManager.getInstance().playSound(4, false);
    }

    private void stagger() {
        this.setAction((byte) 2);
        Game.SoundManager.getInstance().playSound(12, false);
    }

    public final void draw(final Graphics graphics) {
        if (this.state == 0) {
            this.sprite.setLooping(true);
        }
        else if (this.state == 1) {
            this.sprite.setLooping(true);
        }
        else if (this.state == 2) {
            this.sprite.setLooping(false);
        }
        else if (this.state == 3) {
            this.sprite.setLooping(false);
        }
        short n = 0;
        this.screenX = this.posX - Camera.cameraX;
        this.screenY = this.posY - Camera.cameraY;
        if (this.facing == 8) {
            n = 8192;
        }
        this.sprite.draw(graphics, this.screenX, this.screenY + 40, n);
    }

    public final void releaseResources() {
        super.releaseResources();
        --((Hero)this.scene).hitCount;
    }
}
