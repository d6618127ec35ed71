/*
 * Runs an enemy that moves along a fixed vertical velocity curve and, in state 4, fires through
 * game.spawnEntity when the hero is within phase pixels. hasShot then switches its idle and
 * movement animations to alternate ones. startRun resets the curve and updateState advances it
 * each call until the enemy is on ground with its animation finished.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;
import unnamed.AnimatedSprite;

final class ShooterEnemy2 extends Actor {
    private int stepIndex;
    private int[] offsets;
    private boolean hasShot;

    /**
     * Constructor for ShooterEnemy2.
     */
    public ShooterEnemy2(GameCore canvas) {
        super(canvas);
        this.offsets = new int[]{-45, -27, -9, 14, 27, 40, 53};
        this.hasShot = false;
        this.init();
    }

    @Override
    public final void init() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setImage(this.game.zako0cAltSheet);
            this.sprite.loadData(this.game.zako0cAData);
        }
        super.init();
        this.scoreValue = 100;
        this.touchState = 1;
        this.phase = 50;
        this.cooldown = 6;
        this.cooldownTimer = 30;
        this.moveSpeed = 18;
    }

    @Override
    public final void tick() {
        super.tick();
    }

    @Override
    public final void idle() {
        this.velX = 0;
        this.moveState = 0;
        if (!this.hasShot) {
            this.setAction((byte) 0);
        } else {
            this.setAction((byte) 5);
        }
        this.action = ACTION_NONE;
    }

    @Override
    public final void jump() {
    }

    @Override
    public final void attack() {
    }

    @Override
    public final void startRun() {
        // Calling again while already moving does not restart the curve.
        if (this.action != ACTION_MOVE) {
            this.stepIndex = 0;
            this.velY = this.offsets[this.stepIndex > this.offsets.length - 1 ? this.offsets.length - 1 : this.stepIndex];
            if (!this.hasShot) {
                this.setAction((byte) 4);
            } else {
                this.setAction((byte) 1);
            }
            this.action = ACTION_MOVE;
        }
    }

    @Override
    public final void updateState() {
        ++this.stepIndex;
        this.velY = this.offsets[this.stepIndex > this.offsets.length - 1 ? this.offsets.length - 1 : this.stepIndex];
        if (this.state == 4) {
            this.velX = 0;
            // phase serves as the firing range here: with phase 50, an enemy at x 160 fires at a
            // hero at x 120 (distance 40) once the sprite reaches frame 4.
            if (Math.abs(this.posX - this.hero.posX) <= this.phase && this.sprite.getFrameIndex() == 4) {
                // The array follows the layout built for type 17 in TriggerZone.spawnEntity, with
                // the enemy's layer in slot 7 and 8 in slot 9.
                this.game.spawnEntity(new int[]{17, this.posX, this.posY - 45, 0, 3, 16, 20, this.layer, 0, 8, 4000}, true, 0, 0);
                this.hasShot = true;
            }
        } else if (this.state == 1) {
            this.velX = -this.moveSpeed;
        }
        // After startRun's -45, updates give -27, -9, 14, 27, 40, 53 and then 53 repeatedly;
        // requiring stepIndex above 3 keeps the first frames from idling on the ground just left.
        if (this.stepIndex > 3 && this.sprite.isFinished() && (this.contactFlags & 4) != 0) {
            this.idle();
        }
    }

    public final boolean moveTowardTarget() {
        return false;
    }

    @Override
    public final void draw(Graphics g) {
        this.sprite.setLooping(false);
        this.drawAtCamera(g);
    }
}
