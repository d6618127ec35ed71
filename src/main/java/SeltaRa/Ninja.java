/*
 * Drives an enemy that waits near the hero, jumps at it, hops back, falls, and moves between floor
 * layers along a computed arc. moveTowardTarget counts idle ticks while the hero is within phase,
 * and attack fires only after six such ticks, with a horizontal speed of one tenth of the gap to
 * the hero. changeFloor picks an arc length from the distance to the next ceiling or ground row,
 * and updateFloorChange steps through it, switching layer once at the top. takeHit applies damage
 * and, on death, can spawn a Shrine carrying dropItem if the hero lacks that weapon.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimatedSprite;

final class Ninja extends Actor
{

    public Ninja(GameCore core)
    {
        super(core);
        // Vertical speeds of the attack jump, indexed by stepIndex. The repeated final 52 is the
        // speed kept once the table runs out.
        jumpOffsets = (new int[] {-55, -44, -32, -20, -7, 12, 22, 32, 42, 52, 52});
        jumpDistance = 0;
        arcFrames = 0;
        floorSwitched = false;
        init();
    }

    public final void init()
    {
        if (sprite == null)
        {
            sprite = new AnimatedSprite();
            sprite.setImage(game.zako08Sheet);
            sprite.loadData(game.zako08Data);
        }
        super.init();
        // Two points of health: a normal hit leaves 1, and a hit while the hero is shielded
        // removes both.
        health = 2;
        scoreValue = 100;
        cooldown = 50;
        cooldownTimer = 30;
        phase = 112;
        moveSpeed = 1;
        hitState = 1;
        // init ends in die(), which also selects animation 8. idle leaves that animation running,
        // and stopMoving switches to 0 only once it finishes.
        die();
    }

    public final void tick()
    {
        super.tick();
    }

    public final void faceMoveDirection()
    {
        if (posX > hero.posX)
        {
            facing = 8;
        } else
        {
            facing = 2;
        }
    }

    public final void attack()
    {
        if (cooldownTimer < cooldown)
        {
            return;
        }
        if (state == 3)
        {
            return;
        }
        // moveTowardTarget builds idleCount while the hero is within phase, so at least six
        // waiting ticks come before each jump.
        if (idleCount < 6)
        {
            return;
        }
        cooldownTimer = 0;
        setAction((byte)14);
        action = 4;
        idleCount = 0;
        stepIndex = 0;
        velY = jumpOffsets[0];
        // Example: a hero 100 to the right gives velX 10, covering the gap in about ten ticks.
        // Integer division gives 0 for gaps under 10.
        velX = (hero.posX - posX) / 10;
        faceMoveDirection();
    }

    public final void startRun()
    {
        // The run animation and hitState 0 apply only when the hero is on the same layer. action
        // becomes ACTION_MOVE either way.
        if (hero.layer == layer)
        {
            setAction((byte)1);
            hitState = 0;
        }
        action = ACTION_MOVE;
    }

    public final void jump()
    {
        stepIndex = 0;
        // Unlike attack, this advances stepIndex, so the first updateAttack reads index 1 instead
        // of repeating -55.
        velY = jumpOffsets[stepIndex > jumpOffsets.length - 1 ? jumpOffsets.length - 1 : stepIndex];
        stepIndex++;
        velX = (hero.posX - posX) / 10;
        faceMoveDirection();
        setAction((byte)14);
        action = 4;
    }

    public final void fall()
    {
        // Index 5 is the first positive entry of leapSpeeds, so the fall starts by descending at
        // 5.
        step = 5;
        velY = leapSpeeds[step > leapSpeeds.length - 1 ? leapSpeeds.length - 1 : step];
        setAction((byte)15);
        action = 6;
    }

    public final void hopBack()
    {
        if (facing == 2)
        {
            // Unary minus binds before the shift, so with moveSpeed 1 this is -4. That moves away
            // from the side faceMoveDirection faced.
            velX = -moveSpeed << 2;
        } else
        if (facing == 8)
        {
            velX = moveSpeed << 2;
        }
        step = 0;
        velY = leapSpeeds[step];
        // moveState 1 stops moveTowardTarget from steering until idle resets it to 0.
        moveState = 1;
        setAction((byte)7);
        action = ACTION_MOVE;
    }

    public final void idle()
    {
        velX = 0;
        moveState = 0;
        // Animation 8 keeps running so stopMoving can finish it.
        if (state != 8)
        {
            setAction((byte)0);
        }
        action = ACTION_NONE;
    }

    public final void die()
    {
        super.die();
        setAction((byte)8);
    }

    public final void hurt(byte direction)
    {
        setAction((byte)12);
        if (direction == 8)
        {
            facing = 2;
        } else
        if (direction == 2)
        {
            facing = 8;
        }
        frame = 0;
        action = 7;
    }

    public final void changeFloor(boolean upward)
    {
        // Clearing contactFlags drops the floor contact of the current layer before the arc
        // begins.
        contactFlags = 0;
        moveState = 2;
        goingUp = upward;
        if (upward)
        {
            setAction((byte)10);
        } else
        {
            setAction((byte)11);
        }
        // When no row is found the arc lasts 3 frames. Going up, it rises to 32 above the ground
        // row found (rows are 16 pixels); going down, it drops by 32.
        if (findCeilingRow(upward) == -1)
        {
            arcFrames = 3;
            if (upward)
            {
                jumpDistance = posY - ((findGroundRow(upward) << 4) - 32);
            } else
            {
                jumpDistance = 32;
            }
        } else
        {
            arcFrames = 0;
            jumpDistance = posY - (findCeilingRow(upward) << 4);
            // Longer distances get more frames: under 32 gives 2, under 80 gives 3, under 144
            // gives 4, otherwise 5. Every branch leaves arcFrames at least 2, so the division
            // below never divides by zero.
            if (jumpDistance < 32)
            {
                arcFrames = 2;
            } else
            if (jumpDistance < 80)
            {
                arcFrames = 3;
            } else
            if (jumpDistance < 144)
            {
                arcFrames = 4;
            } else
            {
                arcFrames = 5;
            }
        }
        arcFrame = 0;
        // vertical speed of an arc that covers jumpDistance in arcFrames frames
        velY = -(2 * (arcFrames - arcFrame) + 1) * jumpDistance / (arcFrames * arcFrames);
        action = 8;
        // floorSwitched limits updateFloorChange to a single layer change per arc.
        floorSwitched = false;
    }

    public final void takeHit(byte direction)
    {
        // Hits during states 2 and 3 are ignored, so a staggering or dying ninja takes no further
        // damage.
        if (state == 2 || state == 3)
        {
            return;
        }
        health -= ((Hero)hero).shielded ? 2 : 1;
        if (health <= 0)
        {
            velY = 0;
            awardScore();
            setAction((byte)3);
            action = 3;
            // A drop is made only if hasDrop is set and the hero's weaponTypesArr entry for
            // dropItem is still 0. Shrine.takeHit sets that entry to 1 on pickup.
            if (hasDrop && ((Hero)hero).weaponTypesArr[dropItem] == 0)
            {
                Actor drop;
                (drop = game.spawnActor((byte)-14)).setLevel(layer);
                // Shrine overrides setPosition to look for ground below this point on the drop's
                // layer.
                drop.setPosition(posX, posY - 10);
                drop.facing = 2;
                ((Shrine)drop).setItemType(dropItem);
                game.addActor(drop);
            }
        } else
        {
            setAction((byte)2);
            frame = 0;
            action = 2;
        }
        velX = 0;
        // Direction 8 faces the ninja 2, and direction 2 faces it 8. Any other value keeps the old
        // facing.
        if (direction == 8)
        {
            facing = 2;
            return;
        }
        if (direction == 2)
        {
            facing = 8;
        }
    }

    public final void stopMoving()
    {
        // A finished animation 8 moves to standing animation 0. In state 0 the horizontal speed is
        // cleared.
        if (state == 8)
        {
            if (sprite.isFinished())
            {
                setAction((byte)0);
                return;
            }
        } else
        {
            if (state == 0)
            {
                velX = 0;
                return;
            }
        }
    }

    public final void updateState()
    {
        // States 7 (hop back) and 6 (fall) advance leapSpeeds each tick and hand over to fall when
        // their animation finishes.
        if (state == 7)
        {
            step++;
            velY = leapSpeeds[step > leapSpeeds.length - 1 ? leapSpeeds.length - 1 : step];
            if (sprite.isFinished())
            {
                fall();
                action = 6;
            }
        } else
        if (state == 6)
        {
            step++;
            velY = leapSpeeds[step > leapSpeeds.length - 1 ? leapSpeeds.length - 1 : step];
            if (sprite.isFinished())
            {
                fall();
                action = 6;
            }
        } else
        if ((contactFlags & 8) == 0 && (contactFlags & 2) == 0)
        {
            if ((contactFlags & 4) == 0)
            {
                fall();
            }
        } else
        {
            if ((contactFlags & 8) != 0 && facing == 8)
            {
                jump();
            }
            if ((contactFlags & 2) != 0 && facing == 2)
            {
                jump();
            }
        }
    }

    public final void updateHit()
    {
        if (facing == 2)
        {
            velX = -knockbackSpeed;
        } else
        if (facing == 8)
        {
            velX = knockbackSpeed;
        }
        // The hit animation is pinned to frame 0 on the first tick and while airborne. idle
        // follows once the ninja has landed and the animation ends.
        velY = swingOffsets[frame > swingOffsets.length - 1 ? swingOffsets.length - 1 : frame];
        if (frame == 0 || (contactFlags & 4) == 0)
        {
            sprite.setFrameIndex((byte)0);
        } else
        if (sprite.isFinished())
        {
            idle();
        }
        frame++;
    }

    public final void updateDying()
    {
        velX = 0;
        if ((contactFlags & 4) != 0)
        {
            if (sprite.isFinished())
            {
                removed = true;
                // On stage 6, every entity flagged isBoss has its spawnCount lowered by one for
                // each ninja removed.
                if (game.stageIndex == 6)
                {
                    for (int i = 0; i < game.entities.size(); i++)
                    {
                        Actor entity;
                        if ((entity = (Actor)game.entities.get(i)).isBoss)
                        {
                            ((BossStage)entity).spawnCount--;
                        }
                    }

                    return;
                }
            }
        } else
        {
            sprite.setFrameIndex((byte)0);
        }
    }

    public final void updateAttack()
    {
        velY = jumpOffsets[stepIndex > jumpOffsets.length - 1 ? jumpOffsets.length - 1 : stepIndex];
        stepIndex++;
        // Landing counts only while descending (velY > 0), so the floor contact at take-off does
        // not end the jump.
        if ((contactFlags & 4) != 0 && velY > 0)
        {
            idle();
        }
    }

    public final void updateAirborne()
    {
        step++;
        velY = leapSpeeds[step > leapSpeeds.length - 1 ? leapSpeeds.length - 1 : step];
        if ((contactFlags & 4) != 0)
        {
            startRun();
        }
    }

    public final void updateFalling()
    {
        Object o = null;
        // The whole tick, including the step advance, is skipped whenever GameCore.check19()
        // returns true.
        if (GameCore.check19())
        {
            return;
        }
        step++;
        velY = leapSpeeds[step > leapSpeeds.length - 1 ? leapSpeeds.length - 1 : step];
        if ((contactFlags & 4) != 0)
        {
            idle();
        }
    }

    public final void updateFloorChange()
    {
        velX = 0;
        // arcFrame is advanced before the speed is computed, so the first call uses arcFrame 1.
        // The speed turns positive at arcFrame = arcFrames + 1.
        arcFrame++;
        velY = -(2 * (arcFrames - arcFrame) + 1) * jumpDistance / (arcFrames * arcFrames);
        if ((contactFlags & 4) != 0)
        {
            if (sprite.isFinished())
            {
                idle();
            }
        } else
        {
            // The layer changes once, on the first descending frame while still airborne.
            if (velY > 0 && !floorSwitched)
            {
                floorSwitched = true;
                setLevel(layer += goingUp ? 1 : -1);
            }
            // Holds the sprite at frame 1 for the rest of the flight.
            if (sprite.getFrameIndex() >= 1)
            {
                sprite.setFrameIndex((byte)1);
            }
        }
    }

    public final void updateHurt()
    {
        if (facing == 2)
        {
            velX = -knockbackSpeed;
        } else
        if (facing == 8)
        {
            velX = knockbackSpeed;
        }
        velY = swingOffsets[frame > swingOffsets.length - 1 ? swingOffsets.length - 1 : frame];
        // Unlike updateHit, this idles as soon as the ninja is grounded after the first tick,
        // without waiting for the animation.
        if (frame != 0 && (contactFlags & 4) != 0)
        {
            idle();
        }
        frame++;
    }

    public final void releaseResources()
    {
        super.releaseResources();
    }

    public final boolean moveTowardTarget()
    {
        velX = 0;
        // Within phase of the hero the ninja stands still. The post-increment returns false while
        // idleCount is 0 to 5, and leaving that range resets the count.
        if (Math.abs(posX - hero.posX) <= phase)
        {
            if (idleCount++ < 6)
            {
                return false;
            }
        } else
        {
            idleCount = 0;
        }
        // Steering happens only while moveState is 0; hopBack sets it to 1 and changeFloor to 2.
        if (moveState == 0)
        {
            int dx;
            if ((dx = targetPos[0] - posX) == 0)
            {
                velX = 0;
                return true;
            }
            if (Math.abs(dx) <= moveSpeed)
            {
                velX = (byte)dx;
            } else
            if (dx > 0)
            {
                // With moveSpeed 1 the ninja walks at 1 in state 1 and at 4 in other states. It
                // returns true only when exactly on target.
                velX = state == 1 ? moveSpeed : moveSpeed << 2;
            } else
            {
                velX = -(state == 1 ? moveSpeed : moveSpeed << 2);
            }
        }
        return false;
    }

    public final void draw(Graphics graphics)
    {
        // Only the animations of states 0, 1 and 5 loop; all others play once.
        switch (state)
        {
            default:
                sprite.setLooping(false);
                break;

            case 2:
            case 3:
                sprite.setLooping(false);
                break;

            case 0:
            case 1:
            case 5:
                sprite.setLooping(true);
                break;
        }
        super.drawAtCamera(graphics);
    }

    public final void setDropItem(int item)
    {
        dropItem = item;
    }

    public final void reactivate()
    {
        if (active)
        {
            return;
        }
        // An inactive ninja becomes active only once it stands on a floor.
        if ((contactFlags & 4) != 0)
        {
            active = true;
        }
    }
    private int arcFrame;
    private int jumpDistance;
    private int arcFrames;
    private boolean floorSwitched;
    /**
     * Item type passed to the Shrine spawned on death.
     */
    private int dropItem;
    private int stepIndex;
    /**
     * Vertical knockback speeds indexed by frame, used by updateHit and updateHurt.
     */
    private int swingOffsets[] =
            {
                    -35, -25, -15, -5, 5, 15, 25, 35, 45, 55, 65, 75, 85, 95, 105
            };
    /**
     * Vertical speeds indexed by step, used for hop back, falling and airborne states.
     */
    private int leapSpeeds[] =
            {
                    -45, -35, -25, -15, -5, 5, 15, 25, 35, 45, 55, 65, 
                    75, 85, 95, 105
            };
    private int jumpOffsets[];
    /**
     * Number of waiting ticks spent near the hero; attack needs 6 and resets it.
     */
    private int idleCount;

}
