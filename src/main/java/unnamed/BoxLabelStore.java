/*
 * Holds script-visible game state in static arrays, 400 short labels and 200 box-opened flags,
 * plus a vector of actors. Scripts reach the arrays through callApi by method name, and other code
 * reaches them through the static getters and setters. writeState and readState save and restore
 * both arrays with their lengths. The static initializer and resetState set up the same default
 * sizes.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class BoxLabelStore implements ScriptCallback
{
    /**
     * Actors registered by addActor; an actor equal to one already listed is refused.
     */
    public static Vector actors;
    public static boolean initialized;
    private static boolean[] boxOpened;
    private static short[] labels;
    /**
     * An index at or past the end logs and returns -1, which is also a value a stored label can
     * hold.
     */
    public static int getLabel(final int index) {
        if (index >= BoxLabelStore.labels.length) {
            Log.write("getLabel wrong:" + index + " >=" + BoxLabelStore.labels.length);
            return -1;
        }
        return BoxLabelStore.labels[index];
    }
    
    /**
     * The value is cut to a short, so 40000 is stored as 40000 - 65536 = -25536.
     */
    public static void setLabel(final int index, final int value) {
        if (index >= BoxLabelStore.labels.length) {
            Log.write("setLabel wrong:" + index + " >=" + BoxLabelStore.labels.length);
            return;
        }
        BoxLabelStore.labels[index] = (short)value;
    }
    
    /**
     * An index past the end reads as not opened (false).
     */
    public static boolean isBoxOpen(final int index) {
        if (index >= BoxLabelStore.boxOpened.length) {
            Log.write("getBoxLabel wrong:" + index + " >=" + BoxLabelStore.boxOpened.length);
            return false;
        }
        return BoxLabelStore.boxOpened[index];
    }
    
    public static void openBox(final int index) {
        if (index >= BoxLabelStore.boxOpened.length) {
            Log.write("openBox wrong:" + index + " >=" + BoxLabelStore.boxOpened.length);
            return;
        }
        BoxLabelStore.boxOpened[index] = true;
    }
    
    /**
     * Sets the flag back to false; an index past the end only logs.
     */
    public static void closeBox(final int index) {
        if (index >= BoxLabelStore.boxOpened.length) {
            Log.write("openBox wrong:" + index + " >=" + BoxLabelStore.boxOpened.length);
            return;
        }
        BoxLabelStore.boxOpened[index] = false;
    }
    
    public static void clearActors() {
        BoxLabelStore.actors.removeAllElements();
    }
    
    /**
     * Builds an actor, loads the script named actorName into it and runs its main entry at once.
     * The actor is not put into actors here; only addActor does that.
     */
    public static void loadActor(final String actorName) {
        final Actor actor = new Actor();
        actor.scriptName = actorName;
        actor.setScript(SpriteLoader.loadScript("" + actorName, actor));
        actor.runScript("main");
    }
    
    /**
     * The duplicate check goes through containsActor, so the same actor, or one equal to it by
     * equals, is logged and left out.
     */
    public static void addActor(final Actor actor) {
        System.out.println("begin addActor====");
        if (containsActor(actor)) {
            Log.write("重复添加角色:" + actor);
            return;
        }
        BoxLabelStore.actors.addElement(actor);
        System.out.println("end addActor====");
    }
    
    /**
     * Scans from the end and compares with equals, not identity.
     */
    private static boolean containsActor(final Actor actor) {
        for (int i = BoxLabelStore.actors.size() - 1; i >= 0; --i) {
            final Actor listed = (Actor)BoxLabelStore.actors.elementAt(i);
            if (listed.equals(actor)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Dispatches script calls by method name; a name not matched here does nothing and returns no
     * value to the script.
     */
    @Override
    public void callApi(final ApiArgs args, final String method) {
        System.out.println("event callApi:" + method);
        // Returns the inverse of the opened flag; an index past the end also returns false, the
        // same answer as for an open box.
        if (method.equals("isBoxClose")) {
            final int index = args.nextInt();
            if (index > BoxLabelStore.boxOpened.length - 1) {
                args.returnBool(false);
                Log.write("宝箱的索引范围超出界限了:" + index + "最大容积:" + BoxLabelStore.boxOpened.length);
                return;
            }
            args.returnBool(!isBoxOpen(index));
        }
        else if (method.equals("getLabel")) {
            final int index = args.nextInt();
            args.returnInt(getLabel(index));
            System.out.println("getLabel = " + index + " -> " + getLabel(index));
        }
        else if (method.equals("setLabel")) {
            // Arguments arrive value first and index second, the reverse of setLabel's parameter
            // order.
            final int value = args.nextInt();
            final int index = args.nextInt();
            setLabel(index, value);
            System.out.println("setLabel = " + index + " -> " + value);
        }
    }
    
    /**
     * Layout is the initialized flag, the label count, each label as an int, the box count, then
     * each flag; readState reads in exactly this order.
     */
    public static void writeState(final RecordStoreStream dataStream) throws IOException {
        dataStream.writeBoolean(BoxLabelStore.initialized);
        dataStream.writeInt(BoxLabelStore.labels.length);
        for (int i = 0; i < BoxLabelStore.labels.length; ++i) {
            dataStream.writeInt(BoxLabelStore.labels[i]);
        }
        dataStream.writeInt(BoxLabelStore.boxOpened.length);
        for (int j = 0; j < BoxLabelStore.boxOpened.length; ++j) {
            dataStream.writeBoolean(BoxLabelStore.boxOpened[j]);
        }
    }
    
    /**
     * Array sizes come from the stream, so a saved state replaces the arrays even if its lengths
     * differ from 400 and 200; labels are read as ints and cut back to short.
     */
    public static void readState(final RecordStoreStream dataStream) throws IOException {
        BoxLabelStore.initialized = dataStream.readBoolean();
        BoxLabelStore.labels = new short[dataStream.readInt()];
        for (int i = 0; i < BoxLabelStore.labels.length; ++i) {
            BoxLabelStore.labels[i] = (short)dataStream.readInt();
        }
        BoxLabelStore.boxOpened = new boolean[dataStream.readInt()];
        for (int j = 0; j < BoxLabelStore.boxOpened.length; ++j) {
            BoxLabelStore.boxOpened[j] = dataStream.readBoolean();
        }
    }
    
    /**
     * Gives fresh zeroed labels and all-closed boxes at the default sizes; initialized and actors
     * are left as they are.
     */
    public void resetState() {
        BoxLabelStore.boxOpened = null;
        BoxLabelStore.boxOpened = new boolean[200];
        BoxLabelStore.labels = null;
        BoxLabelStore.labels = new short[400];
    }
    
    // static initializer
    static {
        // The same sizes as resetState: 200 box flags and 400 labels.
        BoxLabelStore.actors = new Vector();
        BoxLabelStore.initialized = false;
        BoxLabelStore.boxOpened = new boolean[200];
        BoxLabelStore.labels = new short[400];
    }
}
