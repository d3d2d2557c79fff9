/*
 * A soldier's combat stats, equipped items, timed buffs and status effects, and how they are
 * saved. load takes base stats from a chushi.db row, then initSlots fills any default equipment,
 * and each item's bonus is added on top. The equip methods first subtract the old item's bonus and
 * then add the new one, so the stats always match the slots. Attacks roll a hit chance and pass
 * reduced power to the target's take methods. Those methods may start a status effect taken from
 * the top byte of the hit value, then call changeHp, which clamps hp and marks death. writeState
 * and readState must read and write fields in the same order.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a soldier unit with HP, attack, defense, accuracy, dodge,
 * critical rate, weapon/armor slots, skill levels, and immunity flags.
 */
public class Soldier extends Actor {
    /** Attack stat */
    public int attack;
    /** Maximum HP */
    public int maxHp;
    /** Current HP */
    public int hp;
    /** Defense stat */
    public int defense;
    /** Accuracy stat */
    public int accuracy;
    /** Dodge stat */
    public int dodge;
    /** Critical hit rate */
    public int critRate;
    /** Index in MapScene.tanks of the tank it drives, or -1 */
    private int drivenTank;
    /**
     * Counts the turns of status 2 (flag 0x4) that have drained hp. It resets to 0 whenever that
     * status starts, and the status clears once the count passes 2.
     */
    private int drainTurns;
    private int bonusV;
    private int bonusW;
    private int bonusX;
    /** Whether soldier is dead */
    public boolean dead;
    /** Whether soldier is currently retreating */
    public boolean retreating;
    /** Id of its row in chushi.db (column 0) */
    public int soldierId;
    /** Equipment slots: [0]=weapon, [1]=helmet, [2]=boots */
    private BattleEffect[] slots;

    // === Buff/debuff state ===
    private boolean shielded;
    /**
     * Counts status-4 attempts blocked while shielded. The shield drops after the fifth. While
     * shielded, flag 0x10 also deals no drain in applyTurnEffects.
     */
    private int shieldTurns;
    private boolean dodgeBuff;
    /**
     * Counts hits taken while dodgeBuff is on. Each such hit loses a fifth of its damage, and the
     * buff ends on the fifth hit.
     */
    private int dodgeTurns;
    public boolean hidden;
    /**
     * Advanced only by tickHide, which clears hidden when this reaches 3.
     */
    public int hiddenTurns;

    // === Combat result ===
    /** Damage taken on last hit */
    public int lastDamage;

    /** Weapon sprite overlay */
    public Sprite weapon;
    /** Armor sprite overlay */
    public Sprite armor;

    /** Stats table from chushi.db, opened while loading stats and closed afterwards */
    public static DataFile database;

    /** Skill levels (5 skill slots) */
    public short[] skillLevels;
    /** Number of active status effects; new ones are blocked once it reaches 2 */
    private byte lockCount;

    public Sprite getWeapon() {
        return this.weapon;
    }

    public void setWeapon(Sprite weapon) {
        this.weapon = weapon;
    }

    public Sprite getArmor() {
        return this.armor;
    }

    public void setArmor(Sprite armor) {
        this.armor = armor;
    }

    /**
     * Defaults used until load runs: 50 of 100 hp, all five skill levels at 100, and drivenTank -1
     * for no tank.
     */
    public Soldier(int soldierId) {
        this.maxHp = 100;
        this.hp = 50;
        this.accuracy = 100;
        this.skillLevels = new short[]{100, 100, 100, 100, 100};
        this.lockCount = 0;
        this.retreating = false;
        this.soldierId = soldierId;
        this.dead = false;
        this.drivenTank = -1;
        this.slots = new BattleEffect[3];
        this.typeName = "soldier";
    }

    /**
     * Load soldier stats from chushi.db: finds the row whose id in column 0
     * matches this soldier's id (first row if none matches), then adds the
     * bonuses of the default equipment.
     */
    public void load() {
        try {
            if (Soldier.database == null) {
                Soldier.database = DataFile.open("/data/chushi.db");
            }
        } catch (Exception e) {
            System.out.println("error is " + e.toString());
            e.printStackTrace();
        }
        // Column 0 is cast to short[] and searched for the first row whose id matches. If no id
        // matches, row stays 0.
        short[] ids = (short[])Soldier.database.getColumn(0);
        int row = 0;
        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] == this.soldierId) {
                row = i;
                break;
            }
        }
        // Record columns 1 to 8 hold hp (used for both hp and maxHp), attack, defense, accuracy,
        // dodge, critRate, level and name. A non-numeric field makes parseInt throw, and this
        // method does not catch it.
        final String[] record = Soldier.database.getRecord(row);
        this.hp = Integer.parseInt(record[1]);
        this.maxHp = Integer.parseInt(record[1]);
        this.attack = Integer.parseInt(record[2]);
        this.defense = Integer.parseInt(record[3]);
        this.accuracy = Integer.parseInt(record[4]);
        this.dodge = Integer.parseInt(record[5]);
        this.critRate = Integer.parseInt(record[6]);
        this.level = Integer.parseInt(record[7]);
        this.name = record[8];
        // The table is closed and the field set to null, so every later load opens the file again.
        if (Soldier.database != null) {
            Soldier.database.close();
            Soldier.database = null;
        }
        // Weapon bonuses are [attack, accuracy, critRate]; helmet and boots bonuses are [hp,
        // defense, dodge]. The hp bonus goes to both hp and maxHp, so a fresh soldier stays at
        // full health: 120/120 with a +20 helmet becomes 140/140.
        this.initSlots();
        if (this.slots[0] != null) {
            final int[] weaponBonus = this.slots[0].getBonus();
            this.attack += weaponBonus[0];
            this.accuracy += weaponBonus[1];
            this.critRate += weaponBonus[2];
        }
        if (this.slots[1] != null) {
            final int[] helmetBonus = this.slots[1].getBonus();
            this.maxHp += helmetBonus[0];
            this.hp += helmetBonus[0];
            this.defense += helmetBonus[1];
            this.dodge += helmetBonus[2];
        }
        if (this.slots[2] != null) {
            final int[] bootsBonus = this.slots[2].getBonus();
            this.maxHp += bootsBonus[0];
            this.hp += bootsBonus[0];
            this.defense += bootsBonus[1];
            this.dodge += bootsBonus[2];
        }
    }

    /**
     * Only soldier 0x66 gets default equipment; other soldiers keep empty slots. Every filled slot is
     * set to tier 1 and activated.
     */
    public void initSlots() {
        switch (this.soldierId) {
            case 0x66: {
                this.slots[0] = new BattleEffect(2);
                this.slots[1] = new BattleEffect(8);
                this.slots[2] = new BattleEffect(11);
                break;
            }
        }
        // Each filled slot gets kind 1 before its load call.
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null) {
                this.slots[i].kind = 1;
                this.slots[i].load();
            }
        }
        // For soldier 0x66 the boots made above are raised to level 2 and copied, and the copy
        // then takes the boots slot.
        if (this.soldierId == 0x66) {
            this.slots[2].setUpgrade(true, (short) 2);
            final BattleEffect replacement = new BattleEffect();
            this.slots[2].copyTo(replacement);
            this.slots[2] = null;
            this.slots[2] = replacement;
        }
    }

    /**
     * The fill width scales with hp over maxHp. With hp 50 of 100 and a 40-pixel gauge image, 20
     * pixels are drawn. A maxHp of 0 would divide by zero.
     */
    public void drawHpBar(final Graphics graphics, final int x, final int y) {
        Drawing.drawRegion(graphics, ShopMenu.gaugeFill, x, y, 0, 0, this.hp * ShopMenu.gaugeFill.getWidth() / this.maxHp, ShopMenu.gaugeFill.getHeight());
    }

    public void setDrivenTank(final int drivenTank) {
        this.drivenTank = drivenTank;
    }

    public int getDrivenTank() {
        return this.drivenTank;
    }

    /**
     * Returns the soldier's own slot array, so changes made through it affect the soldier
     * directly.
     */
    public BattleEffect[] getWeapons() {
        return this.slots;
    }

    /**
     * Turning a buff on resets its counter, so re-enabling it gives the full duration again.
     */
    public void enableShield() {
        this.shielded = true;
        this.shieldTurns = 0;
    }

    public void enableDodge() {
        this.dodgeBuff = true;
        this.dodgeTurns = 0;
    }

    public void enableHide() {
        this.hidden = true;
        this.hiddenTurns = 0;
    }

    /**
     * Hiding lasts three calls: hiddenTurns goes 1, 2, 3, and it clears at 3. Dead soldiers
     * never count down.
     */
    public void tickHide() {
        if (this.dead) {
            return;
        }
        if (this.hidden) {
            ++this.hiddenTurns;
            if (this.hiddenTurns >= 3) {
                this.hidden = false;
            }
        }
    }

    /**
     * The old weapon's bonus is removed before the new one is added, so the stats never carry two
     * weapons at once. Passing null just unequips. With register set, the old item is released and
     * the new one registered through Avatar.
     */
    public void equipWeapon(BattleEffect item, final boolean register) {
        if (this.slots[0] != null) {
            final int[] oldBonus = this.slots[0].getBonus();
            if (register) {
                Avatar.releaseItem(this.slots[0]);
            }
            this.attack -= oldBonus[0];
            this.accuracy -= oldBonus[1];
            this.critRate -= oldBonus[2];
            this.slots[0] = null;
        }
        if (item == null) {
            return;
        }
        this.slots[0] = item;
        if (register) {
            Avatar.registerItem(item);
        }
        final int[] newBonus = this.slots[0].getBonus();
        this.attack += newBonus[0];
        this.accuracy += newBonus[1];
        this.critRate += newBonus[2];
    }

    public int getAccuracy() {
        return this.accuracy;
    }

    /**
     * Each clear method unsets a single bit (0x10, 0x20 or 0x40) and lowers lockCount by one, even
     * if that bit was already clear.
     */
    public void clearFlag10() {
        this.flags &= 0xFFFFFFEF;
        this.unlock();
    }

    public void clearFlag20() {
        this.flags &= 0xFFFFFFDF;
        this.unlock();
    }

    public void clearFlag40() {
        this.flags &= 0xFFFFFFBF;
        this.unlock();
    }

    public void equipHelmet(BattleEffect item, final boolean register) {
        // hp as a fraction of maxHp in hundredths of a percent, so the proportion survives the
        // change to maxHp. For example, 60 of 120 gives 5000, and a new maxHp of 150 gives hp 75.
        final int hpRatio = this.hp * 10000 / this.maxHp;
        if (this.slots[1] != null) {
            final int[] oldBonus = this.slots[1].getBonus();
            if (register) {
                Avatar.releaseItem(this.slots[1]);
            }
            this.maxHp -= oldBonus[0];
            this.defense -= oldBonus[1];
            this.dodge -= oldBonus[2];
            this.slots[1] = null;
        }
        if (item == null) {
            this.hp = hpRatio * this.maxHp / 10000;
            return;
        }
        this.slots[1] = item;
        if (register) {
            Avatar.registerItem(item);
        }
        final int[] newBonus = this.slots[1].getBonus();
        this.maxHp += newBonus[0];
        this.defense += newBonus[1];
        this.dodge += newBonus[2];
        this.hp = hpRatio * this.maxHp / 10000;
    }

    public void equipBoots(BattleEffect item, final boolean register) {
        // Uses the same proportional rescaling as equipHelmet. For example, 30 of 100 gives 3000,
        // and a new maxHp of 110 gives hp 33.
        final int hpRatio = this.hp * 10000 / this.maxHp;
        if (this.slots[2] != null) {
            final int[] oldBonus = this.slots[2].getBonus();
            if (register) {
                Avatar.releaseItem(this.slots[2]);
            }
            this.maxHp -= oldBonus[0];
            this.defense -= oldBonus[1];
            this.dodge -= oldBonus[2];
            this.slots[2] = null;
        }
        if (item == null) {
            this.hp = hpRatio * this.maxHp / 10000;
            return;
        }
        this.slots[2] = item;
        if (register) {
            Avatar.registerItem(item);
        }
        final int[] newBonus = this.slots[2].getBonus();
        this.maxHp += newBonus[0];
        this.defense += newBonus[1];
        this.dodge += newBonus[2];
        this.hp = hpRatio * this.maxHp / 10000;
    }

    /**
     * A negative n is damage and a positive n is healing. lastDamage keeps the signed value, and a
     * dead soldier ignores the call.
     */
    public void changeHp(final int n) {
        if (this.dead) {
            return;
        }
        this.hp += n;
        this.lastDamage = n;
        if (this.hp <= 0) {
            this.dead = true;
            this.hp = 0;
        }
        else if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
        this.targeted = true;
    }

    /**
     * The cost is one third of the missing hp, rounded down. For example, 100 max and 40 current
     * costs 20. A soldier at 0 hp costs nothing.
     */
    public int getHealCost() {
        if (this.hp == 0) {
            return 0;
        }
        return (this.maxHp - this.hp) / 3;
    }

    /**
     * Only a living soldier is healed, but statuses are cleared either way.
     */
    public void resetHp() {
        if (this.hp > 0 && !this.dead) {
            this.hp = this.maxHp;
        }
        this.clearStatus();
    }

    /**
     * Restores a dead soldier to full hp. Statuses are cleared even if the soldier was alive.
     */
    public void revive() {
        if (this.dead) {
            this.dead = false;
            this.hp = this.maxHp;
            this.targeted = true;
        }
        this.clearStatus();
    }

    public void kill() {
        if (this.hp > 0 && !this.dead) {
            this.dead = true;
            this.hp = 0;
        }
    }

    public boolean attackUnit(final Target unit) {
        unit.showDamage = true;
        // The roll runs from 1 to 100, so a hitChance of 0 or less never hits and 100 or more
        // always hits.
        final int hitChance = this.accuracy - unit.evasion;
        final int calcPower = this.computeDamage(this.attack);
        // The piercing flag is consumed before the roll, so it covers only this one attack, even
        // if it misses.
        final boolean piercing = this.piercing;
        this.piercing = false;
        // The roll must be at or below accuracy minus the target's evasion; applyHit runs only
        // when the roll succeeds.
        return Drawing.random(1, 100) <= hitChance && unit.applyHit(calcPower, this.accuracy, piercing);
    }

    public boolean attackTank(final Tank tank) {
        tank.targeted = true;
        // With accuracy 100 the chance is 70%. A calcPower of 25 becomes 0 after the 30-point cut.
        final int hitChance = this.accuracy - 30;
        final int calcPower = this.computeDamage(this.attack);
        // Tanks always cost 30 accuracy and 30 power; a weaker blow keeps no power.
        return Drawing.random(1, 100) <= hitChance && tank.takeSoldierHit(Math.max(calcPower - 30, 0), this);
    }

    public boolean attackSoldier(final Soldier enemy) {
        enemy.targeted = true;
        // With accuracy 100 against dodge 20, the chance is 80%.
        final int hitChance = this.accuracy - enemy.dodge;
        final int calcPower = this.computeDamage(this.attack);
        // The enemy's defense is taken off here (a weaker blow keeps no power), and
        // takeSoldierHit takes off half the defense again.
        return Drawing.random(1, 100) <= hitChance && enemy.takeSoldierHit(Math.max(calcPower - enemy.defense, 0), this);
    }

    /**
     * The sign of strike is dropped; only its magnitude is used. Both rolls must pass before any
     * status or damage applies.
     */
    public boolean takeHit(final int strike, final Target attacker) {
        final int abs = Math.abs(strike);
        this.targeted = true;
        // The hit fails if the first roll is above the attacker's hit rate minus dodge, or the
        // second roll is below dodge minus twice the attacker level.
        if (Drawing.random(0, 100) > attacker.getAccuracy() - this.dodge || Drawing.random(0, 100) < this.calcEvade(attacker.level)) {
            return false;
        }
        // the top byte of the hit value carries a status effect id
        final int status = abs >>> 24 & 0xFF;
        if (status > 0) {
            this.triggerStatus(status);
        }
        // The low 24 bits hold the damage. If defense absorbs all of it, a weak hit (below 100)
        // still deals 1 to 9 and a strong one deals 10 to 20. For example, 50 against defense 60
        // deals 1 to 9, and 150 against defense 100 deals 50.
        final int rawDamage = abs & 0xFFFFFF;
        int damage;
        if (rawDamage < 100 && rawDamage - this.defense <= 0) {
            damage = Drawing.random(1, 9);
        }
        else if (rawDamage >= 100 && rawDamage - this.defense <= 0) {
            damage = Drawing.random(10, 20);
        }
        else {
            damage = rawDamage - this.defense;
        }
        // The buff removes a fifth of the damage, rounded down: 50 becomes 40.
        if (this.dodgeBuff) {
            damage -= damage * 20 / 100;
            ++this.dodgeTurns;
            if (this.dodgeTurns >= 5) {
                this.dodgeBuff = false;
            }
        }
        this.changeHp(-damage);
        return true;
    }

    public boolean takeSoldierHit(final int strike, final Soldier attacker) {
        final int abs = Math.abs(strike);
        this.targeted = true;
        if (Drawing.random(0, 100) > attacker.getAccuracy() - this.dodge || Drawing.random(0, 100) < this.calcEvade(attacker.level)) {
            return false;
        }
        final int status = abs >>> 24 & 0xFF;
        if (status > 0) {
            this.triggerStatus(status);
        }
        // Unlike takeHit, there is no chip damage here: if half the defense is more than the
        // damage, the hit does nothing.
        int damage = Math.max((abs & 0xFFFFFF) - this.defense / 2, 0);
        if (this.dodgeBuff) {
            damage -= damage * 20 / 100;
            ++this.dodgeTurns;
            if (this.dodgeTurns >= 5) {
                this.dodgeBuff = false;
            }
        }
        this.changeHp(-damage);
        return true;
    }

    /**
     * The item's bonus[3] serves as its hit rate, and its level feeds the evade roll.
     */
    public boolean takeItemHit(final int strike, final BattleEffect item) {
        final int abs = Math.abs(strike);
        this.targeted = true;
        final int[] bonuses = item.getBonus();
        if (Drawing.random(0, 100) > bonuses[3] - this.dodge || Drawing.random(0, 100) < this.calcEvade(item.level)) {
            return false;
        }
        final int status = abs >>> 24 & 0xFF;
        if (status > 0) {
            this.triggerStatus(status);
        }
        // For example, a strike of 40 against defense 30 deals 40 - 15 = 25.
        int damage = Math.max((abs & 0xFFFFFF) - this.defense / 2, 0);
        if (this.dodgeBuff) {
            damage -= damage * 20 / 100;
            ++this.dodgeTurns;
            if (this.dodgeTurns >= 5) {
                this.dodgeBuff = false;
            }
        }
        this.changeHp(-damage);
        return true;
    }

    /** Clears every status and the count of statuses taken. */
    public void clearStatus() {
        super.clearStatus();
        this.lockCount = 0;
    }

    public void lock() {
        ++this.lockCount;
    }

    public void unlock() {
        --this.lockCount;
    }

    /**
     * Once two effects are active, new ones are ignored, and so is one already active. Each effect
     * sets flag bit 1<<n and takes a lock.
     */
    private void triggerStatus(final int n) {
        // Only ids 2, 4 and 5 do anything; any other id leaves flags and lockCount unchanged.
        if (this.lockCount >= 2 || this.hasStatus(n)) {
            return;
        }
        switch (n) {
            // Status 2 is the per-turn drain. It is skipped if isImmune reports immunity, and
            // starting it resets drainTurns.
            case 2: {
                if (!this.isImmune(n)) {
                    this.drainTurns = 0;
                    this.flags |= 1 << n;
                    this.lock();
                    break;
                }
                break;
            }
            // While shielded, status 4 is blocked, and each blocked attempt counts toward the
            // shield's five-attempt limit.
            case 4: {
                if (!this.shielded) {
                    this.flags |= 1 << n;
                    this.lock();
                    break;
                }
                ++this.shieldTurns;
                if (this.shieldTurns >= 5) {
                    this.shielded = false;
                    break;
                }
                break;
            }
            // Status 5 has no immunity or shield check.
            case 5: {
                this.flags |= 1 << n;
                this.lock();
                break;
            }
        }
    }

    /**
     * Returns false when status 5 (0x20) was set; that status costs one turn and clears itself
     * here. Status 2 drains 5% of current hp plus 1 (hp 100 loses 6) and ends after its third
     * drain. Status 4 (0x10) drains the same amount while unshielded and is not cleared here.
     */
    public boolean applyTurnEffects() {
        boolean canAct = true;
        if ((this.flags & 0x20) != 0x0) {
            this.flags &= 0xFFFFFFDF;
            this.unlock();
            canAct = false;
        }
        if ((this.flags & 0x4) != 0x0) {
            this.changeHp(-(this.hp * 5 / 100 + 1));
            ++this.drainTurns;
            if (this.drainTurns > 2) {
                this.flags &= 0xFFFFFFFB;
                this.unlock();
            }
        }
        if ((this.flags & 0x10) != 0x0 && !this.shielded) {
            this.changeHp(-(this.hp * 5 / 100 + 1));
        }
        return canAct;
    }

    /**
     * The second roll in the take methods must not fall below this value. For example, dodge 20
     * against an attacker at level 5 gives 10.
     */
    private int calcEvade(final int attackerLevel) {
        return this.dodge - attackerLevel * 2;
    }

    /**
     * Order: base state, name, the eight stats including level, drivenTank, drainTurns, bonusV,
     * bonusW, bonusX, dead, then one presence byte per slot (followed by id, kind and compact data
     * when present), then each skill level as an int.
     */
    public void writeState(final RecordStoreStream dataStream) throws IOException {
        super.writeState(dataStream);
        dataStream.writeUTF(this.name);
        dataStream.writeInt(this.attack);
        dataStream.writeInt(this.maxHp);
        dataStream.writeInt(this.hp);
        dataStream.writeInt(this.defense);
        dataStream.writeInt(this.accuracy);
        dataStream.writeInt(this.dodge);
        dataStream.writeInt(this.critRate);
        dataStream.writeInt(this.level);
        dataStream.writeInt(this.drivenTank);
        dataStream.writeInt(this.drainTurns);
        dataStream.writeInt(this.bonusV);
        dataStream.writeInt(this.bonusW);
        dataStream.writeInt(this.bonusX);
        dataStream.writeBoolean(this.dead);
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null) {
                dataStream.writeByte(1);
                dataStream.writeInt(this.slots[i].id);
                dataStream.writeInt(this.slots[i].kind);
                this.slots[i].writeCompact(dataStream);
            }
            else {
                dataStream.writeByte(0);
            }
        }
        for (int j = 0; j < this.skillLevels.length; ++j) {
            dataStream.writeInt(this.skillLevels[j]);
        }
    }

    public void readState(final RecordStoreStream dataStream) throws IOException {
        super.readState(dataStream);
        this.name = dataStream.readUTF();
        this.attack = dataStream.readInt();
        this.maxHp = dataStream.readInt();
        this.hp = dataStream.readInt();
        this.defense = dataStream.readInt();
        this.accuracy = dataStream.readInt();
        this.dodge = dataStream.readInt();
        this.critRate = dataStream.readInt();
        this.level = dataStream.readInt();
        this.drivenTank = dataStream.readInt();
        this.drainTurns = dataStream.readInt();
        this.bonusV = dataStream.readInt();
        this.bonusW = dataStream.readInt();
        this.bonusX = dataStream.readInt();
        this.dead = dataStream.readBoolean();
        for (int i = 0; this.slots != null && i < this.slots.length; ++i) {
            final byte present = dataStream.readByte();
            if (present == 1) {
                // The stored id is read so the stream stays in step. The slot is then rebuilt from
                // BattleEffect(0), the saved kind and readCompact.
                final int itemId = dataStream.readInt();
                final int category = dataStream.readInt();
                this.slots[i] = new BattleEffect(0);
                this.slots[i].kind = category;
                this.slots[i].readCompact(dataStream);
            }
            else if (present == 0) {
                this.slots[i] = null;
            }
        }
        for (int j = 0; j < this.skillLevels.length; ++j) {
            // Skill levels are written as ints and narrowed back to short here.
            this.skillLevels[j] = (short)dataStream.readInt();
        }
    }
}
