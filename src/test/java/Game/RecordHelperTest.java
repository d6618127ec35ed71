/*
 * Runs RecordHelper on the emulator's in-memory record stores. A record never saved loads as null,
 * a save reads back, and a later save to the same record replaces it. Records of one store stay
 * apart, and without setStores nothing is kept.
 */
package Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordHelperTest {

    @BeforeClass
    public static void emulator() throws Exception {
        // Emulator.start returns at once after the first start, so every test class can call it.
        Emulator.start();
    }

    @Test
    public void aMissingStoreIsCreatedEmptyThenARecordWrittenReadsBack() {
        RecordHelper records = new RecordHelper();
        records.setStores(new String[] {"TestSlots", "TestFlags"}, new int[] {4, 1});
        assertNull(records.load(1, 0));
        records.save(1, 0, new byte[] {2, 1, 0});
        assertArrayEquals(new byte[] {2, 1, 0}, records.load(1, 0));
        // The one-byte save replaces all three bytes rather than overwriting only the first.
        records.save(1, 0, new byte[] {3});
        assertArrayEquals(new byte[] {3}, records.load(1, 0));
    }

    @Test
    public void eachRecordOfAStoreIsReadAndWrittenOnItsOwn() {
        RecordHelper records = new RecordHelper();
        records.setStores(new String[] {"TestSaves"}, new int[] {4});
        records.load(0, 0);
        records.save(0, 0, new byte[] {1});
        records.save(0, 2, new byte[] {3});
        assertArrayEquals(new byte[] {1}, records.load(0, 0));
        assertArrayEquals(new byte[] {3}, records.load(0, 2));
    }

    @Test
    public void withoutStoresNothingIsReadOrWritten() {
        RecordHelper records = new RecordHelper();
        records.save(0, 0, new byte[] {1});
        assertNull(records.load(0, 0));
    }
}
