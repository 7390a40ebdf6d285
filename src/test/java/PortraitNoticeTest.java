import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * On a screen that is not 240 wide, the game's screens give way to a notice: dark text on white.
 */
public class PortraitNoticeTest {
    @Test
    public void aLandscapeScreenShowsTheNoticeInsteadOfTheMenu() throws Exception {
        // 320 wide: landscape, so not the 240 the game needs.
        Emulator game = new Emulator(320, 240);
        // State 1 is the menu; the notice is painted in its place.
        Emulator.waitUntil("the menu is reached", () -> game.get("state") == 1);
        Image screen = Image.createImage(320, 240);
        game.canvas.paint(screen.getGraphics());
        int[] pixels = new int[320 * 240];
        screen.getRGB(pixels, 0, 320, 0, 0, 320, 240);
        // The pixel at x 5, y 5 is index 5 * 320 + 5; the mask drops alpha.
        assertEquals("white, not the menu's background", 0xFFFFFF, pixels[5 * 320 + 5] & 0xFFFFFF);
        int dark = 0;
        for (int pixel : pixels) {
            if ((pixel & 0xFFFFFF) == 0) {
                ++dark;
            }
        }
        // More than 100 pure black pixels count as text.
        assertTrue("the notice's text", dark > 100);
    }
}
