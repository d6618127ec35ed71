package SeltaRa;


import javax.microedition.lcdui.Image;

import Game.Emulator;
import Game.KeyState;

/**
 * Test-only: starts the game behind the copy protection and drives it.
 * {@link #start()} takes ShinobiMidlet's post-splash path (startGame, then stopGame), which runs the
 * game loop thread; {@link #stage(int)} builds a stage the way MenuScene does and leaves its loop idle,
 * so that a test ticks it by hand.
 */
public final class Play {

    private static Image screen;

    public static MenuScene start() throws Exception {
        Emulator.start();
        Protection.unlock();
        KeyState.reset();
        ShinobiMidlet midlet = new ShinobiMidlet();
        // the headless display paints only the current MIDlet's screen
        org.microemu.MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startGame();
        midlet.stopGame();
        return (MenuScene) midlet.canvas;
    }

    /** A stage as MenuScene starts it, from the saved stats of a new game at the given stage index */
    public static GameCore stage(int stageIndex) throws Exception {
        Emulator.start();
        Protection.unlock();
        KeyState.reset();
        MenuScene menu = new MenuScene();
        menu.records = new Game.RecordHelper();
        menu.texts = Game.ResourceLoader.readStringTable("/UIText.bin");
        int[] stats = new int[20];
        stats[11] = stageIndex;
        stats[13] = 4;
        return new GameCore(menu, stats);
    }

    /** One tick of the game loop with the given keys held: keys, logic, then a frame drawn off screen */
    public static int tick(GameCore core, int keys) {
        KeyState.keys = keys;
        KeyState.update();
        int result = core.update();
        draw(core);
        return result;
    }

    public static void draw(GameCore core) {
        if (screen == null) {
            screen = Image.createImage(240, 320);
        }
        core.render(screen.getGraphics());
    }

    /** Ticks until the stage reaches the given state, at most the given number of ticks */
    public static void tickUntilState(GameCore core, int state, int keys, int most) {
        for (int i = 0; i < most && core.state != state; i++) {
            tick(core, i % 2 == 0 ? keys : 0);
        }
        if (core.state != state) {
            throw new AssertionError("stage state " + core.state + " after " + most + " ticks, not " + state);
        }
    }

    /** Waits on the running loop until the condition holds */
    public static void await(String what, Condition c) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (c.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public interface Condition {
        boolean holds();
    }

}
