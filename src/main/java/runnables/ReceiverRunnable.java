package runnables;

import app.zalnetor.ActionReceiver;

import battery.BatteryWatcher;

/**
 * Hands a broadcast's result on to the receiver's target, on the target's thread. Kind 2: the
 * battery reading for a BatteryWatcher.
 */
public final class ReceiverRunnable implements Runnable {
    public final ActionReceiver receiver;
    public final boolean value;
    public final int kind;

    public ReceiverRunnable(ActionReceiver receiver, boolean value, int kind) {
        this.receiver = receiver;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 2) {
            ((BatteryWatcher) this.receiver.target).onBattery = this.value;
        }
    }
}
