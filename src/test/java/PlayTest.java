/*
 * Covers the Play submenu, state 1, with three entries: new game, awards and characters. It also
 * covers the return to the main menu from a game. Setup deletes the save and turns sound on.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class PlayTest
{
    @Before
    public void start() throws Exception
    {
        Phone.start(false);
        GameData.optionFlags[0] = true;
    }

    @Test
    public void playSubmenuWrapsAndOpensAwardsAndCharacters() throws Exception
    {
        GameData.optionFlags[1] = false;
        GameData.stopSounds();
        Phone.press(Phone.SELECT);
        assertEquals(1, GameMenu.menuState);
        // Clicks are off, so the player being set shows the sound came from entering the submenu,
        // not from a key click.
        assertNotNull("entering Play with the sound on plays sound 0", SoundPlayer.getInstance().player);
        Phone.screen();
        // Three DOWNs wrap from 0 back to 0, and UP wraps to the last entry, 2.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(0, GameMenu.cursor);
        Phone.press(Phone.UP);
        assertEquals(2, GameMenu.cursor);
        Phone.press(Phone.BACK);
        assertEquals(0, GameMenu.menuState);
        assertEquals(0, GameMenu.cursor);
        Phone.press(Phone.SELECT, Phone.DOWN, Phone.SELECT);
        assertEquals(8, GameMenu.menuState);
        Phone.press(Phone.BACK);
        assertEquals(1, GameMenu.menuState);
        assertEquals(1, GameMenu.cursor);
        CharacterStats.selectedCharacter = 3;
        // The character screen opens with its cursor on the selected character, 3.
        Phone.press(Phone.DOWN, Phone.SELECT);
        assertEquals(9, GameMenu.menuState);
        assertEquals(3, GameMenu.cursor);
        Phone.press(Phone.BACK);
        assertEquals(2, GameMenu.cursor);
    }

    @Test
    public void newGameShowsTheStandInAndBackDrawsTheMenuAgain() throws Exception
    {
        GameData.gameMode = 4;
        CharacterStats.coins = 120;
        GameData.ownedCharacters[2] = true;
        // Starting a game drops the menu instance and its header image and resets gameMode to 0,
        // but leaves coins and owned characters alone; the game screen paints black at (5,5).
        Phone.press(Phone.SELECT, Phone.SELECT);
        assertNull(GameMenu.getInstance());
        assertNull(GameData.headerImage);
        assertEquals(0, GameData.gameMode);
        assertEquals(120, CharacterStats.coins);
        assertTrue(GameData.ownedCharacters[2]);
        assertEquals(0, Phone.pixel(Phone.screen(), 5, 5));
        // SELECT during the game leaves the menu closed; BACK rebuilds it on the main menu.
        Phone.press(Phone.SELECT);
        assertNull(GameMenu.getInstance());
        Phone.press(Phone.BACK);
        assertEquals(0, GameMenu.menuState);
        assertEquals(0x9fd3f0, Phone.pixel(Phone.screen(), 5, 100));
        // Reopening the Play submenu must still paint without throwing.
        Phone.press(Phone.SELECT);
        Phone.screen();
    }
}
