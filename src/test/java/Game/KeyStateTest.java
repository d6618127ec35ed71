/*
 * Checks the edges that KeyState.update derives. Each test starts from reset, sets bits of keys as
 * a key event would, then updates once a tick and reads pressed, held and released.
 */
package Game;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class KeyStateTest {

    @Before
    public void clear() {
        KeyState.reset();
    }

    @Test
    public void aKeyHeldOverTwoTicksIsPressedOnceAndReleasedOnce() {
        KeyState.keys |= 0x10000;
        KeyState.update();
        assertEquals(0x10000, KeyState.pressed);
        assertEquals(0x10000, KeyState.held);
        // The key is still down on the second tick, so pressed = keys & ~held comes to 0.
        KeyState.update();
        assertEquals(0, KeyState.pressed);
        assertEquals(0x10000, KeyState.held);
        KeyState.keys &= ~0x10000;
        KeyState.update();
        assertEquals(0, KeyState.pressed);
        assertEquals(0x10000, KeyState.released);
        assertEquals(0, KeyState.held);
        // An edge lasts one tick only.
        KeyState.update();
        assertEquals(0, KeyState.released);
    }

    @Test
    public void resetForgetsKeysThatAreDown() {
        KeyState.keys = 0x1004;
        KeyState.update();
        // reset clears held as well as keys, so the next update finds no release edge either.
        KeyState.reset();
        KeyState.update();
        assertEquals(0, KeyState.pressed);
        assertEquals(0, KeyState.held);
        assertEquals(0, KeyState.released);
    }
}
