/*
 * Item record for two item tables, tank items and person items, loaded by id from data files that
 * open on first use; kind chooses the table. Static helpers apply an item's effect to a soldier, a
 * tank or a weapon, keyed on type, subType, id, category, allTargets and effectType.
 * readFields/writeFields and readCompact/writeCompact save the fields to a RecordStoreStream in
 * two layouts that differ only in effectType.
 */
package unnamed;

import java.io.IOException;

public class ItemData extends Item
{
    public int category;
    /**
     * 1 makes the apply helpers act on every soldier or team tank; other values act on the one
     * target passed.
     */
    public int allTargets;
    public int value;
    public int duration;
    public int cost;
    public int effectType;
    public int subType;
    /**
     * Shared data files, opened on first load and closed by closeDb.
     */
    public static DataFile personItemDb;
    public static DataFile tankItemDb;

    
    public ItemData(final int id) {
        this.id = id;
    }
    
    public ItemData() {
    }
    
    /**
     * kind 2 reads the tank table and kind 0 the person table; any other kind leaves the fields
     * unchanged.
     */
    @Override
    public void load() {
        if (this.kind == 2) {
            this.loadTankItem();
        }
        else if (this.kind == 0) {
            this.loadPersonItem();
        }
    }
    
    private void loadTankItem() {
        if (ItemData.tankItemDb == null) {
            openTankItemDb();
        }
        // The record is looked up by the id as a decimal string; column 0 is not read.
        final String[] record = ItemData.tankItemDb.getRecord("" + this.id);
        this.name = record[1];
        this.type = Integer.parseInt(record[2]);
        this.subType = Integer.parseInt(record[3]);
        this.value = Integer.parseInt(record[4]);
        this.duration = Integer.parseInt(record[5]);
        this.category = Integer.parseInt(record[6]);
        this.allTargets = Integer.parseInt(record[7]);
        this.cost = Integer.parseInt(record[8]);
        this.description = record[9];
        // Price is the base scaled by NoteMenu.discount / 100 with integer division, so base 15 at
        // 90 gives 1350 / 100 = 13 and a sellPrice of 6.
        this.price = Integer.parseInt(record[10]) * NoteMenu.discount / 100;
        this.sellPrice = this.price / 2;
        this.stat1 = Integer.parseInt(record[11]);
        this.stat2 = Integer.parseInt(record[12]);
        this.stat3 = Integer.parseInt(record[13]);
    }
    
    /**
     * Person item records have one more column than tank item records (effectType at 4), so every later
     * index is one higher.
     */
    private void loadPersonItem() {
        // Opens the person table on first use if it is not already open.
        if (ItemData.personItemDb == null) {
            openPersonItemDb();
        }
        final String[] record = ItemData.personItemDb.getRecord("" + this.id);
        this.name = record[1];
        this.type = Integer.parseInt(record[2]);
        this.subType = Integer.parseInt(record[3]);
        this.effectType = Integer.parseInt(record[4]);
        this.value = Integer.parseInt(record[5]);
        this.duration = Integer.parseInt(record[6]);
        this.category = Integer.parseInt(record[7]);
        this.allTargets = Integer.parseInt(record[8]);
        this.cost = Integer.parseInt(record[9]);
        this.description = record[10];
        this.price = Integer.parseInt(record[11]) * NoteMenu.discount / 100;
        this.sellPrice = this.price / 2;
        this.stat1 = Integer.parseInt(record[12]);
        this.stat2 = Integer.parseInt(record[13]);
        this.stat3 = Integer.parseInt(record[14]);
        // Type 2 person items always get category 3, whatever the record says.
        if (this.type == 2) {
            this.category = 3;
        }
    }
    
    /**
     * Opens only once; a failed open prints the error and leaves the field null, so a later load
     * tries again.
     */
    public static void openPersonItemDb() {
        if (ItemData.personItemDb == null) {
            try {
                ItemData.personItemDb = DataFile.open("/data/rdaoju.db");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public static void openTankItemDb() {
        if (ItemData.tankItemDb == null) {
            try {
                ItemData.tankItemDb = DataFile.open("/data/chdaoju.db");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * 0 selects the tank item file and 1 the person item file; the file must already be open.
     */
    public static int getDbSize(final int table) {
        switch (table) {
            case 0: {
                return ItemData.tankItemDb.size();
            }
            case 1: {
                return ItemData.personItemDb.size();
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Nulling the field after close lets the next load or open call reopen the file; other table
     * numbers do nothing.
     */
    public static void closeDb(final int table) {
        switch (table) {
            case 0: {
                if (ItemData.tankItemDb != null) {
                    ItemData.tankItemDb.close();
                    ItemData.tankItemDb = null;
                    break;
                }
                break;
            }
            case 1: {
                if (ItemData.personItemDb != null) {
                    ItemData.personItemDb.close();
                    ItemData.personItemDb = null;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * type 0 adds value to HP through changeHp, for every soldier in MapScene.soldiers when
     * allTargets is 1; type 1 cures by subType; other types do nothing.
     */
    public static void applyEffect(final Soldier soldier, final ItemData itemData) {
        if (itemData.type == 0 && itemData.allTargets == 1) {
            for (int i = 0; i < MapScene.soldiers.length; i++) {
                MapScene.soldiers[i].changeHp(itemData.value);
            }
        }
        else if (itemData.type == 0) {
            soldier.changeHp(itemData.value);
        }
        else if (itemData.type == 1) {
            applyCure(itemData, soldier);
        }
    }
    
    /**
     * subType 4, 5 and 6 each clear one flag; other subtypes do nothing.
     */
    private static void applyCure(final ItemData itemData, final Soldier soldier) {
        switch (itemData.subType) {
            case 4: {
                soldier.clearFlag10();
                break;
            }
            case 5: {
                soldier.clearFlag20();
                break;
            }
            case 6: {
                soldier.clearFlag40();
                break;
            }
        }
    }
    
    /**
     * Chosen by item id, not by a field: ids 17, 18 and 19 switch on shield, dodge and hide, and
     * any other id does nothing.
     */
    public static void applyStatus(final Soldier soldier, final ItemData itemData) {
        switch (itemData.id) {
            case 17: {
                soldier.enableShield();
                break;
            }
            case 18: {
                soldier.enableDodge();
                break;
            }
            case 19: {
                soldier.enableHide();
                break;
            }
        }
    }
    
    /**
     * Adds value as ammo to the given weapon.
     */
    public static void applyItem(final BattleEffect weapon, final ItemData itemData) {
        weapon.addAmmo(itemData.value);
    }
    
    /**
     * Branches are tried in order and only the first match runs. Category 2 adds ammo to weapon 0
     * of every team tank (allTargets 1) or of the given tank (allTargets 0), setting targeted and
     * lastDamage to value. Otherwise effectType 0 heals, across team slots when allTargets is 1,
     * and effectType 1, 2, 3 or 5 clears one status of the given tank.
     */
    public static void applyToTank(final Tank tank, final ItemData itemData) {
        if (itemData.category == 2 && itemData.allTargets == 1) {
            for (int i = 0; i < MapScene.tanks.length; i++) {
                if (MapScene.tanks[i].inTeam) {
                    applyItem(MapScene.tanks[i].getWeapons()[0], itemData);
                    MapScene.tanks[i].lastDamage = itemData.value;
                    MapScene.tanks[i].targeted = true;
                }
            }
        }
        else if (itemData.category == 2 && itemData.allTargets == 0) {
            applyItem(tank.getWeapons()[0], itemData);
            tank.lastDamage = itemData.value;
            tank.targeted = true;
        }
        else if (itemData.allTargets == 1 && itemData.effectType == 0) {
            // Only slots whose entry 0 is 0 are healed, using entry 1 as the index into
            // MapScene.tanks.
            for (int i = 0; i < MapScene.teamSlots.length; i++) {
                switch (MapScene.teamSlots[i][0]) {
                    case 0: {
                        MapScene.tanks[MapScene.teamSlots[i][1]].changeHealth(itemData.value);
                        break;
                    }
                }
            }
        }
        else if (itemData.effectType == 0) {
            tank.changeHealth(itemData.value);
        }
        else if (itemData.effectType != 0) {
            switch (itemData.effectType) {
                case 1: {
                    tank.clearStatus1();
                    break;
                }
                case 2: {
                    tank.clearStatus2();
                    break;
                }
                case 3: {
                    tank.clearStatus3();
                    break;
                }
                case 5: {
                    tank.clearStatus5();
                    break;
                }
            }
        }
        // Only the passed tank is capped at maxHealth here, whichever branch ran.
        if (tank.health > tank.maxHealth) {
            tank.health = tank.maxHealth;
        }
    }
    
    /**
     * Must read in writeFields order; sellPrice is not stored, so it keeps its old value.
     */
    public void readFields(final RecordStoreStream dataStream) throws IOException {
        this.kind = dataStream.readInt();
        this.id = dataStream.readInt();
        this.name = dataStream.readUTF();
        this.type = dataStream.readInt();
        this.subType = dataStream.readInt();
        this.effectType = dataStream.readInt();
        this.value = dataStream.readInt();
        this.duration = dataStream.readInt();
        this.category = dataStream.readInt();
        this.allTargets = dataStream.readInt();
        this.cost = dataStream.readInt();
        this.description = dataStream.readUTF();
        this.price = dataStream.readInt();
        this.stat1 = dataStream.readInt();
        this.stat2 = dataStream.readInt();
        this.stat3 = dataStream.readInt();
    }
    
    public void writeFields(final RecordStoreStream dataStream) throws IOException {
        dataStream.writeInt(this.kind);
        dataStream.writeInt(this.id);
        dataStream.writeUTF(this.name);
        dataStream.writeInt(this.type);
        dataStream.writeInt(this.subType);
        dataStream.writeInt(this.effectType);
        dataStream.writeInt(this.value);
        dataStream.writeInt(this.duration);
        dataStream.writeInt(this.category);
        dataStream.writeInt(this.allTargets);
        dataStream.writeInt(this.cost);
        dataStream.writeUTF(this.description);
        dataStream.writeInt(this.price);
        dataStream.writeInt(this.stat1);
        dataStream.writeInt(this.stat2);
        dataStream.writeInt(this.stat3);
    }
    
    /**
     * The compact layout is the full one without effectType, so it must be read here. readFields
     * would take value as effectType and shift every later field by one.
     */
    public void readCompact(final RecordStoreStream dataStream) throws IOException {
        this.kind = dataStream.readInt();
        this.id = dataStream.readInt();
        this.name = dataStream.readUTF();
        this.type = dataStream.readInt();
        this.subType = dataStream.readInt();
        this.value = dataStream.readInt();
        this.duration = dataStream.readInt();
        this.category = dataStream.readInt();
        this.allTargets = dataStream.readInt();
        this.cost = dataStream.readInt();
        this.description = dataStream.readUTF();
        this.price = dataStream.readInt();
        this.stat1 = dataStream.readInt();
        this.stat2 = dataStream.readInt();
        this.stat3 = dataStream.readInt();
    }
    
    /**
     * Matches readCompact field for field; effectType is not written.
     */
    public void writeCompact(final RecordStoreStream dataStream) throws IOException {
        dataStream.writeInt(this.kind);
        dataStream.writeInt(this.id);
        dataStream.writeUTF(this.name);
        dataStream.writeInt(this.type);
        dataStream.writeInt(this.subType);
        dataStream.writeInt(this.value);
        dataStream.writeInt(this.duration);
        dataStream.writeInt(this.category);
        dataStream.writeInt(this.allTargets);
        dataStream.writeInt(this.cost);
        dataStream.writeUTF(this.description);
        dataStream.writeInt(this.price);
        dataStream.writeInt(this.stat1);
        dataStream.writeInt(this.stat2);
        dataStream.writeInt(this.stat3);
    }
}
