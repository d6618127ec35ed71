/*
 * An invisible, non-moving prop whose tick only runs its attached controller. spawnProjectile
 * turns a type, origin and position into an 11-value spawn record and hands it to the game.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;

final class ProjectileSpawner extends Actor {
    public ProjectileSpawner(GameCore game) {
        super(game);
        this.init();
    }

    /**
     * init loads no sprite and skips super.init, and draw is empty.
     */
    public final void init() {
        this.hitState = 3;
        this.touchState = 2;
        this.hurtState = 1;
        this.isProp = true;
        this.moveSpeed = 0;
    }

    public final void tick() {
        if (this.controller != null) {
            this.controller.update();
        }

    }

    public final void draw(Graphics graphics) {
    }

    public final boolean isOutOfBounds() {
        return this.removed;
    }

    public final void spawnProjectile(int type, int origin, int x, int y, int spawnLayer, int spawnHealth, int spawnFacing, boolean active, int fallX, int fallY, int kind) {
        int[] data = null;
        int spawnX = 0;
        // Any origin other than 0 or 1 leaves the spawn point at (0, 0).
        int spawnY = 0;
        // origin 0 is absolute, origin 1 is relative to the hero
        if (origin == 0) {
            spawnX = x;
            spawnY = y;
        } else if (origin == 1) {
            spawnX = x + this.hero.posX;
            spawnY = y + this.hero.posY;
        }

        // Types 10 and 11 differ only in the type field, and 3 differs in three fixed fields; any
        // other type passes data on as null.
        switch (type) {
            case 3:
                data = new int[]{3, spawnX, spawnY, 0, 2, 6, 20, spawnLayer, spawnHealth, spawnFacing, 4000};
                break;
            case 10:
                data = new int[]{10, spawnX, spawnY, 0, 1, 2, 30, spawnLayer, spawnHealth, spawnFacing, 4000};
                break;
            case 11:
                data = new int[]{11, spawnX, spawnY, 0, 1, 2, 30, spawnLayer, spawnHealth, spawnFacing, 4000};
        }

        this.game.spawnEntityCarrying(data, active, fallX, fallY, kind);
    }
}
