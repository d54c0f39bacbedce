package app.zalnetor.ui;

import android.os.Process;

import drm.rights.Callback;

/**
 * Runs after the local data reset from the settings panel: with the database, preferences and
 * book folders gone, the app process ends so the next start begins clean.
 */
public final class ResetCompletionListener implements Callback {
    @Override
    public final void run() {
        Process.killProcess(Process.myPid());
    }
}
