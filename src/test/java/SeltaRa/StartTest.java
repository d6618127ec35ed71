/*
 * Drives the game's startup in an emulator and checks how the sound prompt answer sets sound state
 * and the saved "Setting" record. The launch helper starts a game, answers the prompt and waits
 * for the title. The press helper waits for a settled screen, then for the loop to see the key go
 * down and up. All helpers read the static game, which each launch replaces and the @After hook
 * marks inactive.
 */
package SeltaRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

import Game.KeyState;
import Game.RecordHelper;
import Game.SoundManager;

/** The start chain: behind the check, the sound prompt, the menus loading into the title. */
public class StartTest {

    /**
     * Key codes handed to keyPressed and keyReleased; the tests answer the prompt with FIRE or RSK
     * and use LSK at the title.
     */
    static final int FIRE = -5, LSK = -6, RSK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /**
     * Shared by every helper and by the await lambdas, which read it again on each check, so it
     * always means the game from the latest launch.
     */
    static MenuScene game;

    /** A fresh install: no "Shinobi", "Setting" or "Rank" record store */
    static void clearRecords() throws Exception {
        Game.Emulator.start();
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores returns null when there are no stores, hence the null check; only the
        // three named stores are deleted, any others stay.
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].equals("Shinobi") || stores[i].equals("Setting") || stores[i].equals("Rank")) {
                RecordStore.deleteRecordStore(stores[i]);
            }
        }
    }

    /** Starts the game behind the check, answers the sound prompt and waits for the title */
    static MenuScene launch(int answer) throws Exception {
        if (game != null) {
            game.active = false;
        }
        game = Play.start();
        Play.await("sound prompt", () -> game.state == 2048);
        // The answer is pressed while the state is still 2048, a case press handles specially.
        press(answer);
        Play.await("title", () -> game.state == 4097 && menu().scene == 0 && menu().step == 1);
        return game;
    }

    static GameScreen menu() {
        try {
            // Reads MenuScene's menu field by reflection, whatever its access; any failure becomes
            // an AssertionError so the calling test fails at once.
            Field f = MenuScene.class.getDeclaredField("menu");
            f.setAccessible(true);
            return (GameScreen) f.get(game);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The menu shows a settled screen: loaded, its panel animation ended, waiting for keys */
    static boolean settled() {
        // Only states 4096 to 5119 pass, as 4097 >> 10 = 4; the prompt state 2048 gives 2 and so
        // is never settled.
        if (game.state >> 10 != 4) {
            return false;
        }
        // Every state in that range except 4097 counts as settled with no further checks.
        if (game.state != 4097) {
            return true;
        }
        GameScreen m = menu();
        int s = m.scene;
        // && binds before ||, so scenes 2 and 11 pass at any step and scene 13 only at step 0.
        if (s == 2 || s == 11 || s == 13 && m.step == 0) {
            return true;    // screens that take keys at once
        }
        boolean stepped = s == 0 || s == 1 || s == 3 || s == 5 || s == 6 || s == 9 || s == 14 || s == 15;
        // Every other scene waits for the first actor to finish, and the listed scenes must also
        // have reached step 1.
        return m.actors[0].isFinished() && (m.step == 1 || !stepped);
    }

    /** One key press seen by one tick of the loop, once the screen has settled */
    static void press(int keyCode) throws Exception {
        // The prompt state never counts as settled, so waiting there would never end; the prompt
        // is pressed at once.
        if (game.state != 2048) {
            Play.await("a settled screen", StartTest::settled);
        }
        int before = KeyState.keys;
        game.keyPressed(keyCode);
        // bit keeps only the bits this press newly set, e.g. before 0b0010 and after 0b0110 gives
        // 0b0100; a code that sets no new bit leaves it 0, and the key-down wait then cannot
        // succeed.
        final int bit = KeyState.keys & ~before;
        Play.await("key down", () -> (KeyState.held & bit) != 0);
        // Releasing only after the loop has seen the key held, and returning only after it sees
        // the release, keeps consecutive presses apart.
        game.keyReleased(keyCode);
        Play.await("key up", () -> (KeyState.held & bit) == 0);
    }

    static void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    static byte[] record(String store) throws Exception {
        RecordHelper records = new RecordHelper();
        records.setStores(new String[] {store}, new int[] {1});
        return records.load(0, 0);
    }

    static void setRecord(String store, byte[] data) throws Exception {
        RecordHelper records = new RecordHelper();
        records.setStores(new String[] {store}, new int[] {1});
        records.load(0, 0);
        records.save(0, 0, data);
    }

    @After
    public void stopLoop() {
        if (game != null) {
            game.active = false;
        }
    }

    @Test
    public void yesAtTheSoundPromptLoadsTheMenusIntoTheTitleWithSoundOnWhateverWasSaved() throws Exception {
        clearRecords();
        setRecord("Setting", new byte[] {0, 1, 2});   // saved: sound off, loudest volume
        launch(FIRE);
        assertTrue(SoundManager.getInstance().isBgmEnabled());
        assertTrue(SoundManager.getInstance().isSfxEnabled());
        assertEquals(90, SoundManager.getVolume());
        assertNotNull(game.texts);
        // The yes answer rewrites byte 1 from 1 to 0 and leaves bytes 0 and 2 as they were saved.
        assertArrayEquals(new byte[] {0, 0, 2}, record("Setting"));

        press(FIRE);
        // FIRE at the title moves the menu to scene 1.
        Play.await("main menu", () -> menu().scene == 1);
    }

    @Test
    public void noAtTheSoundPromptStartsSilentAndTheTitleSoftKeySwitchesSoundOn() throws Exception {
        clearRecords();
        launch(RSK);
        assertFalse(SoundManager.getInstance().isBgmEnabled());
        assertFalse(SoundManager.getInstance().isSfxEnabled());
        // After a no answer, byte 1 of the fresh Setting record is 1.
        assertEquals(1, record("Setting")[1]);

        press(LSK);
        assertTrue(SoundManager.getInstance().isBgmEnabled());
        assertTrue(SoundManager.getInstance().isSfxEnabled());
        // LSK sets byte 1 back to 0 without leaving the title, scene 0.
        assertEquals(0, record("Setting")[1]);
        assertEquals(0, menu().scene);
    }
}
