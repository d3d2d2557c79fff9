package unnamed;

/**
 * Holds a value as an int, a second int, or a string, and renders it
 * to text, keeping the rendered text for later calls.
 */
public class LazyText {
    /** 0 = intValue, 1 = count, 2 = text */
    int mode;
    volatile int intValue;
    volatile int count;
    volatile String text;

    /**
     * Render the current value as text and switch to mode 2 so the text is kept.
     */
    public String render() {
        // Every mode first turns its value into a string.
        String s = "";
        if (this.mode == 0) {
            s = new StringBuffer().append(s).append(this.intValue).toString();
        }
        else if (this.mode == 1) {
            s = new StringBuffer().append(s).append(this.count).toString();
        }
        else if (this.mode == 2) {
            s = new StringBuffer().append(s).append(this.text).toString();
        }
        // After the first render the text is kept, and later changes to intValue or count no
        // longer show.
        this.mode = 2;
        this.text = s;
        return s;
    }
}
