/*
 * Reads key=value text into a Hashtable, from a stream or a class-path resource, then serves
 * values by key with caller-supplied defaults. readLine decodes one line per call. It picks
 * single-byte or little-endian UTF-16 decoding from the first byte and keeps that choice in format
 * until clear, which load calls first.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class ConfigReader {
    /**
     * Keys and values are trimmed Strings.
     */
    Hashtable properties;
    /**
     * -1 until the first line is read, then 0 for single-byte text or 1 for little-endian UTF-16.
     */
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
     * Blank lines, lines starting with ';' and lines without '=' are skipped. A line splits at its
     * first '=', so "a=b=c" maps a to "b=c", and a repeated key keeps its last value. A null
     * stream returns false with the table already cleared.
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
                this.properties.put(line.substring(0, index).trim(), line.substring(index + 1, line.length()).trim());
            }
            return true;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Closes the stream it opened whatever load returned; a missing resource logs and returns
     * false.
     */
    public boolean loadFromResource(final String path) {
        final InputStream resourceAsStream = this.getClass().getResourceAsStream(path);
        if (resourceAsStream == null) {
            Log.write("KConfig open() can not found !" + path);
            return false;
        }
        final boolean loaded = this.load(resourceAsStream);
        try {
            resourceAsStream.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return loaded;
    }
    
    /**
     * Returns null only when no byte is left before a line starts; a last line without a CR is
     * returned as read.
     */
    private String readLine(final InputStream inputStream) throws IOException {
        final StringBuffer sb = new StringBuffer();
        int lowByte = inputStream.read();
        int highByte = 0;
        if (lowByte == -1) {
            return null;
        }
        if (this.format == -1) {
            // a leading 0xFF marks a little-endian UTF-16 file
            if (lowByte == 255) {
                // Skips the second byte of the mark, then reads the first character as its low and
                // high byte.
                inputStream.skip(1L);
                lowByte = inputStream.read();
                highByte = inputStream.read();
                this.format = 1;
            }
            else {
                this.format = 0;
            }
        }
        else if (this.format == 1) {
            // In UTF-16 mode each character also needs its high byte, read after the low byte
            // taken above.
            highByte = inputStream.read();
        }
        switch (this.format) {
            case 0: {
                while (lowByte != -1) {
                    // Each byte becomes one char unchanged. A CR ends the line and the byte after
                    // it is skipped, so a CR LF pair is consumed whole.
                    if (lowByte == 13) {
                        inputStream.skip(1L);
                        return sb.toString();
                    }
                    sb.append((char)lowByte);
                    lowByte = inputStream.read();
                }
                return sb.toString();
            }
            case 1: {
                while (lowByte != -1 && highByte != -1) {
                    // The character code is low | high << 8, so bytes 0x41, 0x00 give 'A'. A CR
                    // unit ends the line, and the next two bytes, one more UTF-16 unit, are
                    // skipped.
                    if (lowByte == 13 && highByte == 0) {
                        inputStream.skip(2L);
                        return sb.toString();
                    }
                    sb.append((char)((lowByte & 0xFF) | (highByte & 0xFF) << 8));
                    lowByte = inputStream.read();
                    highByte = inputStream.read();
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
    
    /**
     * The default covers only a missing key; a value that is not a decimal integer makes parseInt
     * throw NumberFormatException.
     */
    public int getInt(final String key, final int defaultValue) {
        final String value = (String)this.properties.get(key);
        if (value == null) {
            return defaultValue;
        }
        return Integer.parseInt(value);
    }
    
    public String getString(final String key, final String defaultValue) {
        final String value = (String)this.properties.get(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }
}
