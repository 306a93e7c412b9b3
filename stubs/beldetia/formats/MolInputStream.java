// Stand-in for the toolkit's input stream: reads lines and can put the last one back.
package beldetia.formats;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Line reader over an InputStream with one line of put-back.
 */
public class MolInputStream {

    private final BufferedReader reader;
    private String lastLine;
    private boolean putBack;

    public MolInputStream(InputStream in) {
        reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public String readLine() throws IOException {
        if (putBack) {
            putBack = false;
        } else {
            lastLine = reader.readLine();
        }
        return lastLine;
    }

    /** Makes the next readLine() return the last line again. */
    public void putBackLine() {
        putBack = true;
    }
}
