package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The script engine: reads script files (.s), keeps the callbacks registered by name and, every
 * frame (reload), goes on with every script that runs and is not paused. One ApiArgs is one
 * loaded script (its variables, position, pause flag, the arguments and result of its call).
 *
 * SCRIPT FILE FORMAT (.s): plain UTF-8 text, one statement per line, indentation free.
 *   // comment                  blank lines and text after // (outside quotes) are ignored
 *   function NAME               starts the entry function NAME, started from Java with
 *                               ApiArgs.invoke("NAME") ("main", "init", "touch", "sms", ...);
 *                               it ends at the next "function" line or at the end of the file
 *   method(ARG, ...)            calls the script's own callback (the object given to load)
 *   obj.method(ARG, ...)        calls the callback registered under obj: main, map, event, note, temp
 *   VAR = method(...)           the same, keeping the call's result in VAR (also obj.method(...))
 *   VAR = VALUE                 sets a variable; also VAR = VALUE OP VALUE with OP one of
 *                               + - * / % (ints; + joins text when one side is text)
 *   if COND                     block: lines up to "else" or "end" run when COND holds;
 *   else                        lines up to "end" run when it does not (else is optional);
 *   end                         blocks nest
 *   if COND goto LABEL          jumps when COND holds
 *   goto LABEL                  jumps; labels belong to the function they are in
 *   label LABEL                 marks a place to jump to
 *   return                      ends the entry function
 * VALUE: an int (12, -3), text in double quotes ("你好/n#", with \" and \\ for " and \),
 *   true, false, or a variable name. Arguments and conditions take VALUEs only: a call is a
 *   statement of its own, so keep its result in a variable first.
 * COND: VALUE, !VALUE, or VALUE CMP VALUE with CMP one of == != < > <= >= (two texts compare
 *   as text, anything else as ints with true = 1, false = 0). A lone VALUE holds when it is true,
 *   a non-zero int or non-empty text.
 * Variables belong to the loaded script and keep their values between entries; unset is 0.
 * A call's result is what the callback gave with returnInt/returnBool/returnString (0 if none).
 * When the callback pauses the script (setRunning(false)), the script waits after that call and
 * takes the result only when it goes on (setRunning(true), from any thread): it goes on at the
 * next reload() from the statement after the call. While ApiArgs.waitingFocus is true no script
 * goes on. A call to a name nobody registered is logged and gives 0.
 * Example:
 *   function main
 *     toDraw()
 *     sel = main.getSelect()
 *     if sel == 1
 *       map.say(1, 0, "你好", 0)
 *     else
 *       temp.toSubScript("/map/sub.s")
 *     end
 *
 * Pools: programSlots holds the parsed files (read once per path), scriptSlots the scripts
 * that run or wait (bind puts one in, unbind takes it out and stops it; a script that ends
 * leaves by itself). Both grow when full.
 */
public class ScriptManager {

    /**
     * Parallel arrays. Slot i is in use when programLoaded[i] is true, and both arrays are
     * replaced together when they grow.
     */
    public static Object[] programSlots = new Object[16];
    public static boolean[] programLoaded = new boolean[16];
    /**
     * Parallel arrays like the program ones. A bound ApiArgs keeps its index here in its slot
     * field.
     */
    public static ApiArgs[] scriptSlots = new ApiArgs[16];
    public static boolean[] scriptLoaded = new boolean[16];

    private static ScriptManager instance;

    /**
     * Keyed by the registered name, so a Hashtable rule applies: a null name or callback throws
     * NullPointerException.
     */
    private final Hashtable callbacks = new Hashtable();

    public static synchronized ScriptManager getInstance() {
        if (instance == null) {
            instance = new ScriptManager();
        }
        return instance;
    }

    /** A new registration under a name replaces the old one. */
    public void register(ScriptCallback callback, String name) {
        callbacks.put(name, callback);
    }

    public void unregister(String name) {
        callbacks.remove(name);
    }

    ScriptCallback find(String name) {
        return (ScriptCallback) callbacks.get(name);
    }

    /** A new script context on the file at path (a resource path), or null with a log line. */
    public ApiArgs load(String path, ScriptCallback callback) {
        // Programs are cached by path, so every context on one path shares a single parsed
        // Program. load still returns a fresh ApiArgs each time, so variables belong to each
        // context.
        Program program = findProgram(path);
        if (program == null) {
            String text = readText(path);
            if (text == null) {
                Log.write("script not found: " + path);
                return null;
            }
            try {
                // A number too long for an int throws NumberFormatException. That is also an
                // IllegalArgumentException, so it is logged here like a syntax error.
                program = new Program(path, text);
            } catch (IllegalArgumentException e) {
                Log.write("script error: " + e.getMessage());
                return null;
            }
            storeProgram(program);
        }
        return new ApiArgs(this, program, callback);
    }

    /** Goes on with every script that runs and is not paused. */
    public void reload() {
        if (ApiArgs.waitingFocus) {
            return;
        }
        ApiArgs[] list;
        // The copy is taken under the class lock, which bind, unbind and storeProgram also hold,
        // so it never sees a half-grown array. Resuming runs outside the lock, so a script can
        // bind or unbind during the pass. Scripts bound during the pass first run at the next
        // reload.
        synchronized (ScriptManager.class) {
            list = new ApiArgs[scriptSlots.length];
            System.arraycopy(scriptSlots, 0, list, 0, list.length);
        }
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null) {
                list[i].resume();
            }
        }
    }

    public static synchronized void bind(ApiArgs args) {
        // Without this check a second bind would take a second slot, and the script would be
        // resumed twice per frame.
        if (args.scriptSlot() >= 0) {
            return;
        }
        int i = 0;
        while (i < scriptSlots.length && scriptSlots[i] != null) {
            i++;
        }
        // When the table is full it doubles, for example 16 to 32. Existing entries keep their
        // indexes.
        if (i == scriptSlots.length) {
            ApiArgs[] slots = new ApiArgs[i * 2];
            boolean[] loaded = new boolean[i * 2];
            System.arraycopy(scriptSlots, 0, slots, 0, i);
            System.arraycopy(scriptLoaded, 0, loaded, 0, i);
            scriptSlots = slots;
            scriptLoaded = loaded;
        }
        scriptSlots[i] = args;
        scriptLoaded[i] = true;
        args.slot = i;
    }

    /** Stops a script and frees its slot; null does nothing. */
    public static synchronized void unbind(ApiArgs args) {
        if (args == null) {
            return;
        }
        // A negative slot means the script was never bound. stop() runs anyway.
        int i = args.scriptSlot();
        if (i >= 0) {
            scriptSlots[i] = null;
            scriptLoaded[i] = false;
        }
        args.stop();
    }

    /**
     * Compares identity, not path. Returns -1 for a program that was never stored.
     */
    static synchronized int indexOf(Program program) {
        for (int i = 0; i < programSlots.length; i++) {
            if (programSlots[i] == program) {
                return i;
            }
        }
        return -1;
    }

    private static synchronized Program findProgram(String path) {
        for (int i = 0; i < programSlots.length; i++) {
            if (programLoaded[i] && programSlots[i] != null && ((Program) programSlots[i]).path.equals(path)) {
                return (Program) programSlots[i];
            }
        }
        return null;
    }

    private static synchronized void storeProgram(Program program) {
        int i = 0;
        // Programs are never freed, so this table only grows.
        while (i < programSlots.length && programSlots[i] != null) {
            i++;
        }
        if (i == programSlots.length) {
            Object[] slots = new Object[i * 2];
            boolean[] loaded = new boolean[i * 2];
            System.arraycopy(programSlots, 0, slots, 0, i);
            System.arraycopy(programLoaded, 0, loaded, 0, i);
            programSlots = slots;
            programLoaded = loaded;
        }
        programSlots[i] = program;
        programLoaded[i] = true;
    }

    private static String readText(String path) {
        InputStream in = ScriptManager.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            String text = new String(out.toByteArray(), "UTF-8");
            // Strips a leading byte order mark. As a char above 127 it would join the first word,
            // and "function" would not be recognised.
            if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
                text = text.substring(1);
            }
            return text;
        } catch (Exception e) {
            Log.write("script read failed: " + path);
            return null;
        }
    }

    /** A variable named in a script. */
    static class Ref {
        final String name;

        Ref(String name) {
            this.name = name;
        }
    }

    /** One statement. */
    static class Step {
        /**
         * JUMP_IF_NOT jumps when its condition fails and serves if blocks. JUMP_IF jumps when the
         * condition holds and serves "if ... goto".
         */
        static final int CALL = 0, SET = 1, JUMP_IF_NOT = 2, JUMP_IF = 3, GOTO = 4, RETURN = 5;
        int op;
        int line;
        String target;      // variable set by CALL or SET
        String object;      // registered name of a CALL, null for the script's own callback
        String method;
        Object[] args;
        Object left, right; // operands of SET and conditions (literal or Ref)
        String operator;    // arithmetic of SET or comparison of a condition, null for none
        boolean negate;
        String label;
        /**
         * An absolute index into Program.steps. else and end fill it for blocks, and closeFunction
         * fills it from a label.
         */
        int jump;
    }

    /** A parsed script file. */
    static class Program {
        final String path;
        /**
         * All functions of a file share the one steps array. A second function with the same name
         * replaces the first as the entry.
         */
        final Hashtable functions = new Hashtable(); // name -> Integer first step
        Step[] steps;

        private final Vector list = new Vector();
        private Hashtable labels;
        private int functionStart = -1;
        private final Vector blocks = new Vector(); // Step of an open if or else
        private int lineNo;

        Program(String path, String text) {
            this.path = path;
            int start = 0;
            // The <= parses the last line even without a trailing newline. Empty text or a final
            // '\n' gives one empty line, which parseLine skips.
            while (start <= text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                lineNo++;
                parseLine(tokenize(text.substring(start, end)));
                start = end + 1;
            }
            // Closes the last function, since no "function" line follows it.
            closeFunction();
            steps = new Step[list.size()];
            list.copyInto(steps);
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException(path + ":" + lineNo + ": " + message);
        }

        private Step add(int op) {
            if (functionStart < 0) {
                throw error("statement outside a function");
            }
            Step s = new Step();
            s.op = op;
            s.line = lineNo;
            list.addElement(s);
            return s;
        }

        /**
         * The appended RETURN ends the function when it runs past its last line, and a label at
         * the very end points at it. Labels are resolved here so a goto can jump forward. Only
         * steps with a label are touched, so jumps already set by else and end stay as they are.
         */
        private void closeFunction() {
            if (functionStart < 0) {
                return;
            }
            if (!blocks.isEmpty()) {
                throw error("missing end");
            }
            add(Step.RETURN);
            for (int i = functionStart; i < list.size(); i++) {
                Step s = (Step) list.elementAt(i);
                if (s.label != null) {
                    Integer target = (Integer) labels.get(s.label);
                    if (target == null) {
                        // Uses the step's own line, since lineNo has moved on to a later line by
                        // now.
                        throw new IllegalArgumentException(path + ":" + s.line + ": no label " + s.label);
                    }
                    s.jump = target.intValue();
                }
            }
        }

        private void parseLine(Vector t) {
            if (t.isEmpty()) {
                return;
            }
            String first = word(t, 0);
            if ("function".equals(first)) {
                closeFunction();
                String name = name(t, 1);
                end(t, 2);
                functionStart = list.size();
                labels = new Hashtable();
                // Labels are reset per function, so a goto only sees labels of its own function.
                functions.put(name, new Integer(functionStart));
            } else if ("label".equals(first)) {
                if (functionStart < 0) {
                    throw error("label outside a function");
                }
                // Records the index of the next step. If a label is given twice, the later one
                // wins.
                labels.put(name(t, 1), new Integer(list.size()));
                end(t, 2);
            } else if ("goto".equals(first)) {
                add(Step.GOTO).label = name(t, 1);
                end(t, 2);
            } else if ("return".equals(first)) {
                add(Step.RETURN);
                end(t, 1);
            } else if ("if".equals(first)) {
                // Matches only the bare word goto, because quoted text is a StringBuffer and never
                // equals it. Index 0 holds "if", so any value above 0 means goto was found.
                int gotoAt = t.indexOf("goto");
                Step s = add(gotoAt > 0 ? Step.JUMP_IF : Step.JUMP_IF_NOT);
                parseCondition(s, t, 1, gotoAt > 0 ? gotoAt : t.size());
                if (gotoAt > 0) {
                    s.label = name(t, gotoAt + 1);
                    end(t, gotoAt + 2);
                } else {
                    // An open block. Its jump is filled in by else or end.
                    blocks.addElement(s);
                }
            } else if ("else".equals(first)) {
                end(t, 1);
                Step open = popBlock();
                // The stack holds only JUMP_IF_NOT steps (from if) and GOTO steps (from else), so
                // a second else finds a GOTO and fails.
                if (open.op != Step.JUMP_IF_NOT) {
                    throw error("else without if");
                }
                // Example: "if c / a() / else / b() / end" gives 0 JUMP_IF_NOT->3, 1 CALL a, 2
                // GOTO->4, 3 CALL b, 4 the next step.
                Step skip = add(Step.GOTO);
                open.jump = list.size();
                blocks.addElement(skip);
            } else if ("end".equals(first)) {
                end(t, 1);
                // The jump lands on the first step after the block.
                popBlock().jump = list.size();
            } else if (t.size() > 1 && "=".equals(t.elementAt(1))) {
                String target = name(t, 0);
                // If token 3 is "(" or ".", the right side is a call, as in "x = f(...)" or "x =
                // obj.f(...)". Anything else is a value expression.
                if (t.size() > 3 && ("(".equals(t.elementAt(3)) || ".".equals(t.elementAt(3)))) {
                    parseCall(add(Step.CALL), t, 2).target = target;
                } else {
                    Step s = add(Step.SET);
                    s.target = target;
                    s.left = value(t, 2);
                    int next = 2 + width(t, 2);
                    if (next < t.size()) {
                        s.operator = word(t, next);
                        // Only the single characters + - * / % are accepted.
                        if (s.operator.length() != 1 || "+-*/%".indexOf(s.operator) < 0) {
                            throw error("unknown operator " + s.operator);
                        }
                        s.right = value(t, next + 1);
                        next += 1 + width(t, next + 1);
                    }
                    end(t, next);
                }
            } else {
                parseCall(add(Step.CALL), t, 0);
            }
        }

        private Step popBlock() {
            if (blocks.isEmpty()) {
                throw error("else or end without if");
            }
            Step s = (Step) blocks.lastElement();
            blocks.removeElementAt(blocks.size() - 1);
            return s;
        }

        private Step parseCall(Step s, Vector t, int i) {
            s.method = name(t, i);
            i++;
            // In "obj.method", the first name becomes the registered object and the second the
            // method.
            if (".".equals(at(t, i))) {
                s.object = s.method;
                s.method = name(t, i + 1);
                i += 2;
            }
            expect(t, i, "(");
            i++;
            Vector args = new Vector();
            // "()" gives an empty argument array. A trailing comma fails, because ")" is not a
            // name.
            if (!")".equals(at(t, i))) {
                while (true) {
                    args.addElement(value(t, i));
                    i += width(t, i);
                    if (",".equals(at(t, i))) {
                        i++;
                    } else {
                        break;
                    }
                }
            }
            expect(t, i, ")");
            end(t, i + 1);
            s.args = new Object[args.size()];
            args.copyInto(s.args);
            return s;
        }

        private void parseCondition(Step s, Vector t, int from, int to) {
            if (from < to && "!".equals(t.elementAt(from))) {
                s.negate = true;
                from++;
            }
            s.left = value(t, from);
            int next = from + width(t, from);
            if (next < to) {
                s.operator = word(t, next);
                if (!"==".equals(s.operator) && !"!=".equals(s.operator) && !"<".equals(s.operator)
                        && !">".equals(s.operator) && !"<=".equals(s.operator) && !">=".equals(s.operator)) {
                    throw error("unknown comparison " + s.operator);
                }
                s.right = value(t, next + 1);
                next += 1 + width(t, next + 1);
            }
            // A condition must use exactly the tokens up to the goto or the end of the line, so
            // "if a b" fails here.
            if (next != to) {
                throw error("bad condition");
            }
        }

        /** A literal (Integer, Boolean or String) or a Ref; "-" INT counts as one value. */
        private Object value(Vector t, int i) {
            Object o = at(t, i);
            if (o instanceof Integer) {
                return o;
            }
            if (o instanceof StringBuffer) {
                return o.toString();
            }
            // A "-" followed by an int is a negative literal, since the tokenizer never signs
            // numbers. "-" before a variable fails as a name.
            if ("-".equals(o) && at(t, i + 1) instanceof Integer) {
                return new Integer(-((Integer) t.elementAt(i + 1)).intValue());
            }
            if ("true".equals(o)) {
                return Boolean.TRUE;
            }
            if ("false".equals(o)) {
                return Boolean.FALSE;
            }
            return new Ref(name(t, i));
        }

        /** How many tokens the value at i takes. */
        private int width(Vector t, int i) {
            // Must agree with value(). A "-" is only accepted there when an int follows it.
            return "-".equals(t.elementAt(i)) ? 2 : 1;
        }

        private Object at(Vector t, int i) {
            if (i >= t.size()) {
                throw error("line ends too soon");
            }
            return t.elementAt(i);
        }

        private String word(Vector t, int i) {
            Object o = at(t, i);
            if (!(o instanceof String)) {
                throw error("word expected");
            }
            return (String) o;
        }

        private String name(Vector t, int i) {
            String w = word(t, i);
            char c = w.charAt(0);
            // Also rejects symbols such as "(". Chars above 127 pass, so non-ASCII names work.
            if (!(c == '_' || c > 127 || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                throw error("name expected, not " + w);
            }
            return w;
        }

        private void expect(Vector t, int i, String symbol) {
            if (!symbol.equals(at(t, i))) {
                throw error(symbol + " expected");
            }
        }

        /**
         * Tokens left after a complete statement are an error, not ignored.
         */
        private void end(Vector t, int i) {
            if (i < t.size()) {
                throw error("unexpected " + t.elementAt(i));
            }
        }

        /** Words and symbols as String, ints as Integer, quoted text as StringBuffer. */
        private Vector tokenize(String line) {
            Vector t = new Vector();
            int n = line.length();
            int i = 0;
            while (i < n) {
                char c = line.charAt(i);
                // Skipping '\r' lets files with CRLF line ends parse.
                if (c == ' ' || c == '\t' || c == '\r') {
                    i++;
                } else if (c == '/' && i + 1 < n && line.charAt(i + 1) == '/') {
                    break;
                } else if (c == '"') {
                    StringBuffer text = new StringBuffer();
                    i++;
                    while (true) {
                        if (i >= n) {
                            throw error("unclosed text");
                        }
                        c = line.charAt(i++);
                        if (c == '"') {
                            break;
                        }
                        // Only \" and \\ are escapes. Any other backslash is kept as typed.
                        if (c == '\\' && i < n && (line.charAt(i) == '"' || line.charAt(i) == '\\')) {
                            c = line.charAt(i++);
                        }
                        text.append(c);
                    }
                    t.addElement(text);
                } else if (c >= '0' && c <= '9') {
                    int start = i;
                    // Reads digits only, so "12ab" gives 12 and then the word ab.
                    while (i < n && line.charAt(i) >= '0' && line.charAt(i) <= '9') {
                        i++;
                    }
                    t.addElement(new Integer(Integer.parseInt(line.substring(start, i))));
                } else if (c == '_' || c > 127 || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                    int start = i;
                    while (i < n) {
                        c = line.charAt(i);
                        if (!(c == '_' || c > 127 || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                                || (c >= '0' && c <= '9'))) {
                            break;
                        }
                        i++;
                    }
                    t.addElement(line.substring(start, i));
                } else if ((c == '=' || c == '!' || c == '<' || c == '>') && i + 1 < n && line.charAt(i + 1) == '=') {
                    t.addElement(line.substring(i, i + 2));
                    i += 2;
                } else if ("().,=<>+-*/%!".indexOf(c) >= 0) {
                    t.addElement(String.valueOf(c));
                    i++;
                } else {
                    throw error("unexpected character " + c);
                }
            }
            return t;
        }
    }
}
