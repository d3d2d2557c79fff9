package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A read-only data table (/data/*.db), read whole into memory when opened.
 *
 * Format of a .db file: UTF-8 text, one line per entry, '\n' or "\r\n" line ends.
 * - Empty lines and lines starting with '#' are skipped (comments).
 * - The first other line gives the column types, one letter per column: 's' short, 'i' int,
 *   't' text. Columns past the end of this line are text.
 * - Every following line is one row, its cells separated by '|'. Cell text is taken as written
 *   (no trimming, no escapes), so a cell cannot hold '|' or a line end. Rows may have different
 *   lengths. Column 0 is the row key.
 * Example:
 *   # id|name|hp
 *   sti
 *   100|Hero|300
 *
 * getColumn(n) gives the whole column as short[], int[] or String[] after its type (a missing
 * number cell counts 0, a missing text cell is null); getRecord(row) gives one row as String[];
 * getRecord(key) gives the first row whose column 0 equals key, or null.
 */
public class DataFile {

    private String types;
    private Vector rows;

    private DataFile() {
    }

    /** Reads the table resource at path; throws IOException when it is missing. */
    public static DataFile open(String path) throws IOException {
        InputStream in = DataFile.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("no table " + path);
        }
        byte[] data;
        try {
            byte[] buffer = new byte[1024];
            int length = 0;
            int n;
            while ((n = in.read(buffer, length, buffer.length - length)) > 0) {
                length += n;
                // The buffer doubles as soon as it is full. A read with zero free bytes returns 0,
                // which would end the loop early.
                if (length == buffer.length) {
                    byte[] grown = new byte[buffer.length * 2];
                    System.arraycopy(buffer, 0, grown, 0, length);
                    buffer = grown;
                }
            }
            // Copied down to the exact length so that no unused buffer bytes are decoded.
            data = new byte[length];
            System.arraycopy(buffer, 0, data, 0, length);
        } finally {
            in.close();
        }
        String text = new String(data, "UTF-8");
        DataFile file = new DataFile();
        file.rows = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            // Skips the '\n'. After the last line, start passes the end of the text and the loop
            // stops.
            start = end + 1;
            // The '\r' of a "\r\n" line end is stripped before the empty and comment checks, so a
            // blank "\r\n" line is still skipped.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            if (file.types == null) {
                // Only the type line is trimmed; row cells keep their spaces.
                file.types = line.trim();
            } else {
                file.rows.addElement(Drawing.split(line, '|'));
            }
        }
        // With no type line, every column reads as text.
        if (file.types == null) {
            file.types = "";
        }
        return file;
    }

    /** Number of rows. */
    public int size() {
        return rows.size();
    }

    /** Row number row, all its cells, column 0 first. */
    public String[] getRecord(int row) {
        return (String[]) rows.elementAt(row);
    }

    /** The first row whose column 0 equals key, or null when there is none. */
    public String[] getRecord(String key) {
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            // row[0] is never null, because split always gives at least one part.
            if (row.length > 0 && row[0].equals(key)) {
                return row;
            }
        }
        return null;
    }

    /** A whole column, typed after the type line: short[], int[] or String[]. */
    public Object getColumn(int column) {
        int n = rows.size();
        char type = column < types.length() ? types.charAt(column) : 't';
        if (type == 's' || type == 'i') {
            short[] shorts = type == 's' ? new short[n] : null;
            int[] ints = type == 'i' ? new int[n] : null;
            for (int i = 0; i < n; i++) {
                String[] row = (String[]) rows.elementAt(i);
                // A missing or empty cell counts 0. A cell of only spaces, or one that is not a
                // number, throws NumberFormatException.
                int value = column < row.length && row[column].length() > 0 ? Integer.parseInt(row[column].trim()) : 0;
                if (shorts != null) {
                    // The cast keeps the low 16 bits: 70000 becomes 4464.
                    shorts[i] = (short) value;
                } else {
                    ints[i] = value;
                }
            }
            return shorts != null ? shorts : ints;
        }
        String[] texts = new String[n];
        for (int i = 0; i < n; i++) {
            String[] row = (String[]) rows.elementAt(i);
            texts[i] = column < row.length ? row[column] : null;
        }
        return texts;
    }

    /** Drops the rows; the table must be opened again to be read. */
    public void close() {
        // After this, size and getRecord throw NullPointerException.
        rows = null;
    }
}
