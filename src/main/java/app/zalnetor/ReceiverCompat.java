/*
 * Collects one-line static wrappers for platform calls from newer API levels: receiver
 * registration with an export flag, JobScheduler work items and the JobServiceEngine binder,
 * TextView auto-size and font variation, and Configuration.colorMode. Each method passes its
 * arguments straight to a single platform call.
 */
package app.zalnetor;

import app.store.ui.StoreActivity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import background.TaskLaunchReceiver;

import tw.edu.fenveza.reader.NlpiApplication;

public abstract class ReceiverCompat {
    public static void registerAppReceiver(NlpiApplication app, TaskLaunchReceiver taskLaunchReceiver, IntentFilter filter) {
        // The only registration here marked RECEIVER_EXPORTED, so taskLaunchReceiver can also get
        // broadcasts from other apps. Every other method uses RECEIVER_NOT_EXPORTED.
        app.registerReceiver(taskLaunchReceiver, filter, Context.RECEIVER_EXPORTED);
    }
    public static IBinder getJobBinder(android.app.job.JobServiceEngine engine) {
        return engine.getBinder();
    }
    public static void registerActivityActionReceiver(ZalneTorActivity a, ActionReceiver receiver, IntentFilter filter) {
        a.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
    public static void registerActivityReceiver(ZalneTorActivity a, BroadcastReceiver receiver, IntentFilter filter) {
        a.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
    /**
     * Queues item as work for the job described by info, creating the job or adding to an existing
     * one.
     */
    public static void enqueueJobItem(JobScheduler scheduler, JobInfo info, JobWorkItem item) {
        scheduler.enqueue(info, item);
    }
    public static void registerFragmentReceiver(StoreActivity a, BroadcastReceiver b, IntentFilter filter) {
        a.registerReceiver(b, filter, Context.RECEIVER_NOT_EXPORTED);
    }
    public static void registerContextReceiver(Context ctx, BroadcastReceiver receiver, IntentFilter filter) {
        ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
    public static void setConfigColorMode(Configuration configuration, int colorMode) {
        // colorMode packs the wide-colour-gamut and HDR bits of the configuration.
        configuration.colorMode = colorMode;
    }
    public static void setAutoSizeUniform(TextView tv, int min, int max, int step) {
        // min, max and step are read as pixels because the unit is COMPLEX_UNIT_PX.
        tv.setAutoSizeTextTypeUniformWithConfiguration(min, max, step, TypedValue.COMPLEX_UNIT_PX);
    }
    public static void setAutoSizePresets(TextView tv, int[] sizes) {
        // Each preset size is likewise in pixels.
        tv.setAutoSizeTextTypeUniformWithPresetSizes(sizes, TypedValue.COMPLEX_UNIT_PX);
    }
    public static JobWorkItem newJobWorkItem(Intent intent) {
        return new JobWorkItem(intent);
    }
    public static void setFontVariation(TextView tv, String variation) {
        // variation is a CSS-style font-variation-settings string, for example "'wght' 700".
        tv.setFontVariationSettings(variation);
    }
}
