/*
 * Loads the map resource t.gms in the emulator and checks its size, layer lookups, per-cell and
 * per-pixel reads, and its spawn rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import Game.Emulator;
import SeltaRa.Protection;

public class CameraTest {

    @BeforeClass
    public static void emulator() throws Exception {
        Emulator.start();
        Protection.unlock();
    }

    @Test
    public void aMapLoadsItsTileCollisionAndSpawnLayers() {
        Camera map = new Camera();
        map.load("t.gms");
        assertEquals(240, Camera.mapWidth);
        assertEquals(240, Camera.mapHeight);
        assertEquals(1, map.countTileLayers());
        assertEquals(1, map.findCollisionLayer(0));
        assertEquals(1, map.getCellType(0, 14, 1));
        assertEquals(3, map.getCellParam(0, 14, 1));
        // With 16-pixel cells, pixels (35, 95) and (32, 80) both fall in cell (2, 5), so the tile
        // and attribute reads hit the same cell.
        assertEquals(5, map.getTile(2 * 16 + 3, 5 * 16 + 15, 1));
        assertEquals(2, map.getAttribute(2 * 16, 5 * 16, 1));
        // x = 240 equals the map width, one pixel past the last column, so there is no tile.
        assertEquals(-1, map.getTile(240, 0, 1));
        int[][] rows = map.getLayerData(map.findSpawnLayer());
        assertEquals(2, rows.length);
        assertEquals(200, rows[0][2]);
        assertEquals(1, rows[1][0]);
    }

    @Test
    public void aLayerNameWithoutAFolderIsNotLoadedEvenAfterOneThatWas() {
        Camera map = new Camera();
        map.load("t.gms");
        assertEquals(-1, map.findCollisionLayer(1));
        assertNull(map.getLayerData(2));
    }
}
