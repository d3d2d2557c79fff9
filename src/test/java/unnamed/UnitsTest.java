/*
 * Builds soldiers and tanks from the /data tables and checks their stats, item effects, equipping,
 * combat, status slots and a record-store round trip. The soldier() and tank() helpers set
 * identity and database id before loading, so the load reads the matching row. Each test calls
 * Phone.init() first.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Party units, items and bags as the game joins them, with the shipped /data tables. */
public class UnitsTest {

    /**
     * setDbId must come before load(), because load() reads the row for that id.
     */
    private static Soldier soldier(int id) {
        Soldier s = new Soldier(id);
        s.setIdentity(0, 1);
        s.setDbId(id);
        s.load();
        return s;
    }

    /** Tank 120 (chassis armour 20, evasion 10) at 500 of its 600 health. */
    private static Tank tank() {
        Tank tank = new Tank(1);
        tank.setIdentity(0, 2);
        tank.setDbId(120);
        tank.loadLoadout();
        // Health goes from 600 to 500, so a wrongful heal or hit would show in the asserts.
        tank.changeHealth(-100);
        return tank;
    }

    @Test
    public void tableRowLoadsIntoSoldierStats() {
        Phone.init();
        Soldier hero = soldier(100);
        assertEquals(300, hero.maxHp);
        assertEquals(30, hero.attack);
        assertEquals("\u6c64\u59c6", hero.name);
        // 102 also wears its default pistol, helmet and level-2 boots (/data/requip.db)
        Soldier second = soldier(102);
        // The first term of each sum is the table row, and the rest come from the pieces it wears:
        // attack 26+12=38, maxHp 260+20+12=292, defense 12+5+2=19.
        assertEquals(26 + 12, second.attack);
        assertEquals(260 + 20 + 12, second.maxHp);
        assertEquals(12 + 5 + 2, second.defense);
        assertEquals(2, second.getWeapons()[2].level);
    }

    @Test
    public void itemUsedOnMemberChangesItsHitPoints() {
        Phone.init();
        Soldier hero = soldier(100);
        // The hero drops from 300 to 150 hp. The kit raises that to 250, and a second use stops at
        // maxHp 300 instead of 350.
        hero.changeHp(-150);
        ItemData kit = new ItemData(1);
        kit.kind = 0;
        kit.load();
        ItemData.applyEffect(hero, kit);
        assertEquals(250, hero.hp);
        ItemData.applyEffect(hero, kit);
        assertEquals(300, hero.hp);
    }

    @Test
    public void equippingMovesAPieceFromTheBagToASlotAndBack() {
        Phone.init();
        Avatar.resetBag();
        Soldier hero = soldier(100);
        BattleEffect helmet = new BattleEffect(8);
        helmet.kind = 1;
        helmet.load();
        Avatar.addItem(helmet);
        Avatar.addItem(helmet);
        // Of the two helmets in the bag, one moves into slot 1. That leaves a count of 1 and
        // raises maxHp 300→320 and defense to 15.
        Avatar.equip(helmet, true, true, hero, -1);
        assertEquals(1, Avatar.countItems(8));
        assertNotNull(hero.getWeapons()[1]);
        assertEquals(320, hero.maxHp);
        assertEquals(15, hero.defense);
        // Passing null for slot 1 takes the helmet off and returns it to the bag, which brings
        // maxHp back to 300.
        Avatar.equip(null, true, true, hero, 1);
        assertNull(hero.getWeapons()[1]);
        assertEquals(2, Avatar.countItems(8));
        assertEquals(300, hero.maxHp);
    }

    @Test
    public void aBlowWeakerThanTheArmourNeitherHurtsNorHeals() {
        Phone.init();
        // hit and dodge rolls that cannot go the other way
        Soldier weak = soldier(100);
        weak.attack = 10;
        weak.accuracy = 300;
        weak.level = 50;
        Soldier strong = soldier(102);
        strong.defense = 200;
        strong.dodge = -100;
        // Lowering hp first means a negative damage result, which would heal, would be visible.
        strong.changeHp(-100);
        int hp = strong.hp;
        assertTrue(weak.attackSoldier(strong));
        assertEquals(hp, strong.hp);
        Tank tank = tank();
        // The tank stays at 500 because attack 10 does not pass its armour.
        assertTrue(weak.attackTank(tank));
        assertEquals(500, tank.health);
        // the main gun's power 60 against defense 200
        assertTrue(tank.attackSoldier(0, strong));
        assertEquals(hp, strong.hp);
        // a tank's hit roll can miss or be dodged: it is tried until it lands
        boolean landed = false;
        for (int i = 0; i < 100 && !landed; i++) {
            // Each call is one hit roll, and it returns true once the hit lands. Up to 100 tries
            // are allowed, and power 5 still leaves 500 health.
            landed = tank.takeItemHit(5, tank.getWeapons()[0]);
        }
        assertTrue(landed);
        assertEquals(500, tank.health);
    }

    @Test
    public void aStatusLaidTwiceOrWipedLeavesRoomForTwoNewOnes() {
        Phone.init();
        Target.beginLoad();
        // The Target is created between beginLoad and endLoad.
        Target beast = new Target(3);
        Target.endLoad();
        // its blows cannot miss or be dodged
        beast.accuracy = 300;
        beast.level = 50;
        Soldier hero = soldier(100);
        // The status kind sits above bit 24 of the hit value. Laying kind 5 twice must fill only
        // one slot.
        hero.takeHit(5 << 24 | 1, beast);
        hero.takeHit(5 << 24 | 1, beast);
        assertFalse(hero.applyTurnEffects());
        hero.takeHit(2 << 24 | 1, beast);
        hero.takeHit(4 << 24 | 1, beast);
        assertTrue(hero.hasStatus(2) && hero.hasStatus(4));
        // resetHp clears statuses, so two new kinds fit again, and kill followed by revive does
        // the same.
        hero.resetHp();
        hero.takeHit(5 << 24 | 1, beast);
        hero.takeHit(2 << 24 | 1, beast);
        assertTrue(hero.hasStatus(5) && hero.hasStatus(2));
        hero.kill();
        hero.revive();
        hero.takeHit(4 << 24 | 1, beast);
        hero.takeHit(5 << 24 | 1, beast);
        assertTrue(hero.hasStatus(4) && hero.hasStatus(5));
    }

    @Test
    public void aTankWithoutItsChassisHasNoHealthAboveItsMax() {
        Phone.init();
        Tank tank = tank();
        // Removing slot 3 lowers maxHealth, and health must be clamped to the new maximum.
        tank.setSlot3(null, false);
        assertTrue(tank.health <= tank.maxHealth);
    }

    @Test
    public void unitStateWrittenReadsBackTheSame() throws Exception {
        Phone.init();
        Tank tank = new Tank(1);
        tank.setIdentity(0, 2);
        tank.setDbId(120);
        tank.loadLoadout();
        tank.spriteName = "/role/tank.sprite";
        tank.setTile(3, 4);
        tank.changeHealth(-100);
        // Spends charge on the main weapon so the round trip covers weapon state, which is read
        // back as stats[1] = 15.
        tank.getWeapons()[0].useCharge(5);
        Soldier second = soldier(102);
        second.spriteName = "/role/actor2.sprite";
        second.changeHp(-40);
        RecordStoreStream.delete("units");
        RecordStoreStream out = new RecordStoreStream();
        assertTrue(out.open("units", 6));
        tank.write(out);
        // Both units share one stream, so they must be read back in this same order, tank first.
        second.writeState(out);
        out.close();

        RecordStoreStream in = new RecordStoreStream();
        assertTrue(in.open("units", 1));
        // Only the constructor id is set here. Type 120, health, tile and weapons all come from
        // the stream.
        Tank tank2 = new Tank(1);
        tank2.read(in);
        Soldier second2 = new Soldier(102);
        second2.readState(in);
        in.close();
        assertEquals(600, tank2.maxHealth);
        assertEquals(500, tank2.health);
        assertEquals(120, tank2.typeId);
        assertEquals(3, tank2.getTileX());
        assertEquals(15, tank2.getWeapons()[0].getStats()[1]);
        assertEquals(16, tank2.getWeapons()[3].id);
        assertEquals(second.hp, second2.hp);
        assertEquals(second.attack, second2.attack);
        assertEquals("\u739b\u4e3d", second2.name);
        assertEquals(2, second2.getWeapons()[2].level);
    }
}
