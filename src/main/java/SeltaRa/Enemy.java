package SeltaRa;

final class Enemy extends Actor {

    /** Mode 0: spawns mode-1 copies on a timer; mode 1: jumps toward the hero and then disappears. */
    private int mode;

    /** The actor that created this enemy; a mode-0 enemy decrements its count on death. */
    Actor parent;

    /** Frame counter used for spawn interval and lifetime tracking. */
    private int animTimer;

    /** Mode-0 lifetime in frames; actor transitions to death state when exceeded. */
    private int lifetime;

    /**
     * Vertical speeds applied during the jump (state 5) and the descent (state 6).
     */
    private int[] jumpOffsets;

    public Enemy(GameCore c) {
        super(c);
        this.jumpOffsets = new int[]{0, -63, -49, -35, -21, -7, 7, 21, 35, 49, 63};
        this.init();
    }

    /**
     * Advances one game frame for this enemy.
     * In mode 0 it spawns child enemies at a fixed interval
     * and transitions to the death state when its lifetime expires.
     * In mode 1 it jumps toward the hero and falls back down
     * before removing itself.
     */
    @Override
    public final void tick() {
        this.loadFrames();
        this.velY += 5;
        if (this.mode == 0) {
            ++this.animTimer;
            this.velX = 0;
            if (this.state == 3 && this.sprite.isFinished()) {
                ((ShinobiEnemy) this.parent).attackCount--;
                this.removed = true;
            }
            if ((this.animTimer + 9) % 9 == 0) {
                Actor spawned = this.game.spawnActor((byte) -13);
                spawned.setPosition(this.posX, this.posY);
                spawned.setFacing(this.facing);
                spawned.setLevel(this.layer);
                ((Enemy) spawned).setMode(1);
                ((Enemy) spawned).parent = this;
                ((Enemy) spawned).setAction(((Enemy) spawned).attackState);
                ((Enemy) spawned).faceMoveDirection();
                this.game.addActor(spawned);
            }
            if (this.animTimer >= this.lifetime) {
                this.setAction((byte) 3);
            }
        } else if (this.mode == 1) {
            if (this.state == 3) {
                if (this.sprite.isFinished()) {
                    this.removed = true;
                }
            } else if (this.state == this.attackState) {
                this.velX = this.velY = 0;
                if (this.sprite.isFinished()) {
                    this.animTimer = 1;
                    this.faceMoveDirection();
                    this.setAction((byte) 5);
                }
            } else if (this.state == 5) {
                if (this.animTimer == 1) {
                    int speed = Math.abs(this.posX - this.hero.posX);
                    speed += this.hero.velX * 10;
                    speed += speed / 10;
                    speed /= 10;
                    if (this.facing == 8) {
                        this.velX = -speed;
                    } else {
                        this.velX = speed;
                    }
                }
                this.velY = this.jumpOffsets[this.animTimer];
                if (++this.animTimer > 6) {
                    this.setAction((byte) 6);
                }
            } else if (this.state == 6) {
                if (this.animTimer > this.jumpOffsets.length - 1) {
                    this.animTimer = 0;
                    this.removed = true;
                }
                this.velY = this.jumpOffsets[this.animTimer];
                ++this.animTimer;
            }
        }
        this.moveHorizontal();
        this.clampToBounds();
        this.moveVertical();
        this.resolveCollision();
    }

    public final void init() {
        if (this.sprite == null) {
            this.sprite = new unnamed.AnimatedSprite();
            this.sprite.setImage(this.game.boss04_2AltSheet);
            this.sprite.loadData(this.game.boss04FenshenData);
        }
        if (this.altSprite == null) {
            this.altSprite = new unnamed.AnimatedSprite();
            this.altSprite.setImage(this.game.boss04_2AltSheet);
            this.altSprite.loadData(this.game.boss04ShadowData2);
        }
        super.init();
        this.hitState = 0;
        this.hurtState = 0;
        this.lifetime = unnamed.GameUtils.randomInt(60) + 30;
        this.scoreValue = 0;
    }

    public final void setMode(int value) {
        this.mode = value;
        if (this.mode == 1) {
            this.sprite = this.altSprite;
        }
    }

    /**
     * Applies one hit and transitions to the appropriate next state.
     * If health reaches zero, {@link #awardScore()} is called and the enemy enters the death state.
     *
     * @param dir direction the hit originates from (bit-flag direction constant)
     */
    public final void takeHit(byte dir) {
        if (this.state == 3 || this.state == 2) {
            return;
        }
        this.health -= ((Hero) this.hero).shielded ? 2 : 1;
        if (this.health <= 0) {
            this.awardScore();
            this.setAction((byte) 3);
            this.touchState = 2;
            return;
        }
        this.setAction((byte) 2);
    }

    /**
     * Releases the parent, offset and alternate sprite references.
     */
    public final void releaseResources() {
        super.releaseResources();
        this.parent = null;
        this.jumpOffsets = null;
        this.altSprite = null;
    }

    @Override
    public final void faceMoveDirection() {
        if (this.posX > this.hero.posX) {
            this.facing = 8;
        } else {
            this.facing = 2;
        }
    }
}
