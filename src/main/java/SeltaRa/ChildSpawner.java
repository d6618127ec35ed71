/*
 * Attaches to a leader treated as a boss stage and, while that leader is in mode 0 and moving
 * down, repeatedly releases pairs of Platform actors from a point fixed relative to it. Each tick
 * first moves the spawner to its spot beside the leader, then runs the spawn timer. The actor
 * marks itself removed once it crosses a map edge or leaves a 480-pixel square near the camera.
 */
package SeltaRa;

import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

final class ChildSpawner extends Actor {
    /**
     * tick casts this to BossStage whenever state is not 3, so it must hold one by the first such
     * tick; releaseResources clears it.
     */
    Actor leader;
    private int spawnTimer;

    /**
     * Constructor for ChildSpawner.
     */
    public ChildSpawner(GameCore canvas) {
        super(canvas);
        this.init();
    }

    @Override
    public final void tick() {
        if (this.state != 3 && this.state == 2 && this.sprite.isFinished()) {
            this.setAction((byte) 0);
        }
        this.loadFrames();
        if (this.leader != null) {
            this.posX = this.leader.posX + 226;
            this.posY = this.leader.posY + 36;
        }
        if (this.state != 3) {
            if (((BossStage) this.leader).mode == 0) {
                // spawnTimer advances only on frames where the leader moves down, so with a limit
                // of 20 a pair fires on the 21st such frame and counting restarts from 0.
                if (((BossStage) this.leader).movingDown && ++this.spawnTimer > 20) {
                    this.spawnTimer = 0;
                    for (int i = 0; i < 2; ++i) {
                        Actor child = this.game.spawnActor((byte) -9);
                        // The two children sit 10 pixels apart vertically, get variants 0 and 1,
                        // and share the spawner's facing.
                        child.setPosition(this.posX, this.posY + i * 10);
                        ((Platform) child).variant = i;
                        child.setFacing(this.facing);
                        this.game.addActor(child);
                    }
                    Game.SoundManager.getInstance().playSound(20, false);
                }
            } else {
                ((BossStage) this.leader).getClass();
            }
        }
    }

    @Override
    public final void init() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setImage(this.game.boss01Sheet);
            this.sprite.loadData(this.game.dancangData);
        }
        super.init();
        this.hitState = 0;
        this.touchState = 1;
        this.hurtState = 0;
        this.health = 15;
    }

    @Override
    protected final void clampToBounds() {
        super.clampToBounds();
        // Removal happens at x 0 or below, or once posX plus the box's offset and width reaches
        // the map width.
        if (this.posX <= 0) {
            this.removed = true;
        } else if (this.posX >= Camera.mapWidth - (this.box[0] + this.box[2])) {
            this.removed = true;
        }
    }

    @Override
    public final boolean isOutOfBounds() {
        if (this.box != null) {
            int[] bounds = new int[4];
            int[] view = new int[4];
            bounds[0] = this.box[0] + this.posX;
            bounds[1] = this.box[1] + this.posY;
            bounds[2] = this.box[2];
            bounds[3] = this.box[3];
            // The view starts 120 pixels left of cameraX and 80 above cameraY and is 480 square;
            // with cameraX 200 it spans x 80 to 560.
            view[0] = 0 + Camera.cameraX - 360 / 3;
            view[1] = 40 + Camera.cameraY - 360 / 3;
            view[2] = 480;
            view[3] = 480;
            if (!GameUtils.intersects(bounds, view)) {
                this.removed = true;
            }
        }
        return this.removed;
    }

    @Override
    public final void releaseResources() {
        super.releaseResources();
        this.leader = null;
    }
}
