/*
 * Drives the awards screen of the running game through key presses. It checks the lock drawn over
 * locked entries, cursor wrap, the return to the Play submenu and how an open popup takes the
 * keys. Each test starts from a deleted save, with six award flags of which only index 1 is
 * unlocked, and with the awards list open.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class AwardsTest
{
    @Before
    public void start() throws Exception
    {
        Phone.start(false);
        GameData.unlockedItems = new boolean[] {false, true, false, false, false, false};
        // SELECT opens the Play submenu, DOWN moves to its second entry and SELECT enters the
        // awards screen, state 8.
        Phone.press(Phone.SELECT, Phone.DOWN, Phone.SELECT);
        assertEquals(8, GameMenu.menuState);
    }

    /**
     * Counts the pixels of a full 240x320 screen whose RGB, with alpha masked off, equals colour.
     */
    static int count(Image image, int colour)
    {
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        int n = 0;
        for(int p : rgb)
        {
            n += (p & 0xffffff) == colour ? 1 : 0;
        }
        return n;
    }

    @Test
    public void lockedAwardsCarryALockAndTheListWraps() throws Exception
    {
        Image lock = GameData.lockImage;
        // This is the baseline with only award 1 unlocked; locking it must add exactly one lock
        // image's area of 0x555555 pixels, so every lock pixel has that colour and nothing else on
        // screen changes.
        int five = count(Phone.screen(), 0x555555);
        GameData.unlockedItems[1] = false;
        assertEquals(lock.getWidth() * lock.getHeight(), count(Phone.screen(), 0x555555) - five);
        // From entry 0, UP wraps to the last of the six entries, 5, and two DOWNs wrap through 0
        // to 1.
        Phone.press(Phone.UP);
        assertEquals(5, GameMenu.cursor);
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(1, GameMenu.cursor);
        // BACK returns to the Play submenu with its cursor on the awards entry it came from.
        Phone.press(Phone.BACK);
        assertEquals(1, GameMenu.menuState);
        assertEquals(1, GameMenu.cursor);
    }

    @Test
    public void popupsTakeTheKeysUntilClosed() throws Exception
    {
        Phone.press(Phone.SELECT);
        assertEquals(StringTable.get(56), GameData.popupText);
        // Pixel (22,160) is white while the popup is drawn over the list, and is not white after
        // it closes.
        assertEquals(0xffffff, Phone.pixel(Phone.screen(), 22, 160));
        // While the popup is open, DOWN must not move the list cursor.
        Phone.press(Phone.DOWN);
        assertEquals(0, GameMenu.cursor);
        Phone.press(Phone.SELECT);
        assertNull(GameData.popupText);
        assertNotEquals(0xffffff, Phone.pixel(Phone.screen(), 22, 160));
        Phone.press(Phone.DOWN, Phone.SELECT);
        assertEquals(StringTable.get(57), GameData.popupText);
        // Award 1 is unlocked, so its popup shows text 57 and takes no extra keys (popupKeys is
        // 0), yet BACK still closes it and leaves the awards screen open.
        assertEquals(0, GameData.popupKeys);
        // Painting with the popup open must not throw; screen() turns a paint failure into an
        // AssertionError.
        Phone.screen();
        Phone.press(Phone.BACK);
        assertNull(GameData.popupText);
        assertEquals(8, GameMenu.menuState);
    }
}
