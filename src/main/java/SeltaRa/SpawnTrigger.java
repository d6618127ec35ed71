/*
 * Fires projectiles through a ProjectileSpawner owner while the hero's box overlaps a zone fixed
 * around the owner's construction position. A counter advances on each overlapping tick. Once it
 * passes the interval, the game's difficulty matches and a facing or mode condition holds, the
 * counter resets and one spawn is made while shots remain.
 */
package SeltaRa;

import unnamed.GameUtils;

final class SpawnTrigger implements AiBehavior {
    private boolean isColliding;
    private Actor owner;
    private Hero ownerPlayer;
    private int[] hitBox = new int[4];
    private int[] heroBox = new int[4];
    private int difficulty;
    private int dropItem;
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
    private int fallX;
    private int fallY;
    private int cooldown;
    private boolean spawnActive;

    public SpawnTrigger(Actor owner, int dropItem, int difficulty, int halfWidth, int halfHeight, int condition, int spawnType, int origin, int spawnX, int spawnY, int spawnLayer, int spawnHealth, int spawnFacing, int repeat, int interval, int mode, int reserved1, int reserved2, int reserved3, int spawnActive, int fallX, int fallY) {
        this.owner = owner;
        // The zone is fixed here from halfWidth and halfHeight. For example, an owner at (100, 50)
        // with 20 and 10 gives x 80, y 40 and a size of 40 by 20; later owner moves do not shift
        // it.
        this.hitBox[0] = -halfWidth + this.owner.posX;
        this.hitBox[1] = -halfHeight + this.owner.posY;
        this.hitBox[2] = halfWidth << 1;
        this.hitBox[3] = halfHeight << 1;
        this.dropItem = dropItem;
        this.difficulty = difficulty;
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
        // repeat 0 allows a single shot; any other value gives a count large enough to act as
        // unlimited.
        this.shotsLeft = repeat == 0 ? 1 : 999999;
        this.interval = interval;
        this.mode = mode;
        this.spawnActive = spawnActive != 0;
        this.fallX = fallX;
        this.fallY = fallY;
        this.ownerPlayer = (Hero)owner.hero;
        // Mode 0 waits interval + 1 overlapping ticks before the first shot. Mode 1 starts at
        // interval, so the first overlapping tick fires. Other modes start at 0, like mode 0.
        if (this.mode == 0) {
            this.cooldown = 0;
        } else if (this.mode == 1) {
            this.cooldown = this.interval;
        }

    }

    public final void update() {
        if (this.ownerPlayer.layer == this.owner.layer) {
            this.heroBox[0] = this.ownerPlayer.box[0] + this.ownerPlayer.posX;
            this.heroBox[1] = this.ownerPlayer.box[1] + this.ownerPlayer.posY;
            this.heroBox[2] = this.ownerPlayer.box[2];
            this.heroBox[3] = this.ownerPlayer.box[3];
            if (GameUtils.intersects(this.hitBox, this.heroBox)) {
                // The counter is not reset when the hero leaves, so overlap time adds up across
                // visits.
                ++this.cooldown;
                this.isColliding = true;
            } else {
                this.isColliding = false;
            }

            if (this.isColliding && this.cooldown > this.interval && this.owner.game.difficulty == this.difficulty) {
                boolean conditionMet;
                if (this.condition == 0) {
                    conditionMet = true;
                } else if (this.condition == 1) {
                    conditionMet = this.ownerPlayer.facing == 8;
                } else if (this.condition == 2) {
                    conditionMet = this.ownerPlayer.facing == 2;
                } else {
                    // Condition 3 needs hero mode 0, and any condition above 3 never fires.
                    conditionMet = this.condition == 3 && this.ownerPlayer.mode == 0;
                }

                if (conditionMet) {
                    // The counter resets on every met condition, even after the shots are used up.
                    // For example, interval 10 gives one firing per 11 overlapping ticks.
                    this.cooldown = 0;
                    if (this.shotsLeft > 0) {
                        ((ProjectileSpawner)this.owner).spawnProjectile(this.spawnType, this.origin, this.spawnX, this.spawnY, this.spawnLayer, this.spawnHealth, this.spawnFacing, this.spawnActive, this.fallX, this.fallY, this.dropItem);
                        --this.shotsLeft;
                    }

                }
            }
        }
    }
}
