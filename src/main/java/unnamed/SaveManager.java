/*
 * Saves game progress to named records through RecordStoreStream and restores it. Small records
 * hold a timestamp or two names per numbered slot, a fixed buy record feeds NoteMenu settings, and
 * a full game record captures MapScene, ScriptManager2, ShopMenu and Avatar state. The game record
 * has no field tags, so loadGame must read values in exactly the order saveMapData writes them.
 * The static store field holds the stream in use, and callApi reads from that same field, so any
 * read requests it gets during loadGame take the next values of the open record.
 */
package unnamed;

import basic.BeginMidlet;

import java.io.IOException;

/**
 * Implements ScriptCallback so the map script loaded in startMap receives this object and can
 * reach callApi.
 */
public class SaveManager implements ScriptCallback {

    /**
     * Each method assigns a fresh stream here, and most reset it to null when done, so it only has
     * meaning while one save or load is running.
     */
    public static RecordStoreStream store;
    /**
     * Holds the script loaded by startMap, which is invoked and then bound through
     * BeginMidlet.bindScript.
     */
    private static ApiArgs mapScript;
    /**
     * Replaced by a new array on every write and every read; see writeCounters and readCounters.
     */
    private static int[] counters;

    /**
     * Stores one long under the record "time" plus the slot number, so slot 2 uses "time2".
     */
    public static void saveTime(long timestamp, byte slot) {
        try {
            SaveManager.store = new RecordStoreStream();
            // The old record is deleted before it is opened again, the same pattern saveNames and
            // saveGameMap use.
            RecordStoreStream.delete(new StringBuffer().append("time").append(slot).toString());
            SaveManager.store.open(new StringBuffer().append("time").append(slot).toString(), 6);
            SaveManager.store.writeLong(timestamp);
            SaveManager.store.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared whether or not the write succeeded.
        SaveManager.store = null;
    }

    /**
     * Returns 0 when no "time" record exists for the slot or when reading fails, so 0 cannot be
     * told apart from a missing save.
     */
    public static long loadTime(byte slot) {
        long timestamp = 0L;
        try {
            // Checking first avoids opening a record that was never written.
            if (recordExists(new StringBuffer().append("time").append(slot).toString())) {
                SaveManager.store = new RecordStoreStream();
                SaveManager.store.open(new StringBuffer().append("time").append(slot).toString(), 1);
                timestamp = SaveManager.store.readLong();
                SaveManager.store.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SaveManager.store.close();
        }
        SaveManager.store = null;
        return timestamp;
    }

    /**
     * Puts the given bytes straight into the stream's buffer and length and flushes them, without
     * the typed write methods. No exception is caught here, and store is left set afterwards.
     * loadBuyRecord only applies a record of exactly five bytes, so buyData must be five bytes
     * long to be read back.
     */
    public static void saveBuyRecord(byte[] buyData) {
        SaveManager.store = new RecordStoreStream();
        SaveManager.store.open("buyRecordName", 4);
        SaveManager.store.buffer = buyData;
        SaveManager.store.recordLength = buyData.length;
        SaveManager.store.flush();
        SaveManager.store.close();
    }

    /**
     * Applies the stored buy settings to NoteMenu, or leaves NoteMenu unchanged when the record is
     * not exactly five bytes.
     */
    public static void loadBuyRecord() {
        SaveManager.store = new RecordStoreStream();
        SaveManager.store.open("buyRecordName", 1);
        if (SaveManager.store.recordLength == 5) {
            // The stream's buffer array itself becomes noteSettings. Bytes 0 to 3 fill the four
            // fields, and byte 4 stays only inside noteSettings.
            NoteMenu.noteSettings = SaveManager.store.buffer;
            NoteMenu.moneyMultiple = NoteMenu.noteSettings[0];
            NoteMenu.noteNum = NoteMenu.noteSettings[1];
            NoteMenu.shield = NoteMenu.noteSettings[2];
            NoteMenu.discount = NoteMenu.noteSettings[3];
        }
        SaveManager.store.close();
    }

    /**
     * Each name is written as a UTF string in array order; loadNames reads back exactly two, so
     * arrays of other lengths do not round-trip. Returns false when the record was not stored.
     */
    public static boolean saveNames(String[] names, int slot) {
        boolean saved = false;
        try {
            SaveManager.store = new RecordStoreStream();
            RecordStoreStream.delete(new StringBuffer().append("name").append(slot).toString());
            // The record name is "name" plus the slot, for example "name1".
            SaveManager.store.open(new StringBuffer().append("name").append(slot).toString(), 6);
            for (int i = 0; i < names.length; i++) {
                SaveManager.store.writeUTF(names[i]);
            }
            // The result comes from close, so a close that fails makes this return false even
            // after every write went through.
            saved = SaveManager.store.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SaveManager.store = null;
        return saved;
    }

    /**
     * Returns a two-element array. Both entries stay null when no record exists. If reading fails
     * partway, the names read before the failure are kept.
     */
    public static String[] loadNames(int slot) {
        String[] names = new String[2];
        try {
            if (recordExists(new StringBuffer().append("name").append(slot).toString())) {
                SaveManager.store = new RecordStoreStream();
                SaveManager.store.open(new StringBuffer().append("name").append(slot).toString(), 1);
                for (int i = 0; i < names.length; i++) {
                    names[i] = SaveManager.store.readUTF();
                }
                SaveManager.store.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SaveManager.store.close();
        }
        SaveManager.store = null;
        return names;
    }

    /**
     * The record is deleted first so saveMapData always starts on an empty record. Unlike the
     * other save methods, exceptions from open or close are not caught here. A save that fails
     * partway is deleted too, and false is returned.
     */
    public static boolean saveGameMap(String recordName) {
        SaveManager.store = new RecordStoreStream();
        RecordStoreStream.delete(recordName);
        SaveManager.store.open(recordName, 6);
        boolean saved = saveMapData(SaveManager.store);
        // close is evaluated before the && so it runs even when saveMapData already failed.
        saved = SaveManager.store.close() && saved;
        if (!saved) {
            RecordStoreStream.delete(recordName);
        }
        SaveManager.store = null;
        return saved;
    }

    /**
     * Restores the full game state from the named record in the order saveMapData wrote it, then
     * picks the player and refreshes the map.
     */
    public void loadGame(String recordName) {
        store = new RecordStoreStream();
        // When the record cannot be opened, nothing is restored.
        if (!store.open(recordName, 1)) {
            Log.write("没有存档");
            return;
        }
        try {
            BoxLabelStore.readState(store);
            MapScene.currentMapName = store.readUTF();
            ScriptManager2.currentScriptName = store.readUTF();
            // startMap loads files by currentMapName and currentScriptName, so it has to come
            // after these two reads and before the remaining fields.
            startMap();
            MapScene.playerSpeedX = store.readInt();
            MapScene.playerSpeedY = store.readInt();
            MapScene.cameraSpeedX = store.readInt();
            MapScene.cameraSpeedY = store.readInt();
            MapScene.soldierCount = store.readInt();
            MapScene.tankCount = store.readInt();
            Effect.effectCount = store.readInt();
            Avatar.avatarCount = store.readInt();
            MapScene.cameraX = store.readInt();
            MapScene.cameraY = store.readInt();
            MapScene.savedControl = store.readBoolean();
            readTeams(store);
            readTanks(store);
            readSoldiers(store);
            // Takes the player name from the first soldier, so the record must hold at least one
            // soldier.
            BeginMidlet.playerName = MapScene.soldiers[0].name;
            readMenuState(store);
            readInventory(store);
            readCounters(store);
            // teamSlots[0][0] == 1 picks a soldier, and any other value picks a tank, using
            // teamSlots[0][1] as the index. This needs a non-empty teamSlots array and a matching unit
            // at that index.
            MapScene.player = (MapScene.teamSlots[0][0] == 1 ? MapScene.soldiers[MapScene.teamSlots[0][1]] : MapScene.tanks[MapScene.teamSlots[0][1]]);
            // Refreshing and team linking run only after every unit, menu and inventory field has
            // been restored.
            MapScene.current.refreshMap();
            MapScene.current.linkTeam();
        } catch (Exception e) {
            Log.write("loadGame wrong");
            e.printStackTrace();
        }
        store.close();
        store = null;
    }

    /**
     * The sequence of writes here is the record format. Returns false on any exception, and
     * saveGameMap then deletes the partial record. writeMenuState catches its own IOExceptions, so
     * a failure inside it does not make this return false.
     */
    private static boolean saveMapData(RecordStoreStream store) {
        try {
            BoxLabelStore.writeState(store);
            store.writeUTF(MapScene.currentMapName);
            store.writeUTF(ScriptManager2.getCurrentScriptName());
            System.out.println(new StringBuffer().append("KScriptObjXTempManager.getLoadMapScriptName()=").append(ScriptManager2.getCurrentScriptName()).toString());
            store.writeInt(MapScene.playerSpeedX);
            store.writeInt(MapScene.playerSpeedY);
            store.writeInt(MapScene.cameraSpeedX);
            store.writeInt(MapScene.cameraSpeedY);
            store.writeInt(MapScene.soldierCount);
            store.writeInt(MapScene.tankCount);
            store.writeInt(Effect.effectCount);
            store.writeInt(Avatar.avatarCount);
            store.writeInt(MapScene.cameraX);
            store.writeInt(MapScene.cameraY);
            store.writeBoolean(MapScene.savedControl);
            writeTeams(store);
            writeTanks(store);
            writeSoldiers(store);
            writeMenuState(store);
            writeInventory(store);
            writeCounters(store);
        } catch (Exception e) {
            Log.write("saveMap wrong");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Always writes the count 10 followed by ten zeros, because counters is replaced with a new
     * zeroed array first. Any values set by readCounters are therefore not carried into the next
     * save.
     */
    private static void writeCounters(RecordStoreStream store) throws IOException {
        counters = new int[10];
        store.writeInt(counters.length);
        for (int i = 0; i < counters.length; i++) {
            store.writeInt(counters[i]);
        }
    }

    /**
     * The stored count sets the array size. For records written by writeCounters that count is 10.
     */
    private static void readCounters(RecordStoreStream store) throws IOException {
        counters = new int[store.readInt()];
        for (int i = 0; i < counters.length; i++) {
            counters[i] = store.readInt();
        }
    }

    /**
     * Layout: an int count, then two ints per team slot; then a flag byte, 0 meaning no savedTeams,
     * or 1 followed by a short count and three ints per saved team entry.
     */
    private static void writeTeams(RecordStoreStream store) throws IOException {
        // teamSlots must be non-null here. Only the first two ints of each slot are written.
        store.writeInt(MapScene.teamSlots.length);
        for (int i = 0; i < MapScene.teamSlots.length; i++) {
            store.writeInt(MapScene.teamSlots[i][0]);
            store.writeInt(MapScene.teamSlots[i][1]);
        }
        if (MapScene.savedTeams == null) {
            store.write(0);
        } else {
            store.write(1);
            // The savedTeams count is stored as a short, while the teamSlots count is stored as an
            // int.
            store.writeShort(MapScene.savedTeams.length);
            for (int i = 0; i < MapScene.savedTeams.length; i++) {
                store.writeInt(MapScene.savedTeams[i][0]);
                store.writeInt(MapScene.savedTeams[i][1]);
                store.writeInt(MapScene.savedTeams[i][2]);
            }
        }
    }

    private static void readTeams(RecordStoreStream store) throws IOException {
        // Each team slot holds exactly two ints, so inner arrays longer than two lose their extra
        // values on a save and load.
        MapScene.teamSlots = new int[store.readInt()][2];
        for (int i = 0; i < MapScene.teamSlots.length; i++) {
            MapScene.teamSlots[i][0] = store.readInt();
            MapScene.teamSlots[i][1] = store.readInt();
        }
        // When the flag is 0, savedTeams keeps its previous value rather than being set to null.
        if (store.readByte() == 1) {
            MapScene.savedTeams = new int[store.readShort()][3];
            for (int i = 0; i < MapScene.savedTeams.length; i++) {
                MapScene.savedTeams[i][0] = store.readInt();
                MapScene.savedTeams[i][1] = store.readInt();
                MapScene.savedTeams[i][2] = store.readInt();
            }
        }
    }

    /**
     * A null tanks array is written as count 0. readTanks turns count 0 back into null, so an
     * empty array also comes back as null. Each tank's typeId is written before its own fields so
     * the reader can construct it.
     */
    private static void writeTanks(RecordStoreStream store) throws IOException {
        System.out.println(new StringBuffer().append("in the saveTank =").append(MapScene.tanks).toString());
        if (MapScene.tanks == null) {
            store.writeInt(0);
            return;
        }
        store.writeInt(MapScene.tanks.length);
        for (int i = 0; i < MapScene.tanks.length; i++) {
            store.writeInt(MapScene.tanks[i].typeId);
            MapScene.tanks[i].write(store);
        }
    }

    /**
     * Rebuilds MapScene.tanks from the record and reloads each tank's sprite, since sprites are
     * not stored.
     */
    private static void readTanks(RecordStoreStream store) throws IOException {
        int tankCount = store.readInt();
        if (tankCount == 0) {
            MapScene.tanks = null;
            return;
        }
        MapScene.tanks = new Tank[tankCount];
        for (int i = 0; i < tankCount; i++) {
            int tankId = store.readInt();
            // The array was just allocated, so every slot is null here, and each tank is built
            // from its stored id.
            if (MapScene.tanks[i] == null) {
                MapScene.tanks[i] = new Tank(tankId);
            }
            MapScene.tanks[i].read(store);
            int spriteIndex = MapScene.tanks[i].typeIndex;
            // typeIndex is read back by read and must be a valid index into both tankSprites
            // and tankImages.
            MapScene.tanks[i].setSprite(SpriteLoader.loadSprite(Actor.tankSprites[spriteIndex], Actor.tankImages[spriteIndex]));
            // The walk sprite is set to the same sprite that was just loaded.
            MapScene.tanks[i].setWalkSprite(MapScene.tanks[i].getSprite());
        }
    }

    /**
     * A stored count of 0 leaves the existing ShopMenu array in place instead of clearing it.
     * IOExceptions are printed and swallowed, and loadGame then keeps reading from wherever the
     * stream stopped.
     */
    private static void readMenuState(RecordStoreStream store) {
        try {
            ShopMenu.missionCursor = store.readInt();
            ShopMenu.missionTop = store.readInt();
            int count = store.readInt();
            if (count != 0) {
                ShopMenu.missionTitles = new String[count];
                for (int i = 0; i < ShopMenu.missionTitles.length; i++) {
                    ShopMenu.missionTitles[i] = store.readUTF();
                }
            }
            count = store.readInt();
            if (count != 0) {
                ShopMenu.missionIds = new int[count];
                for (int i = 0; i < ShopMenu.missionIds.length; i++) {
                    ShopMenu.missionIds[i] = store.readInt();
                }
            }
            count = store.readInt();
            if (count != 0) {
                ShopMenu.missionTexts = new String[count];
                for (int i = 0; i < ShopMenu.missionTexts.length; i++) {
                    ShopMenu.missionTexts[i] = store.readUTF();
                }
            }
            ShopMenu.missionCount = store.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the three arrays is written as an int count followed by its elements, with 0
     * standing for null, and missionCount comes last.
     */
    private static void writeMenuState(RecordStoreStream store) {
        try {
            store.writeInt(ShopMenu.missionCursor);
            store.writeInt(ShopMenu.missionTop);
            if (ShopMenu.missionTitles == null) {
                store.writeInt(0);
            } else {
                store.writeInt(ShopMenu.missionTitles.length);
                for (int i = 0; i < ShopMenu.missionTitles.length; i++) {
                    store.writeUTF(ShopMenu.missionTitles[i]);
                }
            }
            if (ShopMenu.missionIds == null) {
                store.writeInt(0);
            } else {
                store.writeInt(ShopMenu.missionIds.length);
                for (int i = 0; i < ShopMenu.missionIds.length; i++) {
                    store.writeInt(ShopMenu.missionIds[i]);
                }
            }
            if (ShopMenu.missionTexts == null) {
                store.writeInt(0);
            } else {
                store.writeInt(ShopMenu.missionTexts.length);
                for (int i = 0; i < ShopMenu.missionTexts.length; i++) {
                    store.writeUTF(ShopMenu.missionTexts[i]);
                }
            }
            store.writeInt(ShopMenu.missionCount);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * soldiers must be non-null, because unlike tanks there is no null case here. Each soldier's
     * soldierId is written before its state.
     */
    private static void writeSoldiers(RecordStoreStream store) throws IOException {
        store.writeInt(MapScene.soldiers.length);
        for (int i = 0; i < MapScene.soldiers.length; i++) {
            store.writeInt(MapScene.soldiers[i].soldierId);
            MapScene.soldiers[i].writeState(store);
        }
    }

    /**
     * Rebuilds MapScene.soldiers from the record and reloads sprites, which are not stored.
     */
    private static void readSoldiers(RecordStoreStream store) throws IOException {
        int soldierCount = store.readInt();
        MapScene.soldiers = new Soldier[soldierCount];
        for (int i = 0; i < soldierCount; i++) {
            int soldierKind = store.readInt();
            // Always null on a fresh array, so each soldier is constructed from its stored id.
            if (MapScene.soldiers[i] == null) {
                MapScene.soldiers[i] = new Soldier(soldierKind);
            }
            MapScene.soldiers[i].readState(store);
            // For a living soldier, typeIndex must be a valid index into both soldierSprites and
            // soldierImages.
            int spriteIndex = MapScene.soldiers[i].typeIndex;
            // Dead soldiers always get the shared actorDead sprite, whatever their typeIndex is.
            if (!MapScene.soldiers[i].dead) {
                MapScene.soldiers[i].setSprite(SpriteLoader.loadSprite(Actor.soldierSprites[spriteIndex], Actor.soldierImages[spriteIndex]));
            } else {
                MapScene.soldiers[i].setSprite(SpriteLoader.loadSprite("/role/actorDead.sprite", "/role/actorDead.png"));
            }
            MapScene.soldiers[i].setWalkSprite(MapScene.soldiers[i].getSprite());
        }
    }

    /**
     * Loads the map file and the map script, with this object as the script's callback, pushes an
     * EmptyResponder that carries the script, runs its main entry and then binds the script.
     */
    private void startMap() {
        System.out.println(new StringBuffer().append("loadMapScriptName =").append(ScriptManager2.currentScriptName).toString());
        MapScene.current.loadMapFile(new StringBuffer().append("").append(MapScene.currentMapName).toString());
        mapScript = BeginMidlet.loadScript(new StringBuffer().append("").append(ScriptManager2.currentScriptName).toString(), this);
        EmptyResponder emptyResponder = new EmptyResponder();
        new ScriptManager2();
        // When a script is already on the stack, its args are handed to the new responder as
        // callerArgs.
        if (ScriptManager2.instance.popScript() != null) {
            emptyResponder.callerArgs = ScriptManager2.instance.popScript().scriptArgs;
        }
        emptyResponder.scriptArgs = mapScript;
        ScriptManager2.instance.pushScript(emptyResponder);
        // main is run before bindScript, so the script runs its main entry before it is bound.
        emptyResponder.scriptArgs.invoke("main");
        BeginMidlet.bindScript(mapScript);
    }

    /**
     * Each slot is a flag byte, 0 for empty or 1 for present; a present slot is followed by one
     * byte of the item's kind and the item's own fields.
     */
    private static void writeInventory(RecordStoreStream store) throws IOException {
        // Layout in order: items, money, itemCounts, tankItems, tankItemTotal, tankItemCounts.
        // Each array is preceded by its int count, with 0 for null. items use writeFields and
        // tankItems use writeCompact, matching readFields and readCompact in readInventory.
        if (Avatar.items != null) {
            store.writeInt(Avatar.items.length);
            for (int i = 0; i < Avatar.items.length; i++) {
                if (Avatar.items[i] != null) {
                    store.write(1);
                    // items must hold kinds 0 or 1 and tankItems 2 or 3, to match the checks in
                    // readInventory.
                    store.write(Avatar.items[i].kind);
                    Avatar.items[i].writeFields(store);
                } else {
                    store.write(0);
                }
            }
        } else {
            store.writeInt(0);
        }
        // itemTotal is not stored, because readInventory recounts it from the present flags.
        store.writeInt(Avatar.money);
        if (Avatar.itemCounts != null) {
            store.writeInt(Avatar.itemCounts.length);
            for (int i = 0; i < Avatar.itemCounts.length; i++) {
                store.writeInt(Avatar.itemCounts[i]);
            }
        } else {
            store.writeInt(0);
        }
        if (Avatar.tankItems != null) {
            store.writeInt(Avatar.tankItems.length);
            for (int i = 0; i < Avatar.tankItems.length; i++) {
                if (Avatar.tankItems[i] != null) {
                    store.write(1);
                    store.write(Avatar.tankItems[i].kind);
                    Avatar.tankItems[i].writeCompact(store);
                } else {
                    store.write(0);
                }
            }
        } else {
            store.writeInt(0);
        }
        store.writeInt(Avatar.tankItemTotal);
        if (Avatar.tankItemCounts != null) {
            store.writeInt(Avatar.tankItemCounts.length);
            for (int i = 0; i < Avatar.tankItemCounts.length; i++) {
                store.writeInt(Avatar.tankItemCounts[i]);
            }
        } else {
            store.writeInt(0);
        }
    }

    /**
     * A stored count of 0 leaves the matching Avatar array as it was, because 0 also stands for
     * null on the write side.
     */
    private static void readInventory(RecordStoreStream store) throws IOException {
        int itemCount = store.readInt();
        if (itemCount != 0) {
            Avatar.items = new Item[itemCount];
            // itemTotal counts present slots. For example, flags 1, 0, 1 leave itemTotal at 2.
            Avatar.itemTotal = 0;
            for (int i = 0; i < Avatar.items.length; i++) {
                if (store.readByte() == 1) {
                    Avatar.itemTotal++;
                    byte itemType = store.readByte();
                    if (itemType == 0) {
                        Avatar.items[i] = new ItemData();
                    } else if (itemType == 1) {
                        Avatar.items[i] = new BattleEffect();
                    }
                    Avatar.items[i].readFields(store);
                }
            }
        }
        // money sits between items and itemCounts, mirroring writeInventory.
        Avatar.money = store.readInt();
        int itemCountsLength = store.readInt();
        if (itemCountsLength != 0) {
            Avatar.itemCounts = new int[itemCountsLength];
            for (int i = 0; i < Avatar.itemCounts.length; i++) {
                Avatar.itemCounts[i] = store.readInt();
            }
        }
        itemCount = store.readInt();
        if (itemCount != 0) {
            Avatar.tankItems = new Item[itemCount];
            for (int i = 0; i < Avatar.tankItems.length; i++) {
                if (store.readByte() == 1) {
                    byte itemType = store.readByte();
                    if (itemType == 2) {
                        Avatar.tankItems[i] = new ItemData();
                    } else if (itemType == 3) {
                        Avatar.tankItems[i] = new BattleEffect();
                    }
                    Avatar.tankItems[i].readCompact(store);
                }
            }
        }
        // Unlike itemTotal, tankItemTotal is read back from its stored value rather than counted.
        Avatar.tankItemTotal = store.readInt();
        itemCount = store.readInt();
        if (itemCount != 0) {
            Avatar.tankItemCounts = new int[itemCount];
            for (int i = 0; i < Avatar.tankItemCounts.length; i++) {
                Avatar.tankItemCounts[i] = store.readInt();
            }
        }
    }

    /**
     * Reports whether the record can be opened for reading, closing it again straight away.
     */
    public static boolean recordExists(String recordName) {
        RecordStoreStream tempStore = new RecordStoreStream();
        boolean exists = tempStore.open(recordName, 1);
        tempStore.close();
        return exists;
    }

    /**
     * Serves script read requests from the shared store. Names other than readUTF, readInt and
     * readBoolean are ignored. When a read fails, the error is printed and no value is returned to
     * the script.
     */
    public void callApi(ApiArgs apiArgs, String apiName) {
        System.out.println(new StringBuffer().append("rms callApi:").append(apiName).toString());
        if (apiName.equals("readUTF")) {
            try {
                apiArgs.returnString(store.readUTF());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiName.equals("readInt")) {
            try {
                apiArgs.returnInt(store.readInt());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiName.equals("readBoolean")) {
            try {
                apiArgs.returnBool(store.readBoolean());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
