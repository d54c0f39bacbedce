/*
 * Shared clock instances: elapsedClock counts from boot, and wallClock follows wall time.
 */
package app.time;

public abstract class Clocks {

    public static final ClockSource elapsedClock = new ClockSource(0);

    public static final ClockSource wallClock = new ClockSource(1);
}
