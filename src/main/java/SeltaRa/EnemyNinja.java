/*
 * Runs a boss enemy that keeps set distances from the hero by working through three-step movement
 * patterns, each picked by a weighted random roll. It switches between numbered walking and attack
 * actions and hurts the hero on contact. tick runs once per frame. It refreshes the collision
 * boxes from the current animation frame, adds gravity, and plays out the hurt or death action.
 * Otherwise it picks a target x beside the hero and chooses the next action from the pattern step
 * and the direction of travel. takeHit lowers health and starts either the hurt knock-back or the
 * death action; when death finishes, tick removes the actor and calls the hero's clearStage.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

final class EnemyNinja extends Actor
{
    /**
     * Frames since the last pattern step. A new step is taken only once this passes 10 while the
     * hero is within 172 pixels horizontally, and it is then reset to 0.
     */
    private int tickCounter;
    /**
     * 1 makes every allowed attack call start action 4. 0 alternates through attackToggle. The
     * constructor sets it to 1.
     */
    private int attackMode;
    /**
     * Thirty three-step patterns. Each value is 1 to 5, and through stepOffsets it decides how far
     * from the hero the next target lies.
     */
    private byte[][] patterns;
    /**
     * Distance from the hero for step values 1 to 5; the value minus one is the index. For
     * example, step 1 keeps the ninja 148 pixels away and step 4 only 4.
     */
    private int[] stepOffsets;
    private byte[] currentPattern;
    private int patternStep;
    /**
     * Cumulative weights, one per entry of patterns. A roll r picks the first index whose weight
     * exceeds r, so pattern i is chosen with chance (weights[i] - weights[i-1]) / 7968. For
     * example, r = 200 is not below 150 but is below 250, so it picks {1, 2, 3}.
     */
    private int[] patternWeights;
    /**
     * Knock-back speed for each frame of the hurt animation, indexed by the sprite's frame index.
     * Six entries cover frames 0 to 5.
     */
    private byte[] hurtSpeeds;
    /**
     * In attack mode 0 this flips on each allowed call, and an attack starts only when it was
     * false before the flip.
     */
    private boolean attackToggle;


    public EnemyNinja(GameCore core) {
        super(core);
        this.attackMode = 1;
        this.patterns = new byte[][]{new byte[]{1, 2, 1}, new byte[]{1, 2, 3}, new byte[]{1, 2, 4}, new byte[]{1, 3, 1}, new byte[]{1, 3, 2}, new byte[]{1, 3, 4}, new byte[]{1, 4, 1}, new byte[]{1, 4, 3}, new byte[]{1, 4, 5}, new byte[]{2, 1, 2}, new byte[]{2, 1, 3}, new byte[]{2, 1, 4}, new byte[]{2, 3, 1}, new byte[]{2, 3, 2}, new byte[]{2, 3, 4}, new byte[]{2, 4, 1}, new byte[]{2, 4, 3}, new byte[]{2, 4, 5}, new byte[]{3, 1, 2}, new byte[]{3, 1, 3}, new byte[]{3, 1, 4}, new byte[]{3, 2, 1}, new byte[]{3, 2, 3}, new byte[]{3, 2, 4}, new byte[]{3, 4, 1}, new byte[]{3, 4, 3}, new byte[]{3, 4, 5}, new byte[]{4, 1, 1}, new byte[]{4, 3, 1}, new byte[]{4, 5, 5}};
        this.stepOffsets = new int[]{148, 100, 52, 4, 100};
        this.patternWeights = new int[]{150, 250, 1000, 1012, 1024, 1249, 1874, 2186, 2498, 2560, 2622, 2747, 2778, 2809, 3371, 4183, 4589, 4995, 5007, 5032, 5244, 5256, 5306, 5493, 5593, 6093, 6593, 6718, 7343, 7968};
        this.hurtSpeeds = new byte[]{4, 3, 2, 2, 3, 4};
        // init reads patterns and patternWeights, so those arrays are assigned before the call.
        this.init();
    }

    public final void tick() {
        ++this.tickCounter;
        // Boxes come from the current frame before the hit test further down uses them.
        this.loadFrames();
        this.velY += 5;
        // Action 3 is death: the actor stands still, and once the animation ends it is removed and
        // the hero's clearStage is called.
        if(this.action == 3) {
            this.velX = 0;
            if(this.sprite.isFinished()) {
                this.removed = true;
                (((Hero)this.hero)).clearStage();
            }
        }
        else if(this.action == 2) {
            // Action 2 is the hurt knock-back. When facing 8 (the ninja is right of the hero, see
            // faceMoveDirection) the speed is positive, pushing it away from the hero. When the
            // animation finishes, action 7 follows.
            this.velX = this.facing == 8 ? this.hurtSpeeds[this.sprite.getFrameIndex()] : -this.hurtSpeeds[this.sprite.getFrameIndex()];
            if(this.sprite.isFinished()) {
                this.setAction((byte)7);
            }
        }

        if((this.action != 3) && (this.action != 2)) {
            this.faceMoveDirection();
            // The target keeps the ninja on its current side of the hero at the offset for the
            // current step. For example, facing 8 with step value 2 aims 100 pixels right of the
            // hero.
            int targetX = this.facing == 8 ? this.hero.posX + this.stepOffsets[this.currentPattern[this.patternStep] - 1] : this.hero.posX - this.stepOffsets[this.currentPattern[this.patternStep] - 1];
            // The target is refreshed every frame, so it follows the hero between steps too.
            this.moveTo(targetX, 0);
            this.moveTowardTarget();
            if((Math.abs(this.posX - this.hero.posX) <= 172) && (this.tickCounter > 10)) {
                this.tickCounter = 0;
                // After the third step a new pattern is rolled and stepping restarts at 0;
                // otherwise the next step of the same pattern is used.
                if(this.patternStep >= this.currentPattern.length - 1) {
                    this.patternStep = 0;
                    // pick the next move pattern by weighted roll
                    int roll = GameUtils.randomInt(this.patternWeights[this.patternWeights.length - 1] - 1);
                    int i;
                    // The search stops at the first cumulative weight greater than the roll.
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

                // The target is recomputed with the new step's offset before the action is chosen.
                targetX = this.facing == 8 ? this.hero.posX + this.stepOffsets[this.currentPattern[this.patternStep] - 1] : this.hero.posX - this.stepOffsets[this.currentPattern[this.patternStep] - 1];
                this.moveTo(targetX, 0);
                // For steps 1 to 3, moving toward the hero (velX < 0 when facing 8, velX > 0 when
                // facing 2) gives action 1, or 7 if the current action is 4. Moving away or
                // standing still gives action 6, or 8 if the current action is 5.
                if((this.currentPattern[this.patternStep] == 1) || (this.currentPattern[this.patternStep] == 2) || (this.currentPattern[this.patternStep] == 3)) {
                    if(this.facing == 8) {
                        if(this.velX < 0) {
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
                    else if(this.velX > 0) {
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
                        if(this.velX < 0) {
                            this.setAction((byte)4);
                        }
                        else {
                            this.setAction((byte)5);
                        }
                    }
                    else if(this.velX > 0) {
                        this.setAction((byte)4);
                    }
                    else {
                        this.setAction((byte)5);
                    }
                }
                else if(this.currentPattern[this.patternStep] == 5) {
                    if(this.facing == 8) {
                        if(this.velX < 0) {
                            this.setAction((byte)4);
                        }
                        else {
                            this.setAction((byte)5);
                        }
                    }
                    else if(this.velX > 0) {
                        this.setAction((byte)4);
                    }
                    else {
                        this.setAction((byte)5);
                    }
                }
            }

            // Actions 4 and 5 stop horizontal motion on frame 6. When they finish, they fall back
            // to action 1 or 6 using the same toward/away test.
            if((this.action == 4) || (this.action == 5)) {
                if(this.sprite.getFrameIndex() == 6) {
                    this.velX = 0;
                }

                if(this.sprite.isFinished()) {
                    if(this.facing == 8) {
                        if(this.velX < 0) {
                            this.setAction((byte)1);
                        }
                        else {
                            this.setAction((byte)6);
                        }
                    }
                    else if(this.velX > 0) {
                        this.setAction((byte)1);
                    }
                    else {
                        this.setAction((byte)6);
                    }
                }
            }
            else if(((this.action == 7) || (this.action == 8)) && this.sprite.isFinished()) {
                if(this.facing == 8) {
                    if(this.velX < 0) {
                        this.setAction((byte)1);
                    }
                    else {
                        this.setAction((byte)6);
                    }
                }
                else if(this.velX > 0) {
                    this.setAction((byte)1);
                }
                else {
                    this.setAction((byte)6);
                }
            }
        }

        // Contact damage is skipped in four cases: the hero's state is 3, its moveState is 2, the
        // two are on different layers, or either box is missing for this frame.
        if(((this.hero.state != 3) && (this.hero.moveState != 2)) && ((this.hero.layer == this.layer) && ((this.hitBox != null) && (this.hero.box != null)))) {
            // Boxes are relative to the frame, so each is shifted by its owner's position before
            // the overlap test.
            if(GameUtils.intersects(new int[]{this.hitBox[0] + this.posX, this.hitBox[1] + this.posY, this.hitBox[2], this.hitBox[3]}, new int[]{this.hero.box[0] + this.hero.posX, this.hero.box[1] + this.hero.posY, this.hero.box[2], this.hero.box[3]})) {
                (((Hero)this.hero)).bumped = false;
                (((Hero)this.hero)).takeHit(this.facing);
            }
        }

        // Movement is applied only after the logic above has set velX and velY. Bounds and
        // collision handling then correct the result.
        this.moveHorizontal();
        this.moveVertical();
        this.clampToBounds();
        this.resolveCollision();
    }

    public final void takeHit(byte direction) {
        // Hits are ignored during hurt and death, so a hit cannot land on top of the knock-back.
        // Damage is 2 when the hero is shielded and 1 otherwise; for example, health 3 drops to 1
        // after two unshielded hits.
        if((this.action != 3) && (this.action != 2)) {
            this.health -= ((Hero)this.hero).shielded ? 2 : 1;
            if(this.health <= 0) {
                // When health reaches 0 or below, death begins: the game's holding flag is set,
                // score is awarded, action 3 starts, and every entity after the first in the list
                // is marked removed.
                this.game.holding = true;
                this.awardScore();
                this.setAction((byte)3);
                this.touchState = 2;
                int i;
                // The loop stops above index 0, so the first entry of the list is left untouched.
                for(i = this.game.entities.size() - 1; i > 0; --i) {
                    (((Actor)(this.game.entities.get(i)))).removed = true;
                }
            }
            else {
                // Otherwise the hurt action starts with an upward speed of -10, and tick then
                // drives the knock-back.
                this.setAction((byte)2);
                this.velY = -10;
            }
        }
    }

    /**
     * Both sprites take the same animation number as the action, so they stay in step.
     */
    public final void setAction(byte action) {
        this.action = action;
        this.sprite.setAnimation(this.action);
        this.effectSprite.setAnimation(this.action);
    }

    protected final void loadFrames() {
        this.box = this.sprite.getBodyBox();
        this.hitBox = this.sprite.getHitBox();
        // mirror the boxes when facing left
        if(this.facing == 8) {
            // mirrorFrame rewrites only the x of each box; width and height are kept.
            this.box[0] = this.mirrorFrame(this.box);
            if(this.hitBox != null) {
                this.hitBox[0] = this.mirrorFrame(this.hitBox);
            }
        }

        // The overlay box is read from the second sprite and mirrored whatever the facing.
        if(this.effectSprite != null) {
            this.overlayBox = this.effectSprite.getBodyBox();
            this.overlayBox[0] = this.mirrorFrame(this.overlayBox);
        }
    }

    public final void attack() {
        // Does nothing until cooldownTimer reaches cooldown (80 after init), or while dying.
        // Otherwise it resets the timer and acts according to attackMode.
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
        // Facing is 8 when the ninja is right of the hero. It is 2 otherwise, including when both
        // share the same x.
        if(this.posX > this.hero.posX) {
            this.facing = 8;
            return;
        }

        this.facing = 2;
    }

    /**
     * Overrides jump with an empty body.
     */
    public final void jump() {
    }

    public final void init() {
        Object unused = null;
        // Returns without changing anything when GameCore.check17 is true.
        if(GameCore.check17()) {
            return;
        }

        // Sprites are built only once and kept across later init calls.
        if(this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setImage(this.game.boss03Sheet);
            this.sprite.loadData(this.game.boss03Data);
        }

        if(this.effectSprite == null) {
            this.effectSprite = new AnimatedSprite();
            this.effectSprite.setImage(this.game.boss03Sheet);
            this.effectSprite.loadData(this.game.boss03HeadData);
        }

        // Stats are set after super.init, so these values override whatever it assigns.
        super.init();
        this.scoreValue = 0;
        this.health = 1;
        this.cooldown = 80;
        this.cooldownTimer = 30;
        this.phase = 200;
        this.moveSpeed = 1;
        this.isBoss = true;
        this.hitState = 1;
        this.touchState = 1;
        this.hurtState = 1;
        // The starting pattern is picked by the same cumulative-weight search as in tick.
        // patternStep is not reset here.
        int roll = GameUtils.randomInt(this.patternWeights[this.patternWeights.length - 1]);
        int i;
        for(i = 0; i < this.patternWeights.length; ++i) {
            if(roll < this.patternWeights[i]) {
                this.currentPattern = this.patterns[i];
                break;
            }
        }

        // Starts in action 1, one of the looping actions in draw.
        this.setAction((byte)1);
    }

    public final void applySpawnData(int[] params) {
        // Spawn slots 1 to 7 are read; slot 0 is not used here. Health is game.scaleByMode(2, slot
        // 6), and both facing and startFacing take slot 7.
        this.posX = params[1];
        this.posY = params[2];
        this.moveSpeed = params[3];
        this.phase = params[4];
        this.layer = params[5];
        this.health = this.game.scaleByMode(2, params[6]);
        this.startFacing = ((byte)params[7]);
        this.facing = ((byte)params[7]);
    }

    public final void draw(Graphics g) {
        // Actions 0, 1 and 6 loop. All others play once, so isFinished can end them in tick.
        switch(this.action) {
            case 0: 
            case 1: 
            case 6: {
                this.sprite.setLooping(true);
                break;
            }
            default: {
                this.sprite.setLooping(false);
            }
        }

        // Converts world position to screen position through the camera. The sprite is drawn 40
        // pixels lower than that point.
        this.screenX = this.posX - Camera.cameraX;
        this.screenY = this.posY - Camera.cameraY;
        int flip = 0;
        // Facing 8 passes flip value 8192 to the sprite; facing 2 draws it unflipped.
        if(this.facing == 8) {
            flip = 8192;
        }

        this.sprite.draw(g, this.screenX, this.screenY + 40, ((short)flip));
    }

    public final void setPaused(boolean paused) {
        this.sprite.setPaused(paused);
        this.effectSprite.setPaused(paused);
    }
}
