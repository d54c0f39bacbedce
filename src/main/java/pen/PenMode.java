package pen;

/**
 * The pen's stroke style: a free curve or a straight line. value is what the PenMark table's
 * penStyle column and the reader's pen-style preference hold.
 */
public enum PenMode {
    CURVE(0),
    STRAIGHT(1);

    public final int value;

    PenMode(int value) {
        this.value = value;
    }

    /** Any stored value other than STRAIGHT's gives CURVE. */
    public static PenMode getPenStyle(int value) {
        return value == STRAIGHT.value ? STRAIGHT : CURVE;
    }
}
