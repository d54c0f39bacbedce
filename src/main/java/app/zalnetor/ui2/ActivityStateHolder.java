/*
 * Lets callers ask whether the activity behind them has already been closed.
 */
package app.zalnetor.ui2;

public interface ActivityStateHolder {
    boolean isActivityClosed();
}
