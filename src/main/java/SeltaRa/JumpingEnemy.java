/*
 * Drives a jumping enemy through action codes set by setAction and by the action field. It walks
 * toward targetPos, leaps at the hero when close, and hops back after attacking. It also flinches
 * and is knocked back when hit, and moves between floor layers along a computed arc. On death it
 * may spawn an item. The update methods share the step and frame counters and read vertical speed
 * from frameOffsets or walkOffsets, clamped to the last entry. Contact bit 0x4 acts as ground: a
 * fall ends when it is set and starts when it is missing.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimatedSprite;

/**
 * 会跳跃的敌人 Actor 实现。
 *
 * 继承 Actor 基类，通过 setAction(byte) 切换状态，
 * 并按 action 分发到各状态的更新方法。
 *
 * */
final class JumpingEnemy extends Actor {
    /**
     * Vertical speed per step for leaps and falls, rising from -45 to 105 in steps of 10. Indexing
     * clamps to the last entry, so a long fall stays at 105. Step 5 reads 5, the first positive
     * value.
     */
    private int[] frameOffsets;
    /**
     * Pixel height of the current floor change, used with jumpSteps by the arc formula.
     */
    private int jumpHeight;
    /**
     * Number of air frames the floor-change arc is spread over: 2 to 5, chosen by height in
     * changeFloor.
     */
    private int jumpSteps;
    /**
     * Frame counter k of the floor-change arc, reset to 0 in changeFloor and incremented first in
     * updateFloorChange.
     */
    private int airFrames;
    /**
     * Set once the arc starts descending, so the layer switches only once per floor change.
     */
    private boolean turned;
    /**
     * Item type for the drop, also used to index the hero's weaponTypesArr.
     */
    private int index;
    /**
     * Vertical speed per frame for knockback hops, from -35 up to 105, indexed by frame.
     */
    private int[] walkOffsets;

    public JumpingEnemy(GameCore game) {
        super(game);
        this.frameOffsets = new int[] { -45, -35, -25, -15, -5, 5, 15, 25, 35, 45, 55, 65, 75, 85,
                95, 105 };
        this.walkOffsets = new int[] { -35, -25, -15, -5, 5, 15, 25, 35, 45, 55, 65, 75, 85, 95,
                105 };
        this.jumpHeight = 0;
        this.jumpSteps = 0;
        this.turned = false;
        this.init();
    }

    public final void init() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setImage(this.game.zako02Sheet);
            this.sprite.loadData(this.game.zako02Data);
        }
        super.init();
        this.health = 2;
        this.scoreValue = 100;
        this.cooldown = 10;
        this.cooldownTimer = 0;
        this.phase = 60;
        this.moveSpeed = 1;
        this.hitState = 1;
        // init ends in die(), so a freshly initialised enemy starts with setAction(8). stopMoving
        // only leaves that state once its animation finishes.
        this.die();
    }

    public final void tick() {
        super.tick();
    }


    /**
     * Facing 8 goes with negative velX and facing 2 with positive velX, so the enemy turns toward
     * the hero. When both positions are equal it faces 2.
     */
    public final void faceMoveDirection() {
        if (this.posX > this.hero.posX) {
            this.facing = 8;
            return;
        }
        this.facing = 2;
    }

    public final void attack() {
        // A leap needs cooldownTimer to reach cooldown (10 from init), a state other than 3, and
        // the hero within 45 px horizontally, since the test is strictly below 46.
        if (this.cooldownTimer < this.cooldown) {
            return;
        }
        if (this.state == 3) {
            return;
        }
        if (Math.abs(this.hero.posX - this.posX) < 46) {
            this.cooldownTimer = 0;
            this.step = 0;
            // step is 0 here, so the clamp always picks index 0 and the leap starts at -45.
            this.velY = this.frameOffsets[(this.step > this.frameOffsets.length - 1) ? (this.frameOffsets.length - 1) : this.step];
            this.setAction((byte) 15);
            this.action = 4;
        }
    }


    public final void startRun() {
        // Within 95 px of the target on the hero's layer, it switches to setAction(5) with
        // hitState 0. Within range on another layer, its state and hitState are left as they are.
        // Out of range, it uses setAction(1) with hitState 1. In every case the action becomes
        // ACTION_MOVE.
        if (Math.abs(this.targetPos[0] - this.posX) < 96) {
            if (this.hero.layer == this.layer) {
                this.setAction((byte) 5);
                this.hitState = 0;
            }
        }
        else {
            this.setAction((byte) 1);
            this.hitState = 1;
        }
        this.action = ACTION_MOVE;
    }


    public final void jump() {
        this.step = 0;
        this.velY = this.frameOffsets[(this.step > this.frameOffsets.length - 1) ? (this.frameOffsets.length - 1) : this.step];
        this.setAction((byte) 15);
        this.action = 5;
    }


    public final void fall() {
        // Starting at step 5 gives velY 5, so a fall begins just past the apex of the frameOffsets
        // curve instead of rising again.
        this.step = 5;
        this.velY = this.frameOffsets[(this.step > this.frameOffsets.length - 1) ? (this.frameOffsets.length - 1) : this.step];
        this.setAction((byte) 15);
        this.action = 6;
    }


    public final void hopBack() {
        // Moves back against its facing at four times moveSpeed, which is -4 or 4 with moveSpeed
        // 1. Facing values other than 2 or 8 keep the previous velX.
        if (this.facing == 2) {
            this.velX = -this.moveSpeed << 2;
        }
        else if (this.facing == 8) {
            this.velX = this.moveSpeed << 2;
        }
        this.step = 0;
        this.velY = this.frameOffsets[this.step];
        this.setAction((byte) 7);
        // Action 10 is continued by the extra branch in dispatchAction.
        this.action = 10;
    }


    public final void idle() {
        this.velX = 0;
        this.moveState = 0;
        // State 8 is kept so that stopMoving can finish that animation before returning to 0.
        if (this.state != 8) {
            this.setAction((byte) 0);
        }
        this.action = ACTION_NONE;
    }

    public final void die() {
        super.die();
        this.setAction((byte) 8);
    }


    public final void hurt(final byte direction) {
        this.setAction((byte) 12);
        // A hit coming with direction 8 makes it face 2, and the reverse, so it faces the source.
        // frame is reset for updateHurt.
        if (direction == 8) {
            this.facing = 2;
        }
        else if (direction == 2) {
            this.facing = 8;
        }
        this.frame = 0;
        this.action = 7;
    }

    public final void changeFloor(final boolean upward) {
        this.contactFlags = 0;
        this.moveState = 2;
        this.goingUp = upward;
        if (upward) {
            this.setAction((byte) 10);
        }
        else {
            this.setAction((byte) 11);
        }
        // findCeilingRow and findGroundRow return tile rows, and shifting by 4 turns a row into
        // pixels (row × 16). With no ceiling row (-1), the arc uses 3 steps. It climbs to 32 px
        // above the ground row when going up, or drops 32 px when going down.
        if (this.findCeilingRow(upward) == -1) {
            this.jumpSteps = 3;
            if (upward) {
                this.jumpHeight = this.posY - ((this.findGroundRow(upward) << 4) - 32);
            }
            else {
                this.jumpHeight = 32;
            }
        }
        else {
            this.jumpSteps = 0;
            // Taller gaps get more steps: under 32 px gives 2, under 80 gives 3, under 144 gives
            // 4, anything else 5.
            this.jumpHeight = this.posY - (this.findCeilingRow(upward) << 4);
            if (this.jumpHeight < 32) {
                this.jumpSteps = 2;
            }
            else if (this.jumpHeight < 80) {
                this.jumpSteps = 3;
            }
            else if (this.jumpHeight < 144) {
                this.jumpSteps = 4;
            }
            else {
                this.jumpSteps = 5;
            }
        }
        this.airFrames = 0;
        // velY = -(2(n-k)+1)·h/n² with n = jumpSteps and k = airFrames. For frames k = 1..n the
        // odd factors sum to n², so the rises add up to about -h. For example, h = 48 and n = 3
        // give -37 at k = 0, then -26, -16, -5 (sum -47), then +5 at k = 4.
        this.velY = -(2 * (this.jumpSteps - this.airFrames) + 1) * this.jumpHeight / (this.jumpSteps * this.jumpSteps);
        this.action = 8;
        this.turned = false;
    }


    public final void takeHit(final byte direction) {
        if (this.state == 2 || this.state == 3) {
            return;
        }
        // A shielded hero deals 2, which equals the starting health from init, so one shielded hit
        // kills.
        this.health -= ((Hero)this.hero).shielded ? 2 : 1;
        if (this.health <= 0) {
            this.velY = 0;
            this.awardScore();
            this.setAction((byte) 3);
            this.action = 3;
            // The drop spawns only when hasDrop is set and the hero's weaponTypesArr entry for
            // index is 0. It spawns actor type -14, placed at this enemy's position and layer,
            // with setItemType taking index.
            if (this.hasDrop && ((Hero)this.hero).weaponTypesArr[this.index] == 0) {
                final Actor entity = this.game.spawnActor((byte)-14);
                entity.setPosition(this.posX, this.posY);
                entity.facing = 2;
                entity.setLevel(this.layer);
                ((Shrine)entity).setItemType(this.index);
                this.game.addActor(entity);
            }
        }
        else {
            this.setAction((byte) 2);
            this.frame = 0;
            this.action = 2;
        }
        // Both outcomes stop horizontal motion and turn it to face where the hit came from.
        this.velX = 0;
        if (direction == 8) {
            this.facing = 2;
        }
        else if (direction == 2) {
            this.facing = 8;
        }
    }


    public final void stopMoving() {
        if (this.state == 8) {
            if (this.sprite.isFinished()) {
                this.setAction((byte) 0);
            }
        }
        else if (this.state == 0) {
            this.velX = 0;
        }
    }


    public final void updateState() {
        // State 7 reads the speed for the current step, then advances. After step 3 it falls once
        // the animation finishes.
        if (this.state == 7) {
            this.velY = this.frameOffsets[(this.step > this.frameOffsets.length - 1) ? (this.frameOffsets.length - 1) : this.step];
            ++this.step;
            if (this.step > 3) {
                if (this.sprite.isFinished()) {
                    this.fall();
                }
            }
        }
        else if (this.state == 6) {
            ++this.step;
            this.velY = this.frameOffsets[(this.step > this.frameOffsets.length - 1) ? (this.frameOffsets.length - 1) : this.step];
            if (this.sprite.isFinished()) {
                this.fall();
            }
        }
        else if ((this.contactFlags & 0x8) != 0x0 || (this.contactFlags & 0x2) != 0x0) {
            if ((this.contactFlags & 0x8) != 0x0 && this.facing == 8) {
                this.jump();
            }
            if ((this.contactFlags & 0x2) != 0x0 && this.facing == 2) {
                this.jump();
            }
        }
        else if ((this.contactFlags & 0x4) == 0x0) {
            this.fall();
        }
    }


    public final void updateHit() {
        // Knockback pushes against its facing, which takeHit set toward the attacker. The
        // walkOffsets arc lifts it and brings it down.
        if (this.facing == 2) {
            this.velX = -this.knockbackSpeed;
        }
        else if (this.facing == 8) {
            this.velX = this.knockbackSpeed;
        }
        this.velY = this.walkOffsets[(this.frame > this.walkOffsets.length - 1) ? (this.walkOffsets.length - 1) : this.frame];
        // The sprite frame is held at 0 on the first frame and while off the ground. Once
        // grounded, idle waits for the animation to finish.
        if (this.frame == 0 || (this.contactFlags & 0x4) == 0x0) {
            this.sprite.setFrameIndex((byte) 0);
        }
        else if (this.sprite.isFinished()) {
            this.idle();
        }
        ++this.frame;
    }


    public final void updateDying() {
        this.velX = 0;
        if ((this.contactFlags & 0x4) != 0x0) {
            if (this.sprite.isFinished()) {
                // On stage index 6, removal also lowers spawnCount on each boss actor in the
                // entity list.
                if (this.game.stageIndex == 6) {
                    for (int i = 0; i < this.game.entities.size(); ++i) {
                        final Actor actor;
                        if ((actor = (Actor)this.game.entities.get(i)).isBoss) {
                            --((BossStage)actor).spawnCount;
                        }
                    }
                }
                this.removed = true;
            }
        }
        else {
            // The death animation is held at frame 0 until ground contact, so it only plays out
            // after landing.
            this.sprite.setFrameIndex((byte) 0);
        }
    }


    public final void updateAttack() {
        this.velY = this.frameOffsets[(this.step > this.frameOffsets.length - 1) ? (this.frameOffsets.length - 1) : this.step];
        ++this.step;
        if (this.facing == 8) {
            // During the leap it moves 10 px per tick in its facing direction, before and after
            // the landing check.
            this.velX = -10;
        }
        else {
            this.velX = 10;
        }
        // 落地后转向玩家并切换到下一状态
        if (this.step > 4 && this.state == 15 && (this.contactFlags & 0x4) != 0x0) {
            this.faceMoveDirection();
            this.setAction(this.attackState);
        }
        // While in attackState it stands still with hitState 0. When that animation finishes,
        // hitState goes back to 1 and hopBack starts the retreat.
        if (this.state == this.attackState) {
            this.hitState = 0;
            this.velX = 0;
            if (this.sprite.isFinished()) {
                this.hitState = 1;
                this.hopBack();
            }
        }
    }


    public final void updateAirborne() {
        ++this.step;
        this.velY = this.frameOffsets[(this.step > this.frameOffsets.length - 1) ? (this.frameOffsets.length - 1) : this.step];
        // The rise stops at step 5, where fall() resets step to 5 and keeps speed continuous at 5.
        if (this.step >= 5) {
            this.fall();
        }
    }


    public final void updateFalling() {
        ++this.step;
        this.velY = this.frameOffsets[(this.step > this.frameOffsets.length - 1) ? (this.frameOffsets.length - 1) : this.step];
        if ((this.contactFlags & 0x4) != 0x0) {
            this.idle();
        }
    }


    public final void updateFloorChange() {
        this.velX = 0;
        ++this.airFrames;
        // Same arc formula as changeFloor, evaluated after airFrames is advanced, so this method
        // starts at k = 1.
        this.velY = -(2 * (this.jumpSteps - this.airFrames) + 1) * this.jumpHeight / (this.jumpSteps * this.jumpSteps);
        if ((this.contactFlags & 0x4) != 0x0) {
            if (this.sprite.isFinished()) {
                this.idle();
            }
        }
        else {
            // The first positive velY marks the apex: layer moves by +1 going up or -1 going down,
            // and the new value is passed to setLevel.
            if (this.velY > 0 && !this.turned) {
                this.turned = true;
                this.setLevel(this.layer += (this.goingUp ? 1 : -1));
            }
            // While airborne, the sprite frame is pinned at 1 once it reaches it.
            if (this.sprite.getFrameIndex() >= 1) {
                this.sprite.setFrameIndex((byte) 1);
            }
        }
    }


    public final void updateHurt() {
        if (this.facing == 2) {
            this.velX = -this.knockbackSpeed;
        }
        else if (this.facing == 8) {
            this.velX = this.knockbackSpeed;
        }
        this.velY = this.walkOffsets[(this.frame > this.walkOffsets.length - 1) ? (this.walkOffsets.length - 1) : this.frame];
        // Unlike updateHit, it returns to idle as soon as it is grounded after the first frame,
        // without waiting for the animation.
        if (this.frame != 0 && (this.contactFlags & 0x4) != 0x0) {
            this.idle();
        }
        ++this.frame;
    }


    public final void dispatchAction(final byte action) {
        // The base dispatch runs first. Only action 10, the back hop from hopBack, gets the extra
        // handling below.
        super.dispatchAction(action);
        if (action != 10) {
            return;
        }
        if (this.state == 7) {
            this.velY = this.frameOffsets[(this.step > this.frameOffsets.length - 1) ? (this.frameOffsets.length - 1) : this.step];
            ++this.step;
            if (this.step > 3) {
                if (this.sprite.isFinished()) {
                    this.fall();
                }
            }
        }
        else if (this.state == 6) {
            // In state 6 the step advances before reading and must pass 3 before fall() is
            // allowed.
            ++this.step;
            this.velY = this.frameOffsets[(this.step > this.frameOffsets.length - 1) ? (this.frameOffsets.length - 1) : this.step];
            if (this.step > 3) {
                if (this.sprite.isFinished()) {
                    this.fall();
                }
            }
        }
    }


    public final boolean moveTowardTarget() {
        // Steering happens only with moveState 0, so during a floor change (moveState 2) velX is
        // not touched and false is returned.
        if (this.moveState == 0) {
            int deltaX;
            if ((deltaX = this.targetPos[0] - this.posX) == 0) {
                this.velX = 0;
                return true;
            }
            // When the remaining distance is within moveSpeed, it covers it exactly, so a delta of
            // 1 gives velX 1. Otherwise state 1 walks at moveSpeed and other states use four times
            // that: a delta of -30 in state 5 gives -4.
            if (Math.abs(deltaX) <= this.moveSpeed) {
                this.velX = (byte)deltaX;
            }
            else if (deltaX > 0) {
                this.velX = ((this.state == 1) ? this.moveSpeed : (this.moveSpeed << 2));
            }
            else {
                this.velX = ((this.state == 1) ? (-this.moveSpeed) : (-(this.moveSpeed << 2)));
            }
        }
        return false;
    }


    public final void draw(final Graphics graphics) {
        // States 0, 1 and 5 loop their animation. Every other state plays once, so isFinished can
        // end it.
        switch (this.state) {
            case 0:
            case 1:
            case 5:
                this.sprite.setLooping(true);
                break;
            case 2:
            case 3:
                this.sprite.setLooping(false);
                break;
            default:
                this.sprite.setLooping(false);
                break;
        }
        super.drawAtCamera(graphics);
    }


    public final void setDropItem(final int index) {
        this.index = index;
    }

    public final void releaseResources() {
        super.releaseResources();
    }
}
