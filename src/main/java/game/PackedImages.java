/*
 * Reads one image out of a packed resource file. The constructor positions a stream at the image's
 * length-prefixed bytes, and loadImage reads them and decodes them with Image.createImage. Mode 1
 * reopens /res/data.res or /res/dataN.res for every load. Mode 0, enabled through setMode, keeps
 * each resource's payload after its 35-byte header in a byte cache, so later loads of that
 * resource read from memory.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class PackedImages {

  private static int mode = 1;
  private DataInputStream stream = null;
  private static byte[][] cache = null;
  private static boolean cacheReady = false;

  /**
   * Any exception is swallowed here, which can leave stream null; loadImage's catch then turns
   * that into a null result.
   */
  private PackedImages(int _id, int _resId) {
    try {
      if (mode == 0 && cache[_resId] == null) {
        DataInputStream in;
        if (_resId == 0) {
          in = new DataInputStream(getClass().getResourceAsStream("/res/data.res"));
        } else {
          in = new DataInputStream(getClass().getResourceAsStream(
                  "/res/data" + _resId + ".res"));
        }

        int size = in.readInt();
        cache[_resId] = new byte[size];
        in.readByte();
        in.skipBytes(30);
        in.readFully(cache[_resId]);
        in.close();
      }

      if (mode == 0) {
        stream = new DataInputStream(new ByteArrayInputStream(cache[_resId]));
      } else if (mode == 1) {
        if (_resId == 0) {
          stream = new DataInputStream(getClass().getResourceAsStream("/res/data.res"));
        } else {
          stream = new DataInputStream(getClass().getResourceAsStream(
                  "/res/data" + _resId + ".res"));
        }
        stream.readInt();
        stream.skipBytes(31);
      }

      // The first int after the header is the lowest id the resource holds, and index is this
      // image's slot in the offset table that follows. An id below it returns with the stream just
      // after that int.
      int index = _id - stream.readInt();
      if (index < 0) {
        return;
      }
      stream.skipBytes(index * 4);
      // The stored offset counts from the file start; subtract the header and index bytes already read
      int skip = stream.readInt() - ((index + 2) * 4) - 4 - 1 - 2 - 4 - 4 - 20;
      // Worked example for index 3: the 35 header bytes plus 20 index bytes, 55 in all, are already
      // consumed.
      stream.skipBytes(skip);
    } catch (Exception e) {
    }
  }

  /**
   * The 50-slot cache is allocated only on the first switch to mode 0, so cached payloads survive
   * later mode changes. Resource ids must be below 50 while mode 0 is active.
   */
  public static void setMode(int _mode) {
    mode = _mode;
    if (mode == 0 && !cacheReady) {
      cache = new byte[50][];
      for (int i = 0; i < 50; i++) {
        cache[i] = null;
      }
      cacheReady = true;
    }
  }

  /**
   * Any failure, including a missing resource or a failed decode, returns null.
   */
  public static Image loadImage(int _id, int _resId) {
    try {
      PackedImages pi = new PackedImages(_id, _resId);
      byte[] array = new byte[pi.stream.readInt()];
      pi.stream.readFully(array);
      pi.stream.close();
      return Image.createImage(array, 0, array.length);
    } catch (Exception e) {
      return null;
    }
  }
}
