/*
 * Plays BonusStage with scripted keys: aim steers the player toward the spot a ninja is heading
 * for and throws. The game runs either through GameCore after a boss stage or on its own. The
 * tests check that hits score, that an armoured ninja needs two shuriken, and that a landing ends
 * the menu's game and stops its timer. They also check that only a post-boss game has a time
 * limit.
 */
package SeltaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import Game.GameLoopCanvas;
import Game.KeyState;

public class BonusStageTest {

    /**
     * LEFT is in the 0x2010 mask that BonusStage tests in held to walk left.
     */
    static final int FIRE = EnemiesTest.FIRE, LEFT = 0x2000, RIGHT = EnemiesTest.RIGHT;

    /** The keys that walk the player under the spot a ninja is heading for and throw, or 0 */
    static int aim(BonusStage bonus, int tick) {
        // A spot with flag 2 has a ninja on its way to it. The player walks 16 pixels a tick, so
        // from 120 it reaches every spot x (24, 72, 120, 168, 216). FIRE goes only on even ticks
        // so the key comes up between throws, since pressed needs a fresh edge.
        for (int i = 0; i < bonus.targets.size(); i++) {
            SpawnPoint spot = (SpawnPoint) bonus.targets.get(i);
            if (spot.flag == 2) {
                return spot.x < bonus.playerX ? LEFT : spot.x > bonus.playerX ? RIGHT : tick % 2 == 0 ? FIRE : 0;
            }
        }
        return 0;
    }

    @Test
    public void afterABossStageTheBonusStageEndsAndScores() throws Exception {
        GameCore core = StageTest.play(2);
        core.setState(3);                  // the boss stage is cleared
        Play.tick(core, FIRE);
        assertEquals(4, core.state);
        // bonusStage is private, so it is read by reflection to let aim see its spots.
        Field f = GameCore.class.getDeclaredField("bonusStage");
        f.setAccessible(true);
        BonusStage bonus = (BonusStage) f.get(core);
        int score = core.hero.score;
        int next = -1;
        // Every stage type below 4 has three rows of weights, so a 300-tick limit, well inside 400
        // ticks.
        for (int i = 0; i < 400 && next == -1; i++) {
            next = Play.tick(core, aim(bonus, i));
        }
        assertTrue("hitting ninjas scores", core.hero.score > score);
        assertEquals("then the next stage comes", 3, next);
        assertEquals(0, core.state);
    }

    @Test
    public void theMenusMiniGameEndsWhenANinjaLandsAndItsTimerCounts() throws Exception {
        Play.stage(0);                      // the emulator and the resources
        BonusStage game = new BonusStage(null, 4);
        Image screen = Image.createImage(240, 320);
        java.util.Set<String> timerArea = new java.util.HashSet<>();
        int ticks = 0;
        KeyState.keys = 0;
        do {
            KeyState.update();
            Graphics g = screen.getGraphics();
            GameLoopCanvas.fillPanel(g, 0x808080);  // the panel's clip, as MenuScene draws the game
            game.render(g);
            timerArea.add(whitePixels(screen, 100, 40, 40, 24));
            ticks++;
        } while (!game.update() && ticks < 200);
        // No keys are pressed, so nothing stops the first ninjas.
        assertTrue("a ninja lands within its first leaps", ticks < 60);
        int timer = game.timer;
        game.update();
        assertEquals("the timer stops with the game", timer, game.timer);
        // After the update on which the ninja lands, 20 more updates run without advancing timer,
        // so timer = ticks - 20.
        assertTrue("it counted the ticks until the landing", timer > 20 && timer < ticks);
        timerArea.remove("");
        assertTrue("the timer is drawn at the panel's top and its digits change", timerArea.size() >= timer / 10);
    }

    /** The positions of the timer's white pixels in the area, as a string */
    static String whitePixels(Image screen, int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        screen.getRGB(rgb, 0, w, x, y, w, h);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == 0xffffff) {
                b.append(i).append(',');
            }
        }
        return b.toString();
    }

    @Test
    public void anArmouredNinjaTakesTwoShuriken() throws Exception {
        GameCore core = StageTest.play(2);
        BonusStage bonus = new BonusStage(core, 3);
        // A 100% chance for stage type 3 makes each ninja armoured, with two hits left.
        bonus.armoredChances[3] = 100;             // every ninja armoured
        int score = core.hero.score;
        int throwsMade = 0;
        for (int i = 0; i < 40 && core.hero.score == score; i++) {
            KeyState.keys = aim(bonus, i);
            KeyState.update();
            bonus.update();
            throwsMade += KeyState.keys == FIRE ? 1 : 0;
        }
        assertTrue(core.hero.score > score);
        assertTrue("the first shuriken does not fell it", throwsMade >= 2);
    }

    @Test
    public void afterABossTheGameEndsOnItsTimeLimitAndTheMenusHasNone() throws Exception {
        Play.stage(0);
        BonusStage afterBoss = new BonusStage(null, 0);
        BonusStage menus = new BonusStage(null, 4);
        KeyState.keys = 0;
        boolean ended = false;
        // update spawns a ninja only on a spot with flag 1, so marking every spot taken keeps all
        // ninjas away.
        for (int i = 0; i < 400 && !ended; i++) {
            // every spot taken: no ninja comes
            for (int s = 0; s < afterBoss.targets.size(); s++) {
                ((SpawnPoint) afterBoss.targets.get(s)).flag = 2;
                ((SpawnPoint) menus.targets.get(s)).flag = 2;
            }
            KeyState.update();
            ended = afterBoss.update();
            assertFalse("the menu's game goes on", menus.update());
        }
        assertTrue(ended);
        // The timer stops once endTimer is set, so it ends at exactly 100 * 3 = 300.
        assertEquals(afterBoss.threshold * afterBoss.spawnWeights[0].length, afterBoss.timer);
    }
}
