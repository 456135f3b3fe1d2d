/*
 * Covers the text screens reached from the main menu: help topics with scrolling and placeholder
 * substitution, the about text, and the more-games page that hands a link to the phone. It also
 * tests the word wrapping and string helpers behind these screens. Setup enables the extra menu
 * item and turns alt mode off.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;

public class TextScreensTest
{
    @Before
    public void start() throws Exception
    {
        Phone.start(false);
        DeviceInfo.extraItemEnabled = true;
        DeviceInfo.altMode = false;
    }

    /**
     * Reads a private static field of GameMenu by reflection, to reach state the class does not
     * expose.
     */
    static Object field(String name) throws Exception
    {
        Field f = GameMenu.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void helpTopicsWrapAndScroll() throws Exception
    {
        // Item 2 opens help on the topic titled 24, and LEFT wraps back to the last topic, 38.
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        assertEquals(3, GameMenu.menuState);
        assertEquals(StringTable.get(24), field("title"));
        Phone.press(Phone.LEFT);
        assertEquals(StringTable.get(38), field("title"));
        String text = field("wrappedLines").toString();
        // With the extra item on, this topic's text carries DeviceInfo.getInfoString(), and none
        // of the (XX) or (YY) placeholders remain.
        assertTrue(text, text.contains(DeviceInfo.getInfoString()) && !text.contains("(XX)") && !text.contains("(YY)"));
        // 54 is the MIDP code of '6'; four presses step forward from the last topic to the one
        // titled 30, which is long enough to scroll.
        Phone.press(54, 54, 54, 54);
        assertEquals(StringTable.get(30), field("title"));
        Phone.screen();
        assertTrue(GameMenu.lineCount > GameMenu.visibleRows);
        // Pressing '8' once per line overshoots, proving that scrolling stops at lineCount -
        // visibleRows, the last full page.
        for(int i = 0; i < GameMenu.lineCount; i++)
        {
            Phone.press(56);
        }
        assertEquals(GameMenu.lineCount - GameMenu.visibleRows, GameMenu.scrollIndex);
        Phone.screen();
        Phone.press(Phone.UP);
        assertEquals(GameMenu.lineCount - GameMenu.visibleRows - 1, GameMenu.scrollIndex);
        Phone.press(Phone.BACK);
        assertEquals(2, GameMenu.cursor);
    }

    @Test
    public void withoutTheMoreGamesItemHelpDropsItsPlaceholders() throws Exception
    {
        // Without the extra item, the placeholders and the info string are all removed from the
        // text.
        DeviceInfo.extraItemEnabled = false;
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT, Phone.LEFT);
        String text = field("wrappedLines").toString();
        assertFalse(text, text.contains("(XX)") || text.contains("(YY)") || text.contains(DeviceInfo.getInfoString()));
    }

    @Test
    public void aboutShowsItsText() throws Exception
    {
        // Three LEFTs go 0, 6, 5, 4, and item 4 opens the about text, state 5.
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.SELECT);
        assertEquals(5, GameMenu.menuState);
        assertEquals(StringTable.get(40), field("title"));
        assertTrue(GameMenu.lineCount > 1);
        Phone.screen();
    }

    @Test
    public void moreGamesOpensThePageInTheBrowser() throws Exception
    {
        final StringBuffer said = new StringBuffer();
        // MicroEmulator reports the opened link through its Message listeners, so the test
        // collects the message texts.
        Message.addListener((level, title, text, thrown) -> said.append(text));
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.SELECT);
        assertEquals(6, GameMenu.menuState);
        Phone.screen();
        Phone.press(Phone.SELECT);
        // The report arrives on another thread, so the test polls for up to two seconds.
        for(int i = 0; i < 100 && said.length() == 0; i++)
        {
            Thread.sleep(20);
        }
        assertTrue(said.toString(), said.toString().contains("http://localhost/games"));
        // BACK leaves the page for the main menu with the cursor still on item 5.
        Phone.press(Phone.BACK);
        assertEquals(0, GameMenu.menuState);
        assertEquals(5, GameMenu.cursor);
    }

    @Test
    public void wrapsAtWordsAndReplacesTokens()
    {
        String s = "one two three four five six seven eight nine ten eleven twelve";
        // Each wrapped line must fit in 60 pixels in font 1, and joining the lines with single
        // spaces must give the input back, so breaks fall only at spaces and each break uses up
        // one.
        Vector lines = Painter.wrapText(s, 60, (byte)1);
        StringBuffer joined = new StringBuffer();
        for(int i = 0; i < lines.size(); i++)
        {
            String line = (String)lines.elementAt(i);
            assertTrue(line, FontManager.getInstance().getFont(1).stringWidth(line) <= 60);
            joined.append(i > 0 ? " " : "").append(line);
        }
        assertTrue(lines.size() > 2);
        assertEquals(s, joined.toString());
        // A single word wider than the width is not split: "a" fills one line and the hyphenated
        // word fills the other.
        assertEquals(2, Painter.wrapText("a " + s.replace(' ', '-'), 60, (byte)1).size());
        // replace substitutes every occurrence, not just the first.
        assertEquals("x(X)y(X)", Painter.replace("x(Y)y(Y)", "(Y)", "(X)"));
        Painter.g = Image.createImage(240, 20).getGraphics();
        // extractToken gives "5" for the text after "$" in "coins $5 here", and an empty string
        // when the marker is absent.
        assertEquals("5", Painter.extractToken("coins $5 here", "$", 0));
        assertEquals("", Painter.extractToken("coins", "$", 0));
    }
}
