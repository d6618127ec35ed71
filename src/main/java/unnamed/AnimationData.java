/*
 * Parses the same binary sprite layout as AnimatedSprite.readStream, but into plain
 * package-visible arrays instead of part and animation objects. AnimatedSprite.loadData later
 * reads these fields directly and shares the arrays. All parsing happens in the constructor; any
 * exception is printed and leaves the remaining fields at their defaults or partly filled.
 */
package unnamed;

import java.io.InputStream;

public final class AnimationData {

    short rectCount;
    short[][] rects;
    short partCount;
    byte[][] partHitBoxes;
    byte[][] partBodyBoxes;
    short[] partPieceCounts;
    short[][][] partPieces;
    byte sequenceCount;
    short[] sequenceLengths;
    short[][][] sequenceFrames;

    public AnimationData(InputStream stream) {
        this.readData(stream);
    }

    private void readData(InputStream stream) {
        try {
            this.rectCount = (short) (stream.read() & 255);
            this.rects = new short[this.rectCount][4];

            // Each rectangle is {source x, source y, width, height}, stored as little-endian
            // shorts.
            for (int row = 0; row < this.rectCount; ++row) {
                for (int col = 0; col < 4; ++col) {
                    this.rects[row][col] = GameUtils.readShort(stream);
                }
            }

            this.partCount = (short) (stream.read() & 255);
            this.partHitBoxes = new byte[this.partCount][4];
            this.partBodyBoxes = new byte[this.partCount][4];
            this.partPieceCounts = new short[this.partCount];
            this.partPieces = new short[this.partCount][][];

            int index;
            for (index = 0; index < this.partCount; ++index) {
                // Each part starts with a 4-byte hit box and a 4-byte body box, then an unsigned
                // piece count.
                stream.read(this.partHitBoxes[index], 0, 4);
                stream.read(this.partBodyBoxes[index], 0, 4);
                this.partPieceCounts[index] = (short) (stream.read() & 255);
                this.partPieces[index] = new short[this.partPieceCounts[index]][4];

                for (int piece = 0; piece < this.partPieceCounts[index]; ++piece) {
                    for (int col = 0; col < 4; ++col) {
                        // Column 2, the rectangle index, is unsigned (0 to 255); the offsets and
                        // the flags byte are sign-extended, so 0xFF becomes -1.
                        this.partPieces[index][piece][col] = col == 2 ? (short) (stream.read() & 255) : (byte) stream.read();
                    }
                }
            }

            // Sequences: a count, then for each sequence an unsigned length and that many {part
            // index, duration} pairs of unsigned bytes.
            this.sequenceCount = (byte) stream.read();
            this.sequenceLengths = new short[this.sequenceCount];
            this.sequenceFrames = new short[this.sequenceCount][][];

            for (index = 0; index < this.sequenceCount; ++index) {
                this.sequenceLengths[index] = (short) (stream.read() & 255);
                this.sequenceFrames[index] = new short[this.sequenceLengths[index]][2];

                for (int frame = 0; frame < this.sequenceLengths[index]; ++frame) {
                    for (int col = 0; col < 2; ++col) {
                        this.sequenceFrames[index][frame][col] = (short) (stream.read() & 255);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
