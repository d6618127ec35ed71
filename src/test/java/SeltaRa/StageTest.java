package SeltaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Stage play: GameCore's stage flow, driven tick by tick */
public class StageTest {

    static final int RIGHT = 0x4000, LEFT = 0x2000, UP = 0x1000, DOWN = 0x8000, FIRE = 0x10000, STAR = 0x400;

    /** A stage in play: through the act intro and the stage map, the stage's intro over */
    static GameCore play(int stage) throws Exception {
        GameCore core = Play.stage(stage);
        Play.tickUntilState(core, 2, FIRE, 200);
        for (int i = 0; i < 30; i++) {
            Play.tick(core, 0);
        }
        return core;
    }

    /** Takes the stage's enemies away (its hostages stay), as if they had been beaten */
    static void removeEnemies(GameCore core) {
        keepOnly(core, null);
    }

    /** Takes the stage's enemies away but those of the class, as if they had been beaten (hostages and spawners stay) */
    static void keepOnly(GameCore core, Class c) {
        for (int i = 0; i < core.entities.size(); i++) {
            Actor a = (Actor) core.entities.get(i);
            a.removed |= !a.isProp && a.getClass() != c;
        }
        Play.tick(core, 0);
    }

    /** Ticks with the keys held until the condition holds or update returns a result; returns that result */
    static int tickUntil(GameCore core, int keys, int most, Play.Condition c) throws Exception {
        int result = -1;
        for (int i = 0; i < most && result == -1 && !c.holds(); i++) {
            result = Play.tick(core, keys);
        }
        assertTrue("nothing happened in " + most + " ticks", result != -1 || c.holds());
        return result;
    }

    @Test
    public void everyStageLoadsAndPlaysWithoutAnError() throws Exception {
        int[] keys = {RIGHT, RIGHT | FIRE, 0, UP, RIGHT, DOWN, LEFT | FIRE, STAR, 0x20, 2, 8, 0};
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(log, true));
            System.setErr(new PrintStream(log, true));
            for (int stage = 0; stage < 19; stage++) {
                GameCore core = Play.stage(stage);
                core.heroType = (byte) (stage % 2); // both heroes, as the menu gives the choice
                Play.tickUntilState(core, 2, FIRE, 200);
                assertTrue("stage " + stage + " has no actors", core.entities.size() > 0);
                for (int t = 0; t < 300 && core.state == 2; t++) {
                    Play.tick(core, keys[t / 5 % keys.length]);
                }
            }
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // the loaders and spawners catch and print what goes wrong; this container has no audio line
        String[] lines = log.toString().split("\n");
        for (int i = 0; i < lines.length; i++) {
            boolean fault = !lines[i].trim().startsWith("at ") && (lines[i].indexOf("Exception") >= 0
                    || lines[i].indexOf("Error") >= 0 || lines[i].startsWith("err "));
            assertTrue(lines[i], !fault || lines[i].indexOf("No line matching") >= 0);
        }
    }

    @Test
    public void anActOpensWithItsIntroThenTheStageMapThenPlay() throws Exception {
        assertEquals("a stage inside an act opens on its map", 1, Play.stage(4).state);
        GameCore core = Play.stage(3);
        for (int i = 0; i < 30; i++) {
            Play.tick(core, i % 2 == 0 ? FIRE : 0);
        }
        assertEquals("the intro takes no key for 30 ticks", 0, core.state);
        Play.tick(core, FIRE);
        assertEquals(1, core.state);
        for (int i = 0; i < 19; i++) {
            Play.tick(core, i % 2 == 0 ? 0 : FIRE);
        }
        assertEquals("the map takes no key for 20 ticks", 1, core.state);
        Play.tick(core, 0);
        Play.tick(core, FIRE);
        Play.tick(core, 0);
        assertEquals(2, core.state);
        int x = core.hero.posX;
        for (int i = 0; i < 30; i++) {
            Play.tick(core, RIGHT);
        }
        assertEquals("the hero waits for the stage's intro", x, core.hero.posX);
        Play.tick(core, RIGHT);
        assertTrue(core.hero.posX > x);
    }

    @Test
    public void rescuingTheHostagesOpensTheGoalAndReachingItClearsTheStage() throws Exception {
        GameCore core = play(0);
        removeEnemies(core);
        final Hero hero = core.hero;
        assertEquals(2, hero.hostagesLeft);
        tickUntil(core, RIGHT, 60, () -> hero.hostagesLeft == 0);
        hero.setPosition(38 * 16, hero.posY);
        int score = hero.score;
        assertEquals(1, tickUntil(core, 0, 200, () -> false));
        assertEquals(1, core.state);
        assertTrue("the time left is scored", hero.score > score);
    }

    @Test
    public void theGoalStaysShutWhileHostagesRemain() throws Exception {
        GameCore core = play(1);
        removeEnemies(core);
        core.hero.setPosition(38 * 16, core.hero.posY);
        for (int i = 0; i < 60; i++) {
            assertEquals(-1, Play.tick(core, 0));
        }
        assertEquals(2, core.state);
        assertTrue(core.hero.hostagesLeft > 0);
    }

    @Test
    public void theClockLosesALifeWhenItRunsOut() throws Exception {
        final GameCore core = play(5);
        removeEnemies(core);
        assertEquals(240, core.hud.timeLeft);
        for (int i = 0; i < 100; i++) {
            Play.tick(core, 0);
        }
        assertEquals("a second is 10 ticks", 230, core.hud.timeLeft);
        tickUntil(core, 0, 2500, () -> core.hero.lives == 3);
        Play.tick(core, 0);
        assertEquals(240, core.hud.timeLeft);
    }

    @Test
    public void aBeatenBossLeadsToTheActResultThenTheBonusStageThenTheNextAct() throws Exception {
        final GameCore core = play(2);
        core.hero.clearStage(); // what a boss does once it is beaten
        assertEquals(-1, tickUntil(core, 0, 200, () -> core.state == 3));
        Play.tick(core, FIRE);
        assertEquals(4, core.state);
        assertEquals(3, tickUntil(core, 0, 400, () -> false));
        assertEquals("the next act opens with its intro", 0, core.state);
    }

    @Test
    public void theLastActResultEndsTheGame() throws Exception {
        final GameCore core = play(18);
        core.hero.clearStage();
        tickUntil(core, 0, 200, () -> core.state == 3);
        assertEquals(-5, Play.tick(core, FIRE));
    }

    @Test
    public void difficultyScalesTheBossesHealth() throws Exception {
        int[] health = new int[3];
        for (int d = 0; d < 3; d++) {
            GameCore core = Play.stage(2);
            int[] stats = new int[20];
            stats[11] = 2;
            stats[12] = d;
            stats[13] = 4;
            core.loadState(stats);
            Play.tickUntilState(core, 2, FIRE, 200);
            health[d] = core.hud.boss.health;
        }
        assertEquals("row health 8: half on easy, one and a half on hard", "[4, 8, 12]", java.util.Arrays.toString(health));
    }

    @Test
    public void scaleByModeScalesEachStatByDifficulty() throws Exception {
        GameCore core = Play.stage(0);
        int[][] expected = {
            {10, 10, 10}, {1, 10, 11}, {5, 10, 15}, {10, 10, 10},
            {5, 10, 20}, {10, 10, 10}, {10, 10, 20}, {5, 10, 20}};
        for (int mode = 0; mode < expected.length; mode++) {
            for (byte d = 0; d < 3; d++) {
                core.difficulty = d;
                assertEquals("mode " + mode + " difficulty " + d, expected[mode][d], core.scaleByMode(mode, 10));
            }
        }
        assertEquals("an unknown mode", 0, core.scaleByMode(8, 10));
    }

    @Test
    public void aLostLifeKeepsTheRescuedHostagesRescued() throws Exception {
        final GameCore core = play(0);
        removeEnemies(core);
        final Hero hero = core.hero;
        tickUntil(core, RIGHT, 60, () -> hero.hostagesLeft == 1);
        hero.loseLife();
        Play.tick(core, 0);
        assertEquals(1, hero.hostagesLeft);
        int hostages = 0;
        for (int i = 0; i < core.entities.size(); i++) {
            hostages += core.entities.get(i) instanceof BonusItem || core.entities.get(i) instanceof HitHazard ? 1 : 0;
        }
        assertEquals("only the one left comes back", 1, hostages);
    }
}
