package unnamed;

import java.io.InputStream;

public final class AnimationData {

    short tableRowCount;
    short[][] table;
    short partCount;
    byte[][] partHitBoxes;
    byte[][] partAttackBoxes;
    short[] partFrameCounts;
    short[][][] partFrames;
    byte sequenceCount;
    short[] sequenceLengths;
    short[][][] sequenceFrames;

    public AnimationData(InputStream stream) {
        this.readData(stream);
    }

    private void readData(InputStream stream) {
        try {
            this.tableRowCount = (short) (stream.read() & 255);
            this.table = new short[this.tableRowCount][4];

            for (int row = 0; row < this.tableRowCount; ++row) {
                for (int col = 0; col < 4; ++col) {
                    this.table[row][col] = GameUtils.readShort(stream);
                }
            }

            this.partCount = (short) (stream.read() & 255);
            this.partHitBoxes = new byte[this.partCount][4];
            this.partAttackBoxes = new byte[this.partCount][4];
            this.partFrameCounts = new short[this.partCount];
            this.partFrames = new short[this.partCount][][];

            int index;
            for (index = 0; index < this.partCount; ++index) {
                stream.read(this.partHitBoxes[index], 0, 4);
                stream.read(this.partAttackBoxes[index], 0, 4);
                this.partFrameCounts[index] = (short) (stream.read() & 255);
                this.partFrames[index] = new short[this.partFrameCounts[index]][4];

                for (int frame = 0; frame < this.partFrameCounts[index]; ++frame) {
                    for (int col = 0; col < 4; ++col) {
                        this.partFrames[index][frame][col] = col == 2 ? (short) (stream.read() & 255) : (byte) stream.read();
                    }
                }
            }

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
