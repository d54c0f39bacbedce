/*
 * Pairs an int code with a display label. The position field is mutable and set after
 * construction.
 */
package app.zalnetor;

public final class LabelledCode
{
    public final int code;
    public final CharSequence label;
    public int position;

    public LabelledCode(int val, String label) {
        this.code = val;
        this.label = label;
    }
}
