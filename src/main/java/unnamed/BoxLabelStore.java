package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Holds the state that scripts read and write: 400 labels and 200 chest flags, with the actor
 * list.
 */
public class BoxLabelStore implements ScriptCallback
{
    public static Vector actors;
    public static boolean initialized;
    private static boolean[] boxOpened;
    private static short[] labels;
    /**
     * Only the upper bound is checked; a negative index throws.
     */
    public static int getLabel(final int n) {
        if (n >= BoxLabelStore.labels.length) {
            Log.write("getLabel wrong:" + n + " >=" + BoxLabelStore.labels.length);
            return -1;
        }
        return BoxLabelStore.labels[n];
    }
    
    public static void setLabel(final int n, final int n2) {
        if (n >= BoxLabelStore.labels.length) {
            Log.write("setLabel wrong:" + n + " >=" + BoxLabelStore.labels.length);
            return;
        }
        // Values are stored as short, so anything outside -32768..32767 wraps.
        BoxLabelStore.labels[n] = (short)n2;
    }
    
    public static boolean isBoxOpen(final int n) {
        if (n >= BoxLabelStore.boxOpened.length) {
            Log.write("getBoxLabel wrong:" + n + " >=" + BoxLabelStore.boxOpened.length);
            return false;
        }
        return BoxLabelStore.boxOpened[n];
    }
    
    public static void openBox(final int n) {
        if (n >= BoxLabelStore.boxOpened.length) {
            Log.write("openBox wrong:" + n + " >=" + BoxLabelStore.boxOpened.length);
            return;
        }
        BoxLabelStore.boxOpened[n] = true;
    }
    
    public static void closeBox(final int n) {
        if (n >= BoxLabelStore.boxOpened.length) {
            Log.write("openBox wrong:" + n + " >=" + BoxLabelStore.boxOpened.length);
            return;
        }
        BoxLabelStore.boxOpened[n] = false;
    }
    
    public static void clearActors() {
        BoxLabelStore.actors.removeAllElements();
    }
    
    public static void loadActor(final String actorName) {
        final Actor actor = new Actor();
        actor.scriptName = actorName;
        actor.setScript(SpriteLoader.loadScript("" + actorName, actor));
        actor.runScript("main");
    }
    
    public static void addActor(final Actor actor) {
        System.out.println("begin addActor====");
        if (containsActor(actor)) {
            Log.write("重复添加角色:" + actor);
            return;
        }
        BoxLabelStore.actors.addElement(actor);
        System.out.println("end addActor====");
    }
    
    private static boolean containsActor(final Actor actor) {
        for (int i = BoxLabelStore.actors.size() - 1; i >= 0; --i) {
            final Actor actor2 = (Actor)BoxLabelStore.actors.elementAt(i);
            if (actor2.equals(actor)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void callApi(final ApiArgs argReader, final String str) {
        System.out.println("event callApi:" + str);
        if (str.equals("isBoxClose")) {
            final int nextInt = argReader.nextInt();
            // Out-of-range indexes report the chest as not closed.
            if (nextInt > BoxLabelStore.boxOpened.length - 1) {
                argReader.returnBool(false);
                Log.write("宝箱的索引范围超出界限了:" + nextInt + "最大容积:" + BoxLabelStore.boxOpened.length);
                return;
            }
            argReader.returnBool(!isBoxOpen(nextInt));
        }
        else if (str.equals("getLabel")) {
            final int nextInt2 = argReader.nextInt();
            argReader.returnInt(getLabel(nextInt2));
            System.out.println("getLabel = " + nextInt2 + " -> " + getLabel(nextInt2));
        }
        else if (str.equals("setLabel")) {
            final int nextInt3 = argReader.nextInt();
            final int nextInt4 = argReader.nextInt();
            // The script passes the value first and the index second.
            setLabel(nextInt4, nextInt3);
            System.out.println("setLabel = " + nextInt4 + " -> " + nextInt3);
        }
    }
    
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
     * Array sizes come from the stream, so loading a save replaces the 400/200 defaults with the
     * saved lengths.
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
    
    public void resetState() {
        BoxLabelStore.boxOpened = null;
        BoxLabelStore.boxOpened = new boolean[200];
        BoxLabelStore.labels = null;
        BoxLabelStore.labels = new short[400];
    }
    
    // static initializer
    static {
        BoxLabelStore.actors = new Vector();
        BoxLabelStore.initialized = false;
        BoxLabelStore.boxOpened = new boolean[200];
        BoxLabelStore.labels = new short[400];
    }
}
