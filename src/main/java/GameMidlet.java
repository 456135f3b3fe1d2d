/*
 * On the first startApp it builds the canvas, reads the device properties and the save, opens the
 * menu and starts the paint thread; each later startApp only shows the canvas again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
    public static GameMidlet instance;
    public GameCanvas canvas;

    protected void startApp()
    {
        // startApp can run again after a pause, so setup happens only while canvas is null.
        if(canvas == null)
        {
            instance = this;
            canvas = new GameCanvas();
            DeviceInfo.read(this);
            SaveStore.read("kb_save");
            GameData.showMenu();
            // The paint thread starts last, after the menu is ready.
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        GameData.stopGame();
    }
}
