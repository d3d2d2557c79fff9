/*
 * Runs one loaded script's compiled steps against a variable table that every entry function of
 * the script shares. invoke sets the program counter to an entry point, binds the script through
 * ScriptManager and runs steps until the script pauses, is stopped or hits an unknown op; resume
 * picks it up again each frame. Each CALL step evaluates its arguments and hands this object to a
 * ScriptCallback. The callback reads the arguments in order through nextInt/nextString/nextBool
 * and may answer with a returnX call. It may also pause the script with setRunning(false), so the
 * answer can arrive on a later frame.
 */
package unnamed;

import java.util.Hashtable;

/**
 * One loaded script (format in ScriptManager's header): its variables and position, whether it
 * may go on, and the arguments and result of the call it is serving. Callbacks read the
 * arguments in script order with nextInt/nextString/nextBool and answer with
 * returnInt/returnBool/returnString.
 */
public class ApiArgs {

    /** While true no script goes on (a camera move a script waits for). */
    public static volatile boolean waitingFocus;

    /**
     * Value of unset variables, missing arguments, a call with no answer and division by zero.
     */
    private static final Integer ZERO = new Integer(0);

    private final ScriptManager manager;
    private final ScriptManager.Program program;
    private final ScriptCallback callback;
    private final Hashtable variables = new Hashtable();

    /** Index in ScriptManager.scriptSlots, valid while that slot holds this script. */
    int slot = -1;
    /**
     * Index of the next step in program.steps.
     */
    private int pc;
    /**
     * These three are volatile, so writes made from another thread are seen by the execute loop.
     */
    private volatile boolean active;
    private volatile boolean running = true;
    private volatile Object result = ZERO;
    /**
     * Variable that receives result. It is stored just before the next step runs, not right after
     * the call, so an answer given while the script is paused still lands.
     */
    private String resultVariable;
    private Object[] arguments = new Object[0];
    private int argumentIndex;
    /**
     * Counts invoke calls; call compares it to see whether its callback restarted this script.
     */
    private int started;
    /**
     * Nesting of execute; above 0 means a callback is running inside this script's own loop.
     */
    private int depth;

    ApiArgs(ScriptManager manager, ScriptManager.Program program, ScriptCallback callback) {
        this.manager = manager;
        this.program = program;
        this.callback = callback;
    }

    /** Starts the entry function name and runs it until it pauses or ends. */
    public synchronized void invoke(String name) {
        Integer start = (Integer) program.functions.get(name);
        if (start == null) {
            Log.write("script " + program.path + " has no function " + name);
            return;
        }
        pc = start.intValue();
        resultVariable = null;
        running = true;
        active = true;
        started++;
        ScriptManager.bind(this);
        // When invoked from a callback of this same script, the outer loop simply continues from
        // the new pc instead of nesting a second loop.
        if (depth == 0) {
            execute();
        }
    }

    /** false: the script waits after the current call; true: it goes on. */
    public void setRunning(boolean running) {
        this.running = running;
    }

    public int programSlot() {
        return ScriptManager.indexOf(program);
    }

    public int scriptSlot() {
        ApiArgs[] slots = ScriptManager.scriptSlots;
        // A stale slot index (the slot was reused or cleared) gives -1.
        return slot >= 0 && slot < slots.length && slots[slot] == this ? slot : -1;
    }

    public int nextInt() {
        return toInt(next());
    }

    public String nextString() {
        return String.valueOf(next());
    }

    public boolean nextBool() {
        return toInt(next()) != 0;
    }

    public void returnInt(int value) {
        result = new Integer(value);
    }

    public void returnBool(boolean value) {
        result = value ? Boolean.TRUE : Boolean.FALSE;
    }

    public void returnString(String value) {
        result = value;
    }

    void stop() {
        active = false;
    }

    /** Called every frame by ScriptManager.reload. */
    synchronized void resume() {
        if (!active) {
            ScriptManager.unbind(this);
        } else if (running && depth == 0) {
            execute();
        }
    }

    private Object next() {
        // Reading past the arguments is logged and yields 0, so nextString then returns "0".
        if (argumentIndex >= arguments.length) {
            Log.write("script " + program.path + ": missing argument");
            return ZERO;
        }
        return arguments[argumentIndex++];
    }

    private void execute() {
        depth++;
        try {
            // waitingFocus halts every script after its current step until the flag clears.
            while (active && running && !waitingFocus) {
                if (resultVariable != null) {
                    variables.put(resultVariable, result);
                    resultVariable = null;
                }
                ScriptManager.Step s = program.steps[pc++];
                switch (s.op) {
                case ScriptManager.Step.CALL:
                    call(s);
                    break;
                case ScriptManager.Step.SET:
                    variables.put(s.target, s.operator == null ? get(s.left)
                            : compute(get(s.left), s.operator.charAt(0), get(s.right)));
                    break;
                case ScriptManager.Step.JUMP_IF_NOT:
                case ScriptManager.Step.JUMP_IF:
                    // JUMP_IF jumps when the condition holds, JUMP_IF_NOT when it fails.
                    if (holds(s) == (s.op == ScriptManager.Step.JUMP_IF)) {
                        pc = s.jump;
                    }
                    break;
                case ScriptManager.Step.GOTO:
                    pc = s.jump;
                    break;
                default:
                    // Any other op hands the script to ScriptManager.unbind.
                    ScriptManager.unbind(this);
                    break;
                }
            }
        } finally {
            depth--;
        }
    }

    private void call(ScriptManager.Step s) {
        Object[] values = new Object[s.args.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = get(s.args[i]);
        }
        // A step naming an object is sent to the callback the manager finds under that name;
        // otherwise it goes to this script's own callback.
        ScriptCallback target = s.object == null ? callback : manager.find(s.object);
        arguments = values;
        argumentIndex = 0;
        // A callback that does not answer leaves 0 as the result.
        result = ZERO;
        if (target == null) {
            Log.write("script " + program.path + ":" + s.line + ": no callback for "
                    + (s.object == null ? "" : s.object + ".") + s.method);
        } else {
            int startedBefore = started;
            target.callApi(this, s.method);
            if (started != startedBefore) {
                // The restart already reset pc and resultVariable, so the old call's target must
                // not be set.
                return; // the callback started another entry of this script
            }
        }
        resultVariable = s.target;
        if (scriptSlot() < 0) {
            active = false; // unbound or cleared by the call
        }
    }

    private Object get(Object value) {
        if (value instanceof ScriptManager.Ref) {
            Object v = variables.get(((ScriptManager.Ref) value).name);
            return v == null ? ZERO : v;
        }
        return value;
    }

    /**
     * Integers pass through, booleans give 1 or 0, and anything else is parsed after trimming. For
     * example "12 " gives 12 and "abc" gives 0.
     */
    private static int toInt(Object v) {
        if (v instanceof Integer) {
            return ((Integer) v).intValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? 1 : 0;
        }
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object compute(Object a, char op, Object b) {
        // A string on either side makes + concatenate, so "a" + 1 gives "a1", while "2" - 1 gives
        // 1.
        if (op == '+' && (a instanceof String || b instanceof String)) {
            return String.valueOf(a) + String.valueOf(b);
        }
        int x = toInt(a);
        int y = toInt(b);
        switch (op) {
        case '+':
            return new Integer(x + y);
        case '-':
            return new Integer(x - y);
        case '*':
            return new Integer(x * y);
        // This branch serves '/' and every other operator as '%'; a zero divisor gives 0 instead
        // of an exception.
        default:
            if (y == 0) {
                return ZERO;
            }
            return new Integer(op == '/' ? x / y : x % y);
        }
    }

    private boolean holds(ScriptManager.Step s) {
        Object a = get(s.left);
        boolean value;
        if (s.operator == null) {
            // With no operator, a string is true when non-empty and any other value when it is
            // non-zero.
            if (a instanceof String) {
                value = ((String) a).length() > 0;
            } else {
                value = toInt(a) != 0;
            }
        } else {
            Object b = get(s.right);
            int c;
            // Two strings compare lexicographically; any other pair compares as integers, so "10"
            // against 9 gives 1.
            if (a instanceof String && b instanceof String) {
                c = ((String) a).compareTo((String) b);
            } else {
                int x = toInt(a);
                int y = toInt(b);
                c = x < y ? -1 : (x > y ? 1 : 0);
            }
            String op = s.operator;
            // An operator not listed here acts as ">=".
            value = op.equals("==") ? c == 0 : op.equals("!=") ? c != 0 : op.equals("<") ? c < 0
                    : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
        }
        // negate flips the outcome.
        return value != s.negate;
    }
}
