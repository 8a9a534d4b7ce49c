/*
 * Checks the drawing helpers most screens use: an image region cut where it reaches past the
 * image's edge, the four frames of a hit spark, and empty or missing text. Images of four
 * one-pixel coloured rows make each check a single pixel read. The MIDlet is started once first,
 * as Screen.font exists only after Screen's constructor runs.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** What every screen rests on: image regions cut at the image's edge, the animation frames, texts. */
public class DrawingTest {
    /**
     * One colour per row, so a pixel's colour tells which row of the image was drawn there.
     */
    private static final int[] BANDS = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00};

    @BeforeClass
    public static void startAtTheMainMenu() throws Exception {
        Emulator.startAtTheMainMenu();
    }

    /** A 4x4 image of four one-pixel rows, one colour each. */
    private static Image bands() {
        Image image = Image.createImage(4, 4);
        Graphics g = image.getGraphics();
        for (int i = 0; i < 4; i++) {
            g.setColor(BANDS[i]);
            g.fillRect(0, i, 4, 1);
        }
        return image;
    }

    /**
     * The mask drops the alpha byte so the result compares with the plain colours in BANDS.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void aRegionReachingPastTheTopLeftOfTheImageDrawsItsVisiblePartInPlace() {
        Image screen = Image.createImage(10, 10);
        // the region starts 2 pixels left of and above the image: its image part lands at 4,4
        GraphicsUtil.drawImageRegion(screen.getGraphics(), bands(), 2, 2, -2, -2, 4, 4);
        // Region cells that fall outside the source image draw nothing, so the new image's white
        // shows through.
        assertEquals(0xFFFFFF, pixel(screen, 2, 2));
        assertEquals(BANDS[0], pixel(screen, 4, 4));
        assertEquals(BANDS[1], pixel(screen, 5, 5));
    }

    @Test
    public void aHitsSparkShowsTheFourFramesOfItsImageInTurn() {
        Image screen = Image.createImage(10, 10);
        GameState.graphics = screen.getGraphics();
        ImageAssets.burstImage = bands();
        GameState.frozen = false;
        // Clearing first means burst slot 0 is the spark just added.
        Particles.clear();
        Particles.addBurst(0, 0);
        for (int frame = 0; frame < 4; frame++) {
            GameState.frameCounter = 0;
            Particles.drawBursts();
            assertEquals(BANDS[frame], pixel(screen, 0, 0));
            // Drawing at an even then an odd frameCounter moves the spark on by one frame, so
            // frame f shows band f at 0,0.
            GameState.frameCounter = 1;
            Particles.drawBursts();
        }
        // After the four frames the slot's frame is back to 0.
        assertEquals(0, Particles.burstFrame[0]);
    }

    @Test
    public void anEmptyMessageAndAMissingTextAreShownAsNothing() {
        MessagePanel.pendingType = 0;
        MessagePanel.setText("");
        assertEquals("", MessagePanel.message);
        Graphics g = Image.createImage(240, 320).getGraphics();
        // Released before and after, so lines wrapped by other tests neither show here nor remain
        // afterwards; a null text and the draw must not throw.
        BitmapFont.releaseLines();
        Screen.font.wrapLines(null, 200);
        Screen.font.drawScrollList(g, 0, 0, 200, 100);
        BitmapFont.releaseLines();
    }
}
