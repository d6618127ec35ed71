/*
 * Builds and plays a multi-animation sprite from three tables: source rectangles on one image,
 * parts that each combine rectangles into a drawn frame, and animations that step through parts
 * over time. The tables come either from readStream, which parses the binary layout directly, or
 * from loadData, which takes the arrays of an already parsed AnimationData. One of these must run
 * before the other methods, because they all index the animations array. Each part keeps this
 * object so it can draw from its image, all animations share one parts array, and the remaining
 * methods forward to whichever animation animIndex selects.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {

    private SpritePart[] parts;
    /**
     * Selected animation; lastAnimIndex remembers the previous selection so setAnimation can tell
     * a real change from a repeated call.
     */
    private byte animIndex;
    private byte lastAnimIndex;
    private short partCount;
    private short rectCount;
    private byte animationCount;
    private short[][] rects;
    private Animation[] animations;
    protected Image image;

    public AnimatedSprite() {
        this.animIndex = 0;
        this.lastAnimIndex = 0;
    }

    /**
     * Indices at or above animationCount fall back to animation 0. The chosen animation is rewound
     * to frame 0 and unpaused only when the selection changes, so calling this every update with
     * the same index does not restart it.
     */
    public final void setAnimation(byte index) {
        if (index >= this.animationCount) {
            index = 0;
        }

        this.animIndex = index;
        if (this.lastAnimIndex != this.animIndex) {
            this.lastAnimIndex = this.animIndex;
            this.animations[this.animIndex].setFrameIndex((byte) 0);
            this.animations[this.animIndex].setPaused(false);
        }

    }

    public final void setFrameIndex(byte index) {
        this.animations[this.animIndex].setFrameIndex(index);
    }

    public final short getFrameIndex() {
        return this.animations[this.animIndex].getFrameIndex();
    }

    public final byte[] getHitBox() {
        return this.animations[this.animIndex].getHitBox();
    }

    public final byte[] getBodyBox() {
        return this.animations[this.animIndex].getBodyBox();
    }

    public final boolean isFinished() {
        return this.animations[this.animIndex].isFinished();
    }

    public final void setLooping(boolean looping) {
        this.animations[this.animIndex].setLooping(looping);
    }

    public final void setPaused(boolean paused) {
        this.animations[this.animIndex].setPaused(paused);
    }

    /**
     * Loads the sheet through Image.createImage; on failure the stack trace is printed and the
     * previous image stays in place.
     */
    public final void loadImage(String path) {
        try {
            this.image = Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void setImage(Image image) {
        this.image = image;
    }

    /**
     * The rectangle, box, piece and frame arrays are assigned by reference, so this sprite and the
     * AnimationData share them.
     */
    public final void loadData(AnimationData data) {
        this.rectCount = data.rectCount;
        this.rects = data.rects;
        this.partCount = data.partCount;
        this.parts = new SpritePart[this.partCount];

        int index;
        for (index = 0; index < this.partCount; ++index) {
            this.parts[index] = new SpritePart(this);
            this.parts[index].setHitBox(data.partHitBoxes[index]);
            this.parts[index].setBodyBox(data.partBodyBoxes[index]);
            this.parts[index].setPieceCount(data.partPieceCounts[index]);
            this.parts[index].setPieces(data.partPieces[index]);
            this.parts[index].setRects(data.rects);
        }

        this.animationCount = data.sequenceCount;
        this.animations = new Animation[this.animationCount];

        for (index = 0; index < this.animationCount; ++index) {
            this.animations[index] = new Animation(this);
            this.animations[index].setFrameCount(data.sequenceLengths[index]);
            this.animations[index].setFrameTable(data.sequenceFrames[index]);
            this.animations[index].setParts(this.parts);
        }

    }

    /**
     * Layout: an unsigned byte rectangle count, four little-endian shorts per rectangle, an
     * unsigned byte part count followed by each part, then the animation count read as a signed
     * byte followed by each animation's frames. Exceptions are printed and swallowed, leaving
     * whatever was read so far.
     */
    public final void readStream(InputStream stream) {
        try {
            this.rectCount = (short) (stream.read() & 255);
            this.rects = new short[this.rectCount][4];

            int index;
            for (index = 0; index < this.rectCount; ++index) {
                for (int col = 0; col < 4; ++col) {
                    this.rects[index][col] = GameUtils.readShort(stream);
                }
            }

            this.partCount = (short) (stream.read() & 255);
            this.parts = new SpritePart[this.partCount];

            for (index = 0; index < this.partCount; ++index) {
                this.parts[index] = new SpritePart(this);
                this.parts[index].readPart(stream);
                this.parts[index].setRects(this.rects);
            }

            this.animationCount = (byte) stream.read();
            this.animations = new Animation[this.animationCount];

            for (index = 0; index < this.animationCount; ++index) {
                this.animations[index] = new Animation(this);
                this.animations[index].readFrames(stream);
                this.animations[index].setParts(this.parts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the current frame and advances its timer by one tick, so one call per game update
     * gives one tick.
     */
    public final void draw(Graphics graphics, int x, int y, short flags) {
        this.animations[this.animIndex].drawAndAdvance(graphics, x, y, flags);
    }

    public final void drawAnimation(Graphics graphics, byte index, int x, int y, boolean looping, short flags) {
        this.setAnimation(index);
        this.setLooping(looping);
        this.draw(graphics, x, y, flags);
    }

    /**
     * Draws frame 0 of animation 0 at (x, y) with no transform flags and without advancing any
     * timer.
     */
    public final void drawDefault(Graphics graphics, byte animation, byte frame, int x, int y, short flags) {
        this.animations[0].drawFrame(graphics, (byte) 0, x, y, (short) 0);
    }
}
