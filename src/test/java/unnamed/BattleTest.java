/*
 * Checks battle rules directly on Target and on a BattleScreen whose private fields are set by
 * reflection, with no art or game thread. A replaced BeginMidlet instance records what the battle
 * reports, so a test can see a flee or a result without a running game.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

import basic.BeginMidlet;

/** The battle rules the battle job rests on, on a BattleScreen set up without its art. */
public class BattleTest {
    static int[] event;

    /**
     * Opens the enemy table only around the one constructor call, since Target reads its record
     * from the static table that endLoad closes.
     */
    static Target enemy(int id) {
        Target.beginLoad();
        Target t = new Target(id);
        Target.endLoad();
        return t;
    }

    /** A battle of one member against one enemy (id 1, hp 30, defense 2, money 20). */
    static BattleScreen battle(Soldier member, Target enemy) throws Exception {
        Phone.init();
        event = null;
        // Each handleEvent the battle sends is kept in event as its code and first two values
        // instead of reaching the game.
        BeginMidlet.instance = new BeginMidlet() {
            public void handleEvent(int code, int par1, int par2, String text) {
                event = new int[]{code, par1, par2};
            }
        };
        BattleScreen b = new BattleScreen();
        b.addEnemy(enemy);
        set(b, "turnOrder", new int[][]{{1, 0}});
        set(b, "playerTanks", new Tank[0]);
        set(b, "playerSoldiers", new Soldier[]{member});
        set(b, "playerTicks", new int[1]);
        set(b, "playerBars", new int[1]);
        return b;
    }

    /**
     * Looks the field up on BattleScreen itself, so only fields declared there can be set this
     * way.
     */
    static void set(Object o, String name, Object value) throws Exception {
        Field f = BattleScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static void call(Object o, String name) throws Exception {
        Method m = BattleScreen.class.getDeclaredMethod(name, new Class[0]);
        m.setAccessible(true);
        m.invoke(o, new Object[0]);
    }

    /**
     * Enemy 1 has hp 30 and defense 2, and a hit rate of 0 rules out the random critical: 20 takes
     * 18 (hp 12), a piercing 7 takes (7 - 2) * 2 = 10 (hp 2), and 40 would take 38, so hp stops at
     * 0 and the enemy dies.
     */
    @Test
    public void aHitTakesStrikeMinusDefenseAndAPiercingHitDoubles() {
        Phone.init();
        Target t = enemy(1);
        assertTrue(t.applyHit(20, 0, false));
        assertEquals(30 - 18, t.hp);
        assertEquals(-18, t.damage);
        t.applyHit(7, 0, true);
        assertEquals(12 - 10, t.hp);
        assertTrue(t.critical);
        t.applyHit(40, 0, false);
        assertTrue(t.dead);
        assertEquals(0, t.hp);
    }

    @Test
    public void everyEnemyDownWinsAndPaysItsMoney() throws Exception {
        Target e = enemy(1);
        BattleScreen b = battle(new Soldier(0), e);
        // A strike of hp plus defense with hit rate 0 takes exactly the remaining hp.
        e.applyHit(e.hp + e.defense, 0, false);
        int before = Avatar.money;
        call(b, "checkVictory");
        assertEquals(6, b.phase);
        assertEquals(before + 20 * NoteMenu.moneyMultiple, Avatar.money);
    }

    @Test
    public void everyMemberDownLoses() throws Exception {
        Soldier s = new Soldier(0);
        BattleScreen b = battle(s, enemy(1));
        s.kill();
        BattleScreen.smsEnabled = false;
        call(b, "checkVictory");
        assertEquals(7, b.phase);
    }

    @Test
    public void aSuccessfulFleeLeavesTheBattleWithoutAWin() throws Exception {
        BattleScreen b = battle(new Soldier(0), enemy(1));
        BattleScreen.escapeAllowed = true;
        b.phase = 3;
        set(b, "actorKind", Integer.valueOf(1));
        set(b, "menuIndex", Integer.valueOf(1));
        // Repeats the confirm up to 60 times until an event arrives, clearing popupTimer before
        // each try.
        for (int i = 0; i < 60 && event == null; i++) {
            BattleScreen.popupTimer = 0;
            call(b, "handleMenuConfirm");
        }
        assertArrayEquals(new int[]{1201, 1, 0}, event);
        assertTrue(b.phase != 6);
    }
}
