package unnamed;

/**
 * Switches for how resources are laid out.
 */
public class Settings {
  /** Map resources lie at the root, so the loadMap script call drops a leading "/map". */
  public static boolean flatPaths = false;

  /** The directory that relative resource names (AssetEntry) are taken from. */
  public static String getBasePath() {
    // Always the resource root, so a relative name becomes a root path.
    return "/";
  }
}
