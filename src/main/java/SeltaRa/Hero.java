package SeltaRa;

import Game.Keys;
import Game.ObjectList;
import Game.ResourceLoader;
import Game.SoundManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.AnimData;

import unnamed.GameUtils;
import unnamed.View;

public final class Hero extends unnamed.Actor {
    private boolean pendingJumpFlag;
    private int targetRow;
    protected boolean shielded = false;
    protected int shieldCount;
    public int hitCount = 0;
    public int jumpSpeed;
    private int ladderSpeed;
    private int lastInput;
    private byte animTimer;
    private int spawnBase = 2;
    private int maxLives = 4;
    public int lives;
    private int holdTick;
    private int holdFrames;
    private int attackFrames;
    private int idleCounter;
    private int dirMode;
    private int idleTicks;
    public byte specialCount;
    private int invulnTimer;
    private boolean invulnerable;
    public boolean wallSliding;
    private int stepIndex;
    private int[] jumpCurve = new int[]{5, -45, -27, -9, 0, 12, 25, 35, 45, 45, 45, 45, 45, 45};
    GameCore stage;
    public int level;
    public int score;
    public int blocked;
    public int slot;
    public int mode;
    private boolean gameOverPending = false;
    public byte[] weaponTypesArr = new byte[9];
    public Image shadowImage;
    Image sheetMain;
    Image sheetSecond;
    Image sheetThird;
    Image sheetFourth;
    AnimData animMain;
    AnimData animSecond;
    AnimData animThird;
    AnimData animFourth;
    SceneController scene = new SceneController(this);
    boolean transitioning;
    ObjectList objects = new ObjectList();
    int frameCount;
    short[][] shotOffsets = new short[][]{{5, 10}, {15, 5}, {-15, 5}, {-5, 10}};
    byte waveCount;
    short[][][] patternSet = new short[][][]{
            {{11, 240, 0, -10, 20}, {10, 160, 0, -10, 10}, {4, 0, 240, 10, -20}, {3, 80, 240, 10, -10}},
            {{1, 0, 30, 20, 0}, {8, 240, 90, -20, 0}, {1, 0, 150, 20, 0}, {8, 240, 210, -20, 0}},
            {{14, 0, 20, 20, 10}, {14, 80, 0, 20, 10}, {7, 240, 220, -20, -10}, {7, 160, 240, -20, -10}},
            {{9, 240, 0, -20, 10}, {12, 0, 0, 10, 20}, {2, 0, 240, 20, -10}, {5, 240, 240, -10, -20}},
            {{13, 80, 0, 13, 13}, {3, 0, 80, 10, -10}, {1, 0, 80, 20, 0}, {6, 160, 240, -13, -13}, {10, 240, 160, -10, 10}, {8, 240, 160, -20, 0}}};
    short[][][] patternSetB = new short[][][]{
            {{2, 0, 100, 20, -10}, {2, 0, 140, 20, -10}, {9, 240, 100, -20, 10}, {9, 240, 140, -20, 10}, {12, 100, 0, 10, 20}, {12, 140, 0, 10, 20}, {5, 100, 240, -10, -20}, {5, 140, 240, -10, -20}},
            {{1, 0, 30, 20, 0}, {1, 0, 90, 20, 0}, {1, 0, 150, 20, 0}, {1, 0, 210, 20, 0}, {8, 240, 60, -20, 0}, {8, 240, 120, -20, 0}, {8, 240, 180, -20, 0}},
            {{13, 0, 0, 13, 13}, {13, 80, 0, 13, 13}, {10, 160, 0, -13, 13}, {10, 240, 0, -13, 13}, {3, 0, 240, 13, -13}, {3, 80, 240, 13, -13}, {6, 160, 240, -13, -13}, {6, 240, 240, -13, -13}},
            {{12, 0, 0, 10, 20}, {11, 240, 0, -10, 20}, {2, 0, 120, 20, -10}, {14, 0, 120, 20, 10}, {1, 0, 120, 20, 0}, {7, 240, 120, -20, -10}, {9, 240, 120, -20, 10}, {8, 240, 120, -20, 0}, {4, 0, 240, 10, -20}, {5, 240, 240, -10, -20}},
            {{12, 30, 0, 10, 20}, {11, 90, 0, 10, 20}, {12, 150, 0, -10, 20}, {11, 210, 0, -10, 20}, {4, 30, 240, 10, -20}, {5, 90, 240, 10, -20}, {4, 150, 240, -10, -20}, {5, 210, 240, -10, -20}},
            {{1, 240, 80, -20, 0}, {2, 240, 20, -20, 10}, {3, 200, 0, -13, 13}, {4, 140, 0, -10, 20}, {5, 20, 0, 10, 20}, {6, 0, 40, 13, 13}, {7, 0, 100, 20, 10}, {8, 0, 160, 20, 0}, {9, 0, 220, 20, -10}, {10, 40, 240, 13, -13}, {11, 100, 240, 10, -20}, {12, 220, 240, -10, -20}, {13, 240, 200, -13, -13}, {14, 240, 140, -20, 0}}};

    public Hero(GameCore core) {
        this.stage = core;
        this.lives = this.maxLives;
        this.speed = 6;
        this.jumpSpeed = 11;
        this.ladderSpeed = 5;
        this.pointer = new int[2];
        boolean isKunoichi = this.stage.heroType == 0 ? false : true;
        this.sheetMain = ResourceLoader.loadImage("/Hero/renshu.png");
        this.sheetSecond = ResourceLoader.loadImage("/Hero/renshu1.png");
        this.sheetThird = ResourceLoader.loadImage("/Hero/renshu2.png");
        this.animMain = new AnimData(GameCore.openResource(this.getClass(), "/Hero/renshu.dat"));
        this.animSecond = new AnimData(GameCore.openResource(this.getClass(), "/Hero/renshu1.dat"));
        this.animThird = new AnimData(GameCore.openResource(this.getClass(), "/Hero/renshu2.dat"));
        if (isKunoichi) {
            this.sheetFourth = ResourceLoader.loadImage("/Hero/renshu3nv.png");
            this.animFourth = new AnimData(GameCore.openResource(this.getClass(), "/Hero/renshu3nv.dat"));
        } else {
            this.sheetFourth = ResourceLoader.loadImage("/Hero/renshu3.png");
            this.animFourth = new AnimData(GameCore.openResource(this.getClass(), "/Hero/renshu3.dat"));
        }
    }

    public final void reset() {
        super.reset();
        this.facing = 2;
        this.animTimer = 6;
        this.specialCount = 1;
        this.lastInput = 0;
        this.checkMask = 0;
        this.contactFlags = 0;
        this.holdFrames = 0;
        this.attackFrames = 0;
        this.holdTick = 0;
        this.layer = 0;
        this.invulnTimer = 0;
        this.shieldCount = 0;
        this.hp = this.stage.scaleByMode(0, this.spawnBase);
        this.hitCount = 0;
        this.invulnerable = false;
        this.shielded = false;
        this.wallSliding = false;
        this.stage.heroDown = false;
        this.gameOverPending = false;
        this.setAction((byte)0);
        this.moveState = 0;
    }

    public final void updateLogic() {
        if (this.action == 20) {
            return;
        }
        if (this.action == 33) {
            return;
        }
        if (this.action == 3) {
            if (this.anim.isFinished() && (this.contactFlags & 4) != 0) {
                if (this.lives <= 0) {
                    this.dead = true;
                    return;
                }
                this.gameOverPending = true;
            }
        } else if (this.action == 2) {
            if (this.anim.isFinished() && (this.contactFlags & 4) != 0) {
                this.setAction((byte)0);
                this.invulnTimer = 0;
                if (!this.wallSliding) {
                    this.invulnerable = true;
                }
                this.wallSliding = false;
            }
        } else if (this.action == 18) {
            if (this.anim.isFinished() && (this.contactFlags & 4) != 0 && this.vy >= 0) {
                this.setAction((byte)0);
                this.invulnTimer = 0;
                if (!this.wallSliding) {
                    this.invulnerable = true;
                }
                this.wallSliding = false;
            }
        } else if (this.action == 19) {
            if (this.anim.isFinished()) {
                this.setAction((byte)27);
            }
        } else if (this.action == 27) {
            // Special attack sequence, one variant per scene kind
            SceneController s = this.scene;
            switch (s.kind) {
                case 0:
                    switch (s.step) {
                        case 0:
                            if (s.players[0].isFinished()) {
                                s.hero.transitioning = false;
                                s.step = 2;
                                s.hero.frameCount = 0;
                                SplitShot shot = new SplitShot(s.hero);
                                shot.launch(120, 0, 0);
                                s.hero.objects.add(shot);
                            }
                            break;
                        case 2:
                            for (int n = s.hero.objects.size() - 1; n >= 0; n--) {
                                SplitShot shot = (SplitShot) s.hero.objects.get(n);
                                if (shot.type == 0) {
                                    if (shot.anim.isFinished()) {
                                        for (int k = 0; k < 4; k++) {
                                            SplitShot part = new SplitShot(shot.hero);
                                            part.launch(shot.x + shot.hero.shotOffsets[k][0], shot.hero.shotOffsets[k][1], k / 2 + 1);
                                            shot.hero.objects.add(part);
                                        }
                                        shot.hero.objects.remove(shot);
                                    }
                                } else if (shot.type == 1) {
                                    if (shot.delay < 0) {
                                        shot.x += shot.speed;
                                        if (shot.x > 260) {
                                            shot.hero.objects.remove(shot);
                                        }
                                    } else {
                                        shot.delay--;
                                    }
                                } else if (shot.type == 2) {
                                    if (shot.delay < 0) {
                                        shot.x -= shot.speed;
                                        if (shot.x < -20) {
                                            shot.hero.objects.remove(shot);
                                        }
                                    } else {
                                        shot.delay--;
                                    }
                                }
                            }
                            s.hero.frameCount++;
                            if (s.hero.frameCount >= 30) {
                                s.step = 3;
                            }
                            break;
                        case 3:
                            s.hero.objects.clear();
                            s.finished = true;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (s.step) {
                        case 0:
                            if (s.players[0].isFinished()) {
                                s.hero.transitioning = false;
                                s.step = 1;
                            }
                            break;
                        case 1:
                            if (s.players[1].isFinished()) {
                                s.step = 2;
                                s.hero.frameCount = 0;
                                for (int n = 0; n < 10; n++) {
                                    FallingShot shot = new FallingShot(s.hero);
                                    shot.launch(60 + n * 15 + GameUtils.random(15), GameUtils.random(10), 0);
                                    s.hero.objects.add(shot);
                                }
                            }
                            break;
                        case 2:
                            for (int n = s.hero.objects.size() - 1; n >= 0; n--) {
                                ((FallingShot) s.hero.objects.get(n)).update();
                            }
                            s.hero.frameCount++;
                            if (s.hero.frameCount >= 30) {
                                s.step = 3;
                            }
                            break;
                        case 3:
                            if (s.players[1].isFinished()) {
                                s.hero.objects.clear();
                                s.finished = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (s.step) {
                        case 0:
                            if (s.players[0].isFinished()) {
                                s.hero.transitioning = false;
                                s.step = 1;
                            }
                            break;
                        case 1:
                            if (s.players[1].isFinished()) {
                                s.step = 2;
                                s.hero.frameCount = 0;
                                s.hero.waveCount = 0;
                            }
                            break;
                        case 2:
                            for (int n = s.hero.objects.size() - 1; n >= 0; n--) {
                                ((PatternShot) s.hero.objects.get(n)).update();
                            }
                            if (s.hero.frameCount % 2 == 0 && s.hero.waveCount < 15) {
                                for (int n = s.hero.patternSet[s.hero.waveCount % s.hero.patternSet.length].length - 1; n >= 0; n--) {
                                    PatternShot shot = new PatternShot(s.hero);
                                    shot.launch(s.hero.patternSet, s.hero.waveCount % s.hero.patternSet.length, n);
                                    s.hero.objects.add(shot);
                                }
                                s.hero.waveCount++;
                            }
                            s.hero.frameCount++;
                            if (s.hero.frameCount >= 30) {
                                s.step = 3;
                            }
                            break;
                        case 3:
                            if (s.players[1].isFinished()) {
                                s.hero.objects.clear();
                                s.finished = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (s.step) {
                        case 0:
                            if (s.players[0].isFinished()) {
                                s.hero.transitioning = false;
                                s.step = 2;
                                s.hero.frameCount = 0;
                                for (int n = 0; n < 3; n++) {
                                    CrossShot shot = new CrossShot(s.hero);
                                    shot.launch(n * 60 + 60, 0);
                                    s.hero.objects.add(shot);
                                }
                            }
                            break;
                        case 2:
                            for (int n = s.hero.objects.size() - 1; n >= 0; n--) {
                                CrossShot shot = (CrossShot) s.hero.objects.get(n);
                                if (shot.type == 0) {
                                    if (shot.anim.isFinished()) {
                                        for (int k = 0; k < 2; k++) {
                                            CrossShot part = new CrossShot(shot.hero);
                                            part.launch(shot.x, k + 1);
                                            shot.hero.objects.add(part);
                                        }
                                        shot.hero.objects.remove(shot);
                                    }
                                } else if (shot.type == 1) {
                                    shot.x += shot.speed;
                                    if (shot.x > 260) {
                                        shot.hero.objects.remove(shot);
                                    }
                                } else if (shot.type == 2) {
                                    shot.x -= shot.speed;
                                    if (shot.x < -20) {
                                        shot.hero.objects.remove(shot);
                                    }
                                }
                            }
                            s.hero.frameCount++;
                            if (s.hero.frameCount >= 30) {
                                s.step = 3;
                            }
                            break;
                        case 3:
                            s.hero.objects.clear();
                            s.finished = true;
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    switch (s.step) {
                        case 0:
                            if (s.players[0].isFinished()) {
                                s.hero.transitioning = false;
                                s.step = 1;
                            }
                            break;
                        case 1:
                            if (s.players[1].isFinished()) {
                                s.step = 2;
                                s.hero.frameCount = 0;
                                for (int n = 0; n < 10; n++) {
                                    FallingShot shot = new FallingShot(s.hero);
                                    shot.launch(100 + n * 15 + GameUtils.random(5), GameUtils.random(10), 0);
                                    s.hero.objects.add(shot);
                                }
                                for (int n = 0; n < 10; n++) {
                                    FallingShot shot = new FallingShot(s.hero);
                                    shot.launch(n * 15 + GameUtils.random(5), GameUtils.random(10), 1);
                                    s.hero.objects.add(shot);
                                }
                            }
                            break;
                        case 2:
                            for (int n = s.hero.objects.size() - 1; n >= 0; n--) {
                                ((FallingShot) s.hero.objects.get(n)).update();
                            }
                            s.hero.frameCount++;
                            if (s.hero.frameCount >= 30) {
                                s.step = 3;
                            }
                            break;
                        case 3:
                            if (s.players[1].isFinished()) {
                                s.hero.objects.clear();
                                s.finished = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    switch (s.step) {
                        case 0:
                            if (s.players[0].isFinished()) {
                                s.hero.transitioning = false;
                                s.step = 1;
                            }
                            break;
                        case 1:
                            if (s.players[1].isFinished()) {
                                s.step = 2;
                                s.hero.frameCount = 0;
                                s.hero.waveCount = 0;
                            }
                            break;
                        case 2:
                            for (int n = s.hero.objects.size() - 1; n >= 0; n--) {
                                ((PatternShot) s.hero.objects.get(n)).update();
                            }
                            if (s.hero.frameCount % 2 == 0 && s.hero.waveCount < 10) {
                                for (int n = s.hero.patternSetB[s.hero.waveCount % (s.hero.patternSetB.length - 1)].length - 1; n >= 0; n--) {
                                    PatternShot shot = new PatternShot(s.hero);
                                    shot.launch(s.hero.patternSetB, s.hero.waveCount % (s.hero.patternSetB.length - 1), n);
                                    s.hero.objects.add(shot);
                                }
                                s.hero.waveCount++;
                            } else if (s.hero.waveCount == 10 && s.hero.frameCount == 23) {
                                // Final wave uses the last pattern group
                                for (int n = s.hero.patternSetB[s.hero.patternSetB.length - 1].length - 1; n >= 0; n--) {
                                    PatternShot shot = new PatternShot(s.hero);
                                    shot.launch(s.hero.patternSetB, s.hero.patternSetB.length - 1, n);
                                    s.hero.objects.add(shot);
                                }
                            }
                            s.hero.frameCount++;
                            if (s.hero.frameCount >= 30) {
                                s.step = 3;
                            }
                            break;
                        case 3:
                            if (s.players[1].isFinished()) {
                                s.hero.objects.clear();
                                s.finished = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            if (s.finished) {
                this.setAction((byte)0);
                this.idleTicks = 0;
                this.wallSliding = false;
            }
            if (!this.transitioning) {
                this.setEntitiesPaused(false);
            }
        }
        this.updateState();
        if (this.moveState == 0) {
            this.vy += 5;
        } else {
            int clamped = this.stepIndex < this.jumpCurve.length - 1 ? this.stepIndex : this.jumpCurve.length - 1;
            this.vy = this.jumpCurve[clamped];
        }
        if (this.invulnerable) {
            this.invulnTimer++;
            if (this.invulnTimer >= 40) {
                this.invulnerable = false;
                this.invulnTimer = 0;
            }
        }
        if (this.moveState == 0) {
            this.vx = 0;
            if (this.action == 22) {
                if (this.facing == 8) {
                    this.vx = -3;
                } else if (this.facing == 2) {
                    this.vx = 3;
                }
                if (this.anim.isFinished()) {
                    this.setAction((byte)0);
                }
            }
            if (this.holdFrames > 0 && (this.action == 0 || this.action == 24 || this.action == 14)) {
                this.holdTick++;
                if (this.holdTick > 4) {
                    if (this.holdFrames < 5) {
                        if (this.action != 14) {
                            this.startFall();
                        } else {
                            this.setAction((byte)0);
                        }
                        this.holdFrames = 0;
                    } else {
                        this.targetRow = this.findWallTile(true);
                        if (this.targetRow == -1) {
                            this.startFall();
                        } else {
                            this.startDash(true);
                        }
                        this.holdFrames = 0;
                    }
                    this.holdTick = 0;
                }
            } else if (this.attackFrames > 0 && (this.action == 0 || this.action == 24 || this.action == 14)) {
                this.holdTick++;
                if (this.holdTick > 4) {
                    if (this.attackFrames < 5) {
                        this.setAction((byte)14);
                    } else {
                        this.targetRow = this.findWallTile(false);
                        if (this.targetRow == -1) {
                            this.setAction((byte)14);
                        } else {
                            this.startDash(false);
                        }
                    }
                    this.attackFrames = 0;
                    this.holdTick = 0;
                }
            }
        }
        if (this.action == this.throwAction && this.anim.isFinished() && (this.contactFlags & 4) != 0) {
            if (this.stage.heroType == 0) {
                this.setAction((byte)24);
            } else {
                this.setAction((byte)0);
            }
        }
        if ((this.action == 2 || this.action == 18) && this.wallSliding) {
            if (this.facing == 8) {
                this.vx = 10;
            } else {
                this.vx = -10;
            }
        }
        if (this.action != this.throwAction && this.action != 5 && this.action != 6 && this.action != 7 && this.action != 8 && this.action != 9 && this.action != 10 && this.action != 11 && this.action != 2 && this.action != 25 && this.action != 3 && this.action != 19 && this.action != 16 && this.action != 17 && this.action != 23 && this.action != 22 && this.action != 20 && this.action != 33 && this.action != 18 && this.action != 27) {
            switch (this.moveState) {
                case 0:
                    if ((Keys.held & 4096) != 0 || (Keys.held & 4) != 0) {
                        this.holdFrames++;
                        this.dirMode = 0;
                    } else if ((Keys.held & 32768) != 0 || (Keys.held & 256) != 0) {
                        this.setAction((byte)14);
                        this.attackFrames++;
                    } else if ((Keys.held & 16384) != 0 || (Keys.held & 64) != 0) {
                        this.facing = 2;
                        this.vx = this.speed;
                        if (this.action == 21) {
                            this.vx = this.jumpSpeed;
                        } else if (this.action == 15) {
                            this.vx = this.ladderSpeed;
                        } else if (this.action == 0 || this.action == 24 || this.action == 24) {
                            if (this.lastInput != Keys.held) {
                                this.lastInput = Keys.held;
                                this.animTimer = 0;
                                this.setAction((byte)1);
                            } else if (this.animTimer < 6) {
                                this.setAction((byte)1);
                            } else {
                                this.animTimer = 0;
                                this.setAction((byte)1);
                            }
                        } else if (this.action == 14) {
                            this.animTimer = 0;
                            this.setAction((byte)15);
                        }
                    } else if ((Keys.held & 8192) != 0 || (Keys.held & 16) != 0) {
                        this.facing = 8;
                        this.vx = (byte)(0 - this.speed);
                        if (this.action == 21) {
                            this.vx = -this.jumpSpeed;
                        } else if (this.action == 15) {
                            this.vx = -this.ladderSpeed;
                        } else if (this.action == 0 || this.action == 24 || this.action == 24) {
                            if (this.lastInput != Keys.held) {
                                this.lastInput = Keys.held;
                                this.animTimer = 0;
                                this.setAction((byte)1);
                            } else if (this.animTimer < 6) {
                                this.setAction((byte)1);
                            } else {
                                this.animTimer = 0;
                                this.setAction((byte)1);
                            }
                        } else if (this.action == 14) {
                            this.animTimer = 0;
                            this.setAction((byte)15);
                        }
                    }
                    if ((Keys.pressed & 1024) != 0) {
                        this.triggerSpecial();
                    }
                    if ((Keys.pressed & 32) != 0 || (Keys.pressed & 65536) != 0) {
                        this.throwWeapon();
                    } else if ((Keys.pressed & 2) != 0) {
                        this.dirMode = 1;
                        this.facing = 8;
                        this.startFall();
                    } else if ((Keys.pressed & 8) != 0) {
                        this.dirMode = 2;
                        this.facing = 2;
                        this.startFall();
                    } else if ((Keys.released & 4) != 0 || (Keys.released & 4096) != 0) {
                        if (this.holdFrames < 6 && this.holdFrames != 0) {
                            this.dirMode = 0;
                            this.holdFrames = 0;
                            this.holdTick = 0;
                            if (this.action == 14 || this.action == 15) {
                                this.setAction((byte)24);
                            } else if (this.action == 0 || this.action == 24 || this.action == 1) {
                                this.startFall();
                            }
                        }
                    } else if ((Keys.released & 256) != 0 || (Keys.released & 32768) != 0) {
                        if (this.attackFrames < 6 && this.attackFrames != 0) {
                            this.attackFrames = 0;
                            this.holdTick = 0;
                            this.setAction((byte)14);
                        }
                    } else if ((Keys.released & 16) != 0 || (Keys.released & 8192) != 0) {
                        if (this.action == 21 && this.facing == 8) {
                            this.setAction((byte)22);
                        }
                    } else if ((Keys.released & 64) != 0 || (Keys.released & 16384) != 0) {
                        if (this.action == 21 && this.facing == 2) {
                            this.setAction((byte)22);
                        }
                    }
                    break;
                case 1:
                    if (this.dirMode == 0) {
                        if ((Keys.held & 16384) != 0 || (Keys.held & 64) != 0) {
                            this.vx = this.jumpSpeed;
                        } else if ((Keys.held & 8192) != 0 || (Keys.held & 16) != 0) {
                            this.vx = -this.jumpSpeed;
                        }
                    }
                    if ((Keys.pressed & 32) != 0 || (Keys.pressed & 65536) != 0) {
                        this.throwWeapon();
                    }
                    if ((Keys.pressed & 1024) != 0) {
                        this.triggerSpecial();
                    }
                    break;
                default:
                    break;
            }
        }
        this.advanceMotion();
        this.advanceAnimation();
        this.refreshBoxes();
        // Left wall
        this.contactFlags &= ~8;
        if ((this.checkMask & 8) != 0) {
            byte[] box = this.bodyBox;
            short[][] solids = this.leftSolids;
            int hit = -1;
            int minX = Math.min(this.x + box[0], this.prevX + box[0]);
            int minY = Math.min(this.prevY + box[1], this.prevY + box[1]);
            int maxX = Math.max(this.x + box[0], this.prevX + box[0]);
            int maxY = Math.max(this.prevY + box[1] + box[3] - 1, this.prevY + box[1] + box[3] - 1) - 1;
            int cx = maxX;
            int found;
            scanLeft:
            while (true) {
                if (cx <= minX - this.stage.map.tileSize[0]) {
                    found = hit;
                    break;
                }
                int col = Math.max(cx, minX);
                if (this.prevY > this.y) {
                    int row;
                    for (int cy = maxY; cy > minY - this.stage.map.tileSize[1]; cy = row - this.stage.map.tileSize[1]) {
                        row = Math.max(cy, minY);
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, solids)) != -1) {
                            found = hit;
                            break scanLeft;
                        }
                    }
                } else {
                    int row;
                    for (int cy = minY; cy < maxY + this.stage.map.tileSize[1]; cy = row + this.stage.map.tileSize[1]) {
                        row = Math.min(cy, maxY);
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, solids)) != -1) {
                            found = hit;
                            break scanLeft;
                        }
                    }
                }
                cx = col - this.stage.map.tileSize[0];
            }
            if (found != -1) {
                if ((found & 0xff) == 0) {
                    this.x = (((found & ~0xfffff) >> 20) + 1) * this.stage.map.tileSize[0] - this.bodyBox[0] + 1;
                } else if ((found & 0xff) == 1) {
                    this.x = (((found & ~0xfffff) >> 20) + 1) * this.stage.map.tileSize[0] - this.bodyBox[0] + 1;
                } else if ((found & 0xff) == 2 && this.blocked == 0) {
                    this.kill();
                }
                this.vx = 0;
                this.contactFlags |= 8;
            }
        }
        // Right wall
        this.contactFlags &= ~2;
        if ((this.checkMask & 2) != 0) {
            byte[] box = this.bodyBox;
            short[][] solids = this.rightSolids;
            int hit = -1;
            int minX = Math.min(this.x + box[0] + box[2] - 1, this.prevX + box[0] + box[2] - 1);
            int minY = Math.min(this.prevY + box[1], this.prevY + box[1]);
            int maxX = Math.max(this.x + box[0] + box[2] - 1, this.prevX + box[0] + box[2] - 1);
            int maxY = Math.max(this.prevY + box[1] + box[3] - 1, this.prevY + box[1] + box[3] - 1) - 1;
            int cx = minX;
            int found;
            scanRight:
            while (true) {
                if (cx >= maxX + this.stage.map.tileSize[0]) {
                    found = hit;
                    break;
                }
                int col = Math.min(cx, maxX);
                if (this.prevY > this.y) {
                    int row;
                    for (int cy = maxY; cy > minY - this.stage.map.tileSize[1]; cy = row - this.stage.map.tileSize[1]) {
                        row = Math.max(cy, minY);
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, solids)) != -1) {
                            found = hit;
                            break scanRight;
                        }
                    }
                } else {
                    int row;
                    for (int cy = minY; cy < maxY + this.stage.map.tileSize[1]; cy = row + this.stage.map.tileSize[1]) {
                        row = Math.min(cy, maxY);
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, solids)) != -1) {
                            found = hit;
                            break scanRight;
                        }
                    }
                }
                cx = col + this.stage.map.tileSize[0];
            }
            if (found != -1) {
                if ((found & 0xff) == 0) {
                    this.x = ((found & ~0xfffff) >> 20) * this.stage.map.tileSize[0] - this.bodyBox[0] - this.bodyBox[2] - 1;
                } else if ((found & 0xff) == 1) {
                    this.x = ((found & ~0xfffff) >> 20) * this.stage.map.tileSize[0] - this.bodyBox[0] - this.bodyBox[2] - 1;
                } else if ((found & 0xff) == 2 && this.blocked == 0) {
                    this.kill();
                }
                this.vx = 0;
                this.contactFlags |= 2;
            }
        }
        // Ceiling
        this.contactFlags &= ~1;
        if ((this.checkMask & 1) != 0) {
            byte[] box = this.bodyBox;
            short[][] solids = this.ceilingSolids;
            int hit = -1;
            int minX = Math.min(this.x + box[0], this.prevX + box[0]);
            int minY = Math.min(this.y + box[1], this.prevY + box[1]);
            int maxX = Math.max(this.x + box[0] + box[2] - 1, this.prevX + box[0] + box[2] - 1);
            int maxY = Math.max(this.y + box[1], this.prevY + box[1]);
            int cy = maxY;
            int found;
            scanCeiling:
            while (true) {
                if (cy <= minY - this.stage.map.tileSize[1]) {
                    found = hit;
                    break;
                }
                int row = Math.max(cy, minY);
                if (this.prevX > this.x) {
                    int col;
                    for (int cx = maxX; cx > minX - this.stage.map.tileSize[0]; cx = col - this.stage.map.tileSize[0]) {
                        col = Math.max(cx, minX);
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, solids)) != -1) {
                            found = hit;
                            break scanCeiling;
                        }
                    }
                } else {
                    int col;
                    for (int cx = minX; cx < maxX + this.stage.map.tileSize[0]; cx = col + this.stage.map.tileSize[0]) {
                        col = Math.min(cx, maxX);
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, solids)) != -1) {
                            found = hit;
                            break scanCeiling;
                        }
                    }
                }
                cy = row - this.stage.map.tileSize[1];
            }
            if (found != -1) {
                this.y = (((found & 0xfff00) >> 8) + 1) * this.stage.map.tileSize[1] - this.bodyBox[1];
                this.vy = 0;
                this.contactFlags |= 1;
            }
        }
        // Ground; tiles of kind 3 are not landed on
        this.contactFlags &= ~4;
        if ((this.checkMask & 4) != 0) {
            byte[] box = this.bodyBox;
            short[][] solids = this.groundSolids;
            int hit = -1;
            int minX = Math.min(this.x + box[0], this.prevX + box[0]);
            int minY = Math.min(this.y + box[1] + box[3] - 1, this.prevY + box[1] + box[3] - 1);
            int maxX = Math.max(this.x + box[0] + box[2] - 1, this.prevX + box[0] + box[2] - 1);
            int maxY = Math.max(this.y + box[1] + box[3] - 1, this.prevY + box[1] + box[3] - 1);
            int cy = minY;
            int found;
            scanGround:
            while (true) {
                if (cy >= maxY + this.stage.map.tileSize[1]) {
                    found = hit;
                    break;
                }
                int row = Math.min(cy, maxY);
                if (this.prevX > this.x) {
                    int col;
                    for (int cx = maxX; cx > minX - this.stage.map.tileSize[0]; cx = col - this.stage.map.tileSize[0]) {
                        col = Math.max(cx, minX);
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, solids)) != -1 && (hit & 0xff) != 3) {
                            found = hit;
                            break scanGround;
                        }
                    }
                } else {
                    int col;
                    for (int cx = minX; cx < maxX + this.stage.map.tileSize[0]; cx = col + this.stage.map.tileSize[0]) {
                        col = Math.min(cx, maxX);
                        if ((hit = this.findSolidTile(col, row, this.stage.baseLayer, solids)) != -1 && (hit & 0xff) != 3) {
                            found = hit;
                            break scanGround;
                        }
                    }
                }
                cy = row + this.stage.map.tileSize[1];
            }
            if (found != -1) {
                int newY = ((found & 0xfff00) >> 8) * this.stage.map.tileSize[1] - this.bodyBox[1] - this.bodyBox[3] + 1;
                if ((found & 0xff) == 0) {
                    this.y = newY;
                    this.vy = 0;
                    this.x = (this.x - this.prevX) * this.prevY / this.y + this.prevX;
                } else if ((found & 0xff) == 1) {
                    this.y = newY;
                    this.vy = 0;
                    this.x = (this.x - this.prevX) * this.prevY / this.y + this.prevX;
                } else if ((found & 0xff) == 2) {
                    this.y = newY;
                    this.vy = 0;
                    this.x = (this.x - this.prevX) * this.prevY / this.y + this.prevX;
                    if (this.blocked == 0) {
                        this.kill();
                    }
                }
                if ((found & 0xff) != 3) {
                    this.contactFlags |= 4;
                }
            }
        }
        int left = this.x + this.bodyBox[0];
        int top = this.y + this.bodyBox[1];
        int right = this.x + this.bodyBox[0] + this.bodyBox[2] - 1;
        int bottom = this.y + this.bodyBox[1] + this.bodyBox[3] - 1;
        if (left < 0) {
            this.x = -this.bodyBox[0];
        }
        if (right > View.worldWidth - 1) {
            this.x = View.worldWidth - 1 - this.bodyBox[0] - this.bodyBox[2];
        }
        if (top < 0) {
            this.y = -this.bodyBox[1];
        }
        if (bottom > View.worldHeight + 100) {
            this.stage.heroDown = true;
            if (this.lives > 0) {
                this.gameOverPending = true;
            } else {
                this.dead = true;
            }
        }
        this.screenX = this.x - View.scrollX;
        this.screenY = this.y - View.scrollY;
        if (this.stage.entities != null) {
            int[] myBbox = new int[4];
            int[] otherBbox = new int[4];
            for (int i = 0; i < this.stage.entities.size(); i++) {
                Actor other = (Actor) this.stage.entities.get(i);
                if (this.action != 2 && this.action != 3 && this.action != 16 && this.action != 17 && this.action != 18) {
                    if (other.isItem) {
                        if (other.itemKind == 2) {
                            continue;
                        }
                        if (other.itemKind == 3) {
                            continue;
                        }
                    }
                    if ((other.isItem || other.action != 2 && other.action != 3) && !other.hidden && other.layer == this.layer && other.screenX <= 240 && other.screenX >= 0
                            && other.screenY <= 320 && other.screenY >= 0) {
                        if (this.hitBox != null && other.bodyBox != null) {
                            myBbox[0] = this.hitBox[0] + this.x;
                            myBbox[1] = this.hitBox[1] + this.y;
                            myBbox[2] = this.hitBox[2];
                            myBbox[3] = this.hitBox[3];
                            otherBbox[0] = other.bodyBox[0] + other.x;
                            otherBbox[1] = other.bodyBox[1] + other.y;
                            otherBbox[2] = other.bodyBox[2];
                            otherBbox[3] = other.bodyBox[3];
                            if (GameUtils.intersects(myBbox, otherBbox)) {
                                switch (other.hurtReaction) {
                                    case 0:
                                        other.knockBack(this.facing);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        if (this.bodyBox != null && other.hitBox != null) {
                            myBbox[0] = this.bodyBox[0] + this.x;
                            myBbox[1] = this.bodyBox[1] + this.y;
                            myBbox[2] = this.bodyBox[2];
                            myBbox[3] = this.bodyBox[3];
                            otherBbox[0] = other.hitBox[0] + other.x;
                            otherBbox[1] = other.hitBox[1] + other.y;
                            otherBbox[2] = other.hitBox[2];
                            otherBbox[3] = other.hitBox[3];
                            if (GameUtils.intersects(myBbox, otherBbox)) {
                                switch (other.attackReaction) {
                                    case 0:
                                        this.wallSliding = false;
                                        if (Math.abs(myBbox[0] - other.x) < Math.abs(myBbox[0] + myBbox[2] - other.x)) {
                                            this.attack((byte)2);
                                            break;
                                        }
                                        this.attack((byte)8);
                                        break;
                                    case 1:
                                        this.wallSliding = false;
                                        if (Math.abs(myBbox[0] - other.x) < Math.abs(myBbox[0] + myBbox[2] - other.x)) {
                                            this.attack((byte)2);
                                            other.knockBack((byte)8);
                                            break;
                                        }
                                        this.attack((byte)8);
                                        other.knockBack((byte)2);
                                        break;
                                    case 2:
                                        this.wallSliding = false;
                                        if (Math.abs(myBbox[0] - other.x) < Math.abs(myBbox[0] + myBbox[2] - other.x)) {
                                            this.attack((byte)2);
                                        } else {
                                            this.attack((byte)8);
                                        }
                                        other.destroy();
                                        break;
                                    default:
                                        break;
                                }
                                // One hit per frame: stop checking further entities
                                break;
                            }
                        }
                        if (this.bodyBox != null && other.bodyBox != null) {
                            myBbox[0] = this.bodyBox[0] + this.x;
                            myBbox[1] = this.bodyBox[1] + this.y;
                            myBbox[2] = this.bodyBox[2];
                            myBbox[3] = this.bodyBox[3];
                            otherBbox[0] = other.bodyBox[0] + other.x;
                            otherBbox[1] = other.bodyBox[1] + other.y;
                            otherBbox[2] = other.bodyBox[2];
                            otherBbox[3] = other.bodyBox[3];
                            if (GameUtils.intersects(myBbox, otherBbox)) {
                                switch (other.touchReaction) {
                                    case 0:
                                        this.wallSliding = true;
                                        if (Math.abs(myBbox[0] - other.x) < Math.abs(myBbox[0] + myBbox[2] - other.x)) {
                                            this.attack((byte)2);
                                            other.repel((byte)8);
                                            continue;
                                        }
                                        this.attack((byte)8);
                                        other.repel((byte)2);
                                        continue;
                                    case 1:
                                        this.wallSliding = true;
                                        if (Math.abs(myBbox[0] - other.x) >= Math.abs(myBbox[0] + myBbox[2] - other.x)) {
                                            this.attack((byte)8);
                                            continue;
                                        }
                                        break;
                                    case 3:
                                        this.wallSliding = true;
                                        other.knockBack((byte)2);
                                        continue;
                                    case 4:
                                        this.wallSliding = true;
                                        if (Math.abs(myBbox[0] - other.x) < Math.abs(myBbox[0] + myBbox[2] - other.x)) {
                                            this.attack((byte)8);
                                            continue;
                                        }
                                        break;
                                    default:
                                        continue;
                                }
                                this.attack((byte)2);
                            }
                        }
                    }
                }
            }
        }
        switch (this.moveState) {
            case 0:
                this.stepIndex = 0;
                this.animTimer++;
                if (this.vx == 0) {
                    if (this.action == this.throwAction) {
                        if (this.anim.isFinished() && (this.contactFlags & 4) != 0) {
                            this.setAction((byte)24);
                        }
                    } else if (this.action == 7 || this.action == 9 || this.action == 11 || this.action == 25 || this.action == 23 || this.action == 2 || this.action == 3 || this.action == 18) {
                        if (this.anim.isFinished() && (this.contactFlags & 4) != 0) {
                            this.setAction((byte)0);
                            this.idleTicks = 0;
                            this.wallSliding = false;
                        }
                    } else if (this.action == 6 || this.action == 8 || this.action == 10) {
                        if (this.anim.isFinished()) {
                            this.setAction((byte)14);
                        }
                    } else if (this.action == 15) {
                        this.setAction((byte)14);
                    } else if (this.action == 0) {
                        this.idleTicks++;
                        if (this.idleTicks > 20) {
                            this.setAction((byte)24);
                            this.idleTicks = 0;
                        }
                    } else if (this.action == 14 || this.action == 20 || this.action == 33 || this.action == 22 || this.action == 16 || this.action == 24 || this.action == 19 || this.action == 27) {
                        if (this.action == 17 && (this.contactFlags & 4) != 0) {
                            this.idleTicks = 0;
                            this.setAction((byte)0);
                        }
                    } else {
                        this.idleTicks = 0;
                        this.setAction((byte)0);
                    }
                }
                // Walked off a ledge: start falling
                if (this.action != 2 && this.action != 3 && this.action != 19 && this.action != 27 && this.action != 18 && (this.contactFlags & 4) == 0) {
                    this.stepIndex = 5;
                    this.vy = this.jumpCurve[this.stepIndex];
                    this.moveState = 1;
                    this.setAction((byte)13);
                }
                break;
            case 1:
                this.stepIndex++;
                this.animTimer = 6;
                if (this.action != 5 && this.action != 29 && this.action != 31) {
                    if (this.action != 28 && this.action != 30 && this.action != 32) {
                        if (this.action != 3 && this.action != 2 && this.action != 18) {
                            if (this.action != 5 && this.action != 28 && this.action != 29 && this.action != 30 && this.action != 31 && this.action != 32 && this.action != 2 && this.action != 13
                                    && this.action != 19 && this.action != 27 && this.action != 3 && this.action != 2 && this.action != 18 && this.vy > 0) {
                                this.setAction((byte)13);
                            } else if (this.action != 5 && this.action != 28 && this.action != 29 && this.action != 30 && this.action != 12 && this.action != 19 && this.action != 27
                                    && this.action != 3 && this.action != 2 && this.action != 18 && this.vy < 0) {
                                this.setAction((byte)12);
                            }
                        }
                    } else if (this.anim.isFinished()) {
                        this.setAction((byte)12);
                    }
                } else if (this.anim.isFinished()) {
                    this.setAction((byte)13);
                }
                if (this.action == 12 && this.moveState == 1) {
                    if (this.vy == 0) {
                        this.setAction((byte)26);
                        this.vx = 0;
                    }
                    if (this.vy == 0) {
                        this.idleCounter++;
                        this.vx = 0;
                        if (this.idleCounter > 1) {
                            this.idleCounter = 0;
                        }
                    }
                }
                if (this.dirMode == 1) {
                    this.vx = -this.jumpSpeed;
                } else if (this.dirMode == 2) {
                    this.vx = this.jumpSpeed;
                }
                if (this.action == 19 || this.action == 27) {
                    this.animTimer = 0;
                    this.vx = 0;
                }
                if ((this.contactFlags & 4) != 0) {
                    this.moveState = 0;
                    this.animTimer = 0;
                    this.vx = 0;
                    if (this.action != 19 && this.action != 27 && this.action != 3 && this.action != 2 && this.action != 18) {
                        this.setAction((byte)23);
                    }
                }
                break;
            case 2:
                if (this.action == 16) {
                    if (this.anim.isFinished()) {
                        if (this.pendingJumpFlag) {
                            this.y = this.targetRow - 1 << 4;
                            this.setLevel(++this.layer);
                        } else {
                            this.y = this.targetRow - 1 << 4;
                            if (this.layer > 0) {
                                this.setLevel(--this.layer);
                            }
                        }
                        this.setAction((byte)17);
                    }
                    break;
                }
                if (this.action == 17) {
                    if (this.anim.isFinished()) {
                        this.moveState = 0;
                        if ((this.contactFlags & 4) != 0) {
                            this.setAction((byte)0);
                            break;
                        }
                        this.setAction((byte)13);
                    }
                    break;
                }
                if (this.action == 0) {
                    this.moveState = 0;
                }
                break;
            default:
                break;
        }
        if (this.gameOverPending) {
            this.loseLife();
        }
    }

    public final void render(Graphics graphics) {
        switch (this.action) {
            case 0:
            case 1:
            case 12:
            case 13:
            case 15:
            case 21:
            case 24:
            case 27: {
                this.anim.setLoop(true);
                break;
            }
            default: {
                this.anim.setLoop(false);
            }
        }
        // Blink while invulnerable
        if (this.invulnTimer % 2 == 0 || this.action == 20 || this.action == 33) {
            this.drawShadow(graphics);
            super.render(graphics);
            this.drawHero(graphics);
        }
    }

    // Shadow sits on the first floor tile below the hero that belongs to its layer
    private void drawShadow(Graphics graphics) {
        int found = -1;
        for (int row = this.y / 16; row < View.worldHeight / 16; row++) {
            switch (this.stage.map.cellType(this.x / 16, row, this.stage.baseLayer)) {
                case 1:
                case 2:
                case 4: {
                    int tileType = this.stage.map.cellValue(this.x / 16, row, this.stage.baseLayer);
                    if (tileType == this.layer) {
                        found = row << 4;
                    }
                    break;
                }
                default:
                    break;
            }
            if (found != -1) {
                break;
            }
        }
        if (found == -1) {
            found = 1000;
        }
        graphics.setClip(0, 40, 240, 240);
        if (!(this.action == 20 || this.action == 33)) {
            graphics.drawImage(this.shadowImage, this.x - View.scrollX, found - View.scrollY + 40 - 1, 3);
        }
    }

    private void drawHero(Graphics graphics) {
        short transform;
        if (GameCore.isSuspended()) {
            return;
        }
        if (this.overlay != null) {
            transform = 0;
            if (this.facing == 8) {
                transform = 8192;
            }
            this.overlay.setLoop(true);
            switch (this.action) {
                case 7:
                case 9:
                case 11: {
                    this.overlay.setAnimation((byte)2);
                    this.overlay.draw(graphics, this.screenX, this.screenY + 40, transform);
                    break;
                }
                case 16: {
                    if (this.anim.getFrame() != 0) break;
                    this.overlay.setAnimation((byte)2);
                    this.overlay.draw(graphics, this.screenX, this.screenY + 40, transform);
                    break;
                }
                case 19:
                case 27: {
                    if (this.moveState != 1) {
                        this.overlay.setAnimation((byte)3);
                        this.overlay.draw(graphics, this.screenX, this.screenY + 40, transform);
                    }
                    SceneController s = this.scene;
                    Graphics g = graphics;
                    if (s.finished) break;
                    switch (s.kind) {
                        case 0:
                        case 3: {
                            switch (s.step) {
                                case 0: {
                                    s.players[0].draw(g, (byte)0, s.hero.screenX, s.hero.screenY + 40, false, (short)0);
                                }
                            }
                            break;
                        }
                        case 1:
                        case 4: {
                            switch (s.step) {
                                case 0: {
                                    s.players[0].draw(g, (byte)0, s.hero.screenX, s.hero.screenY + 40, false, (short)0);
                                    break;
                                }
                                case 1: {
                                    s.players[1].draw(g, (byte)0, s.hero.screenX, s.hero.screenY - 80 + 40, false, (short)0);
                                    break;
                                }
                                case 2: {
                                    s.players[1].draw(g, (byte)1, s.hero.screenX, s.hero.screenY - 90 + 40, true, (short)0);
                                    break;
                                }
                                case 3: {
                                    s.players[1].draw(g, (byte)2, s.hero.screenX, s.hero.screenY - 90 + 40, false, (short)0);
                                }
                            }
                            break;
                        }
                        case 2:
                        case 5: {
                            switch (s.step) {
                                case 0: {
                                    s.players[0].draw(g, (byte)0, s.hero.screenX, s.hero.screenY + 40, false, (short)0);
                                    break;
                                }
                                case 1: {
                                    s.players[1].draw(g, (byte)0, s.hero.screenX, s.hero.screenY + 40, false, (short)0);
                                    break;
                                }
                                case 3: {
                                    s.players[1].draw(g, (byte)15, s.hero.screenX, s.hero.screenY + 40, false, (short)0);
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 21: {
                    if (this.anim.getFrame() != 0 && this.anim.getFrame() != 3) break;
                    this.overlay.setAnimation((byte)0);
                    this.overlay.draw(graphics, this.screenX, this.screenY + 40, transform);
                    break;
                }
                case 22:
                case 25: {
                    this.overlay.setAnimation((byte)1);
                    this.overlay.draw(graphics, this.screenX, this.screenY + 40, transform);
                    break;
                }
            }
        }
    }

    public final void setPosition(int px, int py) {
        if (GameCore.isSuspended()) {
            return;
        }
        this.pointer[0] = px;
        this.pointer[1] = py;
        super.setPosition(px, py);
    }

    public final void attack(byte direction) {
        if (this.invulnerable) {
            return;
        }
        if (this.action == 2 || this.action == 3 || this.action == 19 || this.action == 27 || this.action == 18) {
            return;
        }
        if (direction == 8) {
            this.facing = 2;
        } else if (direction == 2) {
            this.facing = 8;
        }
        if (this.wallSliding) {
            this.vy = -15;
        } else {
            if (this.facing == 2) {
                this.x -= 2;
            } else if (this.facing == 8) {
                this.x += 2;
            }
            this.hp--;
        }
        if (this.hp < 0) {
            this.setAction((byte)3);
            SoundManager.getInstance().playSe(this.stage.heroType == 0 ? 11 : 31, false);
        } else {
            if (this.wallSliding) {
                this.setAction((byte)18);
            } else {
                this.setAction((byte)2);
            }
            SoundManager.getInstance().playSe(this.stage.heroType == 0 ? 26 : 29, false);
        }
    }

    private void triggerSpecial() {
        if (this.specialCount > 0) {
            this.setEntitiesPaused(true);
            this.setAction((byte)19);
            this.invulnerable = false;
            this.invulnTimer = 0;
            SceneController s = this.scene;
            int variant = this.weaponTypesArr[this.slot] == 0 ? this.slot : this.slot + 3;
            s.kind = variant;
            s.step = 0;
            s.finished = false;
            s.hero.transitioning = true;
            s.hero.frameCount = 0;
            s.hero.objects.clear();
            s.players[0].setImage(s.hero.sheetMain);
            s.players[0].setData(s.hero.animMain);
            switch (s.kind) {
                case 0:
                case 3: {
                    s.players[1].setImage(s.hero.sheetSecond);
                    s.players[1].setData(s.hero.animSecond);
                    break;
                }
                case 1:
                case 4: {
                    s.players[1].setImage(s.hero.sheetThird);
                    s.players[1].setData(s.hero.animThird);
                    break;
                }
                case 2:
                case 5: {
                    s.players[1].setImage(s.hero.sheetFourth);
                    s.players[1].setData(s.hero.animFourth);
                }
            }
            --this.specialCount;
            SoundManager.getInstance().playSe(13, false);
        }
    }

    private void setEntitiesPaused(boolean state) {
        for (int i = 0; i < this.stage.entities.size(); ++i) {
            Actor entity = (Actor) this.stage.entities.get(i);
            entity.setFrozen(state);
            if (state || !entity.isOnScreen()) continue;
            if (!entity.isBoss) {
                if (entity.isItem) continue;
                entity.hp = 0;
            } else if (this.stage.stageIndex == 2 || this.stage.stageIndex == 10) {
                if (this.frameCount != 1 && this.frameCount != 10 && this.frameCount != 20 || !entity.isOnScreen()) continue;
            } else if (this.stage.stageIndex == 6 || this.stage.stageIndex == 14) {
                if (this.frameCount != 10 && this.frameCount != 20 || !entity.isOnScreen()) continue;
            } else if (this.stage.stageIndex != 18 || !entity.isOnScreen()) {
                continue;
            } else if (((Ninja) entity).variant == 0) {
                if (this.frameCount % 2 != 1) continue;
            } else if (this.frameCount != 1 && this.frameCount != 10 && this.frameCount != 20) {
                continue;
            }
            entity.knockBack(this.facing);
        }
    }

    public final void kill() {
        if (this.action == 2) {
            return;
        }
        if (this.action == 3) {
            return;
        }
        this.invulnTimer = 0;
        this.invulnerable = false;
        this.vx = 0;
        if (this.mode == 0) {
            this.setAction((byte)20);
        } else if (this.mode == 1) {
            this.setAction((byte)33);
        }
        this.stage.heroDown = true;
        this.moveState = 0;
        this.scene.reset();
        this.stage.setFailed(true);
    }

    private void startFall() {
        this.setAction((byte)12);
        this.stepIndex = 1;
        this.vy = this.jumpCurve[this.stepIndex];
        this.moveState = 1;
        SoundManager.getInstance().playSe(this.stage.heroType == 0 ? 5 : 27, false);
    }

    private void startDash(boolean direction) {
        this.contactFlags = 0;
        this.moveState = 2;
        this.pendingJumpFlag = direction;
        this.setAction((byte)16);
    }

    public final void loseLife() {
        this.stage.lifeLost = true;
        --this.lives;
        this.scene.reset();
        this.stage.setState(2);
    }

    private void throwWeapon() {
        boolean hasTarget = false;
        if (this.stage.entities != null) {
            if (this.action == 21) {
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
                if (other.action == 2 || other.action == 3 || !other.targetable || other.layer != this.layer || other.hurtReaction == 1) continue;
                if (other.untouchable) continue;
                if (other.isItem) continue;
                if (other.screenX > 240) continue;
                if (other.screenX < 0) continue;
                if (other.screenY > 320) continue;
                if (other.screenY < 0) continue;
                if (this.bodyBox == null || other.bodyBox == null) continue;
                int[] targetBbox = new int[4];
                int[] actBbox = new int[4];
                if (this.facing == 8) {
                    targetBbox[0] = -60 + this.x;
                } else if (this.facing == 2) {
                    targetBbox[0] = this.x;
                }
                targetBbox[1] = this.bodyBox[1] + this.y;
                targetBbox[2] = 60;
                targetBbox[3] = this.bodyBox[3];
                actBbox[0] = other.x;
                actBbox[1] = other.bodyBox[1] + other.y;
                actBbox[2] = 1;
                actBbox[3] = other.bodyBox[3];
                if (!GameUtils.intersects(targetBbox, actBbox)) continue;
                hasTarget = true;
                break;
            }
        }
        if (this.moveState == 0) {
            this.vx = 0;
            if (hasTarget) {
                if (this.shielded) {
                    if (this.action == 14 || this.action == 15) {
                        this.setAction((byte)10);
                    } else {
                        this.setAction((byte)9);
                    }
                } else if (this.action == 14 || this.action == 15) {
                    this.setAction((byte)8);
                } else {
                    this.setAction((byte)7);
                }
                SoundManager.getInstance().playSe(this.stage.heroType == 0 ? 8 : 28, false);
            } else {
                if (this.hitCount >= 4) {
                    return;
                }
                if (this.shielded) {
                    if (this.action == 14 || this.action == 15) {
                        this.setAction((byte)6);
                    } else {
                        this.setAction(this.throwAction);
                    }
                } else if (this.action == 14 || this.action == 15) {
                    this.setAction((byte)6);
                } else {
                    this.setAction(this.throwAction);
                }
                SoundManager.getInstance().playSe(3, false);
            }
        } else if (this.moveState == 1) {
            if (hasTarget) {
                if (this.shielded) {
                    if (this.action == 12) {
                        this.setAction((byte)32);
                    } else if (this.action == 13) {
                        this.setAction((byte)31);
                    } else if (this.action == 26) {
                        this.setAction((byte)31);
                    }
                } else if (this.action == 12) {
                    this.setAction((byte)30);
                } else if (this.action == 13) {
                    this.setAction((byte)29);
                } else if (this.action == 26) {
                    this.setAction((byte)29);
                }
                SoundManager.getInstance().playSe(this.stage.heroType == 0 ? 8 : 28, false);
            } else {
                if (this.hitCount >= 4) {
                    return;
                }
                if (this.shielded) {
                    if (this.action == 12) {
                        this.setAction((byte)28);
                    } else if (this.action == 13) {
                        this.setAction((byte)5);
                    } else if (this.action == 26) {
                        this.setAction((byte)5);
                    }
                } else if (this.action == 12) {
                    this.setAction((byte)28);
                } else if (this.action == 13) {
                    this.setAction((byte)5);
                } else if (this.action == 26) {
                    this.setAction((byte)5);
                }
                SoundManager.getInstance().playSe(3, false);
            }
        }
        if (!hasTarget && this.anim.getFrame() == 0) {
            ++this.hitCount;
            Actor projectile = this.stage.spawnShot((byte)-1);
            if (this.shielded) {
                --this.shieldCount;
                if (this.shieldCount < 1) {
                    this.shielded = false;
                }
            }
            int projX = 0;
            int projY = 0;
            if (this.action == 6) {
                if (this.facing == 8) {
                    projX = this.x - 24;
                } else if (this.facing == 2) {
                    projX = this.x + 24;
                }
                projY = this.y - 22;
            } else if (this.action == 5 || this.action == 28) {
                if (this.facing == 8) {
                    projX = this.x - 24;
                } else if (this.facing == 2) {
                    projX = this.x + 24;
                }
                projY = this.y - 31;
            } else if (this.action == this.throwAction) {
                if (this.facing == 8) {
                    projX = this.x - 24;
                } else if (this.facing == 2) {
                    projX = this.x + 24;
                }
                if (this.stage.heroType == 0) {
                    projY = this.y - 44;
                } else {
                    projY = this.y - 36;
                }
            }
            projectile.setPosition(projX, projY);
            if (this.facing == 2) {
                projectile.vx = (byte) projectile.speed;
            } else {
                projectile.vx = (byte) -projectile.speed;
            }
            projectile.setLevel(this.layer);
            this.stage.addEntity(projectile);
        }
    }

    // Packs column (bits 20+), row (bits 8-19) and table index (low byte) of a matching tile; -1 if none
    private int findSolidTile(int x, int y, int layerIndex, short[][] data) {
        int tileType = this.stage.map.tileAt(x, y, layerIndex);
        int tileVariant = this.stage.map.tileFlagsAt(x, y, layerIndex);
        for (int i = 0; i < data.length; ++i) {
            if (data[i][0] == tileType && data[i][1] == -1 || data[i][0] == tileType && data[i][1] == tileVariant) {
                return (x / this.stage.map.tileSize[0] << 20) + (y / this.stage.map.tileSize[1] << 8) + i;
            }
        }
        return -1;
    }

    private byte findWallTile(boolean direction) {
        boolean found = false;
        byte b = -1;
        if (this.stage.linkLayer == -1) {
            return -1;
        }
        if (direction) {
            int xLeft = this.x + this.bodyBox[0];
            int xRight = this.x + this.bodyBox[0] + this.bodyBox[2] - 1;
            for (byte i = 0; i < View.worldHeight / 16; i++) {
                for (int cx = xLeft; cx / 16 <= xRight / 16; cx += 16) {
                    if (found) continue;
                    switch (this.stage.map.cellType(cx / 16, i, this.stage.baseLayer)) {
                        case 1:
                        case 2: {
                            int tileType = this.stage.map.cellValue(cx / 16, i, this.stage.baseLayer);
                            if (tileType != this.layer + 1 || this.stage.map.cellType(cx / 16, i, this.stage.linkLayer) != 5) break;
                            switch (this.stage.map.cellValue(cx / 16, i, this.stage.linkLayer)) {
                                case 0:
                                case 2: {
                                    b = i;
                                    found = true;
                                }
                            }
                        }
                    }
                }
                if (!found) continue;
                return b;
            }
        } else {
            if (this.layer == 0) {
                return -1;
            }
            int xLeft = this.x + this.bodyBox[0];
            int xRight = this.x + this.bodyBox[0] + this.bodyBox[2] - 1;
            for (byte i = 0; i < View.worldHeight / 16; i++) {
                for (int cx = xLeft; cx / 16 <= xRight / 16; cx += 16) {
                    if (found) continue;
                    switch (this.stage.map.cellType(cx / 16, i, this.stage.baseLayer)) {
                        case 1:
                        case 2:
                        case 6: {
                            int tileType = this.stage.map.cellValue(cx / 16, i, this.stage.baseLayer);
                            if (tileType != this.layer - 1 || this.stage.map.cellType(cx / 16, i, this.stage.linkLayer) != 5) break;
                            switch (this.stage.map.cellValue(cx / 16, i, this.stage.linkLayer)) {
                                case 0:
                                case 1: {
                                    b = i;
                                    found = true;
                                }
                            }
                        }
                    }
                }
                if (!found) continue;
                return b;
            }
        }
        return b;
    }

    public final void addScore(int points) {
        this.score += points;
        // Extra life every (level + 1) * scaled 10000 points
        if (this.score >= (this.level + 1) * this.stage.scaleByMode(6, 10) * 10000) {
            ++this.level;
            ++this.lives;
            this.capLives();
            SoundManager.getInstance().playSe(18, false);
        }
    }

    public final void capLives() {
        if (this.lives >= 9) {
            this.lives = 9;
        }
    }
}
