/*
 * Moves an airborne actor along one of two fixed 26-point paths chosen by lane, one segment per
 * tick. Once the path ends it keeps moving at -moveSpeed in x and +moveSpeed in y. It bumps its
 * state at two points along the way, faces its horizontal motion and is removed at the map edges.
 * In state 3 it stops horizontally and is removed when its animation ends.
 */
package SeltaRa;

import unnamed.AnimatedSprite;
import unnamed.Camera;

final class WaypointWalker extends Actor {
    public int lane;
    private int waypointIndex;
    /**
     * Both paths step x from 458 down to 8 by 18; only the y values differ between lanes.
     */
    private int[][] pathA = new int[][]{{458, 94}, {440, 99}, {422, 113}, {404, 136}, {386, 168}, {368, 208}, {350, 163}, {332, 128}, {314, 103}, {296, 88}, {278, 83}, {260, 88}, {242, 103}, {224, 128}, {206, 163}, {188, 208}, {170, 163}, {152, 128}, {134, 103}, {116, 88}, {98, 83}, {80, 88}, {62, 103}, {44, 128}, {26, 163}, {8, 208}};
    private int[][] pathB = new int[][]{{458, 184}, {440, 190}, {422, 208}, {404, 193}, {386, 188}, {368, 193}, {350, 208}, {332, 193}, {314, 188}, {296, 193}, {278, 208}, {260, 193}, {242, 188}, {224, 193}, {206, 208}, {188, 193}, {170, 188}, {152, 193}, {134, 208}, {116, 193}, {98, 188}, {80, 193}, {62, 208}, {44, 193}, {26, 188}, {8, 193}};

    public WaypointWalker(GameCore game) {
        super(game);
        this.init();
    }

    public final void tick() {
        if (this.state == 3) {
            this.velX = 0;
            if (this.sprite.isFinished()) {
                this.removed = true;
            }

        } else {
            this.loadFrames();
            // step toward the next waypoint, or keep drifting once the path is done
            if (this.lane == 0) {
                // Velocity is the gap to the next waypoint. For example, index 0 on pathA gives
                // velX 440 - 458 = -18 and velY 99 - 94 = 5. From index 25 on there is no next
                // point, so moveSpeed 15 is used.
                this.velX = this.waypointIndex + 1 > this.pathA.length - 1 ? -this.moveSpeed : this.pathA[this.waypointIndex + 1][0] - this.pathA[this.waypointIndex][0];
                this.velY = this.waypointIndex + 1 > this.pathA.length - 1 ? this.moveSpeed : this.pathA[this.waypointIndex + 1][1] - this.pathA[this.waypointIndex][1];
            } else {
                this.velX = this.waypointIndex + 1 > this.pathB.length - 1 ? -this.moveSpeed : this.pathB[this.waypointIndex + 1][0] - this.pathB[this.waypointIndex][0];
                this.velY = this.waypointIndex + 1 > this.pathB.length - 1 ? this.moveSpeed : this.pathB[this.waypointIndex + 1][1] - this.pathB[this.waypointIndex][1];
            }

            // waypointIndex grows by one per running tick, so these fire on the 11th and 23rd
            // running ticks.
            if (this.waypointIndex == 10) {
                ++this.state;
            } else if (this.waypointIndex == 22) {
                ++this.state;
            }

            if (this.velX > 0) {
                this.facing = 2;
            } else if (this.velX < 0) {
                this.facing = 8;
            }

            this.moveHorizontal();
            this.moveVertical();
            this.clampToBounds();
            this.resolveCollision();
            // The walker applies path deltas from wherever it starts, so it traces the path's
            // shape rather than its absolute points.
            ++this.waypointIndex;
        }
    }

    public final void init() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setImage(this.game.bossBulletSheet);
            this.sprite.loadData(this.game.boss02_2Data);
        }

        super.init();
        this.hitState = 3;
        this.hurtState = 1;
        this.airborne = true;
        this.moveSpeed = 15;
    }

    protected final void clampToBounds() {
        super.clampToBounds();
        if (this.posX <= 0) {
            this.removed = true;
        } else {
            if (this.posX >= Camera.mapWidth - (this.box[0] + this.box[2])) {
                this.removed = true;
            }
        }

    }

    public final boolean isOutOfBounds() {
        return this.removed;
    }

    public final void releaseResources() {
        super.releaseResources();
        this.pathA = null;
        this.pathB = null;
    }
}
