package SeltaRa;

import static SeltaRa.StageTest.keepOnly;
import static SeltaRa.StageTest.play;
import static SeltaRa.StageTest.tickUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemiesTest {

    static final int FIRE = 0x10000, RIGHT = 0x4000, LEFT = 0x2000, UP = 0x1000;

    /** Creates an actor of the type code through spawnActor and puts it on the hero's floor dx pixels ahead of it */
    static Actor place(GameCore core, int code, int dx) {
        Actor a = core.spawnActor((byte) code);
        a.setPosition(core.hero.posX + dx, core.hero.posY);
        a.setLevel(core.hero.layer);
        core.addActor(a);
        return a;
    }

    /** The first entity of the class on the stage, or null */
    static Actor find(GameCore core, Class c) {
        for (int i = 0; i < core.entities.size(); i++) {
            if (core.entities.get(i).getClass() == c) {
                return (Actor) core.entities.get(i);
            }
        }
        return null;
    }

    /** Walks the hero right, throwing now and then if it fights, until the condition holds */
    static void walkUntil(GameCore core, boolean fight, Play.Condition c) throws Exception {
        for (int i = 0; i < 300 && !c.holds(); i++) {
            Play.tick(core, fight && i % 8 == 0 ? RIGHT | FIRE : RIGHT);
        }
        assertTrue("walking on", c.holds());
    }

    @Test
    public void everyTypeCodeCreatesItsClassWhichTicksAndDraws() throws Exception {
        Object[][] table = {
            {-14, Shrine.class}, {-13, Enemy.class}, {-12, SlidingEnemy.class}, {-11, ChargingEnemy.class},
            {-10, WaypointWalker.class}, {-9, Platform.class}, {-8, ChildSpawner.class}, {-7, JumpingEnemy3.class},
            {-6, RunningEnemy.class}, {-5, WalkingEnemy.class}, {-4, PatternEnemy.class}, {-3, ThrowingStar.class},
            {-2, WalkingEnemy2.class}, {-1, MeleeEnemy.class}, {1, ChaserEnemy.class}, {2, PlayerActor.class},
            {3, JumpingEnemy.class}, {4, GuardEnemy.class}, {5, PatrolEnemy.class}, {6, LeapEnemy.class},
            {7, BonusItem.class}, {8, HitHazard.class}, {9, ArmedBoss.class}, {10, Ninja.class}, {11, Ninja.class},
            {12, Ninja.class}, {13, Guard.class}, {14, ShooterEnemy.class}, {15, ProjectileShooter.class},
            {16, JumpingEnemy4.class}, {17, BobbingEnemy.class}, {18, ShooterEnemy2.class}, {19, BossStage.class},
            {20, MachineBoss.class}, {21, MachinePart.class}, {22, PlatformWalker.class}, {23, EnemyNinja.class},
            {24, ShinobiEnemy.class}, {25, TriggerZone.class}, {26, ExpiringEnemy.class}, {27, ProjectileSpawner.class}};
        GameCore core = play(1);
        for (int t = 0; t < table.length; t++) {
            core.entities.clear();
            int code = ((Integer) table[t][0]).intValue();
            Actor a = place(core, code, 80);
            assertEquals("code " + code, table[t][1], a.getClass());
            // the classes that only their owner creates get one
            if (a instanceof ChildSpawner) {
                ((ChildSpawner) a).leader = core.spawnActor((byte) 19);
            } else if (a instanceof MachinePart) {
                ((MachinePart) a).leader = core.spawnActor((byte) 20);
            } else if (a instanceof Enemy) {
                ((Enemy) a).parent = core.spawnActor((byte) 24);
            }
            try {
                for (int i = 0; i < 12; i++) {
                    Play.tick(core, 0);
                }
            } catch (RuntimeException e) {
                throw new AssertionError("code " + code + ": " + e, e);
            }
        }
    }

    @Test
    public void shootersFireTheirProjectileAndABulletHurtsTheHero() throws Exception {
        // shooter code, attack anim its stage rows give, projectile class
        Object[][] shooters = {{5, 1, ThrowingStar.class}, {14, 2, RunningEnemy.class}, {15, 2, JumpingEnemy3.class},
            {16, 2, WalkingEnemy.class}, {2, 4, WalkingEnemy2.class}};
        GameCore core = play(1);
        for (int s = 0; s < shooters.length; s++) {
            core.entities.clear();
            Actor shooter = place(core, ((Integer) shooters[s][0]).intValue(), 100);
            shooter.attackState = (byte) ((Integer) shooters[s][1]).intValue();
            // the knife thrower turns its back on the hero, so that its knife comes back instead of hitting it
            shooter.facing = shooter instanceof PatrolEnemy ? (byte) 2 : (byte) 8;
            Actor shot = null;
            for (int i = 0; i < 30 && shot == null; i++) {
                shooter.attack();
                Play.tick(core, 0);
                shot = find(core, (Class) shooters[s][2]);
            }
            assertNotNull("code " + shooters[s][0] + " fires", shot);
            if (shot instanceof ThrowingStar) {
                for (int i = 0; i < 15 && shot.velX > 0; i++) {
                    Play.tick(core, 0);
                }
                assertTrue("the knife comes back", shot.velX < 0);
            }
        }
        // the last one, PlayerActor's bullet, flies on at the hero
        int health = core.hero.health;
        for (int i = 0; i < 15 && core.hero.health == health; i++) {
            Play.tick(core, 0);
        }
        assertEquals("the bullet hurts the hero", health - 1, core.hero.health);
    }

    @Test
    public void theHerosShurikenKillsAnEnemyAndScores() throws Exception {
        GameCore core = play(1);
        core.entities.clear();
        Actor enemy = place(core, 1, 100);
        int score = core.hero.score;
        Play.tick(core, FIRE);
        assertNotNull(find(core, MeleeEnemy.class));
        for (int i = 0; i < 20 && enemy.state != 3; i++) {
            Play.tick(core, 0);
        }
        assertEquals(3, enemy.state);
        assertTrue(core.hero.score > score);
    }

    @Test
    public void walkingPastTheHostagesRescuesThem() throws Exception {
        GameCore core = play(1);    // stage 2 asks for two hostages: a BonusItem and a HitHazard on the way
        assertEquals(2, core.hero.hostagesLeft);
        int score = core.hero.score;
        for (int i = 0; i < 60 && core.hero.hostagesLeft > 0; i++) {
            Play.tick(core, RIGHT);
        }
        assertEquals(0, core.hero.hostagesLeft);
        assertTrue("the BonusItem's bonus", core.hero.score > score);
        assertTrue("the HitHazard's shield", core.hero.shielded);
        // a bump while the BonusItem shows its bonus awards nothing more
        GameCore core2 = play(1);
        StageTest.removeEnemies(core2);
        Actor bonus = find(core2, BonusItem.class);
        bonus.takeHit((byte) 2);
        tickUntil(core2, 0, 60, () -> bonus.state >= 4);
        int awarded = core2.hero.score;
        bonus.takeHit((byte) 2);
        tickUntil(core2, 0, 60, () -> core2.entities.indexOf(bonus) < 0);
        assertEquals(awarded, core2.hero.score);
        assertEquals("one hostage left", 1, core2.hero.hostagesLeft);
    }

    @Test
    public void aMissileLandsOnTheFloorRowAndAGuardOnTheExitsTiles() throws Exception {
        GameCore core = play(0);
        core.entities.clear();
        // the floor is row 13
        Platform missile = (Platform) place(core, -9, 100);
        missile.variant = 2;
        missile.setPosition(missile.posX, core.hero.posY - 60);
        tickUntil(core, 0, 30, () -> (missile.contactFlags & 4) != 0);
        assertEquals(13 * 16, missile.posY + missile.box[1] + missile.box[3] - 1);
        // the exit's tiles, columns 37 to 39 of the floor row, hold every floor
        core.hero.setPosition(34 * 16, core.hero.posY);
        Play.tick(core, 0);
        Actor guard = place(core, 13, 0);
        guard.setPosition(38 * 16, core.hero.posY - 40);
        guard.fall();
        tickUntil(core, 0, 60, () -> guard.action == 0);
        assertEquals(13 * 16, guard.posY + guard.box[1] + guard.box[3] - 1);
    }

    @Test
    public void aNinjaCarryingAWeaponDropsAShrineThatGivesItToTheHero() throws Exception {
        GameCore core = play(1);
        core.entities.clear();
        // ProjectileSpawner's ninja row, carrying weapon 3
        core.spawnEntityCarrying(new int[] {11, core.hero.posX + 150, core.hero.posY, 0, 1, 2, 30, 0, 1, 8, 4000}, true, 0, 0, 3);
        Actor ninja = find(core, Ninja.class);
        for (int i = 0; i < 40 && ninja.hitState != 0; i++) {
            Play.tick(core, 0);
        }
        Play.tick(core, FIRE);
        for (int i = 0; i < 20 && ninja.state != 3; i++) {
            Play.tick(core, 0);
        }
        Actor shrine = find(core, Shrine.class);
        assertNotNull(shrine);
        for (int i = 0; i < 20; i++) {
            Play.tick(core, 0);
        }
        // the hero jumps into it
        core.hero.setPosition(shrine.posX, core.hero.posY);
        Play.tick(core, UP);
        for (int i = 0; i < 20 && core.hero.weaponTypesArr[3] == 0; i++) {
            Play.tick(core, 0);
        }
        assertEquals(1, core.hero.weaponTypesArr[3]);
    }

    @Test
    public void aiControllersBringTheirOwnerToTheHeroAndMakeItAttack() throws Exception {
        // a stage row (type, x and y from the hero, 0, aiId, its parameters) and the behaviour code of the
        // owner's attack (-1: the controller only brings it closer)
        Object[][] rows = {
            {new int[] {1, 150, 0, 0, 0, 4, 20, 0, 1, 8, 4000, 30, 0, 300, 0}, 4},    // EnemyChaseAi: to its waypoint, attacks in reach
            {new int[] {11, 150, 0, 0, 1, 2, 30, 0, 1, 8, 4000}, 4},                  // PursuitAi
            {new int[] {1, 150, 0, 0, 2, 4, 20, 0, 1, 8, 4000}, 4},                   // ApproachAi
            {new int[] {17, 150, 0, 0, 3, 16, 20, 0, 1, 8, 4000}, -1},                // ApproachTrigger: hops in
            {new int[] {6, 40, -108, 0, 9, 0, 1, 8, -4, 8, 5, 108, 4000}, 6}};        // ChaseTrigger: drops in, leaps
        for (int r = 0; r < rows.length; r++) {
            GameCore core = play(1);
            core.entities.clear();
            int[] row = (int[]) ((int[]) rows[r][0]).clone();
            row[1] += core.hero.posX;
            row[2] += core.hero.posY;
            core.spawnEntity(row, true, 0, 0);
            Actor a = (Actor) core.entities.get(0);
            int start = Math.abs(a.posX - core.hero.posX) + Math.abs(a.posY - core.hero.posY);
            int closest = start;
            boolean attacked = false;
            for (int i = 0; i < 60 && !attacked; i++) {
                Play.tick(core, 0);
                closest = Math.min(closest, Math.abs(a.posX - core.hero.posX) + Math.abs(a.posY - core.hero.posY));
                attacked = a.action == ((Integer) rows[r][1]).intValue();
            }
            assertTrue("aiId " + row[4] + " brings its owner closer", closest < start);
            assertTrue("aiId " + row[4] + " makes it attack", attacked || ((Integer) rows[r][1]).intValue() < 0);
        }
    }

    @Test
    public void aGuardingEnemyTurnsTheShurikenAside() throws Exception {
        GameCore core = play(1);
        core.entities.clear();
        Actor guard = place(core, 5, 100);      // a PatrolEnemy that is not attacking
        Play.tick(core, FIRE);
        Actor star = find(core, MeleeEnemy.class);
        for (int i = 0; i < 12 && star.state == 1; i++) {
            Play.tick(core, 0);
        }
        assertEquals("the shuriken glances off", 2, star.state);
        assertEquals(1, guard.health);
    }

    @Test
    public void everyShurikenComesBackToTheHerosHandWhenItIsGone() throws Exception {
        GameCore core = play(1);
        core.entities.clear();
        // the hero holds four: a fifth throw works only if each one gone was given back
        for (int n = 0; n < 5; n++) {
            Play.tick(core, FIRE);
            assertNotNull("throw " + n, find(core, MeleeEnemy.class));
            for (int i = 0; i < 40 && core.entities.size() > 0; i++) {
                Play.tick(core, 0);
            }
        }
        assertEquals(0, core.hero.shotsInFlight);
    }

    @Test
    public void aHostageIsRescuedOnlyFromItsFloorAndTheCountStopsAtZero() throws Exception {
        GameCore core = play(1);
        find(core, HitHazard.class).setLevel(1);
        core.hero.hostagesLeft = 0;
        int score = core.hero.score;
        for (int i = 0; i < 40; i++) {
            Play.tick(core, RIGHT);
        }
        assertTrue("the BonusItem on the hero's floor is rescued", core.hero.score > score);
        assertEquals(0, core.hero.hostagesLeft);
        assertFalse("the HitHazard on another floor is not", core.hero.shielded);
    }

    @Test
    public void aNinjaDropsOnlyAWeaponItCarriesAndTheHeroLacks() throws Exception {
        GameCore core = play(1);
        core.entities.clear();
        core.hero.weaponTypesArr[3] = 1;
        int[] row = {11, core.hero.posX + 150, core.hero.posY, 0, 1, 2, 30, 0, 1, 8, 4000};
        core.spawnEntityCarrying(row, true, 0, 0, 3);     // carries weapon 3, which the hero has
        core.spawnEntity(row, true, 0, 0);          // carries nothing
        for (int i = core.entities.size() - 1; i > -1; i--) {
            ((Actor) core.entities.get(i)).takeHit((byte) 8);
        }
        for (int i = 0; i < 10; i++) {
            Play.tick(core, 0);
        }
        assertNull(find(core, Shrine.class));
    }

    @Test
    public void shotsThatLeaveTheViewAreDropped() throws Exception {
        GameCore core = play(1);
        core.entities.clear();
        int[] codes = {-2, -5, -6, -7, -12};
        for (int c = 0; c < codes.length; c++) {
            Actor shot = place(core, codes[c], 60);
            shot.setPosition(shot.posX, shot.posY - 100);     // over the hero's head
            shot.velX = shot.moveSpeed;
        }
        for (int i = 0; i < 40 && core.entities.size() > 0; i++) {
            Play.tick(core, 0);
        }
        assertEquals(0, core.entities.size());
    }

    @Test
    public void theLeaperTheHoppersAndTheFleetingNinjaActFromTheirStageRows() throws Exception {
        // stage 2's LeapEnemy (ChaseTrigger) drops to the floor when the hero comes near, then leaps at it
        GameCore core = play(1);
        keepOnly(core, LeapEnemy.class);
        Actor leaper = find(core, LeapEnemy.class);
        int y = leaper.posY;
        walkUntil(core, false, () -> leaper.state == 4);
        assertTrue(leaper.posY > y);
        // stage 12's BobbingEnemy stays in play until the hero comes near, then hops at it
        GameCore core2 = play(11);
        keepOnly(core2, BobbingEnemy.class);
        Actor hopper = find(core2, BobbingEnemy.class);
        int x = hopper.posX;
        walkUntil(core2, false, () -> hopper.posX < x - 32);
        // stage 14's ShooterEnemy2 launches one when the hero comes near, which flies on
        GameCore core3 = play(13);
        keepOnly(core3, ShooterEnemy2.class);
        walkUntil(core3, false, () -> find(core3, BobbingEnemy.class) != null);
        Actor launched = find(core3, BobbingEnemy.class);
        int x3 = launched.posX;
        tickUntil(core3, 0, 5, () -> launched.posX < x3);
        assertTrue(core3.entities.indexOf(launched) > -1);
        // stage 17's ExpiringEnemy leaps along another floor than the hero's, and is gone after its time, scoring nothing
        GameCore core4 = play(16);
        keepOnly(core4, ExpiringEnemy.class);
        Actor ninja = find(core4, ExpiringEnemy.class);
        int score = core4.hero.score, x4 = ninja.posX;
        for (int i = 0; i < 40; i++) {
            Play.tick(core4, 0);
        }
        ninja.init();   // set up again where it began, it has its whole time anew
        ninja.setPosition(x4, ninja.posY);
        for (int i = 0; i < 60; i++) {
            Play.tick(core4, 0);
        }
        assertTrue(core4.entities.indexOf(ninja) > -1);
        tickUntil(core4, 0, 100, () -> core4.entities.indexOf(ninja) < 0);
        assertTrue(ninja.posX < x4 - 200);
        assertEquals(score, core4.hero.score);
    }

    @Test
    public void triggerZonesBringInThePlatformWalkerAndTheCameosOfTheFirstBosses() throws Exception {
        // stage 1: a PlatformWalker dropped ahead lands and walks at the hero
        GameCore core = play(0);
        StageTest.removeEnemies(core);
        walkUntil(core, false, () -> find(core, PlatformWalker.class) != null);
        Actor walker = find(core, PlatformWalker.class);
        int x = walker.posX;
        tickUntil(core, 0, 30, () -> walker.posY == core.hero.posY && walker.posX < x - 10);
        // then boss00 comes in behind the hero, throws its weapons, and walks off when the hero turns on it
        StageTest.removeEnemies(core);
        walkUntil(core, false, () -> find(core, ArmedBoss.class) != null);
        Actor boss = find(core, ArmedBoss.class);
        tickUntil(core, 0, 60, () -> find(core, PatternEnemy.class) != null);
        int bx = boss.posX;
        tickUntil(core, LEFT, 60, () -> boss.posX < bx - 60);
        // stage 4: boss01 comes in ahead, drops a JumpingEnemy, and flies off when the hero comes under it
        GameCore core2 = play(3);
        StageTest.removeEnemies(core2);
        walkUntil(core2, false, () -> find(core2, BossStage.class) != null);
        Actor ship = find(core2, BossStage.class);
        tickUntil(core2, 0, 60, () -> find(core2, JumpingEnemy.class) != null);
        keepOnly(core2, BossStage.class);
        int y = ship.posY;
        walkUntil(core2, false, () -> ship.posY < y - 20);
    }

    @Test
    public void sixStagesSpawnersSendACarrierThatDropsOneOfTheSixCollectibles() throws Exception {
        int[][] carriers = {{1, 3}, {4, 4}, {7, 5}, {8, 6}, {12, 7}, {16, 8}};      // stage, collectible slot
        int[] stats = new int[20];
        stats[13] = 4;
        for (int c = 0; c < carriers.length; c++) {
            GameCore core = Play.stage(carriers[c][0]);
            stats[11] = carriers[c][0];
            stats[12] = c % 3;          // each difficulty has its spawner row
            core.loadState(stats);
            Play.tickUntilState(core, 2, FIRE, 200);
            StageTest.removeEnemies(core);
            walkUntil(core, true, () -> find(core, Shrine.class) != null);
            Actor shrine = find(core, Shrine.class);
            for (int i = 0; i < 20; i++) {
                Play.tick(core, 0);
            }
            // the hero jumps into it
            core.hero.setPosition(shrine.posX, core.hero.posY);
            int slot = carriers[c][1];
            tickUntil(core, UP, 20, () -> core.hero.weaponTypesArr[slot] == 1);
            stats = core.saveState();
        }
        assertEquals("all six collectibles are saved", "[1, 1, 1, 1, 1, 1]", java.util.Arrays.toString(java.util.Arrays.copyOf(stats, 6)));
    }
}
