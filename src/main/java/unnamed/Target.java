package unnamed;

/**
 * One enemy in battle, built from its record in /data/enemy.db (BattleScreen opens the table with
 * beginLoad before creating a group and closes it with endLoad).
 *
 * /data/enemy.db (read through DataFile, one record per enemy, looked up by column 0):
 *  0 id, 1 name, 2 sprite file and 3 image file (appended to "/battle/enemy", so they start with
 *  "/"), 4 hp, 5 attack, 6 defense, 7 accuracy, 8 evasion, 9 speed (1..83), 10 level, 11 group,
 *  12 money, 13 exp, 14 drop item id, 15 drop percent (person items), 16 rare item id, 17 rare
 *  percent (vehicle items), 18 melee (1: steps up to its target to hit), 19 skill percent (chance
 *  to use a skill on its turn), 20 skills: rows split by ';', eight numbers split by ',' each,
 *  or "-" for none. A skill row is: [0] id, [1] power percent of attack, [2] 0 hits the party /
 *  else heals an ally, [3] 0 one target / 1 all, [4] [5] unused, [6] delay (shots only when 0),
 *  [7] shot effect id.
 */
public class Target {
    /**
     * Open only between beginLoad and endLoad. The constructor reads from it.
     */
    private static DataFile table;

    public String spriteFile;
    public String imageFile;
    public int spriteIndex;
    public int x;
    public int y;
    public boolean dead;
    public int hp;
    public int maxHp;
    public int attack;
    public int defense;
    public int accuracy;
    public int evasion;
    public int speed;
    /** Its level, as Soldier.takeHit uses it for the evade roll. */
    public int level;
    public int group;
    public int money;
    public int exp;
    public int[] dropItems;
    public int[] rareDrops;
    public int skillIndex = -1;
    public int skillRate;
    public int[][] skillTable;
    public boolean melee;
    /** Status bits (1 << code) from the top byte of a hit: 2 and 4 drain each turn, 5 skips one. */
    public int flags;
    private int drainTurns;

    /** Last change shown in the popup: below 0 damage, above 0 healing, 0 a miss. */
    public int damage;
    public boolean critical;
    public boolean showDamage;
    public int offsetX;
    public int offsetY;
    public short animStep;
    public int fadeTimer;
    public boolean fxPending;

    public static void beginLoad() {
        if (table == null) {
            try {
                // On failure the stack trace is printed and table stays null, so new Target then
                // throws.
                table = DataFile.open("/data/enemy.db");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void endLoad() {
        if (table != null) {
            table.close();
            table = null;
        }
    }

    public Target(int id) {
        // Records are keyed by the id as text.
        String[] r = table.getRecord("" + id);
        spriteFile = r[2];
        imageFile = r[3];
        // Every enemy starts at full hp.
        maxHp = hp = Integer.parseInt(r[4]);
        attack = Integer.parseInt(r[5]);
        defense = Integer.parseInt(r[6]);
        accuracy = Integer.parseInt(r[7]);
        evasion = Integer.parseInt(r[8]);
        speed = Integer.parseInt(r[9]);
        level = Integer.parseInt(r[10]);
        group = Integer.parseInt(r[11]);
        money = Integer.parseInt(r[12]);
        exp = Integer.parseInt(r[13]);
        // Each pair is [item id, percent].
        dropItems = new int[]{Integer.parseInt(r[14]), Integer.parseInt(r[15])};
        rareDrops = new int[]{Integer.parseInt(r[16]), Integer.parseInt(r[17])};
        melee = Integer.parseInt(r[18]) != 0;
        skillRate = Integer.parseInt(r[19]);
        // "-" gives an empty table, so update never picks a skill.
        if (r[20].equals("-")) {
            skillTable = new int[0][];
        } else {
            String[] rows = Drawing.split(r[20], ';');
            skillTable = new int[rows.length][];
            for (int i = 0; i < rows.length; i++) {
                String[] cols = Drawing.split(rows[i], ',');
                skillTable[i] = new int[cols.length];
                for (int j = 0; j < cols.length; j++) {
                    // Blanks around numbers are allowed, as in "1, 150".
                    skillTable[i][j] = Integer.parseInt(cols[j].trim());
                }
            }
        }
    }

    /** Start of this enemy's turn: drain statuses take their share of hp (shown as damage). */
    public void prepare() {
        // Each drain takes 5% of the current hp plus 1, e.g. 4 at hp 60. Status 2 clears after its
        // third drain; status 4 is never cleared here.
        if ((flags & (1 << 2 | 1 << 4)) != 0) {
            change(-(hp * 5 / 100 + 1));
            showDamage = true;
            if ((flags & 1 << 2) != 0 && ++drainTurns > 2) {
                flags &= ~(1 << 2);
                drainTurns = 0;
            }
        }
    }

    /** False once, when status 5 skips this turn (or the drain killed it). */
    public boolean canAct() {
        // The skip is used up by this check.
        if ((flags & 1 << 5) != 0) {
            flags &= ~(1 << 5);
            return false;
        }
        return !dead;
    }

    /** Picks this turn's action: a skill row by skillRate, else -1 for a plain attack. */
    public void update() {
        skillIndex = -1;
        // Both ends of the roll are inclusive, so skillRate 30 picks a skill on 30 of 100 rolls.
        if (skillTable.length > 0 && Drawing.random(1, 100) <= skillRate) {
            skillIndex = Drawing.random(0, skillTable.length - 1);
        }
    }

    public boolean isMelee() {
        return melee;
    }

    public int getAttack() {
        if (skillIndex >= 0) {
            // Attack 40 with power 150 gives 60.
            return attack * skillTable[skillIndex][1] / 100;
        }
        return attack;
    }

    public int getAccuracy() {
        return accuracy;
    }

    /**
     * A hit that has already landed. The low 24 bits of power are the strike, the top byte a
     * status code. Damage is the strike minus defense; when defense takes it all, 1..9 (strike
     * under 100) or 10..20 still land. A piercing hit, or a roll under a tenth of the attacker's
     * accuracy, is critical and doubles the damage.
     */
    public boolean applyHit(int power, int hitRate, boolean piercing) {
        showDamage = true;
        // The shift is unsigned, so a status byte of 128 or more is not sign-extended. Example:
        // 0x05000020 gives status 5 and strike 32.
        int status = power >>> 24 & 0xFF;
        if (status > 0) {
            // Status 0 sets no bit.
            flags |= 1 << status;
        }
        int strike = power & 0xFFFFFF;
        int loss = strike - defense;
        if (loss <= 0) {
            loss = strike < 100 ? Drawing.random(1, 9) : Drawing.random(10, 20);
        }
        // Accuracy 95 gives a critical on rolls 0..8, that is, 9 in 100.
        critical = piercing || Drawing.random(0, 99) < hitRate / 10;
        if (critical) {
            loss *= 2;
        }
        change(-loss);
        // Always true. Misses are decided before this call.
        return true;
    }

    public void heal(int amount) {
        showDamage = true;
        critical = false;
        change(amount);
    }

    private void change(int amount) {
        // A dead target ignores all changes, and damage keeps its last value.
        if (dead) {
            return;
        }
        hp += amount;
        // damage holds the requested amount, not the clamped one: healing 50 at full hp still
        // shows +50.
        damage = amount;
        if (hp > maxHp) {
            hp = maxHp;
        }
        if (hp <= 0) {
            hp = 0;
            dead = true;
            // Set once, at the moment of death.
            fxPending = true;
        }
    }

    public void dispose() {
        skillTable = null;
        dropItems = null;
        rareDrops = null;
    }
}
