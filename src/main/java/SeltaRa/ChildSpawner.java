package SeltaRa;

import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

final class ChildSpawner extends Actor {
    Actor leader;
    private int spawnTimer;

    /**
     * Constructor for ChildSpawner.
     */
    public ChildSpawner(ShinobiCanvas canvas) {
        super(canvas);
        this.init();
    }

    @Override
    public final void tick() {
        if (this.state != 3 && this.state == 2 && this.sprite.isFinished()) {
            this.setState((byte) 0);
        }
        this.updateMotion();
        if (this.leader != null) {
            this.posX = this.leader.posX + 226;
            this.posY = this.leader.posY + 36;
        }
        if (this.state != 3) {
            if (((BossStage) this.leader).mode == 0) {
                if (((BossStage) this.leader).movingDown && ++this.spawnTimer > 20) {
                    this.spawnTimer = 0;
                    ChildSpawner spawner = this;
                    for (int i = 0; i < 2; ++i) {
                        Actor child = spawner.game.createActor((byte) -9);
                        child.setPosition(spawner.posX, spawner.posY + i * 10);
                        Platform platform = (Platform) child;
                        int variant = i;
                        platform.variant = variant;
                        child.setDirection(spawner.dir);
                        spawner.game.addActor(child);
                    }
                    Game.SoundManager.getInstance().playSe(20, false);
                    return;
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
            this.sprite.setImage(this.game.spawnerImage);
            this.sprite.setImage(this.game.spawnerFrames);
        }
        super.init();
        this.hitState = 0;
        this.jumpState = 1;
        this.hurtState = 0;
        this.leashRange = 15;
    }

    @Override
    protected final void checkBounds() {
        super.checkBounds();
        if (this.posX <= 0) {
            this.finished = true;
            return;
        } else if (this.posX >= Camera.mapWidth - (this.hitBox[0] + this.hitBox[2])) {
            this.finished = true;
            return;
        }
    }

    @Override
    public final boolean isOutOfBounds() {
        if (this.hitBox != null) {
            int[] bounds = new int[4];
            int[] view = new int[4];
            bounds[0] = this.hitBox[0] + this.posX;
            bounds[1] = this.hitBox[1] + this.posY;
            bounds[2] = this.hitBox[2];
            bounds[3] = this.hitBox[3];
            view[0] = 0 + Camera.x - 360 / 3;
            view[1] = 40 + Camera.y - 360 / 3;
            view[2] = 480;
            view[3] = 480;
            if (!GameUtils.intersects(bounds, view)) {
                this.finished = true;
            }
        }
        return this.finished;
    }

    @Override
    public final void releaseResources() {
        super.releaseResources();
        this.leader = null;
    }
}
