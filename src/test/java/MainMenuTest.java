/*
 * Walks the main menu, state 0, in the running game. It covers left/right cursor wrap over seven
 * items, or six when DeviceInfo.extraItemEnabled is off, and opening an entry. It also covers the
 * exit confirmation, state 7, including the extra page that alt mode shows first.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest
{
    @Before
    public void start() throws Exception
    {
        Phone.start(false);
        DeviceInfo.altMode = false;
        DeviceInfo.extraItemEnabled = true;
    }

    @Test
    public void walksTheMainMenuAndOpensAnItem() throws Exception
    {
        assertEquals(0, GameMenu.menuState);
        // 0x9fd3f0 at (5,100) is the main menu's background colour, which PlayTest checks again
        // after a game.
        assertEquals(0x9fd3f0, Phone.pixel(Phone.screen(), 5, 100));
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, GameMenu.cursor);
        Phone.press(Phone.LEFT);
        assertEquals(1, GameMenu.cursor);
        Phone.press(Phone.SELECT);
        assertEquals(2, GameMenu.menuState);
        // Opening an entry hides the button bar at first; screen() waits up to two seconds for it
        // to reappear, and by then the button animation has reached step 10.
        assertTrue(GameData.menuHidden);
        Phone.screen();
        assertFalse(GameData.menuHidden);
        assertEquals(10, GameData.buttonAnimStep);
    }

    @Test
    public void wrapsAndHidesTheMoreGamesItem() throws Exception
    {
        // With the extra item, LEFT from 0 wraps to 6; with the item disabled, the same press
        // lands on 5.
        Phone.press(Phone.LEFT);
        assertEquals(6, GameMenu.cursor);
        Phone.press(Phone.RIGHT);
        assertEquals(0, GameMenu.cursor);
        DeviceInfo.extraItemEnabled = false;
        Phone.press(Phone.LEFT);
        assertEquals(5, GameMenu.cursor);
        Phone.screen();
        // FIRE on item 5 leads to state 7, the same state that BACK reaches in the next test.
        Phone.press(Phone.FIRE);
        assertEquals(7, GameMenu.menuState);
    }

    @Test
    public void exitAsksAndNoGoesBack() throws Exception
    {
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.BACK);
        assertEquals(7, GameMenu.menuState);
        Phone.screen();
        // 35 is the MIDP code of '#', which declines and returns to the main menu with the cursor
        // where it was; 42, '*', confirms and the MIDlet ends.
        Phone.press(35);
        assertEquals(0, GameMenu.menuState);
        assertEquals(3, GameMenu.cursor);
        Phone.press(Phone.BACK, 42);
        assertTrue(Phone.exited());
    }

    @Test
    public void altModeShowsTheExtraPageBeforeLeaving() throws Exception
    {
        DeviceInfo.altMode = true;
        // In alt mode, confirming the exit first shows a page of text while the MIDlet stays
        // current, and only the next SELECT ends it.
        Phone.press(Phone.BACK, Phone.SELECT);
        assertTrue(GameData.extraPageShown);
        assertTrue(GameMenu.lineCount > 1);
        Phone.screen();
        assertSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        Phone.press(Phone.SELECT);
        assertTrue(Phone.exited());
    }
}
