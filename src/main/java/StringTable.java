/*
 * Serves the lines of the UTF-8 resource /text.txt by zero-based index, reading the file on the
 * first request and keeping every line in memory.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public final class StringTable
{
    private static Vector lines;

    // line id of /text.txt
    public static final String get(int id)
    {
        if(lines == null)
        {
            lines = new Vector();
            StringBuffer line = new StringBuffer();
            try
            {
                InputStreamReader in = new InputStreamReader(StringTable.class.getResourceAsStream("/text.txt"), "UTF-8");
                int c;
                // A line ends at '\n' and '\r' is dropped, so CRLF files read the same. Text after
                // the last newline is not stored.
                while((c = in.read()) >= 0)
                {
                    if(c == '\n')
                    {
                        lines.addElement(line.toString());
                        line.setLength(0);
                    }
                    else if(c != '\r')
                    {
                        line.append((char)c);
                    }
                }
                in.close();
            }
            catch(IOException e)
            {
                throw new RuntimeException("/text.txt");
            }
        }
        // An id past the stored lines makes elementAt throw.
        return (String)lines.elementAt(id);
    }
}
