package game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private int spacing;
    public int lineHeight;
    private byte[][] glyphMetrics;
    private Image glyphSheet;
    private Image frameImage;
    public boolean highlighted;
    public static char[][] wrappedLines;
    public static int scrollOffset;
    public static int scrollVelocity;
    public String charMap;
    public int softkeyWidth;
    public int softkeyHeight;
    public int softkeyMarker;
    public int softkey1;
    public int softkey2;
    public int softkey3;
    public int softkey4;
    public int softkey5;

    public BitmapFont() {
        this.spacing = 0;
        this.lineHeight = 0;
        this.glyphMetrics = null;
    }

    public final void loadFont(String resourcePath) {
        try {
            InputStream stream = this.getClass().getResourceAsStream(resourcePath);
            DataInputStream dis = new DataInputStream(stream);
            this.readFontData(dis);
            dis.close();

            if (this.frameImage == null) {
                this.frameImage = GraphicsUtil.loadImage(4, 4);
            }

            if (Screen.softkeyImage == null) {
                Screen.softkeyImage = Screen.loadResourceImage("/softkey.png");
            }
            // the softkey sheet holds five icons side by side
            this.softkeyWidth = GraphicsUtil.getImageWidth(Screen.softkeyImage) / 5;
            this.softkeyHeight = GraphicsUtil.getImageHeight(Screen.softkeyImage);
            this.softkeyMarker = this.charMap.indexOf("[");
            this.softkey1 = this.charMap.indexOf("1");
            this.softkey2 = this.charMap.indexOf("2");
            this.softkey3 = this.charMap.indexOf("3");
            this.softkey4 = this.charMap.indexOf("4");
            this.softkey5 = this.charMap.indexOf("5");
        } catch (Exception e) {
        }
    }

    private void readFontData(DataInputStream dis) {
        if (dis == null) {
            return;
        }
        try {
            this.charMap = dis.readUTF();
            this.lineHeight = dis.readShort();
            short count = dis.readShort();
            this.glyphMetrics = new byte[count][4];
            for (int i = 0; i < count; i++) {
                dis.readFully(this.glyphMetrics[i], 0, 4);
                // stored as corners; convert to width and height
                this.glyphMetrics[i][2] = (byte)((this.glyphMetrics[i][2] & 0xFF) - (this.glyphMetrics[i][0] & 0xFF));
                this.glyphMetrics[i][3] = (byte)((this.glyphMetrics[i][3] & 0xFF) - (this.glyphMetrics[i][1] & 0xFF));
            }

            byte[] imageData = new byte[dis.readShort()];
            dis.readFully(imageData, 0, imageData.length);
            this.glyphSheet = Image.createImage(imageData, 0, imageData.length);
            this.highlighted = false;
        } catch (Exception e) {
        }
    }

    public final void drawChars(Graphics g, char[] chars, int x, int y, boolean drawFrame) {
        int pos = 0;
        int len = chars.length;
        int totalWidth = this.measureWidth(chars);
        int halfWidth = totalWidth / 2 + 4;

        if (drawFrame) {
            int fw = GraphicsUtil.getImageWidth(this.frameImage);
            int fh = GraphicsUtil.getImageHeight(this.frameImage);
            GraphicsUtil.drawImageRegion(g, this.frameImage, x - 4, y, 0, 0, halfWidth, fh);
            GraphicsUtil.drawImageRegion(g, this.frameImage, x + halfWidth - 4, y, fw - halfWidth, 0, halfWidth, fh);
        }

        // blink: skip the text on half of the frames while highlighted
        if ((Screen.frameCounter & 7) > 3 && this.highlighted) {
            return;
        }

        for (int i = 0; i < len; i++) {
            char ch = chars[pos];
            if (ch == this.softkeyMarker) {
                pos++;
                char next = chars[pos];
                if (next == this.softkey1) {
                    GraphicsUtil.drawImageRegion(g, Screen.softkeyImage, x, y, this.softkeyWidth * 0, 0, this.softkeyWidth, this.softkeyHeight);
                    x += this.softkeyWidth + this.spacing;
                    pos++;
                    i++;
                    continue;
                }
                if (next == this.softkey2) {
                    GraphicsUtil.drawImageRegion(g, Screen.softkeyImage, x, y, this.softkeyWidth * 1, 0, this.softkeyWidth, this.softkeyHeight);
                    x += this.softkeyWidth + this.spacing;
                    pos++;
                    i++;
                    continue;
                }
                if (next == this.softkey3) {
                    GraphicsUtil.drawImageRegion(g, Screen.softkeyImage, x, y, this.softkeyWidth * 2, 0, this.softkeyWidth, this.softkeyHeight);
                    x += this.softkeyWidth + this.spacing;
                    pos++;
                    i++;
                    continue;
                }
                if (next == this.softkey4) {
                    GraphicsUtil.drawImageRegion(g, Screen.softkeyImage, x, y, this.softkeyWidth * 3, 0, this.softkeyWidth, this.softkeyHeight);
                    x += this.softkeyWidth + this.spacing;
                    pos++;
                    i++;
                    continue;
                }
                if (next == this.softkey5) {
                    GraphicsUtil.drawImageRegion(g, Screen.softkeyImage, x, y, this.softkeyWidth * 4, 0, this.softkeyWidth, this.softkeyHeight);
                    x += this.softkeyWidth + this.spacing;
                    pos++;
                    i++;
                    continue;
                }
                GraphicsUtil.drawImageRegion(g, this.glyphSheet, x, y,
                        this.glyphMetrics[ch][0] & 0xFF, this.glyphMetrics[ch][1] & 0xFF,
                        this.glyphMetrics[ch][2] & 0xFF, this.glyphMetrics[ch][3] & 0xFF);
                x += this.glyphMetrics[ch][2] + this.spacing;
                continue;
            }
            GraphicsUtil.drawImageRegion(g, this.glyphSheet, x, y,
                    this.glyphMetrics[ch][0] & 0xFF, this.glyphMetrics[ch][1] & 0xFF,
                    this.glyphMetrics[ch][2] & 0xFF, this.glyphMetrics[ch][3] & 0xFF);
            x += this.glyphMetrics[ch][2] + this.spacing;
            pos++;
        }
    }

    public final void drawCentered(Graphics g, char[] chars, int x, int y, int areaWidth, boolean drawFrame) {
        int totalWidth = this.measureWidth(chars);
        this.drawChars(g, chars, x + (areaWidth - totalWidth) / 2, y, drawFrame);
    }

    private void drawCenteredLine(Graphics g, char[] chars, int x, int y, int areaWidth, boolean drawFrame) {
        int totalWidth = this.measureWidth(chars);
        this.drawChars(g, chars, x + (areaWidth - totalWidth) / 2, y, drawFrame);
    }

    public final void drawText(Graphics g, int textId, int x, int y, int width, int height, boolean drawFrame) {
        char[] chars = Screen.getString(textId).toCharArray();
        this.drawCenteredLine(g, chars, x, y, width, drawFrame);
    }

    public final void drawTextIndex(Graphics g, int textId, int x, int y, boolean drawFrame) {
        char[] chars = Screen.getString(textId).toCharArray();
        this.drawChars(g, chars, x, y, drawFrame);
    }

    public final int measureWidth(char[] chars) {
        int width = 0;
        int prev = -1;
        for (int i : chars) {
            width += this.glyphMetrics[i][2] + this.spacing;
            // A marker and its digit draw one soft-key icon, as in drawChars.
            if (prev == this.softkeyMarker && (i == this.softkey1 || i == this.softkey2 || i == this.softkey3 || i == this.softkey4 || i == this.softkey5)) {
                width += this.softkeyWidth - this.glyphMetrics[prev][2] - this.glyphMetrics[i][2] - this.spacing;
                prev = -1;
            } else {
                prev = i;
            }
        }
        return width - this.spacing;
    }

    private int glyphAdvance(int charIndex) {
        return this.glyphMetrics[charIndex][2] + this.spacing;
    }

    public final void drawHighlighted(Graphics g, int x, int y) {
        this.highlighted = true;
        this.drawText(g, 30, x, y, Screen.width, Screen.height, true);
        this.highlighted = false;
    }

    public final void drawScrollList(Graphics g, int x, int y, int areaWidth, int areaHeight) {
        if (wrappedLines == null) {
            return;
        }
        int lineCount = wrappedLines.length;
        int lh = this.lineHeight;
        int totalHeight = lh * lineCount;
        int maxScroll = totalHeight - areaHeight;

        if (maxScroll > 0) {
            if (Screen.heldKey == -2) {
                if (scrollVelocity < 1024) {
                    scrollVelocity += 128;
                }
            } else if (Screen.heldKey == -1) {
                if (scrollVelocity > -1024) {
                    scrollVelocity -= 128;
                }
            } else if (Screen.scrollInput != 0) {
                scrollVelocity = Screen.scrollInput * 128;
            }
        } else {
            y += (areaHeight - totalHeight) / 2;
            scrollVelocity = 0;
            scrollOffset = 0;
        }

        if (maxScroll > 0) {
            // velocity is fixed point with 8 fractional bits
            scrollOffset += scrollVelocity >> 8;
            if (scrollVelocity > 0) {
                scrollVelocity -= 64;
            } else if (scrollVelocity < 0) {
                scrollVelocity += 64;
            } else {
                scrollVelocity = 0;
            }
            if (scrollOffset < 0) {
                scrollOffset = 0;
                scrollVelocity = 0;
            } else if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
                scrollVelocity = 0;
            }
            if (scrollOffset == 0) {
                Screen.scroller.paintTrack(g, false, true);
            } else if (scrollOffset > 0 && scrollOffset < maxScroll) {
                Screen.scroller.paintTrack(g, true, true);
            } else {
                Screen.scroller.paintTrack(g, true, false);
            }
        }

        GraphicsUtil.saveAltClip(g);
        GraphicsUtil.setClipRect(g, x, y, areaWidth, areaHeight);
        for (int i = 0; i < lineCount; i++) {
            int lineY = y + i * lh - scrollOffset;
            if (lineY > y - lh && lineY < y + areaHeight) {
                this.drawCentered(g, wrappedLines[i], x, lineY, areaWidth, false);
            }
        }
        GraphicsUtil.restoreAltClip(g);
    }

    public static void resetScroll() {
        scrollOffset = 0;
        scrollVelocity = 0;
    }

    public static void releaseLines() {
        if (wrappedLines != null) {
            int count = wrappedLines.length;
            for (int i = 0; i < count; i++) {
                wrappedLines[i] = null;
            }
            wrappedLines = null;
        }
    }

    public final void wrapLines(char[] chars, int maxWidth) {
        try {
            if (wrappedLines != null) {
                return;
            }
            if (chars == null) {
                wrappedLines = new char[1][0];
                return;
            }

            int len = chars.length;

            // first pass counts the lines, second pass fills them
            for (int pass = 0; pass < 2; pass++) {
                int lineWidth = 0;
                int breakPos = -1;
                int scanStart = 0;
                int forceBreak = -1;
                int count = 0;
                int i = 0;

                for (; i < len; i++) {
                    char ch = chars[i];
                    if (ch == '\u0000') {
                        breakPos = i;
                    }
                    if (ch == '\u0001') {
                        forceBreak = 1;
                    }

                    int adv = this.glyphAdvance(ch);

                    if (forceBreak == 1) {
                        lineWidth = maxWidth;
                        breakPos = -1;
                    }

                    lineWidth += adv;

                    if (lineWidth + adv >= maxWidth - adv - 1) {
                        if (breakPos != -1) {
                            if (pass == 1) {
                                wrappedLines[count] = new char[breakPos - scanStart];
                                for (int j = 0; j < breakPos - scanStart; j++) {
                                    wrappedLines[count][j] = chars[scanStart + j];
                                }
                                count++;
                            } else {
                                count++;
                            }
                            scanStart = breakPos + 1;
                            i = scanStart;
                            breakPos = -1;
                        } else {
                            if (pass == 1) {
                                wrappedLines[count] = new char[i - scanStart];
                                for (int j = 0; j < i - scanStart; j++) {
                                    wrappedLines[count][j] = chars[scanStart + j];
                                }
                                count++;
                            } else {
                                count++;
                            }
                            if (forceBreak == 1) {
                                forceBreak = -1;
                                scanStart = i + 1;
                            } else {
                                scanStart = i;
                            }
                        }
                        lineWidth = 0;
                    }
                }

                if (scanStart < i) {
                    if (pass == 1) {
                        wrappedLines[count] = new char[i - scanStart];
                        for (int j = 0; j < i - scanStart; j++) {
                            wrappedLines[count][j] = chars[scanStart + j];
                        }
                        count++;
                    } else {
                        count++;
                    }
                }

                if (pass == 0) {
                    wrappedLines = new char[count][];
                    scrollOffset = 0;
                    scrollVelocity = 0;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void wrapLinesSimple(char[] chars, int maxWidth) {
        try {
            if (wrappedLines != null) {
                return;
            }
            if (chars == null) {
                wrappedLines = new char[1][0];
                return;
            }

            int len = chars.length;

            // first pass counts the lines, second pass fills them
            for (int pass = 0; pass < 2; pass++) {
                int lineWidth = 0;
                int breakPos = -1;
                int scanStart = 0;
                int forceBreak = -1;
                int count = 0;
                int i = 0;

                for (; i < len; i++) {
                    char ch = chars[i];
                    if (ch == '\u0000') {
                        breakPos = i;
                    }
                    if (ch == '\u0001') {
                        forceBreak = 1;
                    }

                    int adv = this.glyphAdvance(ch);

                    if (forceBreak == 1) {
                        lineWidth = maxWidth;
                        breakPos = -1;
                    }

                    lineWidth += adv;

                    if (lineWidth + adv >= maxWidth - adv - 1) {
                        if (breakPos != -1) {
                            if (pass == 1) {
                                wrappedLines[count] = new char[breakPos - scanStart];
                                for (int j = 0; j < breakPos - scanStart; j++) {
                                    wrappedLines[count][j] = chars[scanStart + j];
                                }
                                count++;
                            } else {
                                count++;
                            }
                            scanStart = breakPos + 1;
                            i = scanStart;
                            breakPos = -1;
                        } else {
                            if (pass == 1) {
                                wrappedLines[count] = new char[i - scanStart];
                                for (int j = 0; j < i - scanStart; j++) {
                                    wrappedLines[count][j] = chars[scanStart + j];
                                }
                                count++;
                            } else {
                                count++;
                            }
                            if (forceBreak == 1) {
                                forceBreak = -1;
                                scanStart = i + 1;
                            } else {
                                scanStart = i;
                            }
                        }
                        lineWidth = 0;
                    }
                }

                if (scanStart < i) {
                    if (pass == 1) {
                        wrappedLines[count] = new char[i - scanStart];
                        for (int j = 0; j < i - scanStart; j++) {
                            wrappedLines[count][j] = chars[scanStart + j];
                        }
                        count++;
                    } else {
                        count++;
                    }
                }

                if (pass == 0) {
                    wrappedLines = new char[count][];
                }
            }
        } catch (Exception e) {
        }
    }

    public final char[] stringToIndices(String text) {
        try {
            int len = text.length();
            char[] indices = new char[len];
            for (int i = 0; i < len; i++) {
                int idx = this.charMap.indexOf(text.substring(i, i + 1));
                if (idx == -1) continue;
                indices[i] = (char) idx;
            }
            return indices;
        } catch (Exception e) {
            return new char[1];
        }
    }

    public final String lookupString(int index) {
        try {
            char[] chars = getCharsById(index);
            StringBuffer sb = new StringBuffer();
            for (char ch : chars) {
                sb.append(this.charMap.substring(ch, ch + 1));
            }
            return sb.toString();
        } catch (Exception e) {
            return "ReturnString() ERREURE..." + index;
        }
    }

    public static char[] concat(char[] a, char[] b) {
        int lenA = a.length;
        int lenB = b.length;
        char[] result = new char[lenA + lenB];
        System.arraycopy(a, 0, result, 0, lenA);
        System.arraycopy(b, 0, result, lenA, lenB);
        return result;
    }

    public static char[] getCharsById(int index) {
        return Screen.getString(index).toCharArray();
    }
}
