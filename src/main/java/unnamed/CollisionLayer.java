package unnamed;

import SeltaRa.GameCore;

/**
 * Collision layer of a map, loaded from a .gll file
 */
public final class CollisionLayer {
	
	/** Map data */
	private short[][] tiles;

	Camera camera;

	
	public CollisionLayer(Camera map) {
		this.camera = map;
	}

	
	public final boolean load(String filename) {
		java.io.DataInputStream dataInputStream = null;
		try	{
			dataInputStream = new java.io.DataInputStream(GameCore.openResource(new Object().getClass(), "/Map/" + filename));

			tiles = new short[camera.mapInfo[3]][camera.mapInfo[2]];			
			for (int row = 0; row < camera.mapInfo[3]; row++) {
				for (int col = 0; col < camera.mapInfo[2]; col++) {
					tiles[row][col] = dataInputStream.readShort();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				dataInputStream.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * @param x	map column
	 * @param y	map row
	 * @return	the tile index in the given coordinates
	 */
	public final int getTileIndex(int x, int y) {
		return tiles[y][x] & 0xFF;
	}
	
	/**
	 * @param x	map column
	 * @param y	map row
	 * @return	the tile attributes in the given coordinates
	 */
	public final int getTileFlags(int x, int y) {
		return (tiles[y][x] >> 8) & 0xFF;
	}
	
}
