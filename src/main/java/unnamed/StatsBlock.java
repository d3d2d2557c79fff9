package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The loaded map of the map screen (MapScene.map): layers of tiles, the tile image, the scripts
 * at cells, and the view (the part of the map on screen, in pixels).
 *
 * Map file (read by load, reached through SpriteLoader.loadMap): UTF-8 text, one entry a line,
 * LF or CR LF. Empty lines and lines starting with ';' are skipped. Numbers are separated by
 * spaces.
 * <pre>
 * size=COLUMNS ROWS          map size in tiles
 * tile=WIDTH HEIGHT          tile size in pixels
 * image=/path.png            tile image; tile number n (1, 2, ...) is picture n-1, pictures
 *                            cut left to right, top to bottom; 0 is an empty cell
 * block=N N ...              tile numbers that cannot be walked on
 * type=N T                   tile N has terrain type T (0 all, 1 soldiers, 2 tanks, 3 towing)
 * height=N H                 tile N has height H (blocks when SpriteLoader.heightBlocking)
 * anim=N P P ...             tile N shows the pictures of tile numbers P in turn (8 updates each)
 * script=X Y /path.s         script run when the hero steps onto cell (X,Y)
 * object=TYPE X Y NAME DIR   object at cell (X,Y), built by SceneHost.createScene on the first
 *                            update (type 1 NPC script, 2 enemy script, 4 arrow)
 * 1 1 2 0 ...                a row of tile numbers, COLUMNS of them; the first ROWS rows are
 *                            layer 0 (the ground), the next ROWS rows layer 1, and so on
 * </pre>
 * The map's name is the file name without directory and extension ("/map/town.map" -> "town").
 * Paint draws layer 0, then the actor pass of the Renderer, then the other layers, then the
 * overlay pass.
 */
public class StatsBlock {

  /** The map being shown; MapScene clears it when it releases the map. */
  public static StatsBlock current;

  public String name;
  public int tileWidth = 16;
  public int tileHeight = 16;
  private int columns;
  private int rows;
  /** layers[layer][row][column]: tile numbers. */
  private int[][][] layers;
  /** tiles[n]: the tile of number n (index 0 stays null). */
  private AnimationTile[] tiles;
  private Image image;
  private Vector scripts = new Vector();
  private Vector objects;
  private Renderer renderer;
  private SceneHost host;
  private int viewX;
  private int viewY;
  private int viewWidth;
  private int viewHeight;
  private int ticks;

  /**
   * Reads a map file; null (and a log line) when it is missing or broken.
   */
  public static StatsBlock load(String path, Renderer renderer, SceneHost host) {
    // getResourceAsStream gives null for a missing resource instead of throwing.
    InputStream in = StatsBlock.class.getResourceAsStream(path);
    if (in == null) {
      Log.write("map not found:" + path);
      return null;
    }
    try {
      StatsBlock map = new StatsBlock();
      map.renderer = renderer;
      map.host = host;
      // Everything up to the first '.' is kept, so "/map/a.b.map" gives "a", not "a.b".
      map.name = path.substring(path.lastIndexOf('/') + 1);
      if (map.name.indexOf('.') != -1)
        map.name = map.name.substring(0, map.name.indexOf('.'));
      map.read(readText(in));
      // Only a map that read without error becomes current. A failed load leaves the previous map
      // current.
      current = map;
      return map;
    } catch (Exception e) {
      Log.write("map wrong:" + path + " " + e);
      return null;
    } finally {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
  }

  private static String readText(InputStream in) throws IOException {
    byte[] buf = new byte[1024];
    int len = 0;
    int n;
    // The buffer doubles as soon as it fills (1024, 2048, ...), so every read asks for at least
    // one byte. A result of 0 or -1 therefore means the end of the file.
    while ((n = in.read(buf, len, buf.length - len)) > 0) {
      len += n;
      if (len == buf.length) {
        byte[] bigger = new byte[buf.length * 2];
        System.arraycopy(buf, 0, bigger, 0, len);
        buf = bigger;
      }
    }
    // The whole file is decoded in one go, so a multi-byte UTF-8 character split across two reads
    // stays whole.
    return new String(buf, 0, len, "UTF-8");
  }

  /** The words of s, split at spaces. */
  private static String[] words(String s) {
    Vector v = new Vector();
    int i = 0;
    while (i < s.length()) {
      // Only the space character separates words. A tab stays inside a word and later makes
      // parseInt fail.
      while (i < s.length() && s.charAt(i) == ' ')
        i++;
      int start = i;
      while (i < s.length() && s.charAt(i) != ' ')
        i++;
      if (i > start)
        v.addElement(s.substring(start, i));
    }
    String[] a = new String[v.size()];
    v.copyInto(a);
    return a;
  }

  /**
   * A word that is not a number throws NumberFormatException, which load turns into a null map.
   */
  private static int[] numbers(String s) {
    String[] w = words(s);
    int[] a = new int[w.length];
    for (int k = 0; k < a.length; k++)
      a[k] = Integer.parseInt(w[k]);
    return a;
  }

  private void read(String text) throws IOException {
    Vector grid = new Vector();
    Vector settings = new Vector();
    int start = 0;
    while (start < text.length()) {
      int end = text.indexOf('\n', start);
      if (end == -1)
        end = text.length();
      // trim removes the CR of CR LF line endings, along with any leading or trailing blanks.
      String line = text.substring(start, end).trim();
      start = end + 1;
      if (line.length() == 0 || line.charAt(0) == ';')
        continue;
      // Any line without '=' counts as a grid row, so a misspelled setting without '=' fails to
      // parse as numbers.
      if (line.indexOf('=') == -1)
        grid.addElement(numbers(line));
      else
        settings.addElement(line);
    }
    // First pass: find the highest tile number used by the grid and by anim lines. Block, type and
    // height lines that name a tile above that number throw, and the map is rejected.
    int maxTile = 0;
    for (int i = 0; i < grid.size(); i++) {
      int[] row = (int[]) grid.elementAt(i);
      for (int k = 0; k < row.length; k++)
        maxTile = Math.max(maxTile, row[k]);
    }
    for (int i = 0; i < settings.size(); i++) {
      String line = (String) settings.elementAt(i);
      int eq = line.indexOf('=');
      String key = line.substring(0, eq).trim();
      String value = line.substring(eq + 1).trim();
      if (key.equals("size")) {
        int[] v = numbers(value);
        columns = v[0];
        rows = v[1];
      } else if (key.equals("tile")) {
        int[] v = numbers(value);
        tileWidth = v[0];
        tileHeight = v[1];
      } else if (key.equals("image")) {
        // A missing tile image throws here and fails the whole map.
        image = Image.createImage(value);
      } else if (key.equals("anim")) {
        int[] v = numbers(value);
        maxTile = Math.max(maxTile, v[0]);
      }
    }
    // Index 0 stays null, so a cell holding 0 reads as empty. Tile n shows picture n-1.
    tiles = new AnimationTile[maxTile + 1];
    for (int n = 1; n <= maxTile; n++)
      tiles[n] = new AnimationTile(n - 1);
    // Whole layers only: 25 grid lines with rows=10 give 2 layers, and the last 5 lines are
    // dropped. Without a size line, rows is 0 and the division throws, so the map is rejected.
    layers = new int[grid.size() / rows][rows][];
    for (int i = 0; i < layers.length * rows; i++)
      layers[i / rows][i % rows] = (int[]) grid.elementAt(i);
    for (int i = 0; i < settings.size(); i++) {
      String line = (String) settings.elementAt(i);
      int eq = line.indexOf('=');
      String key = line.substring(0, eq).trim();
      String value = line.substring(eq + 1).trim();
      if (key.equals("block")) {
        int[] v = numbers(value);
        for (int k = 0; k < v.length; k++)
          tiles[v[k]].passable = false;
      } else if (key.equals("type")) {
        int[] v = numbers(value);
        tiles[v[0]].type = v[1];
      } else if (key.equals("height")) {
        int[] v = numbers(value);
        tiles[v[0]].height = v[1];
      } else if (key.equals("anim")) {
        int[] v = numbers(value);
        int[] frames = new int[v.length - 1];
        for (int k = 1; k < v.length; k++)
          frames[k - 1] = v[k] - 1;
        tiles[v[0]].frames = frames;
      } else if (key.equals("script")) {
        String[] w = words(value);
        // The path is the third word. X and Y come first.
        scripts.addElement(new ScriptTile(w[2], Integer.parseInt(w[0]), Integer.parseInt(w[1])));
      } else if (key.equals("object")) {
        if (objects == null)
          objects = new Vector();
        // Objects are kept as raw words until the first update builds them.
        objects.addElement(words(value));
      }
    }
  }

  public int getColumns() {
    return columns;
  }

  public int getRows() {
    return rows;
  }

  public int getLayerCount() {
    return layers.length;
  }

  /** The tile at cell (x,y) of a layer, or null for an empty cell or one outside the map. */
  public AnimationTile getTile(int layer, int x, int y) {
    // The y bounds are checked before the row is indexed. A row shorter than COLUMNS reads as
    // empty past its end.
    if (x < 0 || y < 0 || x >= columns || y >= rows || x >= layers[layer][y].length)
      return null;
    return tiles[layers[layer][y][x]];
  }

  /** The script cell written in the map file at (x,y), or null. */
  public ScriptTile getScriptAt(int x, int y) {
    // Searches from the end, so a later script= line for the same cell wins.
    for (int i = scripts.size() - 1; i >= 0; i--) {
      ScriptTile tile = (ScriptTile) scripts.elementAt(i);
      if (tile.x == x && tile.y == y)
        return tile;
    }
    return null;
  }

  public int getViewX() {
    return viewX;
  }

  public int getViewY() {
    return viewY;
  }

  public int getViewWidth() {
    return viewWidth;
  }

  public int getViewHeight() {
    return viewHeight;
  }

  public void setViewSize(int w, int h) {
    viewWidth = w;
    viewHeight = h;
  }

  public void setView(int x, int y) {
    viewX = x;
    viewY = y;
  }

  public void scroll(int dx, int dy) {
    viewX += dx;
    viewY += dy;
  }

  /** Makes map the one being shown. */
  public static void refresh(StatsBlock map) {
    current = map;
  }

  /** Steps the animated tiles, and builds the map's objects on the first call. */
  public void update() {
    // The list is cleared before building, so objects are built once only. Without a host they are
    // dropped unbuilt.
    if (objects != null) {
      Vector list = objects;
      objects = null;
      for (int i = 0; i < list.size(); i++) {
        String[] w = (String[]) list.elementAt(i);
        if (host != null)
          host.createScene(Integer.parseInt(w[0]), 0, Integer.parseInt(w[1]) * tileWidth,
              Integer.parseInt(w[2]) * tileHeight, w[3], Integer.parseInt(w[4]));
      }
    }
    if (++ticks % 8 == 0)
      for (int n = 1; n < tiles.length; n++)
        if (tiles[n].frames.length > 1)
          tiles[n].nextFrame();
  }

  public void paint(Graphics g) {
    // Black background, which is what empty cells show.
    g.setColor(0);
    g.fillRect(0, 0, viewWidth, viewHeight);
    for (int l = 0; l < layers.length; l++) {
      paintLayer(g, l);
      if (l == 0 && renderer != null)
        renderer.render(g, 100, 100, 100, this);
    }
    if (renderer != null)
      renderer.render(g, -1, -1, -1, this);
  }

  private void paintLayer(Graphics g, int layer) {
    if (image == null)
      return;
    // Picture p sits at column p % pictureColumns and row p / pictureColumns. With a 64-pixel-wide
    // image and 16-pixel tiles, p=5 is cut at (16,16).
    int pictureColumns = image.getWidth() / tileWidth;
    // The range includes partly shown cells at both edges. For example, viewX 40 with width 176
    // and 16-pixel tiles covers columns 2..13, clamped to the map.
    int x0 = Math.max(0, viewX / tileWidth);
    int y0 = Math.max(0, viewY / tileHeight);
    int x1 = Math.min(columns - 1, (viewX + viewWidth) / tileWidth);
    int y1 = Math.min(rows - 1, (viewY + viewHeight) / tileHeight);
    for (int y = y0; y <= y1; y++)
      for (int x = x0; x <= x1; x++) {
        AnimationTile tile = getTile(layer, x, y);
        if (tile == null)
          continue;
        int p = tile.getPicture();
        g.drawRegion(image, (p % pictureColumns) * tileWidth, (p / pictureColumns) * tileHeight,
            tileWidth, tileHeight, 0, x * tileWidth - viewX, y * tileHeight - viewY,
            Graphics.TOP | Graphics.LEFT);
      }
  }

  /**
   * After release, paint and getTile must not be called, because layers and tiles are null.
   */
  public void release() {
    layers = null;
    tiles = null;
    image = null;
    scripts.removeAllElements();
    objects = null;
  }
}
