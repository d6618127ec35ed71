/*
 * Runs a four-phase boss fight against the hero, one frame per tick call. tick refreshes collision
 * boxes from the current sprite frame, then picks behaviour by variant (the phase) and state (the
 * current action, kept in step with the animation by setAction). It sets velX and velY, tests body
 * contact with the hero, and finally moves and collides. takeHit spends lives in phases 0 to 2 and
 * health in phase 3, and zero puts the boss in state 3. In phases 0 to 2, tick then swaps in the
 * next phase's sprite once that animation ends. init must run before tick, since it builds the
 * sprites every phase reads.
 */
package SeltaRa;

import Game.SoundManager;
import javax.microedition.lcdui.Graphics;
import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

/**
 * Facing is 8 whenever the boss is right of the hero (see faceMoveDirection) and 2 otherwise. The
 * branches below use it to pick the sign of horizontal speed and which side of the hero to aim
 * for.
 */
final class ShinobiEnemy extends Actor {
    /**
     * Per-state step counter shared by many states. It indexes the arc tables during recoil and
     * leaps and counts idle and turning ticks. Most state changes reset it, but not all, so some
     * states start with a leftover value.
     */
    private int frameCounter;
    // Boss phase, 0 to 3
    public int variant;
    /**
     * Stays false through the first finished windup in phase 2, so that pass spawns no clone;
     * after it, this is true.
     */
    private boolean hasThrown = false;
    /**
     * Index into swayFrames during phase 1; wraps to 0 after 39 ticks, when new throw ticks are
     * drawn.
     */
    private int idleTimer;
    private AnimatedSprite form1Sprite;
    private AnimatedSprite form1CloneSprite;
    private AnimatedSprite form2Sprite;
    private AnimatedSprite form2ShadowSprite;
    private AnimatedSprite form3Sprite;
    private AnimatedSprite form3ShadowSprite;
    /**
     * Thirteen vertical speeds for a leap arc. Negative entries lift the boss (projectiles are
     * placed at posY minus a height, so smaller y is higher) and positive entries bring it down.
     */
    private int[] attackFrames = new int[]{0, -63, -49, -35, -21, -7, 7, 21, 35, 49, 63, 77, 91};
    /**
     * Nine vertical speeds for a shorter arc, used for knockback recoil and the low leap in phase
     * 3; past its end the last value, 49, is held.
     */
    private int[] walkFrames = new int[]{0, -49, -35, -21, -7, 7, 21, 35, 49};
    /**
     * Thirty-nine horizontal speeds for the phase 1 sway: a short swing one way, then a longer
     * swing back. The entries sum to 93, so each cycle ends displaced before the facing sign is
     * applied.
     */
    private int[] swayFrames = new int[]{-1, -2, -3, -4, -5, -6, -6, -5, -4, -3, -2, -1, 0, 1, 3, 5, 6, 6, 7, 7, 8, 8, 9, 9, 8, 8, 7, 6, 6, 6, 5, 5, 4, 3, 3, 2, 2, 1, 0};
    /**
     * Three idleTimer values at which phase 1 releases a projectile; filled by the same three-step
     * random draw on entering phase 1 and on each sway wrap.
     */
    private int[] throwFrames = new int[3];
    /**
     * Thirty-seven vertical speeds for the final defeat sequence; once the counter reaches the
     * last index the hero's clearStage is called.
     */
    private int[] dashFrames = new int[]{-12, -11, -10, -9, -8, -7, -6, -5, -4, -3, -2, -1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
    /**
     * Counts ticks of the phase 3 stun that follows a landed recoil.
     */
    private int stunTimer = 0;
    /**
     * While set in phase 3, hitState is held at 1, body contact does no damage, and takeHit lands
     * only if the hero is in state 19 or 27.
     */
    private boolean stunned;
    /**
     * After a phase 3 recoil, the boss keeps moving in its facing direction for a few ticks before
     * it resumes the approach logic.
     */
    private boolean turning;
    /**
     * In phase 2 this counts spawned clones, capped at two. In phase 3 it is a random 0 or 1 that
     * picks the leap arc.
     */
    public int attackCount;

    /**
     * Three lives for phase 0; init then builds the sprites and enters the opening action.
     */
    public ShinobiEnemy(GameCore gameCore) {
        super(gameCore);
        this.lives = 3;
        this.init();
    }

    /**
     * Order matters: boxes are refreshed from the current frame before the contact test uses them,
     * and velocities must be final before moveHorizontal and moveVertical apply them at the end.
     */
    public final void tick() {
        this.loadFrames();
        // Default downward speed; any branch below that sets its own velY overrides it.
        this.velY = 5;
        if (this.variant == 0) {
            // Opening move: when action 5 finishes, the boss reappears 93 units in its facing
            // direction (left for 8, toward the hero) and starts a leap at the hero's x.
            if (this.state == 5 && this.sprite.isFinished()) {
                if (this.facing == 8) {
                    this.setPosition(this.posX - 93, this.posY);
                } else {
                    this.setPosition(this.posX + 93, this.posY);
                }
                this.setAction((byte) 4);
                this.moveTo(this.hero.posX, this.posY);
            }
            // State 3 means this phase's lives are spent. Once its animation ends, phase 1 takes
            // over with form1Sprite, three fresh lives and new throw ticks.
            if (this.state == 3) {
                this.velX = 0;
                if (this.sprite.isFinished()) {
                    this.hitState = 1;
                    this.touchState = 1;
                    this.hurtState = 0;
                    this.kind = 0;
                    this.variant = 1;
                    this.sprite = this.form1Sprite;
                    this.effectSprite = this.sprite;
                    this.setAction((byte) 1);
                    this.lives = 3;
                    // If randomInt(n) yields 0 to n-1, the first throw tick is 7 to 12, the second
                    // lies above it up to 28, and the third above that up to 31. All three land
                    // inside the 39-tick sway. Example: 10, then 11 to 28 (say 20), then 21 to 31.
                    this.throwFrames[0] = GameUtils.randomInt(6) + 7;
                    this.throwFrames[1] = GameUtils.randomInt(28 - this.throwFrames[0]) + this.throwFrames[0] + 1;
                    this.throwFrames[2] = GameUtils.randomInt(31 - this.throwFrames[1]) + this.throwFrames[1] + 1;
                    // A boss at or left of 688 re-enters 10 units past cameraX + viewWidth;
                    // otherwise it re-enters 10 units left of cameraX.
                    if (this.posX <= 688) {
                        this.setPosition(Camera.cameraX + Camera.viewWidth + 10, this.posY);
                    } else {
                        this.setPosition(Camera.cameraX - 10, this.posY);
                    }
                }
            } else if (this.state == 2) {
                if (this.facing == 8) {
                    this.velX = 5;
                } else {
                    this.velX = -5;
                }
                // Once frameCounter reaches 8, the last index, horizontal drift stops and the fall
                // speed stays at 49 until contact.
                if (this.frameCounter + 1 > this.walkFrames.length - 1) {
                    this.velX = 0;
                    this.velY = this.walkFrames[this.walkFrames.length - 1];
                } else {
                    this.velY = this.walkFrames[this.frameCounter];
                    ++this.frameCounter;
                }
                // Bit 4 of contactFlags ends the recoil, but only after more than three arc steps,
                // so contact during the first steps of the hop is ignored.
                if ((this.contactFlags & 4) != 0 && this.frameCounter > 3) {
                    this.frameCounter = 0;
                    this.setAction((byte) 4);
                    this.moveTo(this.hero.posX, this.posY);
                }
            }
            // Outside recoil and defeat, phase 0 turns to face the hero and closes on the moveTo
            // target.
            if (this.state != 3 && this.state != 2) {
                this.faceMoveDirection();
                this.moveTowardTarget();
                if (this.state == 4) {
                    // From frame 18 on, hitState drops to 0. takeHit in phase 0 also accepts hits
                    // only in state 4 at frame 18 or later, so this is the window in which phase 0
                    // can be hurt.
                    if (this.sprite.getFrameIndex() >= 18) {
                        this.hitState = 0;
                    }
                    // Sprite frames 0 to 12 index attackFrames directly, tying the arc to the
                    // animation. Later frames stand still under gravity until the animation ends
                    // and the leap restarts.
                    if (this.sprite.getFrameIndex() < this.attackFrames.length) {
                        this.velY = this.attackFrames[this.sprite.getFrameIndex()];
                    } else {
                        this.velX = 0;
                        this.velY = 5;
                        if (this.sprite.isFinished()) {
                            this.hitState = 1;
                            this.sprite.setFrameIndex((byte) 0);
                            this.velY = this.attackFrames[0];
                            this.moveTo(this.hero.posX, this.posY);
                            // Spreads the remaining gap over the 13 arc frames: a hero 260 units
                            // away gives moveSpeed 20.
                            this.moveSpeed = Math.abs(this.hero.posX - this.posX) / this.attackFrames.length;
                        }
                    }
                }
            }
        } else if (this.variant == 1) {
            // End of phase 1: phase 2 starts with form2Sprite, three lives and action 4, entering
            // 100 units beyond the view edge on the side chosen by the same 688 split.
            if (this.state == 3) {
                this.velX = 0;
                if (this.sprite.isFinished()) {
                    this.hitState = 0;
                    this.touchState = 0;
                    this.hurtState = 0;
                    this.kind = 3;
                    this.variant = 2;
                    this.sprite = this.form2Sprite;
                    this.effectSprite = this.sprite;
                    this.setAction((byte) 4);
                    this.lives = 3;
                    if (this.posX <= 688) {
                        this.setPosition(Camera.cameraX + Camera.viewWidth + 100, this.posY);
                    } else {
                        this.setPosition(Camera.cameraX - 100, this.posY);
                    }
                }
            } else if (this.state == 2) {
                if (this.facing == 8) {
                    this.velX = 5;
                } else {
                    this.velX = -5;
                }
                if (this.frameCounter + 1 > this.walkFrames.length - 1) {
                    this.velX = 0;
                    this.velY = this.walkFrames[this.walkFrames.length - 1];
                } else {
                    this.velY = this.walkFrames[this.frameCounter];
                    ++this.frameCounter;
                }
                if ((this.contactFlags & 4) != 0 && this.frameCounter > 3) {
                    this.frameCounter = 0;
                    // In phase 1 a landed recoil goes to action 5, which returns to action 1 once
                    // its animation ends.
                    this.setAction((byte) 5);
                }
            } else if (this.state == 5 && this.sprite.isFinished()) {
                this.setAction((byte) 1);
            }
            if (this.state != 3 && this.state != 2) {
                // The sway and throws run in every phase 1 state except 3 and 2, whatever
                // animation is showing.
                ++this.idleTimer;
                this.faceMoveDirection();
                // After the last sway entry the cycle restarts and a fresh set of throw ticks is
                // drawn.
                if (this.idleTimer >= this.swayFrames.length) {
                    this.throwFrames[0] = GameUtils.randomInt(6) + 7;
                    this.throwFrames[1] = GameUtils.randomInt(28 - this.throwFrames[0]) + this.throwFrames[0] + 1;
                    this.throwFrames[2] = GameUtils.randomInt(31 - this.throwFrames[1]) + this.throwFrames[1] + 1;
                    this.idleTimer = 0;
                }
                // The index is clamped to the last entry; facing 8 negates the sway speed.
                if (this.facing == 8) {
                    this.velX = -this.swayFrames[this.idleTimer < this.swayFrames.length ? this.idleTimer : this.swayFrames.length - 1];
                } else {
                    this.velX = this.swayFrames[this.idleTimer < this.swayFrames.length ? this.idleTimer : this.swayFrames.length - 1];
                }
                // Throw a projectile on each of the randomly chosen frames
                for (int i = 0; i < this.throwFrames.length; ++i) {
                    if (this.throwFrames[i] == this.idleTimer) {
                        Actor projectile = this.game.spawnActor((byte) -12);
                        int roll;
                        int height;
                        // With randomInt(100) yielding 0 to 99, the release height is 16 for rolls
                        // 0–5, 40 for 6–50, 64 for 51–80 and 88 for 81–99.
                        if ((roll = GameUtils.randomInt(100)) < 6) {
                            height = 16;
                        } else if (roll < 0x33) {
                            height = 40;
                        } else if (roll < 0x51) {
                            height = 64;
                        } else {
                            height = 88;
                        }

                        projectile.setPosition(this.posX, this.posY - height);
                        projectile.setFacing(this.facing);
                        // The projectile's speed is its own moveSpeed, negated when the boss faces
                        // 2, and cast to byte.
                        if (this.facing == 2) {
                            projectile.velX = (byte) (-projectile.moveSpeed);
                        } else {
                            projectile.velX = (byte) projectile.moveSpeed;
                        }

                        // The projectile shares the boss's layer, is added to the game, and sound
                        // 7 plays once per throw.
                        projectile.setLevel(this.layer);
                        this.game.addActor(projectile);
                        SoundManager.getInstance().playSound(7, false);
                    }
                }
            }
        } else if (this.variant == 2) {
            // End of phase 2: phase 3 starts with touchState 4, moveSpeed 20 and phase 50, and
            // attackCount is cleared for reuse. It is placed 176 units right of the hero if the
            // boss was at or left of 688, else 176 units left.
            if (this.state == 3) {
                this.velX = 0;
                if (this.sprite.isFinished()) {
                    this.hitState = 0;
                    this.touchState = 4;
                    this.hurtState = 0;
                    this.variant = 3;
                    this.attackCount = 0;
                    this.setAction((byte) 1);
                    this.moveSpeed = 20;
                    this.phase = 50;
                    this.sprite = this.form3Sprite;
                    this.effectSprite = this.sprite;
                    if (this.posX <= 688) {
                        this.setPosition(this.hero.posX + 176, this.posY);
                    } else {
                        this.setPosition(this.hero.posX - 176, this.posY);
                    }
                }
            } else if (this.state == 2) {
                if (this.facing == 8) {
                    this.velX = 5;
                } else {
                    this.velX = -5;
                }
                if (this.frameCounter + 1 > this.walkFrames.length - 1) {
                    this.velX = 0;
                    // Both branches clamp the index, so a counter already at 8 still reads a valid
                    // entry.
                    this.velY = this.walkFrames[this.frameCounter < this.walkFrames.length ? this.frameCounter : this.walkFrames.length - 1];
                } else {
                    this.velY = this.walkFrames[this.frameCounter < this.walkFrames.length ? this.frameCounter : this.walkFrames.length - 1];
                    ++this.frameCounter;
                }
                // After a phase 2 recoil, the boss re-aims at the hero and returns to the windup.
                if ((this.contactFlags & 4) != 0 && this.frameCounter > 3) {
                    this.frameCounter = 0;
                    this.faceMoveDirection();
                    this.setAction((byte) 4);
                    this.moveTo(this.hero.posX, this.posY);
                }
            } else if (this.state == 4) {
                // State 4 is a standing windup. When it finishes, the leap in state 5 starts from
                // arc index 1.
                this.velX = 0;
                this.velY = 0;
                if (this.sprite.isFinished()) {
                    this.frameCounter = 1;
                    // At most two clones spawn in phase 2, because attackCount only rises here.
                    // Each spawned -13 actor is used as an Enemy in mode 0 whose parent is this
                    // boss.
                    if (this.hasThrown && this.attackCount < 2) {
                        ++this.attackCount;
                        Actor spawned = this.game.spawnActor((byte) -13);
                        spawned.setPosition(this.posX, this.posY);
                        spawned.setLevel(this.layer);
                        spawned.setFacing(this.facing);
                        ((Enemy) spawned).setMode(0);
                        ((Enemy) spawned).parent = this;
                        this.game.addActor(spawned);
                    }
                    this.hasThrown = true;
                    this.setAction((byte) 5);
                }
            } else if (this.state == 5) {
                // Horizontal speed is chosen once, on the first leap tick, and carries unchanged
                // through states 5 and 6.
                if (this.frameCounter == 1) {
                    // True when the hero faces away from the boss: facing 8 with the boss to its
                    // right, or facing 2 with the boss to its left.
                    if (this.hero.facing == 8 && this.posX - this.hero.posX > 0 || this.hero.facing == 2 && this.hero.posX - this.posX > 0) {
                        // Target faces away: lead the jump by its running speed
                        int distance;
                        // The assignment runs first, so distance already includes the lead when
                        // distance/10 is read, giving step = (d + d/10) / 10. Example: gap 100, a
                        // moving hero with moveSpeed 4 gives d = 140 and step = (140 + 14) / 10 =
                        // 15.
                        int step = ((distance = Math.abs(this.posX - this.hero.posX) + (this.hero.velX == 0 ? 0 : this.hero.moveSpeed * 10)) + distance / 10) / 10;
                        if (this.facing == 8) {
                            this.velX = -step;
                        } else {
                            this.velX = step;
                        }
                    } else {
                        // Otherwise a tenth of the gap: a gap of 100 gives step 10.
                        int step = Math.abs(this.posX - this.hero.posX) / 10;
                        if (this.facing == 8) {
                            this.velX = -step;
                        } else {
                            this.velX = step;
                        }
                    }
                }

                // State 5 covers arc indices 1 to 6, the rising part, then hands over to state 6.
                this.velY = this.attackFrames[this.frameCounter < this.attackFrames.length ? this.frameCounter : this.attackFrames.length - 1];
                ++this.frameCounter;
                if (this.frameCounter > 6) {
                    this.setAction((byte) 6);
                }
            } else if (this.state == 6) {
                // State 6 continues the same arc from index 7 through 12, then turns toward the
                // hero and goes back to the windup, looping 4, 5, 6, 4.
                this.velY = this.attackFrames[this.frameCounter < this.attackFrames.length ? this.frameCounter : this.attackFrames.length - 1];
                ++this.frameCounter;
                if (this.frameCounter > this.attackFrames.length - 1) {
                    this.frameCounter = 0;
                    this.faceMoveDirection();
                    this.setAction((byte) 4);
                }
            }
        } else if (this.variant == 3) {
            if (this.stunned) {
                this.hitState = 1;
                // The post-increment compares the old value, so the stun holds for seven ticks
                // while stunTimer reads 0 through 6.
                if (this.stunTimer++ > 5) {
                    this.hitState = 0;
                    this.stunned = false;
                    this.stunTimer = 0;
                }
            }

            // Final defeat: the boss drifts 2 units away from the hero and follows dashFrames. It
            // calls clearStage on every tick once the counter reaches 36.
            if (this.state == 3) {
                if (this.facing == 8) {
                    this.velX = 2;
                } else {
                    this.velX = -2;
                }
                if (this.frameCounter >= this.dashFrames.length - 1) {
                    ((Hero) this.hero).clearStage();
                }

                this.velY = this.dashFrames[this.frameCounter < this.dashFrames.length ? this.frameCounter : this.dashFrames.length - 1];
                ++this.frameCounter;
                // The frame is chosen by the incremented counter: frame 0 for 1–11, frame 1 for
                // 12–27, frame 2 with no drift for 28–30, and frame 3 from 31 on.
                if (this.frameCounter < 12) {
                    this.sprite.setFrameIndex((byte) 0);
                } else if (this.frameCounter < 28) {
                    this.sprite.setFrameIndex((byte) 1);
                } else if (this.frameCounter < 31) {
                    this.velX = 0;
                    this.sprite.setFrameIndex((byte) 2);
                } else {
                    this.velX = 0;
                    this.sprite.setFrameIndex((byte) 3);
                }
            } else if (this.state == 2) {
                if (this.facing == 8) {
                    this.velX = 5;
                } else {
                    this.velX = -5;
                }
                if (this.frameCounter + 1 > this.walkFrames.length - 1) {
                    this.velX = 0;
                    this.velY = this.walkFrames[this.frameCounter < this.walkFrames.length ? this.frameCounter : this.walkFrames.length - 1];
                } else {
                    this.velY = this.walkFrames[this.frameCounter < this.walkFrames.length ? this.frameCounter : this.walkFrames.length - 1];
                    ++this.frameCounter;
                }
                // A landed phase 3 recoil starts both the stun and the turning run, then
                // re-targets the hero.
                if ((this.contactFlags & 4) != 0 && this.frameCounter > 3) {
                    this.frameCounter = 0;
                    this.stunned = true;
                    this.turning = true;
                    this.faceMoveDirection();
                    this.setAction((byte) 1);
                    this.moveTo(this.hero.posX, this.posY);
                }
            } else {
                if (this.state == 1) {
                    if (!this.turning) {
                        this.faceMoveDirection();
                        this.moveTowardTarget();
                        int distance;
                        // Range bands on horizontal gap: within 80, aim 50 units past the hero and
                        // strike when close enough. From 81 to 120, stop and leap. Beyond 120,
                        // every branch aims 50 units past the hero.
                        if ((distance = Math.abs(this.posX - this.hero.posX)) <= 80) {
                            if (this.facing == 8) {
                                this.moveTo(this.hero.posX - 50, this.hero.posY);
                            } else {
                                this.moveTo(this.hero.posX + 50, this.hero.posY);
                            }
                            // phase is 50 in phase 3, so within 50 units of the hero's x the boss
                            // stops and picks action 4 or 5 at random.
                            if (Math.abs(this.posX - this.hero.posX) <= this.phase) {
                                if (GameUtils.randomInt(2) == 0) {
                                    this.setAction((byte) 4);
                                } else {
                                    this.setAction((byte) 5);
                                }
                                this.velX = 0;
                            }
                        } else if (distance <= 120) {
                            this.velX = 0;
                            this.setAction((byte) 6);
                        } else if (distance <= 150) {
                            if (this.facing == 8) {
                                this.moveTo(this.hero.posX - 50, this.hero.posY);
                            } else {
                                this.moveTo(this.hero.posX + 50, this.hero.posY);
                            }
                        } else if (distance <= 175) {
                            if (this.facing == 8) {
                                this.moveTo(this.hero.posX - 50, this.hero.posY);
                            } else {
                                this.moveTo(this.hero.posX + 50, this.hero.posY);
                            }
                        } else if (this.facing == 8) {
                            this.moveTo(this.hero.posX - 50, this.hero.posY);
                        } else {
                            this.moveTo(this.hero.posX + 50, this.hero.posY);
                        }

                        // Guard when an active object is above the target and close by
                        for (int index = 0; index < this.game.entities.size(); ++index) {
                            Actor other;
                            // An active entity more than 22 units above the hero and within 35
                            // units of the boss horizontally switches it to action 9 at once.
                            // State 9 waits until no such entity remains.
                            if (((other = (Actor) this.game.entities.get(index)).active && other.posY < this.hero.posY - 22) && Math.abs(other.posX - this.posX) < 35) {
                                this.setAction((byte) 9);
                                break;
                            }
                        }
                    } else {
                        if (this.facing == 8) {
                            // The turning run moves at the full moveSpeed of 20 in the facing
                            // direction.
                            this.velX = -this.moveSpeed;
                        } else {
                            this.velX = this.moveSpeed;
                        }
                        // frameCounter was zeroed on landing, and the post-increment compares the
                        // old value, so turning lasts five ticks.
                        if (this.frameCounter++ > 3) {
                            this.turning = false;
                        }
                    }
                } else if (this.state == 6) {
                    // The coin is re-rolled on every tick of state 6. Only the roll on the tick
                    // the animation finishes carries into states 7 and 8, choosing attackFrames
                    // for 0 and walkFrames for 1.
                    this.attackCount = GameUtils.randomInt(2);
                    if (this.sprite.isFinished()) {
                        this.frameCounter = 0;
                        this.setAction((byte) 7);
                    }
                } else if (this.state == 7) {
                    boolean done = false;
                    ++this.frameCounter;
                    if (this.facing == 8) {
                        this.velX = -this.moveSpeed;
                    } else {
                        this.velX = this.moveSpeed;
                    }
                    // The rise lasts until counter 6 on the high arc, or counter 5 on the low one.
                    if (this.attackCount == 0) {
                        if (this.frameCounter >= 6) {
                            done = true;
                        }
                        this.velY = this.attackFrames[this.frameCounter < this.attackFrames.length ? this.frameCounter : this.attackFrames.length - 1];
                    } else {
                        if (this.frameCounter >= 5) {
                            done = true;
                        }

                        this.velY = this.walkFrames[this.frameCounter < this.walkFrames.length ? this.frameCounter : this.walkFrames.length - 1];
                    }

                    if (done) {
                        this.setAction((byte) 8);
                    }
                } else if (this.state == 8) {
                    boolean done = false;
                    ++this.frameCounter;
                    if (this.facing == 8) {
                        this.velX = -this.moveSpeed;
                    } else {
                        this.velX = this.moveSpeed;
                    }
                    if (this.attackCount == 0) {
                        // State 8 plays the rest of the chosen arc, ending at counter 12 for
                        // attackFrames or 8 for walkFrames.
                        if (this.frameCounter >= this.attackFrames.length - 1) {
                            done = true;
                        }
                        this.velY = this.attackFrames[this.frameCounter < this.attackFrames.length ? this.frameCounter : this.attackFrames.length - 1];
                    } else {
                        if (this.frameCounter >= this.walkFrames.length - 1) {
                            done = true;
                        }
                        this.velY = this.walkFrames[this.frameCounter < this.walkFrames.length ? this.frameCounter : this.walkFrames.length - 1];
                    }
                    if (done) {
                        // If the boss is still on the side it started from relative to the hero,
                        // it goes straight to idle (0). If it has passed over the hero, it plays
                        // the turn action 10 first.
                        int deltaX = this.posX - this.hero.posX;
                        if (this.facing == 8) {
                            if (deltaX > 0) {
                                this.setAction((byte) 0);
                            } else {
                                this.setAction((byte) 10);
                            }
                        } else if (deltaX < 0) {
                            this.setAction((byte) 0);
                        } else {
                            this.setAction((byte) 10);
                        }
                    }
                } else if (this.state == 10) {
                    this.velX = 0;
                    // The turn animation ends by facing the hero again before idling.
                    if (this.sprite.isFinished()) {
                        this.faceMoveDirection();
                        this.setAction((byte) 0);
                    }
                } else if (this.state == 4 || this.state == 5) {
                    this.velX = 0;
                    // After a strike, the counter is zeroed and the boss resumes the approach.
                    if (this.sprite.isFinished()) {
                        this.frameCounter = 0;
                        this.setAction((byte) 1);
                    }
                } else if (this.state == 0) {
                    this.velX = 0;
                    // The counter is not reset on entry, so after a high leap (counter 12) idle
                    // ends on its first tick, and after a low leap (counter 8) on its third.
                    ++this.frameCounter;
                    if (this.frameCounter > 10) {
                        this.setAction((byte) 1);
                    }
                } else if (this.state == 9) {
                    this.velX = 0;
                    boolean clear = true;

                    for (int index = 0; index < this.game.entities.size(); ++index) {
                        Actor other;
                        // Same test as the guard trigger in state 1; any one matching entity keeps
                        // the boss guarding.
                        if (((other = (Actor) this.game.entities.get(index)).active && other.posY < this.hero.posY - 22) && Math.abs(other.posX - this.posX) < 35) {
                            clear = false;
                        }
                    }

                    if (clear) {
                        this.setAction((byte) 1);
                    }
                }
            }
        }

        // Contact damage against the target
        if (this.state != 3 && this.state != 2 && this.hero.state != 3 && this.hero.moveState != 2 && this.hero.layer == this.layer) {
            // Contact uses the body box, hitBox. Both boxes hold offsets that are moved into world
            // coordinates, with width and height copied unchanged.
            if (this.hitBox != null && this.hero.box != null) {
                int[] ownBox = new int[4];
                int[] targetBox = new int[4];
                ownBox[0] = this.hitBox[0] + this.posX;
                ownBox[1] = this.hitBox[1] + this.posY;
                ownBox[2] = this.hitBox[2];
                ownBox[3] = this.hitBox[3];
                targetBox[0] = this.hero.box[0] + this.hero.posX;
                targetBox[1] = this.hero.box[1] + this.hero.posY;
                targetBox[2] = this.hero.box[2];
                targetBox[3] = this.hero.box[3];
                if (GameUtils.intersects(ownBox, targetBox)) {
                    // Phases 0, 1 and 3 knock the hero without bump. In phase 2 the hero is bumped
                    // and the boss recoils into state 2 as well.
                    if (this.variant != 2) {
                        ((Hero) this.hero).bumped = false;
                        ((Hero) this.hero).takeHit(this.facing);
                    } else {
                        ((Hero) this.hero).bumped = true;
                        ((Hero) this.hero).takeHit(this.facing);
                        this.setAction((byte) 2);
                    }
                }
            }

            // Phase 3 also checks its frame box, box, when not stunned. The hero is knocked in the
            // direction opposite the boss's facing, and the boss recoils into state 2, which later
            // leads to a stun.
            if (this.variant == 3 && !this.stunned && this.box != null && this.hero.box != null) {
                int[] ownBox = new int[4];
                int[] targetBox = new int[4];
                ownBox[0] = this.box[0] + this.posX;
                ownBox[1] = this.box[1] + this.posY;
                ownBox[2] = this.box[2];
                ownBox[3] = this.box[3];
                targetBox[0] = this.hero.box[0] + this.hero.posX;
                targetBox[1] = this.hero.box[1] + this.hero.posY;
                targetBox[2] = this.hero.box[2];
                targetBox[3] = this.hero.box[3];
                if (GameUtils.intersects(ownBox, targetBox)) {
                    ((Hero) this.hero).bumped = true;
                    ((Hero) this.hero).takeHit(this.facing == 8 ? (byte) 2 : (byte) 8);
                    this.setAction((byte) 2);
                }
            }
        }

        // Movement applies the velocities set above, then bounds clamping and collision
        // resolution.
        this.moveHorizontal();
        this.moveVertical();
        this.clampToBounds();
        this.resolveCollision();
    }

    /**
     * Hits during recoil (2) or defeat (3) are ignored in every phase; phases 1 and 2 accept any
     * other hit.
     */
    public final void takeHit(byte direction) {
        boolean hit = false;
        if (this.state != 3 && this.state != 2) {
            if (this.variant == 0) {
                if (this.state == 4 && this.sprite.getFrameIndex() >= 18) {
                    hit = true;
                }
            } else if (this.variant == 1) {
                hit = true;
            } else if (this.variant == 2) {
                hit = true;
            } else if (this.variant == 3) {
                // Hero states 19 and 27 land a hit even through the stun and end it.
                if (this.hero.state == 19 || this.hero.state == 27) {
                    this.frameCounter = 0;
                    hit = true;
                    this.stunned = false;
                } else if (!this.stunned) {
                    this.frameCounter = 0;
                    hit = true;
                }
            }

            if (hit) {
                this.frameCounter = 0;
                if (this.variant == 3) {
                    // A hit during the turn action flips facing.
                    if (this.state == 10) {
                        this.facing = this.facing == 8 ? (byte) 2 : (byte) 8;
                    }

                    // A shielded hero deals 2 health per hit instead of 1.
                    this.health -= ((Hero) this.hero).shielded ? 2 : 1;
                    if (this.health <= 0) {
                        // Boss defeated: end the level and move the hero aside
                        this.game.holding = true;
                        this.awardScore();
                        this.setAction((byte) 3);
                        this.touchState = 2;
                        this.game.paused = true;
                        this.game.cameraLocked = true;
                        this.hero.screenX = -1000;
                        this.hero.screenY = -1000;
                        if (this.posX < Camera.mapWidth / 2) {
                            this.hero.posX = Camera.mapWidth - 100;
                        } else {
                            this.hero.posX = 100;
                        }

                        ((Hero) this.hero).setAction((byte) 0);
                        ((Hero) this.hero).magic.reset();
                    } else {
                        this.setAction((byte) 2);
                        this.velY = -10;
                    }
                } else {
                    // Phases 0 to 2 each take three hits. At zero the boss enters state 3, where
                    // tick sets up the next phase; otherwise it recoils with an upward kick of
                    // −10.
                    --this.lives;
                    if (this.lives <= 0) {
                        this.setAction((byte) 3);
                        this.touchState = 2;
                    } else {
                        this.setAction((byte) 2);
                        this.velY = -10;
                    }
                }

            }
        }
    }

    /**
     * In phases 1 to 3, effectSprite is the same object as sprite, so the animation is set twice
     * on it.
     */
    public final void setAction(byte state) {
        this.state = state;
        this.sprite.setAnimation(this.state);
        if (this.effectSprite != null) {
            this.effectSprite.setAnimation(this.state);
        }

    }

    /**
     * Reads the frame box (getHitBox) and body box (getBodyBox) for the current frame. When facing
     * 8, their x offsets are replaced by mirrorFrame's value. overlayBox is mirrored regardless of
     * facing.
     */
    protected final void loadFrames() {
        this.box = this.sprite.getHitBox();
        this.hitBox = this.sprite.getBodyBox();
        if (this.facing == 8) {
            this.box[0] = this.mirrorFrame(this.box);
            if (this.hitBox != null) {
                this.hitBox[0] = this.mirrorFrame(this.hitBox);
            }
        }

        if (this.effectSprite != null) {
            this.overlayBox = this.sprite.getHitBox();
            this.overlayBox[0] = this.mirrorFrame(this.overlayBox);
        }

    }

    /**
     * Starts a leap at the hero's x once cooldownTimer reaches cooldown (80; it starts at 30),
     * unless the boss is being defeated.
     */
    public final void attack() {
        if (this.cooldownTimer >= this.cooldown) {
            if (this.state != 3) {
                this.cooldownTimer = 0;
                this.setAction((byte) 4);
                this.moveTo(this.hero.posX, this.posY);
            }
        }
    }

    public final void jump() {
    }

    /**
     * Each sprite is created only while null, so a repeated init reuses existing sprites. The
     * seven sprites draw from three sheets, one per later form, plus the shared first one.
     */
    public final void init() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setImage(this.game.boss040Sheet);
            this.sprite.loadData(this.game.boss04ProjData);
        }

        if (this.effectSprite == null) {
            this.effectSprite = new AnimatedSprite();
            this.effectSprite.setImage(this.game.boss040Sheet);
            this.effectSprite.loadData(this.game.boss04FlashData);
        }

        if (this.form1Sprite == null) {
            this.form1Sprite = new AnimatedSprite();
            this.form1Sprite.setImage(this.game.boss041Sheet);
            this.form1Sprite.loadData(this.game.boss04_1Data);
        }

        if (this.form1CloneSprite == null) {
            this.form1CloneSprite = new AnimatedSprite();
            this.form1CloneSprite.setImage(this.game.boss041Sheet);
            this.form1CloneSprite.loadData(this.game.boss04FenshenData2);
        }

        if (this.form2Sprite == null) {
            this.form2Sprite = new AnimatedSprite();
            this.form2Sprite.setImage(this.game.boss042Sheet);
            this.form2Sprite.loadData(this.game.boss04_2Data);
        }

        if (this.form2ShadowSprite == null) {
            this.form2ShadowSprite = new AnimatedSprite();
            this.form2ShadowSprite.setImage(this.game.boss042Sheet);
            this.form2ShadowSprite.loadData(this.game.boss04ShadowData);
        }

        if (this.form3Sprite == null) {
            this.form3Sprite = new AnimatedSprite();
            this.form3Sprite.setImage(this.game.boss043Sheet);
            this.form3Sprite.loadData(this.game.boss04_3Data);
        }

        if (this.form3ShadowSprite == null) {
            this.form3ShadowSprite = new AnimatedSprite();
            this.form3ShadowSprite.setImage(this.game.boss043Sheet);
            this.form3ShadowSprite.loadData(this.game.boss04Shadow2Data);
        }

        // variant is reset to 0 here, so init always restores phase 0 settings.
        this.variant = 0;
        if (this.variant == 0) {
            this.hitState = 1;
            this.touchState = 1;
            this.hurtState = 1;
            this.kind = 0;
            // Phase 0 uses phase 200 and moveSpeed 5.
            this.phase = 200;
            this.moveSpeed = 5;
        } else if (this.variant == 1) {
            this.sprite = this.form1Sprite;
            this.effectSprite = this.sprite;
        } else if (this.variant == 2) {
            this.sprite = this.form2Sprite;
            this.effectSprite = this.sprite;
        } else if (this.variant == 3) {
            this.hitState = 0;
            this.touchState = 4;
            this.hurtState = 0;
            this.moveSpeed = 20;
            this.phase = 50;
            this.sprite = this.form3Sprite;
            this.effectSprite = this.sprite;
        }

        super.init();
        if (this.variant == 0) {
            // Opening action 5 ends in the 93-unit reappearance handled in tick.
            this.setAction((byte) 5);
        } else if (this.variant == 3) {
            this.setAction((byte) 0);
        }

        this.scoreValue = 50400;
        // Health 1 stands until applySpawnData rescales it.
        this.health = 1;
        this.cooldown = 80;
        this.cooldownTimer = 30;
        this.isBoss = true;
    }

    public final void faceMoveDirection() {
        if (this.posX > this.hero.posX) {
            this.facing = 8;
        } else {
            this.facing = 2;
        }
    }

    /**
     * Spawn record layout: x at 1, y at 2, layer at 5, base health at 6 (scaled by scaleByMode
     * with 2), start facing at 7.
     */
    public final void applySpawnData(int[] data) {
        this.posX = data[1];
        this.posY = data[2];
        this.layer = data[5];
        this.health = this.game.scaleByMode(2, data[6]);
        this.startFacing = (byte) data[7];
        this.facing = (byte) data[7];
    }

    public final void draw(Graphics graphics) {
        // In phase 0, past frame 8 of the leap, the effect sprite loops 110 units above the body.
        // It uses the screen position from the previous draw, since that is recomputed below.
        if (this.variant == 0) {
            if (this.state == 4) {
                if (this.sprite.getFrameIndex() > 8) {
                    this.effectSprite.setLooping(true);
                    this.effectSprite.draw(graphics, this.screenX, this.screenY - 150 + 40, (short) 0);
                }

            }
        }

        // Only idle and approach loop; other actions play once so that isFinished can end them in
        // tick.
        switch (this.state) {
            case 0:
            case 1:
                this.sprite.setLooping(true);
                break;
            default:
                this.sprite.setLooping(false);
        }

        this.screenX = this.posX - Camera.cameraX;
        this.screenY = this.posY - Camera.cameraY;
        int transform = 0;
        if (this.facing == 8) {
            // Transform 8192 is chosen for facing 8, the same facing that mirrors the boxes in
            // loadFrames.
            transform = 8192;
        }

        // The body is drawn 40 units below the screen position.
        this.sprite.draw(graphics, this.screenX, this.screenY + 40, (short) transform);
    }

    /**
     * Pauses the body and effect animations together.
     */
    public final void setPaused(boolean paused) {
        this.sprite.setPaused(paused);
        this.effectSprite.setPaused(paused);
    }

    /**
     * Drops the form sprites and three of the frame tables, so tick and draw must not run on this
     * actor afterwards.
     */
    public final void releaseResources() {
        super.releaseResources();
        this.effectSprite = null;
        this.form1Sprite = null;
        this.form1CloneSprite = null;
        this.form2Sprite = null;
        this.form2ShadowSprite = null;
        this.form3Sprite = null;
        this.form3ShadowSprite = null;
        this.walkFrames = null;
        this.throwFrames = null;
        this.dashFrames = null;
    }
}
