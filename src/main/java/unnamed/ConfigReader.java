package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads key=value lines from 8-bit or UTF-16LE text; lines that are empty, start with ';' or lack
 * '=' are skipped.
 */
public class ConfigReader {
    Hashtable properties;
    int format;
    
    public ConfigReader() {
        this.properties = new Hashtable();
        this.format = -1;
    }
    
    public void clear() {
        this.properties.clear();
        this.format = -1;
    }
    
    /**
     * Earlier properties are always dropped, even when the stream is null and false is returned.
     */
    public boolean load(final InputStream inputStream) {
        this.clear();
        if (inputStream == null) {
            return false;
        }
        try {
            String line;
            while ((line = this.readLine(inputStream)) != null) {
                if (line.equals("") || line.charAt(0) == ';') {
                    continue;
                }
                final int index = line.indexOf("=");
                if (index == -1) {
                    continue;
                }
                // Splits at the first '=', so values may contain '='; a repeated key keeps its
                // last value.
                this.properties.put(line.substring(0, index).trim(), line.substring(index + 1, line.length()).trim());
            }
            return true;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    public boolean loadFromResource(final String str) {
        final InputStream resourceAsStream = this.getClass().getResourceAsStream(str);
        if (resourceAsStream == null) {
            Log.write("KConfig open() can not found !" + str);
            return false;
        }
        final boolean load = this.load(resourceAsStream);
        try {
            resourceAsStream.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return load;
    }
    
    /**
     * Returns null at end of stream. The first call fixes the format for the whole stream: 1 for
     * UTF-16LE, 0 otherwise.
     */
    private String readLine(final InputStream inputStream) throws IOException {
        final StringBuffer sb = new StringBuffer();
        int n = inputStream.read();
        int n2 = 0;
        if (n == -1) {
            return null;
        }
        if (this.format == -1) {
            // a leading 0xFF marks a little-endian UTF-16 file
            if (n == 255) {
                // Skips the second byte of the FF FE byte order mark before the first character is
                // read.
                inputStream.skip(1L);
                n = inputStream.read();
                n2 = inputStream.read();
                this.format = 1;
            }
            else {
                this.format = 0;
            }
        }
        else if (this.format == 1) {
            n2 = inputStream.read();
        }
        switch (this.format) {
            case 0: {
                while (n != -1) {
                    // CR ends a line and the byte after it, taken as LF, is skipped; a bare LF
                    // stays in the text.
                    if (n == 13) {
                        inputStream.skip(1L);
                        return sb.toString();
                    }
                    sb.append((char)n);
                    n = inputStream.read();
                }
                return sb.toString();
            }
            case 1: {
                while (n != -1 && n2 != -1) {
                    if (n == 13 && n2 == 0) {
                        inputStream.skip(2L);
                        return sb.toString();
                    }
                    // Joins the low byte and high byte of a little-endian unit, e.g. 0x41,0x00
                    // gives 'A'.
                    sb.append((char)((n & 0xFF) | (n2 & 0xFF) << 8));
                    n = inputStream.read();
                    n2 = inputStream.read();
                }
                return sb.toString();
            }
            case 2: {
                return sb.toString();
            }
            default: {
                return null;
            }
        }
    }
    
    public int getInt(final String key, final int n) {
        final String s = (String)this.properties.get(key);
        if (s == null) {
            return n;
        }
        // A value that is not a number throws NumberFormatException; the default covers only a
        // missing key.
        return Integer.parseInt(s);
    }
    
    public String getString(final String key, final String s) {
        final String s2 = (String)this.properties.get(key);
        if (s2 == null) {
            return s;
        }
        return s2;
    }
}
