/*
 * Draws either the menu or, once a game is started, the game screen, and turns raw key codes into
 * the few values the menu and popups test. Its run loop, on the thread GameMidlet starts, repaints
 * about every 50 ms and waits for each paint to finish, until stopGame clears running. While
 * GameData.popupText is set, keys go to the popup first; on the game screen only back is handled,
 * and it returns to the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable
{
    public boolean running = true;

    public GameCanvas()
    {
        // Full-screen mode is set before the sizes are read, so they cover the whole display.
        setFullScreenMode(true);
        GameData.displayWidth = GameData.screenWidth = getWidth();
        GameData.displayHeight = GameData.screenHeight = getHeight();
        GameData.displayCenterX = GameData.screenCenterX = getWidth() / 2;
    }

    protected void paint(Graphics g)
    {
        // Painter draws through this Graphics, which is valid only during this call, so it is
        // stored again on every paint.
        Painter.g = g;
        if(!GameMenu.transitioning)
        {
            GameMenu.getInstance().paint();
            return;
        }
        // stand-in for the game screen: the gameplay is not in this program's sources
        Painter.fillRect(0, 0, getWidth(), getHeight(), 0x000000);
        // A white panel inset 10 pixels from each edge, with the text wrapped to 40 pixels less
        // than the screen width.
        Painter.fillRect(10, 10, getWidth() - 20, getHeight() - 20, 0xffffff);
        Painter.drawWrappedText("Game screen stand-in: the gameplay is not in this program's sources. Back (#) returns to the menu.", 20, 20, getWidth() - 40, (byte)1);
    }

    protected void keyPressed(int key)
    {
        // Game actions are looked up only for negative codes, so digit keys keep their own codes.
        // An up action becomes -1, fire or star becomes 8 (select), and pound becomes -8 (back).
        int action = key < 0 ? getGameAction(key) : 0;
        key = action == UP ? -1 : action == DOWN ? -2 : action == LEFT ? -3 : action == RIGHT ? -4
            : action == FIRE || key == -6 || key == KEY_STAR ? 8 : key == -7 || key == KEY_POUND ? -8 : key;
        if(GameData.popupText != null)
        {
            GameData.popupKey(key);
        }
        else if(GameMenu.transitioning)
        {
            if(key == -8)
            {
                GameData.showMenu();
            }
        }
        else
        {
            GameMenu.getInstance().handleKey(key);
        }
    }

    public void run()
    {
        while(running)
        {
            // While menuHidden is set, each tick counts buttonAnimStep up, and the menu shows
            // again when it reaches 10. The counter is not reset here, so it carries on from where
            // it last stood.
            if(GameData.menuHidden && ++GameData.buttonAnimStep >= 10)
            {
                GameData.menuHidden = false;
            }
            repaint();
            // serviceRepaints blocks until the paint is done, so frames do not pile up behind the
            // sleep.
            serviceRepaints();
            try
            {
                Thread.sleep(50);
            }
            catch(InterruptedException e) { }
        }
    }
}
