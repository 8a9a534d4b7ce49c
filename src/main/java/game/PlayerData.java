package game;

public final class PlayerData {
    public static String playerName;
    public static int coins;
    public static int extraPoints;
    public static int[] topScores = new int[6];
    public static int highestLevel;
    public static int score;
    public static short[] levelStars = new short[30];
    public static int difficulty;
    public static int storyBalls;
    public static int bombLimit;
    public static boolean musicOn;
    public static int unlockedCount = 0;
    public static int albumUnlockAll;
    public static int highestLevelEver;
    public static boolean tutorialDone;

    public static void initLevelStars(int count) {
        levelStars = new short[count];
        PlayerData.resetSession();
    }

    private static void resetSession() {
        playerName = "";
        coins = 0;
        extraPoints = 0;
        highestLevel = -1;
        for (int i = 0; i < levelStars.length; ++i) {
            levelStars[i] = 0;
        }
        musicOn = true;
        difficulty = 5;
        Screen.enabled = true;
        MessagePanel.enabled = true;
        storyBalls = 5;
        bombLimit = 5;
        tutorialDone = false;
        unlockedCount = 0;
        albumUnlockAll = 0;
        highestLevelEver = 0;
    }

    public static boolean loadSaveData() {
        if (!RecordIO.exists("SXWB2R")) {
            RecordIO.createRecord("SXWB2R", 216);
            return true;
        }
        byte[] bs;
        if ((bs = RecordIO.readRecord("SXWB2R")) == null) {
            return false;
        }
        int pos = 0;
        for (int i = 0; i < 8; ++i) {
            char ch;
            if ((ch = PlayerData.readChar(pos, bs)) != '\u0000') {
                playerName = playerName + ch;
            }
            pos += 2;
        }
        coins = PlayerData.readInt(pos, bs);
        pos += 4;
        highestLevel = PlayerData.readInt(pos, bs);
        pos += 4;
        score = PlayerData.readInt(pos, bs);
        pos += 4;
        for (int i = 0; i < 30; ++i) {
            int packed;
            short high = (short) ((packed = PlayerData.readInt(pos, bs)) >> 8);
            levelStars[i] = 0;
            levelStars[i] = (short) (high << 8);
            levelStars[i] |= packed & 7;
            pos += 4;
        }
        musicOn = PlayerData.readInt(pos, bs) == 1;
        pos += 4;
        difficulty = PlayerData.readInt(pos, bs);
        pos += 4;
        Screen.enabled = PlayerData.readInt(pos, bs) == 1;
        pos += 4;
        MessagePanel.enabled = PlayerData.readInt(pos, bs) == 1;
        pos += 4;
        storyBalls = PlayerData.readInt(pos, bs);
        pos += 4;
        bombLimit = PlayerData.readInt(pos, bs);
        pos += 4;
        for (int i = 0; i < 6; ++i) {
            topScores[i] = PlayerData.readInt(pos, bs);
            pos += 4;
        }
        tutorialDone = PlayerData.readInt(pos, bs) != 0;
        pos += 4;
        unlockedCount = PlayerData.readInt(pos, bs);
        pos += 4;
        albumUnlockAll = PlayerData.readInt(pos, bs);
        pos += 4;
        highestLevelEver = PlayerData.readInt(pos, bs);
        return true;
    }

    public static void insertTopScore(int score, int group) {
        if (score <= 0) {
            return;
        }
        int start;
        for (int i = start = group * 3; i < start + 3; ++i) {
            if (topScores[i] > score) continue;
            GameState.highScoreReached = true;
            for (int j = start + 2; j > i; --j) {
                topScores[j] = topScores[j - 1];
            }
            topScores[i] = score;
            return;
        }
    }

    public static void saveSaveData() {
        if (!RecordIO.exists("SXWB2R")) {
            return;
        }
        storyBalls = GameState.slotBalls[1];
        bombLimit = 0;
        score = GameState.totalScore;
        if (highestLevel > highestLevelEver) {
            highestLevelEver = highestLevel;
        }
        try {
            byte[] bs = new byte[216];
            int pos = 0;
            for (int i = 0; i < 8; ++i) {
                if (i < playerName.length()) {
                    pos += PlayerData.writeChar(playerName.charAt(i), pos, bs);
                    continue;
                }
                pos += PlayerData.writeChar(0, pos, bs);
            }
            int afterCoins;
            int afterBest;
            int afterTotal = (afterBest = (afterCoins = pos + PlayerData.writeInt(coins, pos, bs)) + PlayerData.writeInt(highestLevel, afterCoins, bs)) + PlayerData.writeInt(score, afterBest, bs);
            for (int star = 0; star < levelStars.length; ++star) {
                afterTotal += PlayerData.writeInt(levelStars[star], afterTotal, bs);
            }
            int afterMusic;
            int afterDifficulty;
            int afterEnabled;
            int afterActive;
            int afterLife;
            int afterBomb = (afterLife = (afterActive = (afterEnabled = (afterDifficulty = (afterMusic = afterTotal + PlayerData.writeInt(musicOn ? 1 : 0, afterTotal, bs)) + PlayerData.writeInt(difficulty, afterMusic, bs)) + PlayerData.writeInt(Screen.enabled ? 1 : 0, afterDifficulty, bs)) + PlayerData.writeInt(MessagePanel.enabled ? 1 : 0, afterEnabled, bs)) + PlayerData.writeInt(storyBalls, afterActive, bs)) + PlayerData.writeInt(bombLimit, afterLife, bs);
            for (int slot = 0; slot < 6; ++slot) {
                afterBomb += PlayerData.writeInt(topScores[slot], afterBomb, bs);
            }
            int afterTutorial;
            int afterUnlocked;
            int afterAlbum = (afterUnlocked = (afterTutorial = afterBomb + PlayerData.writeInt(tutorialDone ? 1 : 0, afterBomb, bs)) + PlayerData.writeInt(unlockedCount, afterTutorial, bs)) + PlayerData.writeInt(albumUnlockAll, afterUnlocked, bs);
            PlayerData.writeInt(highestLevelEver, afterAlbum, bs);
            RecordIO.writeRecord("SXWB2R", bs);
        } catch (Exception e) {
            System.out.println("PersistentPlayerData save failed, " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static char readChar(int pos, byte[] bs) {
        return (char) (bs[pos] << 8 | bs[pos + 1] & 0xFF);
    }

    private static int readInt(int pos, byte[] bs) {
        return (bs[pos] & 0xFF) << 24 | (bs[pos + 1] & 0xFF) << 16 | (bs[pos + 2] & 0xFF) << 8 | bs[pos + 3] & 0xFF;
    }

    private static int writeChar(int value, int pos, byte[] bs) {
        bs[pos] = (byte) (0xFF & value >> 8);
        bs[pos + 1] = (byte) (0xFF & value);
        return 2;
    }

    private static int writeInt(int value, int pos, byte[] bs) {
        bs[pos] = (byte) (0xFF & value >> 24);
        bs[pos + 1] = (byte) (0xFF & value >> 16);
        bs[pos + 2] = (byte) (0xFF & value >> 8);
        bs[pos + 3] = (byte) (0xFF & value);
        return 4;
    }

    // Counts the set bits in the low three bits of each level entry
    public static int countStars() {
        int total = 0;
        int[] starCounts = {0, 1, 1, 2, 1, 2, 2, 3};
        for (int i = 0; i < levelStars.length; ++i) {
            total += starCounts[levelStars[i] & 7];
        }
        return total;
    }

    public static int getStarsNeeded() {
        return (highestLevel / 6 + 1) * 14;
    }
}
