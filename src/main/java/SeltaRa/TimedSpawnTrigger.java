/*
 * Spawns entities through a TriggerZone owner while the hero's box overlaps a zone fixed around
 * the owner's construction position. A counter of overlapping ticks must pass the interval and a
 * facing or mode condition must hold; the counter then resets. Each spawn can be followed by
 * checkTrigger at a stored point. Once the shots are spent, the next qualifying firing marks the
 * owner removed.
 */
package SeltaRa;

import unnamed.GameUtils;

final class TimedSpawnTrigger implements AiBehavior {
    private Actor owner;
    private Hero ownerPlayer;
    private int[] hitBox = new int[4];
    private int[] heroBox = new int[4];
    private boolean isColliding;
    private int spawnType;
    private int origin;
    private int spawnX;
    private int spawnY;
    private int condition;
    private int spawnLayer;
    private int spawnHealth;
    private int spawnFacing;
    private int shotsLeft;
    private int interval;
    private int mode;
    private int removeProp;
    private int propX;
    private int propY;
    private int fallX;
    private int fallY;
    private int counter;
    private boolean spawnActive;

    public TimedSpawnTrigger(Actor owner, int halfWidth, int halfHeight, int condition, int spawnType, int origin, int spawnX, int spawnY, int spawnLayer, int spawnHealth, int spawnFacing, int repeat, int interval, int mode, int removeProp, int propX, int propY, int spawnActive, int fallX, int fallY) {
        this.owner = owner;
        // Zone coordinates are taken once from the owner's position; for example, halfWidth 16 at
        // posX 200 gives x 184 and width 32.
        this.hitBox[0] = -halfWidth + this.owner.posX;
        this.hitBox[1] = -halfHeight + this.owner.posY;
        this.hitBox[2] = halfWidth << 1;
        this.hitBox[3] = halfHeight << 1;
        this.spawnType = spawnType;
        this.origin = origin;
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.condition = condition;
        this.spawnLayer = spawnLayer;
        if (spawnHealth == 0) {
            spawnHealth = 1;
        }

        this.spawnHealth = spawnHealth;
        this.spawnFacing = spawnFacing;
        // repeat 0 gives one shot; other values give a count that acts as unlimited.
        this.shotsLeft = repeat == 0 ? 1 : 999999;
        this.interval = interval;
        this.mode = mode;
        this.removeProp = removeProp;
        this.propX = propX;
        this.propY = propY;
        this.spawnActive = spawnActive != 0;
        this.fallX = fallX;
        this.fallY = fallY;
        this.ownerPlayer = (Hero)owner.hero;
        // Mode 1 primes the counter so the first overlapping tick can fire. Mode 0, and any other
        // mode, waits interval + 1 overlapping ticks.
        if (this.mode == 0) {
            this.counter = 0;
        } else if (this.mode == 1) {
            this.counter = this.interval;
        }

    }

    public final void update() {
        if (this.ownerPlayer.layer == this.owner.layer) {
            this.heroBox[0] = this.ownerPlayer.box[0] + this.ownerPlayer.posX;
            this.heroBox[1] = this.ownerPlayer.box[1] + this.ownerPlayer.posY;
            this.heroBox[2] = this.ownerPlayer.box[2];
            this.heroBox[3] = this.ownerPlayer.box[3];
            if (GameUtils.intersects(this.hitBox, this.heroBox)) {
                // Counting pauses, without resetting, while the hero is outside the zone.
                ++this.counter;
                this.isColliding = true;
            } else {
                this.isColliding = false;
            }

            if (this.isColliding && this.counter > this.interval) {
                boolean conditionMet;
                if (this.condition == 0) {
                    conditionMet = true;
                } else if (this.condition == 1) {
                    conditionMet = this.ownerPlayer.facing == 8;
                } else if (this.condition == 2) {
                    conditionMet = this.ownerPlayer.facing == 2;
                } else {
                    conditionMet = this.condition == 3 && this.ownerPlayer.mode == 0;
                }

                if (conditionMet) {
                    this.counter = 0;
                    if (this.shotsLeft > 0) {
                        ((TriggerZone)this.owner).spawnEntity(this.spawnType, this.origin, this.spawnX, this.spawnY, this.spawnLayer, this.spawnHealth, this.spawnFacing, this.spawnActive, this.fallX, this.fallY);
                        // removeProp 1 passes the stored propX and propY to the owner's
                        // checkTrigger after each spawn.
                        if (this.removeProp == 1) {
                            ((TriggerZone)this.owner).checkTrigger(this.propX, this.propY);
                        }

                        --this.shotsLeft;
                    } else {
                        // With repeat 0, for example, the first firing spawns and the next firing
                        // removes the owner instead of spawning again.
                        this.owner.removed = true;
                    }
                }
            }
        }
    }
}
