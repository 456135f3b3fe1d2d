import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
    // frames of each sprite group; group 5 is the coin
    public static Image[][] images = new Image[6][];
}
