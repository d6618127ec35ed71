/*
 * Drives the hero on a stage by handing key bits to Play.tick, one GameCore tick per call, and
 * asserts its state codes, position, health, lives and score. Most tests start from alone(), which
 * leaves only the hero; enemyAhead then adds the enemy or bullet a test needs. The positions
 * checked rest on the placeholder maps, whose floor puts a standing hero at FLOOR_Y.
 */
package SeltaRa;

import static SeltaRa.StageTest.DOWN;
import static SeltaRa.StageTest.FIRE;
import static SeltaRa.StageTest.LEFT;
import static SeltaRa.StageTest.RIGHT;
import static SeltaRa.StageTest.STAR;
import static SeltaRa.StageTest.UP;
import static SeltaRa.StageTest.play;
import static SeltaRa.StageTest.removeEnemies;
import static SeltaRa.StageTest.tickUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Camera;

/** The hero on a stage, driven by keys through GameCore's loop */
public class HeroTest {

    /** The floor of the placeholder maps: the hero's y when standing on it */
    static final int FLOOR_Y = 209;

    /** A stage in play with only the hero on it */
    static GameCore alone(int stage) throws Exception {
        // isProp is cleared on every listed entity before removeEnemies runs.
        GameCore core = play(stage);
        for (int i = 0; i < core.entities.size(); i++) {
            ((Actor) core.entities.get(i)).isProp = false;
        }
        removeEnemies(core);
        return core;
    }

    /** An enemy of the given type put on the hero's floor at the given distance ahead of it */
    static Actor enemyAhead(GameCore core, int type, int dx) {
        // Unlike EnemiesTest.place, this sets no floor, so the actor keeps whatever layer
        // spawnActor gave it.
        Actor enemy = core.spawnActor((byte) type);
        enemy.setPosition(core.hero.posX + dx, core.hero.posY);
        core.addActor(enemy);
        return enemy;
    }

    /**
     * isInstance also counts subclasses, unlike EnemiesTest.find, which matches the exact class.
     */
    static int count(GameCore core, Class type) {
        int n = 0;
        for (int i = 0; i < core.entities.size(); i++) {
            n += type.isInstance(core.entities.get(i)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void walkingMovesTheHeroAndTheCameraFollows() throws Exception {
        GameCore core = alone(0);
        Hero hero = core.hero;
        // Walking moves 6 px a tick: 30 RIGHT ticks give x + 180. The one LEFT tick turns the hero
        // to facing 8 and moves it back 6, to x + 174.
        int x = hero.posX;
        for (int i = 0; i < 30; i++) {
            Play.tick(core, RIGHT);
        }
        assertEquals(1, hero.state);
        assertEquals(x + 30 * 6, hero.posX);
        assertTrue("the camera scrolls", Camera.cameraX > 0);
        assertTrue("the hero stays on the left of the view", hero.screenX <= 102);
        Play.tick(core, LEFT);
        assertEquals(8, hero.facing);
        assertEquals(x + 29 * 6, hero.posX);
    }

    @Test
    public void aJumpRisesAndLandsOnTheFloor() throws Exception {
        final GameCore core = alone(0);
        final Hero hero = core.hero;
        // UP for one tick, then no key; the hero is in state 12. The loop keeps the smallest y
        // while moveState is 1; y grows downward, so top < FLOOR_Y - 60 means a rise of more than
        // 60 px.
        Play.tick(core, UP);
        Play.tick(core, 0);
        assertEquals(12, hero.state);
        int top = hero.posY;
        for (int i = 0; i < 30 && hero.moveState == 1; i++) {
            Play.tick(core, 0);
            top = Math.min(top, hero.posY);
        }
        assertTrue("it rose", top < FLOOR_Y - 60);
        assertEquals(FLOOR_Y, hero.posY);
        assertEquals("it landed", 23, hero.state);
    }

    @Test
    public void downCrouchesAndTheCrouchingHeroCrawls() throws Exception {
        GameCore core = alone(0);
        Hero hero = core.hero;
        // The crouch (state 14) lasts after DOWN is released.
        Play.tick(core, DOWN);
        Play.tick(core, 0);
        assertEquals(14, hero.state);
        int x = hero.posX;
        // Two RIGHT ticks turn the crouch into a crawl (state 15) and move the hero 11 px in all:
        // 6 on one tick and 5 on the other.
        Play.tick(core, RIGHT);
        Play.tick(core, RIGHT);
        assertEquals(15, hero.state);
        assertEquals("crawling is slower than walking", x + 6 + 5, hero.posX);
    }

    @Test
    public void holdingUpOnAFloorLinkClimbsToTheFloorAboveAndHoldingDownComesBack() throws Exception {
        // stage 2's map links a floor above the ground (collision type 5 on its second collision layer)
        GameCore core = alone(1);
        Hero hero = core.hero;
        assertTrue(core.objectLayer != -1);
        // x 96 stands on the link. After UP the hero is on layer 1 at y 129 (8 * 16 + 1); DOWN
        // brings it back to layer 0 at FLOOR_Y.
        hero.setPosition(96, FLOOR_Y);
        changeFloor(core, UP);
        assertEquals(1, hero.layer);
        assertEquals(8 * 16 + 1, hero.posY);
        changeFloor(core, DOWN);
        assertEquals(0, hero.layer);
        assertEquals(FLOOR_Y, hero.posY);
        hero.setPosition(200, FLOOR_Y);
        changeFloor(core, UP);
        assertEquals("no link here: a plain jump", 0, hero.layer);
    }

    /**
     * Holds the key for six ticks, then waits up to 40 idle ticks until the hero stands still:
     * moveState 0 and state 0.
     */
    private static void changeFloor(GameCore core, int key) {
        for (int i = 0; i < 6; i++) {
            Play.tick(core, key);
        }
        for (int i = 0; i < 40 && (core.hero.moveState != 0 || core.hero.state != 0); i++) {
            Play.tick(core, 0);
        }
    }

    @Test
    public void aWallStopsTheHeroAndAJumpClearsIt() throws Exception {
        GameCore core = alone(1);
        Hero hero = core.hero;
        // From x 440, twenty RIGHT ticks could carry the hero 120 px. Its box's right edge must
        // stay at or before x 480.
        hero.setPosition(440, FLOOR_Y);
        for (int i = 0; i < 20; i++) {
            Play.tick(core, RIGHT);
        }
        assertTrue("stopped before the wall at x 480", hero.posX + hero.box[0] + hero.box[2] <= 480);
        // Key bit 8 is 1 << 3, the '3' key, which oneAndThreeJumpDiagonally shows to be the
        // forward-right jump. Its box's left edge must end past x 496.
        Play.tick(core, 8);
        for (int i = 0; i < 20; i++) {
            Play.tick(core, 0);
        }
        assertTrue("over it", hero.posX + hero.box[0] > 496);
    }

    @Test
    public void theSwordKillsAnEnemyAheadAndScores() throws Exception {
        GameCore core = alone(0);
        Hero hero = core.hero;
        // 30 px ahead is in the sword's reach. The hero's sword state is 7, and the enemy dies on
        // the same tick.
        Actor enemy = enemyAhead(core, 1, 30);
        int score = hero.score;
        Play.tick(core, FIRE);
        assertEquals(7, hero.state);
        assertEquals("it dies", 3, enemy.state);
        // The score added is scaleByMode(4, 100), whatever the difficulty makes of it.
        assertEquals(score + core.scaleByMode(4, 100), hero.score);
        assertEquals("no shuriken", 0, count(core, MeleeEnemy.class));
    }

    @Test
    public void aThrownShurikenKillsAnEnemyBeyondTheSwordsReach() throws Exception {
        final GameCore core = alone(0);
        final Hero hero = core.hero;
        // 150 px ahead is beyond the sword, so FIRE makes a throw instead: the hero takes
        // throwAction and one MeleeEnemy, the shuriken, is listed.
        final Actor enemy = enemyAhead(core, 1, 150);
        int score = hero.score;
        Play.tick(core, FIRE);
        assertEquals(hero.throwAction, hero.state);
        assertEquals(1, count(core, MeleeEnemy.class));
        tickUntil(core, 0, 20, () -> enemy.state == 3);
        assertEquals(score + core.scaleByMode(4, 100), hero.score);
    }

    @Test
    public void atMostFourShurikenFlyAtOnce() throws Exception {
        final GameCore core = alone(0);
        core.hero.setPosition(8, FLOOR_Y); // at the map's left end, so that the first star is still in view
        for (int i = 0; i < 17; i++) {
            Play.tick(core, i % 2 == 0 ? FIRE : 0); // a throw takes 4 ticks: 5 throws
        }
        // FIRE goes down on the even ticks 0 to 16. Because a throw takes 4 ticks, throws start at
        // ticks 0, 4, 8, 12 and 16. The fifth finds four shuriken in flight and adds none.
        assertEquals(4, count(core, MeleeEnemy.class));
        assertEquals(4, core.hero.shotsInFlight);
        tickUntil(core, 0, 60, () -> count(core, MeleeEnemy.class) == 0);
        assertEquals("every star that leaves frees its place", 0, core.hero.shotsInFlight);
    }

    @Test
    public void ninjaMagicKillsTheEnemiesOnScreenOnce() throws Exception {
        final GameCore core = alone(0);
        final Hero hero = core.hero;
        final Actor enemy = enemyAhead(core, 1, 120);
        int score = hero.score;
        // STAR starts the magic, state 19. The hero is back to state 0 once it is over.
        Play.tick(core, STAR);
        assertEquals(19, hero.state);
        tickUntil(core, 0, 200, () -> hero.state == 0);
        assertEquals(3, enemy.state);
        assertEquals(score + core.scaleByMode(4, 100), hero.score);
        // The magic is used up, so a second STAR leaves the hero in state 0.
        Play.tick(core, STAR);
        assertEquals("no magic is left", 0, hero.state);
    }

    @Test
    public void hitsCostHealthThenALifeAndTheLastLifeEndsTheGame() throws Exception {
        final GameCore core = alone(0);
        final Hero hero = core.hero;
        // Code -2 is a bullet, placed on the hero. One tick puts the hero in state 2 with health
        // down from 2 to 1.
        enemyAhead(core, -2, 0); // a bullet
        Play.tick(core, 0);
        assertEquals(2, hero.state);
        assertEquals(1, hero.health);
        // The lambda places a new bullet whenever the list is empty. tickUntil returns -1 when the
        // condition holds: here, when lives falls to 3 from the starting 4.
        int result = tickUntil(core, 0, 400, () -> {
            if (core.entities.size() == 0) {
                enemyAhead(core, -2, 0);
            }
            return hero.lives == 3;
        });
        assertEquals(-1, result);
        assertEquals("a new life starts whole", 2, hero.health);
        // With no lives left, the next lost life ends the game. The condition never holds, so the
        // result is tickUntil's game-over code, -4.
        hero.lives = 0;
        result = tickUntil(core, 0, 600, () -> {
            if (core.entities.size() == 0) {
                enemyAhead(core, -2, 0);
            }
            return false;
        });
        assertEquals("game over", -4, result);
    }

    @Test
    public void everyHundredThousandPointsGiveALifeUpToNine() throws Exception {
        GameCore core = alone(0);
        Hero hero = core.hero;
        // 99990 points leave 4 lives. The last 10 points reach 100000 and give the fifth.
        hero.addScore(99990);
        assertEquals(4, hero.lives);
        hero.addScore(10);
        assertEquals(5, hero.lives);
        // At 150000 no life is added; the next threshold is 200000.
        hero.addScore(50000);
        assertEquals("the next one at 200000", 5, hero.lives);
        // At 9 lives, reaching 200000 adds none: 9 is the cap.
        hero.lives = 9;
        hero.addScore(50000);
        assertEquals(9, hero.lives);
    }

    @Test
    public void oneAndThreeJumpDiagonally() throws Exception {
        final GameCore core = alone(0);
        final Hero hero = core.hero;
        int x = hero.posX;
        // Key 1 << 3 is '3': the hero jumps forward right, facing 2, and covers more than 60 px.
        Play.tick(core, 1 << 3);
        tickUntil(core, 0, 40, () -> hero.moveState == 0);
        assertEquals(2, hero.facing);
        assertTrue("'3' jumps forward right", hero.posX > x + 60);
        tickUntil(core, 0, 10, () -> hero.state == 0); // the landing
        x = hero.posX;
        // Key 1 << 1 is '1': the mirror jump to the left, facing 8.
        Play.tick(core, 1 << 1);
        tickUntil(core, 0, 40, () -> hero.moveState == 0);
        assertEquals(8, hero.facing);
        assertTrue("'1' jumps forward left", hero.posX < x - 60);
    }

    @Test
    public void bumpingIntoAnEnemyKnocksTheHeroBackUnhurt() throws Exception {
        GameCore core = alone(0);
        Hero hero = core.hero;
        int x = hero.posX;
        // An enemy 10 px ahead is touched within three ticks. The hero is knocked back (state 18)
        // with its health still 2.
        enemyAhead(core, 1, 10);
        for (int i = 0; i < 3; i++) {
            Play.tick(core, 0);
        }
        assertEquals(18, hero.state);
        assertEquals(2, hero.health);
        assertTrue("pushed away from the enemy", hero.posX < x);
    }

    @Test
    public void theMagicIsTheStagesKindOrItsUpgradeAndEachKindRunsItsCourse() throws Exception {
        for (int kind = 1; kind < 6; kind++) {
            final GameCore core = alone(0);
            final Hero hero = core.hero;
            // slot = kind % 3 and upgrade = kind / 3, and the magic kind must equal slot + 3 *
            // upgrade. For kind 4: slot 1, upgrade 1 gives 1 + 3 = 4. For kind 2: slot 2, upgrade
            // 0 gives 2.
            hero.slot = kind % 3;
            hero.weaponTypesArr[kind % 3] = (byte) (kind / 3);
            Actor enemy = enemyAhead(core, 1, 120);
            Play.tick(core, STAR);
            assertEquals(kind, hero.magic.kind);
            tickUntil(core, 0, 200, () -> hero.state == 0);
            assertEquals("kind " + kind, 3, enemy.state);
        }
    }

    @Test
    public void magicHitsABossThreeTimes() throws Exception {
        // Stage 2's boss, reached through hud.boss, is moved 100 px ahead so that the magic
        // reaches it. It must lose exactly 3 health.
        final GameCore core = play(2);
        final Hero hero = core.hero;
        Actor boss = core.hud.boss;
        boss.setPosition(hero.posX + 100, boss.posY);
        int health = boss.health;
        Play.tick(core, STAR);
        tickUntil(core, 0, 200, () -> hero.state == 0);
        assertEquals(health - 3, boss.health);
    }

    @Test
    public void theFloorTablesHoldTheHerosFloorWhileExitsHoldEveryFloor() throws Exception {
        final GameCore core = alone(0);
        final Hero hero = core.hero;
        // The placeholder floors hold only floor 0, so on floor 1 the hero finds no floor except
        // at an exit.
        hero.setLevel(1); // the placeholder floors are all floor 0
        short[][][] exits = {hero.leftWallTiles, hero.rightWallTiles, hero.floorTiles};
        for (int i = 0; i < exits.length; i++) {
            // Entry [2][1] of each wall and floor table is -1 for the exit's tile, which holds
            // every floor.
            assertEquals("the exit's tile in each wall and floor table holds every floor", -1, exits[i][2][1]);
        }
        // x 608 is column 38 (38 * 16), an exit cell, so even the floor-1 hero stays at FLOOR_Y.
        hero.setPosition(38 * 16, FLOOR_Y);
        for (int i = 0; i < 5; i++) {
            Play.tick(core, 0);
        }
        assertEquals("an exit cell holds every floor", FLOOR_Y, hero.posY);
        // At x 100, away from the exit, the floor-1 hero falls: state 13, with its y growing below
        // FLOOR_Y.
        hero.setPosition(100, FLOOR_Y);
        Play.tick(core, 0);
        Play.tick(core, 0);
        assertEquals(13, hero.state);
        assertTrue("floor 0 does not hold floor 1", hero.posY > FLOOR_Y);
        // The fall below the map costs one of the 4 lives, and the new life starts on layer 0.
        tickUntil(core, 0, 60, () -> hero.lives == 3); // a fall below the map costs a life
        assertEquals("the next life starts on the stage's floor", 0, hero.layer);
    }

    @Test
    public void theHeroStaysInsideTheMap() throws Exception {
        GameCore core = alone(0);
        Hero hero = core.hero;
        for (int i = 0; i < 10; i++) {
            Play.tick(core, LEFT);
        }
        // At the left end the box's left edge is at x 0: posX + box[0] == 0.
        assertEquals("the left end", -hero.box[0], hero.posX);
        hero.setPosition(600, FLOOR_Y); // the hostages are not rescued: the exit is shut
        for (int i = 0; i < 80; i++) {
            Play.tick(core, RIGHT);
        }
        // At the right end the box's right edge is the map's last pixel: posX + box[0] + box[2] ==
        // mapWidth - 1. The camera stops with the view's right side on the map's edge.
        assertEquals("the right end", Camera.mapWidth - 1 - hero.box[0] - hero.box[2], hero.posX);
        assertEquals("the view stops at the map's end", Camera.mapWidth - Camera.viewWidth, Camera.cameraX);
    }
}
