/*
 * Runs a collectible item whose animations are chosen by itemType: a resting loop while action is
 * 0, and a pickup animation after a hit. takeHit marks the item in the hero's weaponTypesArr and
 * sets action 3, after which tick removes the actor once the pickup animation ends. setPosition
 * looks down the base tile layer for a floor on the actor's layer and hands a point above it to
 * moveTo. Meanwhile tick lets moveTowardTarget accelerate the item vertically toward targetPos.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimatedSprite;
import unnamed.Camera;

final class Shrine extends Actor
{

    public final void setItemType(int value)
    {
        itemType = value;
        // Types 0, 1 and 2 use animation pairs 0/1, 2/3 and 4/5. Types 3 to 8 share resting
        // animation 6 but get separate pickup animations 7 to 12 in takeHit.
        switch (itemType)
        {
            case 0:
                setAction((byte)0);
                break;

            case 1:
                setAction((byte)2);
                break;

            case 2:
                setAction((byte)4);
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                setAction((byte)6);
                break;
        }
        action = 0;
    }

    public final void takeHit(byte direction)
    {
        // Only an uncollected item (action 0) reacts, so a second hit during the pickup animation
        // does nothing.
        if (action != 0)
        {
            return;
        }
        switch (itemType)
        {
            case 0:
                setAction((byte)1);
                break;

            case 1:
                setAction((byte)3);
                break;

            case 2:
                setAction((byte)5);
                break;

            case 3:
                setAction((byte)7);
                break;

            case 4:
                setAction((byte)8);
                break;

            case 5:
                setAction((byte)9);
                break;

            case 6:
                setAction((byte)10);
                break;

            case 7:
                setAction((byte)11);
                break;

            case 8:
                setAction((byte)12);
                break;
        }
        ((Hero)hero).weaponTypesArr[itemType] = 1;
        // Setting the hero's entry to 1 keeps Ninja from spawning this item again. action 3 makes
        // tick stop vertical motion and remove the actor when the animation ends.
        action = 3;
    }

    public Shrine(GameCore core)
    {
        super(core);
        init();
    }

    public final void init()
    {
        if (sprite == null)
        {
            sprite = new AnimatedSprite();
            sprite.setImage(game.itemSheet);
            sprite.loadData(game.itemData);
        }
        super.init();
        hitState = 3;
        touchState = 3;
        hurtState = 1;
        kind = 1;
        isProp = true;
        phase = 30;
        cooldown = 999;
        cooldownTimer = 999;
        facing = 2;
        // moveSpeed 3 is the per-tick vertical acceleration used by moveTowardTarget.
        moveSpeed = 3;
        action = 0;
    }

    public final void tick()
    {
        loadFrames();
        if (action == 0)
        {
            moveTowardTarget();
        } else
        if (action == 3)
        {
            velY = 0;
            if (sprite.isFinished())
            {
                removed = true;
            }
        }
        reactivate();
        updateFrame();
    }

    public final void drawAtCamera(Graphics graphics)
    {
        if (action == 0)
        {
            sprite.setLooping(true);
        } else
        if (action == 3)
        {
            sprite.setLooping(false);
        }
        screenX = posX - Camera.cameraX;
        screenY = posY - Camera.cameraY;
        // Drawn 40 pixels below posY.
        sprite.draw(graphics, screenX, screenY + 40, (short)0);
    }

    public final boolean moveTowardTarget()
    {
        int dy = targetPos[1] - posY;
        if (moveState == 0)
        {
            if (dy == 0)
            {
                velY = 0;
                return true;
            }
            // The speed grows by moveSpeed per tick toward the target and snaps to the remaining
            // dy once dy is no larger than the speed. Example: velY 9 and dy 7 give velY 7. It
            // returns true only when dy is 0.
            if (Math.abs(dy) <= Math.abs(velY))
            {
                velY = (byte)dy;
            } else
            if (dy > 0)
            {
                velY += moveSpeed;
            } else
            {
                velY -= moveSpeed;
            }
        }
        return false;
    }

    public final void setPosition(int x, int y)
    {
        super.setPosition(x, y);
        int groundY = -1;
        // scan downwards from the current row for the first matching floor tile
        for (int row = posY / 16; row < Camera.mapHeight / 16; row++)
        {
            // Cell types 1 and 2 count only when the cell parameter equals this actor's layer.
            // Rows are 16 pixels, so row 12 gives groundY 192.
            switch (game.tileMap.getCellType(posX / 16, row, game.baseLayer))
            {
                case 1:
                case 2:
                    if (game.tileMap.getCellParam(posX / 16, row, game.baseLayer) == layer)
                    {
                        groundY = row << 4;
                    }
                    break;
            }
            if (groundY != -1)
            {
                break;
            }
        }

        if (groundY == -1)
        {
            // With no matching floor below, 1000 is used as groundY.
            groundY = 1000;
        }
        // The point handed to moveTo is 64 above the floor row.
        moveTo(x, groundY - 64);
    }

    private int itemType;
}
