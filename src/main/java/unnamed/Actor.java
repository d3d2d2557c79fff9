package unnamed;

/**
 * The human party unit (base of Soldier), and the register of every soldier and tank the game
 * knows: their db ids and sprite files. The register is filled at start-up by /regActor.s, run
 * with a plain Actor as its callback (BoxLabelStore.loadActor). Its script API:
 *   regSoldier(id, map sprite, map png, battle sprite, battle png, portrait sprite, portrait png)
 *   regTank(id, map sprite, map png, battle sprite, battle png)
 * Ids 100..119 are soldiers, 120 and up tanks. Entry k of each table belongs to the k-th
 * registered unit of its kind; a unit's typeIndex is that k.
 */
public class Actor extends Avatar {

    /**
     * Parallel tables: every regSoldier appends to all seven soldier tables in one call, so their
     * lengths always stay equal and one index reads the same unit everywhere.
     */
    public static int[] soldierIds = new int[0];
    public static String[] soldierSprites = new String[0];
    public static String[] soldierImages = new String[0];
    /** Battle sprites of soldiers. */
    public static String[] soldierBattleSprites = new String[0];
    public static String[] soldierBattleImages = new String[0];
    public static String[] portraitSprites = new String[0];
    public static String[] portraitImages = new String[0];
    public static int[] tankIds = new int[0];
    public static String[] tankSprites = new String[0];
    public static String[] tankImages = new String[0];
    /** Battle sprites of tanks. */
    public static String[] tankBattleSprites = new String[0];
    public static String[] tankBattleImages = new String[0];

    /** Name of the script this register object runs. */
    public String scriptName;

    /** Index in MapScene.soldiers of the soldier with this db id, or -1. */
    public static int soldierIndex(int id) {
        // The null check sits in the loop condition, so with no map units yet the result is -1.
        // The match is on typeId, the db id, not on the table index.
        for (int i = 0; MapScene.soldiers != null && i < MapScene.soldiers.length; i++) {
            if (MapScene.soldiers[i] != null && MapScene.soldiers[i].typeId == id) {
                return i;
            }
        }
        return -1;
    }

    /** Index in MapScene.tanks of the tank with this db id, or -1. */
    public static int tankIndex(int id) {
        for (int i = 0; MapScene.tanks != null && i < MapScene.tanks.length; i++) {
            if (MapScene.tanks[i] != null && MapScene.tanks[i].typeId == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Makes a new array one entry longer and leaves the given one as it was.
     */
    private static int[] append(int[] a, int v) {
        int[] b = new int[a.length + 1];
        System.arraycopy(a, 0, b, 0, a.length);
        b[a.length] = v;
        return b;
    }

    private static String[] append(String[] a, String v) {
        String[] b = new String[a.length + 1];
        System.arraycopy(a, 0, b, 0, a.length);
        b[a.length] = v;
        return b;
    }

    public void callApi(ApiArgs args, String name) {
        if (name.equals("regSoldier")) {
            // Arguments are read in script order, id first. A missing argument reads as 0 or "0",
            // so the entry is still appended and the tables stay aligned.
            soldierIds = append(soldierIds, args.nextInt());
            soldierSprites = append(soldierSprites, args.nextString());
            soldierImages = append(soldierImages, args.nextString());
            soldierBattleSprites = append(soldierBattleSprites, args.nextString());
            soldierBattleImages = append(soldierBattleImages, args.nextString());
            portraitSprites = append(portraitSprites, args.nextString());
            portraitImages = append(portraitImages, args.nextString());
        } else if (name.equals("regTank")) {
            tankIds = append(tankIds, args.nextInt());
            tankSprites = append(tankSprites, args.nextString());
            tankImages = append(tankImages, args.nextString());
            tankBattleSprites = append(tankBattleSprites, args.nextString());
            tankBattleImages = append(tankBattleImages, args.nextString());
        } else {
            // Any other call name goes on to the parent class's API.
            super.callApi(args, name);
        }
    }
}
