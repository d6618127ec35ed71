package SeltaRa;

import static SeltaRa.StartTest.DOWN;
import static SeltaRa.StartTest.FIRE;
import static SeltaRa.StartTest.RIGHT;
import static SeltaRa.StartTest.RSK;
import static SeltaRa.StartTest.UP;
import static SeltaRa.StartTest.launch;
import static SeltaRa.StartTest.menu;
import static SeltaRa.StartTest.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

import Game.SoundManager;

/** The menu jobs, driven by keys through the running game loop */
public class MenusTest {

    /** Main menu rows of a game never cleared: options 3 start, 5 scores, 6 records, 7 settings, 8 help, 9 about, 10 exit */
    static final int START = 0, SETTINGS = 3, HELP = 4, EXIT = 6;
    /** Rows once the game has been cleared: option 4, the mini-game, comes second */
    static final int MINI_GAME = 1, SCORES_CLEARED = 2;

    /** From the title, picks a main menu row */
    static void choose(int row) throws Exception {
        press(FIRE);
        Play.await("main menu", () -> menu().scene == 1);
        press(DOWN, row);
        press(FIRE);
    }

    /** From the title of a fresh install: start, the first difficulty and character, into play */
    static GameCore newGame() throws Exception {
        choose(START);
        press(FIRE);
        press(FIRE);
        Play.await("play", () -> StartTest.game.state == 4098 && StartTest.game.gameplay != null);
        return StartTest.game.gameplay;
    }

    /** Through the stage's intro screens until the hero plays */
    static void untilPlaying(GameCore core) throws Exception {
        for (int i = 0; i < 60 && core.state != 2; i++) {
            press(FIRE);
        }
        assertEquals(2, core.state);
    }

    @After
    public void stopLoop() {
        if (StartTest.game != null) {
            StartTest.game.active = false;
        }
    }

    @Test
    public void newGameTakesTheUnlockedDifficultyAndCharacterIntoPlay() throws Exception {
        StartTest.clearRecords();
        launch(FIRE);
        choose(START);
        Play.await("difficulty", () -> menu().scene == 10);
        press(DOWN);   // only the first difficulty before the game is cleared
        press(FIRE);
        Play.await("character", () -> menu().scene == 11);
        press(RIGHT);  // the second character only with all six collectibles
        press(FIRE);
        Play.await("play", () -> StartTest.game.state == 4098 && StartTest.game.gameplay != null);
        GameCore core = StartTest.game.gameplay;
        assertEquals(0, core.stageIndex);
        assertEquals(0, core.difficulty);
        assertEquals(0, core.heroType);
    }

    @Test
    public void theRightSoftKeyInPlayPausesAndContinueResumesTheSameStage() throws Exception {
        StartTest.clearRecords();
        launch(FIRE);
        GameCore core = newGame();
        untilPlaying(core);
        press(RSK);
        Play.await("pause menu", () -> StartTest.game.state == 4097 && menu().scene == 8);
        press(FIRE);
        Play.await("play again", () -> StartTest.game.state == 4098);
        assertSame(core, StartTest.game.gameplay);
        assertEquals(2, core.state);
    }

    @Test
    public void settingsSwitchSoundAndVolumeAndKeepThemInTheSettingRecord() throws Exception {
        StartTest.clearRecords();
        launch(FIRE);
        choose(SETTINGS);
        Play.await("settings", () -> menu().scene == 4);
        press(FIRE);        // sound off
        press(DOWN);
        press(FIRE);        // volume 60 -> 90
        assertFalse(SoundManager.getInstance().isBgmEnabled());
        assertFalse(SoundManager.getInstance().isSfxEnabled());
        assertEquals(90, SoundManager.getVolume());
        assertArrayEquals(new byte[] {0, 1, 2}, StartTest.record("Setting"));
        press(RSK);
        Play.await("main menu", () -> menu().scene == 1);
    }

    /** Runs the change between two ticks of the loop */
    static void betweenTicks(Runnable change) throws Exception {
        StartTest.game.active = false;
        Thread.sleep(300);
        change.run();
        StartTest.game.active = true;
    }

    @Test
    public void aClearedStageIsSavedIntoASlotAndContinuedFromIt() throws Exception {
        StartTest.clearRecords();
        launch(FIRE);
        GameCore core = newGame();
        untilPlaying(core);
        betweenTicks(() -> {
            core.hero.hostagesLeft = 0;              // the hostages rescued
            core.hero.posX = 38 * 16;           // at the exit
        });
        Play.await("save prompt", () -> StartTest.game.state == 4097 && menu().scene == 16);
        press(FIRE);                            // save
        Play.await("slots", () -> menu().scene == 2);
        press(DOWN);
        press(FIRE);                            // into the empty second slot; the next stage begins
        Play.await("next stage", () -> StartTest.game.state == 4098);

        launch(FIRE);
        choose(START);
        Play.await("continue or new", () -> menu().scene == 19);
        press(FIRE);                            // continue
        Play.await("slots", () -> menu().scene == 2);
        press(DOWN);
        press(FIRE);
        Play.await("play", () -> StartTest.game.state == 4098 && StartTest.game.gameplay != null);
        assertEquals(1, StartTest.game.gameplay.stageIndex);
    }

    @Test
    public void aMiniGameRecordTakesANameIntoTheScoreBoard() throws Exception {
        StartTest.clearRecords();
        StartTest.setRecord("Setting", new byte[] {1, 0, 1});   // cleared once: the mini-game is listed
        launch(FIRE);
        choose(MINI_GAME);
        Play.await("mini-game", () -> StartTest.game.state == 4099);
        Play.await("name entry", () -> StartTest.game.state == 4097 && menu().scene == 9);
        press(RIGHT);
        press(FIRE, 3);     // three times the second glyph, then the cursor stands on OK
        press(FIRE);
        Play.await("time board", () -> menu().scene == 3);
        java.io.DataInputStream in = new java.io.DataInputStream(
                new java.io.ByteArrayInputStream(StartTest.record("Rank")));
        String[] rows = new String[10];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = in.readUTF();
        }
        assertEquals("0|0|0|6000|", rows[0]);   // the score board as it was
        assertEquals("0|0|0|60|", rows[5]);
        assertTrue(rows[9], rows[9].startsWith("1|1|1|"));
        press(FIRE);
        Play.await("title", () -> StartTest.game.state == 4097 && menu().scene == 0);
        choose(SCORES_CLEARED);
        Play.await("score board", () -> menu().scene == 3);
        press(FIRE);
        Play.await("main menu", () -> menu().scene == 1);
    }

    @Test
    public void helpAndAboutOpenFromTheMainMenuAndGoBack() throws Exception {
        StartTest.clearRecords();
        launch(FIRE);
        choose(HELP);
        Play.await("help", () -> menu().scene == 5 && menu().step == 1);
        press(FIRE);
        Play.await("main menu", () -> menu().scene == 1);
        press(DOWN);
        press(FIRE);
        Play.await("about", () -> menu().scene == 6 && menu().step == 1);
        press(RSK);
        Play.await("main menu", () -> menu().scene == 1);
    }

    @Test
    public void exitConfirmedStopsTheLoop() throws Exception {
        StartTest.clearRecords();
        launch(FIRE);
        choose(EXIT);
        Play.await("exit confirm", () -> menu().scene == 7);
        press(FIRE);        // "No" is the default
        Play.await("main menu", () -> menu().scene == 1);
        press(FIRE);
        Play.await("exit confirm", () -> menu().scene == 7);
        press(UP);
        press(FIRE);
        Field f = Game.GameLoopCanvas.class.getDeclaredField("thread");
        f.setAccessible(true);
        Thread loop = (Thread) f.get(StartTest.game);
        Play.await("the loop ends", () -> !loop.isAlive());
    }
}
