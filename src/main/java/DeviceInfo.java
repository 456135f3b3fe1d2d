/*
 * Reads the JAD and manifest properties once at start into static fields that GameData and the
 * menu read later.
 */
import javax.microedition.midlet.MIDlet;

public final class DeviceInfo
{
    public static boolean altMode;
    public static boolean exitAllowed;
    public static boolean extraItemEnabled;
    private static String infoString;

    // the application properties of the JAD and the manifest
    public static final void read(MIDlet midlet)
    {
        // Only the exact text "true" sets a flag, so a missing property gives false.
        altMode = "true".equals(midlet.getAppProperty("Alt-Mode"));
        exitAllowed = "true".equals(midlet.getAppProperty("Exit-Allowed"));
        infoString = midlet.getAppProperty("More-Games-URL");
        if(infoString == null)
        {
            infoString = "";
        }
        // infoString is never null past this point, so the extra item is on only for a non-empty
        // URL.
        extraItemEnabled = infoString.length() > 0;
        GameData.infoText = midlet.getAppProperty("MIDlet-Version");
    }

    public static final String getInfoString()
    {
        return infoString;
    }
}
