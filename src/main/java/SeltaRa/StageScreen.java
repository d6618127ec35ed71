/*
 * Loads and draws interface pictures tied to stages. These cover the icon set and three character
 * sprites, a stage map screen picked by stage number, a go marker, a hostage counter, a bonus
 * tally, and a mask transition drawn cell by cell. loadResources and either loadStage or
 * loadSpecialStage fill the image and sprite fields that the draw methods read, so they must run
 * first. releaseResources drops the map set again. setState copies the player's values into fields
 * that the draw methods read. resetMask seeds maskData, and drawMask steps every cell once per
 * call until a pass finds all of them at 0.
 */
package SeltaRa;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Game.ResourceLoader;
import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

public final class StageScreen
{
    public int lives;
    public int health;
    public int specialCount;
    /**
     * Written by setState. The go marker appears only when this is below 1, and drawHostageCount
     * shifts a strip image by it.
     */
    private int hostagesLeft;
    public int selectedIndex;
    public int starCount;
    byte[] unlockFlags;
    boolean[] weaponReady = {false, false, false};
    public boolean shielded = true;
    public int timeLeft = 200;
    public Actor boss;
    public Image[] icons;
    public int stage;
    public String basePath = "/GameUI/";
    public int drawX;
    public int drawY;
    /**
     * Direction of the mask transition set by resetMask: true counts cells up, false counts them
     * down.
     */
    private boolean toggleUp = false;
    /**
     * Becomes true when a drawMask pass ends with every cell at 0. After that, drawMask draws
     * nothing until resetMask clears it.
     */
    private boolean settled;
    public Image maskImage;
    /**
     * 21 rows by 16 columns of 16-pixel cells, covering 256 by 336 pixels. Each value picks a
     * 16-pixel column of maskImage.
     */
    private byte[][] maskData = new byte[21][16];
    public AnimatedSprite mapSprite;
    private unnamed.AnimationData mapData;
    public Image[] breviaryImages;
    public Image[] faceImages = new Image[2];
    public AnimatedSprite[] charSprites;
    private unnamed.AnimationData iconData;
    private Image iconImage;
    GameCore activity;
    public int score;
    public AnimatedSprite goSprite;
    public unnamed.AnimationData goData;
    public Image goImage;
    /**
     * World x and y of the go marker. drawGoMarker converts them to screen space through the
     * camera.
     */
    public short[] goPosition;

    public StageScreen(GameCore activity) {
        super();
        this.activity = activity;
    }

    public final void loadResources(int stage, int heroType) {
        this.stage = stage;
        // Loads icons 0 to 11 from basePath. Slot 1 holds i.png for heroType 0 and 2p.png for any
        // other type, and slots 5 and 6 are left null.
        int i = 0;
        this.icons = new Image[12];
        while(i < 12) {
            if(i == 1) {
                if(heroType == 0) {
                    this.icons[i] = ResourceLoader.loadImage(this.basePath + i + ".png"); 
                }
                else {
                    this.icons[i] = ResourceLoader.loadImage(this.basePath + "2p.png"); 
                }
            }
            else if(i != 5 && i != 6) {
                this.icons[i] = ResourceLoader.loadImage(this.basePath + i + ".png"); 
            }

            ++i;
        }

        this.charSprites = new AnimatedSprite[3];

        // The stage field is already stored, so the parameter is reused as the loop index.
        stage = 0;
        // All three character sprites share one image and one AnimationData, each loaded once.
        this.iconData = new unnamed.AnimationData(GameCore.openResource(Runtime.getRuntime().getClass(), this.basePath + "renshu_ui.dat"));
        this.iconImage = ResourceLoader.loadImage(this.basePath + "icon.png"); 
        while(stage < 3) {
            this.charSprites[stage] = new AnimatedSprite();
            this.charSprites[stage].setImage(this.iconImage);
            this.charSprites[stage].loadData(this.iconData);
            ++stage;
        }
    }

    public final void releaseResources() {
        InputStream stream = null;
        // Does nothing when GameCore.check17 is true. Otherwise it drops the map images and
        // sprite, so loadStage or loadSpecialStage must run again before drawStageMap.
        if(GameCore.check17()) {
            return;
        }

        this.breviaryImages = null;

        this.faceImages = null;
        this.breviaryImages = null;
        this.mapData = null;
        this.mapSprite = null;
    }

    public final void loadStage(int stage) {
        this.stage = stage;
        int animIndex = 0;
        int mapIndex = 0;
        // Stages 0 to 2 use map 0 with animations 0 to 2. After that, each map covers four stages
        // with animations 0 to 3; for example, stage 9 gives map 2, animation 2. Any stage outside
        // 0 to 18 keeps map 0, animation 0.
        switch(stage) {
            case 0: {
                animIndex = 0;
                mapIndex = 0;
                break;
            }
            case 1: {
                animIndex = 1;
                mapIndex = 0;
                break;
            }
            case 2: {
                animIndex = 2;
                mapIndex = 0;
                break;
            }
            case 3: {
                animIndex = 0;
                mapIndex = 1;
                break;
            }
            case 4: {
                animIndex = 1;
                mapIndex = 1;
                break;
            }
            case 5: {
                animIndex = 2;
                mapIndex = 1;
                break;
            }
            case 6: {
                animIndex = 3;
                mapIndex = 1;
                break;
            }
            case 7: {
                animIndex = 0;
                mapIndex = 2;
                break;
            }
            case 8: {
                animIndex = 1;
                mapIndex = 2;
                break;
            }
            case 9: {
                animIndex = 2;
                mapIndex = 2;
                break;
            }
            case 10: {
                animIndex = 3;
                mapIndex = 2;
                break;
            }
            case 11: {
                animIndex = 0;
                mapIndex = 3;
                break;
            }
            case 12: {
                animIndex = 1;
                mapIndex = 3;
                break;
            }
            case 13: {
                animIndex = 2;
                mapIndex = 3;
                break;
            }
            case 14: {
                animIndex = 3;
                mapIndex = 3;
                break;
            }
            case 15: {
                animIndex = 0;
                mapIndex = 4;
                break;
            }
            case 16: {
                animIndex = 1;
                mapIndex = 4;
                break;
            }
            case 17: {
                animIndex = 2;
                mapIndex = 4;
                break;
            }
            case 18: {
                animIndex = 3;
                mapIndex = 4;
                break;
            }
        }

        this.breviaryImages = new Image[5];
        int i;
        // Slots 0 to 3 hold Breviary0 to Breviary3. The last slot holds the face picture for the
        // chosen map.
        for(i = 0; i < this.breviaryImages.length - 1; ++i) {
            this.breviaryImages[i] = ResourceLoader.loadImage(this.basePath + "Breviary" + i + ".png");
        }

        this.breviaryImages[this.breviaryImages.length - 1] = ResourceLoader.loadImage(this.basePath + "Breviaryface" + mapIndex + ".png");
        // The map sprite loads map plus mapIndex as both .dat and .png, then shows the chosen
        // animation.
        this.mapData = new unnamed.AnimationData(GameCore.openResource(Runtime.getRuntime().getClass(), this.basePath + "map" + mapIndex + ".dat"));
        this.mapSprite = new AnimatedSprite();
        this.mapSprite.loadImage(this.basePath + "map" + mapIndex + ".png");
        this.mapSprite.loadData(this.mapData);
        this.mapSprite.setAnimation(((byte)animIndex));
    }

    public final void loadSpecialStage(int stage) {
        this.stage = stage;
        int animIndex = 0;
        int mapIndex = 0;
        // Covers stages 2, 6, 10, 14 and 18, which use animation 4 of their map, except stage 2,
        // which uses animation 3 of map 0. Other values load map 0 with animation 0. The rest
        // matches loadStage.
        switch(stage) {
            case 2: {
                animIndex = 3;
                mapIndex = 0;
                break;
            }
            case 6: {
                animIndex = 4;
                mapIndex = 1;
                break;
            }
            case 10: {
                animIndex = 4;
                mapIndex = 2;
                break;
            }
            case 14: {
                animIndex = 4;
                mapIndex = 3;
                break;
            }
            case 18: {
                animIndex = 4;
                mapIndex = 4;
                break;
            }
        }

        this.breviaryImages = new Image[5];
        int i;
        for(i = 0; i < this.breviaryImages.length - 1; ++i) {
            this.breviaryImages[i] = ResourceLoader.loadImage(this.basePath + "Breviary" + i + ".png");
        }

        this.breviaryImages[this.breviaryImages.length - 1] = ResourceLoader.loadImage(this.basePath + "Breviaryface" + mapIndex + ".png");
        this.mapData = new unnamed.AnimationData(GameCore.openResource(Runtime.getRuntime().getClass(), this.basePath + "map" + mapIndex + ".dat"));
        this.mapSprite = new AnimatedSprite();
        this.mapSprite.loadImage(this.basePath + "map" + mapIndex + ".png");
        this.mapSprite.loadData(this.mapData);
        this.mapSprite.setAnimation(((byte)animIndex));
    }

    public final void drawStageMap(Graphics g) {
        int offset = 0;
        // offset is the map group: 0 for stages 0 to 2, then 1 to 4 for each block of four stages,
        // and 0 for any other value.
        switch(this.stage) {
            case 0: 
            case 1: 
            case 2: {
                offset = 0;
                break;
            }
            case 3: 
            case 4: 
            case 5: 
            case 6: {
                offset = 1;
                break;
            }
            case 7: 
            case 8: 
            case 9: 
            case 10: {
                offset = 2;
                break;
            }
            case 11: 
            case 12: 
            case 13: 
            case 14: {
                offset = 3;
                break;
            }
            case 15: 
            case 16: 
            case 17: 
            case 18: {
                offset = 4;
                break;
            }
        }

        g.setClip(0, 0, 240, 320);
        GameUtils.drawImage(g, this.breviaryImages[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER, 0);
        // The clip shows one 16-pixel band of breviaryImages[1]. Moving the image up by offset *
        // 16 picks the band for the group; for example, group 2 draws it at y 26.
        g.setClip(30, 58, 67, 16);
        GameUtils.drawImage(g, this.breviaryImages[1], 30, 58 - (offset << 4), Graphics.TOP | Graphics.LEFT, 0);
        // Same scheme for 11-pixel bands of breviaryImages[2]; group 2 draws it at y 123.
        g.setClip(106, 145, 103, 11);
        GameUtils.drawImage(g, this.breviaryImages[2], 106, 145 - (offset * 11), Graphics.TOP | Graphics.LEFT, 0);
        g.setClip(98, 12, 132, 132);
        GameUtils.drawImage(g, this.breviaryImages[4], 98, 12, Graphics.TOP | Graphics.LEFT, 0);
        g.setClip(0, 0, 240, 320);
        GameUtils.drawImage(g, this.breviaryImages[3], 182, 2, Graphics.TOP | Graphics.LEFT, 0);
        this.mapSprite.setLooping(false);
        // The map sprite is set not to loop before drawing, so it can report finished.
        this.mapSprite.draw(g, 120, 238, (short)0);
        // hold the map animation on its last frame
        if(this.mapSprite.isFinished()) {
            this.mapSprite.setFrameIndex(((byte)(this.mapSprite.getFrameIndex() - 1)));
        }
    }

    public final void drawGoMarker(Graphics g) {
        // Draws only once no hostages are left. goSprite and goPosition must be set before that
        // point.
        if(this.hostagesLeft < 1) {
            this.drawX = this.goPosition[0] - Camera.cameraX;
            this.drawY = this.goPosition[1] - Camera.cameraY;
            this.goSprite.draw(g, this.drawX, this.drawY, (short)0);
        }
    }

    public final void setState(int score, int lives, int health, int specialCount, int hostagesLeft, int selected, boolean shielded, byte[] flags) {
        this.score = score;
        this.lives = lives;
        this.health = health;
        this.specialCount = specialCount;
        this.hostagesLeft = hostagesLeft;
        this.shielded = shielded;
        this.selectedIndex = selected;
        // The flags array is kept by reference, so later changes by the caller show through here.
        this.unlockFlags = flags;
    }

    public final void drawBonusTally(Graphics g) {
        this.drawX = 120;
        this.drawY = 185;
        GameUtils.drawImage(g, this.icons[11], this.drawX - 38, this.drawY, Graphics.TOP | Graphics.LEFT, 0);
        this.drawX = 81;
        this.drawY = 203;
        g.setClip(0, 0, 240, 320);
        // Wraps selectedIndex into 0 to 2 for values from -3 upward; for example, -1 gives 2.
        byte i = ((byte)((this.selectedIndex + 3) % 3));
        // Each character owns five animations starting at i * 5, and an unlock flag of 1 moves to
        // the fourth of them. For example, character 2 unlocked uses animation 13.
        byte animation = this.unlockFlags[i] == 1 ? ((byte)(3 + (i * 5))) : ((byte)(0 + (i * 5)));
        this.charSprites[i].setAnimation(animation);
        this.charSprites[i].draw(g, this.drawX, this.drawY, (short)0);
        // Leaves the clip on the band from y 40 to y 280.
        g.setClip(0, 40, 240, 240);
    }

    public final void drawHostageCount(Graphics g) {
        this.drawX = 215;
        this.drawY = 40;
        GameUtils.drawImage(g, this.icons[7], this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT, 0);
        this.drawX = 217;
        this.drawY = 69;
        // Draws two 11 by 12 cells from the strip in icons[3]. The first always shows the slot 110
        // pixels in. The second shifts the strip by hostagesLeft * 11; for example, 3 moves it 33
        // pixels left.
        g.setClip(this.drawX, this.drawY, 11, 12);
        GameUtils.drawImage(g, this.icons[3], this.drawX - 110, this.drawY + 1, Graphics.TOP | Graphics.LEFT, 0);
        this.drawX += 11;
        g.setClip(this.drawX, this.drawY, 11, 12);
        GameUtils.drawImage(g, this.icons[3], this.drawX - (this.hostagesLeft * 11), this.drawY, Graphics.TOP | Graphics.LEFT, 0);
        g.setClip(0, 40, 240, 240);
    }

    public final void resetMask(boolean rising) {
        InputStream stream = null;
        // Returns without changing anything when GameCore.check19 is true.
        if(GameCore.check19()) {
            return;
        }

        // Clearing settled lets the next drawMask call run again.
        this.toggleUp = rising;
        this.settled = false;

        int i;
        for(i = 0; i < this.maskData.length; ++i) {
            int j;
            for(j = 0; j < this.maskData[i].length; ++j) {
                // Rising seeds each cell with randomInt(3); falling seeds it with randomInt(2) +
                // 2.
                this.maskData[i][j] = ((byte)(this.toggleUp ? unnamed.GameUtils.randomInt(3) : unnamed.GameUtils.randomInt(2) + 2));
            }
        }
    }

    public final void drawMask(Graphics g) {
        int col;
        // settled is set true before the pass and cleared by any cell still nonzero after its
        // step, so the first pass with an all-zero grid ends the drawing.
        if(!this.settled) {
            this.settled = true;
            int row;
            for(row = 0; row < this.maskData.length; ++row) {
                for(col = 0; col < this.maskData[row].length; ++col) {
                    g.setClip(col << 4, row << 4, 16, 16);
                    // The cell value is counted from the right edge of maskImage. With a
                    // 64-pixel-wide image (4 columns) and value 1, the image is drawn 48 pixels
                    // left of the cell, showing its fourth column.
                    GameUtils.drawImage(g, this.maskImage, (col << 4) - (((this.maskImage.getWidth() / 16) - this.maskData[row][col]) << 4), row << 4, 0, 0);
                    byte[] rowData;
                    int index;
                    byte value;
                    if(this.toggleUp) {
                        rowData = this.maskData[row];
                        index = col;
                        // Rising adds 1 per call up to width / 16, and falling subtracts 1 down to
                        // 0. The value is written back in either branch.
                        if(this.maskData[row][col] < this.maskImage.getWidth() / 16) {
                            byte[] cells = this.maskData[row];
                            value = ((byte)(cells[col] + 1));
                            cells[col] = value;
                        }
                        else {
                            value = ((byte)(this.maskImage.getWidth() / 16));
                        }

                        rowData[index] = value;
                    }
                    else {
                        rowData = this.maskData[row];
                        index = col;
                        if(this.maskData[row][col] > 0) {
                            byte[] cells = this.maskData[row];
                            value = ((byte)(cells[col] - 1));
                            cells[col] = value;
                        }
                        else {
                            value = 0;
                        }

                        rowData[index] = value;
                    }

                    if(this.maskData[row][col] != 0) {
                        this.settled = false;
                    }
                }
            }
        }

        // The clip is reset to the full 240 by 320 area whether or not a pass ran.
        g.setClip(0, 0, 240, 320);
    }
}
