package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A party unit (Soldier or Tank): its status bits, battle-screen bookkeeping and map flags. The
 * class also holds the party's money and its two bags, each a row of slots with a stack count:
 * items holds person items and equipment (kinds 0 and 1), tankItems tank items and equipment
 * (kinds 2 and 3). Equal items (same id, kind and level) share one slot; the used slots of a bag
 * are always its first ones.
 */
public class Avatar extends Effect {

    public static int money;
    /**
     * 45 slots per bag; resetBag makes both anew at this size.
     */
    public static Item[] items = new Item[45];
    public static int[] itemCounts = new int[45];
    /** Used slots of items. */
    public static int itemTotal;
    public static Item[] tankItems = new Item[45];
    public static int[] tankItemCounts = new int[45];
    /** Used slots of tankItems. */
    public static int tankItemTotal;
    /** Number of units made so far. */
    public static int avatarCount;

    /** Status bits: status n is bit 1 << n. */
    public int flags;
    /** Set when it was hit or healed: the battle screen shows the change. */
    public boolean targeted;
    /** The next blow ignores the target's defense (used up by that blow). */
    public boolean piercing;
    public String name;
    /** "soldier" or "tank". */
    public String typeName;
    public int level;
    public int experience;
    /** Carried over between a driver and its tank on boarding and leaving. */
    public int[] attributes;
    public int buffId;
    public int buffTime;
    /** Index of its entry in Actor's id and sprite tables. */
    public int typeIndex;
    /** Battle turn speed, 1..83. */
    public int speed = 10;
    /** Battle screen anchor, sprite and popup state. */
    public int posX;
    public int posY;
    public int spriteIndex;
    public int offsetX;
    public int offsetY;
    public short animIndex;
    /** Name of the map it stands on. */
    public String mapName = "";
    /**
     * Map flags: walks behind the one before it, is in the team, is out of use (a wrecked tank:
     * it cannot be driven, only towed, until it is repaired).
     */
    public boolean following;
    public boolean inTeam;
    public boolean disabled;
    /** 0 walks, 1 flies. */
    public int moveType;
    /** 1 while towing. */
    public int towState;
    /** Above 0 while busy: wandering enemies leave it alone. */
    public int busy;
    private Sprite deadSprite;
    private Sprite walkSprite;

    public Avatar() {
        // Only ever counted up here.
        avatarCount++;
    }

    public boolean hasStatus(int n) {
        return (flags & 1 << n) != 0;
    }

    /** A status it already has cannot be laid on it again. */
    public boolean isImmune(int n) {
        return hasStatus(n);
    }

    /** Damage of one blow from attack power: the power give or take a tenth, at random. */
    public int computeDamage(int power) {
        // Integer scaling: power 50 gives about 45 to 55, rounding down.
        return power * Drawing.random(90, 110) / 100;
    }

    /** Clears every status. */
    public void clearStatus() {
        flags = 0;
    }

    /** Back to the plain battle pose: no popup, no offset. */
    public void resetPose() {
        offsetX = 0;
        offsetY = 0;
        animIndex = 0;
        targeted = false;
    }

    /** Icons of the statuses it has, side by side from x: icon n is the n-th square cell of the strip. */
    public void drawStatus(Graphics g, Image strip, int x, int y) {
        // Cells are square, as wide as the strip is high.
        int size = strip.getHeight();
        // Status 0 has no icon; only bits 1 to 7 are drawn.
        for (int n = 1; n < 8; n++) {
            if (hasStatus(n)) {
                Drawing.drawRegion(g, strip, x, y, n * size, 0, size, size);
                x += size;
            }
        }
    }

    /** Its equipment slots (Soldier: weapon, helmet, boots; Tank: main gun, secondary gun, launcher, chassis). */
    public BattleEffect[] getWeapons() {
        return null;
    }

    public int[] getAttributes() {
        return attributes;
    }

    public void setAttributes(int[] attributes, int level, int experience) {
        this.attributes = attributes;
        this.level = level;
        this.experience = experience;
    }

    public Sprite getDeadSprite() {
        return deadSprite;
    }

    public void setDeadSprite(Sprite sprite) {
        deadSprite = sprite;
    }

    /** The living map sprite, kept while another one is shown. */
    public Sprite getWalkSprite() {
        return walkSprite;
    }

    public void setWalkSprite(Sprite sprite) {
        walkSprite = sprite;
    }

    /** The standing pose it takes by default: standing, facing the way it faces. */
    public int defaultState() {
        return getFacingIndex();
    }

    /** The Actor2 part, then the unit's own map fields; readState reads the same order. */
    public void writeState(RecordStoreStream out) throws IOException {
        // The parent part comes first; readState must read field for field in this order, or every
        // later value is misread.
        super.writeState(out);
        out.writeInt(entityId);
        out.writeInt(typeId);
        out.writeInt(category);
        out.writeInt(typeIndex);
        out.writeInt(level);
        out.writeInt(experience);
        out.writeInt(flags);
        out.writeBoolean(following);
        out.writeBoolean(inTeam);
        out.writeBoolean(disabled);
        out.writeInt(moveType);
        out.writeInt(towState);
        out.writeUTF(mapName);
    }

    public void readState(RecordStoreStream in) throws IOException {
        super.readState(in);
        entityId = in.readInt();
        typeId = in.readInt();
        category = in.readInt();
        typeIndex = in.readInt();
        level = in.readInt();
        experience = in.readInt();
        flags = in.readInt();
        following = in.readBoolean();
        inTeam = in.readBoolean();
        disabled = in.readBoolean();
        moveType = in.readInt();
        towState = in.readInt();
        mapName = in.readUTF();
        // The move target is reset to the loaded tile.
        setTargetTile(tileX, tileY);
    }

    // ---- bags ----

    private static boolean isTankKind(Item item) {
        // Every kind from 2 up goes to the tank bag.
        return item.kind >= 2;
    }

    private static boolean same(Item a, Item b) {
        if (a == b) {
            return true;
        }
        if (a.id != b.id || a.kind != b.kind) {
            return false;
        }
        // Level counts only for equipment: the same piece at two levels takes two slots.
        return !(a instanceof BattleEffect) || ((BattleEffect) a).level == ((BattleEffect) b).level;
    }

    /** Puts one item into the bag of its kind; false when the bag is full. */
    public static boolean addItem(Item item) {
        Item[] bag = isTankKind(item) ? tankItems : items;
        int[] counts = isTankKind(item) ? tankItemCounts : itemCounts;
        int free = -1;
        // One pass finds both a matching stack and the first free slot; a match anywhere wins.
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && same(bag[i], item)) {
                counts[i]++;
                return true;
            }
            if (bag[i] == null && free == -1) {
                free = i;
            }
        }
        // A full bag refuses only a new item; a matching stack still grows, with no upper limit.
        if (free == -1) {
            return false;
        }
        bag[free] = item;
        counts[free] = 1;
        if (isTankKind(item)) {
            tankItemTotal++;
        } else {
            itemTotal++;
        }
        return true;
    }

    private static boolean take(Item[] bag, int[] counts, int slot) {
        counts[slot]--;
        if (counts[slot] > 0) {
            return true;
        }
        // the later slots move down, so the goods always fill slots 0 .. total-1
        System.arraycopy(bag, slot + 1, bag, slot, bag.length - slot - 1);
        System.arraycopy(counts, slot + 1, counts, slot, counts.length - slot - 1);
        // The freed last slot is cleared so the end of the bag holds no leftover duplicate.
        counts[counts.length - 1] = 0;
        bag[bag.length - 1] = null;
        // The total to lower is chosen by array identity, so take only keeps the totals right for
        // the current items and tankItems arrays.
        if (bag == tankItems) {
            tankItemTotal--;
        } else {
            itemTotal--;
        }
        return false;
    }

    /** Takes one of item out of its bag; false when none is left in its slot (or it is not there). */
    public static boolean removeItem(Item item) {
        Item[] bag = isTankKind(item) ? tankItems : items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && same(bag[i], item)) {
                return take(bag, isTankKind(item) ? tankItemCounts : itemCounts, i);
            }
        }
        return false;
    }

    /** Uses one item of person-bag slot; false when its stack ran out (the later slots moved down). */
    public static boolean useMemberItem(int slot) {
        return take(items, itemCounts, slot);
    }

    /** Uses one item of tank-bag slot; false when its stack ran out (the later slots moved down). */
    public static boolean useTankItem(int slot) {
        return take(tankItems, tankItemCounts, slot);
    }

    private static int count(Item[] bag, int[] counts, int id) {
        int n = 0;
        for (int i = 0; bag != null && i < bag.length; i++) {
            // Matches by id only, so pieces of different levels all count together.
            if (bag[i] != null && bag[i].id == id) {
                n += counts[i];
            }
        }
        return n;
    }

    /** How many person items or equipment pieces with this id the bag holds. */
    public static int countItems(int id) {
        return count(items, itemCounts, id);
    }

    /** How many tank items or equipment pieces with this id the bag holds. */
    public static int countTankItems(int id) {
        return count(tankItems, tankItemCounts, id);
    }

    /** Whether the bag of kind (0, 1 person; 2, 3 tank) has a free slot. */
    public static boolean hasSpace(int kind) {
        Item[] bag = kind >= 2 ? tankItems : items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == null) {
                return true;
            }
        }
        return false;
    }

    /** Empties both bags. */
    public static void resetBag() {
        items = new Item[45];
        itemCounts = new int[45];
        itemTotal = 0;
        tankItems = new Item[45];
        tankItemCounts = new int[45];
        tankItemTotal = 0;
    }

    /**
     * A piece goes from the bag onto a unit: one is taken from its stack. When the stack still
     * holds more, the bag keeps a copy, so the worn piece is its own object.
     */
    public static void registerItem(BattleEffect piece) {
        Item[] bag = isTankKind(piece) ? tankItems : items;
        int[] counts = isTankKind(piece) ? tankItemCounts : itemCounts;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && same(bag[i], piece)) {
                // true from take means the stack still holds more. If the stacked object is the
                // very piece being put on, the bag gets a copy so the worn piece and the stack
                // share no ammo or level. When the stack ran out, the later slots moved down, so
                // no copy is made.
                if (take(bag, counts, i) && bag[i] == piece) {
                    BattleEffect copy = new BattleEffect();
                    piece.copyTo(copy);
                    bag[i] = copy;
                }
                return;
            }
        }
    }

    /** A piece taken off a unit goes back into the bag. */
    public static void releaseItem(BattleEffect piece) {
        // Goes in through addItem, so it joins the stack of an equal piece.
        addItem(piece);
    }

    /**
     * Puts piece on unit (a Soldier when human, else a Tank), in the slot its type names, moving
     * pieces between bag and unit when register is true. A null piece takes off what is in slot,
     * or every slot when slot is -1 (a tank's chassis stays: it cannot be taken off).
     */
    public static void equip(BattleEffect piece, boolean register, boolean human, Avatar unit, int slot) {
        // human decides the cast; a unit of the other class throws ClassCastException.
        if (human) {
            Soldier soldier = (Soldier) unit;
            if (piece != null) {
                // Type 1 goes to slot 0, type 3 to slot 1, any other type to slot 2.
                slot = piece.type == 1 ? 0 : piece.type == 3 ? 1 : 2;
            }
            for (int i = 0; i < 3; i++) {
                if (slot == i || slot == -1) {
                    switch (i) {
                        case 0:
                            soldier.equipWeapon(piece, register);
                            break;
                        case 1:
                            soldier.equipHelmet(piece, register);
                            break;
                        default:
                            soldier.equipBoots(piece, register);
                            break;
                    }
                }
            }
        } else {
            Tank tank = (Tank) unit;
            if (piece != null) {
                // Tank types 5 to 8 go to slots 0 to 3.
                slot = piece.type - 5;
            }
            for (int i = 0; i < 4; i++) {
                // Slot -1 clears slots 0 to 2 only; the chassis in slot 3 must be named.
                if (slot == i || slot == -1 && i < 3) {
                    switch (i) {
                        case 0:
                            tank.setSlot0(piece, register);
                            break;
                        case 1:
                            tank.setSlot1(piece, register);
                            break;
                        case 2:
                            tank.setSlot2(piece, register);
                            break;
                        default:
                            tank.setSlot3(piece, register);
                            break;
                    }
                }
            }
        }
    }
}
