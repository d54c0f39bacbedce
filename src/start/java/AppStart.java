/*
 * Drives one run of the app inside a single test. Each screen is followed only after its posted
 * work, dialogs and permission prompts have been handled, because the next screen is read from the
 * queue of activities that screen started. The walk ends after 8 screens, or when a screen starts
 * nothing, cannot be found or throws while starting. The local server is stopped in every case.
 */
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubs.server.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (mvn -Pstart test): runs the app in Robolectric as a new user would. It
 * starts the local server stand-in, points the app's server settings at it, creates the
 * application, starts the launcher, follows each screen that the running app starts, prints each
 * screen's visible texts and writes a PNG of its window (target/screens) where graphics allow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The address is read back from baseUrl() rather than built from the argument.
        LocalServer server = LocalServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // This call has to follow getApplication. pointSettingsAt dereferences cloudConfig and
            // the "default" DrmInfo, which NlpiApplication.onCreate creates, so it would fail
            // without them. It also overwrites the resource values that onCreate wrote.
            pointSettingsAt(server.baseUrl());
            // As an install does: the normal permissions of the manifest are granted, the others wait for the user.
            shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                    "android.permission.HIDE_OVERLAY_WINDOWS");
            System.out.println("server stand-in: " + server.baseUrl());
            System.out.println("application: " + app.getClass().getName());

            // The first activity matching the launcher intent is taken as the start screen, and
            // found.get(0) throws if the manifest has none.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            Intent intent = new Intent(launch).setComponent(new ComponentName(app, found.get(0).activityInfo.name));
            for (int screen = 1; intent != null && screen <= 8; screen++) {
                String name = intent.getComponent().getClassName();
                System.out.println("screen " + screen + ": " + name);
                Class<?> cls;
                try {
                    cls = Class.forName(name);
                } catch (ClassNotFoundException e) {
                    System.out.println("  " + name + " is not in the build yet; start intent: " + intent);
                    break;
                }
                Activity activity;
                try {
                    // setup() runs the create, start and resume steps. A throw in any of them ends
                    // the walk after printing its trace.
                    activity = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
                } catch (Throwable e) {
                    System.out.println("  " + name + " stopped while starting:");
                    e.printStackTrace(System.out);
                    break;
                }
                // Advances the main looper by ten seconds, so delayed posts such as the splash
                // screen's 1500 ms one run before the screen is inspected.
                ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
                answerAsANewUser(activity);
                printTexts(activity.getWindow().getDecorView(), "  ");
                writePng(activity, screen);
                // Idles again, so starts caused by the answered dialogs and permissions are queued
                // before the queue is read.
                ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
                // getNextStartedActivity removes each intent it returns, so the loop skips past
                // intents that have no component.
                intent = shadowOf(activity).getNextStartedActivity();
                // The system's permission screen (answered above) is not one of the app's.
                while (intent != null && intent.getComponent() == null) {
                    intent = shadowOf(activity).getNextStartedActivity();
                }
                System.out.println("  finishing: " + activity.isFinishing() + ", starts: " + intent);
            }
        } finally {
            // Runs in finally, so the server is stopped even when the walk throws.
            server.stop();
        }
    }

    /** Points the app's server settings at the local stand-in. */
    static void pointSettingsAt(String baseUrl) {
        tw.edu.fenveza.reader.NlpiApplication.cloudConfig.cloudService = baseUrl + "/cloud/";
        config.ServerConfig.baseUrl = baseUrl;
        config.ServerConfig.connectivityUrl = baseUrl + "/connectivity";
        config.ServerConfig.readingRecordUrl = baseUrl + "/reading_record/send";
        config.ServerConfig.announcementUrl = baseUrl + "/ebookservice/announcement";
        ((com.jaltetix.drm.agent.domain.DrmInfo) com.ralrelix.domain.AppConfig.drmInfoMap.get("default")).serverUrl = baseUrl;
    }

    /**
     * What a new user does on a screen: reads each dialog it shows and taps its confirm button, and
     * answers the system's permission request with Allow.
     */
    private static void answerAsANewUser(Activity activity) {
        // Remembers the request it last answered, because getLastRequestedPermission keeps
        // returning the same request, which would otherwise be answered again on every step. The
        // loop is capped at five steps.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest answered = null;
        for (int step = 0; step < 5; step++) {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog:");
                printTexts(dialog.getWindow().getDecorView(), "    ");
                if (dialog instanceof android.app.AlertDialog) {
                    android.widget.Button ok = ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
                    System.out.println("    taps: " + ok.getText());
                    ok.performClick();
                } else {
                    // Only AlertDialogs have a positive button to tap, so any other dialog ends
                    // the answering.
                    break;
                }
            } else {
                org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request == null || request == answered) {
                    break;
                }
                answered = request;
                System.out.println("  the system asks for " + String.join(", ", request.requestedPermissions) + ": Allow");
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                // The array holds zeros, and zero is PERMISSION_GRANTED, so every requested
                // permission is reported as granted.
                int[] results = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    private static void printTexts(View view, String indent) {
        // INVISIBLE and GONE views are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their labels print too, while empty
        // texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void writePng(Activity activity, int screen) {
        // If the property is unset, the parent is null and the file name is resolved against the
        // working directory.
        String dir = System.getProperty("start.png");
        try {
            View root = activity.getWindow().getDecorView();
            // Lays the window out at a fixed 480 by 800 pixels, whatever size the emulated device
            // has.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(dir, "screen" + screen + "-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + file);
        } catch (Throwable e) {
            System.out.println("  no picture on this machine: " + e);
        }
    }
}
