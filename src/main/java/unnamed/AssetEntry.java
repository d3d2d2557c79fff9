package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Asset registry entry from a binary registry file.
 * Maps an ID to a resource path and dimensions.
 */
public class AssetEntry implements ScriptCallback {
    /** Asset ID */
    int id;
    /** Asset width in pixels */
    int width;
    /** Asset height in pixels */
    int height;
    /** Resource path (prefixed with Settings.getBasePath()) */
    String path;

    public AssetEntry(final int id, final int width, final int height, final String path) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.path = path;
    }

    /**
     * Load the registry from a resource file.
     * Format: magic number, version 1, 1-byte count, then per-entry:
     *   1-byte id, 1-byte width, 1-byte height, string path.
     *
     * @param s Resource path to the registry file
     * @return Array of AssetEntry, or null on failure
     */
    public static AssetEntry[] load(final String resourcePath) {
        // Returns null for a null path, a missing resource, or an IOException. It also returns
        // null when the magic number or version 1 does not match, because the array is never
        // created.
        if (resourcePath == null) {
            return null;
        }
        final InputStream resourceAsStream = AssetEntry.class.getResourceAsStream(resourcePath);
        if (resourceAsStream == null) {
            return null;
        }
        AssetEntry[] array = null;
        try {
            if (Drawing.readNumber(resourceAsStream, 0) == 1111840325) {
                if (Drawing.readByteValue(resourceAsStream) == 1) {
                    // The count is a single byte, so a registry holds at most 255 entries.
                    final int count = Drawing.readValue(resourceAsStream, 1);
                    array = new AssetEntry[count];
                    for (int i = 0; i < count; ++i) {
                        final int id = Drawing.readValue(resourceAsStream, 1);
                        final int width = Drawing.readValue(resourceAsStream, 1);
                        final int height = Drawing.readValue(resourceAsStream, 1);
                        final String name = Drawing.readString(resourceAsStream, 0);
                        // The stored name is relative and gets the base path put in front of it.
                        final String path = new StringBuffer().append(Settings.getBasePath()).append(name).toString();
                        array[i] = new AssetEntry(id, width, height, path);
                    }
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            try {
                resourceAsStream.close();
            }
            catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return array;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public void callApi(final ApiArgs args, final String method) {
    }
}
