/*
 * Checks the stats screen, state 4, and the number helpers it uses. These group digits in threes
 * with spaces and draw text from the digit font image.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class StatsTest
{
    @Before
    public void start() throws Exception
    {
        Phone.start(false);
    }

    @Test
    public void statsShowsTheKeptStats() throws Exception
    {
        GameData.statValues[0] = 12345;
        GameData.statValues[1] = 10000;
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        assertEquals(4, GameMenu.menuState);
        // 12345 from statValues[0] appears grouped as "12 345".
        assertEquals("12 345", GameData.totalText);
        Phone.screen();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        // Three DOWNs scroll three rows at most and never past the last full page: with 10 lines
        // and 8 visible rows the index stops at 2, and with fewer lines than rows it stays 0.
        assertEquals(Math.max(0, Math.min(3, GameMenu.lineCount - GameMenu.visibleRows)), GameMenu.scrollIndex);
        Phone.screen();
        Phone.press(Phone.BACK);
        assertEquals(0, GameMenu.menuState);
        assertEquals(3, GameMenu.cursor);
    }

    @Test
    public void numbersAreGroupedAndDrawnInTheDigitFont() throws Exception
    {
        assertEquals("1 234 567", Painter.formatNumber(1234567));
        assertEquals("999", Painter.formatNumber(999));
        assertEquals("1 000", Painter.formatNumber(1000));
        // The digit font holds ten equal glyphs side by side, so each cell is a tenth of the
        // image's width.
        Image font = GameData.loadImage("/img/digits");
        int w = font.getWidth() / 10;
        Image image = Image.createImage(60, font.getHeight());
        Painter.g = image.getGraphics();
        // On a fresh mutable image, which MIDP fills with white, "10 2" should ink cells 0, 1 and
        // 3 and leave cell 2 blank, so a space advances one glyph width, and nothing is drawn past
        // cell 3.
        Painter.drawBitmapText(font, "10 2", 0, 0, 20, 0);
        assertTrue(inked(image, 0, w) && inked(image, w, 2 * w) && inked(image, 3 * w, 4 * w));
        assertFalse(inked(image, 2 * w, 3 * w) || inked(image, 4 * w, 60));
    }

    /**
     * Tells whether any pixel, over the full height, between column from (inclusive) and column to
     * (exclusive) is not white.
     */
    static boolean inked(Image image, int from, int to)
    {
        int[] rgb = new int[(to - from) * image.getHeight()];
        image.getRGB(rgb, 0, to - from, from, 0, to - from, image.getHeight());
        for(int p : rgb)
        {
            if((p & 0xffffff) != 0xffffff)
            {
                return true;
            }
        }
        return false;
    }
}
