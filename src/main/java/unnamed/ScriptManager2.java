package unnamed;

import java.util.Vector;

/**
 * Runs nested scripts as a stack: each pushed responder keeps the caller's args, which stay not
 * done until returnScript pops it.
 */
public class ScriptManager2 implements ScriptCallback {

	public static String currentScriptName;

	public static Vector scriptStack;
	public static ScriptManager2 instance;

	public static String getCurrentScriptName() {
		return currentScriptName;
	}

	public ScriptManager2() {
		instance = this;
		scriptStack = new Vector();
	}

	public EmptyResponder popScript() {
		int stackSize = scriptStack.size();
		if (stackSize < 1) {
			return null;
		}

		EmptyResponder script = (EmptyResponder) scriptStack
				.elementAt(stackSize - 1);
		scriptStack.removeElementAt(stackSize - 1);

		return script;
	}

	public void pushScript(final EmptyResponder obj) {
		if (obj == null) {
			Log.write("addTemp() null");
			return;
		}
		scriptStack.addElement(obj);
	}

	public void callApi(ApiArgs args, String method) {
		System.out.println("temp callApi:" + method);
		if (method.equals("loadMapScript")) {
			String scriptPath = args.nextString();
			args.setRunning(false);
			EmptyResponder temp = new EmptyResponder();
			temp.primaryArgs = args;
			temp.secondaryArgs = SpriteLoader.loadScript("" + scriptPath, temp);
			// Pushed before sending "main", so a returnScript that fires at once finds this entry.
			pushScript(temp);
			// Only loadMapScript records the script name; sub-scripts keep the map script's name.
			currentScriptName = scriptPath;
			temp.secondaryArgs.invoke("main");
		} else if (method.equals("toSubScript")) {
			String scriptPath = args.nextString();
			args.setRunning(false);
			EmptyResponder temp = new EmptyResponder();
			temp.primaryArgs = args;
			temp.secondaryArgs = SpriteLoader.loadScript("" + scriptPath, temp);
			pushScript(temp);
			temp.secondaryArgs.invoke("main");
		} else if (method.equals("returnScript")) {
			EmptyResponder temp = popScript();
			// Popping an empty stack does nothing.
			if (temp != null) {
				temp.primaryArgs.setRunning(true);
			}
		}
	}
}
