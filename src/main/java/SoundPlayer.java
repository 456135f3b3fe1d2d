/*
 * Plays the program's MIDI resources through one Player held by a single instance made on first
 * use; starting a sound closes the one before it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{
    private static SoundPlayer instance;
    public Player player;

    public static final SoundPlayer getInstance()
    {
        if(instance == null)
        {
            instance = new SoundPlayer();
        }
        return instance;
    }

    // sound n of /snd, -1 the key click; option 0 turns all sounds off, option 1 the key click
    public final void play(int n)
    {
        // play(0) with option 0 on plays /snd/0.mid, while play(-1) also needs option 1.
        if(!GameData.optionFlags[0] || n < 0 && !GameData.optionFlags[1])
        {
            return;
        }
        stop();
        try
        {
            // If the file is missing or no player can be made, the failure is ignored and nothing
            // plays.
            player = Manager.createPlayer(getClass().getResourceAsStream(n < 0 ? "/snd/click.mid" : "/snd/" + n + ".mid"), "audio/midi");
            player.start();
        }
        catch(Exception e) { }
    }

    public final void stop()
    {
        if(player != null)
        {
            player.close();
            // Nulled so that a second stop does nothing.
            player = null;
        }
    }
}
