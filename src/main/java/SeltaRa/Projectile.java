package SeltaRa;

/**
 * A projectile owned by {@code Hero} that moves across the screen along an arc.
 */
final class Projectile {

    /** The projectile's animated sprite. */
    unnamed.AnimatedSprite sprite;

    /** Current horizontal pixel position. */
    int posX;

    /** Current vertical pixel position. */
    int posY;

    /** Vertical starting position. */
    private int startY;

    /** Number of frames to wait before the projectile begins moving. */
    private int delay;

    /** Accumulated frame count since launch, used for arc shaping. */
    private int flightFrames;

    /**
     * Travel direction: {@code 0} = left-to-right,
     * non-zero = right-to-left.
     */
    private int direction;

    private Hero owner;

    Projectile(Hero owner) {
        this.owner = owner;
        this.sprite = new unnamed.AnimatedSprite();
    }

    /**
     * Launches the projectile.
     *
     * @param originY  vertical starting position
     * @param delay    frames to wait before movement begins
     * @param dir      travel direction ({@code 0} = rightward, non-zero = leftward)
     */
    public final void launch(final int originY, final int delay, final int dir) {
        if (dir == 0) {
            this.posX -= 25;
        } else {
            this.posX = 265;
        }
        this.posY = this.startY = originY;
        this.direction = dir;
        this.delay = delay;
        this.sprite.setImage(owner.sheetThird);
        this.sprite.loadData(owner.animThird);
    }

    /** Advances position and arc each frame; removes self from the object list when off-screen. */
    public final void update() {
        if (this.direction == 0) {
            if (this.delay >= 0) {
                --this.delay;
                return;
            }
            this.posX += 25;
            --this.posY;
            ++this.flightFrames;
            if (this.flightFrames > 5 && this.flightFrames < 10) {
                this.posY -= 15;
            } else if (this.flightFrames >= 10 && this.flightFrames < 14) {
                this.posY += 15;
            }
            if (this.flightFrames > 7 && this.flightFrames < 13) {
                this.posX -= 50;
            }
            if (this.posX > 260) {
                owner.objects.remove(this);
            }

        } else {
            if (this.delay < 0) {
                this.posX -= 25;
                ++this.posY;
                ++this.flightFrames;
                if (this.flightFrames > 5 && this.flightFrames < 10) {
                    this.posY += 15;
                } else if (this.flightFrames >= 10 && this.flightFrames < 14) {
                    this.posY -= 15;
                }
                if (this.flightFrames > 7 && this.flightFrames < 13) {
                    this.posX += 50;
                }
                if (this.posX < -20) {
                    owner.objects.remove(this);
                }

            } else {
                --this.delay;

            }
        }
    }
}
