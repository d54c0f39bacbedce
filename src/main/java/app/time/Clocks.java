package app.time;

import util.pool.Variant;

public abstract class Clocks {

    public static final Variant elapsedClock = new Variant(5);

    public static final Variant wallClock = new Variant(6);
}
