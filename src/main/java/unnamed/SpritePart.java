package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

final class SpritePart {

    private AnimatedSprite owner;
    private byte[] hitBox;
    private byte[] attackBox;
    private byte[] hitBoxCopy;
    private byte[] attackBoxCopy;
    private short partCount;
    // Each row: {x offset, y offset, frame table index, flags high byte}
    private short[][] partTable;
    // Each row: {source x, source y, width, height}
    private short[][] frameTable;

    public SpritePart(AnimatedSprite owner) {
        this.owner = owner;
        this.hitBoxCopy = new byte[4];
        this.attackBoxCopy = new byte[4];
    }

    // A box of {0, 0, 1, 1} means no box
    public final byte[] getHitBox() {
        if (this.hitBox[0] == 0 && this.hitBox[1] == 0 && this.hitBox[2] == 1 && this.hitBox[3] == 1) {
            return null;
        } else {
            for (int i = 0; i < 4; ++i) {
                this.hitBoxCopy[i] = this.hitBox[i];
            }

            return this.hitBoxCopy;
        }
    }

    public final byte[] getAttackBox() {
        if (this.attackBox[0] == 0 && this.attackBox[1] == 0 && this.attackBox[2] == 1 && this.attackBox[3] == 1) {
            return null;
        } else {
            for (int i = 0; i < 4; ++i) {
                this.attackBoxCopy[i] = this.attackBox[i];
            }

            return this.attackBoxCopy;
        }
    }

    public final void readPart(InputStream stream) {
        try {
            this.hitBox = new byte[4];
            this.attackBox = new byte[4];
            stream.read(this.hitBox, 0, 4);
            stream.read(this.attackBox, 0, 4);
            this.partCount = (short) (stream.read() & 255);
            this.partTable = new short[this.partCount][4];

            for (int part = 0; part < this.partCount; ++part) {
                for (int col = 0; col < 4; ++col) {
                    if (col == 2) {
                        this.partTable[part][col] = (short) (stream.read() & 255);
                    } else {
                        this.partTable[part][col] = (byte) stream.read();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void setHitBox(byte[] hitBox) {
        this.hitBox = hitBox;
    }

    public final void setAttackBox(byte[] attackBox) {
        this.attackBox = attackBox;
    }

    public final void setPartCount(short count) {
        this.partCount = count;
    }

    public final void setPartTable(short[][] table) {
        this.partTable = table;
    }

    public final void setFrameTable(short[][] table) {
        this.frameTable = table;
    }

    public final void draw(Graphics graphics, int x, int y, short flags) {
        if (this.partCount != 0) {
            for (int part = 0; part < this.partCount; ++part) {
                short partFlags = (short) (this.partTable[part][3] << 8);
                short partX = this.partTable[part][0];
                if ((flags & 8192) != 0) {
                    if ((partFlags & 4096) != 0) {
                        partX = (short) (-(partX + this.frameTable[this.partTable[part][2]][3]));
                    } else {
                        partX = (short) (-(partX + this.frameTable[this.partTable[part][2]][2]));
                    }
                }

                short partY = this.partTable[part][1];
                if ((flags & 16384) != 0) {
                    if ((partFlags & 4096) != 0) {
                        partY = (short) (-(partY + this.frameTable[this.partTable[part][2]][2]));
                    } else {
                        partY = (short) (-(partY + this.frameTable[this.partTable[part][2]][3]));
                    }
                }

                if ((partFlags & 8192) != 0) {
                    --partX;
                }

                if ((partFlags & 16384) != 0) {
                    --partY;
                }

                GameUtils.drawImageRegion(graphics, partX + x, partY + y, this.owner.image, this.frameTable[this.partTable[part][2]][0], this.frameTable[this.partTable[part][2]][1], this.frameTable[this.partTable[part][2]][2], this.frameTable[this.partTable[part][2]][3], (short) (partFlags ^ flags));
            }

        }
    }
}
