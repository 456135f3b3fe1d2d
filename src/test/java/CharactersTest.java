/*
 * Exercises the character screen, state 9: cursor movement over a grid of twelve characters,
 * choosing an owned one, and buying one with coins. The choice and the purchase are then read back
 * from the "kb_save" record store. Setup deletes the save, selects character 0 and owns characters
 * 0 and 3.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class CharactersTest
{
    @Before
    public void start() throws Exception
    {
        Phone.start(false);
        CharacterStats.selectedCharacter = 0;
        GameData.ownedCharacters = new boolean[] {true, false, false, true, false, false, false, false, false, false, false, false};
        // From the Play submenu's first entry, UP wraps to its third entry, which opens the
        // character screen.
        Phone.press(Phone.SELECT, Phone.UP, Phone.SELECT);
        assertEquals(9, GameMenu.menuState);
    }

    @Test
    public void theCursorWalksTheGrid() throws Exception
    {
        // Each pair is a key and the cursor expected after it; 56, 54, 52 and 50 are the MIDP key
        // codes of 8, 6, 4 and 2. The trace implies a grid four wide and three tall that stops at
        // its edges: UP on the top row stays at 1, DOWN goes 1 to 5, 8 goes 5 to 9 and then stays,
        // and RIGHT stops at 11.
        int[][] moves = {{Phone.RIGHT, 1}, {Phone.UP, 1}, {Phone.DOWN, 5}, {56, 9}, {56, 9}, {54, 10}, {Phone.RIGHT, 11},
            {Phone.RIGHT, 11}, {52, 10}, {50, 6}, {Phone.LEFT, 5}};
        for(int[] move : moves)
        {
            Phone.press(move[0]);
            assertEquals(move[1], GameMenu.cursor);
        }
        Phone.screen();
        // BACK returns to the Play submenu on its third entry.
        Phone.press(Phone.BACK);
        assertEquals(1, GameMenu.menuState);
        assertEquals(2, GameMenu.cursor);
    }

    @Test
    public void selectChoosesAnOwnedCharacter() throws Exception
    {
        // Three RIGHTs reach character 3, which is owned, so SELECT chooses it instead of offering
        // a sale.
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        assertEquals(3, CharacterStats.selectedCharacter);
        assertEquals(StringTable.get(45), GameData.popupTitle);
        assertEquals(0xffffff, Phone.pixel(Phone.screen(), 22, 160));
        Phone.press(Phone.SELECT);
        // Clearing the field and reading the save back shows the choice was written to the store,
        // as applySelection does.
        CharacterStats.selectedCharacter = 0;
        SaveStore.read("kb_save");
        assertEquals(3, CharacterStats.selectedCharacter);
    }

    @Test
    public void buyingTakesTheCoinsOnlyWhenThereAreEnough() throws Exception
    {
        CharacterStats.coins = 200;
        // Character 1 is not owned, so SELECT shows an offer whose text names the price, 300.
        Phone.press(Phone.RIGHT, Phone.SELECT);
        assertTrue(GameData.popupText.indexOf("300") >= 0);
        // Confirming with 200 coins shows text 55 and neither takes coins nor grants the
        // character.
        Phone.press(Phone.SELECT);
        assertEquals(StringTable.get(55), GameData.popupText);
        assertEquals(200, CharacterStats.coins);
        assertFalse(GameData.ownedCharacters[1]);
        CharacterStats.coins = 500;
        // The first SELECT closes the refusal, the second reopens the offer and BACK cancels it,
        // again with no charge.
        Phone.press(Phone.SELECT, Phone.SELECT, Phone.BACK);
        assertNull(GameData.popupText);
        assertEquals(500, CharacterStats.coins);
        assertFalse(GameData.ownedCharacters[1]);
        // Offer, then confirm: 500 - 300 leaves 200 and the character becomes owned, and the
        // read-back below shows the purchase was saved.
        Phone.press(Phone.SELECT, Phone.SELECT);
        assertEquals(200, CharacterStats.coins);
        assertTrue(GameData.ownedCharacters[1]);
        GameData.ownedCharacters[1] = false;
        SaveStore.read("kb_save");
        assertTrue(GameData.ownedCharacters[1]);
    }
}
