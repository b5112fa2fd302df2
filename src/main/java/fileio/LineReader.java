package fileio;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Reads a text file's lines in the given charset.
 */
public class LineReader implements Closeable {
    private final BufferedReader reader;

    public LineReader(File file, Charset charset) throws IOException {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
    }

    /** The file's last line, or null when it has none. */
    public String readLastLine() throws IOException {
        String last = null;
        String line;
        while ((line = reader.readLine()) != null) {
            last = line;
        }
        return last;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
