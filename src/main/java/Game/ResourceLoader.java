/*
 * Holds shared drawing values (a small font and packed RGB colors) and loads game resources:
 * nested string tables, tables of three-byte entries, plain images, and PNG images recolored by
 * rewriting their palette chunk. Recoloring reads the PNG bytes, finds the palette chunk, writes
 * the new colors, recomputes that chunk's CRC and decodes the result. paletteOffset and crcOffset
 * are static and are set by loadPaletteImage before writePalette reads paletteOffset.
 */
package Game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class ResourceLoader 
{
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int colorBlack = 0;
    public static int colorRed = 0;
    public static int colorGreen = 0; 
    public static int colorWhite = 0;
    private static int paletteSize;
    private static int paletteOffset;
    private static int crcOffset;
    
    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // Colors are packed as 0xRRGGBB, giving 0xFF0000, 0x00FF00 and 0xFFFFFF; black stays 0.
        colorRed = (255 << 16) | 0; 
        colorGreen = (255<<8)|0;
        colorWhite = (255<<16) | (255<<8)|(255);
    }

    public static String[][] readStringTable(String resourceName) {
        String[][] table = null;

        try {
            DataInputStream stream = new DataInputStream((new Object()).getClass().getResourceAsStream(resourceName));
            // Format: an unsigned byte row count, then for each row an unsigned byte column count
            // followed by that many UTF strings. On an error the table comes back partly filled,
            // or null if the header was not read.
            table = new String[stream.readByte() & 255][];

            for(int row = 0; row < table.length; ++row) {
                table[row] = new String[stream.readByte() & 255];

                for(int col = 0; col < table[row].length; ++col) {
                    table[row][col] = stream.readUTF();
                }
            }

            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return table;
    }

    public static Image loadImage(String resourceName) {
        Image img;
        try {
            img = Image.createImage(resourceName);
        } catch (Exception exception) {
            img = null;
        }

        return img;
    }

    public static byte[][][] readByteTable(String resourceName) {
        byte[][][] table = null;

        try {
            DataInputStream stream = new DataInputStream((new Object()).getClass().getResourceAsStream(resourceName));
            // Same layout, but the counts are read as signed bytes and each entry is three raw
            // bytes.
            table = new byte[stream.readByte()][][];

            for(int row = 0; row < table.length; ++row) {
                byte count = stream.readByte();
                table[row] = new byte[count][3];

                for(int col = 0; col < count; ++col) {
                    table[row][col][0] = stream.readByte();
                    table[row][col][1] = stream.readByte();
                    table[row][col][2] = stream.readByte();
                }
            }

            stream.close();
        } catch (IOException ioException) {
            return table;
        }

        return table;
    }

    public static Image loadPaletteImage(String resourceName, byte[][] paletteData, int bufferSize) {
        Image img = null;
        byte[] buf = null;

        try {
            InputStream stream = (new Object()).getClass().getResourceAsStream(resourceName);
            buf = new byte[bufferSize];
            int total = 0, count;
            // Reads until bufferSize bytes are in or the stream ends; the whole buffer is later
            // passed to createImage.
            while (total < bufferSize && (count = stream.read(buf, total, bufferSize - total)) > 0) {
                total += count;
            }
            stream.close();
            System.gc();
        } catch (IOException ioException) {
        }

        // Skips the 8-byte PNG signature. Each chunk is a 4-byte big-endian length, a 4-byte type,
        // the data and a 4-byte CRC, so the loop steps by the length plus 12.
        int offset = 8;

        int r;
        // 查找PNG的PLTE数据块
        for(r = 0; buf[offset + 4] != 80 || buf[offset + 4 + 1] != 76 || buf[offset + 4 + 2] != 84 || buf[offset + 4 + 3] != 69; offset += readInt32(offset, buf) + 8 + 4) {
            ;
        }

        r = readInt32(offset, buf);
        paletteSize = paletteData.length;
        paletteOffset = offset + 8;//paletteOffset = PLTE chunk palette data's offset
        crcOffset = offset + 8 + r;//crcOffset = PLTE chunk CRC's offset
        int[] palette = new int[paletteSize];
        r = 0;

        for(offset = paletteOffset; r < paletteSize; offset += 3) {                                                              
            palette[r] = ((buf[offset] & 255) << 16) | ((buf[offset + 1] & 255) << 8) | (buf[offset + 2] & 255);
            ++r;
        }

        // The first paletteData.length entries are each replaced by that row's three bytes packed
        // as 0xRRGGBB; any later palette entries in the file are left as they are.
        for(r = 0; r < palette.length; ++r) {
            int red = paletteData[r][0] & 255;
            int green = paletteData[r][1] & 255;
            int blue = paletteData[r][2] & 255;
            palette[r] = (red << 16) | (green << 8) | blue;
        }

        // 写入新调色板并重新计算PLTE块的CRC
        writePalette(buf, palette);
        // The CRC covers the chunk type and data, starting 4 bytes before the data; with 16
        // entries that is 52 bytes. The length counts only the rewritten entries, so it matches
        // the chunk when paletteData has one row per palette entry. The result is stored
        // big-endian.
        int crc = crc32(buf, paletteOffset - 4, paletteSize * 3 + 4) ^ -1;
        buf[crcOffset] = (byte)(crc >>> 24);
        buf[crcOffset + 1] = (byte)(crc >> 16);
        buf[crcOffset + 2] = (byte)(crc >> 8);
        buf[crcOffset + 3] = (byte)crc;
        img = Image.createImage(buf, 0, buf.length);
        System.gc();
        return img;
    }

    private static int readInt32(int offset, byte[] bytes) {
        return ((bytes[offset] & 255) << 24) | ((bytes[offset + 1] & 255) << 16) | ((bytes[offset + 2] & 255) << 8) | (bytes[offset + 3] & 255);
    }

    private static void writePalette(byte[] bytes, int[] colors) {
        int index = 0;
        int position = paletteOffset;

        while(index < colors.length) {
            bytes[position] = (byte)(colors[index] >> 16);
            bytes[position + 1] = (byte)(colors[index] >> 8);
            bytes[position + 2] = (byte)colors[index];
            ++index;
            position += 3;
        }
    }

    private static int crc32(byte[] bytes, int offset, int length) {
        // Builds the 256-entry lookup table on every call, shifting right and XOR-ing the constant
        // whenever the low bit is set.
        int[] table = new int[256];

        int c;
        int k;
        for(c = 0; c < 256; ++c) {
            k = c;

            for(int bit = 0; bit < 8; ++bit) {
                if((k & 1) == 1) {
                    k = -306674912 ^ (k >>> 1);
                } else {
                    k >>>= 1;
                }
            }

            table[c] = k;
        }

        // Starts from all ones and returns without the final inversion, which the caller applies.
        k = -1;

        for(c = offset; c < length + offset; ++c) {
            k = table[(k ^ bytes[c]) & 255] ^ (k >>> 8);
        }

        return k;
    }
}
