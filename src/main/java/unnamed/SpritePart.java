/*
 * Draws one animation frame built from pieces and carries that frame's hit and body boxes. Each
 * piece is a source rectangle of the owner's image, placed at an offset from the frame origin with
 * its own flip and rotate bits. Data arrives through readPart or the setters, and setRects must
 * supply the rectangle table shared by all parts before draw. draw merges the caller's flags with
 * each piece's: mirroring negates the offset around the origin and the bits are XORed, so a piece
 * mirrored in the data draws unmirrored inside a mirrored sprite.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

final class SpritePart {

    private AnimatedSprite owner;
    private byte[] hitBox;
    private byte[] bodyBox;
    /**
     * Reusable output buffers for the box getters: each call overwrites and returns the same
     * array, so callers must copy it to keep it past the next call.
     */
    private byte[] hitBoxCopy;
    private byte[] bodyBoxCopy;
    private short pieceCount;
    // Each row: {x offset, y offset, rect index, flags high byte}
    private short[][] pieces;
    // Each row: {source x, source y, width, height}
    private short[][] rects;

    public SpritePart(AnimatedSprite owner) {
        this.owner = owner;
        this.hitBoxCopy = new byte[4];
        this.bodyBoxCopy = new byte[4];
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

    public final byte[] getBodyBox() {
        if (this.bodyBox[0] == 0 && this.bodyBox[1] == 0 && this.bodyBox[2] == 1 && this.bodyBox[3] == 1) {
            return null;
        } else {
            for (int i = 0; i < 4; ++i) {
                this.bodyBoxCopy[i] = this.bodyBox[i];
            }

            return this.bodyBoxCopy;
        }
    }

    /**
     * Reads 4 hit-box bytes, 4 body-box bytes and an unsigned piece count, then for each piece
     * signed x and y offsets, an unsigned rectangle index and a signed flags byte.
     */
    public final void readPart(InputStream stream) {
        try {
            this.hitBox = new byte[4];
            this.bodyBox = new byte[4];
            stream.read(this.hitBox, 0, 4);
            stream.read(this.bodyBox, 0, 4);
            this.pieceCount = (short) (stream.read() & 255);
            this.pieces = new short[this.pieceCount][4];

            for (int piece = 0; piece < this.pieceCount; ++piece) {
                for (int col = 0; col < 4; ++col) {
                    if (col == 2) {
                        this.pieces[piece][col] = (short) (stream.read() & 255);
                    } else {
                        this.pieces[piece][col] = (byte) stream.read();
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

    public final void setBodyBox(byte[] bodyBox) {
        this.bodyBox = bodyBox;
    }

    public final void setPieceCount(short count) {
        this.pieceCount = count;
    }

    public final void setPieces(short[][] pieces) {
        this.pieces = pieces;
    }

    public final void setRects(short[][] rects) {
        this.rects = rects;
    }

    public final void draw(Graphics graphics, int x, int y, short flags) {
        if (this.pieceCount != 0) {
            for (int piece = 0; piece < this.pieceCount; ++piece) {
                // Shifting the stored flags byte into the high byte lines it up with the caller's
                // 0x1000, 0x2000 and 0x4000 bits.
                short pieceFlags = (short) (this.pieces[piece][3] << 8);
                short pieceX = this.pieces[piece][0];
                // Example: offset 3 and rect width 10 under a horizontal mirror give -(3 + 10) =
                // -13, so the piece spans -13..-3, the mirror of 3..13. A piece rotated by 0x1000
                // is as wide as its rect is tall, hence column 3.
                if ((flags & 8192) != 0) {
                    if ((pieceFlags & 4096) != 0) {
                        pieceX = (short) (-(pieceX + this.rects[this.pieces[piece][2]][3]));
                    } else {
                        pieceX = (short) (-(pieceX + this.rects[this.pieces[piece][2]][2]));
                    }
                }

                short pieceY = this.pieces[piece][1];
                if ((flags & 16384) != 0) {
                    if ((pieceFlags & 4096) != 0) {
                        pieceY = (short) (-(pieceY + this.rects[this.pieces[piece][2]][2]));
                    } else {
                        pieceY = (short) (-(pieceY + this.rects[this.pieces[piece][2]][3]));
                    }
                }

                // Pieces that carry their own mirror bit are shifted one pixel left or up.
                if ((pieceFlags & 8192) != 0) {
                    --pieceX;
                }

                if ((pieceFlags & 16384) != 0) {
                    --pieceY;
                }

                GameUtils.drawImageRegion(graphics, pieceX + x, pieceY + y, this.owner.image, this.rects[this.pieces[piece][2]][0], this.rects[this.pieces[piece][2]][1], this.rects[this.pieces[piece][2]][2], this.rects[this.pieces[piece][2]][3], (short) (pieceFlags ^ flags));
            }

        }
    }
}
