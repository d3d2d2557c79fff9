package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Party units, items and bags as the game joins them, with the shipped /data tables. */
public class UnitsTest {

    private static Soldier soldier(int id) {
        Soldier s = new Soldier(id);
        s.setIdentity(0, 1);
        s.setDbId(id);
        s.load();
        return s;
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
        assertEquals(26 + 12, second.attack);
        assertEquals(260 + 20 + 12, second.maxHp);
        assertEquals(12 + 5 + 2, second.defense);
        assertEquals(2, second.getWeapons()[2].level);
    }

    @Test
    public void itemUsedOnMemberChangesItsHitPoints() {
        Phone.init();
        Soldier hero = soldier(100);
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
        Avatar.equip(helmet, true, true, hero, -1);
        assertEquals(1, Avatar.countItems(8));
        assertNotNull(hero.getWeapons()[1]);
        assertEquals(320, hero.maxHp);
        assertEquals(15, hero.defense);
        Avatar.equip(null, true, true, hero, 1);
        assertNull(hero.getWeapons()[1]);
        assertEquals(2, Avatar.countItems(8));
        assertEquals(300, hero.maxHp);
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
        tank.getWeapons()[0].useCharge(5);
        Soldier second = soldier(102);
        second.spriteName = "/role/actor2.sprite";
        second.changeHp(-40);
        RecordStoreStream.delete("units");
        RecordStoreStream out = new RecordStoreStream();
        assertTrue(out.open("units", 6));
        tank.write(out);
        second.writeState(out);
        out.close();

        RecordStoreStream in = new RecordStoreStream();
        assertTrue(in.open("units", 1));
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
