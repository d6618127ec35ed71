/*
 * Loads sprite sets from a binary resource and draws their frames and animations with MIDP
 * Graphics. loadResource reads a set count and decodes only the requested sets through readBlock,
 * skipping the others by their length prefixes, then reads a string table. Each loaded set holds
 * three slots: frames (drawing parts, rectangle groups and point groups), animations (steps giving
 * a frame, a duration and an offset) and image sheets (clip rectangles and an image path). Sheet
 * images are loaded lazily into images[set] by drawFrame or getImage, or all at once by loadGroup.
 * drawAnimation turns one step into a drawFrame call, and drawAnimated also advances a play state
 * held by the caller.
 */
package SeltaRa;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameUtils;

public final class SpriteAnimator
{
	/**
	 * Du lieu khung hinh, hoat anh va anh nguon cua tung bo
	 */
	Object[][] frames;
	/**
	 * Tab hinh anh
	 */
	private Image[][] images;
	
	/**
	 * Chuoi hien thi
	 */
	private String[][] texts;
	/**
	 * Font chu
	 */
	private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
	Font.SIZE_SMALL);
	/**
	 * Font chu
	 */
	private static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
	Font.SIZE_LARGE);
	/**
	 * Font chu
	 */
	private static Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Drops all set data and images, so every getter and draw call fails until loadResource runs
	 * again.
	 */
	public final void release() {
		this.frames = null;
		this.images = null;
		System.gc();
	}

	public final void loadGroup(int set, int[] ids) {
		// Does nothing for a set that was never loaded. Otherwise it clears every cached image of
		// the set and then loads each sheet path again right away.
		if ((this.frames == null) || (this.frames[set] == null))
			return;
		for (int j = 0; j < this.images[set].length; j++)
			this.images[set][j] = null;
		System.gc();
		// This array has one sheet per images[set] slot, because readBlock sizes images[set] from
		// the same sheet count.
		Object[][] sheets = (Object[][]) this.frames[set][2];
		for (int k = 0; k < sheets.length; k++)
			this.images[set][k] = loadImage((String) sheets[k][1]);
	}

	private void readBlock(DataInputStream in, int set) {
		// When GameCore.check19() is true, no bytes are read and frames[set] stays untouched.
		if (GameCore.check19())
			return;

		try {
			this.frames[set] = new Object[3];
			// Every count in this format is a single unsigned byte, so each list holds at most 255
			// entries; the & 0xFF turns byte -1 into 255.
			Object[][] frameList = new Object[in
					.readByte() & 0xFF][3];

			for (int j = 0; j < frameList.length; j++) {
				Object[][] parts = new Object[in
						.readByte() & 0xFF][3];
				for (int k = 0; k < parts.length; k++) {
					// The part type is stored in a one-element array so it fits an Object slot.
					// Type 0 holds sheet, clip and flip bytes, then dx and dy. Types 1 and 2 hold
					// width and height, three colour bytes, then x and y. Type 3 holds seven text
					// bytes, then a position. Any other type reads no payload and stores nulls.
					byte[] type = new byte[1];
					type[0] = in.readByte();
					parts[k][0] = type;
					byte[] partBytes = null;
					short[] partShorts = null;
					if (type[0] == 0) {
						partBytes = new byte[3];
						partShorts = new short[2];
						partBytes[0] = in.readByte();
						partBytes[1] = in.readByte();
						partBytes[2] = in.readByte();
						partShorts[0] = in.readShort();
						partShorts[1] = in.readShort();
					} else if (type[0] == 1) {
						partShorts = new short[4];
						partBytes = new byte[3];
						partShorts[0] = in.readShort();
						partShorts[1] = in.readShort();
						partBytes[0] = in.readByte();
						partBytes[1] = in.readByte();
						partBytes[2] = in.readByte();
						partShorts[2] = in.readShort();
						partShorts[3] = in.readShort();
					} else if (type[0] == 2) {
						partShorts = new short[4];
						partBytes = new byte[3];
						partShorts[0] = in.readShort();
						partShorts[1] = in.readShort();
						partBytes[0] = in.readByte();
						partBytes[1] = in.readByte();
						partBytes[2] = in.readByte();
						partShorts[2] = in.readShort();
						partShorts[3] = in.readShort();
					} else if (type[0] == 3) {
						partShorts = new short[2];
						partBytes = new byte[7];
						partBytes[0] = in.readByte();
						partBytes[1] = in.readByte();
						partBytes[2] = in.readByte();
						partBytes[3] = in.readByte();
						partBytes[4] = in.readByte();
						partBytes[5] = in.readByte();
						partBytes[6] = in.readByte();
						partShorts[0] = in.readShort();
						partShorts[1] = in.readShort();
					}

					parts[k][1] = partBytes;
					parts[k][2] = partShorts;
				}

				frameList[j][0] = parts;
				// Rectangle groups hold four shorts per rectangle; getBounds and getClips return
				// copies of them, and drawLoading uses them as x, y, width and height.
				Object[] rectGroups = new Object[in
						.readByte() & 0xFF];
				for (int m = 0; m < rectGroups.length; m++) {
					Object[] rects = new Object[in
							.readByte() & 0xFF];
					for (int n = 0; n < rects.length; n++) {
						short[] rect = new short[4];
						rect[0] = in.readShort();
						rect[1] = in.readShort();
						rect[2] = in.readShort();
						rect[3] = in.readShort();
						rects[n] = rect;
					}

					rectGroups[m] = rects;
				}

				frameList[j][1] = rectGroups;
				Object[] pointGroups = new Object[in
						.readByte() & 0xFF];
				for (int i1 = 0; i1 < pointGroups.length; i1++) {
					Object[] points = new Object[in
							.readByte() & 0xFF];
					for (int i2 = 0; i2 < points.length; i2++) {
						short[] point = new short[2];
						point[0] = in.readShort();
						point[1] = in.readShort();
						points[i2] = point;
					}

					pointGroups[i1] = points;
				}

				frameList[j][2] = pointGroups;
			}
			this.frames[set][0] = frameList;
			// Each animation step is a frame index byte, a duration byte and an x/y offset that
			// drawAnimation passes to drawFrame.
			Object[] animations = new Object[in
					.readByte() & 0xFF];
			for (int i = 0; i < animations.length; i++) {
				Object[][] steps = new Object[in
						.readByte() & 0xFF][2];
				for (int i3 = 0; i3 < steps.length; i3++) {
					byte[] stepInfo = new byte[2];
					stepInfo[0] = in.readByte();
					stepInfo[1] = in.readByte();
					steps[i3][0] = stepInfo;
					short[] offset = new short[2];
					offset[0] = in.readShort();
					offset[1] = in.readShort();
					steps[i3][1] = offset;
				}

				animations[i] = steps;
			}

			this.frames[set][1] = animations;
			Object[][] sheets = new Object[in
					.readByte() & 0xFF][2];
			// Sheet images start as nulls here and are only created when first needed.
			this.images[set] = new Image[sheets.length];
			for (int i4 = 0; i4 < sheets.length; i4++) {
				Object[] clips = new Object[in
						.readByte() & 0xFF];
				for (int i5 = 0; i5 < clips.length; i5++) {
					short[] clip = new short[4];
					clip[0] = in.readShort();
					clip[1] = in.readShort();
					clip[2] = in.readShort();
					clip[3] = in.readShort();
					clips[i5] = clip;
				}

				sheets[i4][0] = clips;
				sheets[i4][1] = in.readUTF();
			}

			this.frames[set][2] = sheets;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean loadResource(String path,
			int[] sets) {
		InputStream stream;
		// Returns false when the resource cannot be opened or any read fails. Earlier data is
		// discarded first, so after a call only the newly requested sets are present.
		if ((stream = GameCore.openResource(getClass(), path)) == null)
			return false;

		DataInputStream data = new DataInputStream(stream);
		try {
			int setCount = data.readByte() & 0xFF;
			this.frames = null;
			this.images = null;
			System.gc();
			this.frames = new Object[setCount][];
			this.images = new Image[setCount][];
			// The caller's array is sorted in place so blocks can be read in file order;
			// out-of-range and duplicate entries are then skipped.
			sortAscending(sets);
			int lastSet = -1;
			// Each block starts with its byte length, and lastSet is the last block whose length
			// has been read. For sets {1,3} out of 4: block 0 is skipped, block 1 is read, block 2
			// is skipped and block 3 is read. Skipping depends on readBlock consuming exactly one
			// block. An empty sets array skips every block.
			for (int k = 0; k < sets.length; k++) {
				if ((sets[k] < 0) || (sets[k] >= setCount))
					continue;
				if ((k > 0) && (sets[(k - 1)] == sets[k]))
					continue;

				// moi bo bat dau bang do dai cua no, bo qua cac bo khong can
				int blockLength = data.readInt();
				lastSet++;
				for (; lastSet < sets[k]; blockLength = data
						.readInt()) {
					data.skip(blockLength);
					lastSet++;
				}
				readBlock(data, sets[k]);
			}
			// Skips the remaining blocks so the stream reaches the string table that follows them.
			for (int k = lastSet + 1; k < setCount; k++)
				data
						.skip(data.readInt());

			// The string table is a byte group count, then for each group a byte string count
			// followed by UTF strings; type 3 parts in drawFrame pick their strings from it.
			this.texts = new String[data.readByte()][];
			for (int k = 0; k < this.texts.length; k++) {
				this.texts[k] = new String[data
						.readByte()];
				for (int m = 0; m < this.texts[k].length; m++) {
					this.texts[k][m] = data.readUTF();
					System.out.print(this.texts[k][m] + ",");
				}
				System.out.println();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				data.close();
			} catch (Exception e) {
			}
		}

		return true;
	}

	/**
	 * Sorts in place by swapping any later smaller value forward; for example, {3,1,3} becomes
	 * {1,3,3}.
	 */
	private static void sortAscending(int[] values) {
		for (int j = 0; j < values.length; j++)
			for (int k = j; k < values.length; k++)
				if (values[k] < values[j]) {
					int m = values[j];
					values[j] = values[k];
					values[k] = m;
				}

	}

	/**
	 * Returns null after printing the error when the image cannot be created; drawFrame skips
	 * parts whose image is null.
	 */
	private static Image loadImage(String path) {
		Image image = null;

		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Lay anh nguon cua bo, nap anh neu chua co
	 * 
	 * @param set
	 *            so thu tu bo
	 * @param index
	 *            so thu tu anh nguon
	 * @return anh, hoac null neu khong nap duoc
	 */
	public final Image getImage(int set, int index) {
		Object[][] sheets = (Object[][]) this.frames[set][2];
		// The image is cached in images[set], so later calls return the same Image without loading
		// it again.
		if (this.images[set][index] == null)
			this.images[set][index] = loadImage((String) sheets[index][1]);
		return this.images[set][index];
	}

	/**
	 * Lay danh sach diem cua khung hinh (luon doc tu bo 2, nhom 0)
	 * 
	 * @param set
	 * @param frame
	 * @param group
	 * @return
	 */
	public final short[][] getPoints(int set, int frame, int group) {
		Object[][] frameList = (Object[][]) this.frames[2][0];
		Object[] pointGroups = (Object[]) frameList[frame][2];
		Object[] points = (Object[]) pointGroups[0];
		// Returns copies, so callers can change the points without altering the loaded data.
		short[][] result = new short[points.length][];
		for (int k = 0; k < result.length; k++) {
			result[k] = new short[2];
			System.arraycopy((short[]) points[k], 0, result[k],
					0, result[k].length);
		}
		return result;
	}

	/**
	 * Lay hinh chu nhat dau tien cua nhom dau tien trong khung hinh
	 */
	public final short[] getBounds(int set, int frame,
			int group, int index) {
		Object[][] frameList = (Object[][]) this.frames[set][0];
		Object[] rectGroups = (Object[]) frameList[frame][1];
		Object[] rects = (Object[]) rectGroups[0];
		// Only the set and frame arguments are used, and the result is a copy of x, y, width and
		// height.
		short[] result = new short[4];
		System.arraycopy((short[]) rects[0], 0, result, 0,
				result.length);
		return result;
	}

	/**
	 * Lay khung hinh cua anh
	 * 
	 * @param set
	 *            so thu tu bo
	 * @param frame
	 *            so thu tu khung hinh
	 * @param group
	 *            so thu tu nhom
	 * @return mang chua danh sach cac khung hinh
	 */
	public final short[][] getClips(int set, int frame, int group) {
		Object[][] frameList = (Object[][]) this.frames[set][0];
		Object[] rectGroups = (Object[]) frameList[frame][1];
		Object[] rects = (Object[]) rectGroups[group];

		// Copies every rectangle in the chosen group, four shorts each.
		short[][] result = new short[rects.length][];
		for (int j = 0; j < result.length; j++) {
			result[j] = new short[4];
			System.arraycopy((short[]) rects[j], 0, result[j],
					0, result[j].length);
		}
		return result;
	}

	/**
	 * Ve buoc hien tai cua hoat anh (bo 0) roi chuyen sang buoc ke tiep
	 */
	public final void drawAnimated(Graphics g, int x,
			int y, Image[] customImages, int set,
			int animation, int[] playState, int transform,
			boolean loop) {
		// Always draws set 0 with no custom images or transform. playState[0] is the step index
		// and playState[1] the tick count. A step is shown for duration + 1 calls: with duration 2
		// the ticks go 0, 1, 2 and then the step advances, wrapping to 0 after the last step.
		drawAnimation(g, x, y, null, 0, animation,
				playState[0], 0);

		Object[] animations = (Object[]) this.frames[0][1];
		Object[][] steps = (Object[][]) animations[animation];
		if (playState[1] >= (((byte[]) steps[playState[0]][0])[1] & 0xFF)) {
			playState[1] = 0;
			if (playState[0] >= (steps.length - 1))
				playState[0] = 0;
			else
				playState[0] += 1;
		} else {
			playState[1] += 1;
		}
	}

	/**
	 * 
	 * @param g
	 *            Dung de ve
	 * @param x
	 *            toa do goc x
	 * @param y
	 *            toa do goc y
	 * @param customImages
	 *            anh thay the, co the null
	 * @param set
	 *            so thu tu bo
	 * @param frame
	 *            so thu tu khung hinh
	 * @param transform
	 *            co lat (0x2000 ngang, 0x4000 doc)
	 * @param offsetX
	 *            do lech x
	 * @param offsetY
	 *            do lech y
	 */
	public final void drawFrame(Graphics g, int x, int y,
			Image[] customImages, int set, int frame,
			int transform, int offsetX, int offsetY) {
		
		Object[][] frameList = (Object[][]) this.frames[set][0];
		Object[][] parts = (Object[][]) frameList[frame][0];
		// Parts are drawn in stored order, so later parts appear on top of earlier ones.
		for (int j = 0; j < parts.length; j++) {
			switch (((byte[]) parts[j][0])[0]) {
			case 0: {
				Object[][] sheets = (Object[][]) this.frames[set][2];
				int sheet = ((byte[]) parts[j][1])[0] & 0xFF;
				Image image = null;
				// A custom image with the same sheet index takes priority; otherwise the cached
				// sheet image is used, and it is loaded here if missing.
				if ((customImages == null) || (sheet >= customImages.length)
						|| (customImages[sheet] == null)) {
					if (this.images[set][sheet] == null)
						this.images[set][sheet] = loadImage((String) sheets[sheet][1]);

					image = this.images[set][sheet];
				} else {
					image = customImages[sheet];
				}
				if (image != null) {
					int clipIndex = ((byte[]) parts[j][1])[1] & 0xFF;
					Object[] clips = (Object[]) sheets[sheet][0];
					short[] clip = (short[]) clips[clipIndex];
					byte flip = ((byte[]) parts[j][1])[2];
					
					short dx = ((short[]) parts[j][2])[0];
					short dy = ((short[]) parts[j][2])[1];
					int px = offsetX + dx;
					int py = offsetY + dy;
					// A horizontal mirror reflects the part around x, giving px = -px - width + 1.
					// For example, px 10 with width 16 becomes -25, so the span 10..25 maps to
					// -25..-10. When bit 0 of the part's flip byte is set, clip[3] is used as the
					// width instead of clip[2].
					if ((transform & 0x2000) > 0) {
						if (((flip << 12) & 0x1000) > 0)
							px = -px - clip[3] + 1;
						else
							px = -px - clip[2] + 1;
					}
					if ((transform & 0x4000) > 0) {
						if (((flip << 12) & 0x1000) > 0)
							py = -py - clip[2] + 1;
						else
							py = -py - clip[3] + 1;
					}
			
					// The part's flip bits are XORed with the transform shifted down by 12, then
					// shifted back up. For example, transform 0x2000 with flip 0 draws with
					// 0x2000.
					GameUtils.drawImageRegion(g, x + px,
							y + py, image, clip[0],
							clip[1], clip[2], clip[3], (flip ^ transform >> 12) << 12);
				}
				break;
			}
			case 1: {
				byte[] color = (byte[]) parts[j][1];
				short[] rect = (short[]) parts[j][2];
				int px = offsetX + rect[2];
				int py = offsetY + rect[3];
				// Rectangles mirror the same way as images, using rect[0] as the width and rect[1]
				// as the height.
				if ((transform & 0x2000) > 0)
					px = -px - rect[0] + 1;

				if ((transform & 0x4000) > 0)
					py = -py - rect[1] + 1;

				g.setColor(color[0] & 0xFF, color[1] & 0xFF, color[2] & 0xFF);
				g.fillRect(x + px, y + py, rect[0], rect[1]);
				break;
			}
			case 2: {
				byte[] color = (byte[]) parts[j][1];
				short[] rect = (short[]) parts[j][2];
				int px = offsetX + rect[2];
				int py = offsetY + rect[3];
				if ((transform & 0x2000) > 0)
					px = -px - rect[0] + 1;
				
				if ((transform & 0x4000) > 0)
					py = -py - rect[1] + 1;
				
				g.setColor(color[0] & 0xFF, color[1] & 0xFF, color[2] & 0xFF);
				g.drawRect(x + px, y + py, rect[0], rect[1]);
				break;
			}
			case 3: {
				byte[] textInfo = (byte[]) parts[j][1];
				// A text part draws nothing when its string table, group or string is null.
				if ((this.texts == null) || (this.texts[textInfo[0]] == null) || (this.texts[textInfo[0]][textInfo[1]] == null)) 
					break;
				short[] position = (short[]) parts[j][2];
				
				g.setColor(textInfo[2] & 0xFF, textInfo[3] & 0xFF, textInfo[4] & 0xFF);
				// Font code 0 draws small text anchored top-left, 1 medium text centred, and 2
				// large text anchored top-right. Any other code draws no text.
				if (textInfo[5] == 0)
					g.setFont(smallFont);
				else if (textInfo[5] == 1)
					g.setFont(defaultFont);
				else if (textInfo[5] == 2)
					g.setFont(largeFont);
				
				if (textInfo[5] == 0)
					g.drawString(this.texts[textInfo[0]][textInfo[1]],
							x + offsetX + position[0],
							y + offsetY + position[1], Graphics.TOP | Graphics.LEFT);
				else if (textInfo[5] == 1)
					g.drawString(this.texts[textInfo[0]][textInfo[1]],
							x + offsetX + position[0],
							y + offsetY + position[1], Graphics.HCENTER | Graphics.TOP);
				else if (textInfo[5] == 2)
					g.drawString(this.texts[textInfo[0]][textInfo[1]],
							x + offsetX + position[0],
							y + offsetY + position[1], Graphics.TOP | Graphics.RIGHT);
				break;
			}
			default:
				break;
			}

		}

	}

	public final void drawAnimation(Graphics g, int x,
			int y, Image[] customImages, int set,
			int animation, int step, int transform) {
		// Takes the step's unsigned frame index and passes its offset to drawFrame as offsetX and
		// offsetY.
		Object[] animations = (Object[]) this.frames[set][1];

		Object[][] steps = (Object[][]) animations[animation];
		byte[] stepInfo = (byte[]) steps[step][0];
		drawFrame(g, x, y, customImages,
				set, stepInfo[0] & 0xFF, transform,
				((short[]) steps[step][1])[0],
				((short[]) steps[step][1])[1]);
	}
}
