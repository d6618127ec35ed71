/*
 * Reads resources inside the emulator through ResourceLoader. A string table parses into one array
 * per row, and rows may differ in length. A missing image or table gives null rather than an
 * exception.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceLoaderTest {

    @BeforeClass
    public static void emulator() throws Exception {
        Emulator.start();
    }

    @Test
    public void aStringTableParsesRowByRow() {
        String[][] table = ResourceLoader.readStringTable("/strings.bin");
        assertEquals(3, table.length);
        assertEquals("Back", table[0][0]);
        assertEquals(2, table[1].length);
        assertEquals("Menu", table[1][1]);
        // A row may hold no strings at all.
        assertEquals(0, table[2].length);
    }

    @Test
    public void aMissingImageOrTableGivesNull() {
        assertNull(ResourceLoader.loadImage("/no/such.png"));
        assertNull(ResourceLoader.readStringTable("/no/such.bin"));
    }
}
