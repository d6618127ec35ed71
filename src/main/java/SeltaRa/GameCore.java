/*
 * Runs one play session of a side-scrolling stage game as a state machine, and through its second
 * constructor shows a timed startup splash behind a decrypted resource. The caller switches state
 * with setState, which zeroes the state timer and calls runState to free and load resources and
 * pick music; update advances the current state each frame and returns a code, and render draws
 * it. In play (state 2), rows from the map's spawn layer become actors near the camera through
 * spawnEntity, held in entities and tracked by the spawned, removed and spawnIndices arrays so
 * actors that leave the range can be dropped and spawned again later. The splash path reads "/_bb"
 * in the static block, decrypts it with RC4 keyed by a SHA-1 digest, checks a SHA-1 tag, and runs
 * a repaint thread whose end increments activated, the counter that openResource, currentTime and
 * currentDisplayable test.
 */
package SeltaRa;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCore extends Canvas implements Runnable {

    /**
     * Map and camera for the current stage: built and loaded in state 2 and set to null by
     * releaseStageData. Scroll results and view size are read from the static fields of
     * unnamed.Camera, not from this instance.
     */
    public unnamed.Camera tileMap;
    /** Indexes of the map's first and second collision layers (-1 when absent) */
    public int baseLayer;
    public int objectLayer;
    /**
     * Set during a play frame when either scroll call leaves a nonzero Camera.deltaX or deltaY.
     * Only on such frames is the cull centre recomputed and the entry table searched for rows to
     * spawn.
     */
    private boolean cameraMoved;

    /**
     * When true, state 2 keeps the loaded map and restores stageData from stageDataOriginal
     * instead of reloading the stage, and keeps the hero's hostage count. The state 2 setup clears
     * it again at its end.
     */
    public boolean reloading;

    /**
     * Incremented when the last data file of an asset group is loaded in loadEntityAssets, so each
     * group adds at most one per load.
     */
    private int loadCount;
    /**
     * Owning menu scene, used here for soft-key labels (taken from its texts table) and nothing
     * else.
     */
    private MenuScene game;
    /**
     * The stage row whose type column is 0, found at the start of state 2. It carries the hero's
     * start data and the go-marker data; loadHudResources reads columns 10 to 12 from it, so it
     * has to be set before that call. It is set back to null once state 2 setup is done.
     */
    private int[] currentEntry;
    /**
     * Entry rows from the spawn layer. For actors, column 0 is the type (0 means nothing to
     * spawn), columns 1 and 2 the position, column 3 a level and column 4 the AI id, with the rest
     * laid out as loadEntityParams reads them.
     */
    private int[][] stageData;
    /**
     * Holds the same array reference as stageData, as the state 2 load assigns one to the other. A
     * type column zeroed through either name stays zero, so a reload that restores stageData from
     * it does not bring those rows back.
     */
    private int[][] stageDataOriginal;
    /**
     * One flag per entry row; set when the row's actor was destroyed, so the camera-driven spawn
     * pass skips the row from then on.
     */
    private boolean[] removed;
    /**
     * One flag per entry row; true while an actor built from that row is meant to be in entities,
     * which stops the spawn pass from creating a second one.
     */
    private boolean[] spawned;
    /**
     * Type recorded for each row when it is spawned.
     */
    private short[] spawnTypes;
    /**
     * Maps a position in entities to the stageData row its actor came from. The two lists must
     * stay aligned: spawning writes at the new actor's list position, and updateActiveSlot shifts
     * later slots down by one whenever an actor is removed.
     */
    private short[] spawnIndices;

    private boolean pendingFlag;

    /**
     * File name prefix for stage maps; state 2 loads prefix + (stageIndex + 1) + ".gms", so stage
     * index 4 loads "shinobi_5.gms".
     */
    private String resourcePrefix;

    /**
     * Drawing layer taken from column 6 of the start row. In stages 0, 3 and 9, render draws the
     * actors on this layer and on the one below it between tile layers.
     */
    private byte maxLayer;

    /**
     * Map size in pixels, copied from the Camera static fields right after the map loads.
     */
    public int mapWidth;
    public int mapHeight;
    /**
     * Index of the map layer whose data holds the entry rows.
     */
    private int spawnLayer;
    public Hero hero;
    /**
     * When false, update does not move the camera from the hero's screen position. State 2 setup
     * sets it back to true.
     */
    public boolean scrolling;
    /**
     * When true, the scroll amounts are still computed but never applied to the map.
     */
    public boolean cameraLocked;

    /**
     * Live actors for the stage. Index i pairs with spawnIndices[i] in non-boss stages, and the
     * hero is held separately in hero.
     */
    public Game.ObjectList entities;

    /**
     * Image sheets are loaded on demand by loadEntityAssets, each only when still null, and set
     * back to null by releaseStageImages. Some pairs read the same file as separate images, for
     * example bonusSheet and bonusAltSheet.
     */
    public Image zako00Sheet;
    public Image zako01Sheet;
    public Image zidanSheet;
    public Image zako02Sheet;
    public Image zako03Sheet;
    public Image zako04Sheet;
    public Image feidaoSheet;
    public Image zako05Sheet;
    public Image bonusSheet;
    public Image bonusAltSheet;
    public Image boss00Sheet;
    public Image zako08ColorASheet;
    public Image zako08Sheet;
    public Image zako08ColorBSheet;
    public Image zako0bSheet;
    public Image zako09Sheet;
    public Image zako09_01Sheet;
    public Image zako0aSheet;
    public Image zako0cSheet;
    public Image zako0cAltSheet;
    public Image zako0dSheet;
    public Image boss01Sheet;
    public Image boss32Sheet;
    public Image boss03Sheet;
    public Image boss040Sheet;
    public Image boss041Sheet;
    public Image boss042Sheet;
    public Image boss043Sheet;
    public Image boss31Sheet;
    public Image biaoSheet;
    public Image bossBulletSheet;
    public Image bossDianwangSheet;
    public Image boss04WindSheet;
    public Image boss04_2AltSheet;
    public Image itemSheet;

    /**
     * Animation data read through openResource on demand by loadEntityAssets. Because openResource
     * returns null until the splash has finished, these loads depend on that order.
     */
    public unnamed.AnimationData zako00Data;
    public unnamed.AnimationData zako01Data;
    public unnamed.AnimationData zidanData;
    public unnamed.AnimationData zako02Data;
    public unnamed.AnimationData zako03Data;
    public unnamed.AnimationData zako04Data;
    public unnamed.AnimationData feidaoData;
    public unnamed.AnimationData zako05Data;
    public unnamed.AnimationData bonusData;
    public unnamed.AnimationData bonusAltData;
    public unnamed.AnimationData boss00Weapon00Data;
    public unnamed.AnimationData boss00Weapon01Data;
    public unnamed.AnimationData boss00Weapon02Data;
    public unnamed.AnimationData boss00BodyData;
    public unnamed.AnimationData boss00HeadData;
    public unnamed.AnimationData zako08Data;
    public unnamed.AnimationData zako0bData;
    public unnamed.AnimationData zako09_00Data;
    public unnamed.AnimationData zako09_01Data;
    public unnamed.AnimationData zako0aData;
    public unnamed.AnimationData zako0cBData;
    public unnamed.AnimationData zako0cAData;
    public unnamed.AnimationData zako0dData;
    public unnamed.AnimationData boss01_02Data;
    public unnamed.AnimationData boss01JitouData;
    public unnamed.AnimationData boss01_01Data;
    public unnamed.AnimationData boss01_00Data;
    public unnamed.AnimationData boss01BaozhaData;
    public unnamed.AnimationData dancangData;
    public unnamed.AnimationData daodanData;
    public unnamed.AnimationData boss02_1Data;
    public unnamed.AnimationData boss02_1RuodianData;
    public unnamed.AnimationData boss03Data;
    public unnamed.AnimationData boss03HeadData;
    public unnamed.AnimationData boss04ProjData;
    public unnamed.AnimationData boss04FlashData;
    public unnamed.AnimationData boss04_1Data;
    public unnamed.AnimationData boss04FenshenData2;
    public unnamed.AnimationData boss04_2Data;
    public unnamed.AnimationData boss04ShadowData;
    public unnamed.AnimationData boss04_3Data;
    public unnamed.AnimationData boss04Shadow2Data;
    public unnamed.AnimationData boss02_0Data;
    public unnamed.AnimationData zako0aWeaponData;
    public unnamed.AnimationData zako09_00WeaponData;
    public unnamed.AnimationData zako09_01WeaponData;
    public unnamed.AnimationData biao1Data;
    public unnamed.AnimationData biao2Data;
    public unnamed.AnimationData boss02_2Data;
    public unnamed.AnimationData boss02_1DianwangData;
    public unnamed.AnimationData boss04WindData;
    public unnamed.AnimationData boss04FenshenData;
    public unnamed.AnimationData boss04ShadowData2;
    public unnamed.AnimationData itemData;

    /**
     * Stage index 0 to 18, used to index goalAreas, the preload table and the music table. Indices
     * 2, 6, 10, 14 and 18 are handled apart: every row spawns at once, nothing is culled, a boss
     * health bar is drawn and clearing leads to state 3.
     */
    public int stageIndex;
    /**
     * Stage screen helper that owns HUD images, the stage map sprite, the go marker and the fade
     * mask; created by loadHudResources.
     */
    StageScreen hud;
    /**
     * Counts play frames while not holding. Each time it reaches 10 it wraps to 0 and one unit of
     * energy is spent.
     */
    private int subTick;
    /**
     * Stage timer, set to 240 at each stage start and shown in the HUD through timeLeft. With one
     * unit spent per 10 unheld frames, 240 units last 2400 such frames.
     */
    private int energy;
    /**
     * When true, the hero's logic is not updated and render blacks out the screen above and below
     * the first boss while panning the camera to it.
     */
    public boolean paused;
    /**
     * Current state: 0 shows the stage intro, 1 the stage map, 6 is a single bridge frame into
     * play, 2 is play, 3 the summary shown after a boss stage, 4 the bonus stage and 5 a
     * three-option menu. Only setState should change it, so that runState runs for the new value.
     */
    public int state;
    /**
     * Row selected in state 5, kept within 0 to 2 by the wrap logic in update.
     */
    private int menuCursor;
    /**
     * Frame counter for the current state; setState zeroes it and each state uses it to time its
     * key prompts.
     */
    private int stateTimer;
    /**
     * Each flag below is paired with a timer that update counts up every state 2 frame while the
     * flag is set, and render uses the timers to blink or time banners.
     */
    private boolean outOfEnergy;
    private int outOfEnergyTimer;
    private boolean introActive;
    private int introTimer;
    private boolean allRescued;
    private int allRescuedTimer;
    private boolean stageCleared;
    private int stageClearedTimer;
    private boolean bossCleared;
    private int bossClearedTimer;
    private boolean finishing;
    private int finishTimer;
    /**
     * When true, subTick is not advanced, so the stage timer does not run down.
     */
    public boolean holding;
    /**
     * 0, 1 or 2; picks the column used in scaleByMode. Any other value makes scaleByMode return 0.
     */
    public byte difficulty;
    /**
     * 0 or 1; chooses which hero sprite files state 2 loads, and is written to saved[10].
     */
    public byte heroType;
    /**
     * Bonus stage object for state 4; created in runState and released when its update reports
     * that it is done.
     */
    private BonusStage bonusStage;
    /**
     * Fifteen-slot array shared with the caller. loadState keeps the reference, saveState writes
     * into it, and state 2 reads weapons, lives and score back from it.
     */
    private int[] saved;
    /**
     * One row per stage index holding x1, y1, x2, y2 and a layer; boss-stage rows are all zero and
     * are never read, since render skips the goal check in those stages.
     */
    private int[][] goalAreas;

    /**
     * Centre of the camera view, used as the cull origin. A row or actor is in range when |x -
     * cullX| <= cullW and |y - cullY| <= cullH; for example a view 240 wide at cameraX 100 gives
     * cullX 220 and cullW 480, so x from -260 to 700 is in range.
     */
    private int cullX;
    private int cullY;
    /**
     * Twice the view size, fixed when the stage's first actors spawn; the centre moves with the
     * camera but this extent does not.
     */
    private int cullW;
    private int cullH;
    /**
     * Scratch list reused by drawLayer to collect the actors of one layer; it is emptied again
     * after each use.
     */
    private Game.ObjectList layerList;

    /**
     * Twenty strings built from the first 80 bytes of the decrypted blob, each the decimal form of
     * a big-endian int. paint then passes one per frame through decodeString, and the check
     * methods hash them.
     */
    private static String[] checkStrings;
    /**
     * First the raw bytes of the "/_bb" resource, then the decrypted payload, then null once
     * loadSplash has cut the logo image out of it.
     */
    private static byte[] data;
    /**
     * Index of the next checkStrings entry that paint will pass through decodeString; stops at 20.
     */
    private int decodeIndex = 0;
    /**
     * Milliseconds per splash frame. With maxTime 2048 and each shown frame adding 64 to elapsed,
     * the splash lasts 32 shown frames.
     */
    private int frameDelay;
    private long maxTime;
    /**
     * Splash time counted in whole frames of frameDelay. It ends at exactly 2048, and the check
     * methods subtract it from a string hash.
     */
    private static long elapsed;
    /**
     * The running MIDlet, kept so the splash can reach its Display, end it with notifyDestroyed,
     * or hand over to it in finishSplash.
     */
    private static MIDlet midlet;
    private Image logoImage;
    /**
     * Required value of the blob's first byte; decryptBlob rejects any blob whose first byte
     * differs.
     */
    private byte versionTag = 2;
    /**
     * RC4 permutation, filled by rc4Init and then shuffled by each rc4Crypt call.
     */
    private final byte[] rc4State = new byte[256];
    /**
     * RC4 positions i and j, kept between rc4Crypt calls so that consecutive calls continue one
     * keystream.
     */
    private int rc4I;
    private int rc4J;
    /**
     * SHA-1 running state: the five chaining words, the count of hashed bits, the fill of the
     * partial block and the block and word buffers.
     */
    private int shaA;
    private int shaB;
    private int shaC;
    private int shaD;
    private int shaE;
    private long shaLength;
    private int shaOffset;
    private byte[] shaBuffer;
    private int[] shaWords;
    /**
     * Zero until the splash thread ends and calls activate. openResource, currentTime,
     * currentDisplayable and paint test it for at least 1.
     */
    private static int activated;
    /**
     * Fixed comparison values; check3, check17 and check19 compare guard3, guard17 and guard19
     * against a string hash minus elapsed.
     */
    private static int guard0 = -746064438;
    private static long guard1 = 19526;
    private static int guard2 = 466668252;
    private static long guard3 = -1814324598;
    private static int guard4 = 1788025160;
    private static long guard5 = -2125584492;
    private static int guard6 = 2041162680;
    private static long guard7 = -1312988850;
    private static int guard8 = -1814324598;
    private static long guard9 = -126577053;
    private static int guard10 = 307443686;
    private static long guard11 = 307443686;
    private static int guard12 = 183730398;
    private static long guard13 = 19526;
    private static int guard14 = 1319798952;
    private static long guard15 = -804438582;
    private static int guard16 = -1867857405;
    private static long guard17 = -1938690742;
    private static int guard18 = 299178279;
    private static long guard19 = -531976851;

    static {
        // Runs once when the class loads: it allocates the string slots and a 2058-byte buffer and
        // fills the buffer from the "/_bb" resource. Any exception is swallowed; loadSplash later
        // ends the MIDlet if the bytes cannot be decrypted.
        checkStrings = new String[20];
        data = new byte[2058];
        activated = 0;
        byte[] array = new byte[2058];
        try {
            // "".getClass() is String.class, and the leading slash makes the path absolute, so the
            // resource is looked up at the root of the application's resources.
            InputStream input = "".getClass().getResourceAsStream("/_bb");
            input.read(GameCore.data);
            input.close();
        } catch (Exception ex) {}
    }

    /**
     * Scales a value v by the current difficulty using the rule chosen by mode. Modes 0, 3 and 5
     * return v unchanged; mode 1 gives 1, v, v+1; mode 2 gives v/2, v, 1.5v; modes 4 and 7 give
     * v/2, v, 2v; mode 6 gives v, v, 2v. For example mode 2 with v 8 yields 4, 8 or 12 for
     * difficulty 0, 1 or 2. An unknown mode or difficulty falls through to 0.
     */
    public final int scaleByMode(int mode, int v) {
        switch (mode) {
            case 0:
                switch (this.difficulty) {
                    case 0:
                    case 1:
                    case 2:
                        return v;
                }
                break;

            // Used for enemy health: an hp of 3 becomes 1, 3 or 4 across the three difficulties.
            case 1:
                switch (this.difficulty) {
                    case 0:
                        return 1;
                    case 1:
                        return v;
                    case 2:
                        return v + 1;
                }
                break;
                
            case 2:
                switch (this.difficulty) {
                    case 0:
                        return v >> 1;
                    case 1:
                        return v;
                    case 2:
                        return v + (v >> 1);
                }
                break;
                
            case 3:
                switch (this.difficulty) {
                    case 0:
                        return v;
                    case 1:
                        return v;
                    case 2:
                        return v;
                }
                break;
                
            case 4:
                switch (this.difficulty) {
                    case 0:
                        return v >> 1;
                    case 1:
                        return v;
                    case 2:
                        return v << 1;
                }
                break;
                
            case 5:
                switch (this.difficulty) {
                    case 0:
                        return v;
                    case 1:
                        return v;
                    case 2:
                        return v;
                }
                break;
                
            // Used for the extra-life score step: 10 becomes 10, 10 or 20, times 10000 where the
            // caller uses it.
            case 6:
                switch (this.difficulty) {
                    case 0:
                        return v;
                    case 1:
                        return v;
                    case 2:
                        return v << 1;
                }
                break;
                
            // Used for the points earned per energy unit at stage clear: 30 becomes 15, 30 or 60.
            case 7:
                switch (this.difficulty) {
                    case 0:
                        return v >> 1;
                    case 1:
                        return v;
                    case 2:
                        return v << 1;
                }
                break;
        }
        // Reached when mode is outside 0 to 7 or difficulty is outside 0 to 2.
        return 0;
    }

    /**
     * Keeps the shared array and reads stage, difficulty, hero type and stateMode from slots 11,
     * 12, 10 and 9. The array is dereferenced at once, so it must not be null and must have at
     * least 15 slots.
     */
    public final void loadState(int[] saved) {
        this.saved = saved;
        this.stageIndex = this.saved[11];
        this.difficulty = (byte) this.saved[12];
        this.heroType = (byte) this.saved[10];
        this.stateMode = (byte) this.saved[9];
    }

    /**
     * Writes the hero's run data into the shared array and returns that same array. The nine
     * weapon slots are stored rotated: saved[0..5] hold weaponTypesArr[3..8] and saved[6..8] hold
     * weaponTypesArr[0..2], which is the order the state 2 restore reads them back in. Requires
     * hero to exist.
     */
    public final int[] saveState() {
        this.saved[0] = this.hero.weaponTypesArr[3];
        this.saved[1] = this.hero.weaponTypesArr[4];
        this.saved[2] = this.hero.weaponTypesArr[5];
        this.saved[3] = this.hero.weaponTypesArr[6];
        this.saved[4] = this.hero.weaponTypesArr[7];
        this.saved[5] = this.hero.weaponTypesArr[8];
        this.saved[6] = this.hero.weaponTypesArr[0];
        this.saved[7] = this.hero.weaponTypesArr[1];
        this.saved[8] = this.hero.weaponTypesArr[2];
        this.saved[9] = this.stateMode;
        this.saved[10] = this.heroType;
        this.saved[11] = this.stageIndex;
        this.saved[12] = this.difficulty;
        this.saved[13] = this.hero.lives;
        this.saved[14] = this.hero.score;
        return this.saved;
    }

    /**
     * Mode byte carried through the save array at slot 9.
     */
    private byte stateMode;

    /**
     * Builds the goal table, reads the save data, creates the entity list and HUD, and enters the
     * first state. Stage indices 0, 3, 7, 11 and 15 open with the stage intro (state 0); the
     * others go straight to the stage map (state 1).
     */
    public GameCore(final MenuScene game, final int[] saved) {
        this.pendingFlag = false;
        this.resourcePrefix = "shinobi_";
        this.scrolling = true;
        this.cameraLocked = false;
        this.heroType = 1;
        // goal area per stage: x1, y1, x2, y2, layer
        this.goalAreas = new int[][] {
            { 1756, 0, 1904, 288, 0 },
            { 1900, 0, 2048, 272, 0 },
            new int[5],
            { 1888, 0, 2048, 112, 0 },
            { 0, 0, 228, 192, 4 },
            { 1916, 0, 2048, 144, 0 },
            new int[5],
            { 1804, 0, 2048, 336, 0 },
            { 828, 768, 992, 992, 0 },
            { 1916, 0, 2048, 320, 0 },
            new int[5],
            { 1852, 0, 2048, 224, 0 },
            { 1900, 0, 2048, 352, 0 },
            { 1916, 0, 2048, 240, 0 },
            new int[5],
            { 1836, 0, 2048, 256, 0 },
            { 1868, 0, 2048, 224, 0 },
            { 1952, 0, 2048, 128, 1 },
            new int[5]
        };
        // Created before any state runs, because drawLayer uses it as a scratch list on every
        // frame in stages 0, 3 and 9.
        this.layerList = new Game.ObjectList();
        // Must run before the stage test below, which reads the stageIndex set here.
        this.loadState(saved);
        this.game = game;
        this.entities = new Game.ObjectList();
        // state is still 0 here, so this only creates the HUD and its mask image; setState below
        // needs hud to exist.
        this.loadHudResources();
        if (this.stageIndex != 0 && this.stageIndex != 3 && this.stageIndex != 7 && this.stageIndex != 11 && this.stageIndex != 15) {
            this.setState(1);
            return;
        }
        this.setState(0);
    }

    /**
     * Called by setState after the new state is stored. The first switch frees the previous
     * state's resources and loads what the new state needs; the second picks music for it: a stage
     * track in play, nothing in the bonus stage, and a stop everywhere else.
     */
    public final void runState() {
        switch (this.state) {
            // Stage intro: frees the map, stage images and bonus stage, then loads the two intro
            // images 12.png and 13.png from the HUD base path. starCount starts at 0, and render
            // increases it frame by frame.
            case 0: {
                this.releaseStageData();
                this.releaseStageImages();
                this.releaseBonusStage();
                this.game.setSoftKeys(null, null);
                final StageScreen hud = this.hud;
                hud.stage = this.stageIndex;
                hud.faceImages = new Image[2];
                hud.starCount = 0;
                if (hud.faceImages[0] == null) {
                    hud.faceImages[0] = Game.ResourceLoader.loadImage(hud.basePath + 12 + ".png");
                }
                if (hud.faceImages[1] == null) {
                    hud.faceImages[1] = Game.ResourceLoader.loadImage(hud.basePath + 13 + ".png");
                }
                this.hud.resetMask(false);
                break;
            }

            // Stage map: frees everything including actors, then has the HUD load the map screen
            // for this stage index.
            case 1: {
                this.releaseStageData();
                this.releaseStageImages();
                this.clearEntities();
                this.releaseBonusStage();
                this.game.setSoftKeys(null, null);
                this.hud.loadStage(this.stageIndex);
                this.hud.resetMask(false);
                break;
            }

            // Play: either a quick restart on the loaded map or a full load, then the hero is
            // placed from the start row and all per-stage flags are reset.
            case 2: {
                if (this.reloading) {
                    // Restart path: the map and images stay loaded. Because both fields name one
                    // array, rows already zeroed during play stay zeroed, so removed pickups and
                    // hazards of types 4, 5, 7 and 8 are not restored.
                    this.stageData = this.stageDataOriginal;
                    this.clearEntities();
                } else {
                    this.releaseStageData();
                    this.releaseStageImages();
                    this.clearEntities();
                    this.releaseBonusStage();
                    // Full path: HUD images are dropped and the heap collected twice before the
                    // map and sprites load, so the old and new stage assets are not held in memory
                    // at the same time.
                    this.hud.releaseResources();
                    System.gc();
                    this.hud.icons = null;
                    System.gc();
                    this.tileMap = new unnamed.Camera();
                    this.tileMap.load(this.resourcePrefix + (this.stageIndex + 1) + ".gms");
                    // Collision layer indices are looked up on the freshly loaded map, which is
                    // why these are read after load.
                    this.baseLayer = this.tileMap.findCollisionLayer(0);
                    this.objectLayer = this.tileMap.findCollisionLayer(1);
                    this.mapWidth = unnamed.Camera.mapWidth;
                    this.mapHeight = unnamed.Camera.mapHeight;
                    // The entry rows come from the map's spawn layer, and stageDataOriginal keeps
                    // the same reference for later restarts.
                    this.spawnLayer = this.tileMap.findSpawnLayer();
                    this.loadStageSprites();
                    this.stageData = this.tileMap.getLayerData(this.spawnLayer);
                    this.stageDataOriginal = this.stageData;
                }
                // The hero and its sprites are built only the first time play starts for this
                // GameCore; later starts only call init on the existing hero.
                if (this.hero == null) {
                    this.hero = new Hero(this);
                    final unnamed.AnimatedSprite bodySprite = new unnamed.AnimatedSprite();
                    final unnamed.AnimatedSprite effectSprite = new unnamed.AnimatedSprite();
                    if (this.heroType == 0) {
                        bodySprite.loadImage("/Hero/ninjia.png");
                        // The .dat streams come through openResource, which returns null until the
                        // splash has finished.
                        bodySprite.readStream(openResource(Runtime.getRuntime().getClass(), "/Hero/ninjia.dat"));
                        this.hero.sprite = bodySprite;
                    } else if (this.heroType == 1) {
                        bodySprite.loadImage("/Hero/nvren.png");
                        bodySprite.readStream(openResource(Runtime.getRuntime().getClass(), "/Hero/nvren.dat"));
                        this.hero.sprite = bodySprite;
                    }
                    effectSprite.loadImage("/Hero/effect.png");
                    effectSprite.readStream(openResource(Runtime.getRuntime().getClass(), "/Hero/effect.dat"));
                    this.hero.effectSprite = effectSprite;
                    this.hero.shadowImage = Game.ResourceLoader.loadImage("/Hero/shadow.png");
                    // Preloads the assets of type -1 along with the hero.
                    this.loadEntityAssets((byte)(-1));
                    this.hero.init();
                    // Restores lives, score and weapons from the shared array, using the same
                    // rotated weapon order that saveState writes.
                    if (this.saved != null) {
                        this.hero.lives = this.saved[13];
                        this.hero.score = this.saved[14];
                        // Counts the extra lives already earned from the score. At difficulty 0 or
                        // 1 the step is 10 * 10000 = 100000, so a score of 250000 gives 2; at
                        // difficulty 2 the step is 200000, giving 1.
                        this.hero.extraLives = this.saved[14] / (this.hero.stage.scaleByMode(6, 10) * 10000);
                        this.hero.weaponTypesArr[0] = (byte) this.saved[6];
                        this.hero.weaponTypesArr[1] = (byte) this.saved[7];
                        this.hero.weaponTypesArr[2] = (byte) this.saved[8];
                        this.hero.weaponTypesArr[3] = (byte) this.saved[0];
                        this.hero.weaponTypesArr[4] = (byte) this.saved[1];
                        this.hero.weaponTypesArr[5] = (byte) this.saved[2];
                        this.hero.weaponTypesArr[6] = (byte) this.saved[3];
                        this.hero.weaponTypesArr[7] = (byte) this.saved[4];
                        this.hero.weaponTypesArr[8] = (byte) this.saved[5];
                    }
                } else {
                    this.hero.init();
                }
                // Finds the hero start row, the first row with type 0. The stage data must contain
                // one: otherwise currentEntry is null and the camera setup below throws.
                for (int i = 0; i < this.stageData.length; ++i) {
                    if (this.stageData[i][0] == 0) {
                        this.currentEntry = this.stageData[i];
                        break;
                    }
                }
                // Called now that state is 2 and currentEntry is set, so it builds the go marker
                // from columns 10 to 12 of the start row.
                this.loadHudResources();
                this.hero.magic.reset();
                // Places the camera so the hero start lands at screen offset (91, 176); a start at
                // (500, 300) puts the camera at (409, 124).
                this.tileMap.setCamera(this.currentEntry[1] - 91, this.currentEntry[2] - 176);
                // Runs after the camera is placed, because the spawn window is computed from the
                // camera position.
                this.spawnInitialEntities();
                this.hero.setPosition(this.currentEntry[1], this.currentEntry[2]);
                // Start row layout: column 3 is the throw action, 4 the layer and level, 5 the
                // facing, 6 the top draw layer, 7 the hostage count, 8 the slot and 9 the mode.
                this.hero.throwAction = (byte) this.currentEntry[3];
                this.hero.layer = (short) this.currentEntry[4];
                this.hero.setLevel(this.currentEntry[4]);
                this.hero.startFacing = this.hero.facing = (byte) this.currentEntry[5];
                this.maxLayer = (byte) this.currentEntry[6];
                // On a restart the hostage count carries over, so hostages already rescued stay
                // rescued.
                if (!this.reloading) {
                    this.hero.hostagesLeft = (byte) this.currentEntry[7];
                }
                this.hero.slot = this.currentEntry[8];
                this.hero.mode = this.currentEntry[9];
                this.currentEntry = null;
                this.paused = false;
                // Resets the stage timer and every banner flag and timer so the new attempt starts
                // clean.
                this.energy = 240;
                this.scrolling = true;
                this.outOfEnergy = false;
                this.outOfEnergyTimer = 0;
                this.introActive = true;
                this.introTimer = 0;
                this.allRescued = false;
                this.allRescuedTimer = 0;
                this.stageCleared = false;
                this.stageClearedTimer = 0;
                this.bossCleared = false;
                this.bossClearedTimer = 0;
                this.finishing = false;
                this.finishTimer = 0;
                this.holding = false;
                // Hero and actor sprites start paused; update releases them after the 30-frame
                // intro.
                this.setHeroPaused(true);
                this.setEntitiesPaused(true);
                this.game.setSoftKeys(null, this.game.texts[0][0]);
                this.hud.resetMask(false);
                this.reloading = false;
                break;
            }

            case 3: {
                this.releaseStageData();
                this.releaseStageImages();
                this.releaseBonusStage();
                this.game.setSoftKeys(null, null);
                this.hud.loadSpecialStage(this.stageIndex);
                this.hud.resetMask(false);
                break;
            }

            // Bonus stage: frees the map and stage images and builds a BonusStage whose type comes
            // from the boss stage just finished: index 6 gives 1, 10 gives 2, 14 gives 3, 18 gives
            // 4 and anything else 0.
            case 4: {
                this.releaseStageData();
                this.releaseStageImages();
                this.game.setSoftKeys(null, this.game.texts[0][0]);
                int bonusType = 0;
                if (this.stageIndex == 6) {
                    bonusType = 1;
                } else if (this.stageIndex == 10) {
                    bonusType = 2;
                } else if (this.stageIndex == 14) {
                    bonusType = 3;
                } else if (this.stageIndex == 18) {
                    bonusType = 4;
                }
                this.bonusStage = new BonusStage(this, bonusType);
                this.hud.resetMask(false);
                break;
            }

            // Option menu: only clears the soft keys and resets the mask.
            case 5: {
                this.game.setSoftKeys(null, null);
                this.hud.resetMask(false);
                break;
            }

            // Bridge frame between the stage map and play: it only sets a soft key label, and
            // update moves on to state 2 on the next frame.
            case 6: {
                this.game.setSoftKeys(this.game.texts[1][0], null);
                break;
            }
        }
        // Music. Only play starts a track and the bonus stage leaves whatever is playing; every
        // other state stops the background music.
        switch (this.state) {
            case 2: {
                this.hud.releaseResources();
                int bgm = 1;
                // Each stage index 0 to 18 appears in exactly one group below; for example stage 8
                // plays track 3 and stage 6 track 6. The initial 1 only covers indices outside
                // that range.
                if (this.stageIndex == 0 || this.stageIndex == 5 || this.stageIndex == 11 || this.stageIndex == 16) {
                    bgm = 1;
                } else if (this.stageIndex == 1 || this.stageIndex == 7 || this.stageIndex == 12 || this.stageIndex == 17) {
                    bgm = 2;
                } else if (this.stageIndex == 3 || this.stageIndex == 8 || this.stageIndex == 13) {
                    bgm = 3;
                } else if (this.stageIndex == 4 || this.stageIndex == 9 || this.stageIndex == 15) {
                    bgm = 4;
                } else if (this.stageIndex == 2 || this.stageIndex == 10 || this.stageIndex == 14 || this.stageIndex == 18) {
                    bgm = 5;
                } else if (this.stageIndex == 6) {
                    bgm = 6;
                }
                Game.SoundManager.getInstance().playBgm(bgm, true);
                break;
            }

            case 1: {
                Game.SoundManager.getInstance().stopBgm();
                break;
            }

            case 3: {
                Game.SoundManager.getInstance().stopBgm();
                break;
            }

            case 5: {
                Game.SoundManager.getInstance().stopBgm();
                break;
            }

            case 6: {
                Game.SoundManager.getInstance().stopBgm();
                break;
            }

            case 4: {
                break;
            }

            case 0: {
                Game.SoundManager.getInstance().stopBgm();
                break;
            }

            default: {
                Game.SoundManager.getInstance().stopBgm();
                break;
            }
        }
    }

    /**
     * Sizes the tracking arrays to the entry table and spawns the first actors. entities has
     * already been cleared by runState, so the slot counter matches each new actor's list
     * position.
     */
    private void spawnInitialEntities() {
        this.removed = new boolean[this.stageData.length];
        this.spawned = new boolean[this.stageData.length];
        this.spawnTypes = new short[this.stageData.length];
        this.spawnIndices = new short[this.stageData.length];
        // The cull centre is the middle of the view and the extent twice the view size; update
        // later moves the centre but keeps this extent for the rest of the stage.
        this.cullX = unnamed.Camera.cameraX + (unnamed.Camera.viewWidth >> 1);
        this.cullY = unnamed.Camera.cameraY + (unnamed.Camera.viewHeight >> 1);
        this.cullW = unnamed.Camera.viewWidth << 1;
        this.cullH = unnamed.Camera.viewHeight << 1;
        int slot = 0;
        // Boss stages spawn every row at once (spawnEntity skips type 0) without filling the
        // tracking arrays, since update never culls or respawns in those stages.
        if (this.stageIndex == 2 || this.stageIndex == 6 || this.stageIndex == 10 || this.stageIndex == 14 || this.stageIndex == 18) {
            final int[][] entries = this.stageData;
            try {
                for (int i = 0; i < entries.length; ++i) {
                    this.spawnEntity(entries[i], true, 0, 0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            for (int i = 0; i < this.stageData.length; ++i) {
                if (this.stageData[i][0] != 0) {
                    // A row is spawned only if its position lies within the cull window around the
                    // view centre.
                    if (Math.abs(this.stageData[i][1] - this.cullX) <= this.cullW && Math.abs(this.stageData[i][2] - this.cullY) <= this.cullH) {
                        this.spawnTypes[i] = (short) this.stageData[i][0];
                        this.spawned[i] = true;
                        // Records which row this actor came from at its position in entities, for
                        // updateActiveSlot to use when the actor is removed.
                        this.spawnIndices[slot] = (short) i;
                        this.spawnEntity(this.stageData[i], true, 0, 0);
                        ++slot;
                    }
                }
            }
        }
    }

    /**
     * Updates the tracking after the actor at list position slot was removed. destroyed true marks
     * its row as removed for good; false clears both flags so the row can spawn again when the
     * camera comes back. In both cases later slots shift down one place to stay aligned with
     * entities after removeAt.
     */
    private void updateActiveSlot(final short slot, final boolean destroyed) {
        if (slot >= this.spawnIndices.length) {
            return;
        }
        if (destroyed) {
            this.removed[this.spawnIndices[slot]] = true;
            this.spawned[this.spawnIndices[slot]] = false;
            // Rows of types 4, 5, 7 and 8 also get their type set to 0. As both fields name one
            // array, the spawn pass and any later restart then skip the row.
            if (this.stageData[this.spawnIndices[slot]][0] == 4 || this.stageData[this.spawnIndices[slot]][0] == 5  ||
                this.stageData[this.spawnIndices[slot]][0] == 7 || this.stageData[this.spawnIndices[slot]][0] == 8) {
                this.stageDataOriginal[this.spawnIndices[slot]][0] = 0;
            }
            // Copies each slot from the next one up to the second-to-last slot; the last slot
            // keeps its old value, which is fine because it lies past the end of the shortened
            // list.
            for (short i = slot; i < this.stageData.length - 1; ++i) {
                this.spawnIndices[i] = this.spawnIndices[i + 1];
            }
        } else {
            this.removed[this.spawnIndices[slot]] = false;
            this.spawned[this.spawnIndices[slot]] = false;
            for (short i = slot; i < this.stageData.length - 1; ++i) {
                this.spawnIndices[i] = this.spawnIndices[i + 1];
            }
        }
    }

    /**
     * Advances the current state by one frame and returns -1, or the new stage index when a stage
     * is finished, -4 once the finishing sequence has run for 30 frames, or -5 after the summary
     * of stage 18. Several branches call setState, which resets stateTimer.
     */
    public final int update() {
        int result = -1;
        switch (this.state) {
            // Stage intro: input is ignored for the first 30 frames, and the prompt is set once at
            // frame 30. After that, any of three key bits moves on to the stage map.
            case 0: {
                ++this.stateTimer;
                if (this.stateTimer >= 30) {
                    if (this.stateTimer == 30) {
                        this.game.setSoftKeys(this.game.texts[1][0], null);
                    }
                    if ((Game.KeyState.pressed & 0x20) != 0x0 || (Game.KeyState.pressed & 0x20000) != 0x0 || (Game.KeyState.pressed & 0x10000) != 0x0) {
                        this.setState(1);
                        break;
                    }
                    break;
                } else {
                    break;
                }
            }

            // Stage map: the same pattern with a 20-frame lockout, then the keys lead to the
            // bridge state 6.
            case 1: {
                ++this.stateTimer;
                if (this.stateTimer >= 20) {
                    if (this.stateTimer == 20) {
                        this.game.setSoftKeys(this.game.texts[1][0], null);
                    }
                    if ((Game.KeyState.pressed & 0x20) != 0x0 || (Game.KeyState.pressed & 0x20000) != 0x0 || (Game.KeyState.pressed & 0x10000) != 0x0) {
                        this.setState(6);
                        break;
                    }
                    break;
                } else {
                    break;
                }
            }

            // Spends exactly one update in state 6, so render advances the map sprite by one frame
            // before play begins.
            case 6: {
                this.setState(2);
                break;
            }

            case 2: {
                // The game itself runs only while none of the intro, clear, finishing or
                // out-of-energy sequences is active; the timer block after it runs every frame.
                if (!this.introActive && !this.stageCleared && !this.bossCleared && !this.finishing && !this.outOfEnergy) {
                    if (!holding) ++subTick;
                    if (subTick >= 10) {
                        subTick = 0;
                        // One unit every 10 unheld frames. Energy goes below zero only one step
                        // after reaching 0, so the timer shows 0 for a full 10 frames before
                        // outOfEnergy is set.
                        --energy;
                        if (energy < 0) {
                            energy = 0;
                            outOfEnergy = true;
                        }
                    }
                    boolean cleared = false;
                    // A hero in state 20 or 33 whose sprite animation has finished ends the stage;
                    // both clear flags are set together, so their timers advance in step.
                    if (hero.state == 20) {
                        if (hero.sprite.isFinished()) cleared = true;
                    } else if (hero.state == 33 && hero.sprite.isFinished()) {
                        cleared = true;
                    }
                    if (cleared) {
                        stageCleared = true;
                        bossCleared = true;
                        if (this.stageIndex == 2 || this.stageIndex == 6 || this.stageIndex == 10 || this.stageIndex == 14 || this.stageIndex == 18) {
                            Game.SoundManager.getInstance().playBgm(9, false);
                        } else {
                            Game.SoundManager.getInstance().playBgm(8, false);
                        }
                        // 5000 points bonus when the hero still has specials at clear.
                        if (this.hero.specialCount > 0) {
                            this.hero.addScore(5000);
                        }
                    }
                    // Horizontal scroll keeps the hero inside a band of screen positions that
                    // depends on facing. Example: facing 2, screenX 100, velX 0 and moveSpeed 4
                    // give a scroll of 4; with facing 2 and screenX 40 the scroll is -4.
                    if (scrolling) {
                        cameraMoved = false;
                        int scrollX = 0;
                        if (hero.facing == 2 && hero.screenX > 96) {
                            scrollX = hero.velX == 0 ? hero.moveSpeed : hero.velX;
                        } else if (hero.facing == 2 && hero.screenX < 48) {
                            scrollX = -hero.moveSpeed;
                        } else if (hero.facing == 8 && hero.screenX < 144) {
                            scrollX = hero.velX == 0 ? -hero.moveSpeed : hero.velX;
                        } else if (hero.facing == 8 && hero.screenX > 192) {
                            scrollX = hero.moveSpeed;
                        }
                        if (!cameraLocked) tileMap.scroll(scrollX, 0);
                        if (unnamed.Camera.deltaX != 0) cameraMoved = true;
                        int scrollY = 0;
                        // For hero states 14, 15, 6, 8 and 10 the vertical band is screenY 45 to
                        // 91; otherwise it is 137 to 182. A zero velY asks for 50 pixels, which
                        // the clamp below cuts to 10, so the camera catches up by at most 10
                        // pixels a frame.
                        if (hero.state == 14 || hero.state == 15 || hero.state == 6
                         || hero.state == 8 || hero.state == 10) {
                            if (hero.velY >= 0 && hero.screenY >= 91) {
                                scrollY = (hero.velY == 0) ? 50 : hero.velY;
                            } else if (hero.velY < 0 && hero.screenY <= 45) {
                                scrollY = hero.velY;
                            } else if (hero.velY >= 0 && hero.screenY <= 45) {
                                scrollY = (hero.velY == 0) ? -50 : (-hero.velY);
                            } else if (hero.velY < 0 && hero.screenY >= 91) {
                                scrollY = -hero.velY;
                            }
                        } else if (hero.velY < 0 && hero.screenY >= 182) {
                            scrollY = -hero.velY;
                        } else if (hero.velY >= 0 && hero.screenY >= 182) {
                            scrollY = (hero.velY == 0) ? 50 : hero.velY;
                        } else if (hero.velY < 0 && hero.screenY <= 137) {
                            scrollY = hero.velY;
                        } else if (hero.velY >= 0 && hero.screenY <= 137) {
                            scrollY = (hero.velY == 0) ? -50 : (-hero.velY);
                        }
                        // The ±10 clamp applies only when the scroll is actually applied.
                        if (!cameraLocked) {
                            if (scrollY > 10) {
                                scrollY = 10;
                            } else if (scrollY < -10) {
                                scrollY = -10;
                            }
                            tileMap.scroll(0, scrollY);
                        }
                        // cameraMoved is read from the static camera deltas, so it reflects
                        // whichever of the two scroll calls moved the view.
                        if (unnamed.Camera.deltaY != 0) cameraMoved = true;
                    }
                    final byte action = hero.state;
                    // While the hero is in state 20 or 33, or in 19 or 27 during a transition,
                    // actors are neither spawned nor ticked.
                    if (action != 20 && action != 33 && !((action == 19 || action == 27) && hero.transitioning)) {
                        if (cameraMoved) {
                            // The cull centre follows the camera only on frames where it moved;
                            // the extent keeps the value set at stage start.
                            cullX = unnamed.Camera.cameraX + (unnamed.Camera.viewWidth >> 1);
                            cullY = unnamed.Camera.cameraY + (unnamed.Camera.viewHeight >> 1);
                            if (stageIndex != 2 && stageIndex != 6 && stageIndex != 10 && stageIndex != 14 && stageIndex != 18) {
                                // spawn entries that came into range at the edge of the view
                                for (short s = 0; s < stageData.length; s++) {
                                    // Spawns rows inside the cull window that are at least half a
                                    // view from the centre on one axis, that is at or beyond the
                                    // view edge, so actors appear from off screen instead of
                                    // inside the view. Rows already removed or already spawned are
                                    // skipped.
                                    if (stageData[s][0] != 0 && !removed[s] && !spawned[s] && stageData[s][0] != 0
                                            && Math.abs(stageData[s][1] - cullX) <= cullW
                                            && Math.abs(stageData[s][2] - cullY) <= cullH
                                            && (Math.abs(stageData[s][1] - cullX) >= unnamed.Camera.viewWidth >> 1
                                            || Math.abs(stageData[s][2] - cullY) >= unnamed.Camera.viewHeight >> 1)) {
                                        // The new actor will be appended, so its list index equals
                                        // the current size; storing the row there keeps
                                        // spawnIndices aligned with entities. When the list is
                                        // already as long as the table, no actor is created.
                                        short slot = (short) entities.size();
                                        spawnTypes[s] = (short) stageData[s][0];
                                        spawned[s] = true;
                                        if (slot < spawnIndices.length) {
                                            spawnIndices[slot] = s;
                                            spawnEntity(stageData[s], true, 0, 0);
                                        }
                                    }
                                }
                            }
                        }
                        if (entities != null) {
                            // Walks the list backwards so that removeAt(i) and the slot shift in
                            // updateActiveSlot only move entries that have already been visited.
                            for (int i = entities.size() - 1; i > -1; i--) {
                                Actor entity = (Actor) entities.get(i);
                                if (!entity.isOutOfBounds()) {
                                    entity.tick();
                                    // Actors from rows of type 7 or 8 that reach states 3 to 6
                                    // have their row type set to 0, so they will not spawn again.
                                    // The i bound guards the index read into spawnIndices.
                                    if (i < spawnIndices.length && (entity.state == 3 || entity.state == 4 || entity.state == 5 || entity.state == 6)
                                            && (stageData[spawnIndices[i]][0] == 7 || stageData[spawnIndices[i]][0] == 8)) {
                                        stageData[spawnIndices[i]][0] = 0;
                                    }
                                    // Outside non-boss stages, an actor that leaves the cull
                                    // window is released and removed, with its row marked as
                                    // spawnable again for when the camera returns.
                                    if ((Math.abs(entity.posX - cullX) > cullW || Math.abs(entity.posY - cullY) > cullH)
                                            && stageIndex != 2 && stageIndex != 6 && stageIndex != 10 && stageIndex != 14
                                            && stageIndex != 18) {
                                        ((Actor) entities.get(i)).releaseResources();
                                        entities.removeAt(i);
                                        updateActiveSlot((short) i, false);
                                    }
                                } else {
                                    ((Actor) entities.get(i)).releaseResources();
                                    entities.removeAt(i);
                                    if (stageIndex != 2 && stageIndex != 6 && stageIndex != 10 && stageIndex != 14
                                            && stageIndex != 18) {
                                        updateActiveSlot((short) i, true);
                                    }
                                }
                            }
                        }
                    }
                    // The hero updates after the actors, and not at all while the boss pause is
                    // on.
                    if (!paused) hero.updateLogic();
                }
                // The timer block below runs every play frame, including during the banner
                // sequences.
                if (hero.removed) finishing = true;
                if (!introActive) {
                    // Only tested after the intro, since the intro runs before any hostage can be
                    // rescued.
                    allRescued = hero.hostagesLeft == 0;
                }
                // stateTimer moves only on frames where subTick is even; render uses its parity to
                // blink the hostage counter in the goal area.
                if (subTick % 2 == 0) ++stateTimer;
                if (outOfEnergy) ++outOfEnergyTimer;
                // The intro lasts 30 frames; the frame that reaches 30 releases the hero and actor
                // sprites and ends the intro.
                if (introActive) {
                    ++introTimer;
                    if (introTimer < 30) introActive = true;
                    else { setHeroPaused(false); setEntitiesPaused(false); introActive = false; }
                }
                if (allRescued) ++allRescuedTimer;
                if (stageCleared) ++stageClearedTimer;
                if (bossCleared) ++bossClearedTimer;
                if (finishing) ++finishTimer;
                // After 30 frames out of energy the hero loses a life if any are left; otherwise
                // the finishing sequence starts.
                if (outOfEnergyTimer > 30) {
                    if (hero.lives > 0) hero.loseLife();
                    else { finishing = true; outOfEnergy = false; }
                }
                // Returns -4 from every frame once finishTimer passes 30 without changing state,
                // leaving the caller to leave this screen.
                if (finishTimer > 30) { clearEntities(); result = -4; }
                if (stageCleared || bossCleared) {
                    // After 50 frames of the clear sequence, boss stages go to the summary (state
                    // 3); other stages advance the index, go to the stage map and return the new
                    // index.
                    if (stageClearedTimer > 50 || bossClearedTimer > 50) {
                        if (stageIndex == 2 || stageIndex == 6 || stageIndex == 10 || stageIndex == 14 || stageIndex == 18) {
                            { setState(3); break; }
                        } else { ++stageIndex; setState(1); result = stageIndex; break; }
                    }
                    // Until then, the remaining energy turns into score at 5 units a frame. At
                    // difficulty 1 each unit is worth 30 points, so a frame adds 150 and 100 units
                    // of energy take 20 frames.
                    if (energy > 5) { hero.addScore(scaleByMode(7, 30) * 5); energy -= 5; }
                    else { hero.addScore(energy * scaleByMode(7, 30)); energy = 0; }
                    // If either of two key bits is pressed before both timers reach 37, all
                    // remaining energy is paid out at once and the timers jump to 37, shortening
                    // the wait.
                    if ((stageClearedTimer >= 37 && bossClearedTimer >= 37)
                     || ((Game.KeyState.pressed & 0x20) == 0x0 && (Game.KeyState.pressed & 0x10000) == 0x0)) {
                    } else { hero.addScore(energy * scaleByMode(7, 30)); energy = 0;
                        if (stageCleared) stageClearedTimer = 37; if (bossCleared) bossClearedTimer = 37; }
                }
                break;
            }

            // Boss summary: after stage 18 a key press resets the index to 0, clears the actors
            // and returns -5; after other boss stages it goes on to the bonus stage.
            case 3: {
                ++this.stateTimer;
                if (this.stateTimer == 1) {
                    this.game.setSoftKeys(this.game.texts[1][0], null);
                }
                if ((Game.KeyState.pressed & 0x20) != 0x0 || (Game.KeyState.pressed & 0x20000) != 0x0 || (Game.KeyState.pressed & 0x10000) != 0x0) {
                    if (this.stageIndex == 18) {
                        this.stageIndex = 0;
                        this.clearEntities();
                        result = -5;
                    } else {
                        this.setState(4);
                    }
                    break;
                }
                break;
            }

            // Option menu: two key groups move the cursor up or down with wrap-around, 0 to 2 or 2
            // to 0 (the +4 mod 3 is +1 mod 3). One key bit, pressed with none of four other bits,
            // returns to the stage intro.
            case 5: {
                ++this.stateTimer;
                if (this.stateTimer == 1) {
                    this.game.setSoftKeys(this.game.texts[1][0], null);
                }
                if ((Game.KeyState.pressed & 0x1000) != 0x0 || (Game.KeyState.pressed & 0x4) != 0x0) {
                    this.menuCursor = (--this.menuCursor < 0) ? 2 : this.menuCursor;
                } else if ((Game.KeyState.pressed & 0x8000) != 0x0 || (Game.KeyState.pressed & 0x100) != 0x0) {
                    this.menuCursor = (this.menuCursor + 4) % 3;
                } else if ((Game.KeyState.pressed & 0x2000) == 0x0 && (Game.KeyState.pressed & 0x10) == 0x0
                        && (Game.KeyState.pressed & 0x4000) == 0x0 && (Game.KeyState.pressed & 0x40) == 0x0
                        && (Game.KeyState.pressed & 0x20000) != 0x0) {
                    this.setState(0);
                }
                break;
            }

            // Bonus stage: once its update reports that it is done, it is released, the index
            // advances, the stage intro begins and the new index is returned.
            case 4: {
                if (this.bonusStage.update()) {
                    this.bonusStage.release();
                    this.bonusStage = null;
                    ++this.stageIndex;
                    this.setState(0);
                    result = this.stageIndex;
                    break;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Applies the pause flag to every current actor; used to hold actors still during the intro.
     */
    public final void setEntitiesPaused(final boolean controlFlag) {
        if (this.entities != null) {
            for (int i = 0; i < this.entities.size(); ++i) {
                ((Actor) this.entities.get(i)).setPaused(controlFlag);
            }
        }
    }

    /**
     * Pauses or resumes both hero sprites. Assumes both sprites have been set, which state 2 does
     * when it creates the hero.
     */
    private void setHeroPaused(final boolean paused) {
        if (this.hero != null) {
            this.hero.sprite.setPaused(paused);
            this.hero.effectSprite.setPaused(paused);
        }
    }

    /**
     * Draws the current state. Most states clear the 240x320 screen first, and the HUD mask is
     * drawn last so it covers the frame.
     */
    public final void render(final Graphics graphics) {
        switch (this.state) {
            case 1: {
                clearScreen(graphics);
                this.hud.drawStageMap(graphics);
                this.hud.drawMask(graphics);
                break;
            }

            case 6: {
                clearScreen(graphics);
                // Advances the map sprite by one frame during the single bridge frame.
                this.hud.mapSprite.setFrameIndex((byte) (this.hud.mapSprite.getFrameIndex() + 1));
                this.hud.drawStageMap(graphics);
                break;
            }

            case 2: {

                clearScreen(graphics);
                // Working copy of the top draw layer, lowered by one after the first actor pass in
                // the stage 0, 3 and 9 branches.
                byte layer = maxLayer;
                byte layerCount = (byte) this.tileMap.countTileLayers();
                switch (this.stageIndex) {
                    // Default order: all tile layers, then actors, the go marker and the hero on
                    // top.
                    default: {
                        for (int i = 0; i < layerCount; ++i) {
                            tileMap.drawLayer(graphics, i);
                        }
                        this.paintEntities(graphics);
                        break;
                    }
                    // Stages 0 and 9 put the actor layer after the third-from-last tile layer and
                    // the layer below it after the last. Example: with 5 tile layers and top layer
                    // 2, tiles 0 to 2 are drawn, then actors on layer 2, then tiles 3 and 4, then
                    // actors on layer 1. Only actors on those two layers are drawn in these
                    // stages.
                    case 0:
                    {
                        for (int i = 0; i < layerCount; ++i) {
                            tileMap.drawLayer(graphics, i);
                            if (i == layerCount - 3) {
                                drawLayer(graphics, layer--);
                            }
                            if (i == layerCount - 1) {
                                drawLayer(graphics, layer);
                            }
                        }
                        break;
                    }

                    // Stage 3 does the same, but the first actor pass comes after the
                    // second-to-last tile layer.
                    case 3: {
                        for (int i = 0; i < layerCount; ++i) {
                            tileMap.drawLayer(graphics, i);
                            if (i == layerCount - 2) {
                                drawLayer(graphics, layer--);
                            }
                            if (i == layerCount - 1) {
                                drawLayer(graphics, layer);
                            }
                        }
                        break;
                    }

                    // Stage 5 skips tile layer 2 in the loop and draws it after the actors, so
                    // that layer covers them.
                    case 5: {
                        for (int i = 0; i < layerCount; ++i) {
                            if (i != 2) {
                                tileMap.drawLayer(graphics, i);
                            }
                        }
                        paintEntities(graphics);
                        tileMap.drawLayer(graphics, 2);
                        break;
                    }

                    case 9:
                        for (int i = 0; i < layerCount; ++i) {
                            tileMap.drawLayer(graphics, i);
                            if (i == layerCount - 3) {
                                drawLayer(graphics, layer--);
                            }
                            if (i == layerCount - 1) {
                                drawLayer(graphics, layer);
                            }
                        }
                        break;
                }
                // Special-attack overlay, drawn only in phase 2. Kinds 0 and 3 draw each object at
                // y 160, group 0 with animation 0 unflipped and other groups with animation 1
                // flipped; kinds 1 and 4 use animation 3 at posY + 40; kinds 2 and 5 use each
                // tile's type as the animation.
                final SpriteSet scene = hero.magic;
                if (scene.active) {
                    switch (scene.kind) {
                        case 0: {
                            switch (scene.phase) {
                                case 2: {
                                    for (int i = 0; i < scene.owner.objects.size(); ++i) {
                                        AttackSequence seq = (AttackSequence)scene.owner.objects.get(i);
                                        if (seq.group == 0) {
                                            seq.sprite.drawAnimation(graphics, (byte) 0, seq.posX, 160, false, (short) 0);
                                        } else {
                                            seq.sprite.drawAnimation(graphics, (byte) 1, seq.posX, 160, true, (short) 0);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 1:
                        case 4: {
                            switch (scene.phase) {
                                case 2: {
                                    for (int i = 0; i < scene.owner.objects.size(); ++i) {
                                        Projectile proj = (Projectile)scene.owner.objects.get(i);
                                        proj.sprite.drawAnimation(graphics, (byte) 3, proj.posX, proj.posY + 40, true, (short) 0);
                                    }
                                }
                            }
                            break;
                        }
                        case 2:
                        case 5: {
                            switch (scene.phase) {
                                case 2: {
                                    for (int i = 0; i < scene.owner.objects.size(); ++i) {
                                        TileEntry tile = (TileEntry)scene.owner.objects.get(i);
                                        tile.sprite.drawAnimation(graphics, tile.type, tile.x, tile.y + 40, true, (short) 0);
                                    }
                                }
                            }
                            break;
                        }
                        case 3: {
                            switch (scene.phase) {
                                case 2: {
                                    for (int i = 0; i < scene.owner.objects.size(); ++i) {
                                        PositionHolder pos = (PositionHolder)scene.owner.objects.get(i);
                                        if (pos.group == 0) {
                                            pos.sprite.drawAnimation(graphics, (byte) 0, pos.x, 160, false, (short) 0);
                                        } else {
                                            pos.sprite.drawAnimation(graphics, (byte) 1, pos.x, 160, true, (short) 0);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                // Pans the camera up to 5 pixels a frame toward the first boss, aiming for the
                // boss to sit 120 pixels right of and below the camera's corner, then blacks out
                // all but a 70-pixel band from spotY - 22 to spotY + 48. For spotY 150 the bars
                // cover 0 to 128 and 198 down. With no boss, spotY stays 0 and only the lower bar,
                // from y 48, has any height.
                if (this.paused) {
                    // darken the screen around the first boss and pan the camera toward it
                    int spotY = 0;
                    int i = 0;
                    while (i < this.entities.size()) {
                        Actor entity = (Actor) this.entities.get(i);
                        if (!entity.isBoss) {
                            i++;
                            continue;
                        }
                        spotY = entity.screenY;
                        int dx = 0;
                        int dy = 0;
                        int offX;
                        if ((offX = unnamed.Camera.cameraX - (entity.posX - 120)) > 5) {
                            dx = -5;
                        } else if (offX < -5) {
                            dx = 5;
                        }
                        int offY;
                        if ((offY = unnamed.Camera.cameraY - (entity.posY - 120)) > 5) {
                            dy = -5;
                        } else if (offY < -5) {
                            dy = 5;
                        }
                        this.tileMap.scroll(dx, dy);
                        break;
                    }
                    unnamed.GameUtils.fillRect(graphics, 0, 0, 240, 320 - (320 - spotY) - 22, 0);
                    unnamed.GameUtils.fillRect(graphics, 0, spotY + 48, 240, 320 - spotY - 38, 0);
                }
                final StageScreen hud = this.hud;
                // Draws the timer as four 7x7 cells clipped from one strip of 7-pixel glyphs:
                // energy / 60, a fixed glyph at offset 70, then the tens and units of energy % 60.
                // Energy 240 gives glyphs 4, 10, 0, 0; energy 75 gives 1, 10, 1, 5.
                hud.timeLeft = this.energy;
                hud.setState(this.hero.score, this.hero.lives, this.hero.health, this.hero.specialCount, this.hero.hostagesLeft,
                        this.hero.slot, this.hero.shielded, this.hero.weaponTypesArr);
                hud.drawX = 211;
                hud.drawY = 271;
                graphics.setClip(hud.drawX, hud.drawY, 7, 7);
                unnamed.GameUtils.drawImage(graphics, hud.icons[8], hud.drawX - hud.timeLeft / 60 * 7, hud.drawY, Graphics.TOP | Graphics.LEFT, 0);
                hud.drawX += 7;
                graphics.setClip(hud.drawX, hud.drawY, 7, 7);
                unnamed.GameUtils.drawImage(graphics, hud.icons[8], hud.drawX - 70, hud.drawY, Graphics.TOP | Graphics.LEFT, 0);
                hud.drawX += 7;
                graphics.setClip(hud.drawX, hud.drawY, 7, 7);
                unnamed.GameUtils.drawImage(graphics, hud.icons[8], hud.drawX - hud.timeLeft % 60 / 10 * 7, hud.drawY, Graphics.TOP | Graphics.LEFT, 0);
                hud.drawX += 7;
                graphics.setClip(hud.drawX, hud.drawY, 7, 7);
                unnamed.GameUtils.drawImage(graphics, hud.icons[8], hud.drawX - hud.timeLeft % 60 % 10 * 7, hud.drawY, Graphics.TOP | Graphics.LEFT, 0);
                // Finds the first nonzero score digit from the millions down, so leading zeros are
                // not drawn. For score 4500 the digits 4, 5, 0, 0 are drawn in cells 3 to 6 from x
                // 89, 9 pixels each. A score of 0 leaves firstDigit at 6, so a single 0 is drawn.
                graphics.setClip(0, 40, 240, 240);
                int divisor = 1000000;
                int firstDigit = 6;
                hud.drawX = 89;
                hud.drawY = 44;
                for (int i = 0; i < 7; i++) {
                    if (hud.score / divisor % 10 != 0) {
                        firstDigit = i;
                        break;
                    }
                    divisor /= 10;
                }
                int place = 1000000;
                for (int i = 0; i < 7; i++) {
                    if (i >= firstDigit) {
                        graphics.setClip(hud.drawX + i * 9, hud.drawY, 9, 11);
                        unnamed.GameUtils.drawImage(graphics, hud.icons[0], hud.drawX + i * 9 - hud.score / place % 10 * 9, hud.drawY, Graphics.TOP | Graphics.LEFT, 0);
                    }
                    place /= 10;
                }
                // Lives: a fixed glyph at offset 110, then one 11-pixel digit for the count.
                hud.drawX = 38;
                hud.drawY = 60;
                graphics.setClip(hud.drawX, hud.drawY, 11, 12);
                unnamed.GameUtils.drawImage(graphics, hud.icons[3], hud.drawX - 110, hud.drawY + 1, Graphics.TOP | Graphics.LEFT, 0);
                hud.drawX += 11;
                graphics.setClip(hud.drawX, hud.drawY, 11, 12);
                unnamed.GameUtils.drawImage(graphics, hud.icons[3], hud.drawX - hud.lives * 11, hud.drawY, Graphics.TOP | Graphics.LEFT, 0);
                hud.drawX = 0;
                hud.drawY = 72;
                // Three 19x8 health cells; cell i is full when i <= health. Health 1 lights cells
                // 0 and 1.
                for (int i = 0; i < 3; i++) {
                    graphics.setClip(hud.drawX + i * 19, hud.drawY, 19, 8);
                    unnamed.GameUtils.drawImage(graphics, hud.icons[4], hud.drawX + i * 19 - (i <= hud.health ? 0 : 19), hud.drawY, Graphics.TOP | Graphics.LEFT, 0);
                }
                unnamed.GameUtils.drawImage(graphics, hud.icons[7], 215, 40, Graphics.TOP | Graphics.LEFT, 0);
                hud.drawX = 0;
                hud.drawY = 40;
                graphics.setClip(0, 40, 240, 240);
                unnamed.GameUtils.drawImage(graphics, hud.icons[1], hud.drawX, hud.drawY, Graphics.TOP | Graphics.LEFT, 0);
                hud.drawX = 0;
                hud.drawY = 59;
                graphics.setClip(hud.drawX, hud.drawY, 14, 14);
                // Shield icon: the second 14-pixel frame when shielded.
                unnamed.GameUtils.drawImage(graphics, hud.icons[2], hud.drawX - (hud.shielded ? 14 : 0), hud.drawY, Graphics.TOP | Graphics.LEFT, 0);
                hud.drawX = 0;
                hud.drawY = 280;
                graphics.setClip(0, 0, 240, 320);
                // Three weapon icons, each with five animations starting at i * 5. A locked slot
                // uses 0 when selected with specials left, else 1. An unlocked slot plays 2 once
                // until it finishes and marks the weapon ready, then uses 3 when selected with
                // specials, else 4. Slot 1 unlocked, ready, selected and with specials gives
                // animation 8.
                for (int i = 0; i < 3; i++) {
                    byte animation;
                    if (hud.unlockFlags[i] == 1) {
                        if (!hud.weaponReady[i]) {
                            if (hud.charSprites[i].isFinished()) {
                                hud.weaponReady[i] = true;
                            }
                            animation = (byte) (2 + i * 5);
                        } else if ((hud.selectedIndex + 3) % 3 == i) {
                            if (hud.specialCount > 0) {
                                animation = (byte) (3 + i * 5);
                            } else {
                                animation = (byte) (4 + i * 5);
                            }
                        } else {
                            animation = (byte) (4 + i * 5);
                        }
                    } else if ((hud.selectedIndex + 3) % 3 == i) {
                        if (hud.specialCount > 0) {
                            animation = (byte) (0 + i * 5);
                        } else {
                            animation = (byte) (1 + i * 5);
                        }
                    } else {
                        animation = (byte) (1 + i * 5);
                    }
                    if (animation == 2 + i * 5) {
                        hud.charSprites[i].setLooping(false);
                    } else {
                        hud.charSprites[i].setLooping(true);
                    }
                    hud.charSprites[i].setAnimation(animation);
                    hud.charSprites[i].draw(graphics, hud.drawX + i * 20, hud.drawY, (short) 0);
                }
                graphics.setClip(0, 40, 240, 240);
                // Boss stages draw the boss face and a health bar of 4, 8 or 12 cells by
                // difficulty, four per row with rows 8 pixels apart. A cell is lit when its index
                // is below the boss's health; cell 5 sits at (183, 80).
                if (this.stageIndex == 2 || this.stageIndex == 6 || this.stageIndex == 10 || this.stageIndex == 14 || this.stageIndex == 18) {
                    hud.drawX = 199;
                    hud.drawY = 40;
                    unnamed.GameUtils.drawImage(graphics, hud.icons[9], hud.drawX, hud.drawY, Graphics.TOP | Graphics.LEFT, 0);
                    hud.drawX = 164;
                    hud.drawY = 72;
                    for (int i = 0; i < hud.activity.scaleByMode(2, 8); i++) {
                        graphics.setClip(hud.drawX + i % 4 * 19, hud.drawY + (i / 4 << 3), 19, 8);
                        unnamed.GameUtils.drawImage(graphics, hud.icons[4], hud.drawX + i % 4 * 19 - (i <= hud.boss.health - 1 ? 38 : 19),
                                hud.drawY + (i / 4 << 3), Graphics.TOP | Graphics.LEFT, 0);
                    }
                    graphics.setClip(0, 40, 240, 240);
                    // Banners come from one strip of 18-pixel rows in icons[10]: out of energy is
                    // row 0, intro row 1, all rescued row 3, stage clear row 4, boss clear row 5,
                    // and finishing uses two 22-pixel frames at offsets 108 and 130.
                    if (this.bossCleared) {
                        hud.drawX = 120;
                        hud.drawY = 160;
                        graphics.setClip(hud.drawX - 63, hud.drawY, 126, 18);
                        unnamed.GameUtils.drawImage(graphics, hud.icons[10], hud.drawX - 63, hud.drawY - 90, Graphics.TOP | Graphics.LEFT, 0);
                        graphics.setClip(0, 40, 240, 240);
                        // No bonus tally after the last stage's boss.
                        if (this.stageIndex != 18 && this.hero.specialCount > 0) {
                            hud.drawBonusTally(graphics);
                        }
                    }
                } else {
                    // In the goal area, on the goal's layer with hostages left, the hostage
                    // counter is drawn only on even stateTimer, so it blinks. The goal row is
                    // turned from corners into x, y, width, height: stage 0 becomes (1756, 0, 148,
                    // 288) and is tested against the hero's box offset by its position.
                    if (this.hero.layer == this.goalAreas[this.stageIndex][4] && this.hero.hostagesLeft != 0) {
                        final int[] goal = this.goalAreas[this.stageIndex];
                        boolean inGoal;
                        if (goal != null) {
                            int[] goalRect = new int[4];
                            int[] heroRect = new int[4];
                            goalRect[0] = goal[0];
                            goalRect[1] = goal[1];
                            goalRect[2] = goal[2] - goal[0];
                            goalRect[3] = goal[3] - goal[1];
                            heroRect[0] = this.hero.box[0] + this.hero.posX;
                            heroRect[1] = this.hero.box[1] + this.hero.posY;
                            heroRect[2] = this.hero.box[2];
                            heroRect[3] = this.hero.box[3];
                            inGoal = unnamed.GameUtils.intersects(goalRect, heroRect);
                        } else {
                            inGoal = false;
                        }
                        if (!inGoal || this.stateTimer % 2 == 0) {
                            hud.drawHostageCount(graphics);
                        }
                    } else {
                        hud.drawHostageCount(graphics);
                    }
                    // The all-rescued banner blinks on even frames during its first 30 frames.
                    if (this.allRescued && this.allRescuedTimer % 2 == 0 && this.allRescuedTimer < 30) {
                        hud.drawX = 120;
                        hud.drawY = 160;
                        graphics.setClip(hud.drawX - 63, hud.drawY, 126, 18);
                        unnamed.GameUtils.drawImage(graphics, hud.icons[10], hud.drawX - 63, hud.drawY - 54, Graphics.TOP | Graphics.LEFT, 0);
                        graphics.setClip(0, 40, 240, 240);
                    }
                    if (this.stageCleared) {
                        hud.drawX = 120;
                        hud.drawY = 160;
                        graphics.setClip(hud.drawX - 63, hud.drawY, 126, 18);
                        unnamed.GameUtils.drawImage(graphics, hud.icons[10], hud.drawX - 63, hud.drawY - 72, Graphics.TOP | Graphics.LEFT, 0);
                        graphics.setClip(0, 40, 240, 240);
                        if (this.hero.specialCount > 0) {
                            hud.drawBonusTally(graphics);
                        }
                    }
                }
                if (this.introActive) {
                    hud.drawX = 120;
                    hud.drawY = 160;
                    graphics.setClip(hud.drawX - 63, hud.drawY, 126, 18);
                    unnamed.GameUtils.drawImage(graphics, hud.icons[10], hud.drawX - 63, hud.drawY - 18, Graphics.TOP | Graphics.LEFT, 0);
                    graphics.setClip(0, 40, 240, 240);
                }
                if (this.outOfEnergy && this.outOfEnergyTimer % 2 == 0) {
                    hud.drawX = 120;
                    hud.drawY = 160;
                    graphics.setClip(hud.drawX - 63, hud.drawY, 126, 18);
                    unnamed.GameUtils.drawImage(graphics, hud.icons[10], hud.drawX - 63, hud.drawY, Graphics.TOP | Graphics.LEFT, 0);
                    graphics.setClip(0, 40, 240, 240);
                }
                if (this.finishing) {
                    hud.drawX = 120;
                    hud.drawY = 160;
                    graphics.setClip(hud.drawX - 63, hud.drawY, 126, 22);
                    unnamed.GameUtils.drawImage(graphics, hud.icons[10], hud.drawX - 63, hud.drawY - 108 - (this.finishTimer % 2 == 0 ? 0 : 22), Graphics.TOP | Graphics.LEFT, 0);
                    graphics.setClip(0, 40, 240, 240);
                }
                this.hud.drawMask(graphics);
                break;
            }

            // Boss summary: row 0 to 4 groups the stage indices. It selects 16-pixel and 11-pixel
            // strips of two breviary images, and the stage map sprite plays once.
            case 3: {
                clearScreen(graphics);
                final StageScreen hud = this.hud;
                int row = 0;
                switch (hud.stage) {
                    case 0:
                    case 1:
                    case 2:
                        row = 0;
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        row = 1;
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        row = 2;
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        row = 3;
                        break;
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        row = 4;
                        break;
                    default:
                        break;
                }
                graphics.setClip(0, 0, 240, 320);
                unnamed.GameUtils.drawImage(graphics, hud.breviaryImages[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER, 0);
                graphics.setClip(30, 58, 67, 16);
                unnamed.GameUtils.drawImage(graphics, hud.breviaryImages[1], 30, 58 - (row << 4), Graphics.TOP | Graphics.LEFT, 0);
                graphics.setClip(106, 145, 103, 11);
                unnamed.GameUtils.drawImage(graphics, hud.breviaryImages[2], 106, 145 - row * 11, Graphics.TOP | Graphics.LEFT, 0);
                graphics.setClip(98, 12, 132, 132);
                unnamed.GameUtils.drawImage(graphics, hud.breviaryImages[4], 98, -120, Graphics.TOP | Graphics.LEFT, 0);
                graphics.setClip(0, 0, 240, 320);
                unnamed.GameUtils.drawImage(graphics, hud.breviaryImages[3], 182, 2, Graphics.TOP | Graphics.LEFT, 0);
                hud.mapSprite.setLooping(false);
                hud.mapSprite.draw(graphics, 120, 238, (short) 0);
                this.hud.drawMask(graphics);
                break;
            }

            case 4: {
                this.bonusStage.render(graphics);
                this.hud.drawMask(graphics);
                break;
            }

            // Stage intro: faceImages[0] shows a 70x24 cell from rows 48 pixels apart, with two
            // 24-pixel frames swapped on timer parity, so row 2 on an odd timer is shifted up 96.
            // After frame 8, starCount grows every third call to render, and the clip of 18 *
            // starCount pixels reveals the star strip. Sound 2 plays at frames 9 and 20.
            case 0: {
                clearScreen(graphics);
                final StageScreen hud = this.hud;
                final int timer = this.stateTimer;
                int row = 0;
                if (hud.stage <= 2) {
                    row = 0;
                } else if (hud.stage <= 6) {
                    row = 1;
                } else if (hud.stage <= 10) {
                    row = 2;
                } else if (hud.stage <= 14) {
                    row = 3;
                } else if (hud.stage <= 18) {
                    row = 4;
                }
                hud.drawX = 120;
                hud.drawY = 135;
                graphics.setClip(hud.drawX - 35, hud.drawY, 70, 24);
                unnamed.GameUtils.drawImage(graphics, hud.faceImages[0], hud.drawX - 35, hud.drawY - (row * 24 << 1) - (timer % 2 == 0 ? 24 : 0), Graphics.TOP | Graphics.LEFT, 0);
                hud.drawX = 120;
                hud.drawY = 185;
                if (timer > 8) {
                    hud.starCount += timer % 3 == 0 ? 1 : 0;
                    if (Game.SoundManager.getInstance().isBgmEnabled()) {
                        Game.SoundManager.getInstance().stopBgm();
                    }
                    if (timer == 9) {
                        Game.SoundManager.getInstance().playSound(2, false);
                    }
                    if (timer == 20) {
                        Game.SoundManager.getInstance().playSound(2, false);
                    }
                }
                graphics.setClip(hud.drawX - 54, hud.drawY, 18 * hud.starCount, 18);
                unnamed.GameUtils.drawImage(graphics, hud.faceImages[1], hud.drawX - 54, hud.drawY - row * 18, Graphics.TOP | Graphics.LEFT, 0);
                break;
            }

            // Option menu: three red 64-pixel rows at y 64, 128 and 192 with centred labels, and a
            // 16-pixel green marker at the cursor's row.
            case 5: {
                clearScreen(graphics);
                graphics.setClip(0, 0, 240, 320);
                final String[] options = { "\u4e3b\u89d2\u4e00\u51fb\u5fc5\u6b7b", "\u589e\u52a0\u654c\u4eba\u96be\u5ea6", "\u65e0-\u5fc5\u6740\u6280" };
                for (int k = 0; k < options.length; ++k) {
                    unnamed.GameUtils.fillRect(graphics, 0, 64 * (k + 1), 240, 64, Game.ResourceLoader.colorRed);
                    unnamed.GameUtils.drawText(graphics, options[k], 120, 64 * (k + 1) + 1, 17, Game.ResourceLoader.colorWhite);
                }
                unnamed.GameUtils.fillRect(graphics, 24, 64 * (this.menuCursor + 1) + 1, 16, 16, Game.ResourceLoader.colorGreen);
                this.hud.drawMask(graphics);
                break;
            }
        }
    }

    /**
     * Always clears the full 240x320 area, whatever the canvas size.
     */
    private static void clearScreen(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Actors first, then the go marker, then the hero, so the hero is drawn over everything.
     */
    private void paintEntities(final Graphics graphics) {
        if (this.entities != null) {
            for (int i = 0; i < this.entities.size(); ++i) {
                ((Actor) this.entities.get(i)).draw(graphics);
            }
        }
        this.hud.drawGoMarker(graphics);
        this.hero.render(graphics);
    }

    /**
     * Draws only what sits on one layer: the hero and go marker first if the hero is on it, then
     * the layer's actors over them. The actors are gathered into the scratch list and the list is
     * emptied afterwards.
     */
    private void drawLayer(final Graphics graphics, final int layer) {
        if (this.hero.layer == layer) {
            this.hud.drawGoMarker(graphics);
            this.hero.render(graphics);
        }
        if (this.entities != null) {
            this.layerList.clear();
            for (int i = 0; i < this.entities.size(); ++i) {
                final Actor entity = (Actor) this.entities.get(i);
                if (entity.layer == layer) {
                    this.layerList.add(entity);
                }
            }
            for (int j = 0; j < this.layerList.size(); ++j) {
                ((Actor) this.layerList.get(j)).draw(graphics);
            }
            for (int i = this.layerList.size() - 1; i > -1; --i) {
                this.layerList.removeAt(i);
            }
        }
    }

    /**
     * Always makes sure the HUD object and its mask image exist. In play it also rebuilds the go
     * marker from the start row (animation id in column 10, position in columns 11 and 12), so
     * currentEntry must be set. It then loads the stage HUD and, for stages above 2, replaces
     * icons[9] with the boss face of the stage group.
     */
    private void loadHudResources() {
        if (hud == null) hud = new StageScreen(this);
        if (hud.maskImage == null) {
            hud.maskImage = Game.ResourceLoader.loadImage("/GameUI/xuehua.png");
        }
        if (state == 2) {
            final StageScreen sc = hud;
            final short animId = (short)currentEntry[10];
            final short[] goPosition = { (short)currentEntry[11], (short)currentEntry[12] };
            if (sc.goImage == null) sc.goImage = Game.ResourceLoader.loadImage(sc.basePath + "go.png");
            InputStream is = GameCore.openResource(Runtime.getRuntime().getClass(), sc.basePath + "go.dat");
            sc.goData = new unnamed.AnimationData(is);
            sc.goSprite = new unnamed.AnimatedSprite();
            sc.goSprite.setImage(sc.goImage);
            sc.goSprite.loadData(sc.goData);
            sc.goSprite.setAnimation((byte)animId);
            sc.goSprite.setLooping(true);
            sc.goPosition = goPosition;
            hud.loadResources(stageIndex, heroType);
            StageScreen faceSc = hud;
            int stage = stageIndex;
            String bossPfx = "";
            // Stages 3 to 6 use face_boss2, 7 to 10 face_boss3, 11 to 14 face_boss4 and 15 to 18
            // face_boss5; stages 0 to 2 keep what loadResources put there.
            if (stage > 2) {
                if (stage <= 6) bossPfx = "face_boss2";
                else if (stage <= 10) bossPfx = "face_boss3";
                else if (stage <= 14) bossPfx = "face_boss4";
                else if (stage <= 18) bossPfx = "face_boss5";
                faceSc.icons[9] = Game.ResourceLoader.loadImage(faceSc.basePath + bossPfx + ".png");
            }
        }
    }

    /**
     * Preloads the asset groups of every actor type a stage uses, one table row per stage index 0
     * to 18. Types 0 and 25 load nothing, and negative values are helper groups that
     * loadEntityAssets also reaches on its own.
     */
    private void loadStageSprites() {
        final byte[][] preloadTypes = { { 1, 2, 3, 4, 7, 8, 25, 9 }, { 1, 2, 3, 4, 5, 6, 7, 8, 25, 9, -14 }, { 9 }, { 2, 3, 4, 5, 7, 8, 25, 19 }, { 2, 3, 4, 5, 7, 8, 10, 11, 12 }, { 2, 4, 5, 7, 8, 13, 11, 19 }, { 10, 11, 12, 19 }, { 2, 3, 5, 7, 8, 10, 11, 14, 15 }, { 2, 4, 5, 6, 7, 8, 10, 11, 12, 14, 15 }, { 5, 7, 8, 10, 11, 12 }, { 20, 21, -11 }, { 5, 7, 8, 10, 11, 12, 16, 17 }, { 2, 4, 5, 7, 8, 10, 11, 12, 17 }, { 4, 5, 7, 8, 10, 11, 17, 18 }, { 23 }, { 4, 5, 7, 8, 10, 11, 16 }, { 4, 5, 7, 8, 10, 11, 16, 26 }, { 2, 4, 5, 7, 8, 10, 16 }, { 24 } };
        for (byte i = 0; i < preloadTypes[this.stageIndex].length; ++i) {
            this.loadEntityAssets(preloadTypes[this.stageIndex][i]);
        }
    }

    public final void addActor(final Actor entity) {
        entities.add(entity);
    }

    /**
     * Loads the image and animation data for one actor type, only for fields still null, so
     * repeated calls cost nothing. Some types pull in helper groups: 2 loads -2, 5 loads -3, 9
     * loads -4, 14 loads -6, 15 loads -7, 16 loads -5, 19 loads 3, 10, 11 and 12, 20 loads -11, 21
     * and -10, and 24 loads -13 and -12. Exceptions are printed and swallowed, leaving the
     * remaining fields null.
     */
    private void loadEntityAssets(final byte type) {
        try {
            switch (type) {
                case -14:
                    if (itemSheet == null) {
                        itemSheet = Image.createImage("/Enemy/item.png");
                    }
                    if (itemData == null) {
                        itemData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/item.dat"));
                        ++loadCount;
                    }
                    break;
                case -13:
                    if (boss04_2AltSheet == null) {
                        boss04_2AltSheet = Image.createImage("/Enemy/boss04_2.png");
                    }
                    if (boss04FenshenData == null) {
                        boss04FenshenData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss04_fenshen.dat"));
                    }
                    if (boss04ShadowData2 == null) {
                        boss04ShadowData2 = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss04_shadow.dat"));
                        ++loadCount;
                    }
                    break;
                case -12:
                    if (boss04WindSheet == null) {
                        boss04WindSheet = Image.createImage("/Enemy/boss04_1.png");
                    }
                    if (boss04WindData == null) {
                        boss04WindData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss04_wind.dat"));
                        ++loadCount;
                    }
                    break;
                case -11:
                    if (bossDianwangSheet == null) {
                        bossDianwangSheet = Image.createImage("/Enemy/boss_dianwang.png");
                    }
                    if (boss02_1DianwangData == null) {
                        boss02_1DianwangData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss02_1_dianwang.dat"));
                        ++loadCount;
                    }
                    break;
                case -10:
                    if (bossBulletSheet == null) {
                        bossBulletSheet = Image.createImage("/Enemy/bosszidan.png");
                    }
                    if (boss02_2Data == null) {
                        boss02_2Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss02_2.dat"));
                        ++loadCount;
                    }
                    break;
                case -9:
                    if (boss01Sheet == null) {
                        boss01Sheet = Image.createImage("/Enemy/boss01.png");
                    }
                    if (daodanData == null) {
                        daodanData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss01_daodan.dat"));
                        ++loadCount;
                    }
                    break;
                case -8:
                    if (boss01Sheet == null) {
                        boss01Sheet = Image.createImage("/Enemy/boss01.png");
                    }
                    if (dancangData == null) {
                        dancangData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss01_dancang.dat"));
                        ++loadCount;
                    }
                    break;
                case -7:
                    if (zako09_01Sheet == null) {
                        zako09_01Sheet = Image.createImage("/Enemy/zako09_01.png");
                    }
                    if (zako09_01WeaponData == null) {
                        zako09_01WeaponData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako09_01_weapon.dat"));
                        ++loadCount;
                    }
                    break;
                case -6:
                    if (zako09Sheet == null) {
                        zako09Sheet = Image.createImage("/Enemy/zako09_00.png");
                    }
                    if (zako09_00WeaponData == null) {
                        zako09_00WeaponData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako09_00_weapon.dat"));
                        ++loadCount;
                    }
                    break;
                case -5:
                    if (zako0aSheet == null) {
                        zako0aSheet = Image.createImage("/Enemy/zako0a.png");
                    }
                    if (zako0aWeaponData == null) {
                        zako0aWeaponData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako0a_weapon.dat"));
                        ++loadCount;
                    }
                    break;
                case -4:
                    if (boss00Sheet == null) {
                        boss00Sheet = Image.createImage("/Enemy/boss00_new.png");
                    }
                    if (boss00Weapon00Data == null) {
                        boss00Weapon00Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss00_weapon00.dat"));
                    }
                    if (boss00Weapon01Data == null) {
                        boss00Weapon01Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss00_weapon01.dat"));
                    }
                    if (boss00Weapon02Data == null) {
                        boss00Weapon02Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss00_weapon02.dat"));
                        ++loadCount;
                    }
                    break;
                case -3:
                    if (feidaoSheet == null) {
                        feidaoSheet = Game.ResourceLoader.loadImage("/Enemy/zako04.png");
                    }
                    if (feidaoData == null) {
                        feidaoData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/feidao.dat"));
                        ++loadCount;
                    }
                    break;
                case -2:
                    if (zidanSheet == null) {
                        zidanSheet = Game.ResourceLoader.loadImage("/Enemy/zidan.png");
                    }
                    if (zidanData == null) {
                        zidanData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zidan.dat"));
                        ++loadCount;
                    }
                    break;
                case -1:
                    if (biaoSheet == null) {
                        biaoSheet = Image.createImage("/Enemy/biao.png");
                    }
                    if (biao1Data == null) {
                        biao1Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/biao1.dat"));
                    }
                    if (biao2Data == null) {
                        biao2Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/biao2.dat"));
                        ++loadCount;
                    }
                    break;
                case 0:
                    break;
                case 1:
                    if (zako00Sheet == null) {
                        zako00Sheet = Game.ResourceLoader.loadImage("/Enemy/zako00.png");
                    }
                    if (zako00Data == null) {
                        zako00Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako00.dat"));
                        ++loadCount;
                    }
                    break;
                case 2:
                    if (zako01Sheet == null) {
                        zako01Sheet = Game.ResourceLoader.loadImage("/Enemy/zako01.png");
                    }
                    if (zako01Data == null) {
                        zako01Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako01.dat"));
                        ++loadCount;
                    }
                    this.loadEntityAssets((byte)(-2));
                    break;
                case 3:
                    if (zako02Sheet == null) {
                        zako02Sheet = Game.ResourceLoader.loadImage("/Enemy/zako02.png");
                    }
                    if (zako02Data == null) {
                        zako02Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako02.dat"));
                        ++loadCount;
                    }
                    break;
                case 4:
                    if (zako03Sheet == null) {
                        zako03Sheet = Game.ResourceLoader.loadImage("/Enemy/zako03.png");
                    }
                    if (zako03Data == null) {
                        zako03Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako03.dat"));
                        ++loadCount;
                    }
                    break;
                case 5:
                    if (zako04Sheet == null) {
                        zako04Sheet = Game.ResourceLoader.loadImage("/Enemy/zako04.png");
                    }
                    if (zako04Data == null) {
                        zako04Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako04.dat"));
                        ++loadCount;
                    }
                    this.loadEntityAssets((byte)(-3));
                    break;
                case 6:
                    if (zako05Sheet == null) {
                        zako05Sheet = Game.ResourceLoader.loadImage("/Enemy/zako05.png");
                    }
                    if (zako05Data == null) {
                        zako05Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako05.dat"));
                        ++loadCount;
                    }
                    break;
                case 7:
                    if (bonusSheet == null) {
                        bonusSheet = Image.createImage("/Enemy/bonus.png");
                    }
                    if (bonusData == null) {
                        bonusData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/bonus.dat"));
                        ++loadCount;
                    }
                    break;
                case 8:
                    if (bonusAltSheet == null) {
                        bonusAltSheet = Image.createImage("/Enemy/bonus.png");
                    }
                    if (bonusAltData == null) {
                        bonusAltData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/bonus.dat"));
                        ++loadCount;
                    }
                    break;
                case 9: {
                    if (boss00Sheet == null) {
                        boss00Sheet = Image.createImage("/Enemy/boss00_new.png");
                    }
                    if (boss00BodyData == null) {
                        boss00BodyData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss00_body.dat"));
                    }
                    if (boss00HeadData == null) {
                        boss00HeadData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss00_head.dat"));
                        ++loadCount;
                    }
                    this.loadEntityAssets((byte)(-4));
                    break;
                }
                // Types 10, 11 and 12 share zako08.dat but take different images: 10 and 12 are
                // recoloured from table rows 1 and 2, and 11 uses the plain image. On stage 6 all
                // three use table row 3.
                case 10:
                    if (zako08ColorASheet == null) {
                        zako08ColorASheet = Game.ResourceLoader.loadPaletteImage("/Enemy/zako08.png", Game.ResourceLoader.readByteTable("/ChangeColor/ThreeColShinobi.bin")[(this.stageIndex != 6) ? 1 : 3], 10432);
                    }
                    if (zako08Data == null) {
                        zako08Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako08.dat"));
                        ++loadCount;
                    }
                    break;
                case 11:
                    if (zako08Sheet == null) {
                        if (this.stageIndex != 6) {
                            zako08Sheet = Image.createImage("/Enemy/zako08.png");
                        } else {
                            zako08Sheet = Game.ResourceLoader.loadPaletteImage("/Enemy/zako08.png", Game.ResourceLoader.readByteTable("/ChangeColor/ThreeColShinobi.bin")[3], 10432);
                        }
                    }
                    if (zako08Data == null) {
                        zako08Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako08.dat"));
                        ++loadCount;
                    }
                    break;
                case 12:
                    if (zako08ColorBSheet == null) {
                        zako08ColorBSheet = Game.ResourceLoader.loadPaletteImage("/Enemy/zako08.png", Game.ResourceLoader.readByteTable("/ChangeColor/ThreeColShinobi.bin")[(this.stageIndex != 6) ? 2 : 3], 10432);
                    }
                    if (zako08Data == null) {
                        zako08Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako08.dat"));
                        ++loadCount;
                    }
                    break;
                case 13:
                    if (zako0bSheet == null) {
                        zako0bSheet = Image.createImage("/Enemy/zako0b.png");
                    }
                    if (zako0bData == null) {
                        zako0bData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako0b.dat"));
                        ++loadCount;
                    }
                    break;
                case 14:
                    if (zako09Sheet == null) {
                        zako09Sheet = Game.ResourceLoader.loadPaletteImage("/Enemy/zako09_00.png", Game.ResourceLoader.readByteTable("/ChangeColor/GunerShinobi.bin")[0], 17060);
                    }
                    if (zako09_00Data == null) {
                        zako09_00Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako09_00.dat"));
                        ++loadCount;
                    }
                    this.loadEntityAssets((byte)(-6));
                    break;
                case 15:
                    if (zako09_01Sheet == null) {
                        zako09_01Sheet = Game.ResourceLoader.loadPaletteImage("/Enemy/zako09_00.png", Game.ResourceLoader.readByteTable("/ChangeColor/GunerShinobi.bin")[1], 17066);
                    }
                    if (zako09_01Data == null) {
                        zako09_01Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako09_01.dat"));
                        ++loadCount;
                    }
                    this.loadEntityAssets((byte)(-7));
                    break;
                case 16:
                    if (zako0aSheet == null) {
                        zako0aSheet = Image.createImage("/Enemy/zako0a.png");
                    }
                    if (zako0aData == null) {
                        zako0aData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako0a.dat"));
                        ++loadCount;
                    }
                    this.loadEntityAssets((byte)(-5));
                    break;
                case 17:
                    if (zako0cSheet == null) {
                        zako0cSheet = Image.createImage("/Enemy/zako_0c.png");
                    }
                    if (zako0cBData == null) {
                        zako0cBData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako_0c_b.dat"));
                        ++loadCount;
                    }
                    break;
                case 18:
                    if (zako0cAltSheet == null) {
                        zako0cAltSheet = Image.createImage("/Enemy/zako_0c.png");
                    }
                    if (zako0cAData == null) {
                        zako0cAData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako_0c_a.dat"));
                        ++loadCount;
                    }
                    break;
                case 19: {
                    if (boss01Sheet == null) {
                        boss01Sheet = Image.createImage("/Enemy/boss01.png");
                    }
                    if (boss01_02Data == null) {
                        boss01_02Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss01_02.dat"));
                    }
                    if (boss01_01Data == null) {
                        boss01_01Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss01_01.dat"));
                    }
                    if (boss01_00Data == null) {
                        boss01_00Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss01_00.dat"));
                    }
                    if (boss01JitouData == null) {
                        boss01JitouData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss01_jitou.dat"));
                    }
                    if (boss01BaozhaData == null) {
                        boss01BaozhaData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss01_baozha.dat"));
                        ++loadCount;
                    }
                    this.loadEntityAssets((byte)3);
                    this.loadEntityAssets((byte)10);
                    this.loadEntityAssets((byte)11);
                    this.loadEntityAssets((byte)12);
                    break;
                }
                case 20: {
                    if (boss32Sheet == null) {
                        boss32Sheet = Image.createImage("/Enemy/boss3_2.png");
                    }
                    if (boss02_1Data == null) {
                        boss02_1Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss02_1.dat"));
                    }
                    if (boss02_1RuodianData == null) {
                        boss02_1RuodianData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss02_1_ruodian.dat"));
                        ++loadCount;
                    }
                    this.loadEntityAssets((byte)(-11));
                    this.loadEntityAssets((byte)21);
                    this.loadEntityAssets((byte)(-10));
                    break;
                }
                case 21: {
                    if (boss31Sheet == null) {
                        boss31Sheet = Image.createImage("/Enemy/boss3_1.png");
                    }
                    if (boss02_0Data == null) {
                        boss02_0Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss02_0.dat"));
                        ++loadCount;
                    }
                    break;
                }
                case 22:
                    if (zako0dSheet == null) {
                        zako0dSheet = Image.createImage("/Enemy/zako_0d.png");
                    }
                    if (zako0dData == null) {
                        zako0dData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako_0d.dat"));
                        ++loadCount;
                    }
                    break;
                case 23: {
                    if (boss03Sheet == null) {
                        boss03Sheet = Image.createImage("/Enemy/boss03.png");
                    }
                    if (boss03Data == null) {
                        boss03Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss03.dat"));
                    }
                    if (boss03HeadData == null) {
                        boss03HeadData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss03_head.dat"));
                        ++loadCount;
                    }
                    break;
                }
                case 24: {
                    if (boss040Sheet == null) {
                        boss040Sheet = Image.createImage("/Enemy/boss04_0.png");
                    }
                    if (boss04ProjData == null) {
                        boss04ProjData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss_04.dat"));
                    }
                    if (boss04FlashData == null) {
                        boss04FlashData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss_04_flash.dat"));
                    }
                    if (boss041Sheet == null) {
                        boss041Sheet = Image.createImage("/Enemy/boss04_1.png");
                    }
                    if (boss04_1Data == null) {
                        boss04_1Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss04_1.dat"));
                    }
                    if (boss04FenshenData2 == null) {
                        boss04FenshenData2 = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss04_fenshen.dat"));
                    }
                    if (boss042Sheet == null) {
                        boss042Sheet = Image.createImage("/Enemy/boss04_2.png");
                    }
                    if (boss04_2Data == null) {
                        boss04_2Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss04_2.dat"));
                    }
                    if (boss04ShadowData == null) {
                        boss04ShadowData = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss04_shadow.dat"));
                    }
                    if (boss043Sheet == null) {
                        boss043Sheet = Image.createImage("/Enemy/boss04_3.png");
                    }
                    if (boss04_3Data == null) {
                        boss04_3Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss04_3.dat"));
                    }
                    if (boss04Shadow2Data == null) {
                        boss04Shadow2Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/boss04_shadow.dat"));
                        ++loadCount;
                    }
                    this.loadEntityAssets((byte)(-13));
                    this.loadEntityAssets((byte)(-12));
                    break;
                }
                case 25: break;
                case 26:
                    if (zako08Sheet == null) {
                        zako08Sheet = Image.createImage("/Enemy/zako08.png");
                    }
                    if (zako08Data == null) {
                        zako08Data = new unnamed.AnimationData(openResource(Runtime.getRuntime().getClass(), "/Enemy/zako08.dat"));
                        ++loadCount;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the stage's actor images and animation data and collects the heap, so the next stage
     * reloads what it needs through loadEntityAssets.
     */
    private void releaseStageImages() {
        zako00Sheet = null;
        zako01Sheet = null;
        zidanSheet = null;
        zako02Sheet = null;
        zako03Sheet = null;
        zako04Sheet = null;
        feidaoSheet = null;
        zako05Sheet = null;
        bonusSheet = null;
        bonusAltSheet = null;
        boss00Sheet = null;
        zako08ColorASheet = null;
        zako08Sheet = null;
        zako08ColorBSheet = null;
        zako0bSheet = null;
        zako09Sheet = null;
        zako09_01Sheet = null;
        zako0aSheet = null;
        zako0cSheet = null;
        zako0dSheet = null;
        boss01Sheet = null;
        boss32Sheet = null;
        boss03Sheet = null;
        boss040Sheet = null;
        boss041Sheet = null;
        boss042Sheet = null;
        boss043Sheet = null;
        boss31Sheet = null;
        biaoSheet = null;
        bossBulletSheet = null;
        bossDianwangSheet = null;
        boss04WindSheet = null;
        boss04_2AltSheet = null;
        itemSheet = null;
        zako00Data = null;
        zako01Data = null;
        zidanData = null;
        zako02Data = null;
        zako03Data = null;
        zako04Data = null;
        feidaoData = null;
        zako05Data = null;
        bonusData = null;
        bonusAltData = null;
        boss00Weapon00Data = null;
        boss00Weapon01Data = null;
        boss00Weapon02Data = null;
        boss00BodyData = null;
        boss00HeadData = null;
        zako08Data = null;
        zako0bData = null;
        zako09_00Data = null;
        zako09_01Data = null;
        zako0aData = null;
        zako0cBData = null;
        zako0cAData = null;
        zako0dData = null;
        boss01_02Data = null;
        boss01JitouData = null;
        boss01_01Data = null;
        boss01_00Data = null;
        boss01BaozhaData = null;
        dancangData = null;
        daodanData = null;
        boss02_1Data = null;
        boss02_1RuodianData = null;
        boss03Data = null;
        boss03HeadData = null;
        boss04ProjData = null;
        boss04FlashData = null;
        boss04_1Data = null;
        boss04FenshenData2 = null;
        boss04_2Data = null;
        boss04ShadowData = null;
        boss04_3Data = null;
        boss04Shadow2Data = null;
        boss02_0Data = null;
        zako0aWeaponData = null;
        zako09_00WeaponData = null;
        zako09_01WeaponData = null;
        biao1Data = null;
        biao2Data = null;
        boss02_2Data = null;
        boss02_1DianwangData = null;
        boss04WindData = null;
        boss04FenshenData = null;
        boss04ShadowData2 = null;
        itemData = null;
        System.gc();
    }

    /**
     * Drops the map; tileMap is null until state 2 loads the next stage.
     */
    private void releaseStageData() {
        this.tileMap = null;
        System.gc();
    }

    private void releaseBonusStage() {
        this.bonusStage = null;
        System.gc();
    }

    /**
     * Releases and removes every actor, last first, then collects the heap.
     */
    private void clearEntities() {
        if (this.entities != null) {
            for (int i = this.entities.size() - 1; i > -1; --i) {
                ((Actor) this.entities.get(i)).releaseResources();
                this.entities.removeAt(i);
            }
            System.gc();
        }
    }

    /**
     * Builds one actor from an entry row and appends it to entities. Bosses take the whole row
     * through applySpawnData and become the HUD's boss. Other actors get a level, stats and
     * position from loadEntityParams and a controller chosen by the AI id in column 4: id 0 takes
     * 5 parameters, 1 to 3 take 1, 4 takes 19, 5 to 7 none, 8 takes 21 and 9 takes 2. An unknown
     * id leaves the actor without a controller.
     */
    public final void spawnEntity(final int[] entry, final boolean active, final int fallX, final int fallY) {
        AiBehavior controller = null;
        int aiId = 0;
        int index = 0;
        try {
            if (entry[0] == 0) {
                return;
            }
            // index counts how far the setup got, for the error dump below.
            ++index;
            final Actor entity = this.spawnActor((byte) entry[0]);
            ++index;
            final int posX = entry[1];
            ++index;
            final int posY = entry[2];
            if (entity.isBoss) {
                entity.applySpawnData(entry);
                entity.setPosition(posX, posY);
                this.addActor(entity);
                this.hud.boss = (Actor) this.entities.get(this.entities.size() - 1);
                return;
            }
            // A nonzero column 3 sets the level, but AI ids 0 to 9 set it again in
            // loadEntityParams from their own columns.
            if (entry[3] != 0) {
                entity.setLevel((byte) entry[3]);
            }
            ++index;
            aiId = entry[4];
            final int[] params = this.loadEntityParams(entity, entry, 4);
            // From here index counts parameters read, so a row with too few parameters shows how
            // many were used. For AI id 4 with only 10 parameters, reading params[10] throws and
            // index 11 is printed.
            index = 0;
            switch (aiId) {
                case 0: {
                    ++index; final int p0 = params[0];
                    ++index; final int p1 = params[1];
                    ++index; final int p2 = params[2];
                    ++index; final int p3 = params[3];
                    ++index;
                    controller = new EnemyChaseAi(entity, p0, p1, p2, p3, params[4]);
                    break;
                }
                case 1: {
                    ++index;
                    controller = new PursuitAi(entity, params[0]);
                    break;
                }
                case 2: {
                    ++index;
                    controller = new ApproachAi(entity, params[0]);
                    break;
                }
                case 3: {
                    ++index;
                    controller = new ApproachTrigger(entity, params[0]);
                    break;
                }
                case 4: {
                    ++index; final int p0 = params[0];
                    ++index; final int p1 = params[1];
                    ++index; final int p2 = params[2];
                    ++index; final int p3 = params[3];
                    ++index; final int p4 = params[4];
                    ++index; final int p5 = params[5];
                    ++index; final int p6 = params[6];
                    ++index; final int p7 = params[7];
                    ++index; final int p8 = params[8];
                    ++index; final int p9 = params[9];
                    ++index; final int p10 = params[10];
                    ++index; final int p11 = params[11];
                    ++index; final int p12 = params[12];
                    ++index; final int p13 = params[13];
                    ++index; final int p14 = params[14];
                    ++index; final int p15 = params[15];
                    ++index; final int p16 = params[16];
                    ++index; final int p17 = params[17];
                    ++index;
                    controller = new TimedSpawnTrigger(entity, p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, params[18]);
                    break;
                }
                case 5: {
                    controller = new FollowTracker(entity);
                    break;
                }
                case 6: {
                    controller = new ProximityAlarm(entity);
                    break;
                }
                case 7: {
                    controller = new ProximityTrap(entity);
                    break;
                }
                case 8: {
                    ++index; final int p0 = params[0];
                    ++index; final int p1 = params[1];
                    ++index; final int p2 = params[2];
                    ++index; final int p3 = params[3];
                    ++index; final int p4 = params[4];
                    ++index; final int p5 = params[5];
                    ++index; final int p6 = params[6];
                    ++index; final int p7 = params[7];
                    ++index; final int p8 = params[8];
                    ++index; final int p9 = params[9];
                    ++index; final int p10 = params[10];
                    ++index; final int p11 = params[11];
                    ++index; final int p12 = params[12];
                    ++index; final int p13 = params[13];
                    ++index; final int p14 = params[14];
                    ++index; final int p15 = params[15];
                    ++index; final int p16 = params[16];
                    ++index; final int p17 = params[17];
                    ++index; final int p18 = params[18];
                    ++index; final int p19 = params[19];
                    ++index;
                    controller = new SpawnTrigger(entity, p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, params[20]);
                    break;
                }
                case 9: {
                    ++index; final int p0 = params[0];
                    ++index;
                    controller = new ChaseTrigger(entity, p0, params[1]);
                    break;
                }
                default:
                    break;
            }
            entity.controller = controller;
            // Fall position, active flag and controller are set before the actor joins the list,
            // so it is complete when update first ticks it.
            entity.fallX = fallX;
            entity.fallY = fallY;
            entity.active = active;
            this.addActor(entity);
        } catch (Exception ex) {
            System.out.println("err aiId = " + aiId);
            System.out.println("err index = " + index);
            for (int i = 0; i < entry.length; ++i) {
                System.out.println("is[" + i + "] = " + entry[i]);
            }
            ex.printStackTrace();
        }
    }

    /**
     * Same as spawnEntity, but the actor also carries a drop item and is marked as having one. AI
     * id 9 has no case here, so such a row gets no controller.
     */
    public final void spawnEntityCarrying(final int[] entry, final boolean active, final int fallX, final int fallY, final int carriedWeapon) {
        AiBehavior controller = null;
        int aiId = 0;
        int index = 0;
        try {
            if (entry[0] == 0) {
                return;
            }
            ++index;
            final Actor entity = this.spawnActor((byte) entry[0]);
            ++index;
            final int posX = entry[1];
            ++index;
            final int posY = entry[2];
            if (entity.isBoss) {
                entity.applySpawnData(entry);
                entity.setPosition(posX, posY);
                this.addActor(entity);
                this.hud.boss = (Actor) this.entities.get(this.entities.size() - 1);
                return;
            }
            if (entry[3] != 0) {
                entity.setLevel((byte) entry[3]);
            }
            ++index;
            aiId = entry[4];
            final int[] params = this.loadEntityParams(entity, entry, 4);
            index = 0;
            switch (aiId) {
                case 0: {
                    ++index; final int p0 = params[0];
                    ++index; final int p1 = params[1];
                    ++index; final int p2 = params[2];
                    ++index; final int p3 = params[3];
                    ++index;
                    controller = new EnemyChaseAi(entity, p0, p1, p2, p3, params[4]);
                    break;
                }
                case 1: {
                    ++index;
                    controller = new PursuitAi(entity, params[0]);
                    break;
                }
                case 2: {
                    ++index;
                    controller = new ApproachAi(entity, params[0]);
                    break;
                }
                case 3: {
                    ++index;
                    controller = new ApproachTrigger(entity, params[0]);
                    break;
                }
                case 4: {
                    ++index; final int p0 = params[0];
                    ++index; final int p1 = params[1];
                    ++index; final int p2 = params[2];
                    ++index; final int p3 = params[3];
                    ++index; final int p4 = params[4];
                    ++index; final int p5 = params[5];
                    ++index; final int p6 = params[6];
                    ++index; final int p7 = params[7];
                    ++index; final int p8 = params[8];
                    ++index; final int p9 = params[9];
                    ++index; final int p10 = params[10];
                    ++index; final int p11 = params[11];
                    ++index; final int p12 = params[12];
                    ++index; final int p13 = params[13];
                    ++index; final int p14 = params[14];
                    ++index; final int p15 = params[15];
                    ++index; final int p16 = params[16];
                    ++index; final int p17 = params[17];
                    ++index;
                    controller = new TimedSpawnTrigger(entity, p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, params[18]);
                    break;
                }
                case 5: {
                    controller = new FollowTracker(entity);
                    break;
                }
                case 6: {
                    controller = new ProximityAlarm(entity);
                    break;
                }
                case 7: {
                    controller = new ProximityTrap(entity);
                    break;
                }
                case 8: {
                    ++index; final int p0 = params[0];
                    ++index; final int p1 = params[1];
                    ++index; final int p2 = params[2];
                    ++index; final int p3 = params[3];
                    ++index; final int p4 = params[4];
                    ++index; final int p5 = params[5];
                    ++index; final int p6 = params[6];
                    ++index; final int p7 = params[7];
                    ++index; final int p8 = params[8];
                    ++index; final int p9 = params[9];
                    ++index; final int p10 = params[10];
                    ++index; final int p11 = params[11];
                    ++index; final int p12 = params[12];
                    ++index; final int p13 = params[13];
                    ++index; final int p14 = params[14];
                    ++index; final int p15 = params[15];
                    ++index; final int p16 = params[16];
                    ++index; final int p17 = params[17];
                    ++index; final int p18 = params[18];
                    ++index; final int p19 = params[19];
                    ++index;
                    controller = new SpawnTrigger(entity, p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, params[20]);
                    break;
                }
                default:
                    break;
            }
            entity.controller = controller;
            entity.fallX = fallX;
            entity.fallY = fallY;
            entity.active = active;
            entity.setDropItem(carriedWeapon);
            entity.hasDrop = true;
            this.addActor(entity);
        } catch (Exception ex) {
            System.out.println("err aiId = " + aiId);
            System.out.println("err index = " + index);
            for (int i = 0; i < entry.length; ++i) {
                System.out.println("is[" + i + "] = " + entry[i]);
            }
            ex.printStackTrace();
        }
    }

    /**
     * Sets the actor's position and reads its stats from the row by AI id, returning the trailing
     * columns as controller parameters. Ids 0 to 3: attack state, lives, level, hp, facing in
     * columns 5 to 9, parameters from column 10. Ids 4 and 8: level in 5, parameters from 6. Ids 5
     * and 6: level, hp, facing in 5 to 7. Id 7 adds move speed and velocity in 8 to 10. Id 9:
     * level, hp, facing, max dx, max dy, attack state in 5 to 10, parameters from 11.
     */
    private int[] loadEntityParams(final Actor entity, final int[] entry, final int offset) {
        if (entry == null) {
            return null;
        }
        final int aiId = entry[4];
        int[] params = null;
        int z = 0;
        entity.setPosition(entry[1], entry[2]);
        try {
            switch (aiId) {
                case 0:
                case 1:
                case 2:
                case 3: {
                    entity.attackState = (byte) entry[5];
                    entity.lives = entry[6];
                    entity.setLevel(entry[7]);
                    int hp;
                    // An hp of 0 counts as 1. For ids 0 to 3 it is then scaled by difficulty: 3
                    // becomes 1, 3 or 4.
                    if ((hp = entry[8]) == 0) {
                        hp = 1;
                    }
                    entity.health = this.scaleByMode(1, hp);
                    entity.startFacing = entity.facing = (byte) entry[9];
                    // The parameter count is the row length minus the first parameter column, so
                    // an id 1 row of length 11 yields one parameter, the value of column 10.
                    params = new int[entry.length - 9 - 1];
                    for (z = 0; z < entry.length - 9 - 1; z++) {
                        params[z] = entry[z + 9 + 1];
                    }
                    break;
                }
                case 4: {
                    entity.setLevel(entry[5]);
                    params = new int[entry.length - 5 - 1];
                    for (z = 0; z < entry.length - 5 - 1; z++) {
                        params[z] = entry[z + 5 + 1];
                    }
                    break;
                }
                case 5:
                case 6: {
                    entity.setLevel(entry[5]);
                    int hp;
                    if ((hp = entry[6]) == 0) {
                        hp = 1;
                    }
                    entity.health = hp;
                    entity.startFacing = entity.facing = (byte) entry[7];
                    params = null;
                    break;
                }
                case 7: {
                    entity.setLevel(entry[5]);
                    int hp;
                    if ((hp = entry[6]) == 0) {
                        hp = 1;
                    }
                    entity.health = hp;
                    entity.startFacing = entity.facing = (byte) entry[7];
                    entity.moveSpeed = entry[8];
                    entity.velX = entry[9];
                    entity.velY = entry[10];
                    params = null;
                    break;
                }
                case 8: {
                    entity.setLevel(entry[5]);
                    params = new int[entry.length - 5 - 1];
                    for (z = 0; z < entry.length - 5 - 1; z++) {
                        params[z] = entry[z + 5 + 1];
                    }
                    break;
                }
                case 9: {
                    entity.setLevel(entry[5]);
                    int hp;
                    if ((hp = entry[6]) == 0) {
                        hp = 1;
                    }
                    entity.health = hp;
                    // The actor must be a LeapEnemy; otherwise the cast throws, the error is
                    // printed and null is returned, and spawnEntity then fails when it reads a
                    // parameter.
                    entity.startFacing = entity.facing = (byte) entry[7];
                    ((LeapEnemy) entity).maxDx = entry[8];
                    ((LeapEnemy) entity).maxDy = entry[9];
                    entity.attackState = (byte) entry[10];
                    params = new int[entry.length - 10 - 1];
                    for (z = 0; z < entry.length - 10 - 1; z++) {
                        params[z] = entry[z + 10 + 1];
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            System.out.println("InitMst err---AiID = " + aiId + ",  z = " + z);
            ex.printStackTrace();
        }
        return params;
    }

    /**
     * Loads the type's assets before constructing the actor, so the sheets are present when the
     * constructor runs; types 10 and 12 then switch the sprite to their recoloured sheet. An
     * unknown type returns null.
     */
    public final Actor spawnActor(final byte type) {
        Actor entity = null;
        this.loadEntityAssets(type);
        try {
            switch (type) {
                case -14:
                    entity = new Shrine(this);
                    break;
                case -13:
                    entity = new Enemy(this);
                    break;
                case -12:
                    entity = new SlidingEnemy(this);
                    break;
                case -11:
                    entity = new ChargingEnemy(this);
                    break;
                case -10:
                    entity = new WaypointWalker(this);
                    break;
                case -9:
                    entity = new Platform(this);
                    break;
                case -8:
                    entity = new ChildSpawner(this);
                    break;
                case -7:
                    entity = new JumpingEnemy3(this);
                    break;
                case -6:
                    entity = new RunningEnemy(this);
                    break;
                case -5:
                    entity = new WalkingEnemy(this);
                    break;
                case -4:
                    entity = new PatternEnemy(this);
                    break;
                case -3:
                    entity = new ThrowingStar(this);
                    break;
                case -2:
                    entity = new WalkingEnemy2(this);
                    break;
                case -1:
                    entity = new MeleeEnemy(this);
                    break;
                case 1:
                    entity = new ChaserEnemy(this);
                    break;
                case 2:
                    entity = new PlayerActor(this);
                    break;
                case 3:
                    entity = new JumpingEnemy(this);
                    break;
                case 4:
                    entity = new GuardEnemy(this);
                    break;
                case 5:
                    entity = new PatrolEnemy(this);
                    break;
                case 6:
                    entity = new LeapEnemy(this);
                    break;
                case 7:
                    entity = new BonusItem(this);
                    break;
                case 8:
                    entity = new HitHazard(this);
                    break;
                case 9:
                    entity = new ArmedBoss(this);
                    break;
                case 10:
                    entity = new Ninja(this);
                    entity.sprite.setImage(this.zako08ColorASheet);
                    break;
                case 11:
                    entity = new Ninja(this);
                    break;
                case 12:
                    entity = new Ninja(this);
                    entity.sprite.setImage(this.zako08ColorBSheet);
                    break;
                case 13:
                    entity = new Guard(this);
                    break;
                case 14:
                    entity = new ShooterEnemy(this);
                    break;
                case 15:
                    entity = new ProjectileShooter(this);
                    break;
                case 16:
                    entity = new JumpingEnemy4(this);
                    break;
                case 17:
                    entity = new BobbingEnemy(this);
                    break;
                case 18:
                    entity = new ShooterEnemy2(this);
                    break;
                case 19:
                    entity = new BossStage(this);
                    break;
                case 20:
                    entity = new MachineBoss(this);
                    break;
                case 21:
                    entity = new MachinePart(this);
                    break;
                case 22:
                    entity = new PlatformWalker(this);
                    break;
                case 23:
                    entity = new EnemyNinja(this);
                    break;
                case 24:
                    entity = new ShinobiEnemy(this);
                    break;
                case 25:
                    entity = new TriggerZone(this);
                    break;
                case 26:
                    entity = new ExpiringEnemy(this);
                    break;
                case 27:
                    entity = new ProjectileSpawner(this);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return entity;
    }

    /**
     * Zeroes the state timer and stores the state before runState runs, so the new state's setup
     * sees the new value.
     */
    public final void setState(final int state) {
        this.stateTimer = 0;
        this.state = state;
        this.runState();
    }

    /**
     * RC4 key schedule: the identity permutation is mixed with the key repeated over 256 steps,
     * and both positions start at 0. Adding the signed byte values is fine, because masking the
     * whole sum with 0xff gives the same result modulo 256. The key must not be empty.
     */
    private void rc4Init(byte[] key) {
        for (int i = 0; i < 256; i++) {
            rc4State[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = j + rc4State[i] + key[i % key.length] & 0xff;
            byte tmp = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = tmp;
        }
        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Starts at 147 and walks the bytes from last to first, each time multiplying by 147 and
     * XORing in the signed byte. For "A" (65) that is 147 * 147 = 21609, XOR 65 = 21544. getBytes
     * uses the platform default encoding.
     */
    private static final int hashString(String s) {
        byte[] bytes = s.getBytes();
        int hash = 147;
        try {
            int length = bytes.length;
            while (length > 0) {
                length--;
                hash = hash * 147 ^ bytes[length];
            }
            return hash;
        } catch (Exception ex) {
            return hash;
        }
    }

    /**
     * Returns 0 until the splash has finished, then the system clock in milliseconds.
     */
    public static long currentTime() {
        if (activated >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    /**
     * Returns null until the splash has finished. With a class given it delegates to that class's
     * getResourceAsStream, so callers here pass absolute paths. With null it adds a leading slash
     * if needed and looks the path up from String.class.
     */
    public static InputStream openResource(Class type, String path) {
        if (activated >= 1) {
            if (type != null) {
                return type.getResourceAsStream(path);
            }
            if (!path.startsWith("/")) {
                path = new StringBuffer().append("/").append(path).toString();
            }
            return "".getClass().getResourceAsStream(path);
        }
        return null;
    }

    /**
     * Maps each character c at position i to (c - 1) XOR i, where the subtraction binds before the
     * XOR. For example "AB" becomes "@@": 'A' gives 64 XOR 0, and 'B' gives 65 XOR 1.
     */
    private String decodeString(String s) {
        char[] cs = new char[s.length()];
        s.getChars(0, s.length(), cs, 0);
        int k = (char) 0;
        for (int i = 0; i < cs.length; i++) {
            cs[i] = (char) (cs[i] - 1 ^ k++);
        }
        return new String(cs);
    }

    /**
     * RC4 keystream step: each byte advances x, adds the state byte to y, swaps the two, and XORs
     * the input byte with the state byte at their sum. The positions are stored afterwards, so the
     * next call continues the same stream.
     */
    private void rc4Crypt(byte[] in, int inOffset, byte[] out, int outOffset, int length) {
        int x = rc4I;
        int y = rc4J;
        for (int n = 0; n < length; n++) {
            x = x + 1 & 0xff;
            y = y + rc4State[x] & 0xff;
            byte tmp = rc4State[x];
            rc4State[x] = rc4State[y];
            rc4State[y] = tmp;
            out[outOffset + n] = (byte) (in[inOffset + n] ^ rc4State[rc4State[x] + rc4State[y] & 0xff]);
        }
        rc4I = x;
        rc4J = y;
    }

    /**
     * Loads the SHA-1 start values, zeroes the bit count and block fill, and allocates fresh block
     * and word buffers; it is needed before each new digest because shaFinish drops the buffers.
     */
    private final void shaReset() {
        shaA = 1732584193;
        shaB = -271733879;
        shaC = -1732584194;
        shaD = 271733878;
        shaE = 0;
        shaLength = 0L;
        shaOffset = 0;
        shaE = -1009589776;
        shaBuffer = new byte[64];
        shaWords = new int[80];
    }

    /**
     * Writes value in big-endian order into four bytes.
     */
    private static void putInt(byte[] bs, int offset, int value) {
        bs[offset] = (byte) (value >>> 24);
        bs[offset + 1] = (byte) (value >>> 16);
        bs[offset + 2] = (byte) (value >>> 8);
        bs[offset + 3] = (byte) value;
    }

    /**
     * Hashes one 64-byte block: 16 big-endian words are expanded to 80 with rotate-left-by-one,
     * then four runs of 20 steps use the SHA-1 choose, parity, majority and parity functions with
     * their constants, and the result is added to the chaining words. The first byte is shifted
     * without a mask because shifting left by 24 drops the sign bits.
     */
    private void shaTransform(byte[] bs, int offset) {
        int[] w = shaWords;
        int n = 0;
        while (n < 16) {
            w[n] = bs[offset] << 24 | (bs[offset + 1] & 0xff) << 16 | (bs[offset + 2] & 0xff) << 8 | bs[offset + 3] & 0xff;
            n++;
            offset += 4;
        }
        for (int i = 16; i < 80; i++) {
            int t = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = t << 1 | t >>> 31;
        }
        int a = shaA;
        int b = shaB;
        int c = shaC;
        int d = shaD;
        int e = shaE;
        int i;
        for (i = 0; i < 20; i++) {
            int t = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[i] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (; i < 40; i++) {
            int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (; i < 60; i++) {
            int t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[i] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (; i < 80; i++) {
            int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        shaA += a;
        shaB += b;
        shaC += c;
        shaD += d;
        shaE += e;
        // Counts bits and not bytes, so shaFinish can write the message length directly.
        shaLength += 512L;
    }

    /**
     * Pads the message: a 0x80 byte, zeros up to byte 56, then the 64-bit bit length in big-endian
     * order. If the marker leaves the fill past 56 an extra block is hashed first. After a 7-byte
     * salt and a 16-byte key, the fill is 23: the marker goes at 23, zeros run to 55 and 184 bits
     * is written at 56. The buffers are then dropped, so a second call only writes the same digest
     * again.
     */
    private final void shaFinish(byte[] out, int offset) {
        byte[] buffer = shaBuffer;
        if (buffer != null) {
            int pos = shaOffset;
            long bits = shaLength + (pos << 3);
            buffer[pos++] = (byte) -128;
            if (pos > 56) {
                while (pos < 64) {
                    buffer[pos++] = (byte) 0;
                }
                shaTransform(buffer, 0);
                pos = 0;
            }
            while (pos < 56) {
                buffer[pos++] = (byte) 0;
            }
            putInt(buffer, 56, (int) (bits >> 32));
            putInt(buffer, 60, (int) bits);
            shaTransform(buffer, 0);
            shaBuffer = null;
            shaWords = null;
        }
        putInt(out, offset, shaA);
        putInt(out, offset + 4, shaB);
        putInt(out, offset + 8, shaC);
        putInt(out, offset + 12, shaD);
        putInt(out, offset + 16, shaE);
    }

    /**
     * Finishes the hash into a new 20-byte array: the five chaining words in big-endian order.
     */
    private final byte[] shaDigest() {
        byte[] digest = new byte[20];
        shaFinish(digest, 0);
        return digest;
    }

    /**
     * Tops up a partly filled block first, hashes whole 64-byte blocks straight from the input,
     * then keeps the tail. With 23 bytes buffered and 50 more, 41 complete the block, it is
     * hashed, and 9 are kept.
     */
    private final void shaUpdate(byte[] bs, int offset, int length) {
        if (shaOffset > 0) {
            int room = 64 - shaOffset;
            if (length >= room) {
                System.arraycopy(bs, offset, shaBuffer, shaOffset, room);
                shaTransform(shaBuffer, 0);
                shaOffset = 0;
                offset += room;
                length -= room;
            }
        }
        for (; length >= 64; length -= 64) {
            shaTransform(bs, offset);
            offset += 64;
        }
        System.arraycopy(bs, offset, shaBuffer, shaOffset, length);
        shaOffset += length;
    }

    /**
     * Null when nothing is on screen or before the splash has finished; otherwise the MIDlet's
     * current screen.
     */
    public static Displayable currentDisplayable() {
        return Display.getDisplay(midlet).getCurrent() == null ? null : activated < 1 ? null : Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Called once the splash loop ends; from then on activated is at least 1.
     */
    private void activate() {
        activated++;
    }

    /**
     * Reads four bytes as a big-endian int.
     */
    private static int readInt(byte[] bs, int offset) {
        return (bs[offset] & 0xff) << 24 | (bs[offset + 1] & 0xff) << 16 | (bs[offset + 2] & 0xff) << 8 | bs[offset + 3] & 0xff;
    }

    // blob layout: version byte, 7 salt bytes, RC4 body (size, marker, payload), SHA-1 of the header and body
    private byte[] decryptBlob(byte[] key, byte[] blob) {
        // The RC4 key is the SHA-1 of the seven salt bytes followed by the caller's key.
        // Everything after the first eight bytes is decrypted, and the SHA-1 of the eight header
        // bytes plus the decrypted bytes except the last 20 must equal those last 20. For a
        // 2058-byte blob: 2050 decrypted bytes, 2030 hashed, tag at 2030 to 2049, and 2022 payload
        // bytes copied after an 8-byte size-and-marker header.
        int length = blob.length;
        if (length >= 36 && blob[0] == versionTag) {
            shaReset();
            shaUpdate(blob, 1, 7);
            shaUpdate(key, 0, key.length);
            rc4Init(shaDigest());
            byte[] plain = new byte[length - 8];
            rc4Crypt(blob, 8, plain, 0, length - 8);
            shaReset();
            shaUpdate(blob, 0, 8);
            shaUpdate(plain, 0, length - 28);
            byte[] digest = shaDigest();
            for (int i = 0; i < 20; i++) {
                if (digest[i] != plain[length - 28 + i]) {
                    throw new IllegalArgumentException();
                }
            }
            int size = readInt(plain, 0);
            int marker = readInt(plain, 4);
            byte[] result = new byte[size];
            // The payload is copied into an array of the declared size; a declared size smaller
            // than the payload makes the copy throw. Any failed check throws
            // IllegalArgumentException, which loadBlob turns into null.
            if (marker == -1) {
                System.arraycopy(plain, 8, result, 0, length - 36);
                return result;
            }
            throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Builds a 16-byte key from the bytes of two strings passed through decodeString, eight from
     * each, and decrypts the class's data with it. Returns null on any failure.
     */
    private byte[] loadBlob() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(decodeString("22af1hcf").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("c41h56fb").getBytes(), 0, key, 8, 8);
            return decryptBlob(key, data);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Replaces the raw bytes with the decrypted payload, turns its first 80 bytes into twenty
     * big-endian ints kept as decimal strings, and creates the logo from the rest. Any failure,
     * including a null payload, drops the data and ends the MIDlet.
     */
    private void loadSplash() {
        try {
            data = loadBlob();
            int offset = 0;
            for (int i = 0; i < checkStrings.length; i++) {
                checkStrings[i] = new StringBuffer().append("")
                        .append((data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
                        | data[offset + 3] & 0xff).toString();
                offset += 4;
            }
            logoImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (logoImage == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception ex) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Draws text with a one-pixel black outline: four black copies shifted up, left, right and
     * down, then white on top. Anchor 20 is TOP | LEFT.
     */
    private static final void DrawEffect(Graphics graphics, String text, int x, int y) {
        graphics.setColor(0);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, 20);
    }

    /**
     * Hands over to the MIDlet by calling its startGame and then its stopGame. The MIDlet must be
     * a ShinobiMidlet, or the cast throws; the run method swallows any exception from here.
     */
    public void finishSplash() throws Exception {
        ((ShinobiMidlet) midlet).startGame();
        ((ShinobiMidlet) midlet).stopGame();
    }

    /**
     * Per-frame hook of the splash loop; it does nothing.
     */
    private void tick() {}

    /**
     * Splash entry point: 64 ms frames up to 2048 ms, elapsed reset, data decrypted, then the
     * canvas goes full screen and is shown. startSplash must be called to start the timing thread.
     */
    public GameCore(MIDlet dlet, int reserved1, int reserved2) {
        frameDelay = 64;
        maxTime = 2048L;
        elapsed = 0L;
        midlet = dlet;
        loadSplash();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Counts time only for frames where the canvas is shown, adding frameDelay per frame whatever
     * time really passed, and sleeping the rest of each 64 ms. It stops after 32 shown frames,
     * with elapsed at exactly 2048, then sets activated and hands over to the MIDlet.
     */
    public void run() {
        while (elapsed < maxTime) {
            if (isShown()) {
                long startTime = System.currentTimeMillis();
                tick();
                repaint();
                serviceRepaints();
                int spent = (int) (System.currentTimeMillis() - startTime);
                if (spent < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - spent);
                    } catch (Exception ex) {}
                    elapsed += (long) frameDelay;
                    continue;
                }
                elapsed += (long) frameDelay;
            }
        }
        activate();
        try {
            finishSplash();
        } catch (Exception ex) {}
    }

    /**
     * Starts the splash loop on its own thread, so the constructor's caller is not blocked.
     */
    public void startSplash() {
        new Thread(this).start();
    }

    /**
     * Before activation, each paint passes one more check string through decodeString, so 20
     * paints cover all of them. It then fills the screen black and centres the logo (anchor 3 is
     * HCENTER | VCENTER). After activation it draws nothing.
     */
    public void paint(Graphics graphics) {
        if (activated < 1) {
            if (decodeIndex < 20) {
                checkStrings[decodeIndex] = decodeString(checkStrings[decodeIndex]);
                decodeIndex++;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(16777215);
            if (logoImage != null) {
                graphics.drawImage(logoImage, getWidth() / 2, getHeight() / 2, 3);
            }
            return;
        }
    }

    /**
     * True when guard3 differs from the hash of checkStrings[3] minus elapsed; once the splash has
     * ended that is the hash minus 2048. check17 and check19 follow the same pattern with their
     * own entries.
     */
    public static boolean check3() {
        return guard3 != hashString(checkStrings[3]) - elapsed;
    }

    public static boolean check17() {
        return guard17 != hashString(checkStrings[17]) - elapsed;
    }

    public static boolean check19() {
        return guard19 != hashString(checkStrings[19]) - elapsed;
    }
}
