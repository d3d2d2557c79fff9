package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * An equipment piece of a soldier (kind 1) or a tank (kind 3), read by id from its table:
 * /data/requip.db for soldiers, /data/chequip.db for tanks (DataFile format, columns below).
 * type is the slot it fits: soldier 1 weapon, 3 helmet, 4 boots; tank 5 main gun, 6 secondary
 * gun, 7 missile launcher, 8 chassis.
 *
 * Columns of both tables:
 *  0 id | 1 name | 2 type | 3 price | 4 shot effect id | 5 ammo | 6 hp | 7 power (attack) |
 *  8 armour (defense) | 9 accuracy | 10 evasion (dodge) | 11 crit | 12 range |
 *  13 status code its hits carry (0 none) | 14 target mode used by a soldier |
 *  15 target mode used by a tank (0 one enemy, 1 all, 2 a group) | 16 description
 *
 * Level 0..9 raises hp, power and armour by a tenth of their base per level.
 */
public class BattleEffect extends Item {

    /** Icon images of equipment, shared by the screens that show them; null when released. */
    public static Image[] images;
    /**
     * Open only between beginLoad and endLoad; null while closed.
     */
    private static DataFile personTable;
    private static DataFile tankTable;

    public int level;
    /** 2 on a chassis means it is locked and the team cannot move (set through setState). */
    public int state;
    /** Index of the firing sprite in the battle screen's sprite list (set by BattleScreen). */
    public int spriteIndex;
    /** Copy number: a copy made by copyTo gets the next number. */
    public int instanceIndex;
    private static int copies;

    private int effect;
    private int ammo;
    private int hp;
    private int power;
    private int armour;
    private int accuracy;
    private int evasion;
    private int crit;
    private int range;
    private int status;
    private int memberMode;
    private int tankMode;
    /**
     * The values the menu panels show, by slot type (fillStats); on a gun [1] is the ammo left
     * and [2] the ammo capacity, kept live.
     */
    private int[] stats = new int[6];

    public BattleEffect() {
    }

    public BattleEffect(int id) {
        this.id = id;
    }

    /** Opens the equipment table for type 0 (tank) or 1 (soldier) until endLoad. */
    public static void beginLoad(byte type) {
        try {
            // An open table is not opened again; any other type opens nothing.
            if (type == 0 && tankTable == null) {
                tankTable = DataFile.open("/data/chequip.db");
            } else if (type == 1 && personTable == null) {
                personTable = DataFile.open("/data/requip.db");
            }
        } catch (IOException e) {
            // On failure the table stays null and load then logs the id as missing.
            Log.write("equipment table: " + e);
        }
    }

    public static void endLoad() {
        if (tankTable != null) {
            tankTable.close();
            tankTable = null;
        }
        if (personTable != null) {
            personTable.close();
            personTable = null;
        }
    }

    /** Reads the record of id from the table of kind (3 tank, else soldier), opening it if needed. */
    public void load() {
        byte table = (byte) (kind == 3 ? 0 : 1);
        // A table opened here is closed at the end; one opened by the caller's beginLoad stays
        // open, so a batch of loads reads the file once.
        boolean opened = (table == 0 ? tankTable : personTable) == null;
        if (opened) {
            beginLoad(table);
        }
        DataFile file = table == 0 ? tankTable : personTable;
        // Records are looked up by the id as a string.
        String[] r = file == null ? null : file.getRecord("" + id);
        if (r != null) {
            name = r[1];
            type = Integer.parseInt(r[2]);
            // shaped by the discount (percent), as ItemData prices are
            price = Integer.parseInt(r[3]) * NoteMenu.discount / 100;
            sellPrice = price / 2;
            effect = Integer.parseInt(r[4]);
            ammo = Integer.parseInt(r[5]);
            hp = Integer.parseInt(r[6]);
            power = Integer.parseInt(r[7]);
            armour = Integer.parseInt(r[8]);
            accuracy = Integer.parseInt(r[9]);
            evasion = Integer.parseInt(r[10]);
            crit = Integer.parseInt(r[11]);
            range = Integer.parseInt(r[12]);
            status = Integer.parseInt(r[13]);
            memberMode = Integer.parseInt(r[14]);
            tankMode = Integer.parseInt(r[15]);
            description = r[16];
            // Ammo starts full: left and capacity both take the table's ammo.
            stats[1] = ammo;
            stats[2] = ammo;
            fillStats();
        } else {
            // An unknown id keeps whatever values the piece had.
            Log.write("no equipment " + id);
        }
        if (opened) {
            endLoad();
        }
    }

    private int scaled(int base) {
        // Base 40 at level 3 gives 40 + 12 = 52; base 5 at level 1 stays 5, as the tenth rounds
        // down.
        return base + base * level / 10;
    }

    /** getStatsAt at its own level: [0] is the hp a chassis gives, [1] the ammo a gun gives. */
    public int[] getBaseStats() {
        return getStatsAt(level);
    }

    /**
     * Its values at level n as the upgrade page lists them, by slot type; the last entry is the
     * cost of the upgrade step from level n - 1 to n: a tenth of the price times n.
     * Weapon (1): power, accuracy, crit, cost. Helmet, boots (3, 4): hp, armour, evasion, cost.
     * Guns (5, 6, 7): power, ammo, range, accuracy, cost. Chassis (8): hp, armour, range,
     * accuracy, evasion, crit, cost.
     */
    public int[] getStatsAt(int n) {
        // Uses the discounted price: price 300 at n 4 costs 120.
        int cost = price * n / 10;
        switch (type) {
            case 1:
                return new int[] {power + power * n / 10, accuracy, crit, cost};
            case 3:
            case 4:
                return new int[] {hp + hp * n / 10, armour + armour * n / 10, evasion, cost};
            case 8:
                return new int[] {hp + hp * n / 10, armour + armour * n / 10, range, accuracy, evasion, crit, cost};
            default:
                // Every type not named above, guns included, takes this form.
                return new int[] {power + power * n / 10, ammo, range, accuracy, cost};
        }
    }

    /** [0] power, [1] armour, [2] crit, [3] accuracy, [4] evasion, [5] range, [6] status code. */
    public int[] getCombatStats() {
        return new int[] {scaled(power), scaled(armour), crit, accuracy, evasion, range, status};
    }

    /**
     * What the piece adds to a soldier. Weapon-like pieces: [0] attack, [1] accuracy, [2] crit;
     * helmet, boots and chassis: [0] hp, [1] defense, [2] dodge. [3] is always the hit rate.
     */
    public int[] getBonus() {
        if (type == 3 || type == 4 || type == 8) {
            return new int[] {scaled(hp), scaled(armour), evasion, accuracy};
        }
        return new int[] {scaled(power), accuracy, crit, accuracy};
    }

    /**
     * The shown values by slot type. Weapon (1): power, accuracy, crit, target mode. Helmet,
     * boots (3, 4): hp, armour, evasion. Guns (5, 6, 7): power, ammo left, ammo capacity,
     * accuracy, target mode. Chassis (8): hp, armour, range, accuracy, evasion, crit.
     */
    public int[] getStats() {
        return stats;
    }

    private void fillStats() {
        switch (type) {
            case 1:
                stats[0] = scaled(power);
                stats[1] = accuracy;
                stats[2] = crit;
                stats[3] = memberMode;
                break;
            case 3:
            case 4:
                stats[0] = scaled(hp);
                stats[1] = scaled(armour);
                stats[2] = evasion;
                break;
            case 8:
                stats[0] = scaled(hp);
                stats[1] = scaled(armour);
                stats[2] = range;
                stats[3] = accuracy;
                stats[4] = evasion;
                stats[5] = crit;
                break;
            // Guns leave stats[1] and [2] alone, so a level change neither refills nor resets the
            // ammo.
            default:
                stats[0] = scaled(power);
                stats[3] = accuracy;
                stats[4] = tankMode;
                break;
        }
    }

    /** [3] target mode when a soldier uses it, [4] when a tank does. */
    public int[] getTargetModes() {
        return new int[] {0, 0, 0, memberMode, tankMode};
    }

    /** The shot effect id it fires (set by the table, or by loaded ammo). */
    public int getEffectValue() {
        return effect;
    }

    public void setEffectValue(int effect) {
        this.effect = effect;
    }

    /** Loaded ammo: its sub type becomes the status code the next hits carry. */
    public void setSubType(int subType) {
        status = subType;
    }

    /** Spends n ammo. */
    public void useCharge(int n) {
        // Ammo never goes below 0.
        stats[1] = Math.max(0, stats[1] - n);
    }

    /** Refills n ammo, up to the capacity. */
    public void addAmmo(int n) {
        stats[1] = Math.min(stats[2], stats[1] + n);
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * With raise true, the level becomes n; with raise false, the level goes down by n (undoing a
     * raise of n). Level stays within 0..9.
     */
    public void setUpgrade(boolean raise, short n) {
        // Raising sets the level outright, lowering subtracts; both are clamped to 0..9 before the
        // shown values are recomputed.
        level = raise ? n : level - n;
        if (level > 9) {
            level = 9;
        }
        if (level < 0) {
            level = 0;
        }
        fillStats();
    }

    /** Makes copy the same piece, with its own live values and the next copy number. */
    public void copyTo(BattleEffect copy) {
        copy.id = id;
        copy.kind = kind;
        copy.type = type;
        copy.name = name;
        copy.description = description;
        copy.price = price;
        copy.sellPrice = sellPrice;
        copy.stat1 = stat1;
        copy.stat2 = stat2;
        copy.stat3 = stat3;
        copy.level = level;
        copy.state = state;
        copy.spriteIndex = spriteIndex;
        // The counter is shared by all pieces, so no two copies get the same number.
        copy.instanceIndex = ++copies;
        copy.effect = effect;
        copy.ammo = ammo;
        copy.hp = hp;
        copy.power = power;
        copy.armour = armour;
        copy.accuracy = accuracy;
        copy.evasion = evasion;
        copy.crit = crit;
        copy.range = range;
        copy.status = status;
        copy.memberMode = memberMode;
        copy.tankMode = tankMode;
        // A fresh array: spending ammo on the copy leaves the original's count alone.
        copy.stats = new int[stats.length];
        System.arraycopy(stats, 0, copy.stats, 0, stats.length);
    }

    public static void releaseImages() {
        images = null;
    }

    /** Drops the live values; the piece is not used afterwards. */
    public void release() {
        // getStats returns null from now on.
        stats = null;
    }

    /** Same as writeCompact: a piece has one save form. */
    public void writeFields(RecordStoreStream out) throws IOException {
        writeCompact(out);
    }

    public void readFields(RecordStoreStream in) throws IOException {
        readCompact(in);
    }

    /**
     * kind, id, level, state, ammo left, status code, shot effect; the rest is read from the
     * table again. readCompact must read the same order.
     */
    public void writeCompact(RecordStoreStream out) throws IOException {
        out.writeInt(kind);
        out.writeInt(id);
        out.writeInt(level);
        out.writeInt(state);
        // Only ammo left is saved; the capacity comes back from the table.
        out.writeInt(stats[1]);
        out.writeInt(status);
        out.writeInt(effect);
    }

    public void readCompact(RecordStoreStream in) throws IOException {
        kind = in.readInt();
        id = in.readInt();
        // load refills the name, prices (at the current discount) and base values from the table
        // and fills the ammo; the saved level, ammo, status and effect then overwrite it.
        // fillStats runs again because load computed the shown values at the old level.
        load();
        level = in.readInt();
        fillStats();
        state = in.readInt();
        stats[1] = in.readInt();
        status = in.readInt();
        effect = in.readInt();
    }
}
