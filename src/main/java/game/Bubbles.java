package game;

/**
 * Controls the game levels.
 * Each of the 50 levels has 3 targets, each with a flag byte and a tile value.
 */
public final class Bubbles {

	/**
	 * Tables levels and target data
	 */
	public static short[][] goalValues;
	// flags of each target
	public static byte[][] goalTypes;
    /**
     * Timing values for each level
     */
    public static short[] levelTimes = new short[]{
        34,37,47,60,67,  75,87,98,109,122,  137,141,140,131,119,
        105,92,77,61,64,  74,87,100,120,127, 134,134,124,111,105,
        };
    /**
     * Delay values for each level
     */
    public static short[] levelDelays =  new short[]{
        236,250,261,254,243,  227,211,202,194,189,  184,168,153,142,137,
        138,143,142,124,110,  101,98,104,100,82,      69,56,47,41,24
        };

	/**
	 * Loading of levels at startup
	 */
	public static void init() {
		DataReader.openResource("levels.set");

        // lis la taille de l'index
		int bufSize = 51;
		// A header above 64 marks the larger index of 60 entries instead of 51. After 64 is
		// removed, it is the number of bytes to skip before the index.
		byte header = DataReader.readByte();
		if (header  > 64) {
			header -= 64;
			bufSize = 60;
        }
		DataReader.skip(header);
		int indexes[] = new int[bufSize];
        // charge l'index des levels
		for (int i=0; i<bufSize; ++i) {
            indexes[i] = DataReader.readInt();
        }
        
        // table de 50x3 targets
        goalValues = new short[50][];
        goalTypes = new byte[50][];
        
        int bufOffset = 0;
		// Only the first 50 entries are used. Each skip is relative to the previous bufOffset, so
		// the entries must grow by at least 24. Example: indexes 0 and 100 give skips of 12 and
		// then 76.
		for(int i = 0; i< 50; ++i) {
            // index (valeur brute) + header (12)
            DataReader.skip(indexes[i] - bufOffset + 12);
            // prochain index dans le buffer
            bufOffset = indexes[i] + 12 + 24;
			goalValues[i] = new short[3];
			goalTypes[i] = new byte[3];
			for(int j=0;j<3;++j) {
				goalTypes[i][j] = (byte) DataReader.readInt();
				goalValues[i][j] = (short) DataReader.readInt();
				// flags 0 and 1 keep only bits 7 to 15 of the value
				if (goalTypes[i][j] < 2) {
					// Keeps bits 7 to 15, so the result is 0..511. Example: 0x0500 becomes 10.
					goalValues[i][j] = (short) ((goalValues[i][j] & 0x0000FF80) >> 7);
				}
            }
        }
        DataReader.close();
   

		// The option texts are read here, so init must run after the texts are available.
		LevelResult.labels = new String[3];
        LevelResult.labels[0] = Screen.font.lookupString(110);
        LevelResult.labels[1] = Screen.font.lookupString(111);
        LevelResult.labels[2] = Screen.font.lookupString(112);
    }
    
	/**
	 * Number of levels revealed on the map so far
	 */
    public static int revealedLevels;
    
	/**
	 * Demonstration flag
	 */
	public static boolean demoMode = false;
	/**
	 * Levels states
	 * 0 locked
	 * 1 locked, boss level
	 * 2 unlocked
	 * 3 unlocked, boss level
	 */
	public static int[] levelStates = new int[]{
		0, 0, 0, 0, 0, 1,
		0, 0, 0, 0, 0, 1,
		0, 0, 0, 0, 0, 1,
		0, 0, 0, 0, 0, 1,
		0, 0, 0, 0, 0, 1
        };

	/**
	 * Each level's spot on the map, in 240x320 units: five rows of six, one row per world,
	 * winding up from the bottom left. The map scales them once to the screen.
	 */
	public static short[] xPositions = new short[]{
		30, 66, 102, 138, 174, 210,
		210, 174, 138, 102, 66, 30,
		30, 66, 102, 138, 174, 210,
		210, 174, 138, 102, 66, 30,
		30, 66, 102, 138, 174, 210
        };
	public static short[] yPositions = new short[]{
		270, 270, 270, 270, 270, 270,
		217, 217, 217, 217, 217, 217,
		164, 164, 164, 164, 164, 164,
		111, 111, 111, 111, 111, 111,
		58, 58, 58, 58, 58, 58
        };
	/**
	 * Set once the map spots have been scaled to the screen.
	 */
	public static boolean mapScaled = false;
	
    /**
     * Unlocks or locks a level
     */
    public static void setUnlocked(int level, boolean unlock) {
        if(level >= levelStates.length)
            return;
    	if (unlock) {
			if (!isLocked(level))
                return;
            // Adding 2 turns 0 into 2 and 1 into 3, so the open state is kept.
            levelStates[level] += 2;    // unlocked
            if (PlayerData.levelStars[level]>>8==0)
                PlayerData.levelStars[level] = -1<<8; // ready to play
    		if(level > PlayerData.unlockedCount) { // last unlocked level
                PlayerData.unlockedCount = level;
                }
    	}
		else {
			if (isLocked(level))
                return;
    		PlayerData.unlockedCount--;
            levelStates[level] -= 2;    // locked
            PlayerData.levelStars[level] = 0;
        }
        
    }
    
	/**
	 * Answers to the question if the given level is a boss level or not.
	 * @param number (int) number of the level
	 * @return (boolean) true if the level is a boss level
	 */
	public static boolean isBossLevel(int number) {
		if(number < 0)
			return false;
        
        // Odd states (1 and 3) are boss levels.
        if (levelStates[number] == 1 || levelStates[number] == 3)
			return true;
        
		return false;
    }
    
	/**
	 * Returns true while the stars collected are fewer than the stars needed.
	 * @return (boolean) false once enough stars have been collected
	 */
	public static boolean needsMoreStars() {
        int starsNeeded = PlayerData.getStarsNeeded();
		int stars = PlayerData.countStars();
		if (stars >= starsNeeded)
			return false;

        return true;
    }
    
	/**
	 * Returns true if the level can not be selected.
	 * @param number (int) number of the level
	 * @return (boolean) true if this level is not available
	 */
	public static boolean isLocked(int number) {
		if (number >= levelStates.length)
			return true;
        
		// States 0 and 1 are locked, and any unexpected value is treated as locked too.
		switch (levelStates[number]) {
		case 0:
		case 1:
			return true;
		case 2:
		case 3:
			return false;
        default:
            return true;
        }
    }

	/**
	 * Status of the current at the bottom of screen
	 */
	public static boolean bossNeedsStars = false;
	public static String statusText;
	public static String footerText;
	// les libellés du menu
	public static String[] worldNames;
    
	/**
	 * Updates the status lines at the bottom of the screen
	 * @param index the level
	 */
	public static void setStatusTexts(int index) {
		if (bossNeedsStars) {
            int markerPos; // position of the "*GEM*" marker
            String str = Screen.font.lookupString(99);
			// The marker and the character before it are replaced by the number of stars still
			// needed. Example: 28 needed with 12 collected shows 16.
			if ( (markerPos = str.indexOf("*GEM*") ) < 0) {
				statusText = str;
            } else {
            	// affichage du nombre restant
                statusText = str.substring(0, markerPos-1) + " " + (PlayerData.getStarsNeeded() - PlayerData.countStars()) + " " + str.substring(markerPos+5);
            }
			footerText = statusText;
			GameStateMachine.statusText = statusText;
			GameStateMachine.footerText = footerText;
			return;
        }
        
		final int[] labels = {
				43,
				46,
				49,
				51,
				53,
				-2
        };
        int id;
		// Any index above 3 uses the last entry, -2, so the text becomes 115 + index % 5. Example:
		// index 7 gives 117.
		final int labelIndex = (index>3)?5:index;
        
        // While ball slot 1 is empty, text 100 replaces the level's label.
        if (GameState.slotBalls[1] == 0) {
			id = 100;
		} else {
			id = labels[labelIndex];
        }
        
		statusText = (id<0) ? Screen.font.lookupString(115+index%5)
				: Screen.font.lookupString(id);
		
		// The footer always uses texts 120 to 124.
		footerText = Screen.font.lookupString(120+index%5);
        
        GameStateMachine.statusText = statusText;
        GameStateMachine.footerText = footerText;
    }
    
	/**
	 * Returns the labels for the options menu.
	 * @return array of String with menu labels
	 */
	public static String[] getOptionLabels() {
		String[] labels = new String[4];
        
		labels[0] = Screen.font.lookupString(99);
		labels[1] = Screen.font.lookupString(100);
        labels[2] = Screen.font.lookupString(101);
		labels[3] = Screen.font.lookupString(102);
		return labels;
    }
    
	/**
	 * Updates the "X-Y" string according to the number of the level
	 * @param number (int) number of the level
	 */
	public static void setLevelTexts(int number) {
        // number must be 0..29 for the world name lookup. Example: 13 gives world 2 and the label
        // 3-2.
        String[] labels = getOptionLabels();
		loadMenuLabels();
		
		// the name of the world
        LevelResult.texts[0] = worldNames[number/6];
        
		// X-Y
        LevelResult.texts[1] = labels[3] + " " + (1+number/6) + "-" + (1+number % 6);
        
        LevelResult.texts[2] = "";
    }
    
	/**
	 * Loads the names of the 5 worlds for the level selection menu.
	 */
	public static void loadMenuLabels() {
		worldNames = new String[5];
        
		worldNames[0] = Screen.font.lookupString(105);
		worldNames[1] = Screen.font.lookupString(106);
		worldNames[2] = Screen.font.lookupString(107);
		worldNames[3] = Screen.font.lookupString(108);
        worldNames[4] = Screen.font.lookupString(109);
    }
    
}
