/*
 * Loads a tile map from a resource under /Map/, reading an int header, then a grid of shorts, then
 * an optional table of int attributes. It then stores the tile image's column count in header[14].
 * resolveTile uses the attribute bits to move a tile index to its current animation frame.
 */
package unnamed;

import SeltaRa.GameCore;

public final class TileLayer {
	
	Camera camera;

	int[] attributes;

	short[][] map;

	int[] header = new int[17];

	
	public TileLayer(Camera camera) {
		this.camera = camera;
	}

	
	public final boolean load(String filename) {
		try	{
			java.io.DataInputStream dataInputStream = new java.io.DataInputStream(GameCore.openResource(new Object().getClass(), "/Map/" + filename));
			
			int headerSize = dataInputStream.readInt();
			// header holds 17 ints, so a larger count throws and load returns false.
			for (int i = 0; i < headerSize; i++) {
				header[i] = dataInputStream.readInt();
			}

			// When header[1] is zero, the grid size comes from camera.mapInfo (rows index 3,
			// columns index 2).
			if (header[1] == 0) {
				map = new short[camera.mapInfo[3]][camera.mapInfo[2]];
				for (int row = 0; row < camera.mapInfo[3]; row++) {
					for (int col = 0; col < camera.mapInfo[2]; col++) {
						map[row][col] = dataInputStream.readShort();
					}
				}
			} else  {
				map = new short[header[5]][header[4]];
				for (int row = 0; row < header[5]; row++) {
					for (int col = 0; col < header[4]; col++) {
						map[row][col] = dataInputStream.readShort();
					}
				}
			}

			// Any byte other than zero, including -1 at end of stream, leaves attributes
			// unchanged.
			if (dataInputStream.read() == 0) {
				attributes = new int[dataInputStream.readInt()];
				for (int i = 0; i < attributes.length; i++) {
					attributes[i] = dataInputStream.readInt();
				}
			}
			
			dataInputStream.close();
			
			// Number of tile columns in the tile image
			header[14] = (camera.tileImages[header[0]].getWidth() / camera.mapInfo[0]);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public final int resolveTile(int tileIndex) {
		if (attributes == null) return tileIndex;
		
		// For attribute 0x10088 at index 5: frame 2, firstFrame 1, numFrames 2, giving
		// 5+(2-1)*2=7.
		int frame		= (attributes[tileIndex] & 0x1C0) >> 6;
		int firstFrame	= (attributes[tileIndex] & 0x38) >> 3;
		int numFrames	= ((attributes[tileIndex] & 0xF0000) >> 16) + 1;
		
		return tileIndex + (frame - firstFrame)*numFrames;
	}
	
}
