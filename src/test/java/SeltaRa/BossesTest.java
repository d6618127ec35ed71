package SeltaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossesTest {

    static final int FIRE = EnemiesTest.FIRE;

    @Test
    public void eachBossTakesDamageAndItsDefeatStopsTheClockAndClearsTheStage() throws Exception {
        Object[][] bosses = {{2, ArmedBoss.class}, {6, BossStage.class}, {10, MachineBoss.class}, {14, EnemyNinja.class},
            {18, ShinobiEnemy.class}};
        for (int b = 0; b < bosses.length; b++) {
            int stage = ((Integer) bosses[b][0]).intValue();
            GameCore core = StageTest.play(stage);
            Actor boss = EnemiesTest.find(core, (Class) bosses[b][1]);
            assertNotNull("stage " + stage, boss);
            // the hero stands in throwing range, facing the boss
            core.hero.setPosition(boss.posX - 150, core.hero.posY);
            int strength = boss.health + boss.lives;
            for (int i = 0; i < 200 && boss.health + boss.lives == strength; i++) {
                Play.tick(core, i % 2 == 0 ? FIRE : 0);
            }
            assertTrue("stage " + stage + ": the boss takes damage", boss.health + boss.lives < strength);
            if (boss instanceof MachineBoss) {
                assertNotNull("with its part", EnemiesTest.find(core, MachinePart.class));
            }
            for (int i = 0; i < 600 && boss.health > 0; i++) {
                if (boss instanceof ShinobiEnemy) {
                    boss.takeHit((byte) 8);     // what the hero's ninja magic does to its later forms
                }
                Play.tick(core, i % 2 == 0 ? FIRE : 0);
            }
            assertTrue("stage " + stage + ": its defeat stops the clock", boss.health <= 0 && core.holding);
            Play.tickUntilState(core, 3, 0, 300);
        }
    }

    @Test
    public void theCameoBossOfTheFirstStagesCannotBeHurtAndWalksOffWhenTheHeroComesClose() throws Exception {
        GameCore core = StageTest.play(0);
        core.entities.clear();
        // TriggerZone's cameo row for boss00: mode 1
        core.spawnEntity(new int[] {9, core.hero.posX + 150, core.hero.posY, 10, 4000, 0, 8, 8, 1}, true, 0, 0);
        Actor boss = EnemiesTest.find(core, ArmedBoss.class);
        int health = boss.health;
        Play.tick(core, FIRE);
        for (int i = 0; i < 15; i++) {
            Play.tick(core, 0);
        }
        assertEquals("the shuriken glance off", health, boss.health);
        core.hero.setPosition(boss.posX - 80, core.hero.posY);
        int x = boss.posX;
        for (int i = 0; i < 10; i++) {
            Play.tick(core, 0);
        }
        assertTrue("it walks off, and on", boss.posX > x + 96);
    }

    @Test
    public void aBossDefeatRemovesTheOtherEntitiesButTheMachinesPart() throws Exception {
        int[] stages = {2, 10, 14};
        for (int s = 0; s < stages.length; s++) {
            GameCore core = StageTest.play(stages[s]);
            Actor boss = (Actor) core.entities.get(0);
            Actor minion = EnemiesTest.place(core, 1, 40);
            Actor part = EnemiesTest.find(core, MachinePart.class);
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
        boss.takeHit((byte) 8);
        assertEquals(3, boss.lives);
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
}
