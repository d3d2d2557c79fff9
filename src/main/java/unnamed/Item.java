package unnamed;

import java.io.IOException;

/**
 * A bag entry: a consumable (ItemData) or an equipment piece (BattleEffect). kind says which bag
 * and table it belongs to: 0 person item, 1 person equipment, 2 tank item, 3 tank equipment.
 */
public abstract class Item {
    /** Id of the item in its table (column 0). */
    public int id;
    /** 0 person item, 1 person equipment, 2 tank item, 3 tank equipment. */
    public int kind;
    /** Item: effect class of the record (0 heal, 1 cure, 2 attack, 3 buff, 4 ammo, 5 not in battle). Equipment: slot type. */
    public int type;
    /** How a shop sells it: 0 for money, 1 otherwise (that branch sells nothing). ItemData keeps its own category. */
    public int category;
    public String name;
    public String description;
    /** Buy price. */
    public int price;
    /** What the shop pays for one: half the price (0: cannot be sold). */
    public int sellPrice;
    public int stat1;
    public int stat2;
    public int stat3;

    /** Reads the item's record by id from the table its kind selects. */
    public abstract void load();

    /** Full save form, read back by readFields. */
    public abstract void writeFields(RecordStoreStream out) throws IOException;

    /**
     * Reads back the full form in the same order writeFields wrote it.
     */
    public abstract void readFields(RecordStoreStream in) throws IOException;

    /** Compact save form, read back by readCompact. */
    public abstract void writeCompact(RecordStoreStream out) throws IOException;

    /**
     * Pairs only with writeCompact. A full record is read with readFields instead.
     */
    public abstract void readCompact(RecordStoreStream in) throws IOException;
}
