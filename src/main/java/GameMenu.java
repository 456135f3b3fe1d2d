/*
 * Draws and drives a menu system with one screen at a time, chosen by menuState: 0 is the main
 * selector, 1 and 2 are row lists, 3, 5, 6 and 7 show text or messages, 4 is a stats panel, 8 is
 * an unlock list and 9 is a 4x3 character grid. setState switches screens; refreshLayout derives
 * the row count and a label offset from a per-state table and prepares any wrapped text. paint
 * redraws the background, then either the selector or the row list or the state's own content,
 * then footer hints. handleKey turns keys into cursor moves, scrolling, handleSelect or
 * handleBack, and those call setState again. Text pages share wrappedLines, lineCount, scrollIndex
 * and visibleRows; visibleRows is only assigned during drawing, so scroll limits come from the
 * last painted frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameMenu
{
    /**
     * Wrapped body lines built by prepareText from the current page string and read line by line
     * in drawTextLines.
     */
    private static Vector wrappedLines;
    public static boolean wideScreen;
    /**
     * Current screen id; refreshLayout indexes its 12-entry count table with it, so only 0 to 11
     * are valid.
     */
    public static byte menuState;
    /**
     * Row count of the current state from refreshLayout; when it is 0 the state draws its own
     * content instead of a row list.
     */
    private static byte itemCount;
    /**
     * True only for states 1 to 7, which draw the header image and title.
     */
    private static boolean showHeader;
    /**
     * Only value 0 is drawn by the stats panel and scrolled by the keys.
     */
    public static byte subState;
    /**
     * Cursor recorded by setState when leaving a state below 8 (0 when leaving 8 or 9);
     * resolveSlot hands it back on return.
     */
    private static byte savedCursor;
    public static byte cursor = 0;
    /**
     * Set by resolveSlot; callers copy it into cursor right after setState.
     */
    public static byte pendingCursor;
    /**
     * Sum of the row counts of all states before menuState; minus 7 it gives the first itemLabels
     * index for the current rows, e.g. state 1 gives 7-7=0 and state 8 gives 12-7=5.
     */
    private static byte cursorBase = 0;
    /**
     * Each held flag is set by a key press and cleared by the next drawSelector or drawArrows
     * call, so the pressed look lasts one frame.
     */
    private boolean leftArrowHeld;
    private boolean rightArrowHeld;
    /**
     * When true, the next back press in the grid only clears this flag.
     */
    private boolean skipNextBack;
    /**
     * While true, paint draws nothing at all.
     */
    public static boolean transitioning;
    /**
     * Index of the first visible wrapped line or stats row.
     */
    public static int scrollIndex;
    public static int lineCount;
    /**
     * Rows that fit in the current text area, recomputed by drawScrollableText and drawStatsPanel.
     */
    public static int visibleRows;
    /**
     * Current page in state 3, cycled through 0..maxMenuIndex by left and right.
     */
    private static byte subCursor;
    /**
     * Width used for wrapping, set by prepareText to four fifths of the screen width.
     */
    private static int textWidth = 0;
    /**
     * Height of one text line, set by prepareText; drawScrollableText divides by it, so a page
     * must be prepared before drawing.
     */
    private static int lineHeight = 0;
    private static String title;
    /**
     * Last regular page index; maxMenuIndex + 1 and + 2 select two special texts in prepareText.
     */
    public static byte maxMenuIndex = 7;
    /**
     * Set in setState; makes the content area white, hides the logo and button bar, and drops tall
     * backdrop parts.
     */
    public static boolean compactMode = false;
    /**
     * Y just below the header, set by drawHeader each frame (0 without header); list and text
     * layout read it, so drawHeader must run first.
     */
    public int headerBottom = 0;
    /**
     * These sizes are computed when the class loads, so GameData.screenHeight must already be set
     * then; e.g. a height of 320 gives a bar of 32, bottomY 288, panelHeight 230 and listBottomY
     * 233.
     */
    public static int barHeight = GameData.screenHeight / 10;
    public static int bottomY = GameData.screenHeight - barHeight;
    public static final int panelHeight = GameData.screenHeight * 72 / 100;
    public static final int listBottomY = panelHeight + 3;
    public static Image[] charImages;
    /**
     * Price of each of the 12 grid characters, indexed by slot.
     */
    public static int[] priceTable;
    private static GameMenu instance;
    /**
     * Loaded on first draw by drawBackground and dropped by unloadResources.
     */
    public static MenuSprite menuBackdrop;
    public static String statusText;
    
    public static final GameMenu getInstance()
    {
        // Returns null until initialize or recreate has run, and again after release or
        // unloadResources.
        return instance;
    }

    public GameMenu()
    {
        // Wide means a display wider than 200 and shorter than 200 pixels; setState uses it to
        // pick compact mode for states 3 and 6.
        wideScreen = GameData.displayWidth > 200 && GameData.displayHeight < 200;
    }

    public static final void initialize()
    {
        // The instance is created once, but the character images are reloaded on every call.
        if(instance == null)
        {
            instance = new GameMenu();
        }
        loadCharImages();
        System.gc();
    }

    public static final void recreate()
    {
        // A new instance starts with cleared arrow flags, skip flag and headerBottom.
        instance = new GameMenu();
    }

    public static final void release()
    {
        instance = null;
    }

    public static final void unloadResources()
    {
        // Drops references to the menu images, label arrays and backdrop so the garbage collector
        // can reclaim them; paint reads these images, so they have to be loaded again before the
        // next frame.
        instance = null;
        charImages = null;
        GameData.headerImage = null;
        GameData.switchImage = null;
        GameData.selectorImage = null;
        GameData.logoImage = null;
        GameData.gridButtonImage = null;
        GameData.gridButtonSelectedImage = null;
        GameData.frameImage = null;
        GameData.characterSlotImage = null;
        GameData.lockImage = null;
        GameData.statsRowImage = null;
        for(byte i = 0; i < 6; i++)
        {
            GameData.ratingImages[i] = null;
        }
        GameData.menuTitles = null;
        GameData.itemLabels = null;
        GameData.statsLabels = null;
        GameData.switchLabels = null;
        menuBackdrop = null;
        System.gc();
    }
    
    public static final void loadCharImages()
    {
        // An existing array is reused, so a slot whose load throws keeps its previous image; a
        // fresh array leaves it null.
        if(charImages == null)
        {
            charImages = new Image[12];
        }
        for(byte i = 0; i < charImages.length; i++)
        {
            try
            {
                // Path is "/img/char/" plus the slot number plus "/00", for slots 0 to 11; the
                // grid reads every slot's width and height.
                charImages[i] = GameData.loadImage(new StringBuffer().append("/img/char/").append(i).append("/00").toString());
            }
            catch(Exception e) { }
        }
    }

    /**
     * Order matters: background first, then the menu on top, then the overlay for states 8 and 9
     * over everything.
     */
    public final void paint()
    {
        if(transitioning)
        {
            return;
        }
        drawBackground();
        drawMenu();
        if(menuState == 8 || menuState == 9)
        {
            GameData.paintOverlay(5);
        }
    }
    
    /**
     * Fills the content area, draws backdrop parts except in the grid, the logo unless compact,
     * then the bottom bar with its 3-pixel top line; theme 4 draws the backdrop parts a second
     * time so they lie over the bar.
     */
    private void drawBackground()
    {
        if(menuBackdrop == null)
        {
            // Backdrop file name ends with the theme index, so it is loaded once for the theme
            // active at first draw.
            menuBackdrop = new MenuSprite();
            menuBackdrop.load(new StringBuffer().append("/menu/fg_").append(GameData.themeIndex).toString());
        }
        Painter.fillRect(0, 0, GameData.screenWidth, bottomY, compactMode ? 0xffffff : GameData.backgroundColors[GameData.themeIndex]);
        if(menuState != 9)
        {
            drawHeaderImage();
        }
        if(!compactMode)
        {
            Painter.drawImage(GameData.logoImage, GameData.displayCenterX, 7, 17);
        }
        Painter.fillRect(0, bottomY, GameData.screenWidth, barHeight, GameData.barColors[GameData.themeIndex]);
        Painter.fillRect(0, bottomY, GameData.screenWidth, 3, GameData.barLineColors[GameData.themeIndex]);
        if(GameData.themeIndex == 4)
        {
            drawHeaderImage();
        }
    }
    
    /**
     * Builds string 159 plus the info text (with string 156 appended in alt mode) and draws it at
     * the right edge against bottomY, over a strip cleared with the theme background colour.
     */
    public static final void drawStatusText()
    {
        int y = bottomY;
        statusText = GameData.infoText;

        if(DeviceInfo.altMode)
        {
            statusText = new StringBuffer().append(statusText).append(" ").append(StringTable.get(156)).toString();
        }
        String s = new StringBuffer().append(StringTable.get(159)).append(" ").append(statusText).toString();
        
        // Strip height is the font height minus 2, so it only covers the text row just above the
        // bar.
        int statusH = Painter.selectFont((byte)1) - 2;
        Painter.fillRect(0, y-statusH, GameData.screenWidth, statusH, GameData.backgroundColors[GameData.themeIndex]);
        
        Painter.drawText(s, GameData.screenWidth-1, y, GameData.themeIndex == 0 ? (byte)3 : (byte)1, 40);
    }
    
    private void drawHeaderImage()
    {
        drawItemIcons(GameData.backdropImages, menuBackdrop.layouts[0][0]);
    }
    
    /**
     * Draws each layout part relative to the screen centre and 80 pixels above bottomY; in compact
     * mode only parts at most 40 pixels tall are drawn.
     */
    private void drawItemIcons(Image[] images, MenuLayout pairMenu)
    {
        for(int k = 0; k < pairMenu.partCount; k++)
        {
            if(!compactMode || images[pairMenu.imageIndices[k]].getHeight() <= 40)
            {
                Painter.drawImage(images[pairMenu.imageIndices[k]], GameData.screenCenterX + pairMenu.offsetX[k], bottomY - 80 + pairMenu.offsetY[k], 0);
            }
        }
    }
    
    private void drawMenu()
    {
        // The button bar is drawn even when menuHidden stops the rest of the menu.
        drawButtonBar(false);
        if(GameData.menuHidden)
        {
            return;
        }
        drawHeader();
        // The main selector draws its own title, arrows, footer and status text; every other state
        // goes through drawItemList.
        if(menuState == 0)
        {
            drawSelector();
            showMenuPanel(-1);
            drawStatusText();
            return;
        }
        drawItemList();
    }

    /**
     * Shows the title of the state that select would enter, between left and right arrows; a title
     * wider than 180 pixels is raised 10 pixels.
     */
    private void drawSelector()
    {
        int labelWidth = FontManager.getInstance().getFont(0).stringWidth(GameData.menuTitles[targetState() - 1]);
        int yOffset;
        if (labelWidth > 180)
        {
            yOffset = -10;
        }
        else
        {
            yOffset = 0;
        }
        // The selector sits above listBottomY by its own height plus half the button bar image
        // height.
        int y = listBottomY - GameData.selectorImage.getHeight() - (GameData.buttonBarImage.getHeight() >> 1);
        int leftArrowPadX = 20;
        int rightArrowX;

        if(DeviceInfo.altMode)
        {
            // In alt mode the arrows move in to 15 pixels when the title is wider than the display
            // minus 40.
            leftArrowPadX = labelWidth > GameData.displayWidth - 40 ? 15 : 20;
        }
        // Mirrors the left padding from the right edge, minus the arrow width, plus 5.
        rightArrowX = GameData.screenWidth - leftArrowPadX - GameData.sideArrowImage.getWidth() + 5;
        
        int arrowW = GameData.sideArrowImage.getWidth();
        // The arrow image holds two frames stacked vertically; the top one is drawn on the left,
        // the bottom one on the right.
        int arrowH = GameData.sideArrowImage.getHeight() >> 1;
        // Centres the arrow in a 19-pixel band ((19 - arrowH) >> 1); e.g. arrowH 9 gives an offset
        // of 5.
        int arrowY = y + (19 - arrowH >> 1);
        // A pressed arrow is drawn 3 pixels lower.
        Painter.drawImageRegion(GameData.sideArrowImage, leftArrowPadX, arrowY + (leftArrowHeld ? 3 : 0), arrowW, arrowH, 0, 0);
        Painter.drawImageRegion(GameData.sideArrowImage, rightArrowX, arrowY + (rightArrowHeld ? 3 : 0), arrowW, arrowH, 0, arrowH);
        // On the press frame the plain selector image replaces the title, then both flags are
        // cleared so the next frame shows the title again.
        if(leftArrowHeld || rightArrowHeld)
        {
            Painter.drawImage(GameData.selectorImage, GameData.screenCenterX, y, 17);
            rightArrowHeld = false;
            leftArrowHeld = false;
        }
        else
        {
            drawTitle(targetState() - 1, y + yOffset);
        }
    }

    public final void drawHeader()
    {
        if(!showHeader)
        {
            // With no header, content layout starts from y 0.
            headerBottom = 0;
            return;
        }
        int headerX = GameData.displayCenterX;
        // E.g. a display height of 300 puts the header top at 300/30 + 7 = 17, and its title 10
        // pixels below that.
        int headerY = GameData.displayHeight / 30 + 7;
        Painter.drawImage(GameData.headerImage, headerX, headerY, 17);
        drawTitle(menuState - 1, headerY + 10);
        headerBottom = headerY + GameData.headerImage.getHeight();
    }

    private void drawItemList()
    {
        // Rows are drawn with a 5-pixel gap, or 3 in compact mode.
        int gap = compactMode ? 3 : 5;
        int fontH = Painter.selectFont((byte)1);
        if(itemCount > 0)
        {
            for(byte row = 0; row < itemCount; row++)
            {
                // Centres the block of rows between headerBottom and the list bottom; e.g.
                // headerBottom 60, listBottomY 233, fontH 14, gap 5 and 3 rows give (233-60-57)/2
                // = 58, so rows sit at 118, 137 and 156.
                int rowY = headerBottom + ((compactMode ? bottomY - 10 : listBottomY) - headerBottom - (fontH + gap) * itemCount) / 2 + (fontH + gap) * row;
                if(row == cursor)
                {
                    // The selected row nudges up 1 pixel after an up press and down 1 after a down
                    // press.
                    rowY += leftArrowHeld ? -1 : rightArrowHeld ? 1 : 0;
                }
                // E.g. state 1 has cursorBase 7, so rows 0..2 use labels 0..2; state 2 has
                // cursorBase 10, so labels 3 and 4.
                byte labelIndex = (byte)(cursorBase + row - 7);
                boolean selected = row == cursor;
                int labelWidth;
                // State 2 uses the wider of its two labels so both switches line up; a locked row
                // in state 8 uses a fixed 100-pixel box.
                if(menuState == 2 || (menuState == 8 && !GameData.unlockedItems[row]))
                {
                    if(menuState == 2)
                    {
                        int firstWidth = FontManager.getInstance().getFont(0).stringWidth(GameData.itemLabels[cursorBase - 7]);
                        int secondWidth = FontManager.getInstance().getFont(0).stringWidth(GameData.itemLabels[cursorBase-7+1]);
                        labelWidth = firstWidth > secondWidth ? firstWidth : secondWidth;
                    }
                    else
                    {
                        labelWidth = 100;
                    }
                }
                else
                {
                    labelWidth = FontManager.getInstance().getFont(1).stringWidth(GameData.itemLabels[labelIndex]);
                }
                int itemWidth = labelWidth;
                // In state 2 the label starts left of centre by its width plus 10, leaving room
                // for the switch; other states centre the label.
                int itemX = GameData.displayCenterX - (menuState == 2 ? itemWidth + 10 : itemWidth >> 1);
                Painter.drawText(GameData.itemLabels[labelIndex], itemX + (itemWidth >> 1), rowY, selected ? (byte)1 : (byte)2, 17);
                if(menuState == 8)
                {
                    if(!GameData.unlockedItems[row])
                    {
                        // A locked row is covered by a white box with a grey border, 4 pixels
                        // taller than the lock image, with the lock centred on it.
                        Painter.fillRect(GameData.displayCenterX - (itemWidth >> 1), (rowY -1) - 1, itemWidth, GameData.lockImage.getHeight() + 4, 0xffffff);
                        Painter.drawRect(GameData.displayCenterX - (itemWidth >> 1), (rowY -1) - 1, itemWidth, GameData.lockImage.getHeight() + 4, 0xbbbbbb);
                        Painter.drawImage(GameData.lockImage, GameData.displayCenterX - (GameData.lockImage.getWidth() >> 1), rowY -1, 0);
                    }
                }
                else
                if(menuState == 2)
                {
                    drawSwitch(row, itemX, rowY, itemWidth, fontH);
                }
                
                if(row == cursor)
                {
                    drawArrows(itemX, rowY, itemWidth);
                }
            }

            
            // Row-list states show both footer hints with hint set 1.
            showMenuPanel(2);
            
            return;
        } else
        {
            // States without rows draw their own content, then pick the footer unless a quit is
            // pending.
            drawStateContent();
            if(!GameData.quitPending)
            {
                if(menuState == 6 || menuState == 7)
                {
                    if(menuState == 7 && GameData.extraPageShown)
                    {
                        showMenuPanel(4);
                    } else
                    {
                        showMenuPanel(0);
                    }
                } else
                if(menuState == 9)
                {
                    showMenuPanel(2);
                } else
                {
                    showMenuPanel(3);
                }
            }
            return;
        }
    }

    /**
     * Draws string 176 wrapped between 20-pixel side margins, 15 pixels below the header, followed
     * by the status text.
     */
    private void drawMessage()
    {
        int y;
        String s = StringTable.get(176);
        y = headerBottom + 5 + 10;
        Painter.drawWrappedText(s, 20, y, GameData.displayWidth - 40, (byte)1);
        drawStatusText();
    }

    private void drawStateContent()
    {
        // Each case either draws the page for its state or, for 7, acts on quit and exit state.
        switch(menuState)
        {
        default:
            return;

        case 3:
            drawTextPage();
            return;

        case 1:
            return;

        case 5:
            drawTextPage();
            return;

        case 6:
            drawMessage();
            return;

        case 7:
            // With a quit pending, painting this state stops the game and exits the app.
            if(GameData.quitPending)
            {
                GameData.stopGame();
                GameData.exitApp();
                return;
            }
            if(GameData.extraPageShown)
            {
                drawTextPage();
                return;
            }
            // Without the extra page, message 134 is shown again on every frame this state is
            // painted.
            GameData.showMessage(StringTable.get(134), 0, true);
            break;
        
        case 4:
            drawStatsPanel();
            break;
            
        case 9:
            drawGridMenu();
            return;
        }
    }

    /**
     * Draws 12 character buttons in a 4x3 framed grid, then the selected character's name and
     * three rows of five rating stars below it.
     */
    private void drawGridMenu()
    {
        // Names are strings 42..54; index 12 is the text shown for a character that is not owned.
        String names[] = new String[13];
        for(int i = 0; i < 13; i++)
        {
            names[i] = StringTable.get(42+i);
        }
        // Each cell is the button size plus 3 pixels of spacing.
        int cellW = GameData.gridButtonImage.getWidth()+3;
        int cellH = GameData.gridButtonImage.getHeight()+3;
        
        int frameW = GameData.frameImage.getWidth();
        // The frame image holds three equal pieces stacked vertically: top-left edge, bottom-left
        // corner and bottom-right corner.
        int frameH = GameData.frameImage.getHeight()/3;
        // Centres the grid plus the left frame strip horizontally.
        int frameX = (GameData.screenWidth - (cellW*4+3+frameW) >> 1);
        int frameY = 5;
        // Only screens whose bottomY exceeds 182 get vertical centring; e.g. bottomY 288 adds
        // (288-182)>>1 = 53, so frameY becomes 58.
        if(bottomY - 182 > 0)
        {
            frameY += bottomY - 182 >> 1;
        }
        int gridX = frameX + frameW, gridY = frameY, gridW = cellW * 4 + 3, gridH = cellH * 3 + 3;
        
        Painter.drawRect(gridX, gridY, gridW, gridH, 0xe9c393);
        Painter.fillRect(frameX, frameY, frameW, gridH, 0xe9c393);
        Painter.fillRect(frameX, frameY + gridH, gridW, frameW, 0xc98b46);
        Painter.drawImageRegion(GameData.frameImage, frameX, frameY, frameW, frameH, 0, 0);
        Painter.drawImageRegion(GameData.frameImage, frameX, frameY + gridH, frameW, frameH, 0, frameH);
        Painter.drawImageRegion(GameData.frameImage, frameX + gridW, frameY + gridH, frameW, frameH, 0, 2 * frameH);
        
        int cellsX = gridX+3, cellsY = gridY+3;
        for(byte y = 0; y < 3; y++)
        {
            for(byte x = 0; x < 4; x++)
            {
                // Slots are row-major, which is why handleKey moves the cursor by 1 horizontally
                // and by 4 vertically.
                byte slot = (byte) (x + 4 * y);
                boolean isSelected;
                Painter.drawImage((isSelected = (cursor == slot)) ? GameData.gridButtonSelectedImage: GameData.gridButtonImage, cellsX + cellW * x, cellsY + cellH * y, 20);
                
                // Centres the icon in its cell; the selected cell shifts the icon 1 pixel right,
                // the others 1 pixel down.
                int iconX = cellsX + cellW * x + (cellW - 3 - charImages[slot].getWidth() >> 1) + (isSelected ? 1: 0);
                int iconY = cellsY + cellH * y + (cellH - 3 - charImages[slot].getHeight() >> 1) + (isSelected ? 0: 1);
                // The slot image is 12 equal frames stacked vertically, and the slot number picks
                // the frame.
                Painter.drawImageRegion(GameData.characterSlotImage, iconX, iconY-2, GameData.characterSlotImage.getWidth(), GameData.characterSlotImage.getHeight() / 12, 0, slot*GameData.characterSlotImage.getHeight()/12);
                if(GameData.ownedCharacters[slot])
                {
                    Painter.drawImage(charImages[slot], iconX, iconY, 0);
                }
            }
        }
        
        int nameW = FontManager.getInstance().getFont(1).stringWidth(names[GameData.ownedCharacters[cursor] ? cursor: 12]);
        
        int shiftX = 4;
        int gap = 5;
        
        Painter.selectFont((byte)0);
        String statNames[] = new String[3];
        for(byte i = 0; i < 3; i++)
        {
            statNames[i] = StringTable.get(169+i);
        }
        int h = Painter.selectFont((byte)1);
        // The stat label column width is estimated as 9 pixels per character of the third label.
        int w = statNames[2].length()*9;
        int starW = GameData.ratingImages[GameData.themeIndex].getWidth();
        int starH = GameData.ratingImages[GameData.themeIndex].getHeight()/2;
        // Centres name, labels and five stars as one line, then shifts it 4 pixels left.
        int nameX = (GameData.screenWidth - (nameW + gap + w + gap + starW * 5 + 8 - gap) >> 1) - shiftX;
        int infoY = gridY + gridH + frameW + 5;
        int labelX = nameX+nameW+12;
        int starX = labelX+w+3;
        Painter.drawText(new StringBuffer().append(names[GameData.ownedCharacters[cursor] ? cursor: 12]).append(GameData.ownedCharacters[cursor] ? " :": "").toString(), nameX-3, infoY, (byte)1, 20);
        for(byte i = 0; i < 3; i++)
        {
            Painter.drawText(statNames[i], labelX-4, infoY+(h+2)*i, (byte)1, 20);
            byte s;
            s = 0;
            // A character that is not owned keeps level 0, so all its stars show the empty frame.
            if(GameData.ownedCharacters[cursor])
            {
                if(i == 0)
                {
                    s = CharacterStats.strengthLevels[cursor];
                } else
                if(i == 1)
                {
                    s = CharacterStats.speedLevels[cursor];
                } else
                {
                    s = CharacterStats.skillLevels[cursor];
                }
            }
            for(byte j = 0; j < 5; j++)
            {
                // Stars below the level use the top half of the rating image, the rest the bottom
                // half.
                Painter.drawImageRegion(GameData.ratingImages[GameData.themeIndex], starX + (starW + 2) * j, infoY + (h + 2)*i, starW, starH, 0, (j < s ? 0: 1)*starH);
            }
        }
    }

    /**
     * E.g. headerBottom 60 and listBottomY 233 give titleY 65, text top 85, area bottom 223 and an
     * area height of 133.
     */
    private void drawTextPage()
    {
        int centerX = GameData.screenCenterX;
        int titleY = headerBottom + 5;
        int textTop = titleY + 20;
        int y = compactMode ? bottomY: listBottomY;
        int areaBottom = y - 10;
        int areaHeight = areaBottom - textTop;
        areaHeight -= 5;
        // The arguments map to x, y, w, h and s of drawScrollableText, so the scrollbar ends up at
        // 25 + textWidth + margin.
        drawScrollableText(centerX, titleY, 25, textTop, textWidth, areaHeight);
    }

    /**
     * Draws the title with "(X)" replaced, then the wrapped lines starting at scrollIndex; skipped
     * lines do not advance lineY, so the first shown line lands at the top.
     */
    public static final void drawTextLines(int x, int y, int w, int top, int areaHeight, int firstLine)
    {
        int startY = top;
        int lineY = startY;
        Painter.drawText(Painter.replace(title, "(X)", GameData.titleArgument), x, y, (byte)1, 17);
        for(int line = 0; line < lineCount; line++)
        {
            // A line is drawn only if its full height fits above the area bottom; later lines are
            // skipped.
            if(line < scrollIndex || lineY > (startY + areaHeight) - lineHeight)
            {
                continue;
            }
            String s = (String)wrappedLines.elementAt(line);
            // The "$" marker and its token are replaced by two spaces before "(X)" and "(Y)" are
            // substituted.
            String s1 = Painter.extractToken(s, "$", lineY);
            // Lines are left-aligned at the screen centre minus half the text width minus 5.
            Painter.drawTextLine(
                Painter.replace(
                    Painter.replace(
                        Painter.replace(
                            s, 
                            new StringBuffer()
                                .append("$").append(s1)
                                .toString(), 
                            "  "
                        ), 
                        "(X)", GameData.infoText
                    ), 
                    "(Y)", GameData.extraText
                ), 
                GameData.screenCenterX - textWidth / 2 - 5, lineY, (byte)1
            );
            lineY += lineHeight;
        }

    }

    /**
     * Sets visibleRows from the area height (e.g. 133 / 14 = 9 rows) before drawing, which the
     * scroll keys then use as their limit.
     */
    public static final void drawScrollableText(int x, int y, int w, int h, int s, int areaHeight)
    {
        int arrowW = GameData.sideArrowImage.getWidth();
        int arrowH = GameData.sideArrowImage.getHeight() / 2;
        visibleRows = areaHeight / lineHeight;
        // Paging arrows flank the title, 50 pixels either side of x, except in state 5 or when the
        // title is empty.
        boolean flag = menuState != 5 && !title.equals("");
        if(flag)
        {
            Painter.drawImageRegion(GameData.sideArrowImage, (x - 50) - arrowW, y+2, arrowW, arrowH, 0, 0);
            Painter.drawImageRegion(GameData.sideArrowImage, x+50, y+2, arrowW, arrowH, 0, arrowH);
        }
        int margin = 10;
        // Landscape screens place the scrollbar 20 pixels past the text instead of 10.
        if(GameData.screenWidth > GameData.screenHeight)
        {
            margin = 20;
        }
        // With no title, the text starts 10 pixels below the title position and so uses the
        // title's space.
        if(title.equals(""))
        {
            drawTextLines(x, y, w, y + 10,  areaHeight, scrollIndex);
        } else
        {
            drawTextLines(x, y, w, h,  areaHeight, scrollIndex);
        }
        int barX = w + s + margin;
        drawScrollbar(barX, h, 1, areaHeight - 15, GameData.scrollbarColors[GameData.themeIndex]);
    }

    public static final void drawScrollbar(int x, int y, int w, int h, int color)
    {
        // Nothing is drawn when every line fits.
        if(lineCount - visibleRows <= 0)
        {
            return;
        }
        int thumbX = x - 1;
        // Integer step per scroll position; e.g. h 118, 20 lines and 9 visible give 11 positions,
        // a step of 10 and, at index 10, the thumb at y+100.
        int thumbY = y + (h / (lineCount - visibleRows)) * scrollIndex;
        // At the last position the thumb is pinned to the track end, since the truncated step
        // would leave it short (index 11 goes to y+115, not y+110).
        if(visibleRows + scrollIndex == lineCount)
        {
            thumbY = (y + h) - 3;
        }
        
        Painter.fillRect(x, y, w, h, color);
        
        // Two short rows above and below the track form rounded caps.
        Painter.fillRect(x-1, y-2, w+2, 1, color);
        Painter.fillRect(x, y-3, w, 1, color);
        
        Painter.fillRect(x-1, y+(h-1)+2, w+2, 1, color);
        Painter.fillRect(x, y+(h-1)+3, w, 1, color);
        
        Painter.fillRect(thumbX, thumbY, 3, 3, color);
    }

    private void drawStatsPanel()
    {
        int y = headerBottom + 10;
        if(subState == 0)
        {
            int labelWidth = FontManager.getInstance().getFont(1).stringWidth(GameData.statsLabels[0]);
            int fontH = Painter.selectFont((byte)1);
            // Content moves up one row height per scroll step and is clipped below the header.
            int topY = y - scrollIndex * (fontH + 4);
            int iconX = GameData.screenCenterX - labelWidth;
            int iconY = topY + 3;
            int textX = (iconX + GameData.statsRowImage.getWidth()) + 10;
            int textY = topY;
            int valueLabelX = (textX - 5) - 5;
            valueLabelX += 2;
            int valueY = textY + 3 * (fontH + 4);
            int valueLabelWidth = FontManager.getInstance().getFont(1).stringWidth(GameData.itemLabels[6]);
            int valueStep = fontH + 4;
            int clipY = headerBottom + 7;
            int clipW = GameData.screenWidth;
            int clipH = (compactMode ? bottomY: listBottomY) - clipY - 10;
            // Eight scrollable rows (3 summary rows and 5 values, matching lineCount 8 from
            // refreshLayout) share this visibleRows.
            visibleRows = clipH / (fontH + 4);
            Painter.setClip(0, clipY, clipW, clipH);
            // Row 0 draws the coin icon and coin count; rows 1 and 2 draw statsLabels 0 and 1, and
            // row 1 also shows totalText.
            for(int line = 0; line < 3; line++)
            {
                Painter.drawImage(GameData.statsRowImage, iconX, iconY + line * (fontH + 4), 0);
                if(line == 0)
                {
                    Painter.drawImage(SpriteSheet.images[5][0], textX, textY-2, 0);
                    Painter.drawBitmapText(GameData.numberFont, Painter.formatNumber(CharacterStats.coins), textX + SpriteSheet.images[5][0].getWidth() + 5, textY-2, 20, 0);
                    continue;
                }
                Painter.drawText(GameData.statsLabels[line-1], textX, textY + line * (fontH + 4), (byte)1, 20);
                if(line == 1)
                {
                    Painter.drawBitmapText(GameData.numberFont, GameData.totalText, textX + labelWidth + SpriteSheet.images[5][0].getWidth(), textY + line * (fontH + 4), 20, 0);
                }
            }
    
            for(int stat = 0; stat < 5; stat++)
            {
                // Labels come from itemLabels 6..10 and values from statValues 1..5.
                Painter.drawText(GameData.itemLabels[6 + stat], valueLabelX, valueY + stat * valueStep, (byte)1, 20);
                // Values above 9999 are shown as "9999".
                String s = GameData.statValues[stat + 1] > 9999 ? "9999" :
                        new StringBuffer().append(GameData.statValues[stat + 1]).append("").toString();
                Painter.drawText(s, valueLabelX + valueLabelWidth + 15 + 10, valueY + stat * valueStep, (byte)1, 17);
            }
            Painter.resetClip();
            int barX = clipW - 12;
            int barY = headerBottom + 10 + 5;
            int barH = clipH - 20;
            drawScrollbar(barX, barY, 1, barH, GameData.scrollbarColors[GameData.themeIndex]);
        }
    }

    /**
     * Places the switch after the arrow and the wider of the two option labels, draws the on or
     * off label 12 pixels past it, and draws frames 2 and 3 of the six-frame switch image as its
     * two ends.
     */
    private void drawSwitch(int row, int x, int y, int w, int h)
    {
        int w1 = GameData.switchImage.getWidth();
        int h1 = GameData.switchImage.getHeight() / 6;
        int s = GameData.switchLabels[1].length() * 9;
        Painter.selectFont((byte)1);
        
        int w2 = GameData.arrowImage.getWidth();
        int k1 = cursorBase - 7;
        int switchX = x + w2 + 3 + 5;
        
        int w3_1 = FontManager.getInstance().getFont(0).stringWidth(GameData.itemLabels[k1]);
        int w3_2 = FontManager.getInstance().getFont(0).stringWidth(GameData.itemLabels[k1+1]);
        
        switchX += (w3_1 > w3_2) ? w3_1 : w3_2;
        
        int labelX = switchX + 12;
        Painter.drawText(GameData.switchLabels[GameData.optionFlags[row] ? 0 : 1], labelX, y, (byte)1, 20);
        Painter.drawImageRegion(GameData.switchImage, switchX, y+1, w1, h1, 0, 2 * h1);
        // The right end is placed by an estimated label width of 9 pixels per character of the off
        // label, plus 24, minus the frame width.
        Painter.drawImageRegion(GameData.switchImage, ((switchX + s) + 24) - w1, y+1, w1, h1, 0, 3 * h1);
    }

    /**
     * Draws arrows 4 pixels outside the label on each side, using the second frame on a press
     * frame, then clears both press flags.
     */
    private void drawArrows(int x, int y, int w)
    {
        int idx0 = x;
        int idx1 = y-2;
        int w2 = GameData.arrowImage.getWidth();
        int h2 = GameData.arrowImage.getHeight() >> 1;
        int state_b = (leftArrowHeld || rightArrowHeld) ? 1 : 0;
        Painter.drawImageRegion(GameData.arrowImage, idx0-w2-4, idx1, w2, h2, 0, h2*state_b);
        Painter.drawImageRegion(GameData.arrowImage, idx0+w+4, idx1, w2, h2, 0, h2*state_b);
        rightArrowHeld = false;
        leftArrowHeld = false;
    }

    public static final void drawBottomBar(boolean flag)
    {
        // false gives a grey bar and light line; true uses the theme colours.
        Painter.fillRect(0, bottomY, GameData.screenWidth, barHeight, flag ? GameData.barColors[GameData.themeIndex] : 0x909090);
        Painter.fillRect(0, bottomY, GameData.screenWidth, 3, flag ? GameData.barLineColors[GameData.themeIndex] : 0xe7e7e7);
    }

    /**
     * Maps a panel code to a hint set and a mode: -1 gives hint 7 on both sides, 0 gives 6, 2
     * gives 1, 4 gives 8, 1 gives 4 on the left only with a single soft key, and any other code
     * (e.g. 3) gives 4 on the right only.
     */
    public static final void showMenuPanel(int i)
    {
        int hintId = 0;
        int hintMode = 0;
        GameData.singleSoftKey = false;
        // Repaints the bar grey over the themed bar drawn by drawBackground.
        drawBottomBar(false);
        if(i < 0)
        {
            if(i == -1)
            {
                hintId = 7;
            }
            hintMode = 2;
        } else
        if(i == 0)
        {
            hintId = 6;
            hintMode = 2;
        } else
        if(i == 1)
        {
            GameData.singleSoftKey = true;
            hintId = 4;
            hintMode = 0;
        } else
        if(i == 2)
        {
            hintId = 1;
            hintMode = 2;
        } else
        if(i == 4)
        {
            hintId = 8;
            hintMode = 2;
        } else
        {
            hintId = 4;
            hintMode = 1;
        }
        drawFooterHints(hintId, hintMode);
    }

    /**
     * Mode 0 draws only the left hint, 1 only the right, and 2 both; an unknown id leaves both
     * texts empty.
     */
    public static final void drawFooterHints(int menuId, int mode)
    {
        int hintY = bottomY + 7;
        String s = "";
        String s1 = "";
        if(menuId == 6)
        {
            s = StringTable.get(151);
            s1 = StringTable.get(152);
        } else
        if(menuId == 7)
        {
            s = StringTable.get(0);
            s1 = StringTable.get(1);
        } else
        if(menuId == 1)
        {
            s = StringTable.get(0);
            if(GameData.gameMode == 4)
            {
                s1 = StringTable.get(161);
            } else
            {
                s1 = StringTable.get(154);
            }
        } else
        if(menuId == 4)
        {
            s = StringTable.get(155);
            s1 = StringTable.get(154);
        } else
        if(menuId == 8)
        {
            if(DeviceInfo.altMode)
            {
                s = StringTable.get(179);
            } else
            {
                s = StringTable.get(157);
            }
            s1 = StringTable.get(1);
        }

        if(mode == 2 || mode == 0)
        {
            // Left hint gets a "* " prefix at x 7; the right hint gets a " #" suffix and is
            // anchored at the display width minus 7.
            Painter.drawText((new StringBuffer()).append("* ").append(s).toString(), 7, hintY, (byte)1, 20);
        }
        if(mode == 2 || mode == 1)
        {
            Painter.drawText((new StringBuffer()).append(s1).append(" #").toString(), GameData.displayWidth - 7, hintY, (byte)1, 24);
        }
    }

    public static final void drawButtonBar(boolean expanded)
    {
        // Compact screens have no button bar.
        if (compactMode) {
            return;
        }
        Image image = GameData.buttonBarImage;
        int height = image.getHeight();
        // E.g. an image height of 30 gives a button height of 45 and a step of 30, so
        // buttonAnimStep 2 makes the bar 105 tall.
        int buttonH = height / 2 * 3;
        int labelY = listBottomY + 10;
        int step = (height/10)*10;
        int barY = expanded ? GameData.displayHeight : listBottomY;
        int barW = GameData.displayWidth - 50;
        int barH = buttonH + GameData.buttonAnimStep * step;
        // Shifting the buttons lowers both the bar and its labels by 5 pixels.
        if(GameData.shiftButtons)
        {
            barY += 5;
            labelY += 5;
        }
        GameData.drawButtons(25, barY, barW, barH, buttonH, labelY, GameData.menuHidden || menuState != 0);
    }

    private void drawTitle(int index, int y)
    {
        Painter.selectFont((byte)0);
        int centerX = GameData.screenWidth >> 1;
        Painter.drawText(GameData.menuTitles[index], centerX, y, (byte)0, 17);
    }
        
    /**
     * Switches screen: refreshLayout runs first so rows and text match the new state, then
     * compactMode is derived; callers set cursor afterwards.
     */
    public static final void setState(byte newState)
    {
        byte previousState = menuState;
        menuState = newState;
        refreshLayout();
        compactMode = menuState == 9 || wideScreen && (menuState == 6 || menuState == 3);

        // The main menu always shows the button bar and resets its animation.
        if(menuState == 0)
        {
            GameData.menuHidden = false;
            GameData.buttonAnimStep = 0;
        } else
        {
            if(GameData.buttonAnimStep == 0 && !compactMode)
            {
                GameData.menuHidden = true;
            }
            // E.g. leaving the main menu from cursor 3 stores 3, and resolveSlot restores it on
            // return; leaving 8 or 9 stores 0.
            savedCursor = previousState >= 8 ? (byte) 0: cursor;
        }
        // Entering state 1 while GameData flag 0 is set also triggers GameData.onSubMenuEnter.
        if(newState == 1 && GameData.hasFlag(0))
        {
            GameData.onSubMenuEnter();
        }
    }

    public static final void refreshLayout()
    {
        cursorBase = 0;
        // Row counts per state; e.g. state 8 gets 6 rows and cursorBase 7+3+2 = 12.
        byte itemCounts[] = {7, 3, 2, 0, 0, 0, 0, 0, 6, 0, 3, 0};
        for(byte i = 0; i < menuState; i++)
        {
            cursorBase += itemCounts[i];
        }
        itemCount = itemCounts[menuState];
        showHeader = menuState > 0 && menuState < 8;
        switch(menuState)
        {
        case 6:
            // State 6 prepares page 6 and then returns through the default case.
            enterState(6);
            // fall through

        default:
            return;

        case 4:
            // Stats reset to subState 0 with 8 scrollable rows.
            GameData.loadStats();
            GameMenu.subState = 0;
            scrollIndex = 0;
            lineCount = 8;
            return;

        case 3:
            subCursor = 0;
            scrollIndex = 0;
            enterState(subCursor);
            return;

        case 5:
            scrollIndex = 0;
            // State 5 shows the special page built from strings 40 and 41.
            enterState(maxMenuIndex + 1);
            return;
        }
    }

    /**
     * Returns the state select would enter: cursor + 1 from the main menu, cursor + 7 from state 1
     * (8 or 9), otherwise 0.
     */
    private byte targetState()
    {
        byte target = 0;
        if(menuState == 0)
        {
            // With the extra item disabled, main cursor 5 maps to state 7, skipping state 6.
            if(!DeviceInfo.extraItemEnabled && cursor == 5)
            {
                target = (byte)(cursor + 2);
            } else
            {
                target = (byte)(cursor + 1);
            }
        } else
        if(menuState == 1)
        {
            target = (byte)(cursor + 7);
        }
        return target;
    }

    /**
     * Returns the state to go back to: 0 from states below 8, with pendingCursor set to the saved
     * cursor; 1 from states 8 and above, with pendingCursor set to the row that opened them (8
     * gives 1, 9 gives 2).
     */
    public static final byte resolveSlot()
    {
        byte slot = 0;
        if(menuState < 8)
        {
            slot = 0;
            pendingCursor = savedCursor;
        } else
        {
            pendingCursor = (byte)(menuState - 7);
            slot = 1;
        }
        return slot;
    }

    /**
     * Key codes used: -1 up, -2 down, -3 left, -4 right, -8 back and 8 select.
     */
    public final void handleKey(int i)
    {
        // numeric keys 4, 6, 2, 8 act as directions
        if((menuState >= 2 && menuState <= 6) || menuState == 9)
        {
            if(i == Canvas.KEY_NUM4)
            {
                i = -3;
            } else
            if(i == Canvas.KEY_NUM6)
            {
                i = -4;
            } else
            if(i == Canvas.KEY_NUM2)
            {
                i = -1;
            } else
            if(i == Canvas.KEY_NUM8)
            {
                i = -2;
            }
        }
        if(menuState == 0)
        {
            // The main selector ignores up and down and turns left and right into previous and
            // next.
            if(i == -1 || i == -2)
            {
                return;
            }
            if(i == -3)
            {
                i = -1;
            } else
            if(i == -4)
            {
                i = -2;
            }
        }
        // In the main menu with the extra item disabled, the last row is excluded from cursor
        // wrapping.
        int visibleItems = (DeviceInfo.extraItemEnabled || menuState != 0) ? itemCount : itemCount - 1;
        switch(i)
        {
        case -8:
            handleBack();
            return;
        
        case -3:
            // In state 2 both left and right toggle the option, and row 0 also plays sound 0.
            if(menuState == 2)
            {
                GameData.optionFlags[cursor] = !GameData.optionFlags[cursor];
                if(cursor == 0)
                {
                    SoundPlayer.getInstance().play(0);
                }
                return;
            } else
            if(menuState == 9)
            {
                SoundPlayer.getInstance().play(-1);
                // Grid moves do not wrap; left from slot 4 goes to slot 3, the end of the row
                // above.
                if(cursor > 0)
                {
                    cursor--;
                }
            } else
            if(menuState == 3)
            {
                scrollIndex = 0;
                // Pages wrap: left from page 0 goes to maxMenuIndex.
                subCursor = subCursor != 0 ? --subCursor : maxMenuIndex;
                enterState(subCursor);
                return;
            }
            break;

        case -4:
            if(menuState == 2)
            {
                GameData.optionFlags[cursor] = !GameData.optionFlags[cursor];
                if(cursor == 0)
                {
                    SoundPlayer.getInstance().play(0);
                }
                return;
            } else
            if(menuState == 9)
            {
                SoundPlayer.getInstance().play(-1);
                if(cursor < 11)
                {
                    cursor++;
                }
            } else
            if(menuState == 3)
            {
                scrollIndex = 0;
                subCursor = subCursor != maxMenuIndex ? ++subCursor : 0;
                enterState(subCursor);
            }
            break;

        case -2:
            if(menuState == 9)
            {
                SoundPlayer.getInstance().play(-1);
                // Down moves a full row (4 slots) only from the top two rows.
                if(cursor < 8)
                {
                    cursor += 4;
                }
            } else
            if(!(menuState == 3 || menuState == 5))
            {
                if(menuState == 4)
                {
                    if(subState == 0)
                    {
                        // Uses visibleRows from the last painted frame; if everything fits,
                        // maxScroll is at most 0 and nothing scrolls.
                        int maxScroll = lineCount - visibleRows;
                        if(scrollIndex < maxScroll)
                        {
                            scrollIndex++;
                        }
                        return;
                    }
                } else
                if(menuState == 6)
                {
                    int maxScroll = lineCount - visibleRows;
                    if(scrollIndex < maxScroll)
                    {
                        scrollIndex++;
                    }
                    return;
                } else
                if (menuState == 7) {
                    if (GameData.extraPageShown) {
                        int tmpRow = lineCount - visibleRows;
                        if (scrollIndex < tmpRow) {
                            scrollIndex++;
                        }
                        return;
                    }
                } else
                if(menuState != 7)
                {
                    cursor++;
                    // Wraps from the last visible row back to 0.
                    cursor = (byte)(cursor != visibleItems ? cursor : 0);
                    rightArrowHeld = true;
                    if(menuState != 6)
                    {
                        SoundPlayer.getInstance().play(-1);
                    } else
                    {
                        return;
                    }
                }
            } else
            {
                int maxScroll = lineCount - visibleRows;
                if(scrollIndex < maxScroll)
                {
                    scrollIndex++;
                }
                return;
            }
            break;

        case -1:
            if(menuState == 9)
            {
                SoundPlayer.getInstance().play(-1);
                if(cursor > 3)
                {
                    cursor -= 4;
                }
            } else
            if(!(menuState == 3 || menuState == 5))
            {
                if(menuState == 4)
                {
                    if(subState == 0)
                    {
                        if(scrollIndex > 0)
                        {
                            scrollIndex--;
                        }
                        return;
                    }
                } else
                if(menuState == 6)
                {
                    if(scrollIndex > 0)
                    {
                        scrollIndex--;
                    }
                    return;
                } else
                if (menuState == 7) {
                    if (GameData.extraPageShown) {
                        if (scrollIndex > 0) {
                            scrollIndex--;
                        }
                        return;
                    }
                } else
                if(menuState != 7)
                {
                    
                    cursor--;
                    // The byte goes to -1 past row 0 and wraps to the last visible row.
                    cursor = (byte)(cursor >= 0 ? cursor : visibleItems - 1);
                    leftArrowHeld = true;
                    if(menuState != 6)
                    {
                        SoundPlayer.getInstance().play(-1);
                    } else
                    {
                        return;
                    }
                }
            } else
            {
                if(scrollIndex > 0)
                {
                    scrollIndex--;
                }
                return;
            }
            break;
        case 8:
            handleSelect();
            break;
        }
    }

    public final void handleSelect()
    {
        switch(menuState)
        {

        case 0:
            SoundPlayer.getInstance().play(-1);
            setState(targetState());
            // Entering state 7 from the main menu starts with cursor 1; other states start at 0.
            cursor = (byte)(menuState == 7 ? 1 : 0);
            return;

        case 2:
            GameData.optionFlags[cursor] = !GameData.optionFlags[cursor];
            if(cursor == 0)
            {
                SoundPlayer.getInstance().play(0);
            }
            return;

        case 1:
            SoundPlayer.getInstance().play(-1);
            if(cursor == 0)
            {
                // Row 0 of state 1 starts a new game; other rows open state 8 or 9, and the grid
                // opens on the currently selected character.
                GameData.resetGame();
                GameData.startGame();
            } else
            {
                setState(targetState());
                if(menuState == 9)
                {
                    cursor = (byte)(CharacterStats.selectedCharacter);
                } else
                {
                    cursor = 0;
                }
            }
            return;
            
            
        case 6:
            GameData.confirmSelection();
            return;

        case 7:
            if(DeviceInfo.altMode)
            {
                // In alt mode the first select opens the extra text page (string 175, no title)
                // and a later select confirms unless a quit is pending.
                if(!GameData.extraPageShown)
                {
                    GameData.extraPageShown = true;
                    scrollIndex = 0;
                    enterState(maxMenuIndex + 2);
                } else
                if(!GameData.quitPending)
                {
                    GameData.confirmSelection();
                }
                return;
            }
            if(!GameData.quitPending)
            {
                GameData.requestExit();
            } else
            if(DeviceInfo.exitAllowed)
            {
                GameData.confirmSelection();
            }
            break;

        case 8:
            SoundPlayer.getInstance().play(-1);
            // Shows popup 56 for a locked item and 57 for an unlocked one, and sets buttonAnimStep
            // to 10 in both cases.
            if (!GameData.unlockedItems[cursor]) {
                GameData.showPopup(56, 1, 7);
                GameData.buttonAnimStep = 10;
            } else {
                GameData.showPopup(57, 0, 10);
                GameData.buttonAnimStep = 10;
            }
            return;

        case 9:
            synchronized(this) {
                if(GameData.ownedCharacters[cursor]) {
                    SoundPlayer.getInstance().play(-1);
                    // The selection is applied only when it changes; either way the character's
                    // name popup with string 58 is shown.
                    if(CharacterStats.selectedCharacter != cursor) {
                        CharacterStats.selectedCharacter = cursor;
                        CharacterStats.applySelection();
                    }
                    String message = StringTable.get(58);
                    GameData.showTextPopup(42+cursor, message, 1, 5);
                    return;
                }

                // A character that is not owned gets a popup with "XXX" replaced by its price,
                // e.g. 300 for slot 1, and the popup selection reset to 0.
                GameData.showReplacedPopup(59, "XXX", Integer.toString(priceTable[cursor]), 0, 6);
                GameData.popupSelection = 0;
                return;
            }
        }
    }

    public final void handleBack()
    {
        // The sound plays even when the press ends up ignored.
        SoundPlayer.getInstance().play(-1);
        switch(menuState)
        {

        case 0:
            // Back from the main menu opens state 7.
            setState((byte)7);
            cursor = 0;
            return;

        case 7:
            // A pending quit blocks back unless exit is allowed and alt mode is off; in that case
            // the game resumes with exitDelay 20.
            if(GameData.quitPending && (!DeviceInfo.exitAllowed || DeviceInfo.altMode))
            {
                return;
            }
            if(DeviceInfo.exitAllowed && !DeviceInfo.altMode && GameData.quitPending)
            {
                GameData.exitDelay = 20;
                GameData.stopSounds();
                GameData.resumeGame();
            } else
            if(GameData.extraPageShown)
            {
                GameData.requestExit();
            } else
            {
                setState(GameMenu.resolveSlot());
                cursor = GameMenu.pendingCursor;
            }
            return;
        case 2:
            if(menuState == 2)
            {
                // Options are written to "kb_save" before the menu goes back.
                SaveStore.write("kb_save");
            }
            // fall through

        case 1:
        case 3:
        case 4:
        case 5:
        case 6:
        case 8:
        default:
            setState(GameMenu.resolveSlot());
            cursor = GameMenu.pendingCursor;
            return;
            
        case 9:
            // Consumes one back press while the flag is set.
            if (skipNextBack) {
                skipNextBack = false;
                return;
            }
            setState(GameMenu.resolveSlot());
            cursor = GameMenu.pendingCursor;
            return;
        }
    }

    /**
     * Kept as the public way to prepare page i; it only calls prepareText.
     */
    public static final void enterState(int i)
    {
        prepareText(i);
    }

    private static void prepareText(int idx)
    {
        // Drops the old lines before the new string is wrapped.
        wrappedLines = null;
        textWidth = GameData.screenWidth - (GameData.screenWidth/5);
        String rs;
        if(idx == maxMenuIndex + 1)
        {
            title = StringTable.get(40);
            rs = StringTable.get(41);
        } else
        if(idx == maxMenuIndex + 2)
        {
            title = "";
            rs = StringTable.get(175);
        } else
        {
            // Regular pages use string pairs: page idx takes its title from 24 + 2*idx and its
            // body from the next string, e.g. page 3 uses 30 and 31.
            title = StringTable.get(24 + idx*2);
            String rs1 = StringTable.get(25 + idx*2);
            
            if(DeviceInfo.extraItemEnabled)
            {
                // With the extra item enabled, "(XX)" becomes the device info string and "(YY)"
                // becomes string 178 in alt mode or 177 otherwise.
                rs = Painter.replace(Painter.replace(rs1, "(XX)", DeviceInfo.getInfoString()), "(YY)", StringTable.get(DeviceInfo.altMode ? 178: 177));
            } else
            {
                // Otherwise "(XX):" is removed together with its colon, and "(YY)" is removed.
                rs = Painter.replace(Painter.replace(rs1, "(XX):", ""), "(YY)", "");
            }
            if(!DeviceInfo.altMode)
            {
                // Outside alt mode, "XXX" is also replaced by the device info string.
                rs = Painter.replace(rs, "XXX", DeviceInfo.getInfoString());
            }
            
        }
        lineHeight = Painter.selectFont((byte)1);
        wrappedLines = Painter.wrapText(rs, textWidth, (byte)1);
        // Every new page starts at its first line, and lineCount is recomputed for the scroll
        // limits.
        scrollIndex = 0;
        lineCount = Painter.countLines(wrappedLines);
        System.gc();
    }
    
    static 
    {
        statusText = "";
        // One price per grid slot, 12 in all; slot 0 costs 0.
        priceTable = new int[] {
            0, 300, 300, 500, 500, 700, 700, 700, 500, 300, 700, 500
        };
        cursor = 0;
    }
}
