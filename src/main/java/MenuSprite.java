import java.io.DataInputStream;

public final class MenuSprite
{
    public MenuLayout[][] layouts;

    // a layout resource: bytes, a count of groups, each a count of layouts, each a part count and then for
    // each part an index into GameData.backdropImages and two shorts, its offsets
    public final void load(String name)
    {
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));
            layouts = new MenuLayout[in.readByte()][];
            for(int i = 0; i < layouts.length; i++)
            {
                layouts[i] = new MenuLayout[in.readByte()];
                for(int j = 0; j < layouts[i].length; j++)
                {
                    MenuLayout l = layouts[i][j] = new MenuLayout();
                    l.partCount = in.readByte();
                    l.imageIndices = new int[l.partCount];
                    l.offsetX = new int[l.partCount];
                    l.offsetY = new int[l.partCount];
                    for(int k = 0; k < l.partCount; k++)
                    {
                        l.imageIndices[k] = in.readByte();
                        l.offsetX[k] = in.readShort();
                        l.offsetY[k] = in.readShort();
                    }
                }
            }
            in.close();
        }
        catch(java.io.IOException e)
        {
            throw new RuntimeException(name);
        }
    }
}
