/*
 * Tests the options screen, state 2, which holds two switches: flag 0 decides whether sounds play
 * and flag 1 whether cursor moves click. It also checks saving on BACK and reading that save on a
 * fresh start. Setup turns both flags on, so each test begins with sound and clicks enabled.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class OptionsTest
{
    @Before
    public void start() throws Exception
    {
        Phone.start(false);
        GameData.optionFlags[0] = GameData.optionFlags[1] = true;
        Phone.press(Phone.RIGHT, Phone.SELECT);
        assertEquals(2, GameMenu.menuState);
        Phone.screen();
    }

    @Test
    public void switchesFlipAndSoundFollowsThem() throws Exception
    {
        // Stopping sounds first lets the player field show whether the next key press started one.
        GameData.stopSounds();
        // SELECT flips switch 0 off, which plays nothing; LEFT then flips it back on, which plays
        // sound 0.
        Phone.press(Phone.SELECT);
        assertFalse(GameData.optionFlags[0]);
        assertNull("sound off plays nothing", SoundPlayer.getInstance().player);
        Phone.press(Phone.LEFT);
        assertTrue(GameData.optionFlags[0]);
        assertNotNull("sound on plays sound 0", SoundPlayer.getInstance().player);
        // RIGHT also flips the switch under the cursor, here switch 1.
        Phone.press(Phone.DOWN, Phone.RIGHT);
        assertEquals(1, GameMenu.cursor);
        assertFalse(GameData.optionFlags[1]);
        Phone.screen();
        GameData.stopSounds();
        // With sound on but clicks off, moving the cursor must start no sound.
        Phone.press(Phone.UP);
        assertEquals(0, GameMenu.cursor);
        assertNull("key clicks off", SoundPlayer.getInstance().player);
    }

    @Test
    public void backSavesWhatASecondStartReadsBack() throws Exception
    {
        CharacterStats.coins = 77;
        CharacterStats.selectedCharacter = 4;
        GameData.ownedCharacters[4] = GameData.unlockedItems[2] = true;
        GameData.statValues[3] = 9;
        // SELECT turns sound off, and BACK writes the state to the save before returning to the
        // main menu.
        Phone.press(Phone.SELECT, Phone.BACK);
        assertEquals(0, GameMenu.menuState);
        GameData.optionFlags[0] = GameData.ownedCharacters[4] = GameData.unlockedItems[2] = false;
        CharacterStats.coins = CharacterStats.selectedCharacter = GameData.statValues[3] = 0;
        // start(true) restarts the MIDlet with the save kept, so the values cleared above can come
        // back only from the store.
        Phone.start(true);
        assertFalse(GameData.optionFlags[0]);
        assertEquals(77, CharacterStats.coins);
        assertEquals(4, CharacterStats.selectedCharacter);
        assertTrue(GameData.ownedCharacters[4] && GameData.unlockedItems[2]);
        assertEquals(9, GameData.statValues[3]);
    }

    @Test
    public void anUnreadableSaveLeavesTheDefaults() throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore("kb_save", true);
        // A three-byte record that cannot be read as a save; start(true) must then leave both
        // flags as setup set them.
        rs.addRecord(new byte[] {0, 0, 0}, 0, 3);
        rs.closeRecordStore();
        Phone.start(true);
        assertTrue(GameData.optionFlags[0] && GameData.optionFlags[1]);
    }
}
