/*
 * Tracks timed bonus effects and animates up to 20 falling pickups held in parallel arrays indexed
 * by slot. spawnItem fills the first slot whose spriteType is 0. updateItems, called once per
 * frame from GameState.render, expires effects and moves and draws each live item. On paddle
 * contact it either scores a coin or stamps an end time and applies the effect through
 * activateEffect. init must run before reset or updateItems, since both read activeEffects and
 * effectEndTimes. spriteType doubles as state: 0 is a free slot, 1 to 6 are coin animation frames,
 * and 20 or more is a bonus whose effect id is spriteType minus 20.
 */
package game;

/**
 * 道具效果管理。
 * 维护道具效果状态与下落动画。
 */
public final class BonusManager {

    public static boolean[] activeEffects;
    public static long[]    effectEndTimes;
    /**
     * Duration in ms per effect id. 9999999 (about 2.8 hours) keeps an effect on in practice until
     * reset.
     */
    public static int[]     effectDurations = new int[] {9999999, 9999999, 12000, 15000, 8000, 9999999, 9999999, 9999999, 9999999, 9999999, 2000, 9999999, 9999999, 8000, 9999999, 5000, 9999999, 15000, 10000};
    
    /**
     * Frame number in the 9-column bonusItemsImage grid for bonus type spriteType - 21; a frame of
     * 9 lands on column 0 of the second row.
     */
    public static int[]     spriteFrames   = new int[] {1, 6, -2, 3, 4, 5, 7, 0, 2, 16, 11, 13, 17, 9, 15, 10, 12, 14};
    /**
     * Velocities are hundredths of a quarter pixel per frame, because updateItems adds speed / 100
     * to the position each frame. A speed of 1500 moves 15 quarter pixels, 3.75 px, per frame.
     */
    public static int[]     speedX         = new int[20];
    public static int[]     speedY         = new int[20];
    /**
     * Positions are kept in quarter pixels: spawnItem multiplies pixel coordinates by 4, and
     * updateItems shifts right by 2 to get pixels back.
     */
    public static int[]     posX      = new int[20];
    public static int[]     posY      = new int[20];
    public static int[]     spriteType     = new int[20];
    public static int[]     spawnTicks    = new int[20];

    public static void init() {
        // Sized 19 to match effectDurations; a picked-up bonus indexes both arrays with spriteType
        // - 20.
        activeEffects = new boolean[19];
        effectEndTimes = new long[19];
    }

    /**
     * Takes the first free slot; when all 20 are in use the item is silently dropped. cx and cy
     * are pixels. Item type 1 becomes a coin on animation frame 1, and any type above 1 is shifted
     * by 18, so type k picks up as effect k - 2.
     */
    public static void spawnItem(int cx, int cy, int itemType) {
        for (int i = 0; i < 20; i++) {
            if (spriteType[i] == 0) {
                posX[i] = cx << 2;
                posY[i] = cy << 2;
                // With a non-negative random value, the item starts upward at -1500 to -2100 and
                // sideways at -750 to 600. All are multiples of 150, so the later steps of 150
                // land exactly on 0 and 1500.
                speedY[i] = 150 * (-10 - Screen.random() % 5);
                speedX[i] = 150 * (Screen.random() % 10 - 5);
                spriteType[i] = itemType;
                if (spriteType[i] > 1) {
                    
                    spriteType[i] += 18;
                }
                spawnTicks[i] = 0;
                return;
            }
        }
    }

    /**
     * Called right after effectEndTimes[id] is set. The flag is set first, and ids that are not
     * cleared below stay active until updateItems sees their end time pass. Ids 1, 5, 7, 9, 11, 12
     * and 14 are one-shot: they apply a change and clear their own flag at once.
     */
    private static void activateEffect(int id) {
        activeEffects[id] = true;
        switch (id) {
            case 1:
                // Raises paddleSpeed by one, capped at 4; at the cap the pickup changes nothing.
                activeEffects[1] = false;
                if (Board.paddleSpeed < 4) {
                    Board.paddleSpeed++;
                } else {
                    return;
                }
                break;
            case 3:
                return;
            case 4:
                Board.laserStartTime = Screen.now();
                return;
            case 5:
                activeEffects[5] = false;
                Board.breakLowestBricks();
                return;
            case 6:
            case 16:
                // 6 and 16 cancel each other: picking either while the other is active clears
                // both, so render falls back to the default paddle width.
                if (activeEffects[16] && activeEffects[6]) {
                    activeEffects[16] = false;
                    activeEffects[6] = false;
                }
                return;
            case 7:
                GameState.ballsLeft++;
                activeEffects[7] = false;
                return;
            case 9:
                GameState.multiBall = true;
                GameState.multiBallTimer = 30;
                GameState.multiBallsLeft = 5;
                activeEffects[9] = false;
                return;
            case 11:
                activeEffects[11] = false;
                // Lowers paddleSpeed by one, never below 0.
                if (Board.paddleSpeed > 0) {
                    Board.paddleSpeed--;
                } else {
                    return;
                }
                break;
            case 12:
                activeEffects[12] = false;
                Board.resetBoard();
                return;
            case 14:
                activeEffects[14] = false;
                GameState.levelCoins -= 4;
                // The coin count never goes below 0.
                if (GameState.levelCoins < 0) {
                    GameState.levelCoins = 0;
                } else {
                    return;
                }
                break;
        }
    }

    /**
     * Needs init to have run. Undoes every effect, including the paddle speed changes from ids 1
     * and 11 and the multi-ball state from id 9.
     */
    public static void reset() {
        for (int i = 0; i < activeEffects.length; i++) {
            activeEffects[i] = false;
            effectEndTimes[i] = 0L;
        }
        // Each reset sets the paddle speed back to 2.
        Board.paddleSpeed = 2;
        GameState.multiBallsLeft = 0;
        GameState.multiBall = false;
    }

    /**
     * Returns the number of live items with spriteType below 28, which GameState.render stores in
     * fallingItems. Expiry uses now > end, so an effect stays on through the millisecond of its
     * end time.
     */
    public static int updateItems() {
        int active = 0;
        long now = Screen.now();
        for (int i = 0; i < activeEffects.length; i++) {
            if (activeEffects[i] && now > effectEndTimes[i]) {
                activeEffects[i] = false;
            }
        }
        // bonusItemsImage is a 9 by 2 frame grid; coinImage holds six rows.
        int sw = ImageAssets.bonusItemsImage.getWidth() / 9;
        int sh = ImageAssets.bonusItemsImage.getHeight() >> 1;
        int iw = ImageAssets.coinImage.getWidth();
        int ih = ImageAssets.coinImage.getHeight() / 6;
        for (int i = 0; i < 20; i++) {
            if (spriteType[i] > 0) {
                if (spriteType[i] < 28) {
                    active++;
                }
                int icon = spriteType[i];
                // Coin frames 1 to 6 map to coinImage rows 0 to 5.
                if (spriteType[i] <= 10) {
                    icon--;
                }
                int rx = posX[i] >> 2;
                int ry = posY[i] >> 2;
                // Items bounce between x = 16 and 226 - sw: speedX is reversed and rx clamped so
                // the sprite stays inside.
                if (rx < 16) {
                    speedX[i] = -speedX[i];
                    rx = 16;
                }
                if (rx > 226 - sw) {
                    rx = 226 - sw;
                    speedX[i] = -speedX[i];
                }
                // Frozen stops movement, but speedY keeps growing below.
                if (!GameState.frozen) {
                    posX[i] += speedX[i] / 100;
                    // Upward steps are capped at 24 quarter pixels (6 px) per frame. At or above
                    // -2400 the item moves by speed / 100, so -1800 moves 18 quarter pixels up.
                    if (speedY[i] < -2400) {
                        posY[i] -= 24;
                    } else {
                        posY[i] += speedY[i] / 100;
                    }
                }
                // Speeds stay multiples of 150, so above 1350 means terminal speed 1500. From then
                // on, horizontal drift decays by 150 every other frame and stops at exactly 0.
                if (speedY[i] > 1350 && (GameState.frameCounter & 1) == 1 && !GameState.frozen) {
                    if (speedX[i] > 0) {
                        speedX[i] -= 150;
                    }
                    if (speedX[i] < 0) {
                        speedX[i] += 150;
                    }
                }
                // Gravity: speedY rises by 150 per call up to 1500. Starting from -1800, it takes
                // 22 calls to reach 1500.
                if (speedY[i] < 1500) {
                    speedY[i] += 150;
                }
                if (icon < 7) {
                    GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.coinImage, rx, ry, 0, icon * ih, iw, ih);
                } else {
                    // For bonus sprites, the frame from spriteFrames is split into column idx % 9
                    // and row idx / 9 of bonusItemsImage.
                    int idx = spriteFrames[spriteType[i] - 21];
                    GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.bonusItemsImage, rx, ry, idx % 9 * sw, idx / 9 * sh, sw, sh);
                }
                // Picked up when the item overlaps the paddle rectangle centred on paddleX()+16.
                if (ry + sh > 38 + Board.paddleTop() && ry < 38 + Board.paddleTop() + Board.paddleHeight() && rx < 16 + Board.paddleX() + Board.paddleWidth() / 2 && rx + sw > 16 + Board.paddleX() - Board.paddleWidth() / 2) {
                    if (spriteType[i] >= 20) {
                        GameState.messageIndex = spriteType[i] - 20;
                        GameState.messageEndMillis = now + 1500L;
                        // The end time is stamped before activateEffect, so a timed effect lasts
                        // its duration from pickup. The same id also selects the message text,
                        // shown for 1.5 s.
                        effectEndTimes[GameState.messageIndex] = now + effectDurations[GameState.messageIndex];
                        activateEffect(spriteType[i] - 20);
                        spriteType[i] = 0;
                    } else if (spriteType[i] < 20) {
                        PopupText.addPopup("100", rx, ry);
                        GameState.levelScore += 100;
                        GameState.levelCoins++;
                        PlayerData.coins++;
                        spriteType[i] = 0;
                    }
                }
                // Items that fall past the bottom of the screen free their slot.
                if (ry > Screen.height) {
                    spriteType[i] = 0;
                }
                // Coins advance one animation frame per unfrozen frame, cycling 1 to 6. Bonus
                // types of 20 and above are left unchanged.
                if (spriteType[i] != 0 && spriteType[i] < 10 && !GameState.frozen) {
                    spriteType[i]++;
                    if (spriteType[i] > 6) {
                        spriteType[i] = 1;
                    }
                }
            }
        }
        return active;
    }
}
