/*
 * Tests the bosses of stages 2, 6, 10, 14 and 18 by stepping a GameCore directly with Play.tick
 * and checking health, lives, states and positions. The last test instead runs the whole game
 * through StartTest: a hand-written save starts the last stage, and the fight is won with keys. It
 * then goes through the credits and the save menu to the score board. For that run,
 * againstTheLastBoss picks each tick's keys from the boss's form and state. holdForATick hands
 * those keys to the running loop and waits for one tick. stopLoop marks that loop inactive after
 * every test.
 */
package SeltaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class BossesTest {

    /**
     * Key bits for Play.tick and holdForATick. FIRE and RIGHT are taken from EnemiesTest, so both
     * classes press the same keys; holdForATick maps each bit to a key code.
     */
    static final int FIRE = EnemiesTest.FIRE, LEFT = 0x2000, RIGHT = EnemiesTest.RIGHT, STAR = 0x400;

    @Test
    public void eachBossTakesDamageAndItsDefeatStopsTheClockAndClearsTheStage() throws Exception {
        // the last boss: theLastBossFallsToKeysAndTheEndingLeadsToTheScoreBoard
        Object[][] bosses = {{2, ArmedBoss.class}, {6, BossStage.class}, {10, MachineBoss.class}, {14, EnemyNinja.class}};
        // Each row pairs a stage index with the exact class of the boss found on it. find compares
        // classes exactly, so a subclass would not match.
        for (int b = 0; b < bosses.length; b++) {
            int stage = ((Integer) bosses[b][0]).intValue();
            GameCore core = StageTest.play(stage);
            Actor boss = EnemiesTest.find(core, (Class) bosses[b][1]);
            assertNotNull("stage " + stage, boss);
            // the hero stands in throwing range, facing the boss
            core.hero.setPosition(boss.posX - 150, core.hero.posY);
            // Health and lives are summed, so a hit counts as damage whether it takes health or a
            // life. The loop stops at the first drop or after 200 ticks, with fire down on even
            // ticks only.
            int strength = boss.health + boss.lives;
            for (int i = 0; i < 200 && boss.health + boss.lives == strength; i++) {
                Play.tick(core, i % 2 == 0 ? FIRE : 0);
            }
            assertTrue("stage " + stage + ": the boss takes damage", boss.health + boss.lives < strength);
            // The machine boss must have its MachinePart on the stage once the fight is under way.
            if (boss instanceof MachineBoss) {
                assertNotNull("with its part", EnemiesTest.find(core, MachinePart.class));
            }
            // Up to 600 more ticks of the same fire. The boss counts as beaten once its health
            // reaches zero, and core.holding must then be set.
            for (int i = 0; i < 600 && boss.health > 0; i++) {
                Play.tick(core, i % 2 == 0 ? FIRE : 0);
            }
            assertTrue("stage " + stage + ": its defeat stops the clock", boss.health <= 0 && core.holding);
            // Waits up to 300 ticks, with no keys, for core.state 3, the state the last test reads
            // as the act result.
            Play.tickUntilState(core, 3, 0, 300);
        }
    }

    @Test
    public void theCameoBossOfTheFirstStagesCannotBeHurtAndWalksOffWhenTheHeroComesClose() throws Exception {
        GameCore core = StageTest.play(0);
        // With the stage's entities cleared, the boss spawned next (type 9, 150 px ahead of the
        // hero) is the only ArmedBoss that find can return.
        core.entities.clear();
        // TriggerZone's cameo row for boss00: mode 1
        core.spawnEntity(new int[] {9, core.hero.posX + 150, core.hero.posY, 10, 4000, 0, 8, 8, 1}, true, 0, 0);
        Actor boss = EnemiesTest.find(core, ArmedBoss.class);
        int health = boss.health;
        // One throw, then 15 idle ticks for the shuriken to cover the 150 px. The boss's health
        // must be unchanged.
        Play.tick(core, FIRE);
        for (int i = 0; i < 15; i++) {
            Play.tick(core, 0);
        }
        assertEquals("the shuriken glance off", health, boss.health);
        // Bringing the hero 80 px from the boss makes it leave: within 10 ticks it must be more
        // than 96 px right of where it stood.
        core.hero.setPosition(boss.posX - 80, core.hero.posY);
        int x = boss.posX;
        for (int i = 0; i < 10; i++) {
            Play.tick(core, 0);
        }
        assertTrue("it walks off, and on", boss.posX > x + 96);
    }

    @Test
    public void aBossDefeatRemovesTheOtherEntitiesButTheMachinesPart() throws Exception {
        // The boss is taken as the stage's first entity. A MachinePart is found only on the stage
        // that has one; elsewhere part stays null and its check is skipped.
        int[] stages = {2, 10, 14};
        for (int s = 0; s < stages.length; s++) {
            GameCore core = StageTest.play(stages[s]);
            Actor boss = (Actor) core.entities.get(0);
            Actor minion = EnemiesTest.place(core, 1, 40);
            Actor part = EnemiesTest.find(core, MachinePart.class);
            // With health 1, one hit of 8 defeats the boss. A single tick later, the actor placed
            // 40 px ahead must be gone from the list.
            boss.health = 1;
            boss.takeHit((byte) 8);
            Play.tick(core, 0);
            assertEquals("stage " + stages[s], -1, core.entities.indexOf(minion));
            if (part != null) {
                assertTrue("the machine's part stays with its dying body", core.entities.indexOf(part) > -1);
            }
        }
    }

    @Test
    public void shinobisFirstFormCanBeHurtOnlyAtTheEndOfItsLunge() throws Exception {
        GameCore core = StageTest.play(18);
        ShinobiEnemy boss = (ShinobiEnemy) EnemiesTest.find(core, ShinobiEnemy.class);
        // A hit before any lunge leaves all three lives.
        boss.takeHit((byte) 8);
        assertEquals(3, boss.lives);
        // Steps until the lunge (state 4) reaches frame 18, hitting on every tick spent in the
        // earlier frames; none of those hits may cost a life. The hit after the loop, from frame
        // 18 on, takes one.
        for (int i = 0; i < 100 && !(boss.state == 4 && boss.sprite.getFrameIndex() >= 18); i++) {
            Play.tick(core, 0);
            if (boss.state == 4 && boss.sprite.getFrameIndex() < 18) {
                boss.takeHit((byte) 8);
                assertEquals("not in the lunge's first frames", 3, boss.lives);
            }
        }
        boss.takeHit((byte) 8);
        assertEquals(2, boss.lives);
    }

    @Test
    public void shinobisLastFormClosesInBeforeItStrikes() throws Exception {
        GameCore core = StageTest.play(18);
        StageTest.keepOnly(core, ShinobiEnemy.class);
        ShinobiEnemy boss = (ShinobiEnemy) EnemiesTest.find(core, ShinobiEnemy.class);
        // its third form beaten, the last one comes in
        boss.variant = 2;
        boss.setAction((byte) 3);
        // Waits up to 100 ticks for the beaten third form to give way to variant 3.
        StageTest.tickUntil(core, 0, 100, () -> boss.variant == 3);
        // At 70 px the last form must first approach in state 1. When it leaves that state, within
        // 30 ticks, it must be within 50 px of the hero.
        boss.setPosition(core.hero.posX + 70, boss.posY);
        Play.tick(core, 0);
        assertEquals("at 70 px it comes closer", 1, boss.state);
        StageTest.tickUntil(core, 0, 30, () -> boss.state != 1);
        assertTrue(Math.abs(boss.posX - core.hero.posX) <= 50);
    }

    @After
    public void stopLoop() {
        // Runs after every test, so a loop left running by the full-game test is marked inactive
        // before the next test starts.
        if (StartTest.game != null) {
            StartTest.game.active = false;
        }
    }

    /**
     * The keys a player gives against the last boss on this tick: facing it, the sword or a shuriken at the
     * end of its first form's lunges, the ninja magic once its second form stands well inside the view,
     * then sword and shuriken against the last two forms; the last form closes in to 50 px before it strikes,
     * so while it is far the hero steps away from the arena's wall
     */
    static int againstTheLastBoss(GameCore core, int tick) {
        Hero hero = core.hero;
        ShinobiEnemy boss = (ShinobiEnemy) EnemiesTest.find(core, ShinobiEnemy.class);
        // No keys while the boss or its sprite is missing, or while the hero is in any state other
        // than 0, 1 or 24.
        if (boss == null || boss.sprite == null || hero.state != 0 && hero.state != 1 && hero.state != 24) {
            return 0;
        }
        int fire = tick % 2 == 0 ? FIRE : 0;
        // Facing 2 is right. The test is true when the hero faces away from the boss. Example:
        // boss at x 300, hero at 200 facing 8 gives true != false, so RIGHT turns it. A boss at or
        // left of the hero while the hero faces 2 gives LEFT.
        if (boss.posX > hero.posX != (hero.facing == 2)) {
            return boss.posX > hero.posX ? RIGHT : LEFT;
        } else if (boss.variant == 0) {
            // First form: fire only from lunge frame 16 on; the earlier frames pass without an
            // attack.
            return boss.state == 4 && boss.sprite.getFrameIndex() >= 16 ? fire : 0;
        } else if (boss.variant == 1) {
            // Second form: the magic key, only in state 1 and once the boss's screen x is below
            // 190.
            return boss.state == 1 && boss.screenX < 190 ? STAR : 0;
        }
        // Last form: while it stays more than 100 px off and the hero's x is under 100, the hero
        // steps right.
        if (boss.variant == 3 && hero.posX < 100 && Math.abs(boss.posX - hero.posX) > 100) {
            return RIGHT;
        }
        // Third and last forms: fire on even ticks, but never while the boss is in state 2 or 3.
        return boss.state != 2 && boss.state != 3 ? fire : 0;
    }

    /** Holds the keys (bits of KeyState) through the next tick of the running loop */
    static void holdForATick(int keys) throws Exception {
        // Parallel arrays: each key bit and the code sent for it. STAR is sent as '*' and 0x8000
        // as DOWN.
        int[] bits = {FIRE, LEFT, RIGHT, STAR, 0x8000};
        int[] codes = {StartTest.FIRE, StartTest.LEFT, StartTest.RIGHT, '*', StartTest.DOWN};
        for (int i = 0; i < bits.length; i++) {
            // Every listed key is sent on each call, pressed when its bit is set and released
            // otherwise, so a key held by the previous call is let go.
            if ((keys & bits[i]) != 0) {
                StartTest.game.keyPressed(codes[i]);
            } else {
                StartTest.game.keyReleased(codes[i]);
            }
        }
        // tickCount is read by reflection from the running Game.GameLoopCanvas. The wait ends once
        // it differs from the value read now, that is, once the loop has advanced at least one
        // tick.
        java.lang.reflect.Field f = Game.GameLoopCanvas.class.getDeclaredField("tickCount");
        f.setAccessible(true);
        int tick = f.getInt(StartTest.game);
        Play.await("a tick", () -> {
            try {
                return f.getInt(StartTest.game) != tick;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void theLastBossFallsToKeysAndTheEndingLeadsToTheScoreBoard() throws Exception {
        StartTest.clearRecords();
        // The twenty stats values are joined with '|' into slot 0's string; slots 1 and 2 get no
        // values. All three strings are stored in the "Shinobi" record.
        int[] stats = new int[20];
        stats[11] = 18;    // a save at the last stage, with nine lives
        stats[13] = 9;
        java.io.ByteArrayOutputStream save = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(save);
        for (int slot = 0; slot < 3; slot++) {
            StringBuffer b = new StringBuffer();
            for (int i = 0; slot == 0 && i < stats.length; i++) {
                b.append(stats[i]).append('|');
            }
            out.writeUTF(b.toString());
        }
        StartTest.setRecord("Shinobi", save.toByteArray());
        StartTest.launch(StartTest.FIRE);
        MenusTest.choose(MenusTest.START);
        Play.await("continue or new", () -> StartTest.menu().scene == 19);
        StartTest.press(StartTest.FIRE);    // continue
        Play.await("slots", () -> StartTest.menu().scene == 2);
        StartTest.press(StartTest.FIRE);    // the saved slot
        // Game state 4098 with gameplay set is the stage in play, loaded from the save's slot.
        Play.await("play", () -> StartTest.game.state == 4098 && StartTest.game.gameplay != null);
        GameCore core = StartTest.game.gameplay;
        assertEquals(18, core.stageIndex);
        MenusTest.untilPlaying(core);

        // At most 1500 ticks, each with the keys againstTheLastBoss picks. The loop stops as soon
        // as core.state leaves 2 or the game leaves state 4098.
        for (int tick = 0; tick < 1500 && core.state == 2 && StartTest.game.state == 4098; tick++) {
            holdForATick(againstTheLastBoss(core, tick));
        }
        // All keys are released before the result is checked and the menus are used.
        holdForATick(0);
        assertEquals("the boss is beaten: the act result", 3, core.state);
        StartTest.press(StartTest.FIRE);
        Play.await("the ending's credits", () -> StartTest.game.state == 4097 && StartTest.menu().scene == 18);
        assertEquals("the game is cleared at its difficulty", 1, StartTest.record("Setting")[0]);
        holdForATick(0x8000);               // DOWN speeds the credits up
        Play.await("the save prompt", () -> StartTest.menu().scene == 16);
        // DOWN is released so that it is not still held during the menu presses that follow.
        holdForATick(0);
        StartTest.press(StartTest.FIRE);    // save
        Play.await("slots", () -> StartTest.menu().scene == 2);
        StartTest.press(StartTest.DOWN);
        StartTest.press(StartTest.FIRE);    // into the empty second slot
        // Scene 9 is the name entry. RIGHT, three FIRE presses and one more FIRE lead to the score
        // board, scene 3.
        Play.await("name entry for a score that beats the table", () -> StartTest.menu().scene == 9);
        StartTest.press(StartTest.RIGHT);
        StartTest.press(StartTest.FIRE, 3);
        StartTest.press(StartTest.FIRE);
        Play.await("score board", () -> StartTest.menu().scene == 3);
        java.io.DataInputStream in = new java.io.DataInputStream(
                new java.io.ByteArrayInputStream(StartTest.record("Rank")));
        assertTrue(in.readUTF().startsWith("1|1|1|"));
    }
}
