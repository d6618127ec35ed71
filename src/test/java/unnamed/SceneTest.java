/*
 * Checks the codes Scene.update returns after init: 0 while waiting, 1 for input 16 or 32, 2 for
 * 64, then 3 on the next tick whatever the input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SceneTest {

    @Test
    public void theChoiceComesOnOneTickAndTheFinishOnTheNext() {
        Scene scene = new Scene();
        scene.init();
        assertEquals(0, scene.update(0));
        assertEquals(1, scene.update(16));
        assertEquals(3, scene.update(0));

        scene.init();
        assertEquals(1, scene.update(32));
        assertEquals(3, scene.update(64));

        scene.init();
        assertEquals(2, scene.update(64));
        assertEquals(3, scene.update(0));
    }
}
