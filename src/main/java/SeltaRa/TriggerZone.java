/*
 * Provides an invisible actor that spawns entities and consumes props. checkTrigger removes the
 * first prop found at an exact position and then latches, while spawnEntity turns a type, a
 * position and three caller values into the parameter array that game.spawnEntity takes. tick only
 * forwards to the controller when one is attached, and the zone goes away only when its removed
 * flag is set, not by leaving the camera view.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

final class TriggerZone extends Actor {
    /**
     * Set only by checkTrigger; once true, checkTrigger returns at once.
     */
    private boolean triggered;

    /**
     * Constructor for TriggerZone.
     */
    public TriggerZone(GameCore game) {
        super(game);
        this.triggered = false;
        this.init();
    }
    
    @Override
    public final void init() {
        // init does not call super.init and creates no sprite; with draw empty, the zone never
        // renders.
        this.hitState = 3;
        this.touchState = 2;
        this.hurtState = 1;
        this.isProp = true;
        this.moveSpeed = 0;
    }

    @Override
    public final void tick() {
        // Without a controller the zone does nothing per tick; its work happens only when
        // checkTrigger or spawnEntity is called.
        if (this.controller != null) {
            this.controller.update();
        }
    }

    public final void checkTrigger(int x, int y) {
        // The search stops at the first match, so with several props at one point only one is
        // removed; with none, triggered stays false and a later call searches again.
        if (!this.triggered) {
            int index = 0;
            do {
                if (index >= this.game.entities.size()) {
                    break;
                }
                Actor actor = (Actor) this.game.entities.get(index);
                // The zone sets isProp on itself, so if it is in the list at (x, y) ahead of any
                // other match it can match itself.
                if (actor.isProp && actor.posX == x && actor.posY == y) {
                    this.triggered = true;
                    ((Actor) this.game.entities.get(index)).removed = true;
                    break;
                }
                ++index;
            } while (true);
        }
    }

    /**
     * Unlike the camera-culled actors, the zone stays alive until something sets removed.
     */
    @Override
    public final boolean isOutOfBounds() {
        return this.removed;
    }

    @Override
    public final void draw(Graphics g) {
    }

    /**
     * fallX and fallY go to game.spawnEntity for every type, and type 26 also stores them in the
     * array.
     */
    public final void spawnEntity(int type, int coordType, int x, int y, int param1, int param2, int param3, boolean active, int fallX, int fallY) {
        // Any other coordType leaves the spawn point at (0, 0); coordType 1 with x -16, y 0 and
        // the hero at (300, 200) spawns at (284, 200).
        int spawnX = 0;
        int spawnY = 0;

        // coordType: 0 = absolute position, 1 = relative to the hero
        if (coordType == 0) {
            spawnX = x;
            spawnY = y;
        } else if (coordType == 1) {
            spawnX = x + this.hero.posX;
            spawnY = y + this.hero.posY;
        }

        // Most types use 11 slots: type, x, y, slot 3 left at Java's default 0, three per-type
        // values in slots 4 to 6, param1 to param3 in slots 7 to 9, and 4000 in slot 10.
        int[] defaultParams;
        switch (type) {
            // Types 1 and 2 build identical arrays with 2, 4, 20 in slots 4 to 6.
            case 1:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 2;
                defaultParams[5] = 4;
                defaultParams[6] = 20;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            case 2:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 2;
                defaultParams[5] = 4;
                defaultParams[6] = 20;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            // Type 3 differs from 1 only in slot 5; params 5, 0, 1 at (284, 200) give {3, 284,
            // 200, 0, 2, 6, 20, 5, 0, 1, 4000}.
            case 3:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 2;
                defaultParams[5] = 6;
                defaultParams[6] = 20;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            // Types 4 and 5 share 2, 1, 20.
            case 4:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 2;
                defaultParams[5] = 1;
                defaultParams[6] = 20;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            case 5:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 2;
                defaultParams[5] = 1;
                defaultParams[6] = 20;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            // Type 6 is the first with 3 in slot 4, alongside 17 and 18.
            case 6:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 3;
                defaultParams[5] = 5;
                defaultParams[6] = 20;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            // Types 9 and 19 use a 9-slot layout: type, x, y, a per-type value in slot 3 (10 here,
            // 2 for 19), 4000 in slot 4, the params in slots 5 to 7 and 1 in slot 8.
            case 9:
                defaultParams = new int[9];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[3] = 10;
                defaultParams[4] = 4000;
                defaultParams[5] = param1;
                defaultParams[6] = param2;
                defaultParams[7] = param3;
                defaultParams[8] = 1;
                break;

            // Types 10 to 12 share 1, 2, 30, the only ones with 30 in slot 6.
            case 10:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 1;
                defaultParams[5] = 2;
                defaultParams[6] = 30;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            case 11:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 1;
                defaultParams[5] = 2;
                defaultParams[6] = 30;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            case 12:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 1;
                defaultParams[5] = 2;
                defaultParams[6] = 30;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            // Type 13 uses 1, 1, 20; 14 and 16 use 2, 2, 20, and 15 keeps those but raises slot 6
            // to 50.
            case 13:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 1;
                defaultParams[5] = 1;
                defaultParams[6] = 20;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            case 14:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 2;
                defaultParams[5] = 2;
                defaultParams[6] = 20;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            case 15:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 2;
                defaultParams[5] = 2;
                defaultParams[6] = 50;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            case 16:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 2;
                defaultParams[5] = 2;
                defaultParams[6] = 20;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            case 17:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 3;
                defaultParams[5] = 16;
                defaultParams[6] = 20;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            // Type 18 never sets slot 5, so it stays 0.
            case 18:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 3;
                defaultParams[6] = 20;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            case 19:
                defaultParams = new int[9];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[3] = 2;
                defaultParams[4] = 4000;
                defaultParams[5] = param1;
                defaultParams[6] = param2;
                defaultParams[7] = param3;
                defaultParams[8] = 1;
                break;

            case 22:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 2;
                defaultParams[5] = 5;
                defaultParams[6] = 20;
                defaultParams[7] = param1;
                defaultParams[8] = param2;
                defaultParams[9] = param3;
                defaultParams[10] = 4000;
                break;

            // Type 26 shifts the layout: 7 in slot 4, the params in slots 5 to 7, 4000 in slot 8
            // and fallX, fallY in slots 9 and 10.
            case 26:
                defaultParams = new int[11];
                defaultParams[0] = type;
                defaultParams[1] = spawnX;
                defaultParams[2] = spawnY;
                defaultParams[4] = 7;
                defaultParams[5] = param1;
                defaultParams[6] = param2;
                defaultParams[7] = param3;
                defaultParams[8] = 4000;
                defaultParams[9] = fallX;
                defaultParams[10] = fallY;
                break;

            // Types without a case, such as 0, 7, 8, 20, 21 or 23 to 25, reach game.spawnEntity
            // with a null array.
            default:
                defaultParams = null;
                break;
        }

        // active, fallX and fallY are forwarded unchanged for every type, including the null case.
        this.game.spawnEntity(defaultParams, active, fallX, fallY);
    }
}
