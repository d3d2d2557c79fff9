/*
 * Keeps a stack of nested scripts. loadMapScript and toSubScript pause the calling script, load
 * the new one with an EmptyResponder that remembers the caller, push it and run its "main".
 * returnScript pops the top responder and resumes its caller. The stack and the instance are
 * static and shared.
 */
package unnamed;

import java.util.Vector;

public class ScriptManager2 implements ScriptCallback {

	public static String currentScriptName;

	public static Vector scriptStack;
	public static ScriptManager2 instance;

	public static String getCurrentScriptName() {
		return currentScriptName;
	}

	public ScriptManager2() {
		// Each construction replaces the shared stack, so any pending sub-scripts are dropped.
		instance = this;
		scriptStack = new Vector();
	}

	public EmptyResponder popScript() {
		int stackSize = scriptStack.size();
		// With an empty stack this returns null, and returnScript then does nothing.
		if (stackSize < 1) {
			return null;
		}

		EmptyResponder script = (EmptyResponder) scriptStack
				.elementAt(stackSize - 1);
		scriptStack.removeElementAt(stackSize - 1);

		return script;
	}

	public void pushScript(final EmptyResponder responder) {
		if (responder == null) {
			Log.write("addTemp() null");
			return;
		}
		scriptStack.addElement(responder);
	}

	public void callApi(ApiArgs args, String method) {
		System.out.println("temp callApi:" + method);
		if (method.equals("loadMapScript")) {
			String scriptPath = args.nextString();
			args.setRunning(false);
			EmptyResponder responder = new EmptyResponder();
			responder.callerArgs = args;
			responder.scriptArgs = SpriteLoader.loadScript("" + scriptPath, responder);
			pushScript(responder);
			// Only loadMapScript records the current script name; toSubScript leaves it unchanged.
			currentScriptName = scriptPath;
			// The responder is pushed before "main" runs, so a returnScript reached during main
			// pops this one.
			responder.scriptArgs.invoke("main");
		} else if (method.equals("toSubScript")) {
			String scriptPath = args.nextString();
			args.setRunning(false);
			EmptyResponder responder = new EmptyResponder();
			responder.callerArgs = args;
			responder.scriptArgs = SpriteLoader.loadScript("" + scriptPath, responder);
			pushScript(responder);
			responder.scriptArgs.invoke("main");
		} else if (method.equals("returnScript")) {
			EmptyResponder responder = popScript();
			if (responder != null) {
				responder.callerArgs.setRunning(true);
			}
		}
	}
}
