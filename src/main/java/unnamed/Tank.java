package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Status flags are bits in the inherited flags field. requestAction sets bit 1<<status, so status
 * 1 maps to 2, status 2 to 4 and status 3 to 8.
 */
public class Tank extends Avatar{
	private static final int FLAG_ENGINE_ACTIVE = 2;
	private static final int FLAG_TRACKS_JAMMED = 4;
	private static final int FLAG_ANTI_ARMOR_SHOT = 8;
	private static final int FLAG_AUTO_TARGET_HIT = 64;
	private static final int FLAG_ANTI_SHIELD_STATUS = 32;
	public int maxHealth = 100;
	public int health = 10;
	public int ammo;
	public int maxAmmo;
	private int lockedIndex;
	public int index;
	public boolean dead;
	private BattleEffect[] weapons;
	private int slot3Timer;
	private int slot1Timer;
	private int slot2Timer;
	private int flagTimer;
	private boolean boostActive;
	private int boostTimer;
	private boolean shieldActive;
	private int shieldTimer;
	public int lastDamage;
	private int baseAccuracy = 100;
	private byte pendingActions = 0;
	public Tank(int issueID){
        health = 1000;
        maxHealth = 1000;
        name = "aa";
		dead = false;
		weapons = new BattleEffect[4];
		index = issueID;
		lockedIndex = -1;
		typeName = "tank";
    }
	public final void drawInfo(Graphics g,int x,int y){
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
		short[] idList=(short[])Soldier.database.getColumn(0);
		int listIndex = 0;
		for (int i=0;i<idList.length;i++){
			if ((int)(idList[i])==typeId){
				listIndex = i;
				break;
			}
		}
		name=Soldier.database.getRecord(listIndex)[8];
		System.out.println(name);
		// Every weapon must be created and loaded between beginLoad and endLoad.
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
			// Slot 3 sets the base health, so maxHealth and health both start at its first base
			// stat.
			maxHealth=health=weapons[3].getBaseStats()[0];
		}
		switch(typeId){
		case 120:
		case 121:
		case 122:
		case 123:
		case 129:
			break;
		// Stages outside the listed set get all four slots upgraded. This relies on the default
		// case having filled every slot.
		default:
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
		// For example, maxHealth 1000 and health 700 gives a cost of 100.
		return (maxHealth-health)/3;
	}
	/**
	 * Get weapons loadout for tank
	 */
	public BattleEffect[] getWeapons(){
		return weapons;
	}
	public int getLockedIndex() {
		return lockedIndex;
	}
	public void setLockedIndex(int lockedIndex) {
		this.lockedIndex = lockedIndex;
	}
	
	/**
	 * Each cancel clears one status bit and balances the incrementPending made when the status was
	 * set.
	 */
	public void cancelSlot3Fire(){
		flags&=~FLAG_ANTI_ARMOR_SHOT;
		decrementPending();
	}
	public void cancelSlot2Fire(){
		flags&=~FLAG_TRACKS_JAMMED;
		decrementPending();
	}
	public void cancelSlot1Fire(){
		flags&=~FLAG_ENGINE_ACTIVE;
		decrementPending();
	}
	public void cancelFlag5(){
		flags&=~FLAG_ANTI_SHIELD_STATUS;
		decrementPending();
	}
	
	/**
	 * The slot's ammo share is taken off before the new weapon's share is added. If ammo was full
	 * before the swap, maxAmmo follows the new total; otherwise it is only lowered to fit.
	 */
	public void setSlot0(BattleEffect weapon,boolean equipped){
		boolean f = (maxAmmo==ammo);
		if(weapons[0]!=null){
			int[] data = weapons[0].getBaseStats();
			if(equipped){
				Avatar.releaseItem(weapons[0]);
			}
			ammo-=data[1];
			weapons[0] = null;
		}
		if(weapon == null){
			return;
		}
		weapons[0] = weapon;
		if(equipped){
			Avatar.registerItem(weapon);
		}
		int[] data2 = weapons[0].getBaseStats();
		ammo+=data2[1];
		if(maxAmmo>ammo||f){
			maxAmmo = ammo;
		}
	}
	public void setSlot1(BattleEffect weapon,boolean equipped){
		boolean f = (maxAmmo==ammo);
		if(weapons[1]!=null){
			int[] data = weapons[1].getBaseStats();
			if(equipped){
				Avatar.releaseItem(weapons[1]);
			}
			ammo-=data[1];
			weapons[1] = null;
		}
		if(weapon == null){
			return;
		}
		weapons[1] = weapon;
		if(equipped){
			Avatar.registerItem(weapon);
		}
		int[] data2 = weapons[1].getBaseStats();
		ammo+=data2[1];
		if(maxAmmo>ammo||f){
			maxAmmo = ammo;
		}
	}
	public void setSlot2(BattleEffect weapon,boolean equipped){
		boolean f = (maxAmmo==ammo);
		if(weapons[2]!=null){
			int[] data = weapons[2].getBaseStats();
			if(equipped){
				Avatar.releaseItem(weapons[2]);
			}
			ammo-=data[1];
			weapons[2] = null;
		}
		if(weapon == null){
			return;
		}
		weapons[2] = weapon;
		if(equipped){
			Avatar.registerItem(weapon);
		}
		int[] data2 = weapons[2].getBaseStats();
		ammo+=data2[1];
		if(maxAmmo>ammo||f){
			maxAmmo = ammo;
		}
	}
	/**
	 * Swaps the slot 3 item while keeping the same share of health. For example, 500/1000 gives
	 * 5000; with a new max of 1200, health becomes 600.
	 */
	public void setSlot3(BattleEffect weapon,boolean equipped){
		// health share in hundredths of a percent, kept across the max health change
		int perc = (health*10000)/maxHealth;
		if(weapons[3]!=null){
			int[] data = weapons[3].getBaseStats();
			if(equipped){
				Avatar.releaseItem(weapons[3]);
			}
			maxHealth-=data[0];
			weapons[3] = null;
		}
		if(weapon == null){
			health = (perc*maxHealth)/10000;
			return;
		}
		weapons[3] = weapon;
		if(equipped){
			Avatar.registerItem(weapon);
		}
		int[] data2 = weapons[3].getBaseStats();
		maxHealth+=data2[0];
		health = (perc*maxHealth)/10000;
	}
	public int getRange(){
		if (weapons!=null){
			return weapons[3].getCombatStats()[5];
		}else{
			return 1;
		}
	}
	/**
	 * A hit needs a roll of 0..100 at or below baseAccuracy plus weapon accuracy minus target
	 * evasion. The bonus flag is consumed on every hit.
	 */
	public boolean attackTarget(int slot, Target target, Soldier solD){
		target.showDamage = true;
		int[] panaSinshou = weapons[slot].getCombatStats();
		int heichou = baseAccuracy+panaSinshou[3]-target.evasion;
		if(Drawing.random(0, 100)>heichou){
			return false;
		}
		int leibu = computeDamage(panaSinshou[0])*solD.skillLevels[slot]/100;
		boolean direct = this.piercing;
		this.piercing=false;
		// For slot 2, the status code is packed into the top byte above the 24-bit damage.
		// receiveHit splits the two apart again.
		if(slot==2&&panaSinshou[6]!=0){
			leibu|=(panaSinshou[6]<<24);
			
		}
		weapons[slot].useCharge(0);
		return target.applyHit(leibu,panaSinshou[3],direct);
	}
	public boolean attackEnemy(int slot, Soldier enemy){
		enemy.targeted = true;
		int[] panaSinshou = weapons[slot].getCombatStats();
		
		int heichou = panaSinshou[3]-enemy.dodge;
		if(Drawing.random(0, 100)>heichou){
			return false;
		}
		int leibu = computeDamage(panaSinshou[0]);
		if(slot==2&&panaSinshou[6]!=0){
			leibu|=(panaSinshou[6]<<24);
			
		}
		return enemy.takeItemHit(leibu, weapons[slot]);
	}
	public boolean attackTank(int slot,Tank t){
		t.targeted = true;
		int[] panaSinshou = weapons[slot].getCombatStats();
		
		// Tanks are given a fixed evasion of 30 here.
		int heichou = panaSinshou[3]-30;
		if(Drawing.random(0, 100)>heichou){
			return false;
		}
		int leibu = computeDamage(panaSinshou[0]);
		if(slot==2&&panaSinshou[6]!=0){
			leibu|=(panaSinshou[6]<<24);
			
		}
		return t.attackWithWeapon(leibu, weapons[slot]);
	}
	/**
	 * Any hit always lands. When armour absorbs it all, a floor damage is rolled instead: 1..9 for
	 * strikes under 100 and 10..20 otherwise.
	 */
	public boolean receiveHit(int strike,Target source){
		strike=Math.abs(strike);
		targeted=true;
		// the top byte of a strike carries a status effect code
		int special=(strike>>>24)&0xFF;
		if(special>0){
			requestAction(special);
		}
		strike&=0xFFFFFF;
		int armour=getArmorValue();
		int damage=strike-armour;
		if(strike<100&&damage<=0){
			damage=Drawing.random(1,9);
		}else if(strike>=100&&damage<=0){
			damage=Drawing.random(10,20);
		}
		applyDamage(damage,false);
		return true;
	}
	/**
	 * The first roll checks accuracy. The second, on success, lets the dodge threshold cancel the
	 * hit. Armour counts at half here.
	 */
	public boolean hitEnemy(int strike,Soldier s){
		strike=Math.abs(strike);
		targeted=true;
		int chance = s.getAccuracy()-getEvasion();
		if(Drawing.random(0, 100)<=chance){
			int roll = Drawing.random(0, 100);
			// The dodge threshold drops by 2 for each attacker level. For example, evasion 30
			// against level 5 gives 20.
			if(roll<getDodgeThreshold(s.level)){
				return false;
			}
				int special=(strike>>>24)&0xFF;
				if(special>0){
					requestAction(special);
				}
				strike&=0xFFFFFF;
				int armour=getArmorValue();
				int damage=Math.max(strike-armour/2,0);
				applyDamage(damage,false);
				return true;
		}
		return false;
	}
	
	public boolean attackWithWeapon(int strike,BattleEffect weapon){
		strike=Math.abs(strike);
		targeted=true;
		int[] panaSinshou = weapon.getCombatStats();
		
		int chance = panaSinshou[3]-getEvasion();
		if(Drawing.random(0, 100)<=chance){
			int roll = Drawing.random(0, 100);
			if(roll<getDodgeThreshold(weapon.level)){
				return false;
			}
				int special=(strike>>>24)&0xFF;
				if(special>0){
					requestAction(special);
				}
				strike&=0xFFFFFF;
				int armour=getArmorValue();
				int damage=Math.max(strike-armour/2,0);
				applyDamage(damage,false);
				return true;
		}
		return false;
	}
	/**
	 * In percent mode the loss is amount% of current health plus 1. For example, health 200 with 5
	 * loses 11. A tank already at 0 is only marked dead.
	 */
	private void applyDamage(int amount,boolean perc){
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
	
	private int getDodgeThreshold(int target){
		return getEvasion()-(target*2);
	}
	private int getEvasion(){
		return weapons[3].getCombatStats()[4];
	}
	/**
	 * Runs once per turn. It returns false when a status that skips the turn was consumed while no
	 * shield was active. Timed effects clear on the tick their counter passes its limit: 3 ticks
	 * for statuses and 4 for shield and boost.
	 */
	public boolean update(){
		boolean b=true;
		if((flags&FLAG_ANTI_SHIELD_STATUS)!=0){
			flags&=~FLAG_ANTI_SHIELD_STATUS;
			decrementPending();
			if(!shieldActive){
				b=false;
			}
		}
		if((flags&FLAG_ANTI_ARMOR_SHOT)!=0){
				// This flag drains 5% plus 1 every turn and is never cleared here; only
				// cancelSlot3Fire removes it.
				changeHealth(-(int)((health*5)/100+1));
			
		}
		if((flags&FLAG_ENGINE_ACTIVE)!=0){
				flags&=~FLAG_ENGINE_ACTIVE;
				decrementPending();
				if(!shieldActive){
					b=false;
				}
			
		}
		
		if((flags&FLAG_TRACKS_JAMMED)!=0){
			if(!shieldActive){
				applyDamage(5,true);
			}
			slot2Timer++;
			if(slot2Timer>2){
				flags&=~FLAG_TRACKS_JAMMED;
				decrementPending();
			}
			
		}
		
		if((flags&FLAG_AUTO_TARGET_HIT)!=0){
			flagTimer++;
			if(flagTimer>2){
				flags&=~FLAG_AUTO_TARGET_HIT;
				decrementPending();
			}
		}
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
		return b;
	}
	public void clearStatus(){
		super.clearStatus();
		pendingActions = 0;
	}
	public void incrementPending(){
		pendingActions++;
	}
	public void decrementPending(){
		pendingActions--;
	}
	private void requestAction(int status){
		if(shieldActive){
			return;
		}
		switch(status){
		case 1:
			// Status 1 is also blocked while boost is active. No status is stacked twice.
			if(!hasStatus(status)&&!boostActive){
				slot1Timer=0;
				flags|=1<<status;
				incrementPending();
			}
			break;
		case 2:
			if(!hasStatus(status)){
				slot2Timer=0;
				flags|=1<<status;
				incrementPending();
				
			}
			break;
		case 3:
			if(!hasStatus(status)){
				slot3Timer=0;
				flags|=1<<status;
				incrementPending();
				
			}
			
			break;
		default:
			return;
		}
	}
	/**
	 * The field order here must match read exactly. Each slot writes a presence byte, then the id,
	 * the instance index and the weapon state.
	 */
	public void write(RecordStoreStream rr) throws IOException{
		super.writeState(rr);
		rr.writeUTF(name);
		rr.writeInt(maxHealth);
		rr.writeInt(health);
		rr.writeInt(ammo);
		rr.writeInt(maxAmmo);
		rr.writeInt(lockedIndex);
		rr.writeInt(index);
		rr.writeBoolean(dead);
		for(int i=0;i<weapons.length;i++){
			if(weapons[i]!=null){
				rr.writeByte(1);
				rr.writeInt(weapons[i].id);
				rr.writeInt(weapons[i].instanceIndex);
				weapons[i].writeCompact(rr);
			}else{
				rr.writeByte(0);
			}
		}
	}
	public void read(RecordStoreStream rr) throws IOException{
		super.readState(rr);
		name = rr.readUTF();
		maxHealth = rr.readInt();
		health = rr.readInt();
		ammo = rr.readInt();
		maxAmmo = rr.readInt();
		lockedIndex = (rr.readInt());
		index = rr.readInt();
		dead = rr.readBoolean();
		int wpnIndex = 0;
		int wpnID = 0;
		// Slots whose marker is 0 keep whatever they held before.
		for(int i=0;i<weapons.length;i++){
			if(rr.readByte()==1){
				wpnID = rr.readInt();
				wpnIndex = rr.readInt();
				weapons[i] = new BattleEffect(wpnID);
				weapons[i].kind = 3;
				weapons[i].instanceIndex = wpnIndex;
				weapons[i].readCompact(rr);
			}
		}
	}
	/**
	 * Releases each weapon and nulls the array. After this, methods that index weapons must not be
	 * called.
	 */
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
