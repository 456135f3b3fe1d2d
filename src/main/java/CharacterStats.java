public final class CharacterStats
{
    public static int coins;
    public static int selectedCharacter;
    // 0-5 stars of each of the twelve characters
    public static byte[] strengthLevels = {3, 2, 4, 3, 5, 2, 4, 3, 3, 1, 5, 4};
    public static byte[] speedLevels = {3, 4, 2, 3, 1, 5, 3, 4, 3, 5, 2, 4};
    public static byte[] skillLevels = {2, 3, 3, 4, 3, 3, 4, 4, 5, 4, 4, 5};

    // keeps the selected character in the save
    public static final void applySelection()
    {
        SaveStore.write("kb_save");
    }
}
