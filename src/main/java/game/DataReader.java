/*
 * Reads big-endian values from one of two shared sources, picked by the static inMemory flag: a
 * classpath resource stream that openResource opens and close releases, or the byte arrays in
 * blocks, read at offset position of row currentBlock. All readers and skip share this static
 * state, so only one source is read at a time, and stream reads need openResource to have
 * succeeded first. The stream readers swallow I/O errors and return -1 instead.
 */
package game;

import java.io.DataInputStream;
import java.io.InputStream;

public final class DataReader {
    public static DataInputStream input = null;
    public static int currentBlock = -1;
    public static boolean inMemory;
    public static byte[][] blocks;
    /**
     * Byte offset into blocks[currentBlock]; every in-memory read and skip moves it forward.
     */
    public static int position = 0;

    public static boolean openResource(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            // The leading "/" resolves the name from the classpath root rather than relative to
            // this class's package.
            InputStream is = DataReader.class.getResourceAsStream("/" + fileName);
            if (is == null) {
                return false;
            }
            input = new DataInputStream(is);
        } catch (Exception e) {
            Screen.logError("PMFile.openFile(): Error! File " + fileName + " not found in jar.");
            e.printStackTrace();
            try {
                while (true) {
                    Thread.sleep(100L);
                }
            } catch (Exception ignored) {
                return true;
            }
        }
        return true;
    }

    public static void skip(int count) {
        if (inMemory) {
            position += count;
        } else {
            try {
                // Loops because skip() may skip fewer bytes than asked; it stops at the end of the
                // stream, where skip() returns 0 and read() returns -1.
                while (count > 0) {
                    long skipped = input.skip(count);
                    if (skipped <= 0 && input.read() < 0) {
                        break;
                    }
                    // When skip() returned 0 but read() took one byte, Math.max counts that byte,
                    // so count still drops by one.
                    count = (int) (count - Math.max(skipped, 1));
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static int readUnsignedShort() {
        if (inMemory) {
            // High byte first: bytes 0x12 and 0xFE give 0x12FE, which is 4862.
            int val = (blocks[currentBlock][position] & 255) << 8 | blocks[currentBlock][position + 1] & 255;
            position += 2;
            return val;
        }
        try {
            return input.readUnsignedShort();
        } catch (Exception e) {}
        return -1;
    }

    public static short readShort() {
        if (inMemory) {
            // The first byte is not masked, so its sign carries through: bytes 0xFF and 0xFE give
            // -2.
            int val = blocks[currentBlock][position] << 8 | blocks[currentBlock][position + 1] & 255;
            position += 2;
            return (short) val;
        }
        try {
            return input.readShort();
        } catch (Exception e) {}
        return -1;
    }

    public static int readUnsignedByte() {
        if (inMemory) {
            return blocks[currentBlock][position++] & 255;
        }
        try {
            return input.readUnsignedByte();
        } catch (Exception e) {}
        return -1;
    }

    public static int readInt() {
        if (inMemory) {
            // Only the top byte stays unmasked, since shifting it by 24 pushes its sign-extended
            // bits out anyway.
            int val = blocks[currentBlock][position] << 24 | (blocks[currentBlock][position + 1] & 255) << 16
                    | (blocks[currentBlock][position + 2] & 255) << 8 | blocks[currentBlock][position + 3] & 255;
            position += 4;
            return val;
        }
        try {
            return input.readInt();
        } catch (Exception e) {}
        return -1;
    }

    public static byte readByte() {
        if (inMemory) {
            return blocks[currentBlock][position++];
        }
        try {
            return input.readByte();
        } catch (Exception e) {}
        return -1;
    }

    public static void close() {
        try {
            input.close();
        } catch (Exception ignored) {}
        input = null;
    }
}
