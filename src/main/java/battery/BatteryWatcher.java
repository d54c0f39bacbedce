package battery;

import android.os.Handler;

/**
 * Tracks whether the device runs on battery. ActionReceiver (kind 4) posts each
 * ACTION_BATTERY_CHANGED reading to this watcher's handler.
 */
public final class BatteryWatcher {
    public final Handler handler;
    public boolean onBattery;

    public BatteryWatcher(Handler handler) {
        this.handler = handler;
    }
}
