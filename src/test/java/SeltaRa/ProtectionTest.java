package SeltaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import Game.Emulator;

/** The copy protection stays in force: without activation or with a tampered check the work is not done */
public class ProtectionTest {

    private static Object field(String name, Object value) throws Exception {
        Field f = GameCore.class.getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) {
            f.set(null, value);
        }
        return f.get(null);
    }

    private static SpriteAnimator menuBar() {
        SpriteAnimator animator = new SpriteAnimator();
        animator.loadResource("/MenuUI/menu.dat", new int[] {3});
        return animator;
    }

    @Test
    public void beforeActivationOrWithATamperedCheckStringTheGuardedWorkIsSkipped() throws Exception {
        Emulator.start();
        try {
            field("activated", new Integer(0));
            assertEquals(0L, GameCore.currentTime());
            assertNull(GameCore.openResource(Runtime.getRuntime().getClass(), "/UIText.bin"));
            assertFalse(new SpriteAnimator().loadResource("/MenuUI/menu.dat", new int[] {3}));

            int[] guards = {3, 17, 19};
            for (int i = 0; i < guards.length; i++) {
                Protection.unlock();
                ((String[]) field("checkStrings", null))[guards[i]] = "tampered";
                assertEquals(guards[i] == 3, GameCore.check3());
                assertEquals(guards[i] == 17, GameCore.check17());
                assertEquals(guards[i] == 19, GameCore.check19());
            }
            assertNull(menuBar().frames[3]);
        } finally {
            Protection.unlock();
        }
        assertTrue(GameCore.currentTime() > 0);
        assertNotNull(menuBar().frames[3]);
    }
}
