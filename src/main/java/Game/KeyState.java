package Game;

/**
 * Key state of the game loop. GameLoopCanvas.keyPressed/keyReleased set and clear the bits
 * of {@link #keys} ('0'-'9' = 1<<0..1<<9, '*' 0x400, '#' 0x800, UP 0x1000, LEFT 0x2000,
 * RIGHT 0x4000, DOWN 0x8000, FIRE 0x10000, left soft key 0x20000, right soft key 0x40000);
 * {@link #update()} runs once a tick and derives the edges from them.
 */
public final class KeyState {

    /** Keys down now, written by the canvas key events */
    public static int keys;
    /** Keys down at the last tick */
    public static int held;
    /** Keys that went down since the last tick */
    public static int pressed;
    /** Keys that went up since the last tick */
    public static int released;

    public static void update() {
        int now = keys;
        pressed = now & ~held;
        released = held & ~now;
        held = now;
    }

    public static void reset() {
        keys = 0;
        held = 0;
        pressed = 0;
        released = 0;
    }
}
