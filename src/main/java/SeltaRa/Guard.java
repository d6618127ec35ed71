/*
 * Drives a ground enemy that either hops at its target or leaps, depending on the kind of floor it
 * last landed on. resolveCollision unpacks tile hits, snaps the box against walls, ceiling and
 * floor, and records each contact as a bit in contactFlags. It also sets canWalk from the floor
 * kind. The update and action methods read those bits and canWalk to choose between the walking
 * hop (walkOffsets) and the leap (leapOffsets). Both arcs use hopStep as a per-tick index, clamped
 * to the last table entry, so each method that starts an arc resets it first.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimatedSprite;
import unnamed.Camera;

final class Guard extends Actor
{

    public Guard(GameCore core)
    {
        super(core);
        canWalk = true;
        // Per-tick vertical speeds of the attack hop, read by updateAttack. Negative values rise,
        // and once hopStep passes the end the last entry, 75, is reused.
        walkOffsets = (new int[] {
                -27, -21, -15, -9, -3, 5, 10, 15, 25, 35, 
                45, 55, 65, 75
        });
        // Per-tick vertical speeds for jump and fall. Index 3 (value 6) is the first downward
        // entry, and fall starts there.
        leapOffsets = (new int[] {
                -20, -12, -4, 6, 12, 18, 24, 30, 36, 42, 
                48, 54
        });
        init();
    }

    public final void init()
    {
        // The sprite is built only when none exists, so later init calls reuse the loaded sheet.
        if (sprite == null)
        {
            sprite = new AnimatedSprite();
            sprite.setImage(game.zako0bSheet);
            sprite.loadData(game.zako0bData);
        }
        super.init();
        hitState = 1;
        touchState = 0;
        scoreValue = 100;
        // phase is the horizontal distance to the target within which attack starts. cooldownTimer
        // starts at 30, below cooldown 50, so the first attack waits until the timer reaches 50.
        phase = 100;
        cooldown = 50;
        cooldownTimer = 30;
        moveSpeed = 4;
    }

    public final void tick()
    {
        super.tick();
    }

    protected final void resolveCollision()
    {
        // hit codes hold the tile column above bit 20, the row in bits 8-19 and the tile kind in the low byte
        contactFlags &= -9;
        int leftHit;
        if ((moveFlags & 8) != 0 && (leftHit = findHitTileLeft(box, leftWallTiles)) != -1)
        {
            if ((leftHit & 255) == 0)
            {
                // mapInfo[0] acts as the tile width here, and the box's left edge lands one pixel
                // right of the hit tile. Example: with width 16, column 3 and box[0] = -8, posX =
                // 4*16 + 8 + 1 = 73 and the left edge is 65. Wall kinds other than 0 and 1 set the
                // bit without moving the guard.
                posX = (((leftHit & 0xfff00000) >> 20) + 1) * game.tileMap.mapInfo[0] - box[0] + 1;
            } else
            if ((leftHit & 255) == 1)
            {
                posX = (((leftHit & 0xfff00000) >> 20) + 1) * game.tileMap.mapInfo[0] - box[0] + 1;
            }
            contactFlags |= 8;
        }
        contactFlags &= -3;
        int rightHit;
        if ((moveFlags & 2) != 0 && (rightHit = findHitTileRight(box, rightWallTiles)) != -1)
        {
            if ((rightHit & 255) == 0)
            {
                // The right edge (posX + box[0] + box[2] - 1) lands at column*width - 2, just
                // short of the hit tile's left side.
                posX = ((rightHit & 0xfff00000) >> 20) * game.tileMap.mapInfo[0] - box[0] - box[2] - 1;
            } else
            if ((rightHit & 255) == 1)
            {
                posX = ((rightHit & 0xfff00000) >> 20) * game.tileMap.mapInfo[0] - box[0] - box[2] - 1;
            }
            contactFlags |= 2;
        }
        contactFlags &= -2;
        int ceilingHit;
        if ((moveFlags & 1) != 0 && (ceilingHit = findHitTileUp(box, ceilingTiles)) != -1)
        {
            // Moves the top of the box to the first pixel row below the hit tile.
            posY = (((ceilingHit & 0xfff00) >> 8) + 1) * game.tileMap.mapInfo[1] - box[1];
            contactFlags |= 1;
        }
        contactFlags &= -5;
        int floorHit;
        if ((moveFlags & 4) != 0 && (floorHit = findHitTileDown(box, floorTiles)) != -1)
        {
            // Chosen so the box bottom (posY + box[1] + box[3] - 1) equals the top pixel row of
            // the hit tile.
            int groundY = ((floorHit & 0xfff00) >> 8) * game.tileMap.mapInfo[1] - box[1] - box[3] + 1;
            if ((floorHit & 255) == 0)
            {
                posY = groundY;
                velY = 0;
                canWalk = true;
                contactFlags |= 4;
            } else
            if ((floorHit & 255) == 1)
            {
                posY = groundY;
                velY = 0;
                // Floor kind 1 clears canWalk. Later attacks then leap instead of hop, and
                // moveTowardTarget starts steering.
                canWalk = false;
                contactFlags |= 4;
            } else
            if ((floorHit & 255) == 2)
            {
                posY = groundY;
                velY = 0;
                canWalk = true;
                // Kind 2 also scales the horizontal step taken since prevX by prevY / posY. Floor
                // kinds above 2 leave both the position and the floor bit unchanged.
                posX = (posX - prevX) * prevY / posY + prevX;
                contactFlags |= 4;
            }
        }
        // This clamp runs after tile snapping, so keeping the whole box inside the map takes
        // precedence over any snap above.
        int left = posX + box[0];
        int top = posY + box[1];
        int right = posX + box[0] + box[2] - 1;
        int bottom = posY + box[1] + box[3] - 1;
        if (left < 0)
        {
            posX = -box[0];
        }
        if (right > Camera.mapWidth - 1)
        {
            posX = Camera.mapWidth - 1 - box[0] - box[2];
        }
        if (top < 0)
        {
            posY = -box[1];
        }
        if (bottom > Camera.mapHeight - 1)
        {
            posY = Camera.mapHeight - 1 - box[1] - box[3];
        }
    }

    public final void idle()
    {
        // The standing animation depends on the last floor: 0 on walkable floor, 5 otherwise.
        if (canWalk)
        {
            setAction((byte)0);
        } else
        {
            setAction((byte)5);
        }
        action = ACTION_NONE;
    }

    public final void stopMoving()
    {
        velX = 0;
        // In state 5 a finished animation leads straight into jump, so a guard off walkable floor
        // keeps leaping.
        if (state == 5 && sprite.isFinished())
        {
            jump();
        }
    }

    public final void updateState()
    {
    }

    public final void updateHit()
    {
        if (state == 2)
        {
            // Recovery waits for both the end of the hit animation and the floor bit. On walkable
            // floor it plays animation 7 first, and idle follows when that ends.
            if (sprite.isFinished() && (contactFlags & 4) != 0)
            {
                if (canWalk)
                {
                    setAction((byte)7);
                    return;
                } else
                {
                    idle();
                    return;
                }
            }
        } else
        if (state == 7 && sprite.isFinished())
        {
            idle();
        }
    }

    public final void updateDying()
    {
        velX = 0;
        if ((contactFlags & 4) != 0)
        {
            if (sprite.isFinished())
            {
                removed = true;
                return;
            }
        } else
        {
            // While airborne the death animation is held on frame 0, so removal happens only after
            // landing and playing it through.
            sprite.setFrameIndex((byte)0);
        }
    }

    public final void updateAttack()
    {
        // hitState stays 0 for the whole hop and is set back to 1 only on landing.
        hitState = 0;
        // With dx == 0 the guard still drifts at -1.
        if (targetPos[0] - posX > 0)
        {
            velX = 1;
        } else
        {
            velX = -1;
        }
        if (canWalk)
        {
            // Example: hopStep 0 to 13 read -27 up to 75, and from 14 on the clamp keeps reading
            // 75.
            velY = walkOffsets[hopStep > walkOffsets.length - 1 ? walkOffsets.length - 1 : hopStep];
        }
        hopStep++;
        if (state == attackState)
        {
            if (sprite.isFinished() && (contactFlags & 4) != 0)
            {
                hitState = 1;
                if (canWalk)
                {
                    setAction((byte)7);
                    return;
                } else
                {
                    idle();
                    return;
                }
            }
        } else
        if (state == 7 && sprite.isFinished())
        {
            idle();
        }
    }

    public final void updateAirborne()
    {
        velY = leapOffsets[hopStep > leapOffsets.length - 1 ? leapOffsets.length - 1 : hopStep];
        // Because of the post-increment, calls with hopStep 0 to 4 give -20, -12, -4, 6 and 12,
        // and the fifth call switches to fall.
        if (hopStep++ > 3)
        {
            fall();
        }
    }

    public final void updateFalling()
    {
        hopStep++;
        velY = leapOffsets[hopStep > leapOffsets.length - 1 ? leapOffsets.length - 1 : hopStep];
        if (state == 6)
        {
            if (sprite.isFinished() && (contactFlags & 4) != 0)
            {
                if (canWalk)
                {
                    setAction((byte)7);
                    return;
                } else
                {
                    idle();
                    return;
                }
            }
        } else
        if (state == 7 && sprite.isFinished())
        {
            idle();
        }
    }

    public final void updateHurt()
    {
        // Knockback opposes the facing that hurt set. A hit from direction 8 faces the guard 2 and
        // pushes it at -knockbackSpeed.
        if (facing == 2)
        {
            velX = -knockbackSpeed;
        } else
        if (facing == 8)
        {
            velX = knockbackSpeed;
        }
        velY = knockbackSpeeds[frame > knockbackSpeeds.length - 1 ? knockbackSpeeds.length - 1 : frame];
        // Frame 0 is skipped so a guard hit while standing is not idled on the tick its knockback
        // starts.
        if (frame != 0 && (contactFlags & 4) != 0)
        {
            idle();
        }
        frame++;
    }

    public final boolean moveTowardTarget()
    {
        int dx = targetPos[0] - posX;
        // Only a guard off walkable floor steers. On walkable floor it stops and reports arrival
        // at once.
        if (!canWalk)
        {
            if (dx == 0)
            {
                velX = 0;
                return true;
            }
            // Example with moveSpeed 4: dx 3 gives velX 3. dx 30 gives 4 in state 1 and 20 in any
            // other state.
            if (Math.abs(dx) <= moveSpeed)
            {
                velX = (byte)dx;
            } else
            if (dx > 0)
            {
                velX = state == 1 ? moveSpeed : moveSpeed * 5;
            } else
            {
                velX = -(state == 1 ? moveSpeed : moveSpeed * 5);
            }
            return false;
        } else
        {
            velX = 0;
            return true;
        }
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

    public final void draw(Graphics graphics)
    {
        sprite.setLooping(false);
        drawAtCamera(graphics);
    }

    public final void attack()
    {
        // Three gates apply in order: cooldown elapsed, not in state 3, and target within phase
        // horizontally. cooldownTimer resets only when an attack actually starts.
        if (cooldownTimer < cooldown)
        {
            return;
        }
        if (state == 3)
        {
            return;
        }
        if (Math.abs(targetPos[0] - posX) < phase)
        {
            hopStep = 0;
            if (canWalk)
            {
                setAction(attackState);
                velY = walkOffsets[hopStep];
                action = 4;
            } else
            {
                jump();
            }
            cooldownTimer = 0;
        }
    }

    public final void jump()
    {
        // Horizontal drift is always one unit toward the target. The leap itself comes from
        // leapOffsets, via updateAirborne.
        if (targetPos[0] - posX > 0)
        {
            velX = 1;
        } else
        {
            velX = -1;
        }
        hopStep = 0;
        velY = leapOffsets[hopStep > leapOffsets.length - 1 ? leapOffsets.length - 1 : hopStep];
        setAction((byte)1);
        action = 5;
    }

    public final void startRun()
    {
        // Skipped while state 5 is playing, so a pending leap is not interrupted.
        if (state != 5)
        {
            if (!canWalk)
            {
                jump();
            } else
            {
                velX = 0;
                setAction((byte)0);
                action = ACTION_MOVE;
            }
        }
    }

    public final void fall()
    {
        // Re-enters the leap table at its first downward speed. updateFalling increments before
        // reading, so it continues at 12.
        hopStep = 3;
        velY = leapOffsets[hopStep > leapOffsets.length - 1 ? leapOffsets.length - 1 : hopStep];
        setAction((byte)6);
        action = 6;
    }

    public final void hurt(byte direction)
    {
        setAction((byte)8);
        // The guard turns to face away from the hit direction; other direction values keep the old
        // facing.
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

    public final void releaseResources()
    {
        super.releaseResources();
        walkOffsets = null;
        leapOffsets = null;
    }

    /**
     * Set from the floor kind in resolveCollision; true at construction.
     */
    private boolean canWalk;
    private int walkOffsets[];
    private int leapOffsets[];
    /**
     * Tick index shared by both the walkOffsets and leapOffsets arcs.
     */
    private int hopStep;
}
