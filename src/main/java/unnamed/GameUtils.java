/*
 * Static helpers: random numbers, the little-endian short reader used by the sprite loaders,
 * colour-setting wrappers around Graphics calls and a rectangle overlap test. It also holds
 * drawImageRegion, which turns the sprite flag bits into a MIDP Sprite transform and trims the
 * source region to the image.
 */
package unnamed;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameUtils {

    private static Random random = new Random();

    /**
     * Takes the absolute value of nextInt and reduces it modulo bound.
     */
    public static int randomInt(int bound) {
        int value = 0;

        if ((value = random.nextInt()) == 0) {
            return 0;
        } else {
            if (value < 0) {
                value = -value;
            }

            return value % bound;
        }
    }

    // Reads a little-endian 16-bit value
    public static short readShort(InputStream stream) {
        short result = 0;
        short[] bytes = new short[2];

        try {
            bytes[0] = (short) stream.read();
            bytes[1] = (short) stream.read();
            // Example: bytes 0x10 then 0x01 give 0x0110 = 272; values above 0x7FFF wrap negative
            // in the short cast.
            result = (short) ((bytes[1] << 8) + bytes[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void fillRect(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    public static void drawText(Graphics graphics, String text, int x, int y, int reserved, int color) {
        graphics.setColor(color);
        // Text is centred horizontally on x, with its top at y.
        graphics.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
    }

    public static void drawImage(Graphics graphics, Image image, int x, int y, int anchor, int reserved) {
        int width = image.getWidth();
        int height = image.getHeight();

        try {
            graphics.drawRegion(image, 0, 0, width, height, 0, x, y, anchor);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Flag 0x1000 rotates, 0x2000 mirrors horizontally, 0x4000 mirrors vertically
    public static void drawImageRegion(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int srcWidth, int srcHeight, int flags) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        if (srcX < imageWidth && srcY < imageHeight) {
            int transform = 0;
            // With the rotate bit the base is TRANS_ROT270 (6), or TRANS_MIRROR_ROT90 (7) with a
            // horizontal mirror; XOR 2 for a vertical mirror turns these into TRANS_MIRROR_ROT270
            // (4) or TRANS_ROT90 (5).
            if ((flags & 4096) != 0) {
                transform = Sprite.TRANS_ROT270;
                if ((flags & 8192) != 0) {
                    transform = Sprite.TRANS_MIRROR_ROT90;
                }

                if ((flags & 16384) != 0) {
                    transform ^= 2;
                }
            } else {
                if ((flags & 8192) != 0) {
                    transform = Sprite.TRANS_MIRROR;
                }

                // Vertical mirror sets bit 0: alone it gives TRANS_MIRROR_ROT180 (1), a vertical
                // flip, and with the horizontal mirror 2 | 1 = 3, TRANS_ROT180.
                if ((flags & 16384) != 0) {
                    transform |= 1;
                }
            }

            // Clip the source to the image: srcX 60 and width 8 on a 64-pixel-wide image leave
            // width 4. A start outside the image was already excluded above.
            if (srcX + srcWidth > imageWidth) {
                srcWidth = imageWidth - srcX;
            }

            if (srcY + srcHeight > imageHeight) {
                srcHeight = imageHeight - srcY;
            }

            graphics.drawRegion(image, srcX, srcY, srcWidth, srcHeight, transform, x, y, 0);
        }
    }

    /**
     * Rectangles are {x, y, width, height}; the strict comparisons mean {0,0,10,10} and
     * {10,0,5,5}, which only share an edge, do not intersect.
     */
    public static boolean intersects(int[] rect, int[] other) {
        return other[0] < rect[0] + rect[2] && other[0] + other[2] > rect[0] && other[1] < rect[1] + rect[3] && other[1] + other[3] > rect[1];
    }
}
