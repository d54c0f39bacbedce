/*
 * A five-second countdown that ticks once per second. On each tick it writes the seconds left into
 * the holder popup's timer label. When it finishes, it re-enables that label at full opacity and
 * sets its final text.
 */
package app.syncconflict;

import com.ralrelix.assetreader.R;
import android.os.CountDownTimer;


public final class InterruptCountDown extends CountDownTimer {
    public final SyncProgressPopup holder;

    public InterruptCountDown(SyncProgressPopup holder) {
        super(5000, 1000);
        this.holder = holder;
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        this.holder.timerView.setEnabled(true);
        this.holder.timerView.setAlpha(1.0f);
        this.holder.timerView.setText(this.holder.context.getString(R.string.cloud_sync_interrupt_back));
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long time) {
        // time is in milliseconds left, and integer division gives whole seconds, so 3999 ms shows
        // 3.
        this.holder.timerView.setText(this.holder.context.getString(R.string.cloud_sync_interrupt_back_timer, String.valueOf(time / 1000)));
    }
}
