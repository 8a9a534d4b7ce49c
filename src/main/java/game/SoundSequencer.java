package game;

public final class SoundSequencer {
    private static long nextTime;
    public static short stepIndex;
    public static short[] steps;
    public static boolean useClock = true;
    public static short[] alternateSteps;
    public static short[] extraSteps;
    public static short[] revealSteps = { 511, 1023, 0, 1535, 512, 2047, 1024, 2559, 1536, 3071, 2048, 3583, 2560, 4095, 3072, 4607, 3584, 5119, 4096, 5631, 4608, 5120, (short) (-32318) };

    /**
     * An empty sequence falls back to revealSteps; a null one throws. Setting nextTime to the
     * current time makes the first advance() play at once.
     */
    public static void start(short[] sequence, boolean useClockTimer) {
        if (sequence.length < 1) {
            sequence = revealSteps;
        }
        steps = sequence;
        stepIndex = 0;
        if (useClockTimer) {
            nextTime = Screen.now();
        } else {
            nextTime = System.currentTimeMillis();
        }
        // The clock chosen here must stay the same for the whole sequence, since advance()
        // compares nextTime against that same source.
        useClock = useClockTimer;
    }

    /**
     * Handles at most one entry per call. A cell entry leaves nextTime unchanged, so the next call
     * plays the following entry straight away; only pause entries hold playback back.
     */
    public static void advance() {
        long now;
        if (useClock) {
            now = Screen.now();
        } else {
            now = System.currentTimeMillis();
        }
        if (now < nextTime) {
            return;
        }
        // a set top bit marks a pause entry; the low 15 bits are the delay in 10 ms steps
        if (((steps[stepIndex] & 0x8000) >> 15) != 0) {
            // For example an entry of 0x8000 | 50 waits 500 ms.
            nextTime = now + (steps[stepIndex] & 0x7FFF) * 10;
        } else if (useClock) {
            toggleCells(steps[stepIndex]);
        } else {
            lightCells(steps[stepIndex]);
        }
        stepIndex++;
        // Wraps around, so the sequence loops until start() is called again.
        if (stepIndex >= steps.length) {
            stepIndex = 0;
        }
    }

    // bits 9..12 select the column, bits 0..8 the rows to affect
    private static final void lightCells(short sequenceValue) {
        // Example: (3 << 9) | 0b101 selects column 3, rows 0 and 2, the latter at cell index 3 + 2
        // * 11 = 25. Only 9 row bits are kept, so rows 9 to 13 are never lit.
        int column = (sequenceValue >> 9) & 0xF;
        for (int row = 0; row < 14; row++) {
            boolean active;
            if (((sequenceValue & 0x1FF) >> row & 1) == 1) {
                active = true;
            } else {
                active = false;
            }
            if (active) {
                int cellIndex = column + row * 11;
                // Copies layers in order and stops at the first empty source layer.
                for (int layer = 0; layer < Board.sourceCells.length && Board.sourceCells[layer][cellIndex] != 0; layer++) {
                    Board.cells[layer][cellIndex] = Board.sourceCells[layer][cellIndex];
                    Board.dirtyColumns[column] = true;
                }
            }
        }
    }

    /**
     * Rewrites every row of the column: non-empty cells whose row bit is set get flag 0x40, all
     * others lose it. Empty cells are left alone and do not mark the column dirty.
     */
    private static final void toggleCells(short sequenceValue) {
        int column = (sequenceValue >> 9) & 0xF;
        for (int row = 0; row < 14; row++) {
            int cellIndex = column + row * 11;
            boolean active;
            if (((sequenceValue & 0x1FF) >> row & 1) == 1) {
                active = true;
            } else {
                active = false;
            }
            for (int layer = 0; layer < 4; layer++) {
                if (Board.cells[layer][cellIndex] != 0) {
                    if (active) {
                        Board.cells[layer][cellIndex] |= 0x40;
                    } else {
                        Board.cells[layer][cellIndex] &= 0xFFBF;
                    }
                    Board.dirtyColumns[column] = true;
                }
            }
        }
    }

    static {
        short[] stepsA = { 56, 5176, (short) (-32738), 4112, 4096, 3600, 3584, 3088, 3072, 2576, 2560, 2064, 2048, 28, 1552, 1536, 1040, 1024, 528, 512, 1056, 1024, 1600, 56, 1536, 2176, 5232, 2048, 2816, 2560, 3200, 5344, 3072, 3648, 3584, 4128, 5232, 4096, 4624, 4608, 5240, 5176, (short) (-32738), 0, 5120 };
        short[] stepsB = { 4624, 2576, 528, (short) (-32618), 238, 596, 254, 766, 1148, 1262, 1604, 124, 1278, 1774, 2116, 0, 636, 1790, 2302, 2684, 512, 1148, 2798, 3140, 1024, 1660, 2814, 3326, 3708, 1536, 2172, 3822, 4164, 2048, 2684, 3838, 4334, 4692, 2560, 3196, 4350, 4862, 5244, 3072, 3708, 5374, 3584, 4220, 4096, 4732, 4608, 5244, 5120, (short) (-32368) };
        short[] stepsC = { 518, 1030, 2182, 2758, 3206, 4102, 4614, 2726, 2710, 2702, 2178, 2688, 3210, 2048, 3200, 3728, 2560, 3712, 4262, 3072, 4230, 4806, 3584, 4774, 5248, 4758, 4750, 4226, 4738, 5256, 4224, 4752, 5248, 4256, 4736, 3776, 4224, 5120, 3136, 3712, 2592, 3200, 4608, 2064, 2560, 1544, 2048, 514, 1026, 512, 1024, 1536, 2064, 2048, 2720, 4096, 2688, 3264, 3200, 2176, 3584, 2048, 2560, 3072, (short) (-32568) };
    }
}
