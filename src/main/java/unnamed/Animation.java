/*
 * Plays one frame sequence in which each row of frameTable names a part and how many ticks it is
 * shown. drawAndAdvance draws the current part and counts one tick per call. When the count
 * reaches the frame's duration it moves on, wrapping to frame 0 when looping and otherwise holding
 * the last frame, which is the state isFinished detects. Frames come from readFrames or from
 * setFrameCount plus setFrameTable, and parts come from setParts.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

final class Animation {

    private SpritePart[] parts;
    private short frameCount;
    private short frameIndex;
    private boolean isLooping;
    private short tick = 0;
    // Each row: {part index, duration in ticks}
    private short[][] frameTable;
    private boolean isPaused;

    public Animation(AnimatedSprite owner) {
        this.frameIndex = 0;
        this.isLooping = true;
    }

    public final void setLooping(boolean looping) {
        this.isLooping = looping;
    }

    public final byte[] getHitBox() {
        return this.frameCount == 0 ? null : this.parts[this.frameTable[this.frameIndex][0]].getHitBox();
    }

    /**
     * Any exception, such as one from an empty frame table, is printed and yields null.
     */
    public final byte[] getBodyBox() {
        byte[] box = null;

        try {
            box = this.parts[this.frameTable[this.frameIndex][0]].getBodyBox();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return box;
    }

    /**
     * Out-of-range indices are ignored; the tick is cleared so the new frame runs its full
     * duration.
     */
    public final void setFrameIndex(byte index) {
        if (index < this.frameCount) {
            this.tick = 0;
            this.frameIndex = index;
        }
    }

    public final short getFrameIndex() {
        return this.frameIndex;
    }

    /**
     * The frame count and both columns are unsigned bytes, so part indices and durations range
     * from 0 to 255.
     */
    public final void readFrames(InputStream stream) {
        try {
            this.frameCount = (short) (stream.read() & 255);
            this.frameTable = new short[this.frameCount][2];

            for (int frame = 0; frame < this.frameCount; ++frame) {
                for (int col = 0; col < 2; ++col) {
                    this.frameTable[frame][col] = (short) (stream.read() & 255);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Example, not looping, durations {2, 3}: the fifth drawAndAdvance pushes frameIndex to 2,
     * which is clamped back to 1 with tick left at 3, so this returns true and stays true.
     */
    public final boolean isFinished() {
        return !this.isLooping && (this.tick >= this.frameTable[this.frameIndex][1] && this.frameIndex == this.frameCount - 1);
    }

    public final void setFrameCount(short count) {
        this.frameCount = count;
    }

    public final void setFrameTable(short[][] table) {
        this.frameTable = table;
    }

    public final void setParts(SpritePart[] parts) {
        this.parts = parts;
    }

    public final void setPaused(boolean paused) {
        this.isPaused = paused;
    }

    public final void drawAndAdvance(Graphics graphics, int x, int y, short flags) {
        if (this.frameCount != 0) {
            this.parts[this.frameTable[this.frameIndex][0]].draw(graphics, x, y, flags);
            if (!this.isPaused) {
                ++this.tick;
                // tick is incremented before this test, so durations 0 and 1 both show the frame
                // for a single call.
                if (this.tick >= this.frameTable[this.frameIndex][1]) {
                    ++this.frameIndex;
                    if (this.frameIndex >= this.frameCount) {
                        if (this.isLooping) {
                            this.tick = 0;
                            this.frameIndex = 0;
                        } else {
                            // tick is not reset here, so it stays at or above the last frame's
                            // duration and isFinished keeps reporting true.
                            this.frameIndex = (byte) (this.frameCount - 1);
                        }
                    } else {
                        this.tick = 0;
                    }
                }

            }
        }
    }

    /**
     * Draws the given frame without touching the tick or the frame index.
     */
    public final void drawFrame(Graphics graphics, byte index, int x, int y, short flags) {
        if (index < this.frameCount) {
            this.parts[this.frameTable[index][0]].draw(graphics, x, y, flags);
        }

    }
}
