/*
 * Draws through the Graphics that GameCanvas.paint stores in g: shapes, images, image regions,
 * clipping, text in four styles, wrapped text, sprite icons inside text lines and digit strings
 * from a bitmap font. A style byte picks both the font from FontManager and the colour from
 * textColors. wrapText and selectFont also work while g is null, so text can be measured outside
 * paint; the drawing calls need g set.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter
{
    public static Graphics g;
    /**
     * Text colours of styles 0 to 3, indexed by style.
     */
    private static final int[] textColors = {0x402000, 0x000000, 0x707070, 0x303030};

    public static final void fillRect(int x, int y, int w, int h, int color)
    {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static final void drawRect(int x, int y, int w, int h, int color)
    {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    public static final void drawImage(Image img, int x, int y, int anchor)
    {
        g.drawImage(img, x, y, anchor);
    }

    public static final void drawImageRegion(Image img, int x, int y, int w, int h, int srcX, int srcY)
    {
        // Copies a w by h region from srcX, srcY with no transform, placing its top-left corner at
        // x, y.
        g.drawRegion(img, srcX, srcY, w, h, 0, x, y, 20);
    }

    public static final void setClip(int x, int y, int w, int h)
    {
        g.setClip(x, y, w, h);
    }

    public static final void resetClip()
    {
        // Restores the whole screen as the clip after setClip.
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    // sets the style's font and colour where there is something to draw on; returns its line height
    public static final int selectFont(byte style)
    {
        Font f = FontManager.getInstance().getFont(style);
        if(g != null)
        {
            g.setFont(f);
            g.setColor(textColors[style]);
        }
        // The height comes from the font, so it is right even when there is no Graphics.
        return f.getHeight();
    }

    public static final void drawText(String s, int x, int y, byte style, int anchor)
    {
        selectFont(style);
        g.drawString(s, x, y, anchor);
    }

    public static final void drawTextLine(String s, int x, int y, byte style)
    {
        drawText(s, x, y, style, 20);
    }

    public static final void drawWrappedText(String s, int x, int y, int w, byte style)
    {
        Vector lines = wrapText(s, w, style);
        int h = selectFont(style);
        for(int i = 0; i < lines.size(); i++)
        {
            drawTextLine((String)lines.elementAt(i), x, y + i * h, style);
        }
    }

    // breaks s at spaces into lines no wider than width in the style's font; a longer word stands alone
    public static final Vector wrapText(String s, int width, byte style)
    {
        Font f = FontManager.getInstance().getFont(style);
        Vector lines = new Vector();
        String line = null;
        int start = 0;
        // The loop runs once past the last space, so the final word is taken. An empty string
        // gives one empty line, so the result always has at least one line.
        while(start <= s.length())
        {
            int end = s.indexOf(' ', start);
            if(end < 0)
            {
                end = s.length();
            }
            String word = s.substring(start, end);
            start = end + 1;
            if(line == null)
            {
                line = word;
            }
            else if(f.stringWidth(line + " " + word) > width)
            {
                lines.addElement(line);
                line = word;
            }
            else
            {
                line = line + " " + word;
            }
        }
        lines.addElement(line);
        return lines;
    }

    public static final int countLines(Vector lines)
    {
        return lines.size();
    }

    public static final String replace(String s, String find, String with)
    {
        StringBuffer b = new StringBuffer();
        int from = 0;
        int i;
        // Matches are replaced left to right without overlap, so replace("a-b-c", "-", "+") gives
        // "a+b+c".
        while((i = s.indexOf(find, from)) >= 0)
        {
            b.append(s.substring(from, i)).append(with);
            from = i + find.length();
        }
        return b.append(s.substring(from)).toString();
    }

    // the word after marker in a text line ("$5"), drawn at y as the first icon of that sprite group in the
    // place the word takes on the line; "" where the line has none
    public static final String extractToken(String line, String marker, int y)
    {
        int i = line.indexOf(marker);
        if(i < 0)
        {
            return "";
        }
        int end = line.indexOf(' ', i);
        String token = line.substring(i + marker.length(), end < 0 ? line.length() : end);
        // The icon starts at a tenth of the screen width less 5, plus the width in style 1 of the
        // text before the marker. On a 240-pixel screen that is 19 pixels plus that width.
        int x = GameData.screenWidth / 10 - 5 + FontManager.getInstance().getFont(1).stringWidth(line.substring(0, i));
        // The word is read as a sprite group number, and the group's first frame is drawn.
        drawImage(SpriteSheet.images[Integer.parseInt(token)][0], x, y, 20);
        return token;
    }

    // s in the glyphs of font, the digits 0-9 side by side; a space leaves a glyph's width
    public static final void drawBitmapText(Image font, String s, int x, int y, int anchor, int gap)
    {
        // An 80-pixel-wide font gives 8-pixel glyphs. "123" with gap 1 is 27 pixels wide, so a
        // centred anchor moves x left by 13, and '3' is cut from x 24.
        int w = font.getWidth() / 10;
        int width = s.length() * (w + gap);
        // Only the horizontal anchor bits are tested; y is always the top.
        x -= (anchor & Graphics.RIGHT) != 0 ? width : (anchor & Graphics.HCENTER) != 0 ? width / 2 : 0;
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(c != ' ')
            {
                drawImageRegion(font, x + i * (w + gap), y, w, font.getHeight(), (c - '0') * w, 0);
            }
        }
    }

    // the number with its thousands set apart by spaces: 1234567 is "1 234 567"
    public static final String formatNumber(int n)
    {
        String s = Integer.toString(n);
        StringBuffer b = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
        {
            // A space goes before each digit that has a multiple of three digits after it; for
            // 1234567 that is before the 2 and before the 5.
            if(i > 0 && (s.length() - i) % 3 == 0)
            {
                b.append(' ');
            }
            b.append(s.charAt(i));
        }
        return b.toString();
    }
}
