package unnamed;

import SeltaRa.GameCore;

import java.io.DataInputStream;
import java.io.InputStream;

public final class MapLoader {

    int[][] tiles;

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

            this.tiles = new int[dataStream.readInt()][];

            int row;
            for (row = 0; row < this.tiles.length; ++row) {
                this.tiles[row] = new int[dataStream.readInt()];

                for (int col = 0; col < this.tiles[row].length; ++col) {
                    this.tiles[row][col] = dataStream.readInt();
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
