/*
 * Builds a sprite file in memory and checks that AnimatedSprite.readStream and loading through
 * AnimationData give the same sprite. It also checks that counts, indexes and durations above 127
 * read back as unsigned values.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class AnimationDataTest {

    /** A sprite file: 130 rects, one part (body box only) drawing rect 129, one one-frame animation of 200 ticks */
    private static byte[] sprite() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 130 does not fit a signed byte; read signed it would be -126.
        out.write(130);
        // Each rect is {i, 0, 16, 16}, every value written as two bytes, low then high, so rect
        // 129 is written 129, 0.
        for (int i = 0; i < 130; i++) {
            int[] rect = {i, 0, 16, 16};
            for (int j = 0; j < 4; j++) {
                out.write(rect[j] & 255);
                out.write(rect[j] >> 8 & 255);
            }
        }
        out.write(1);
        // The last four bytes are the body box the first test expects back.
        byte[] boxes = {0, 0, 1, 1, -4, -20, 8, 20};
        out.write(boxes, 0, 8);
        out.write(1);
        // The piece draws at -8, -16; (byte) 129 is stored as -127 and must read back as rect 129.
        out.write(new byte[] {-8, -16, (byte) 129, 0}, 0, 4);
        out.write(1);
        out.write(1);
        out.write(0);
        // 200 is stored as the byte -56 and must read back as a duration of 200.
        out.write(200);
        return out.toByteArray();
    }

    @Test
    public void theSameFileGivesTheSameSpriteThroughBothReaders() {
        AnimatedSprite read = new AnimatedSprite();
        read.readStream(new ByteArrayInputStream(sprite()));
        AnimatedSprite loaded = new AnimatedSprite();
        loaded.loadData(new AnimationData(new ByteArrayInputStream(sprite())));
        read.setAnimation((byte) 0);
        loaded.setAnimation((byte) 0);
        assertArrayEquals(new byte[] {-4, -20, 8, 20}, read.getBodyBox());
        assertArrayEquals(read.getBodyBox(), loaded.getBodyBox());
        // Only the body box was given, so there is no hit box.
        assertNull(loaded.getHitBox());
        assertEquals(read.isFinished(), loaded.isFinished());
    }

    @Test
    public void countsIndexesAndDurationsAbove127ReadUnsigned() {
        AnimationData data = new AnimationData(new ByteArrayInputStream(sprite()));
        assertEquals(130, data.rects.length);
        assertEquals(129, data.partPieces[0][0][2]);
        assertEquals(-8, data.partPieces[0][0][0]);
        assertEquals(200, data.sequenceFrames[0][0][1]);
    }
}
