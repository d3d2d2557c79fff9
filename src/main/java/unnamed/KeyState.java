/*
 * Holds a 20-entry key code table read from a config file and a shared bitmask of pressed keys
 * that callers test or clear.
 */
package unnamed;

public class KeyState{
	public static int[] keyCodes;
	public static int pressedKeys;
	public static void resetPressed(){
		pressedKeys = 0;
	}
	public static void loadKeyCodes(){
		keyCodes = new int[20];
		ConfigReader config = SpriteLoader.loadConfig("/phone/keyset.ini");
		for(int i=keyCodes.length-1;i>-1;i--){
			keyCodes[i] = config.getInt((""+i), 0);
		}
	}
	public static boolean isPressed(int code){
		return (pressedKeys&code)!=0;
	}
	public static boolean consumePressed(int code){
		boolean pressed = (pressedKeys&code)!=0;
		pressedKeys&=~code;
		return pressed;
	}
	
	public static boolean latchPressed(){
		// A mask of 0 or 1 counts as nothing new; any other mask becomes 1, so a repeat call
		// returns false.
		if(pressedKeys == 1||pressedKeys==0){
			return false;
		}
		pressedKeys = 1;
		return true;
	}
}
