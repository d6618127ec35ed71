package SeltaRa;

import unnamed.AnimatedSprite;
import unnamed.Camera;

final class WaypointWalker extends Actor {
    public int loopMode;
    private int waypointIndex;
    private int[][] pathA = new int[][]{{458, 94}, {440, 99}, {422, 113}, {404, 136}, {386, 168}, {368, 208}, {350, 163}, {332, 128}, {314, 103}, {296, 88}, {278, 83}, {260, 88}, {242, 103}, {224, 128}, {206, 163}, {188, 208}, {170, 163}, {152, 128}, {134, 103}, {116, 88}, {98, 83}, {80, 88}, {62, 103}, {44, 128}, {26, 163}, {8, 208}};
    private int[][] pathB = new int[][]{{458, 184}, {440, 190}, {422, 208}, {404, 193}, {386, 188}, {368, 193}, {350, 208}, {332, 193}, {314, 188}, {296, 193}, {278, 208}, {260, 193}, {242, 188}, {224, 193}, {206, 208}, {188, 193}, {170, 188}, {152, 193}, {134, 208}, {116, 193}, {98, 188}, {80, 193}, {62, 208}, {44, 193}, {26, 188}, {8, 193}};

    public WaypointWalker(GameCore game) {
        super(game);
        this.initialize();
    }

    public final void tick() {
        if (this.mode == 3) {
            this.velX = 0;
            if (this.sprite.isFinished()) {
                this.finished = true;
            }

        } else {
            this.applyMotion();
            // step toward the next waypoint, or keep drifting once the path is done
            if (this.loopMode == 0) {
                this.velX = this.waypointIndex + 1 > this.pathA.length - 1 ? -this.speed : this.pathA[this.waypointIndex + 1][0] - this.pathA[this.waypointIndex][0];
                this.velY = this.waypointIndex + 1 > this.pathA.length - 1 ? this.speed : this.pathA[this.waypointIndex + 1][1] - this.pathA[this.waypointIndex][1];
            } else {
                this.velX = this.waypointIndex + 1 > this.pathB.length - 1 ? -this.speed : this.pathB[this.waypointIndex + 1][0] - this.pathB[this.waypointIndex][0];
                this.velY = this.waypointIndex + 1 > this.pathB.length - 1 ? this.speed : this.pathB[this.waypointIndex + 1][1] - this.pathB[this.waypointIndex][1];
            }

            if (this.waypointIndex == 10) {
                ++this.mode;
            } else if (this.waypointIndex == 22) {
                ++this.mode;
            }

            if (this.velX > 0) {
                this.direction = 2;
            } else if (this.velX < 0) {
                this.direction = 8;
            }

            this.stepX();
            this.stepY();
            this.clampPosition();
            this.resolveCollision();
            ++this.waypointIndex;
        }
    }

    public final void initialize() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setAnimation(this.game.waypointWalkerAnim);
            this.sprite.setAnimation(this.game.waypointWalkerExtraAnim);
        }

        super.initialize();
        this.hitState = 3;
        this.hurtState = 1;
        this.airborne = true;
        this.speed = 15;
    }

    protected final void clampPosition() {
        super.clampPosition();
        if (this.posX <= 0) {
            this.finished = true;
        } else {
            if (this.posX >= Camera.worldWidth - (this.hitBox[0] + this.hitBox[2])) {
                this.finished = true;
                return;
            }
        }

    }

    public final boolean isOutOfBounds() {
        return this.finished;
    }

    public final void releaseResources() {
        super.releaseResources();
        this.pathA = null;
        this.pathB = null;
    }
}
