/**
 * One layout of MenuSprite: partCount parts, each with an image index and x and y offsets at the
 * same array index.
 */
public final class MenuLayout
{
    public int partCount;
    public int[] imageIndices;
    public int[] offsetX;
    public int[] offsetY;
}
