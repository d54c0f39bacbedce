/*
 * Returns the current time in milliseconds from the clock chosen at construction: time since boot
 * for type 0, and wall-clock time for any other type.
 */
package app.time;

import android.os.SystemClock;

public final class ClockSource {

    public final int clockType;


    /**
     * 创建Clock Source
     */
    public ClockSource(int clockType) {
        this.clockType = clockType;
    }


    public long now() {
        switch (clockType) {
            case 0:
                return SystemClock.elapsedRealtime();//使用当前系统启动至此刻的时间,包含休眠时间
            default:
                return System.currentTimeMillis();
        }
    }
}
