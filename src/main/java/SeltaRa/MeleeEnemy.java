/*
 * Runs an actor that travels at speed 18 and is counted in the hero's shotsInFlight until it is
 * released. Each tick it settles its own hit or stagger states, then scans the entity list. It
 * stops at the first same-layer target it overlaps and resolves the contact through takeHit or
 * stagger. Any outcome ends it: after state 2 or 3 finishes its animation it is removed. It is
 * also removed at the map edges and when it leaves a 480 × 480 area around the camera.
 */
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
    public MeleeEnemy(GameCore game) {
        super(game);
        this.init();
    }


    public final void tick() {
        // Any contact flag while in state 1 makes it stagger instead of continuing.
        if (this.state == 1 && this.contactFlags != 0) {
            this.stagger();
        }
        // States 3 and 2 both stop it and remove it once their one-shot animation finishes.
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
        // Facing follows velX sign: positive faces 2, negative faces 8. Zero keeps the last
        // facing.
        if (this.velX > 0) {
            this.facing = 2;
        }
        else if (this.velX < 0) {
            this.facing = 8;
        }
        if (this.game.entities != null) {
            // The two box arrays are reused for every candidate, so each test overwrites them.
            final int[] ownBox = new int[4];
            final int[] otherBox = new int[4];
            for (int i = 0; i < this.game.entities.size(); ++i) {
                final Actor other = (Actor)this.game.entities.get(i);
                // The scan is skipped when it was already in state 2 or 3 on entry, for example
                // after the stagger above.
                if (this.state == 2 || this.state == 3) {
                    break;
                }
                // Candidates must not be in states 2 or 3, and must be active, on the same layer,
                // not airborne, not a prop and not landed. init sets airborne and landed on this
                // class, so its instances never hit each other.
                if (other.state != 2) {
                    if (other.state != 3) {
                        if (other.active) {
                            if (other.layer == this.layer) {
                                if (!other.airborne) {
                                    if (!other.isProp) {
                                        if (!other.landed) {
                                            // Only targets whose screen position lies within
                                            // -50..290 horizontally and -50..370 vertically are
                                            // tested.
                                            if (other.screenX <= 290) {
                                                if (other.screenX >= -50) {
                                                    if (other.screenY <= 370) {
                                                        if (other.screenY >= -50) {
                                                            if (this.hitBox != null) {
                                                                if (other.box != null) {
                                                                    ownBox[0] = this.hitBox[0] + this.posX;
                                                                    ownBox[1] = this.hitBox[1] + this.posY;
                                                                    ownBox[2] = this.hitBox[2];
                                                                    ownBox[3] = this.hitBox[3];
                                                                    otherBox[0] = other.box[0] + other.posX;
                                                                    otherBox[1] = other.box[1] + other.posY;
                                                                    otherBox[2] = other.box[2];
                                                                    otherBox[3] = other.box[3];
                                                                    if (!other.isBoss) {
                                                                        if (GameUtils.intersects(ownBox, otherBox)) {
                                                                            // On overlap it snaps to the target's box edge: the
                                                                            // left edge when the target faces 8, the right edge
                                                                            // when it faces 2.
                                                                            if (other.facing == 8) {
                                                                                this.posX = otherBox[0];
                                                                            }
                                                                            else if (other.facing == 2) {
                                                                                this.posX = otherBox[0] + otherBox[2];
                                                                            }
                                                                            this.velX = 0;
                                                                            // While game.hero is shielded, both sides take a hit
                                                                            // whatever the target's hitState is.
                                                                            if (this.game.hero.shielded) {
                                                                                other.takeHit(this.facing);
                                                                                this.takeHit(this.facing);
                                                                                break;
                                                                            }
                                                                            // hitState 0 damages both sides and 1 only staggers
                                                                            // this actor. 2 also staggers it, and pushes the
                                                                            // target back by 2·moveSpeed when the target moves
                                                                            // the way it faces, so moveSpeed 3 undoes 6 px. Any
                                                                            // other value leaves both unhurt.
                                                                            switch (other.hitState) {
                                                                                case 0: {
                                                                                    other.takeHit(this.facing);
                                                                                    this.takeHit(this.facing);
                                                                                    break;
                                                                                }
                                                                                case 1: {
                                                                                    this.stagger();
                                                                                    break;
                                                                                }
                                                                                case 2: {
                                                                                    this.stagger();
                                                                                    if (other.facing == 8) {
                                                                                        if (other.velX < 0) {
                                                                                            other.posX += other.moveSpeed << 1;
                                                                                            break;
                                                                                        }
                                                                                        break;
                                                                                    }
                                                                                    else {
                                                                                        if (other.facing == 2 && other.velX > 0) {
                                                                                            other.posX -= other.moveSpeed << 1;
                                                                                            break;
                                                                                        }
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            }
                                                                            // Any overlap with a non-boss ends the scan, so at
                                                                            // most one target is resolved per tick.
                                                                            break;
                                                                        }
                                                                    }
                                                                    else if (other.overlayBox != null) {
                                                                        // On stage index 18 the overlay test is skipped, and
                                                                        // otherBox still holds the boss's main box from
                                                                        // above.
                                                                        if (this.game.stageIndex != 18) {
                                                                            otherBox[0] = other.overlayBox[0] + other.posX;
                                                                            otherBox[1] = other.overlayBox[1] + other.posY;
                                                                            otherBox[2] = other.overlayBox[2];
                                                                            otherBox[3] = other.overlayBox[3];
                                                                            // An overlay hit damages both sides, with the boss's
                                                                            // facing passed to this actor's takeHit.
                                                                            if (GameUtils.intersects(ownBox, otherBox)) {
                                                                                this.velX = 0;
                                                                                other.takeHit(this.facing);
                                                                                this.takeHit(other.facing);
                                                                                break;
                                                                            }
                                                                            otherBox[0] = other.box[0] + other.posX;
                                                                            otherBox[1] = other.box[1] + other.posY;
                                                                            otherBox[2] = other.box[2];
                                                                            otherBox[3] = other.box[3];
                                                                        }
                                                                        if (GameUtils.intersects(ownBox, otherBox)) {
                                                                            // On the boss's main box, hitState 1 only staggers
                                                                            // this actor. Any other value damages both.
                                                                            if (other.hitState == 1) {
                                                                                this.stagger();
                                                                            }
                                                                            else {
                                                                                other.takeHit(this.facing);
                                                                                this.takeHit(other.facing);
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
            // The data set is chosen from the hero's shield at first init only. Later inits keep
            // the existing sprite.
            this.sprite.loadData(((Hero)this.hero).shielded ? this.game.biao2Data : this.game.biao1Data);
        }
        super.init();
        this.hitState = 3;
        this.kind = 3;
        this.hurtState = 1;
        this.airborne = true;
        // airborne and landed are both set, which makes other instances of this class skip it in
        // their scans.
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

    /**
     * Removal also happens when its box leaves a 480 × 480 area. The area starts 120 px left of
     * cameraX and 80 px above cameraY, so cameraX 0 and cameraY 0 give x -120..360 and y -80..400.
     */
    public final boolean isOutOfBounds() {
        if (this.box != null) {
            final int[] bounds = new int[4];
            final int[] view = new int[4];
            bounds[0] = this.box[0] + this.posX;
            bounds[1] = this.box[1] + this.posY;
            bounds[2] = this.box[2];
            bounds[3] = this.box[3];
            view[0] = 0 + Camera.cameraX - 120;
            view[1] = 40 + Camera.cameraY - 120;
            view[2] = 480;
            view[3] = 480;
            if (!GameUtils.intersects(bounds, view)) {
                this.removed = true;
            }
        }
        return this.removed;
    }


    public final void takeHit(final byte facing) {
        if (this.state == 2 || this.state == 3) {
            return;
        }
        // A shielded hero makes each hit cost 2 health instead of 1. The resulting state 2 or 3 is
        // removed by tick once its animation ends.
        this.health -= ((Hero)this.hero).shielded ? 2 : 1;
        if (this.health <= 0) {
            this.awardScore();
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

    /**
     * A stagger costs no health but still plays state 2. tick then removes the actor once that
     * animation finishes.
     */
    private void stagger() {
        this.setAction((byte) 2);
        Game.SoundManager.getInstance().playSound(12, false);
    }

    public final void draw(final Graphics graphics) {
        // States 0 and 1 loop while 2 and 3 play once, so isFinished can trigger removal. Other
        // states keep the previous looping setting.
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
        short transform = 0;
        // Screen coordinates are computed here from the camera, and the sprite is drawn 40 px
        // lower. A nonzero transform is passed when facing 8.
        this.screenX = this.posX - Camera.cameraX;
        this.screenY = this.posY - Camera.cameraY;
        if (this.facing == 8) {
            transform = 8192;
        }
        this.sprite.draw(graphics, this.screenX, this.screenY + 40, transform);
    }

    public final void releaseResources() {
        super.releaseResources();
        // Each release lowers the hero's shotsInFlight count by one.
        --this.hero.shotsInFlight;
    }
}
