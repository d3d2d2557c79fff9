/*
 * Models a battle unit on top of Avatar whose health, armour, evasion and range come from the
 * weapon in slot 3, while slots 0 to 2 add ammo and attacks. loadLoadout names the tank from the
 * shared database and fills the slots by typeId, and the setSlot methods swap single weapons
 * later. Attack methods roll to hit and, for slot 2, pack a status code into the top byte; the
 * hit-taking methods unpack it, set a status bit with a matching lock, subtract armour and apply
 * damage. update advances status, shield and boost timers and reports whether the tank may act.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Status flags are bits in the inherited flags field. triggerStatus sets bit 1<<status, so status
 * 1 maps to 2, status 2 to 4 and status 3 to 8.
 */
public class Tank extends Avatar{
	private static final int FLAG_STATUS_1 = 2;
	private static final int FLAG_STATUS_2 = 4;
	private static final int FLAG_STATUS_3 = 8;
	private static final int FLAG_STATUS_6 = 64;
	private static final int FLAG_STATUS_5 = 32;
	public int maxHealth = 100;
	public int health = 10;
	public int ammo;
	public int maxAmmo;
	private int driverIndex;
	public int index;
	public boolean dead;
	/**
	 * Four slots: slot 3 supplies max health (base stat 0), armour (combat stat 1), evasion
	 * (combat stat 4) and range (combat stat 5), while base stat 1 of slots 0 to 2 adds to ammo.
	 */
	private BattleEffect[] weapons;
	private int status3Turns;
	private int status1Turns;
	private int status2Turns;
	private int status6Turns;
	private boolean boostActive;
	private int boostTimer;
	private boolean shieldActive;
	private int shieldTimer;
	public int lastDamage;
	private int baseAccuracy = 100;
	/**
	 * Counts statuses currently set: triggerStatus adds one per new status bit, each clear removes
	 * one, and clearStatus resets it to 0.
	 */
	private byte lockCount = 0;
	public Tank(int index){
        health = 1000;
        maxHealth = 1000;
        name = "aa";
		dead = false;
		weapons = new BattleEffect[4];
		this.index = index;
		driverIndex = -1;
		typeName = "tank";
    }
	public final void drawHealthBar(Graphics g,int x,int y){
		// health bar: the image is clipped to the share of health left
		Drawing.drawRegion(g, ShopMenu.spImage, x, y, 0, 0, health*ShopMenu.spImage.getWidth()/maxHealth, ShopMenu.spImage.getHeight());
	}
	
	/**
	 * Picks the database row whose column 0 equals typeId, then builds the weapon set for that
	 * stage. If no id matches, row 0 is used.
	 */
	public void loadLoadout(){
			try{
				if(Soldier.database==null){
					Soldier.database=DataFile.open("/data/chushi.db");
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		// Column 0 holds the type ids; the first match picks the record, so duplicate ids resolve
		// to the earliest row.
		short[] idList=(short[])Soldier.database.getColumn(0);
		int listIndex = 0;
		for (int i=0;i<idList.length;i++){
			if (idList[i]==typeId){
				listIndex = i;
				break;
			}
		}
		name=Soldier.database.getRecord(listIndex)[8];
		System.out.println(name);
		BattleEffect.beginLoad((byte)0);
		switch(typeId){
		case 120:
			weapons[0]=new BattleEffect(1);
			weapons[2]=new BattleEffect(11);
			weapons[3]=new BattleEffect(16);
			break;
		case 121:
			weapons[0]=new BattleEffect(1);
			weapons[2]=new BattleEffect(11);
			weapons[3]=new BattleEffect(16);
			break;
		case 122:
			weapons[0]=new BattleEffect(2);
			weapons[1]=new BattleEffect(7);
			weapons[2]=new BattleEffect(12);
			weapons[3]=new BattleEffect(18);
			break;
		case 123:
			weapons[0]=new BattleEffect(21);
			weapons[1]=new BattleEffect(9);
			weapons[2]=new BattleEffect(14);
			weapons[3]=new BattleEffect(24);
			break;
		case 129:
			weapons[0]=new BattleEffect(4);
			weapons[1]=new BattleEffect(8);
			weapons[2]=new BattleEffect(13);
			weapons[3]=new BattleEffect(18);
			break;
		default:
			weapons[0]=new BattleEffect(21);
			weapons[1]=new BattleEffect(22);
			weapons[2]=new BattleEffect(23);
			weapons[3]=new BattleEffect(24);
			break;
		}
		for(int i=0;i<weapons.length;i++){
			if(weapons[i]!=null){
				weapons[i].kind = 3;
				weapons[i].load();
			}
		}
		BattleEffect.endLoad();
		if(weapons[3]!=null){
			// Health is set before the upgrades below, from the weapon's base stats.
			maxHealth=health=weapons[3].getBaseStats()[0];
		}
		switch(typeId){
		case 120:
		case 121:
		case 122:
		case 123:
		case 129:
			break;
		default:
			// Only unlisted types get upgraded, and the default branch above filled all four
			// slots, so none of these calls meets null.
			weapons[0].setUpgrade(true, (short)9);
			weapons[1].setUpgrade(true, (short)9);
			weapons[2].setUpgrade(true, (short)9);
			weapons[3].setUpgrade(true, (short)9);
			break;
		}
		
	}
	/**
	 * Change current health (for damage or repair)
	 * @param amount change in health value
	 */
	public void changeHealth(int amount){
		// lastDamage keeps the requested signed change, not the clamped one: at health 50 an
		// amount of -80 stores -80 and leaves health 0.
		health+=amount;
		lastDamage=amount;
		if(health<=0){
			health=0;
		}
		if(health>maxHealth){
			health=maxHealth;
		}
		targeted = true;
	}
	/**
	 * Repair tank (put everything back in working order!)
	 */
	public void revive(){
		health=maxHealth;
		dead=false;
		disabled=false;
	}
	/**
	 * Get repair cost
	 * @return cost
	 */
	public int getRepairCost(){
		// Integer division: maxHealth 1000 with health 700 costs 100, and a loss under 3 costs
		// nothing.
		return (maxHealth-health)/3;
	}
	/**
	 * Get weapons loadout for tank
	 */
	public BattleEffect[] getWeapons(){
		return weapons;
	}
	public int getDriverIndex() {
		return driverIndex;
	}
	public void setDriverIndex(int driverIndex) {
		this.driverIndex = driverIndex;
	}
	
	/**
	 * Each of these clears one status bit and balances the lock taken when the status was
	 * set.
	 */
	public void clearStatus3(){
		flags&=~FLAG_STATUS_3;
		unlock();
	}
	public void clearStatus2(){
		flags&=~FLAG_STATUS_2;
		unlock();
	}
	public void clearStatus1(){
		flags&=~FLAG_STATUS_1;
		unlock();
	}
	public void clearStatus5(){
		flags&=~FLAG_STATUS_5;
		unlock();
	}
	
	public void setSlot0(BattleEffect weapon,boolean equipped){
		// Taken before any change: if ammo was at maxAmmo, maxAmmo follows the new total, so 30 of
		// 30 swapping a weapon worth 10 for one worth 20 gives 40 of 40; a total below maxAmmo
		// pulls maxAmmo down to it.
		boolean ammoFull = (maxAmmo==ammo);
		if(weapons[0]!=null){
			int[] oldStats = weapons[0].getBaseStats();
			if(equipped){
				Avatar.releaseItem(weapons[0]);
			}
			ammo-=oldStats[1];
			weapons[0] = null;
		}
		if(weapon == null){
			return;
		}
		weapons[0] = weapon;
		if(equipped){
			Avatar.registerItem(weapon);
		}
		int[] newStats = weapons[0].getBaseStats();
		ammo+=newStats[1];
		if(maxAmmo>ammo||ammoFull){
			maxAmmo = ammo;
		}
	}
	public void setSlot1(BattleEffect weapon,boolean equipped){
		boolean ammoFull = (maxAmmo==ammo);
		if(weapons[1]!=null){
			int[] oldStats = weapons[1].getBaseStats();
			if(equipped){
				Avatar.releaseItem(weapons[1]);
			}
			ammo-=oldStats[1];
			weapons[1] = null;
		}
		if(weapon == null){
			return;
		}
		weapons[1] = weapon;
		if(equipped){
			Avatar.registerItem(weapon);
		}
		int[] newStats = weapons[1].getBaseStats();
		ammo+=newStats[1];
		if(maxAmmo>ammo||ammoFull){
			maxAmmo = ammo;
		}
	}
	public void setSlot2(BattleEffect weapon,boolean equipped){
		boolean ammoFull = (maxAmmo==ammo);
		if(weapons[2]!=null){
			int[] oldStats = weapons[2].getBaseStats();
			if(equipped){
				Avatar.releaseItem(weapons[2]);
			}
			ammo-=oldStats[1];
			weapons[2] = null;
		}
		if(weapon == null){
			return;
		}
		weapons[2] = weapon;
		if(equipped){
			Avatar.registerItem(weapon);
		}
		int[] newStats = weapons[2].getBaseStats();
		ammo+=newStats[1];
		if(maxAmmo>ammo||ammoFull){
			maxAmmo = ammo;
		}
	}
	public void setSlot3(BattleEffect weapon,boolean equipped){
		// health share in hundredths of a percent, kept across the max health change
		int perc = (health*10000)/maxHealth;
		if(weapons[3]!=null){
			int[] oldStats = weapons[3].getBaseStats();
			if(equipped){
				Avatar.releaseItem(weapons[3]);
			}
			maxHealth-=oldStats[0];
			weapons[3] = null;
		}
		if(weapon == null){
			// Example: health 500 of 1000 gives perc 5000; removing a weapon worth 400 leaves
			// maxHealth 600 and health 300, with integer truncation.
			health = (perc*maxHealth)/10000;
			return;
		}
		weapons[3] = weapon;
		if(equipped){
			Avatar.registerItem(weapon);
		}
		int[] newStats = weapons[3].getBaseStats();
		maxHealth+=newStats[0];
		health = (perc*maxHealth)/10000;
	}
	public int getRange(){
		// Only the array is tested, which dispose nulls; otherwise range is slot 3's combat stat
		// 5.
		if (weapons!=null){
			return weapons[3].getCombatStats()[5];
		}else{
			return 1;
		}
	}
	public boolean attackTarget(int slot, Target target, Soldier driver){
		target.showDamage = true;
		int[] stats = weapons[slot].getCombatStats();
		// Base accuracy 100 plus weapon accuracy minus target evasion: accuracy 10 against evasion
		// 30 gives 80, so a roll above 80 misses.
		int hitChance = baseAccuracy+stats[3]-target.evasion;
		if(Drawing.random(0, 100)>hitChance){
			return false;
		}
		// The driver's skill for this slot is a percentage: damage 200 at skill 50 gives 100.
		int power = computeDamage(stats[0])*driver.skillLevels[slot]/100;
		// piercing is reset here, after the to-hit roll, so a miss keeps it for the next attack.
		boolean direct = this.piercing;
		this.piercing=false;
		// For slot 2, the status code is packed into the top byte above the 24-bit damage.
		// Target.applyHit splits the two apart again.
		if(slot==2&&stats[6]!=0){
			power|=(stats[6]<<24);
			
		}
		weapons[slot].useCharge(0);
		return target.applyHit(power,stats[3],direct);
	}
	public boolean attackSoldier(int slot, Soldier soldier){
		soldier.targeted = true;
		int[] stats = weapons[slot].getCombatStats();
		
		int hitChance = stats[3]-soldier.dodge;
		if(Drawing.random(0, 100)>hitChance){
			return false;
		}
		int power = computeDamage(stats[0]);
		if(slot==2&&stats[6]!=0){
			power|=(stats[6]<<24);
			
		}
		return soldier.takeItemHit(power, weapons[slot]);
	}
	public boolean attackTank(int slot,Tank tank){
		tank.targeted = true;
		int[] stats = weapons[slot].getCombatStats();
		
		int hitChance = stats[3]-30;
		if(Drawing.random(0, 100)>hitChance){
			return false;
		}
		int power = computeDamage(stats[0]);
		if(slot==2&&stats[6]!=0){
			power|=(stats[6]<<24);
			
		}
		return tank.takeItemHit(power, weapons[slot]);
	}
	public boolean receiveHit(int strike,Target source){
		strike=Math.abs(strike);
		targeted=true;
		// the top byte of a strike carries a status effect code
		int special=(strike>>>24)&0xFF;
		if(special>0){
			triggerStatus(special);
		}
		strike&=0xFFFFFF;
		int armour=getArmorValue();
		int damage=strike-armour;
		// Fully blocked strikes still hurt: under 100 they deal 1 to 9, from 100 up 10 to 20.
		if(strike<100&&damage<=0){
			damage=Drawing.random(1,9);
		}else if(strike>=100&&damage<=0){
			damage=Drawing.random(10,20);
		}
		applyDamage(damage,false);
		return true;
	}
	public boolean takeSoldierHit(int strike,Soldier attacker){
		strike=Math.abs(strike);
		targeted=true;
		// Two rolls: the first must land within attacker accuracy minus own evasion; the second
		// dodges below evasion minus twice the attacker's level, e.g. 30 for evasion 40 against
		// level 5.
		int chance = attacker.getAccuracy()-getEvasion();
		if(Drawing.random(0, 100)<=chance){
			int roll = Drawing.random(0, 100);
			if(roll<getDodgeThreshold(attacker.level)){
				return false;
			}
				int special=(strike>>>24)&0xFF;
				if(special>0){
					triggerStatus(special);
				}
				strike&=0xFFFFFF;
				int armour=getArmorValue();
				// Only half the armour counts here, and the result is clamped at 0.
				int damage=Math.max(strike-armour/2,0);
				applyDamage(damage,false);
				return true;
		}
		return false;
	}
	
	public boolean takeItemHit(int strike,BattleEffect weapon){
		strike=Math.abs(strike);
		targeted=true;
		int[] stats = weapon.getCombatStats();
		
		// Same two rolls as takeSoldierHit, using the weapon's accuracy and level.
		int chance = stats[3]-getEvasion();
		if(Drawing.random(0, 100)<=chance){
			int roll = Drawing.random(0, 100);
			if(roll<getDodgeThreshold(weapon.level)){
				return false;
			}
				int special=(strike>>>24)&0xFF;
				if(special>0){
					triggerStatus(special);
				}
				strike&=0xFFFFFF;
				int armour=getArmorValue();
				int damage=Math.max(strike-armour/2,0);
				applyDamage(damage,false);
				return true;
		}
		return false;
	}
	private void applyDamage(int amount,boolean perc){
		// Percent mode takes that share of current health plus 1, e.g. 5 of 300 removes 16; only
		// the flat mode marks the tank dead when health reaches 0.
		if(health>0){
			if(perc){
				changeHealth(-((health*amount)/100+1));
			}else{
				changeHealth(-amount);
				if(health == 0){
					dead = true;
					disabled = true;
				}
			}
		}else{
			dead = true;
			disabled = true;
		}
	}

	private int getArmorValue(){
		return weapons[3].getCombatStats()[1];
	}
	
	private int getDodgeThreshold(int attackerLevel){
		return getEvasion()-(attackerLevel*2);
	}
	private int getEvasion(){
		return weapons[3].getCombatStats()[4];
	}
	public boolean update(){
		boolean canAct=true;
		// Statuses 5 and 1 last one update: they are cleared and unlocked at once, and block
		// acting unless the shield is up.
		if((flags&FLAG_STATUS_5)!=0){
			flags&=~FLAG_STATUS_5;
			unlock();
			if(!shieldActive){
				canAct=false;
			}
		}
		if((flags&FLAG_STATUS_3)!=0){
				// This flag drains 5% plus 1 every turn and is never cleared here; only
				// clearStatus3 removes it.
				changeHealth(-((health*5)/100+1));
			
		}
		if((flags&FLAG_STATUS_1)!=0){
				flags&=~FLAG_STATUS_1;
				unlock();
				if(!shieldActive){
					canAct=false;
				}
			
		}
		
		// Status 2 removes 5% plus 1 per update unless shielded and is cleared on the third
		// update, when status2Turns passes 2.
		if((flags&FLAG_STATUS_2)!=0){
			if(!shieldActive){
				applyDamage(5,true);
			}
			status2Turns++;
			if(status2Turns>2){
				flags&=~FLAG_STATUS_2;
				unlock();
			}
			
		}
		
		// Status 6 expires the same way after three updates but costs no health here.
		if((flags&FLAG_STATUS_6)!=0){
			status6Turns++;
			if(status6Turns>2){
				flags&=~FLAG_STATUS_6;
				unlock();
			}
		}
		// Shield and boost switch off once their timers pass 3; this method does not reset the
		// timers.
		if(shieldActive){
			shieldTimer++;
			if(shieldTimer>3){
				shieldActive=false;
			}
		}
		if(boostActive){
			boostTimer++;
			if(boostTimer>3){
				boostActive=false;
			}
		}
		return canAct;
	}
	public void clearStatus(){
		super.clearStatus();
		lockCount = 0;
	}
	public void lock(){
		lockCount++;
	}
	public void unlock(){
		lockCount--;
	}
	private void triggerStatus(int status){
		// An active shield blocks every new status, and boost also blocks status 1.
		if(shieldActive){
			return;
		}
		switch(status){
		case 1:
			// Only when hasStatus reports it unset does a status reset its counter, set bit
			// 1<<status and take a lock; codes outside 1 to 3 do nothing.
			if(!hasStatus(status)&&!boostActive){
				status1Turns=0;
				flags|=1<<status;
				lock();
			}
			break;
		case 2:
			if(!hasStatus(status)){
				status2Turns=0;
				flags|=1<<status;
				lock();
				
			}
			break;
		case 3:
			if(!hasStatus(status)){
				status3Turns=0;
				flags|=1<<status;
				lock();
				
			}
			
			break;
		default:
			return;
		}
	}
	public void write(RecordStoreStream out) throws IOException{
		// read must consume fields in this same order.
		super.writeState(out);
		out.writeUTF(name);
		out.writeInt(maxHealth);
		out.writeInt(health);
		out.writeInt(ammo);
		out.writeInt(maxAmmo);
		out.writeInt(driverIndex);
		out.writeInt(index);
		out.writeBoolean(dead);
		for(int i=0;i<weapons.length;i++){
			// Each slot starts with a presence byte: 1 followed by id, instanceIndex and compact
			// state, or 0 alone.
			if(weapons[i]!=null){
				out.writeByte(1);
				out.writeInt(weapons[i].id);
				out.writeInt(weapons[i].instanceIndex);
				weapons[i].writeCompact(out);
			}else{
				out.writeByte(0);
			}
		}
	}
	public void read(RecordStoreStream in) throws IOException{
		super.readState(in);
		name = in.readUTF();
		maxHealth = in.readInt();
		health = in.readInt();
		ammo = in.readInt();
		maxAmmo = in.readInt();
		driverIndex = in.readInt();
		index = in.readInt();
		dead = in.readBoolean();
		int wpnIndex = 0;
		int wpnID = 0;
		for(int i=0;i<weapons.length;i++){
			// A slot marked 0 keeps whatever weapon it held; rebuilt weapons get kind 3 as in
			// loadLoadout but no load call.
			if(in.readByte()==1){
				wpnID = in.readInt();
				wpnIndex = in.readInt();
				weapons[i] = new BattleEffect(wpnID);
				weapons[i].kind = 3;
				weapons[i].instanceIndex = wpnIndex;
				weapons[i].readCompact(in);
			}
		}
	}
	public void dispose(){
		if(weapons!=null){
			for(int i=0;i<weapons.length;i++){
				if(weapons[i]!=null){
					weapons[i].release();
					weapons[i]=null;
				}
			}
			weapons = null;
		}
	}
}
