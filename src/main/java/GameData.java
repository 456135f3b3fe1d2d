/*
 * Shared state of the menu and popups, all in static fields: screen sizes, theme colours, the
 * menu's images and strings, options, owned characters, stats and the open popup. loadResources
 * fills the images and strings; showMenu calls it and starts the menu, while startGame hands over
 * to the game screen. A popup is open while popupText is non-null; GameCanvas then sends select
 * and back to popupKey, and paintOverlay draws it. A purchase changes coins and ownedCharacters
 * and is written through SaveStore at once.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameData
{
    /**
     * GameCanvas sets each display field and its screen twin to the same canvas size.
     */
    public static int displayWidth;
    public static int displayHeight;
    public static int screenWidth;
    public static int screenHeight;
    public static int displayCenterX;
    public static int screenCenterX;

    /**
     * Each colour array holds one entry, so 0 is the only index they take.
     */
    public static int themeIndex = 0;
    public static int[] backgroundColors = {0x9fd3f0};
    public static int[] barColors = {0x6b4423};
    public static int[] barLineColors = {0xc98b46};
    public static int[] scrollbarColors = {0x6b4423};
    public static Image headerImage;
    public static Image switchImage;
    public static Image selectorImage;
    public static Image logoImage;
    public static Image gridButtonImage;
    public static Image gridButtonSelectedImage;
    public static Image frameImage;
    public static Image characterSlotImage;
    public static Image lockImage;
    public static Image statsRowImage;
    public static Image[] ratingImages = new Image[6];
    public static Image[] backdropImages;
    public static Image sideArrowImage;
    public static Image arrowImage;
    public static Image buttonBarImage;
    public static Image numberFont;

    public static String[] menuTitles;
    public static String[] itemLabels;
    public static String[] switchLabels;
    public static String[] statsLabels;

    public static boolean menuHidden;
    public static int buttonAnimStep;
    public static boolean quitPending;
    public static boolean extraPageShown;
    public static boolean singleSoftKey;
    public static boolean shiftButtons;
    public static int gameMode;
    public static int exitDelay;
    public static int popupSelection;
    /**
     * Option 0 turns all sounds on and option 1 the key click, as SoundPlayer.play reads them;
     * both start on and are saved.
     */
    public static boolean[] optionFlags = {true, true};
    public static boolean[] unlockedItems = new boolean[6];
    /**
     * Only the first of the twelve characters is owned until a save is read or a purchase is made.
     */
    public static boolean[] ownedCharacters = {true, false, false, false, false, false, false, false, false, false, false, false};
    public static int[] statValues = new int[6];
    public static String totalText = "";
    public static String infoText = "";
    public static String extraText = "";
    public static String titleArgument = "";

    public static String popupTitle;
    public static String popupText;
    public static int popupKeys;
    /**
     * The answer's effect: 6 buys the character under GameMenu.cursor, as popupKey shows.
     */
    public static int popupAction;

    /**
     * Adds ".png" to the path. A missing or unreadable image throws a RuntimeException carrying
     * the name.
     */
    public static final Image loadImage(String name)
    {
        try
        {
            return Image.createImage(name + ".png");
        }
        catch(IOException e)
        {
            throw new RuntimeException(name);
        }
    }

    private static String[] strings(int first, int count)
    {
        String[] s = new String[count];
        for(int i = 0; i < count; i++)
        {
            s[i] = StringTable.get(first + i);
        }
        return s;
    }

    public static final void loadResources()
    {
        headerImage = loadImage("/img/header");
        switchImage = loadImage("/img/switch");
        selectorImage = loadImage("/img/selector");
        logoImage = loadImage("/img/logo");
        gridButtonImage = loadImage("/img/grid");
        gridButtonSelectedImage = loadImage("/img/grid_on");
        frameImage = loadImage("/img/frame");
        characterSlotImage = loadImage("/img/slots");
        lockImage = loadImage("/img/lock");
        statsRowImage = loadImage("/img/row");
        // The star image goes only into the slot of the current theme.
        ratingImages[themeIndex] = loadImage("/img/star");
        backdropImages = new Image[] {loadImage("/img/hill")};
        sideArrowImage = loadImage("/img/side_arrow");
        arrowImage = loadImage("/img/arrow");
        buttonBarImage = loadImage("/img/bar");
        numberFont = loadImage("/img/digits");
        // Sprite group 5 holds one frame, the coin, which extractToken draws for a "$5" marker.
        SpriteSheet.images[5] = new Image[] {loadImage("/img/coin")};
        menuTitles = strings(2, 7);
        itemLabels = strings(9, 11);
        switchLabels = strings(20, 2);
        statsLabels = strings(22, 2);
    }

    // the menu, with its resources, after the start or the game screen
    public static final void showMenu()
    {
        // Every call reloads all images and strings. It runs at start, and also when back leaves
        // the game screen after startGame has called GameMenu.unloadResources.
        loadResources();
        GameMenu.initialize();
        GameMenu.setState((byte)0);
        // Cleared only after the menu is set up, so until then the paint thread keeps drawing the
        // game screen.
        GameMenu.transitioning = false;
    }

    public static final boolean hasFlag(int i)
    {
        return optionFlags[i];
    }

    public static final void onSubMenuEnter()
    {
        SoundPlayer.getInstance().play(0);
    }

    // the button bar; once the menu leaves the main screen it opens upwards into the panel behind the screen's items
    public static final void drawButtons(int x, int y, int w, int h, int buttonH, int labelY, boolean dimmed)
    {
        // The rectangle ends at y + buttonH and reaches h pixels up; dimmed gives a light fill
        // instead of the theme colour. Anchor 17 is top and horizontal centre.
        Painter.fillRect(x, y + buttonH - h, w, h, dimmed ? 0xf0e0c0 : barColors[themeIndex]);
        Painter.drawImage(buttonBarImage, x + w / 2, labelY, 17);
    }

    public static final void showMessage(String s, int dy, boolean centered)
    {
        // Centred text is anchored at the screen centre, and other text 20 pixels from the left.
        // Lines wrap to the width less 40 and stack one line height apart, starting 15 pixels plus
        // dy below the header.
        int x = centered ? displayCenterX : 20;
        int y = GameMenu.getInstance().headerBottom + 15 + dy;
        Vector lines = Painter.wrapText(s, displayWidth - 40, (byte)1);
        int h = Painter.selectFont((byte)1);
        for(int i = 0; i < lines.size(); i++)
        {
            Painter.drawText((String)lines.elementAt(i), x, y + i * h, (byte)1, centered ? 17 : 20);
        }
    }

    /**
     * Replaces any open popup; paintOverlay and popupKey read its keys and action.
     */
    private static void openPopup(String title, String text, int keys, int action)
    {
        popupTitle = title;
        popupText = text;
        popupKeys = keys;
        popupAction = action;
    }

    public static final void showPopup(int textId, int keys, int action)
    {
        openPopup(null, StringTable.get(textId), keys, action);
    }

    public static final void showTextPopup(int titleId, String text, int keys, int action)
    {
        openPopup(StringTable.get(titleId), text, keys, action);
    }

    public static final void showReplacedPopup(int textId, String find, String replacement, int keys, int action)
    {
        // Every occurrence of find in the line is replaced before the popup opens.
        openPopup(null, Painter.replace(StringTable.get(textId), find, replacement), keys, action);
    }

    // the open popup, its text framed by a margin of the given size, with its soft keys in the bottom bar
    public static final void paintOverlay(int margin)
    {
        if(popupText == null)
        {
            return;
        }
        Vector lines = Painter.wrapText(popupText, screenWidth - 40 - 2 * margin, (byte)1);
        int h = Painter.selectFont((byte)1);
        // With three lines, a title, line height 15 and margin 5, the box is 4 * 15 + 10 = 70
        // pixels high, so on a 320-pixel screen y = 125.
        int boxH = (lines.size() + (popupTitle == null ? 0 : 1)) * h + 2 * margin;
        int y = (screenHeight - boxH) / 2;
        Painter.fillRect(20, y, screenWidth - 40, boxH, 0xffffff);
        Painter.drawRect(20, y, screenWidth - 40, boxH, barLineColors[themeIndex]);
        y += margin;
        if(popupTitle != null)
        {
            Painter.drawText(popupTitle, screenCenterX, y, (byte)0, 17);
            y += h;
        }
        for(int i = 0; i < lines.size(); i++)
        {
            Painter.drawText((String)lines.elementAt(i), screenCenterX, y + i * h, (byte)1, 17);
        }
        // A key setting of 1 passes 1 to the menu panel, and any other setting passes 0.
        GameMenu.showMenuPanel(popupKeys == 1 ? 1 : 0);
    }

    // keys while a popup is open: select answers yes, back no; either closes it
    public static final void popupKey(int key)
    {
        // Any other key leaves the popup open.
        if(key != 8 && key != -8)
        {
            return;
        }
        popupSelection = key == 8 ? 1 : 0;
        // The popup is closed before the action runs, so the not-enough-coins popup opened below
        // stays open.
        popupText = null;
        if(popupAction != 6 || popupSelection == 0)
        {
            return;
        }
        // This is the price of the character under the cursor. With 500 coins and a price of 300,
        // the player keeps 200, owns the character, and the save is written at once. With too few
        // coins, text 55 is shown with one key and no action.
        int price = GameMenu.priceTable[GameMenu.cursor];
        if(CharacterStats.coins < price)
        {
            showPopup(55, 1, 0);
            return;
        }
        CharacterStats.coins -= price;
        ownedCharacters[GameMenu.cursor] = true;
        SaveStore.write("kb_save");
    }

    public static final void startGame()
    {
        // From here on, paint draws the game screen and only back is handled.
        GameMenu.transitioning = true;
        GameMenu.unloadResources();
    }

    public static final void resetGame()
    {
        gameMode = 0;
    }

    public static final void resumeGame()
    {
        quitPending = false;
    }

    public static final void stopGame()
    {
        stopSounds();
        // The canvas loop ends after its current tick; sounds are stopped first.
        GameMidlet.instance.canvas.running = false;
    }

    public static final void stopSounds()
    {
        SoundPlayer.getInstance().stop();
    }

    public static final void requestExit()
    {
        quitPending = true;
    }

    public static final void confirmSelection()
    {
        // Outside menu state 6, select asks to quit. In state 6 the information URL is opened
        // through the platform, and any failure is ignored.
        if(GameMenu.menuState != 6)
        {
            requestExit();
            return;
        }
        try
        {
            GameMidlet.instance.platformRequest(DeviceInfo.getInfoString());
        }
        catch(Exception e) { }
    }

    public static final void exitApp()
    {
        GameMidlet.instance.notifyDestroyed();
    }

    public static final void loadStats()
    {
        // Only the first stat becomes text, so 1234567 shows as "1 234 567".
        totalText = Painter.formatNumber(statValues[0]);
    }
}
