/*
 * Gives Painter the font of each text style through one instance made on first use.
 */
import javax.microedition.lcdui.Font;

public final class FontManager
{
    private static FontManager instance;

    public static final FontManager getInstance()
    {
        if(instance == null)
        {
            instance = new FontManager();
        }
        return instance;
    }

    // style 0 titles, 1 text, 2 dimmed text, 3 the status line
    public final Font getFont(int style)
    {
        // Style 0 is bold and medium; styles 1 to 3 all get the same plain small font.
        return Font.getFont(Font.FACE_PROPORTIONAL, style == 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, style == 0 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
    }
}
