/*
 * Runs the player character one frame at a time. updateLogic reads KeyState, picks an action
 * state, sets vertical speed from gravity or the jumpCurve table, and lets the inherited move step
 * run. It then sweeps the tile map for wall, ceiling and ground contact, clamps the hero to the
 * map and tests overlaps with the stage's entities. The contactFlags bits written by those sweeps
 * are read later in the same frame and on the next one to decide landings, recoveries and ledge
 * falls, so the order of the blocks inside updateLogic matters. triggerSpecial starts a timed
 * sequence kept in magic, objects, frameCount and waveCount: updateLogic advances it while the
 * state is 27, drawEffects draws its overlays, and setEntitiesPaused pauses and then damages stage
 * entities. Scoring, lives, stage clearing and weapon throws also live here and reach the stage
 * through GameCore fields such as cameraLocked, holding and reloading.
 */
package SeltaRa;

import Game.KeyState;
import Game.ObjectList;
import Game.ResourceLoader;
import Game.SoundManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.AnimationData;

import unnamed.GameUtils;
import unnamed.Camera;

/**
 * Most fields used below without a declaration in this class (state, moveState, posX, prevX, velY,
 * box, hitBox, contactFlags, moveFlags, sprite, layer, health, shotsInFlight) come from
 * unnamed.Actor or its ancestors.
 */
public final class Hero extends unnamed.Actor {
    /**
     * Direction of a pending floor change. startFloorChange sets it, and the end of state 16 reads
     * it to raise or lower layer.
     */
    private boolean goingUp;
    /**
     * Tile row returned by findFloorRow, or -1 when no reachable floor was found. When state 16
     * ends, this row is turned into posY.
     */
    private int targetRow;
    protected boolean shielded = false;
    /**
     * Charges left while shielded. throwWeapon spends one per projectile and clears shielded once
     * the count falls below 1.
     */
    protected int shieldCount;
    /**
     * Horizontal speed while in state 15. The constructor sets it to 5, against 6 for plain
     * walking.
     */
    private int crawlSpeed;
    /**
     * Last KeyState.held value seen while walking. A change of held bits restarts animTimer.
     */
    private int lastInput;
    /**
     * Frame counter for walking and landing. init and the airborne branch set it to 6, and the
     * grounded branch adds one per frame.
     */
    private byte animTimer;
    /**
     * Unscaled health. init passes it through stage.scaleByMode(0, ...) to get the starting health
     * of each life.
     */
    private int baseHealth = 2;
    /**
     * Copied into lives only in the constructor, so init, which starts each life, leaves the life
     * count alone.
     */
    private int startLives = 4;
    public int lives;
    /**
     * Frames waited since an up or down hold began. The decision is taken on the frame this count
     * goes past 4, and then it returns to 0.
     */
    private int holdTick;
    /**
     * Frames the up bits have been held. Below 5 at decision time the hold means a jump; at 5 or
     * more it means a search for a floor above.
     */
    private int upHoldFrames;
    /**
     * Frames the down bits have been held. At 5 or more the hold searches for a floor below
     * instead of just crouching in state 14.
     */
    private int downHoldFrames;
    private int idleCounter;
    /**
     * Air steering mode. With 0, held direction bits set velX in the air; 1 forces -jumpSpeed and
     * 2 forces +jumpSpeed on every airborne frame.
     */
    private int dirMode;
    /**
     * Frames spent standing in state 0 with no horizontal speed. Past 20 the hero switches to
     * action 24.
     */
    private int idleTicks;
    /**
     * Specials available. init grants 1, and triggerSpecial does nothing while this is 0 or less.
     */
    public byte specialCount;
    /**
     * Action used for the standing throw. The state is compared with it to end the throw and to
     * place the projectile 44 or 36 pixels above posY.
     */
    public byte throwAction;
    /**
     * Counts frames of invulnerability up to 40. render skips drawing on odd values, so the hero
     * blinks while it counts.
     */
    private int invulnTimer;
    /**
     * Set after recovering from a hit that cost health. While it is true, takeHit returns at once.
     */
    private boolean invulnerable;
    /**
     * True when the current hit came from box-on-box contact. takeHit then bounces the hero with
     * velY -15 and takes no health, and recovery from it grants no invulnerability.
     */
    public boolean bumped;
    /**
     * Index into jumpCurve: 1 at a jump start, 5 at a ledge fall, and 0 on the ground. The index
     * stays 0 during a floor change, so moveState 2 frames read velY 5.
     */
    private int stepIndex;
    /**
     * Vertical speed for each frame outside moveState 0. A jump starts at index 1 and advances
     * once per frame, so velY runs -45, -27, -9, 0, 12, 25, 35 and then 45 until landing, because
     * indexes past the end repeat the last entry.
     */
    private int[] jumpCurve = new int[]{5, -45, -27, -9, 0, 12, 25, 35, 45, 45, 45, 45, 45, 45};
    GameCore stage;
    /**
     * Number of score-based extra lives already awarded. addScore multiplies the next threshold by
     * this count plus one.
     */
    public int extraLives;
    public int score;
    /**
     * Must be 0 before touching a wall or floor tile whose table index is 2 will end the stage
     * through clearStage.
     */
    public int hostagesLeft;
    /**
     * Selected special slot. It indexes weaponTypesArr, and together with that entry picks
     * magic.kind in triggerSpecial.
     */
    public int slot;
    /**
     * clearStage plays action 20 when this is 0 and action 33 when it is 1. Other values leave the
     * action unchanged.
     */
    public int mode;
    /**
     * Raised when state 3 ends with lives left or when the hero falls more than 100 pixels below
     * the map. The end of updateLogic then calls loseLife, and only init clears the flag.
     */
    private boolean lifeLossPending = false;
    /**
     * Per-slot special variant. A zero entry selects kind slot (0 to 2); any other value selects
     * slot + 3.
     */
    public byte[] weaponTypesArr = new byte[9];
    /**
     * Drawn under the hero by drawShadow. This class does not load it.
     */
    public Image shadowImage;
    /**
     * sheetMain with animMain always goes into magic.sprites[0]. The second, third and fourth
     * image and data pairs go into sprites[1] for kinds 0/3, 1/4 and 2/5.
     */
    Image sheetMain;
    Image sheetSecond;
    Image sheetThird;
    Image sheetFourth;
    AnimationData animMain;
    AnimationData animSecond;
    AnimationData animThird;
    AnimationData animFourth;
    /**
     * Special-attack state (kind, phase, active, sprites), built with this hero. The sequence code
     * reaches frameCount, objects and the pattern tables through s.owner.
     */
    SpriteSet magic = new SpriteSet(this);
    /**
     * True from triggerSpecial until the special's sprites[0] finishes in phase 0. While it is
     * true, state 27 does not unpause entities.
     */
    boolean transitioning;
    /**
     * Effect objects of the running special: AttackSequence, Projectile, TileEntry or
     * PositionHolder depending on kind. triggerSpecial clears the list before setting a new kind,
     * so the casts in updateLogic only meet objects of that kind.
     */
    ObjectList objects = new ObjectList();
    /**
     * Frames counted inside phase 2 of a special, which ends at 30. setEntitiesPaused reads this
     * hero's count to time damage to bosses.
     */
    int frameCount;
    /**
     * x and y offsets for the four parts a kind-0 root shot splits into. Parts 0 and 1 are handed
     * group 1, and parts 2 and 3 group 2.
     */
    short[][] shotOffsets = new short[][]{{5, 10}, {15, 5}, {-15, 5}, {-5, 10}};
    /**
     * Waves of TileEntry objects released so far in kinds 2 and 5.
     */
    byte waveCount;
    /**
     * Five groups of rows, each row five values, read by TileEntry.load. Kind 2 releases group
     * waveCount % 5, so each group comes out three times over its 15 waves.
     */
    short[][][] patternSet = new short[][][]{
            {{11, 240, 0, -10, 20}, {10, 160, 0, -10, 10}, {4, 0, 240, 10, -20}, {3, 80, 240, 10, -10}},
            {{1, 0, 30, 20, 0}, {8, 240, 90, -20, 0}, {1, 0, 150, 20, 0}, {8, 240, 210, -20, 0}},
            {{14, 0, 20, 20, 10}, {14, 80, 0, 20, 10}, {7, 240, 220, -20, -10}, {7, 160, 240, -20, -10}},
            {{9, 240, 0, -20, 10}, {12, 0, 0, 10, 20}, {2, 0, 240, 20, -10}, {5, 240, 240, -10, -20}},
            {{13, 80, 0, 13, 13}, {3, 0, 80, 10, -10}, {1, 0, 80, 20, 0}, {6, 160, 240, -13, -13}, {10, 240, 160, -10, 10}, {8, 240, 160, -20, 0}}};
    /**
     * Six groups read the same way for kind 5. The first five cycle through ten waves, and the
     * sixth (14 rows) is released once as the final wave.
     */
    short[][][] patternSetB = new short[][][]{
            {{2, 0, 100, 20, -10}, {2, 0, 140, 20, -10}, {9, 240, 100, -20, 10}, {9, 240, 140, -20, 10}, {12, 100, 0, 10, 20}, {12, 140, 0, 10, 20}, {5, 100, 240, -10, -20}, {5, 140, 240, -10, -20}},
            {{1, 0, 30, 20, 0}, {1, 0, 90, 20, 0}, {1, 0, 150, 20, 0}, {1, 0, 210, 20, 0}, {8, 240, 60, -20, 0}, {8, 240, 120, -20, 0}, {8, 240, 180, -20, 0}},
            {{13, 0, 0, 13, 13}, {13, 80, 0, 13, 13}, {10, 160, 0, -13, 13}, {10, 240, 0, -13, 13}, {3, 0, 240, 13, -13}, {3, 80, 240, 13, -13}, {6, 160, 240, -13, -13}, {6, 240, 240, -13, -13}},
            {{12, 0, 0, 10, 20}, {11, 240, 0, -10, 20}, {2, 0, 120, 20, -10}, {14, 0, 120, 20, 10}, {1, 0, 120, 20, 0}, {7, 240, 120, -20, -10}, {9, 240, 120, -20, 10}, {8, 240, 120, -20, 0}, {4, 0, 240, 10, -20}, {5, 240, 240, -10, -20}},
            {{12, 30, 0, 10, 20}, {11, 90, 0, 10, 20}, {12, 150, 0, -10, 20}, {11, 210, 0, -10, 20}, {4, 30, 240, 10, -20}, {5, 90, 240, 10, -20}, {4, 150, 240, -10, -20}, {5, 210, 240, -10, -20}},
            {{1, 240, 80, -20, 0}, {2, 240, 20, -20, 10}, {3, 200, 0, -13, 13}, {4, 140, 0, -10, 20}, {5, 20, 0, 10, 20}, {6, 0, 40, 13, 13}, {7, 0, 100, 20, 10}, {8, 0, 160, 20, 0}, {9, 0, 220, 20, -10}, {10, 40, 240, 13, -13}, {11, 100, 240, 10, -20}, {12, 220, 240, -10, -20}, {13, 240, 200, -13, -13}, {14, 240, 140, -20, 0}}};

    /**
     * Loads every sprite sheet and its .dat animation data at construction, so triggerSpecial only
     * has to swap them into magic's sprites. heroType 0 takes the plain fourth pair and any other
     * value the alternate pair. lives is filled from startLives only here.
     */
    public Hero(GameCore core) {
        this.stage = core;
        this.lives = this.startLives;
        // Walking speed 6, speed in state 21 and during jumps 11, crawling speed 5; these feed
        // velX directly.
        this.moveSpeed = 6;
        this.jumpSpeed = 11;
        this.crawlSpeed = 5;
        this.targetPos = new int[2];
        boolean isKunoichi = this.stage.heroType == 0 ? false : true;
        this.sheetMain = ResourceLoader.loadImage("/Hero/renshu.png");
        this.sheetSecond = ResourceLoader.loadImage("/Hero/renshu1.png");
        this.sheetThird = ResourceLoader.loadImage("/Hero/renshu2.png");
        this.animMain = new AnimationData(GameCore.openResource(this.getClass(), "/Hero/renshu.dat"));
        this.animSecond = new AnimationData(GameCore.openResource(this.getClass(), "/Hero/renshu1.dat"));
        this.animThird = new AnimationData(GameCore.openResource(this.getClass(), "/Hero/renshu2.dat"));
        if (isKunoichi) {
            this.sheetFourth = ResourceLoader.loadImage("/Hero/renshu3nv.png");
            this.animFourth = new AnimationData(GameCore.openResource(this.getClass(), "/Hero/renshu3nv.dat"));
        } else {
            this.sheetFourth = ResourceLoader.loadImage("/Hero/renshu3.png");
            this.animFourth = new AnimationData(GameCore.openResource(this.getClass(), "/Hero/renshu3.dat"));
        }
    }

    /**
     * Starts a life. It clears per-life flags and counters and returns the hero to action 0,
     * facing 2, moveState 0 and layer 0. This method does not touch lives, score, extraLives, slot
     * or weaponTypesArr.
     */
    public final void init() {
        super.init();
        this.facing = 2;
        this.animTimer = 6;
        this.specialCount = 1;
        this.lastInput = 0;
        this.moveFlags = 0;
        this.contactFlags = 0;
        this.upHoldFrames = 0;
        this.downHoldFrames = 0;
        this.holdTick = 0;
        this.layer = 0;
        this.invulnTimer = 0;
        this.shieldCount = 0;
        // Health is derived from baseHealth through the stage's mode scaling. takeHit moves to
        // state 3 once health drops below 0.
        this.health = this.stage.scaleByMode(0, this.baseHealth);
        this.shotsInFlight = 0;
        this.invulnerable = false;
        this.shielded = false;
        this.bumped = false;
        // Undoes the camera lock that clearStage or a fall below the map sets.
        this.stage.cameraLocked = false;
        this.lifeLossPending = false;
        this.setAction((byte)0);
        this.moveState = 0;
    }

    /**
     * Advances the hero by one frame. The steps run in order: state-specific endings, vertical
     * speed, hold and key input, the inherited move step, the four tile sweeps, map clamping,
     * entity overlaps, the moveState step that reads this frame's ground contact, and last any
     * pending life loss.
     */
    public final void updateLogic() {
        // States 20 and 33 come from clearStage. Returning here freezes physics, input and
        // collisions while the hero is in either state.
        if (this.state == 20) {
            return;
        }
        if (this.state == 33) {
            return;
        }
        // State 3 is entered when health falls below 0. Once its animation has ended and ground
        // contact (bit 4) is set, the hero is removed if no lives remain; otherwise loseLife runs
        // at the end of this frame.
        if (this.state == 3) {
            if (this.sprite.isFinished() && (this.contactFlags & 4) != 0) {
                if (this.lives <= 0) {
                    this.removed = true;
                    return;
                }
                this.lifeLossPending = true;
            }
        } else if (this.state == 2) {
            if (this.sprite.isFinished() && (this.contactFlags & 4) != 0) {
                this.setAction((byte)0);
                this.invulnTimer = 0;
                if (!this.bumped) {
                    this.invulnerable = true;
                }
                this.bumped = false;
            }
        } else if (this.state == 18) {
            if (this.sprite.isFinished() && (this.contactFlags & 4) != 0 && this.velY >= 0) {
                this.setAction((byte)0);
                this.invulnTimer = 0;
                if (!this.bumped) {
                    this.invulnerable = true;
                }
                this.bumped = false;
            }
        } else if (this.state == 19) {
            if (this.sprite.isFinished()) {
                this.setAction((byte)27);
            }
        } else if (this.state == 27) {
            // Special attack sequence, one variant per scene kind
            SpriteSet s = this.magic;
            // Each kind steps through phases 0 to 3. Phase 0 waits for sprites[0] and phase 1
            // waits for sprites[1]; kinds 0 and 3 skip phase 1. Phase 2 runs the effect objects
            // for 30 frames, and phase 3 clears them and sets active false.
            switch (s.kind) {
                case 0:
                    switch (s.phase) {
                        case 0:
                            if (s.sprites[0].isFinished()) {
                                // Clearing transitioning lets the block after this switch unpause
                                // entities from this frame on.
                                s.owner.transitioning = false;
                                s.phase = 2;
                                s.owner.frameCount = 0;
                                AttackSequence shot = new AttackSequence(s.owner);
                                // One root shot starts the kind-0 effect. The group-0 branch below
                                // splits it into four when its sprite ends.
                                shot.spawn(120, 0, 0);
                                s.owner.objects.add(shot);
                            }
                            break;
                        case 2:
                            // Runs from the end of the list so removing the current shot does not
                            // shift the ones still to visit. Parts appended this frame are not
                            // moved until the next frame.
                            for (int n = s.owner.objects.size() - 1; n >= 0; n--) {
                                AttackSequence shot = (AttackSequence) s.owner.objects.get(n);
                                if (shot.group == 0) {
                                    if (shot.sprite.isFinished()) {
                                        for (int k = 0; k < 4; k++) {
                                            AttackSequence part = new AttackSequence(shot.owner);
                                            // k / 2 + 1 is 1 for k = 0 and 1, and 2 for k = 2 and
                                            // 3, so two parts go to each branch below. Each part
                                            // starts at the root's posX plus its shotOffsets x.
                                            part.spawn(shot.posX + shot.owner.shotOffsets[k][0], shot.owner.shotOffsets[k][1], k / 2 + 1);
                                            shot.owner.objects.add(part);
                                        }
                                        shot.owner.objects.remove(shot);
                                    }
                                } else if (shot.group == 1) {
                                    // A part waits delay + 1 frames before moving. For example,
                                    // delay 2 counts 2, 1, 0, -1, and the part moves on the fourth
                                    // frame.
                                    if (shot.delay < 0) {
                                        shot.posX += shot.speed;
                                        // Group 1 moves toward larger x and is dropped past 260.
                                        // Group 2 below moves the other way and is dropped below
                                        // -20.
                                        if (shot.posX > 260) {
                                            shot.owner.objects.remove(shot);
                                        }
                                    } else {
                                        shot.delay--;
                                    }
                                } else if (shot.group == 2) {
                                    if (shot.delay < 0) {
                                        shot.posX -= shot.speed;
                                        if (shot.posX < -20) {
                                            shot.owner.objects.remove(shot);
                                        }
                                    } else {
                                        shot.delay--;
                                    }
                                }
                            }
                            s.owner.frameCount++;
                            // Phase 2 lasts 30 frames because frameCount was set to 0 when the
                            // phase began.
                            if (s.owner.frameCount >= 30) {
                                s.phase = 3;
                            }
                            break;
                        case 3:
                            // Kind 0 ends as soon as phase 3 is reached, without waiting for any
                            // sprite.
                            s.owner.objects.clear();
                            s.active = false;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (s.phase) {
                        case 0:
                            if (s.sprites[0].isFinished()) {
                                s.owner.transitioning = false;
                                s.phase = 1;
                            }
                            break;
                        case 1:
                            if (s.sprites[1].isFinished()) {
                                s.phase = 2;
                                s.owner.frameCount = 0;
                                // Ten projectiles are spaced 15 apart starting at x 60 (n = 9
                                // starts at 195), each plus a GameUtils.randomInt(15) offset.
                                for (int n = 0; n < 10; n++) {
                                    Projectile shot = new Projectile(s.owner);
                                    shot.launch(60 + n * 15 + GameUtils.randomInt(15), GameUtils.randomInt(10), 0);
                                    s.owner.objects.add(shot);
                                }
                            }
                            break;
                        case 2:
                            for (int n = s.owner.objects.size() - 1; n >= 0; n--) {
                                ((Projectile) s.owner.objects.get(n)).update();
                            }
                            s.owner.frameCount++;
                            if (s.owner.frameCount >= 30) {
                                s.phase = 3;
                            }
                            break;
                        case 3:
                            // Kinds 1, 2, 4 and 5 end only once sprites[1].isFinished() reports
                            // true, so the effect objects may stay a few frames past frame 30.
                            if (s.sprites[1].isFinished()) {
                                s.owner.objects.clear();
                                s.active = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (s.phase) {
                        case 0:
                            if (s.sprites[0].isFinished()) {
                                s.owner.transitioning = false;
                                s.phase = 1;
                            }
                            break;
                        case 1:
                            if (s.sprites[1].isFinished()) {
                                s.phase = 2;
                                s.owner.frameCount = 0;
                                s.owner.waveCount = 0;
                            }
                            break;
                        case 2:
                            for (int n = s.owner.objects.size() - 1; n >= 0; n--) {
                                ((TileEntry) s.owner.objects.get(n)).move();
                            }
                            // A wave is released on even frames while fewer than 15 have gone out.
                            // Frames 0, 2 … 28 give exactly 15 waves inside the 30-frame phase.
                            if (s.owner.frameCount % 2 == 0 && s.owner.waveCount < 15) {
                                // Every row of the selected group becomes its own TileEntry.
                                // Counting waves modulo 5 walks groups 0 to 4 in turn.
                                for (int n = s.owner.patternSet[s.owner.waveCount % s.owner.patternSet.length].length - 1; n >= 0; n--) {
                                    TileEntry shot = new TileEntry(s.owner);
                                    shot.load(s.owner.patternSet, s.owner.waveCount % s.owner.patternSet.length, n);
                                    s.owner.objects.add(shot);
                                }
                                s.owner.waveCount++;
                            }
                            s.owner.frameCount++;
                            if (s.owner.frameCount >= 30) {
                                s.phase = 3;
                            }
                            break;
                        case 3:
                            if (s.sprites[1].isFinished()) {
                                s.owner.objects.clear();
                                s.active = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (s.phase) {
                        case 0:
                            if (s.sprites[0].isFinished()) {
                                s.owner.transitioning = false;
                                s.phase = 2;
                                s.owner.frameCount = 0;
                                // Three root objects start at x 60, 120 and 180.
                                for (int n = 0; n < 3; n++) {
                                    PositionHolder shot = new PositionHolder(s.owner);
                                    shot.spawn(n * 60 + 60, 0);
                                    s.owner.objects.add(shot);
                                }
                            }
                            break;
                        case 2:
                            for (int n = s.owner.objects.size() - 1; n >= 0; n--) {
                                PositionHolder shot = (PositionHolder) s.owner.objects.get(n);
                                if (shot.group == 0) {
                                    if (shot.sprite.isFinished()) {
                                        for (int k = 0; k < 2; k++) {
                                            PositionHolder part = new PositionHolder(shot.owner);
                                            // k + 1 hands the two parts groups 1 and 2. Unlike
                                            // kind 0, the branches below move them at once in
                                            // opposite directions with no delay.
                                            part.spawn(shot.x, k + 1);
                                            shot.owner.objects.add(part);
                                        }
                                        shot.owner.objects.remove(shot);
                                    }
                                } else if (shot.group == 1) {
                                    shot.x += shot.speed;
                                    if (shot.x > 260) {
                                        shot.owner.objects.remove(shot);
                                    }
                                } else if (shot.group == 2) {
                                    shot.x -= shot.speed;
                                    if (shot.x < -20) {
                                        shot.owner.objects.remove(shot);
                                    }
                                }
                            }
                            s.owner.frameCount++;
                            if (s.owner.frameCount >= 30) {
                                s.phase = 3;
                            }
                            break;
                        case 3:
                            s.owner.objects.clear();
                            s.active = false;
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    switch (s.phase) {
                        case 0:
                            if (s.sprites[0].isFinished()) {
                                s.owner.transitioning = false;
                                s.phase = 1;
                            }
                            break;
                        case 1:
                            if (s.sprites[1].isFinished()) {
                                s.phase = 2;
                                s.owner.frameCount = 0;
                                // Two volleys of ten. The first starts at x 100 with third
                                // argument 0, and the second at x 0 with third argument 1. Both
                                // are spaced 15 apart, plus GameUtils.randomInt(5).
                                for (int n = 0; n < 10; n++) {
                                    Projectile shot = new Projectile(s.owner);
                                    shot.launch(100 + n * 15 + GameUtils.randomInt(5), GameUtils.randomInt(10), 0);
                                    s.owner.objects.add(shot);
                                }
                                for (int n = 0; n < 10; n++) {
                                    Projectile shot = new Projectile(s.owner);
                                    shot.launch(n * 15 + GameUtils.randomInt(5), GameUtils.randomInt(10), 1);
                                    s.owner.objects.add(shot);
                                }
                            }
                            break;
                        case 2:
                            for (int n = s.owner.objects.size() - 1; n >= 0; n--) {
                                ((Projectile) s.owner.objects.get(n)).update();
                            }
                            s.owner.frameCount++;
                            if (s.owner.frameCount >= 30) {
                                s.phase = 3;
                            }
                            break;
                        case 3:
                            if (s.sprites[1].isFinished()) {
                                s.owner.objects.clear();
                                s.active = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    switch (s.phase) {
                        case 0:
                            if (s.sprites[0].isFinished()) {
                                s.owner.transitioning = false;
                                s.phase = 1;
                            }
                            break;
                        case 1:
                            if (s.sprites[1].isFinished()) {
                                s.phase = 2;
                                s.owner.frameCount = 0;
                                s.owner.waveCount = 0;
                            }
                            break;
                        case 2:
                            for (int n = s.owner.objects.size() - 1; n >= 0; n--) {
                                ((TileEntry) s.owner.objects.get(n)).move();
                            }
                            // patternSetB.length - 1 is 5, so waves 0 to 9 cycle through groups 0
                            // to 4 twice, on frames 0, 2 … 18. After that waveCount stays 10, and
                            // the branch below releases group 5 once, on odd frame 23.
                            if (s.owner.frameCount % 2 == 0 && s.owner.waveCount < 10) {
                                for (int n = s.owner.patternSetB[s.owner.waveCount % (s.owner.patternSetB.length - 1)].length - 1; n >= 0; n--) {
                                    TileEntry shot = new TileEntry(s.owner);
                                    shot.load(s.owner.patternSetB, s.owner.waveCount % (s.owner.patternSetB.length - 1), n);
                                    s.owner.objects.add(shot);
                                }
                                s.owner.waveCount++;
                            } else if (s.owner.waveCount == 10 && s.owner.frameCount == 23) {
                                // Final wave uses the last pattern group
                                for (int n = s.owner.patternSetB[s.owner.patternSetB.length - 1].length - 1; n >= 0; n--) {
                                    TileEntry shot = new TileEntry(s.owner);
                                    shot.load(s.owner.patternSetB, s.owner.patternSetB.length - 1, n);
                                    s.owner.objects.add(shot);
                                }
                            }
                            s.owner.frameCount++;
                            if (s.owner.frameCount >= 30) {
                                s.phase = 3;
                            }
                            break;
                        case 3:
                            if (s.sprites[1].isFinished()) {
                                s.owner.objects.clear();
                                s.active = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // When the sequence has ended, the hero returns to action 0 and any bump is dropped.
            if (!s.active) {
                this.setAction((byte)0);
                this.idleTicks = 0;
                this.bumped = false;
            }
            // Runs every frame of state 27 after phase 0. setEntitiesPaused(false) also strikes
            // on-screen entities according to frameCount, so these repeated calls are what land
            // boss hits on the chosen frames.
            if (!this.transitioning) {
                this.setEntitiesPaused(false);
            }
        }
        this.clampToBounds();
        // On the ground, downward speed grows by 5 per frame. The ground sweep zeroes it on every
        // frame the hero stands on a floor.
        if (this.moveState == 0) {
            this.velY += 5;
        } else {
            // Airborne and floor-change frames take velY from jumpCurve. The index is held at the
            // last entry (45) once stepIndex passes the end.
            this.velY = this.jumpCurve[this.stepIndex < this.jumpCurve.length - 1 ? this.stepIndex : this.jumpCurve.length - 1];
        }
        // The window ends when invulnTimer reaches 40. takeHit is ignored until then.
        if (this.invulnerable) {
            this.invulnTimer++;
            if (this.invulnTimer >= 40) {
                this.invulnerable = false;
                this.invulnTimer = 0;
            }
        }
        if (this.moveState == 0) {
            // Horizontal speed is cleared on each grounded frame. It is set again only by held
            // direction bits or by the slide and knockback rules below.
            this.velX = 0;
            // State 22 slides at 3 in the facing direction until its animation ends.
            if (this.state == 22) {
                if (this.facing == 8) {
                    this.velX = -3;
                } else if (this.facing == 2) {
                    this.velX = 3;
                }
                if (this.sprite.isFinished()) {
                    this.setAction((byte)0);
                }
            }
            // An up hold is decided when holdTick passes 4. If up was held throughout, the input
            // step below has raised upHoldFrames to 5 by then, so a floor above is searched for;
            // if none is found, the hold becomes a normal jump.
            if (this.upHoldFrames > 0 && (this.state == 0 || this.state == 24 || this.state == 14)) {
                this.holdTick++;
                if (this.holdTick > 4) {
                    if (this.upHoldFrames < 5) {
                        if (this.state != 14) {
                            this.startJump();
                        } else {
                            // From crouch state 14, a short up hold only stands the hero up.
                            this.setAction((byte)0);
                        }
                        this.upHoldFrames = 0;
                    } else {
                        this.targetRow = this.findFloorRow(true);
                        if (this.targetRow == -1) {
                            this.startJump();
                        } else {
                            this.startFloorChange(true);
                        }
                        this.upHoldFrames = 0;
                    }
                    this.holdTick = 0;
                }
            } else if (this.downHoldFrames > 0 && (this.state == 0 || this.state == 24 || this.state == 14)) {
                this.holdTick++;
                if (this.holdTick > 4) {
                    if (this.downHoldFrames < 5) {
                        this.setAction((byte)14);
                    } else {
                        this.targetRow = this.findFloorRow(false);
                        if (this.targetRow == -1) {
                            this.setAction((byte)14);
                        } else {
                            this.startFloorChange(false);
                        }
                    }
                    this.downHoldFrames = 0;
                    this.holdTick = 0;
                }
            }
        }
        // A standing throw ends on the ground once its animation finishes. heroType 0 then goes to
        // action 24 and other types to 0.
        if (this.state == this.throwAction && this.sprite.isFinished() && (this.contactFlags & 4) != 0) {
            if (this.stage.heroType == 0) {
                this.setAction((byte)24);
            } else {
                this.setAction((byte)0);
            }
        }
        // Knockback from a box-on-box bounce: speed 10 away from the facing direction, overriding
        // the velX cleared above.
        if ((this.state == 2 || this.state == 18) && this.bumped) {
            if (this.facing == 8) {
                this.velX = 10;
            } else {
                this.velX = -10;
            }
        }
        // Input is ignored in every state listed here. These include the throw and strike states
        // set by throwWeapon, the hit states 2, 3 and 18, the floor-change states 16 and 17, the
        // clear states 20 and 33, and the special states 19 and 27.
        if (this.state != this.throwAction && this.state != 5 && this.state != 6 && this.state != 7 && this.state != 8 && this.state != 9 && this.state != 10 && this.state != 11 && this.state != 2 && this.state != 25 && this.state != 3 && this.state != 19 && this.state != 16 && this.state != 17 && this.state != 23 && this.state != 22 && this.state != 20 && this.state != 33 && this.state != 18 && this.state != 27) {
            switch (this.moveState) {
                case 0:
                    // Up bits only count hold frames. The jump or floor change is decided later,
                    // by the hold logic or on release.
                    if ((KeyState.held & 4096) != 0 || (KeyState.held & 4) != 0) {
                        this.upHoldFrames++;
                        this.dirMode = 0;
                    } else if ((KeyState.held & 32768) != 0 || (KeyState.held & 256) != 0) {
                        this.setAction((byte)14);
                        this.downHoldFrames++;
                    } else if ((KeyState.held & 16384) != 0 || (KeyState.held & 64) != 0) {
                        this.facing = 2;
                        // Moving right uses speed 6, or 11 in state 21, or 5 in crawl state 15.
                        this.velX = this.moveSpeed;
                        if (this.state == 21) {
                            this.velX = this.jumpSpeed;
                        } else if (this.state == 15) {
                            this.velX = this.crawlSpeed;
                        } else if (this.state == 0 || this.state == 24 || this.state == 24) {
                            // Every path plays action 1. A change in held bits, or animTimer
                            // having reached 6, restarts animTimer from 0.
                            if (this.lastInput != KeyState.held) {
                                this.lastInput = KeyState.held;
                                this.animTimer = 0;
                                this.setAction((byte)1);
                            } else if (this.animTimer < 6) {
                                this.setAction((byte)1);
                            } else {
                                this.animTimer = 0;
                                this.setAction((byte)1);
                            }
                        } else if (this.state == 14) {
                            this.animTimer = 0;
                            this.setAction((byte)15);
                        }
                    } else if ((KeyState.held & 8192) != 0 || (KeyState.held & 16) != 0) {
                        this.facing = 8;
                        // The byte cast keeps -6 as -6.
                        this.velX = (byte)(0 - this.moveSpeed);
                        if (this.state == 21) {
                            this.velX = -this.jumpSpeed;
                        } else if (this.state == 15) {
                            this.velX = -this.crawlSpeed;
                        } else if (this.state == 0 || this.state == 24 || this.state == 24) {
                            if (this.lastInput != KeyState.held) {
                                this.lastInput = KeyState.held;
                                this.animTimer = 0;
                                this.setAction((byte)1);
                            } else if (this.animTimer < 6) {
                                this.setAction((byte)1);
                            } else {
                                this.animTimer = 0;
                                this.setAction((byte)1);
                            }
                        } else if (this.state == 14) {
                            this.animTimer = 0;
                            this.setAction((byte)15);
                        }
                    }
                    // The special press is checked outside the else-if chain below, so a throw or
                    // jump press in the same frame still acts.
                    if ((KeyState.pressed & 1024) != 0) {
                        this.triggerSpecial();
                    }
                    // Only the first matching item of this chain runs each frame: throw first,
                    // then the two locked jumps, then the release handlers.
                    if ((KeyState.pressed & 32) != 0 || (KeyState.pressed & 65536) != 0) {
                        this.throwWeapon();
                    } else if ((KeyState.pressed & 2) != 0) {
                        // A jump started by this bit keeps velX at -jumpSpeed for the whole flight
                        // through dirMode 1. The next branch does the same toward +jumpSpeed with
                        // dirMode 2.
                        this.dirMode = 1;
                        this.facing = 8;
                        this.startJump();
                    } else if ((KeyState.pressed & 8) != 0) {
                        this.dirMode = 2;
                        this.facing = 2;
                        this.startJump();
                    } else if ((KeyState.released & 4) != 0 || (KeyState.released & 4096) != 0) {
                        if (this.upHoldFrames < 6 && this.upHoldFrames != 0) {
                            this.dirMode = 0;
                            this.upHoldFrames = 0;
                            this.holdTick = 0;
                            if (this.state == 14 || this.state == 15) {
                                this.setAction((byte)24);
                            } else if (this.state == 0 || this.state == 24 || this.state == 1) {
                                this.startJump();
                            }
                        }
                    } else if ((KeyState.released & 256) != 0 || (KeyState.released & 32768) != 0) {
                        if (this.downHoldFrames < 6 && this.downHoldFrames != 0) {
                            this.downHoldFrames = 0;
                            this.holdTick = 0;
                            this.setAction((byte)14);
                        }
                    } else if ((KeyState.released & 16) != 0 || (KeyState.released & 8192) != 0) {
                        if (this.state == 21 && this.facing == 8) {
                            this.setAction((byte)22);
                        }
                    } else if ((KeyState.released & 64) != 0 || (KeyState.released & 16384) != 0) {
                        if (this.state == 21 && this.facing == 2) {
                            this.setAction((byte)22);
                        }
                    }
                    break;
                case 1:
                    // With dirMode 0, held direction bits steer in the air at jumpSpeed. Without
                    // them, velX keeps its earlier value.
                    if (this.dirMode == 0) {
                        if ((KeyState.held & 16384) != 0 || (KeyState.held & 64) != 0) {
                            this.velX = this.jumpSpeed;
                        } else if ((KeyState.held & 8192) != 0 || (KeyState.held & 16) != 0) {
                            this.velX = -this.jumpSpeed;
                        }
                    }
                    // In the air, the throw press and the special press are checked independently.
                    if ((KeyState.pressed & 32) != 0 || (KeyState.pressed & 65536) != 0) {
                        this.throwWeapon();
                    }
                    if ((KeyState.pressed & 1024) != 0) {
                        this.triggerSpecial();
                    }
                    break;
                default:
                    break;
            }
        }
        // The sweeps below read posX/posY and prevX/prevY after these calls. Each sweep covers the
        // span between the previous and the current box edge.
        this.move();
        this.updateFlags();
        this.loadFrames();
        // Left wall
        this.contactFlags &= ~8;
        // Bit 8 of moveFlags enables the left-wall test. The contact bit is cleared first, so it
        // is set only on frames where a wall is found.
        if ((this.moveFlags & 8) != 0) {
            byte[] box = this.box;
            short[][] leftWallTiles = this.leftWallTiles;
            int hit = -1;
            // The horizontal extent is the left box edge at the old and new x. The vertical extent
            // uses prevY only and stops one pixel short of the box bottom.
            int minX = Math.min(this.posX + box[0], this.prevX + box[0]);
            int minY = Math.min(this.prevY + box[1], this.prevY + box[1]);
            int maxX = Math.max(this.posX + box[0], this.prevX + box[0]);
            int maxY = Math.max(this.prevY + box[1] + box[3] - 1, this.prevY + box[1] + box[3] - 1) - 1;
            // Columns are visited from maxX down to minX in tile-width steps, the last step
            // clamped to minX. With minX 10, maxX 40 and width 16, the test points are 40, 24 and
            // 10, and the loop stops when cx reaches -6.
            int cx = maxX;
            int leftHit;
            scanLeft:
            while (true) {
                if (cx <= minX - this.stage.tileMap.mapInfo[0]) {
                    leftHit = hit;
                    break;
                }
                int col = Math.max(cx, minX);
                // Rows are visited bottom-up when the hero moved up and top-down otherwise.
                if (this.prevY > this.posY) {
                    int row;
                    for (int cy = maxY; cy > minY - this.stage.tileMap.mapInfo[1]; cy = row - this.stage.tileMap.mapInfo[1]) {
                        row = Math.max(cy, minY);
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, leftWallTiles)) != -1) {
                            leftHit = hit;
                            break scanLeft;
                        }
                    }
                } else {
                    int row;
                    for (int cy = minY; cy < maxY + this.stage.tileMap.mapInfo[1]; cy = row + this.stage.tileMap.mapInfo[1]) {
                        row = Math.min(cy, maxY);
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, leftWallTiles)) != -1) {
                            leftHit = hit;
                            break scanLeft;
                        }
                    }
                }
                cx = col - this.stage.tileMap.mapInfo[0];
            }
            if (leftHit != -1) {
                if ((leftHit & 0xff) == 0) {
                    // The column sits in bits 20 and up of the hit. Index 0 and 1 entries put the
                    // left box edge at (column + 1) * tile width + 1, one pixel clear of the
                    // tile's right side.
                    this.posX = (((leftHit & ~0xfffff) >> 20) + 1) * this.stage.tileMap.mapInfo[0] - this.box[0] + 1;
                } else if ((leftHit & 0xff) == 1) {
                    this.posX = (((leftHit & ~0xfffff) >> 20) + 1) * this.stage.tileMap.mapInfo[0] - this.box[0] + 1;
                } else if ((leftHit & 0xff) == 2 && this.hostagesLeft == 0) {
                    this.clearStage();
                }
                this.velX = 0;
                this.contactFlags |= 8;
            }
        }
        // Right wall
        this.contactFlags &= ~2;
        if ((this.moveFlags & 2) != 0) {
            byte[] box = this.box;
            short[][] rightWallTiles = this.rightWallTiles;
            int hit = -1;
            int minX = Math.min(this.posX + box[0] + box[2] - 1, this.prevX + box[0] + box[2] - 1);
            int minY = Math.min(this.prevY + box[1], this.prevY + box[1]);
            int maxX = Math.max(this.posX + box[0] + box[2] - 1, this.prevX + box[0] + box[2] - 1);
            int maxY = Math.max(this.prevY + box[1] + box[3] - 1, this.prevY + box[1] + box[3] - 1) - 1;
            // Mirror of the left-wall sweep, walking columns from minX toward maxX along the right
            // box edge.
            int cx = minX;
            int rightHit;
            scanRight:
            while (true) {
                if (cx >= maxX + this.stage.tileMap.mapInfo[0]) {
                    rightHit = hit;
                    break;
                }
                int col = Math.min(cx, maxX);
                if (this.prevY > this.posY) {
                    int row;
                    for (int cy = maxY; cy > minY - this.stage.tileMap.mapInfo[1]; cy = row - this.stage.tileMap.mapInfo[1]) {
                        row = Math.max(cy, minY);
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, rightWallTiles)) != -1) {
                            rightHit = hit;
                            break scanRight;
                        }
                    }
                } else {
                    int row;
                    for (int cy = minY; cy < maxY + this.stage.tileMap.mapInfo[1]; cy = row + this.stage.tileMap.mapInfo[1]) {
                        row = Math.min(cy, maxY);
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, rightWallTiles)) != -1) {
                            rightHit = hit;
                            break scanRight;
                        }
                    }
                }
                cx = col + this.stage.tileMap.mapInfo[0];
            }
            if (rightHit != -1) {
                if ((rightHit & 0xff) == 0) {
                    // For index 0 and 1 entries, the right box edge goes to column * tile width -
                    // 2, one pixel clear of the tile's left side.
                    this.posX = ((rightHit & ~0xfffff) >> 20) * this.stage.tileMap.mapInfo[0] - this.box[0] - this.box[2] - 1;
                } else if ((rightHit & 0xff) == 1) {
                    this.posX = ((rightHit & ~0xfffff) >> 20) * this.stage.tileMap.mapInfo[0] - this.box[0] - this.box[2] - 1;
                } else if ((rightHit & 0xff) == 2 && this.hostagesLeft == 0) {
                    this.clearStage();
                }
                this.velX = 0;
                this.contactFlags |= 2;
            }
        }
        // Ceiling
        this.contactFlags &= ~1;
        // The ceiling test sweeps the top box edge between the old and new y. It visits rows from
        // the lower one upward, and columns in the direction of horizontal travel.
        if ((this.moveFlags & 1) != 0) {
            byte[] box = this.box;
            short[][] ceilingTiles = this.ceilingTiles;
            int hit = -1;
            int minX = Math.min(this.posX + box[0], this.prevX + box[0]);
            int minY = Math.min(this.posY + box[1], this.prevY + box[1]);
            int maxX = Math.max(this.posX + box[0] + box[2] - 1, this.prevX + box[0] + box[2] - 1);
            int maxY = Math.max(this.posY + box[1], this.prevY + box[1]);
            int cy = maxY;
            int ceilingHit;
            scanCeiling:
            while (true) {
                if (cy <= minY - this.stage.tileMap.mapInfo[1]) {
                    ceilingHit = hit;
                    break;
                }
                int row = Math.max(cy, minY);
                if (this.prevX > this.posX) {
                    int col;
                    for (int cx = maxX; cx > minX - this.stage.tileMap.mapInfo[0]; cx = col - this.stage.tileMap.mapInfo[0]) {
                        col = Math.max(cx, minX);
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, ceilingTiles)) != -1) {
                            ceilingHit = hit;
                            break scanCeiling;
                        }
                    }
                } else {
                    int col;
                    for (int cx = minX; cx < maxX + this.stage.tileMap.mapInfo[0]; cx = col + this.stage.tileMap.mapInfo[0]) {
                        col = Math.min(cx, maxX);
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, ceilingTiles)) != -1) {
                            ceilingHit = hit;
                            break scanCeiling;
                        }
                    }
                }
                cy = row - this.stage.tileMap.mapInfo[1];
            }
            if (ceilingHit != -1) {
                // Bits 8 to 19 of the hit give the tile row, and the box top goes to that tile's
                // bottom edge. With tile height 16 and row 4, the top edge lands at y 80 and velY
                // becomes 0.
                this.posY = (((ceilingHit & 0xfff00) >> 8) + 1) * this.stage.tileMap.mapInfo[1] - this.box[1];
                this.velY = 0;
                this.contactFlags |= 1;
            }
        }
        // Ground; tiles of kind 3 are not landed on
        this.contactFlags &= ~4;
        // The ground test sweeps the bottom box edge from the old to the new y, top row first, so
        // the highest floor crossed this frame is the one taken.
        if ((this.moveFlags & 4) != 0) {
            byte[] box = this.box;
            short[][] floorTiles = this.floorTiles;
            int hit = -1;
            int minX = Math.min(this.posX + box[0], this.prevX + box[0]);
            int minY = Math.min(this.posY + box[1] + box[3] - 1, this.prevY + box[1] + box[3] - 1);
            int maxX = Math.max(this.posX + box[0] + box[2] - 1, this.prevX + box[0] + box[2] - 1);
            int maxY = Math.max(this.posY + box[1] + box[3] - 1, this.prevY + box[1] + box[3] - 1);
            int cy = minY;
            int floorHit;
            scanGround:
            while (true) {
                if (cy >= maxY + this.stage.tileMap.mapInfo[1]) {
                    floorHit = hit;
                    break;
                }
                int row = Math.min(cy, maxY);
                if (this.prevX > this.posX) {
                    int col;
                    for (int cx = maxX; cx > minX - this.stage.tileMap.mapInfo[0]; cx = col - this.stage.tileMap.mapInfo[0]) {
                        col = Math.max(cx, minX);
                        // Entries with index 3 are passed over, so the scan goes on to tiles
                        // further along. They never set the ground contact.
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, floorTiles)) != -1 && (hit & 0xff) != 3) {
                            floorHit = hit;
                            break scanGround;
                        }
                    }
                } else {
                    int col;
                    for (int cx = minX; cx < maxX + this.stage.tileMap.mapInfo[0]; cx = col + this.stage.tileMap.mapInfo[0]) {
                        col = Math.min(cx, maxX);
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, floorTiles)) != -1 && (hit & 0xff) != 3) {
                            floorHit = hit;
                            break scanGround;
                        }
                    }
                }
                cy = row + this.stage.tileMap.mapInfo[1];
            }
            if (floorHit != -1) {
                // Puts the box bottom on the tile's top pixel row. For example, row 10 with tile
                // height 16 gives a bottom edge at y 160.
                int newY = ((floorHit & 0xfff00) >> 8) * this.stage.tileMap.mapInfo[1] - this.box[1] - this.box[3] + 1;
                if ((floorHit & 0xff) == 0) {
                    this.posY = newY;
                    this.velY = 0;
                    this.posX = (this.posX - this.prevX) * this.prevY / this.posY + this.prevX;
                } else if ((floorHit & 0xff) == 1) {
                    this.posY = newY;
                    this.velY = 0;
                    this.posX = (this.posX - this.prevX) * this.prevY / this.posY + this.prevX;
                } else if ((floorHit & 0xff) == 2) {
                    this.posY = newY;
                    this.velY = 0;
                    this.posX = (this.posX - this.prevX) * this.prevY / this.posY + this.prevX;
                    // Landing on an index-2 floor entry ends the stage once no hostages remain.
                    if (this.hostagesLeft == 0) {
                        this.clearStage();
                    }
                }
                if ((floorHit & 0xff) != 3) {
                    this.contactFlags |= 4;
                }
            }
        }
        // After the tile tests, the box is kept inside the map horizontally and at the top. The
        // right edge is held at mapWidth - 2 at most.
        int left = this.posX + this.box[0];
        int top = this.posY + this.box[1];
        int right = this.posX + this.box[0] + this.box[2] - 1;
        int bottom = this.posY + this.box[1] + this.box[3] - 1;
        if (left < 0) {
            this.posX = -this.box[0];
        }
        if (right > Camera.mapWidth - 1) {
            this.posX = Camera.mapWidth - 1 - this.box[0] - this.box[2];
        }
        if (top < 0) {
            this.posY = -this.box[1];
        }
        // Dropping more than 100 pixels below the map locks the camera and costs a life, or
        // removes the hero when none remain.
        if (bottom > Camera.mapHeight + 100) {
            this.stage.cameraLocked = true;
            if (this.lives > 0) {
                this.lifeLossPending = true;
            } else {
                this.removed = true;
            }
        }
        // Screen position relative to the camera. drawEffects draws at it with the same 40-pixel
        // offset the shadow uses.
        this.screenX = this.posX - Camera.cameraX;
        this.screenY = this.posY - Camera.cameraY;
        // Each entity can be tested three ways: the hero's hitBox against its box, its hitBox
        // against the hero's box, and box against box.
        if (this.stage.entities != null) {
            int[] myBbox = new int[4];
            int[] otherBbox = new int[4];
            for (int i = 0; i < this.stage.entities.size(); i++) {
                Actor other = (Actor) this.stage.entities.get(i);
                // No overlaps are tested while the hero is in hit states 2, 3 or 18, or
                // floor-change states 16 and 17.
                if (this.state != 2 && this.state != 3 && this.state != 16 && this.state != 17 && this.state != 18) {
                    // Props of kind 2 and 3 take no part in overlap tests.
                    if (other.isProp) {
                        if (other.kind == 2) {
                            continue;
                        }
                        if (other.kind == 3) {
                            continue;
                        }
                    }
                    // Only visible entities count: on the hero's layer, with a screen position
                    // within 0..240 by 0..320. Non-props in states 2 or 3 are skipped.
                    if ((other.isProp || other.state != 2 && other.state != 3) && other.visible && other.layer == this.layer && other.screenX <= 240 && other.screenX >= 0
                            && other.screenY <= 320 && other.screenY >= 0) {
                        // When the hero's hitBox overlaps another actor's box, that actor is
                        // struck with the hero's facing as the direction, but only if its hitState
                        // is 0.
                        if (this.hitBox != null && other.box != null) {
                            myBbox[0] = this.hitBox[0] + this.posX;
                            myBbox[1] = this.hitBox[1] + this.posY;
                            myBbox[2] = this.hitBox[2];
                            myBbox[3] = this.hitBox[3];
                            otherBbox[0] = other.box[0] + other.posX;
                            otherBbox[1] = other.box[1] + other.posY;
                            otherBbox[2] = other.box[2];
                            otherBbox[3] = other.box[3];
                            if (GameUtils.intersects(myBbox, otherBbox)) {
                                switch (other.hitState) {
                                    case 0:
                                        other.takeHit(this.facing);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Another actor's hitBox on the hero's box hurts the hero. hurtState 1
                        // also strikes the other actor back, and 2 removes it. Any overlap here,
                        // whatever the hurtState, ends the scan for this frame.
                        if (this.box != null && other.hitBox != null) {
                            myBbox[0] = this.box[0] + this.posX;
                            myBbox[1] = this.box[1] + this.posY;
                            myBbox[2] = this.box[2];
                            myBbox[3] = this.box[3];
                            otherBbox[0] = other.hitBox[0] + other.posX;
                            otherBbox[1] = other.hitBox[1] + other.posY;
                            otherBbox[2] = other.hitBox[2];
                            otherBbox[3] = other.hitBox[3];
                            if (GameUtils.intersects(myBbox, otherBbox)) {
                                switch (other.hurtState) {
                                    case 0:
                                        this.bumped = false;
                                        // The side comes from which hero edge is nearer
                                        // other.posX. With the left edge at 100, width 20 and
                                        // other.posX 104, the distances are 4 and 16, so
                                        // takeHit(2) runs: the hero faces 8 and is pushed 2 pixels
                                        // toward larger x.
                                        if (Math.abs(myBbox[0] - other.posX) < Math.abs(myBbox[0] + myBbox[2] - other.posX)) {
                                            this.takeHit((byte)2);
                                            break;
                                        }
                                        this.takeHit((byte)8);
                                        break;
                                    case 1:
                                        this.bumped = false;
                                        if (Math.abs(myBbox[0] - other.posX) < Math.abs(myBbox[0] + myBbox[2] - other.posX)) {
                                            this.takeHit((byte)2);
                                            other.takeHit((byte)8);
                                            break;
                                        }
                                        this.takeHit((byte)8);
                                        other.takeHit((byte)2);
                                        break;
                                    case 2:
                                        this.bumped = false;
                                        if (Math.abs(myBbox[0] - other.posX) < Math.abs(myBbox[0] + myBbox[2] - other.posX)) {
                                            this.takeHit((byte)2);
                                        } else {
                                            this.takeHit((byte)8);
                                        }
                                        other.removed = true;
                                        break;
                                    default:
                                        break;
                                }
                                // One hit per frame: stop checking further entities
                                break;
                            }
                        }
                        // Box-on-box contact sets bumped before takeHit, so it bounces the hero
                        // instead of costing health. continue moves on to the next entity, while
                        // the cases that break fall through to takeHit(2) below.
                        if (this.box != null && other.box != null) {
                            myBbox[0] = this.box[0] + this.posX;
                            myBbox[1] = this.box[1] + this.posY;
                            myBbox[2] = this.box[2];
                            myBbox[3] = this.box[3];
                            otherBbox[0] = other.box[0] + other.posX;
                            otherBbox[1] = other.box[1] + other.posY;
                            otherBbox[2] = other.box[2];
                            otherBbox[3] = other.box[3];
                            if (GameUtils.intersects(myBbox, otherBbox)) {
                                switch (other.touchState) {
                                    case 0:
                                        // touchState 0 knocks both apart: the hero through
                                        // takeHit, the other actor through hurt with the opposite
                                        // direction.
                                        this.bumped = true;
                                        if (Math.abs(myBbox[0] - other.posX) < Math.abs(myBbox[0] + myBbox[2] - other.posX)) {
                                            this.takeHit((byte)2);
                                            other.hurt((byte)8);
                                            continue;
                                        }
                                        this.takeHit((byte)8);
                                        other.hurt((byte)2);
                                        continue;
                                    // touchState 1 gives takeHit(8) when the right edge is nearer
                                    // other.posX, and takeHit(2) otherwise.
                                    case 1:
                                        this.bumped = true;
                                        if (Math.abs(myBbox[0] - other.posX) >= Math.abs(myBbox[0] + myBbox[2] - other.posX)) {
                                            this.takeHit((byte)8);
                                            continue;
                                        }
                                        break;
                                    // touchState 3 strikes only the other actor. The hero is
                                    // marked bumped but takes no hit.
                                    case 3:
                                        this.bumped = true;
                                        other.takeHit((byte)2);
                                        continue;
                                    // touchState 4 reverses case 0's side rule for the hero:
                                    // nearer the left edge gives takeHit(8), and otherwise
                                    // takeHit(2).
                                    case 4:
                                        this.bumped = true;
                                        if (Math.abs(myBbox[0] - other.posX) < Math.abs(myBbox[0] + myBbox[2] - other.posX)) {
                                            this.takeHit((byte)8);
                                            continue;
                                        }
                                        break;
                                    default:
                                        continue;
                                }
                                // Reached from touchState 1 when the left edge is nearer, and from
                                // touchState 4 when the right edge is nearer.
                                this.takeHit((byte)2);
                            }
                        }
                    }
                }
            }
        }
        // moveState 0 uses gravity, 1 follows jumpCurve, and 2 is a floor change. This step reads
        // the ground contact found by this frame's sweep.
        switch (this.moveState) {
            case 0:
                // Standing resets the curve index, so the next jump or fall sets its own starting
                // entry.
                this.stepIndex = 0;
                this.animTimer++;
                if (this.velX == 0) {
                    if (this.state == this.throwAction) {
                        if (this.sprite.isFinished() && (this.contactFlags & 4) != 0) {
                            this.setAction((byte)24);
                        }
                    } else if (this.state == 7 || this.state == 9 || this.state == 11 || this.state == 25 || this.state == 23 || this.state == 2 || this.state == 3 || this.state == 18) {
                        if (this.sprite.isFinished() && (this.contactFlags & 4) != 0) {
                            this.setAction((byte)0);
                            this.idleTicks = 0;
                            this.bumped = false;
                        }
                    } else if (this.state == 6 || this.state == 8 || this.state == 10) {
                        if (this.sprite.isFinished()) {
                            this.setAction((byte)14);
                        }
                    } else if (this.state == 15) {
                        this.setAction((byte)14);
                    } else if (this.state == 0) {
                        // After more than 20 still frames in state 0, the hero switches to action
                        // 24.
                        this.idleTicks++;
                        if (this.idleTicks > 20) {
                            this.setAction((byte)24);
                            this.idleTicks = 0;
                        }
                    } else if (this.state == 14 || this.state == 20 || this.state == 33 || this.state == 22 || this.state == 16 || this.state == 24 || this.state == 19 || this.state == 27) {
                        if (this.state == 17 && (this.contactFlags & 4) != 0) {
                            this.idleTicks = 0;
                            this.setAction((byte)0);
                        }
                    } else {
                        this.idleTicks = 0;
                        this.setAction((byte)0);
                    }
                }
                // Walked off a ledge: start falling
                if (this.state != 2 && this.state != 3 && this.state != 19 && this.state != 27 && this.state != 18 && (this.contactFlags & 4) == 0) {
                    // This frame has already moved, so the next frames read 12, 25, 35 and then 45
                    // from the curve. A ledge fall therefore skips the rising part of a jump.
                    this.stepIndex = 5;
                    this.velY = this.jumpCurve[this.stepIndex];
                    this.moveState = 1;
                    this.setAction((byte)13);
                }
                break;
            case 1:
                // The index advances after this frame's move, so the next frame reads the
                // following curve entry.
                this.stepIndex++;
                this.animTimer = 6;
                // In the air, finished air throws or strikes hand back to 13 (from 5, 29 or 31) or
                // 12 (from 28, 30 or 32). Other states follow the sign of velY: 13 while it is
                // positive, 12 while it is negative.
                if (this.state != 5 && this.state != 29 && this.state != 31) {
                    if (this.state != 28 && this.state != 30 && this.state != 32) {
                        if (this.state != 3 && this.state != 2 && this.state != 18) {
                            if (this.state != 5 && this.state != 28 && this.state != 29 && this.state != 30 && this.state != 31 && this.state != 32 && this.state != 2 && this.state != 13
                                    && this.state != 19 && this.state != 27 && this.state != 3 && this.state != 2 && this.state != 18 && this.velY > 0) {
                                this.setAction((byte)13);
                            } else if (this.state != 5 && this.state != 28 && this.state != 29 && this.state != 30 && this.state != 12 && this.state != 19 && this.state != 27
                                    && this.state != 3 && this.state != 2 && this.state != 18 && this.velY < 0) {
                                this.setAction((byte)12);
                            }
                        }
                    } else if (this.sprite.isFinished()) {
                        this.setAction((byte)12);
                    }
                } else if (this.sprite.isFinished()) {
                    this.setAction((byte)13);
                }
                // At velY 0 in state 12, the hero switches to action 26 and stops moving sideways.
                if (this.state == 12 && this.moveState == 1) {
                    if (this.velY == 0) {
                        this.setAction((byte)26);
                        this.velX = 0;
                    }
                    if (this.velY == 0) {
                        this.idleCounter++;
                        this.velX = 0;
                        if (this.idleCounter > 1) {
                            this.idleCounter = 0;
                        }
                    }
                }
                // Locked jumps override any steering on every airborne frame.
                if (this.dirMode == 1) {
                    this.velX = -this.jumpSpeed;
                } else if (this.dirMode == 2) {
                    this.velX = this.jumpSpeed;
                }
                // During the special, the hero holds still horizontally even in the air.
                if (this.state == 19 || this.state == 27) {
                    this.animTimer = 0;
                    this.velX = 0;
                }
                // Landing ends the air phase with action 23 unless a hit or special state is
                // running. velX is zeroed so the landing frame does not slide.
                if ((this.contactFlags & 4) != 0) {
                    this.moveState = 0;
                    this.animTimer = 0;
                    this.velX = 0;
                    if (this.state != 19 && this.state != 27 && this.state != 3 && this.state != 2 && this.state != 18) {
                        this.setAction((byte)23);
                    }
                }
                break;
            case 2:
                // When state 16 finishes, posY becomes (targetRow - 1) * 16, so row 10 gives 144.
                // The layer then moves one up, or one down if above layer 0.
                if (this.state == 16) {
                    if (this.sprite.isFinished()) {
                        if (this.goingUp) {
                            this.posY = this.targetRow - 1 << 4;
                            this.setLevel(++this.layer);
                        } else {
                            this.posY = this.targetRow - 1 << 4;
                            if (this.layer > 0) {
                                this.setLevel(--this.layer);
                            }
                        }
                        this.setAction((byte)17);
                    }
                    break;
                }
                // State 17 hands back to moveState 0: standing if ground contact is set, otherwise
                // falling as action 13.
                if (this.state == 17) {
                    if (this.sprite.isFinished()) {
                        this.moveState = 0;
                        if ((this.contactFlags & 4) != 0) {
                            this.setAction((byte)0);
                            break;
                        }
                        this.setAction((byte)13);
                    }
                    break;
                }
                if (this.state == 0) {
                    this.moveState = 0;
                }
                break;
            default:
                break;
        }
        // The life is taken only after everything else in this frame has run.
        if (this.lifeLossPending) {
            this.loseLife();
        }
    }

    /**
     * Sets looping for the continuous actions listed below before drawing. All other actions play
     * once.
     */
    public final void render(Graphics graphics) {
        switch (this.state) {
            case 0:
            case 1:
            case 12:
            case 13:
            case 15:
            case 21:
            case 24:
            case 27: {
                this.sprite.setLooping(true);
                break;
            }
            default: {
                this.sprite.setLooping(false);
            }
        }
        // Blink while invulnerable
        if (this.invulnTimer % 2 == 0 || this.state == 20 || this.state == 33) {
            this.drawShadow(graphics);
            super.draw(graphics);
            this.drawEffects(graphics);
        }
    }

    // Shadow sits on the first floor tile below the hero that belongs to its layer
    private void drawShadow(Graphics graphics) {
        // Only the hero's tile column is tested, from the hero's row down to the map bottom. Types
        // 1, 2 and 4 qualify when their parameter equals layer, and the shadow y becomes row * 16.
        int floorY = -1;
        for (int row = this.posY / 16; row < Camera.mapHeight / 16; row++) {
            switch (this.stage.tileMap.getCellType(this.posX / 16, row, this.stage.baseLayer)) {
                case 1:
                case 2:
                case 4: {
                    int floor = this.stage.tileMap.getCellParam(this.posX / 16, row, this.stage.baseLayer);
                    if (floor == this.layer) {
                        floorY = row << 4;
                    }
                    break;
                }
                default:
                    break;
            }
            if (floorY != -1) {
                break;
            }
        }
        // With no matching floor, the shadow goes to y 1000.
        if (floorY == -1) {
            floorY = 1000;
        }
        // The clip rectangle set here stays in force for the sprite and effects drawn after it in
        // render.
        graphics.setClip(0, 40, 240, 240);
        if (!(this.state == 20 || this.state == 33)) {
            // The 40-pixel offset matches the screenY + 40 used for hero effects. The shadow is
            // centred on posX, one pixel above the floor line.
            graphics.drawImage(this.shadowImage, this.posX - Camera.cameraX, floorY - Camera.cameraY + 40 - 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws overlays for the current state through effectSprite, with transform 8192 when facing 8
     * and 0 otherwise. While magic is active, it also draws the special's sprites.
     */
    private void drawEffects(Graphics graphics) {
        short transform;
        if (GameCore.check3()) {
            return;
        }
        if (this.effectSprite != null) {
            transform = 0;
            if (this.facing == 8) {
                transform = 8192;
            }
            this.effectSprite.setLooping(true);
            switch (this.state) {
                case 7:
                case 9:
                case 11: {
                    this.effectSprite.setAnimation((byte)2);
                    this.effectSprite.draw(graphics, this.screenX, this.screenY + 40, transform);
                    break;
                }
                // During state 16, the effect appears only while the hero's animation is on frame
                // 0.
                case 16: {
                    if (this.sprite.getFrameIndex() != 0) break;
                    this.effectSprite.setAnimation((byte)2);
                    this.effectSprite.draw(graphics, this.screenX, this.screenY + 40, transform);
                    break;
                }
                case 19:
                case 27: {
                    // The effect for states 19 and 27 is hidden while airborne; the special
                    // overlay below still draws.
                    if (this.moveState != 1) {
                        this.effectSprite.setAnimation((byte)3);
                        this.effectSprite.draw(graphics, this.screenX, this.screenY + 40, transform);
                    }
                    SpriteSet s = this.magic;
                    if (!s.active) break;
                    // Kinds 0 and 3 show sprites[0] in phase 0 only. Kinds 1 and 4 draw sprites[1]
                    // 80 pixels higher in phase 1 and 90 pixels higher in phases 2 and 3. Kinds 2
                    // and 5 draw nothing in phase 2.
                    switch (s.kind) {
                        case 0:
                        case 3: {
                            switch (s.phase) {
                                case 0: {
                                    s.sprites[0].drawAnimation(graphics, (byte)0, s.owner.screenX, s.owner.screenY + 40, false, (short)0);
                                }
                            }
                            break;
                        }
                        case 1:
                        case 4: {
                            switch (s.phase) {
                                case 0: {
                                    s.sprites[0].drawAnimation(graphics, (byte)0, s.owner.screenX, s.owner.screenY + 40, false, (short)0);
                                    break;
                                }
                                case 1: {
                                    s.sprites[1].drawAnimation(graphics, (byte)0, s.owner.screenX, s.owner.screenY - 80 + 40, false, (short)0);
                                    break;
                                }
                                case 2: {
                                    s.sprites[1].drawAnimation(graphics, (byte)1, s.owner.screenX, s.owner.screenY - 90 + 40, true, (short)0);
                                    break;
                                }
                                case 3: {
                                    s.sprites[1].drawAnimation(graphics, (byte)2, s.owner.screenX, s.owner.screenY - 90 + 40, false, (short)0);
                                }
                            }
                            break;
                        }
                        case 2:
                        case 5: {
                            switch (s.phase) {
                                case 0: {
                                    s.sprites[0].drawAnimation(graphics, (byte)0, s.owner.screenX, s.owner.screenY + 40, false, (short)0);
                                    break;
                                }
                                case 1: {
                                    s.sprites[1].drawAnimation(graphics, (byte)0, s.owner.screenX, s.owner.screenY + 40, false, (short)0);
                                    break;
                                }
                                case 3: {
                                    s.sprites[1].drawAnimation(graphics, (byte)15, s.owner.screenX, s.owner.screenY + 40, false, (short)0);
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 21: {
                    // In state 21, the effect is drawn only on frames 0 and 3 of the hero's
                    // animation.
                    if (this.sprite.getFrameIndex() != 0 && this.sprite.getFrameIndex() != 3) break;
                    this.effectSprite.setAnimation((byte)0);
                    this.effectSprite.draw(graphics, this.screenX, this.screenY + 40, transform);
                    break;
                }
                case 22:
                case 25: {
                    this.effectSprite.setAnimation((byte)1);
                    this.effectSprite.draw(graphics, this.screenX, this.screenY + 40, transform);
                    break;
                }
            }
        }
    }

    /**
     * Records the requested spot in targetPos before moving. Nothing happens when
     * GameCore.check3() returns true.
     */
    public final void setPosition(int px, int py) {
        if (GameCore.check3()) {
            return;
        }
        this.targetPos[0] = px;
        this.targetPos[1] = py;
        super.setPosition(px, py);
    }

    /**
     * Ignored while invulnerable or in states 2, 3, 18, 19 and 27. Direction 8 sets facing 2 and
     * direction 2 sets facing 8; other values keep the facing.
     */
    public final void takeHit(byte direction) {
        if (this.invulnerable) {
            return;
        }
        if (this.state == 2 || this.state == 3 || this.state == 19 || this.state == 27 || this.state == 18) {
            return;
        }
        if (direction == 8) {
            this.facing = 2;
        } else if (direction == 2) {
            this.facing = 8;
        }
        // A bumped hit sends the hero upward with velY -15 and costs no health. Any other hit
        // moves posX 2 pixels against the facing and takes one health point.
        if (this.bumped) {
            this.velY = -15;
        } else {
            if (this.facing == 2) {
                this.posX -= 2;
            } else if (this.facing == 8) {
                this.posX += 2;
            }
            this.health--;
        }
        // Health below 0 starts state 3; for example, health 0 becomes -1 after one damaging hit.
        if (this.health < 0) {
            this.setAction((byte)3);
            SoundManager.getInstance().playSound(this.stage.heroType == 0 ? 11 : 31, false);
        } else {
            // Otherwise the hit plays state 18 for a bump or 2 for damage, and updateLogic returns
            // to action 0 when it ends.
            if (this.bumped) {
                this.setAction((byte)18);
            } else {
                this.setAction((byte)2);
            }
            SoundManager.getInstance().playSound(this.stage.heroType == 0 ? 26 : 29, false);
        }
    }

    /**
     * Spends one special: pauses all stage entities, enters wind-up state 19, drops
     * invulnerability and primes magic. The kind picks the sequence updateLogic runs in state 27;
     * for example, slot 1 with a nonzero weaponTypesArr entry gives kind 4.
     */
    private void triggerSpecial() {
        if (this.specialCount > 0) {
            this.setEntitiesPaused(true);
            this.setAction((byte)19);
            this.invulnerable = false;
            this.invulnTimer = 0;
            SpriteSet s = this.magic;
            s.kind = this.weaponTypesArr[this.slot] == 0 ? this.slot : this.slot + 3;
            s.phase = 0;
            s.active = true;
            s.owner.transitioning = true;
            s.owner.frameCount = 0;
            s.owner.objects.clear();
            // sprites[0] plays the same opening for every kind, while sprites[1] is swapped per
            // kind pair.
            s.sprites[0].setImage(s.owner.sheetMain);
            s.sprites[0].loadData(s.owner.animMain);
            switch (s.kind) {
                case 0:
                case 3: {
                    s.sprites[1].setImage(s.owner.sheetSecond);
                    s.sprites[1].loadData(s.owner.animSecond);
                    break;
                }
                case 1:
                case 4: {
                    s.sprites[1].setImage(s.owner.sheetThird);
                    s.sprites[1].loadData(s.owner.animThird);
                    break;
                }
                case 2:
                case 5: {
                    s.sprites[1].setImage(s.owner.sheetFourth);
                    s.sprites[1].loadData(s.owner.animFourth);
                }
            }
            --this.specialCount;
            SoundManager.getInstance().playSound(13, false);
        }
    }

    /**
     * With true, it only pauses every entity. With false, it unpauses each one and then strikes
     * those on screen: ordinary non-prop entities lose all health at once, and bosses are struck
     * only on chosen frameCount values per stage.
     */
    private void setEntitiesPaused(boolean paused) {
        for (int i = 0; i < this.stage.entities.size(); ++i) {
            Actor entity = (Actor) this.stage.entities.get(i);
            entity.setPaused(paused);
            if (paused || !entity.isOnScreen()) continue;
            if (!entity.isBoss) {
                if (entity.isProp) continue;
                // Health is zeroed before takeHit, so the strike below finds the entity with no
                // health left.
                entity.health = 0;
            } else if (this.stage.stageIndex == 2 || this.stage.stageIndex == 10) {
                if (this.frameCount != 1 && this.frameCount != 10 && this.frameCount != 20 || !entity.isOnScreen()) continue;
            } else if (this.stage.stageIndex == 6 || this.stage.stageIndex == 14) {
                if (this.frameCount != 10 && this.frameCount != 20 || !entity.isOnScreen()) continue;
            } else if (this.stage.stageIndex != 18 || !entity.isOnScreen()) {
                continue;
            } else if (((ShinobiEnemy) entity).variant == 0) {
                if (this.frameCount % 2 != 1) continue;
            } else if (this.frameCount != 1 && this.frameCount != 10 && this.frameCount != 20) {
                continue;
            }
            entity.takeHit(this.facing);
        }
    }

    /**
     * Ends the stage for the hero unless it is already in hit state 2 or 3. It stops motion and
     * invulnerability, plays 20 or 33 by mode, resets any special and sets the stage's holding
     * flag.
     */
    public final void clearStage() {
        if (this.state == 2) {
            return;
        }
        if (this.state == 3) {
            return;
        }
        this.invulnTimer = 0;
        this.invulnerable = false;
        this.velX = 0;
        if (this.mode == 0) {
            this.setAction((byte)20);
        } else if (this.mode == 1) {
            this.setAction((byte)33);
        }
        this.stage.cameraLocked = true;
        this.moveState = 0;
        this.magic.reset();
        this.stage.holding = true;
    }

    /**
     * Enters the air phase at jumpCurve index 1 (velY -45) with action 12.
     */
    private void startJump() {
        this.setAction((byte)12);
        this.stepIndex = 1;
        this.velY = this.jumpCurve[this.stepIndex];
        this.moveState = 1;
        SoundManager.getInstance().playSound(this.stage.heroType == 0 ? 5 : 27, false);
    }

    /**
     * Clears contactFlags and sets moveState 2, so neither the ledge-fall rule nor the air
     * handling runs. When state 16 ends, the hero is moved to targetRow.
     */
    private void startFloorChange(boolean up) {
        this.contactFlags = 0;
        this.moveState = 2;
        this.goingUp = up;
        this.setAction((byte)16);
    }

    /**
     * Flags the stage to reload, takes one life, resets any special and moves the stage to state
     * 2.
     */
    public final void loseLife() {
        this.stage.reloading = true;
        --this.lives;
        this.magic.reset();
        this.stage.setState(2);
    }

    /**
     * Chooses between a close strike and a projectile. A target in reach gives a strike with no
     * projectile; otherwise a throw is played and, if the sprite reports frame 0, a projectile
     * actor is spawned.
     */
    private void throwWeapon() {
        boolean hasTarget = false;
        if (this.stage.entities != null) {
            // In state 21 the press becomes action 25 (shielded) or 11 directly, with no target
            // search and no projectile.
            if (this.state == 21) {
                if (this.shielded) {
                    this.setAction((byte)25);
                    return;
                }
                this.setAction((byte)11);
                return;
            }
            // A target within 60 pixels in front means a melee strike instead of a throw
            for (int i = 0; i < this.stage.entities.size(); ++i) {
                Actor other = (Actor) this.stage.entities.get(i);
                if (other.state == 2 || other.state == 3 || !other.active || other.layer != this.layer || other.hitState == 1) continue;
                if (other.airborne) continue;
                if (other.isProp) continue;
                if (other.screenX > 240) continue;
                if (other.screenX < 0) continue;
                if (other.screenY > 320) continue;
                if (other.screenY < 0) continue;
                if (this.box == null || other.box == null) continue;
                int[] targetBbox = new int[4];
                int[] actBbox = new int[4];
                // The reach band is 60 pixels wide in front of the hero at its box height, and
                // each candidate counts as a one-pixel column at its posX. Facing 2 with posX 100
                // covers x 100 to 159, so a target at posX 150 is struck.
                if (this.facing == 8) {
                    targetBbox[0] = -60 + this.posX;
                } else if (this.facing == 2) {
                    targetBbox[0] = this.posX;
                }
                targetBbox[1] = this.box[1] + this.posY;
                targetBbox[2] = 60;
                targetBbox[3] = this.box[3];
                actBbox[0] = other.posX;
                actBbox[1] = other.box[1] + other.posY;
                actBbox[2] = 1;
                actBbox[3] = other.box[3];
                if (!GameUtils.intersects(targetBbox, actBbox)) continue;
                hasTarget = true;
                break;
            }
        }
        // On the ground, the strike or throw variant depends on shielded and on crouching (states
        // 14 or 15).
        if (this.moveState == 0) {
            this.velX = 0;
            if (hasTarget) {
                if (this.shielded) {
                    if (this.state == 14 || this.state == 15) {
                        this.setAction((byte)10);
                    } else {
                        this.setAction((byte)9);
                    }
                } else if (this.state == 14 || this.state == 15) {
                    this.setAction((byte)8);
                } else {
                    this.setAction((byte)7);
                }
                SoundManager.getInstance().playSound(this.stage.heroType == 0 ? 8 : 28, false);
            } else {
                // With four shots already counted, a throw press does nothing.
                if (this.shotsInFlight >= 4) {
                    return;
                }
                if (this.shielded) {
                    if (this.state == 14 || this.state == 15) {
                        this.setAction((byte)6);
                    } else {
                        this.setAction(this.throwAction);
                    }
                } else if (this.state == 14 || this.state == 15) {
                    this.setAction((byte)6);
                } else {
                    this.setAction(this.throwAction);
                }
                SoundManager.getInstance().playSound(3, false);
            }
        } else if (this.moveState == 1) {
            if (hasTarget) {
                if (this.shielded) {
                    if (this.state == 12) {
                        this.setAction((byte)32);
                    } else if (this.state == 13) {
                        this.setAction((byte)31);
                    } else if (this.state == 26) {
                        this.setAction((byte)31);
                    }
                } else if (this.state == 12) {
                    this.setAction((byte)30);
                } else if (this.state == 13) {
                    this.setAction((byte)29);
                } else if (this.state == 26) {
                    this.setAction((byte)29);
                }
                SoundManager.getInstance().playSound(this.stage.heroType == 0 ? 8 : 28, false);
            } else {
                if (this.shotsInFlight >= 4) {
                    return;
                }
                if (this.shielded) {
                    if (this.state == 12) {
                        this.setAction((byte)28);
                    } else if (this.state == 13) {
                        this.setAction((byte)5);
                    } else if (this.state == 26) {
                        this.setAction((byte)5);
                    }
                } else if (this.state == 12) {
                    this.setAction((byte)28);
                } else if (this.state == 13) {
                    this.setAction((byte)5);
                } else if (this.state == 26) {
                    this.setAction((byte)5);
                }
                SoundManager.getInstance().playSound(3, false);
            }
        }
        // A projectile is created only when no target was found and the sprite is at frame 0.
        // shotsInFlight counts it.
        if (!hasTarget && this.sprite.getFrameIndex() == 0) {
            ++this.shotsInFlight;
            Actor projectile = this.stage.spawnActor((byte)-1);
            // Each projectile thrown while shielded uses one shieldCount, and shielded drops when
            // the count goes below 1.
            if (this.shielded) {
                --this.shieldCount;
                if (this.shieldCount < 1) {
                    this.shielded = false;
                }
            }
            int projX = 0;
            int projY = 0;
            // The spawn point is 24 pixels in front of posX. Its height depends on the throw: 22
            // above posY for state 6, 31 for states 5 and 28, and 44 or 36 for the standing throw
            // depending on heroType.
            if (this.state == 6) {
                if (this.facing == 8) {
                    projX = this.posX - 24;
                } else if (this.facing == 2) {
                    projX = this.posX + 24;
                }
                projY = this.posY - 22;
            } else if (this.state == 5 || this.state == 28) {
                if (this.facing == 8) {
                    projX = this.posX - 24;
                } else if (this.facing == 2) {
                    projX = this.posX + 24;
                }
                projY = this.posY - 31;
            } else if (this.state == this.throwAction) {
                if (this.facing == 8) {
                    projX = this.posX - 24;
                } else if (this.facing == 2) {
                    projX = this.posX + 24;
                }
                if (this.stage.heroType == 0) {
                    projY = this.posY - 44;
                } else {
                    projY = this.posY - 36;
                }
            }
            projectile.setPosition(projX, projY);
            // The projectile's own moveSpeed, signed by the hero's facing, becomes its horizontal
            // speed. It is placed on the hero's layer before being handed to the stage.
            if (this.facing == 2) {
                projectile.velX = (byte) projectile.moveSpeed;
            } else {
                projectile.velX = (byte) -projectile.moveSpeed;
            }
            projectile.setLevel(this.layer);
            this.stage.addActor(projectile);
        }
    }

    // Packs column (bits 20+), row (bits 8-19) and table index (low byte) of a matching tile; -1 if none
    private int findSolidTile(int x, int y, int layerIndex, short[][] data) {
        // A tile matches an entry when the entry's first value equals the tile type and its second
        // is -1 or equals the tile's attribute. For example, column 5, row 12, entry 1 gives
        // 5242880 + 3072 + 1 = 5245953, which the sweeps split back with the masks in updateLogic.
        int tileType = this.stage.tileMap.getTile(x, y, layerIndex);
        int tileVariant = this.stage.tileMap.getAttribute(x, y, layerIndex);
        for (int i = 0; i < data.length; ++i) {
            if (data[i][0] == tileType && data[i][1] == -1 || data[i][0] == tileType && data[i][1] == tileVariant) {
                return (x / this.stage.tileMap.mapInfo[0] << 20) + (y / this.stage.tileMap.mapInfo[1] << 8) + i;
            }
        }
        return -1;
    }

    /**
     * Finds the topmost row, within the tile columns under the box, where the base layer has a
     * floor cell for the adjacent layer and the object layer holds a type-5 cell with a matching
     * parameter. Returns -1 when there is no object layer, when going down from layer 0, or when
     * nothing matches.
     */
    private byte findFloorRow(boolean up) {
        boolean found = false;
        byte row = -1;
        if (this.stage.objectLayer == -1) {
            return -1;
        }
        if (up) {
            int xLeft = this.posX + this.box[0];
            int xRight = this.posX + this.box[0] + this.box[2] - 1;
            for (byte i = 0; i < Camera.mapHeight / 16; i++) {
                // Visits one point per tile column. With the box spanning x 35 to 60, the points
                // are 35 and 51, which are columns 2 and 3.
                for (int cx = xLeft; cx / 16 <= xRight / 16; cx += 16) {
                    if (found) continue;
                    switch (this.stage.tileMap.getCellType(cx / 16, i, this.stage.baseLayer)) {
                        case 1:
                        case 2: {
                            int floor = this.stage.tileMap.getCellParam(cx / 16, i, this.stage.baseLayer);
                            // Going up needs base type 1 or 2 with parameter layer + 1, and an
                            // object-layer parameter of 0 or 2.
                            if (floor != this.layer + 1 || this.stage.tileMap.getCellType(cx / 16, i, this.stage.objectLayer) != 5) break;
                            switch (this.stage.tileMap.getCellParam(cx / 16, i, this.stage.objectLayer)) {
                                case 0:
                                case 2: {
                                    row = i;
                                    found = true;
                                }
                            }
                        }
                    }
                }
                if (!found) continue;
                return row;
            }
        } else {
            if (this.layer == 0) {
                return -1;
            }
            int xLeft = this.posX + this.box[0];
            int xRight = this.posX + this.box[0] + this.box[2] - 1;
            for (byte i = 0; i < Camera.mapHeight / 16; i++) {
                for (int cx = xLeft; cx / 16 <= xRight / 16; cx += 16) {
                    if (found) continue;
                    switch (this.stage.tileMap.getCellType(cx / 16, i, this.stage.baseLayer)) {
                        case 1:
                        case 2:
                        case 6: {
                            int floor = this.stage.tileMap.getCellParam(cx / 16, i, this.stage.baseLayer);
                            // Going down also accepts base type 6, needs parameter layer - 1, and
                            // needs an object-layer parameter of 0 or 1.
                            if (floor != this.layer - 1 || this.stage.tileMap.getCellType(cx / 16, i, this.stage.objectLayer) != 5) break;
                            switch (this.stage.tileMap.getCellParam(cx / 16, i, this.stage.objectLayer)) {
                                case 0:
                                case 1: {
                                    row = i;
                                    found = true;
                                }
                            }
                        }
                    }
                }
                if (!found) continue;
                return row;
            }
        }
        return row;
    }

    /**
     * Adds points and grants at most one extra life per call. If scaleByMode(6, 10) returns m,
     * lives are awarded at m * 10000, 2 * m * 10000 and so on, with extraLives counting the
     * thresholds passed.
     */
    public final void addScore(int points) {
        this.score += points;
        // Extra life every (extraLives + 1) * scaled 10000 points
        if (this.score >= (this.extraLives + 1) * this.stage.scaleByMode(6, 10) * 10000) {
            ++this.extraLives;
            ++this.lives;
            this.capLives();
            SoundManager.getInstance().playSound(18, false);
        }
    }

    /**
     * Keeps lives at 9 or below; lower values are left as they are.
     */
    public final void capLives() {
        if (this.lives >= 9) {
            this.lives = 9;
        }
    }
}
