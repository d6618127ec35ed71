/*
 * Loads the map resource at /Map/<name> as big-endian ints through DataInputStream. The file holds
 * a header count with that many ints, a row count, and for each row a length followed by its
 * values, stored in the jagged rows array. Returns true when everything is read and false after
 * printing any exception, in which case rows may be partly filled; closing is always attempted and
 * close errors are ignored.
 */
package unnamed;

import SeltaRa.GameCore;

import java.io.DataInputStream;
import java.io.InputStream;

public final class MapLoader {

    int[][] rows;

    public MapLoader(Camera camera) {
    }

    public final boolean loadMap(String mapName) {
        DataInputStream dataStream = null;
        try {
            int count = (dataStream = new DataInputStream(GameCore.openResource(new Object().getClass(),
                "/Map/" + mapName))).readInt();

            // Leading header values are skipped
            for (int i = 0; i < count; ++i) {
                dataStream.readInt();
            }

            this.rows = new int[dataStream.readInt()][];

            int row;
            for (row = 0; row < this.rows.length; ++row) {
                this.rows[row] = new int[dataStream.readInt()];

                for (int col = 0; col < this.rows[row].length; ++col) {
                    this.rows[row][col] = dataStream.readInt();
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                dataStream.close();
            } catch (Exception e) {
            }
        }
    }
}
