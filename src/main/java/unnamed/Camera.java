package unnamed;

import Game.ResourceLoader;
import SeltaRa.GameCore;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Camera {
	
	// Properties
	
	/** Top-left corner of the view area on the screen */
	public static int viewLeft = 0;
	public static int viewTop = 0;
	
	/** Size of the view area */
	public static int viewWidth = 0;
	public static int viewHeight = 0;
	
	/** Top-left corner of the view area in the map */
	public static int cameraX = 0;
	public static int cameraY = 0;
	
	/** Camera movement in pixels done by the last scroll, after clamping */
	public static int deltaX = 0;
	public static int deltaY = 0;
	
	/** Size of the map in pixels */
	public static int mapWidth = 0;
	public static int mapHeight = 0;
	
	// Layer properties
	
	/** Map info: tile_w, tile_h, num_cols, num_rows, ... */
	public int[] mapInfo = new int[5];
	
	/** Tile images of the map. Each tile layer picks one of them by index. */
	Image[] tileImages;
	
	/** The layers of the map, loaded from .glm, .gll and .gls files */
	private Object[] layers;

	
	/**
	 * Creates a new Camera object
	 */
	public Camera() {
		viewLeft = 0;
		viewTop = 40;
		viewWidth = 240;
		viewHeight = 240;
	}
	
	/**
	 * Reads the map data from a file under /Map/.
	 * 
	 * @param filename	name of the map file
	 */
	public final void load(String filename) {
		try	{
			java.io.DataInputStream dataInputStream = new java.io.DataInputStream(GameCore.openResource(new Object().getClass(), "/Map/" + filename));
			
			int numFields = dataInputStream.readInt();
			for (int i = 0; i < numFields; i++) {
				mapInfo[i] = dataInputStream.readInt();
			}

			tileImages = new Image[dataInputStream.readInt()];
			for (int j = 0; j < tileImages.length; j++) {
				tileImages[j] = ResourceLoader.loadImage("/Map/" + dataInputStream.readUTF());
			}

			layers = new Object[dataInputStream.readInt()];
			for (int k = 0; k < layers.length; k++) {
				boolean loaded = false;
				String layerFile = dataInputStream.readUTF();
				if (layerFile.endsWith(".glm")) {
					TileLayer tileLayer = new TileLayer(this);
					for (int i = layerFile.length() - 1; i >= 0; i--) {
						if (layerFile.indexOf("\\", i) == i) {
							loaded = tileLayer.load(layerFile.substring(i + "\\".length()));
							break;
						}
					}
					layers[k] = loaded ? tileLayer : null;
				} else if (layerFile.endsWith(".gll")) {
					CollisionLayer collisionLayer = new CollisionLayer(this);
					for (int i = layerFile.length() - 1; i >= 0; i--) {
						if (layerFile.indexOf("\\", i) == i) {
							loaded = collisionLayer.load(layerFile.substring(i + "\\".length()));
							break;
						}
					}
					layers[k] = loaded ? collisionLayer : null;
				} else if (layerFile.endsWith(".gls")) {
					MapLoader mapLoader = new MapLoader(this);
					for (int i = layerFile.length() - 1; i >= 0; i--) {
						if (layerFile.indexOf("\\", i) == i) {
							loaded = mapLoader.loadMap(layerFile.substring(i + "\\".length()));
							break;
						}
					}
					layers[k] = loaded ? mapLoader : null;
				}
			}
			
			dataInputStream.close();
			
			mapWidth = mapInfo[0] * mapInfo[2];
			mapHeight = mapInfo[1] * mapInfo[3];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param index
	 * @return	bidimensional array with the map data of the layer at the given index, or null
	 */
	public final int[][] getLayerData(int index) {
		if (layers[index] instanceof MapLoader) {
			MapLoader mapLoader = (MapLoader) layers[index];
			return mapLoader.rows;
		}
		return null;
	}

	/**
	 * 
	 * @param x
	 *            x position of the tile in the map
	 * @param y
	 *            y position of the tile in the map
	 * @param index
	 *            index of the collision layer
	 * @return	tile index
	 */
	public final int getTile(int x, int y, int index) {
		if (GameCore.check3()) return 0;
		
		if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight || index < 0 || index >= layers.length) return -1;
		if (layers[index] instanceof CollisionLayer) {
			CollisionLayer collisionLayer = (CollisionLayer) layers[index];
			return collisionLayer.getTileIndex(x / collisionLayer.camera.mapInfo[0], y / collisionLayer.camera.mapInfo[1]);
		}
		return -1;
	}
	
	/**
	 * 
	 * @param col
	 *            x position of the tile in the map of cells, not pixels
	 * @param row
	 *            y position of the tile in the map of cells, not pixels
	 * @param index
	 *            index of the collision layer
	 * @return	tile index
	 */
	public final int getCellType(int col, int row, int index) {
		if (col < 0 || row < 0 || col >= mapInfo[2] || row >= mapInfo[3] || index < 0 || index >= layers.length) return -1;
		if (layers[index] instanceof CollisionLayer) {
			CollisionLayer collisionLayer = (CollisionLayer) layers[index];
			return collisionLayer.getTileIndex(col, row);
		}
		return -1;
	}
	
	/**
	 * 
	 * @param x
	 *            x position of the tile in the map
	 * @param y
	 *            y position of the tile in the map
	 * @param index
	 *            index of the collision layer
	 * @return	tile attribute
	 */
	public final int getAttribute(int x, int y, int index) {
		if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight || index < 0 || index >= layers.length) return -1;
		if (layers[index] instanceof CollisionLayer) {
			CollisionLayer collisionLayer = (CollisionLayer) layers[index];
			return collisionLayer.getTileFlags(x / collisionLayer.camera.mapInfo[0], y / collisionLayer.camera.mapInfo[1]);
		}
		return -1;
	}
	/**
	 * 
	 * @param col
	 *            x position of the tile in the map of cells, not pixels
	 * @param row
	 *            y position of the tile in the map of cells, not pixels
	 * @param index
	 *            index of the collision layer
	 * @return	tile attribute
	 */
	public final int getCellParam(int col, int row, int index) {
		if (col < 0 || row < 0 || col >= mapInfo[2] || row >= mapInfo[3] || index < 0 || index >= layers.length) return -1;
		if (layers[index] instanceof CollisionLayer) {
			CollisionLayer collisionLayer = (CollisionLayer) layers[index];
			return collisionLayer.getTileFlags(col, row);
		}
		return -1;
	}
	
	/**
	 * @return	number of tile layers in the map
	 */
	public final int countTileLayers() {
		int numTileLayers = 0;
		for (int i = 0; i < layers.length; i++) {
			if (layers[i] instanceof TileLayer) numTileLayers++;
		}
		return numTileLayers;
	}
	
	/**
	 * @param index
	 * @return	the layer index of the collision layer with the given number, or -1
	 */
	public final int findCollisionLayer(int index) {
		int counter = 0;
		for (int i = 0; i < layers.length; i++) {
			if (layers[i] instanceof CollisionLayer) {
				if (counter == index) return i;
				counter++;
			}
		}
		return -1;
	}
	
	/**
	 * @return	the index of the first layer loaded from a .gls file, or -1
	 */
	public final int findSpawnLayer() {
		for (int i = 0; i < layers.length; i++) {
			if (layers[i] instanceof MapLoader) return i;
		}
		return -1;
	}
	
	private static void clampCamera() {
		if (cameraX < 0) cameraX = 0;
		else if (cameraX > (mapWidth - viewWidth)) cameraX = mapWidth - viewWidth;
		
		if (cameraY < 0) cameraY = 0;
		else if (cameraY > (mapHeight - viewHeight)) cameraY = mapHeight - viewHeight;
	}
	
	/**
	 * Scrolls the camera given the difference to add to the position.
	 * 
	 * @param incX	difference to be added to current X position
	 * @param incY	difference to be added to current Y position
	 */
	public final void scroll(int incX, int incY) {
		deltaX = cameraX;
		deltaY = cameraY;
		cameraX += incX;
		cameraY += incY;

		clampCamera();

		// Actual movement after clamping
		deltaX = cameraX - deltaX;
		deltaY = cameraY - deltaY;
	}
	
	/**
	 * Positions the camera at the given coordinates
	 * 
	 * @param cameraX X position in the map
	 * @param cameraY Y position in the map
	 */
	public final void setCamera(int cameraX, int cameraY) {
		Camera.cameraX = cameraX;
		Camera.cameraY = cameraY;

		clampCamera();
	}
	
	/**
	 * Renders the selected layer
	 * 
	 * @param g			graphic context to be used to draw the layer
	 * @param layerId	index of the layer
	 */
	public final void drawLayer(Graphics g, int layerId) {
		if (layers[layerId] instanceof TileLayer) {
			TileLayer tileLayer = (TileLayer) layers[layerId];
			int[] header = tileLayer.header;
			int tileWidth = tileLayer.camera.mapInfo[0];
			int tileHeight = tileLayer.camera.mapInfo[1];
			
			if (header[1] == 0) {
				// Layer of map size: draws the cells inside the view
				int startRow = cameraY / tileHeight;
				int startCol = cameraX / tileWidth;
				int endRow = Math.min((cameraY + viewHeight - 1) / tileHeight, tileLayer.camera.mapInfo[3] - 1);
				int endCol = Math.min((cameraX + viewWidth - 1) / tileWidth, tileLayer.camera.mapInfo[2] - 1);
				for (int row = startRow; row <= endRow; row++) {
					for (int col = startCol; col <= endCol; col++) {
						int tile = tileLayer.map[row][col] & 0xFF;
						if (tile != 0) {
							int frame = tileLayer.resolveTile(tile);
							GameUtils.drawImageRegion(g, 0 + col * tileWidth - cameraX, viewTop + row * tileHeight - cameraY,
									tileLayer.camera.tileImages[header[0]],
									frame % header[14] * tileWidth, frame / header[14] * tileHeight, tileWidth, tileHeight,
									(tileLayer.map[row][col] & 0x700) << 4);
						}
					}
				}
			} else if (header[1] == 1) {
				// Layer of its own size, scrolled by a speed factor or on its own, optionally wrapped
				int offsetY = 0;
				int offsetX = 0;
				int speedX = header[2];
				int speedY = header[3];
				if (header[11] != 0) {
					speedY = -header[3];
					offsetY = 0 + tileHeight;
				}
				if (header[10] != 0) {
					speedX = -header[2];
					offsetX = 0 + tileWidth;
				}
				int startRow;
				int pixelY;
				if (header[9] == 0) {
					startRow = cameraY * speedY / 100 / tileHeight % header[5];
					pixelY = offsetY + cameraY * speedY / 100 % (header[5] * tileHeight);
				} else {
					if (header[13] != 0) {
						speedY += deltaY;
					}
					header[16] = (header[16] + speedY) % (header[5] * tileHeight);
					startRow = header[16] / tileHeight;
					pixelY = offsetY + header[16];
				}
				int startCol;
				int pixelX;
				if (header[8] == 0) {
					startCol = cameraX * speedX / 100 / tileWidth % header[4];
					pixelX = offsetX + cameraX * speedX / 100 % (header[4] * tileWidth);
				} else {
					if (header[12] != 0) {
						speedX += deltaX;
					}
					header[15] = (header[15] + speedX) % (header[4] * tileWidth);
					startCol = header[15] / tileWidth;
					pixelX = offsetX + header[15];
				}
				int endRow = startRow + viewHeight / tileHeight;
				int endCol = startCol + viewWidth / tileWidth;
				if (header[7] == 0) {
					endRow = Math.min(header[5] - 1, endRow);
				}
				if (header[6] == 0) {
					endCol = Math.min(header[4] - 1, endCol);
				}
				for (int row = startRow; row <= endRow; row++) {
					int mapRow = row % tileLayer.map.length + (row < 0 ? header[11] * tileLayer.map.length : 0);
					for (int col = startCol; col <= endCol; col++) {
						int mapCol = col % tileLayer.map[mapRow].length + (col < 0 ? header[10] * tileLayer.map[mapRow].length : 0);
						int tile = tileLayer.map[mapRow][mapCol] & 0xFF;
						if (tile != 0) {
							int frame = tileLayer.resolveTile(tile);
							GameUtils.drawImageRegion(g, 0 + col * tileWidth - pixelX, viewTop + row * tileHeight - pixelY,
									tileLayer.camera.tileImages[header[0]],
									frame % header[14] * tileWidth, frame / header[14] * tileHeight, tileWidth, tileHeight,
									(tileLayer.map[mapRow][mapCol] & 0x700) << 4);
						}
					}
				}
			}
			
			// Advances the animated tiles of the layer
			if (tileLayer.attributes != null) {
				int oldId, newId, animated, tick, frame;
				for (int i = 1; i < tileLayer.attributes.length; i++) {
					animated = (tileLayer.attributes[i] & 0x8000) >> 15;
					if (animated != 0) {
						tick = (tileLayer.attributes[i] & 0x7000) >> 12;
						frame = (tileLayer.attributes[i] & 0x1C0) >> 6;
						tick++;
						if (tick > ((tileLayer.attributes[i] & 0x300000) >> 20)) {
							tick = 0;
							frame++;
							if (frame > (tileLayer.attributes[i] & 0x7)) frame = 0;
						}
						newId = tileLayer.attributes[i];
						newId = (newId & (~0x1C0)) | (frame << 6);
						newId = (newId & (~0x7000)) | (tick << 12);
						tileLayer.attributes[i] = newId;
						oldId = tileLayer.attributes[tileLayer.resolveTile(i)];
						newId = (newId & (~0x300000)) | (((oldId & 0xE00) >> 9) << 20);
						tileLayer.attributes[i] = newId;
					}
				}
			}
		}

		// Resets the scroll deltas and blacks out the area outside the view
		deltaX = 0;
		deltaY = 0;
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 240, viewTop);
		g.fillRect(0, 0, 0, 320);
		g.fillRect(0, viewTop + viewHeight, 240, 320 - viewTop - viewHeight);
		g.fillRect(0 + viewWidth, 0, 240 - viewWidth, 320);
	}

}
