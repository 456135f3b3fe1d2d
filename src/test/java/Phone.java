import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// The game on MicroEmulator's headless phone, driven through the keys of its canvas
final class Phone
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SELECT = -6, BACK = -7;
    static GameMidlet midlet;
    static Display display;

    // starts the game, with its save on the phone left as it is or deleted
    static void start(boolean keepSave) throws Exception
    {
        // The emulator boots once per JVM; later starts relaunch the MIDlet inside it.
        if(midlet == null)
        {
            // A 240x320 screen. The system class loader makes the game's static fields the same
            // ones the tests set.
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "--propertiesjad", "src/main/jad/Program.jad", "GameMidlet"});
        }
        else
        {
            // listRecordStores gives null when no store exists, and deleting then would throw.
            if(!keepSave && RecordStore.listRecordStores() != null)
            {
                RecordStore.deleteRecordStore("kb_save");
            }
            // what a phone's new run has afresh, as these classes stay loaded here
            GameData.quitPending = GameData.extraPageShown = false;
            GameData.popupText = null;
            GameMenu.cursor = 0;
            ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        midlet = GameMidlet.instance;
        display = Display.getDisplay(midlet);
        sync();
    }

    /**
     * callSerially runs after the events already queued, so this returns once earlier keys are
     * handled. It gives up after 5 seconds without failing.
     */
    static void sync() throws InterruptedException
    {
        final CountDownLatch done = new CountDownLatch(1);
        display.callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    // whether the game has ended within two seconds
    static boolean exited() throws InterruptedException
    {
        // Polls 100 times at 20 ms. Ending requires both a new current MIDlet and a stopped canvas
        // loop.
        for(int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
        {
            Thread.sleep(20);
        }
        return MIDletBridge.getCurrentMIDlet() != midlet && !midlet.canvas.running;
    }

    static void press(int... keys) throws InterruptedException
    {
        for(int key : keys)
        {
            // All keys are queued before a single wait.
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
        }
        sync();
    }

    // waits for the button bar to open, then paints the screen, failing on what painting throws
    static Image screen() throws Exception
    {
        // Waits up to two seconds, then paints anyway.
        for(int i = 0; i < 100 && GameData.menuHidden; i++)
        {
            Thread.sleep(20);
        }
        final Image image = Image.createImage(240, 320);
        final Throwable[] error = new Throwable[1];
        // Painting runs on the event thread, and any throwable is rethrown in the test so it fails
        // there.
        display.callSerially(() ->
        {
            try
            {
                midlet.canvas.paint(image.getGraphics());
            }
            catch(Throwable t)
            {
                error[0] = t;
            }
        });
        sync();
        if(error[0] != null)
        {
            throw new AssertionError(error[0]);
        }
        return image;
    }

    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops alpha so results compare with plain RGB values.
        return rgb[0] & 0xffffff;
    }
}
