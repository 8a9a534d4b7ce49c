/*
 * Base class of the application. The constructor stores the MIDlet in a static field, builds the
 * shared GameCanvas from this instance, creates an AudioManager and puts the canvas on the
 * display. Subclasses supply the key, update, show, hide, pause and paint handlers. getEntry
 * lazily reads eight ints from a resource once and caches them.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameApp {

  public static GameCanvas canvas;

  public static MIDlet midlet;
  private static int[] dataTable = null;

  /**
   * On the first call it skips a 4-byte header and builds each int from four bytes, high byte
   * first; for example, bytes 00 00 01 02 give 258. If anything in reading fails, all eight
   * entries are left at 0. The index must be 0 to 7.
   */
  public static int getEntry(int index) {
    if (dataTable == null) {
      DataInputStream in = null;
      dataTable = new int[8];
      try {
        in = new DataInputStream(new Object().getClass().getResourceAsStream("/res/WRdat.res"));

        in.skipBytes(4);
        byte[] bytes = new byte[4];
        for (int i = 0; i < dataTable.length; i++) {
          for (int j = 0; j < 4; j++) {
            bytes[j] = in.readByte();
          }
          dataTable[i] = ((bytes[0] & 0xff) << 24) + ((bytes[1] & 0xff) << 16) + ((bytes[2] & 0xff) << 8) + (bytes[3] & 0xff);

        }
      } catch (Exception e) {
        for (int i = 0; i < dataTable.length; i++) {
          dataTable[i] = 0;
        }
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (Exception e) {
          }
        }
      }
    }

    return dataTable[index];
  }


  public GameApp(MIDlet _midlet) {
    // midlet has to be set before show runs, because show looks up the Display for it.
    midlet = _midlet;
    canvas = new GameCanvas(this);
    new AudioManager();
    show(canvas);
  }

  public static void show(GameCanvas gameCanvas) {
    Display.getDisplay(midlet).setCurrent(gameCanvas);
  }

  public abstract void onKeyPressed(int key);

  public abstract void onUpdate();

  public abstract void onShow();

  public abstract void onHide();

  public abstract void onPause();

  public abstract void paint(Graphics g);
}
