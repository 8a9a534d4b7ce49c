/*
 * Saves and restores the player's name, two settings and per-game records held in Fonts as a
 * single record named "RMS" through RecordIO. Both methods walk the fields in the same order: the
 * name, the two settings, then for each of three games a flag, two ints, five high scores, five
 * names and a 4x8 progress grid. Any change to one order must be mirrored in the other, or
 * existing records are read into the wrong fields.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveData {

  static {
    String[] gameKeys = {"GAME_YATS", "GAME_DADA", "GAME_BAG"};
  }

  public static void save() {
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(byteOut);
    try {
      out.writeUTF(Fonts.playerName);
      out.writeBoolean(Fonts.firstSetting);
      out.writeBoolean(Fonts.secondSetting);
      for (int i = 0; i < 3; i++) {
        out.writeBoolean(Fonts.gameFlags[i]);
        out.writeInt(Fonts.gameValues[i]);
        out.writeInt(Fonts.gameTotals[i]);
        out.writeInt(Fonts.highScores[i][0]);
        out.writeInt(Fonts.highScores[i][1]);
        out.writeInt(Fonts.highScores[i][2]);
        out.writeInt(Fonts.highScores[i][3]);
        out.writeInt(Fonts.highScores[i][4]);
        out.writeUTF(Fonts.highScoreNames[i][0]);
        out.writeUTF(Fonts.highScoreNames[i][1]);
        out.writeUTF(Fonts.highScoreNames[i][2]);
        out.writeUTF(Fonts.highScoreNames[i][3]);
        out.writeUTF(Fonts.highScoreNames[i][4]);
        for (int j = 0; j < 4; j++) {
          for (int k = 0; k < 8; k++) {
            out.writeInt(Fonts.gameProgress[i][j][k]);
          }
        }
      }
      out.flush();
      // The record is created only when missing, sized from the bytes of this save.
      if (!RecordIO.exists("RMS")) {
        RecordIO.create("RMS", byteOut.size());
      }
      RecordIO.write("RMS", byteOut.toByteArray());
      byteOut.close();
      out.close();
    } catch (Exception e) {
      // Any failure ends the save without reporting it to the caller.
      new StringBuffer().append("SavePref\n").append(e.toString()).toString();
    }
  }

  public static boolean load() {
    try {
      byte[] data;
      // With no record stored, load returns false and every Fonts field keeps its current value.
      if ((data = RecordIO.read("RMS")) == null) {
        return false;
      }
      ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(byteIn);
      // A short or malformed record returns false, but fields read before the failure keep their
      // newly loaded values.
      try {
        Fonts.playerName = in.readUTF();
        Fonts.firstSetting = in.readBoolean();
        Fonts.secondSetting = in.readBoolean();
        for (int i = 0; i < 3; i++) {
          Fonts.gameFlags[i] = in.readBoolean();
          Fonts.gameValues[i] = in.readInt();
          Fonts.gameTotals[i] = in.readInt();
          Fonts.highScores[i][0] = in.readInt();
          Fonts.highScores[i][1] = in.readInt();
          Fonts.highScores[i][2] = in.readInt();
          Fonts.highScores[i][3] = in.readInt();
          Fonts.highScores[i][4] = in.readInt();
          Fonts.highScoreNames[i][0] = in.readUTF();
          Fonts.highScoreNames[i][1] = in.readUTF();
          Fonts.highScoreNames[i][2] = in.readUTF();
          Fonts.highScoreNames[i][3] = in.readUTF();
          Fonts.highScoreNames[i][4] = in.readUTF();
          for (int j = 0; j < 4; j++) {
            for (int k = 0; k < 8; k++) {
              Fonts.gameProgress[i][j][k] = in.readInt();
            }
          }
        }
      } catch (Exception e) {
        return false;
      }
      byteIn.close();
      in.close();
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
