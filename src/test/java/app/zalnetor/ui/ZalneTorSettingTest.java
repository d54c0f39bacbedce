/*
 * Drives the shelf's settings panel through its space, version, auto-sync, licence, storage-folder
 * and reset actions. Setup starts a local server, logs the fixture into it, opens the shelf and
 * calls onClickSetting, so each test begins with the panel open; teardown stops the server.
 * Confirmations are pressed on the latest shadow alert dialog and then the main looper is idled,
 * so work posted back to the main thread has run before files and preferences are checked.
 */
package app.zalnetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import app.zalnetor.ShelfFixture;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.zalnetor.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import stubs.server.LocalServer;
import tw.edu.fenveza.reader.StoreZalneTorActivity;

/** The shelf's settings panel. */
@RunWith(RobolectricTestRunner.class)
public class ZalneTorSettingTest {
    private LocalServer server;
    private StoreZalneTorActivity shelf;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        ShelfFixture.loggedIn(server.baseUrl());
        shelf = ShelfFixture.openShelf();
        shelf.onClickSetting(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void panelShowsSpaceVersionLicencesAndKeepsTheAutoSyncSwitch() {
        assertEquals(View.VISIBLE, shelf.settingsPanel.getVisibility());
        String space = text(R.id.asset_setting_space);
        // Only the unit of the free space is checked, because the figure depends on the machine
        // running the test.
        assertTrue(space, space.endsWith(" MB") || space.endsWith(" GB"));
        assertEquals("1.0 (1)", text(R.id.asset_setting_version));

        Switch autoSync = shelf.findViewById(R.id.auto_sync_switch);
        // Auto sync starts on. One click must turn it off: the check reads "isAutoSync" with true
        // as the fallback, so a key that was never written would fail it.
        assertTrue(autoSync.isChecked());
        autoSync.performClick();
        assertFalse(shelf.getSharedPreferences("asset_box_setting", 0).getBoolean("isAutoSync", true));

        // The licences page lists the shipped licence files; a tap shows one.
        shelf.findViewById(R.id.about_open_source).performClick();
        // Opening the licences hides the main layout, and the list is then looked up in the detail
        // layout.
        assertEquals(View.GONE, shelf.settingsPresenter.mainLayout.getVisibility());
        ViewGroup licences = shelf.settingsPresenter.detailLayout.findViewById(R.id.asset_setting_open_source_list);
        TextView glide = null;
        // Every child is scanned for the entry titled Glide. If none matches, glide stays null and
        // the click below throws, which fails the test.
        for (int i = 0; i < licences.getChildCount(); i++) {
            if ("Glide".equals(((TextView) licences.getChildAt(i)).getText().toString())) {
                glide = (TextView) licences.getChildAt(i);
            }
        }
        glide.performClick();
        // After the tap the text must start with the title and two newlines and be longer than 12
        // characters; "Glide\n\n" is 7 characters, so at least 6 characters of licence text must
        // follow.
        assertTrue(glide.getText().toString(), glide.getText().toString().startsWith("Glide\n\n") && glide.getText().length() > 12);
    }

    @Test
    public void storageFolderMovesTheBooksToTheMemoryCard() throws Exception {
        // A downloaded book's folder: its files and the DRM folder.
        for (String name : new String[]{"mimetype", "META-INF/container.xml", "JALTETIX/000.jpg"}) {
            // Three three-byte files are written under demo/u1/a1 in the current app folder,
            // including the JALTETIX folder, so the move has real files to copy.
            File file = new File(AppConfig.appFolderPath, "demo/u1/a1/" + name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
        File book = new File(AppConfig.appFolderPath, "demo/u1/a1/JALTETIX/000.jpg");
        // A device with a memory card: the path the shelf found for it.
        File card = Files.createTempDirectory("card").toFile();
        // The presenter's card path is set to a temporary directory, so the memory-card row has a
        // target and is shown.
        shelf.settingsPresenter.sdCardPath = card.getAbsolutePath();

        shelf.findViewById(R.id.asset_setting_folder).performClick();
        View sdRow = shelf.settingsPresenter.detailLayout.findViewById(R.id.box_folder_sd);
        assertEquals(View.VISIBLE, sdRow.getVisibility());
        sdRow.performClick();
        // This confirms the move, and the looper is then idled so the copy's result reaches the
        // main thread.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The saved card folder ends in a slash, and the app folder becomes HyReader3/ under it.
        // The book must exist at its new place and be gone from the old one.
        assertEquals(card.getAbsolutePath() + "/", shelf.getSharedPreferences("sdcard_folder", 0).getString("sdcard_folder", ""));
        assertEquals(card.getAbsolutePath() + "/HyReader3/", AppConfig.appFolderPath);
        assertTrue(new File(card, "HyReader3/demo/u1/a1/JALTETIX/000.jpg").exists());
        assertFalse(book.exists());
        // The last dialog shown must carry the copying-success message.
        assertEquals(shelf.getString(R.string.asset_box_folder_copying_success), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void resetClearsSettingsAndFilesThenEndsTheProcess() throws Exception {
        // A filter preference and a book file are created so the reset has both settings and files
        // to clear.
        shelf.getSharedPreferences("FILTER_FORMAT", 0).edit().putBoolean("Epub", true).commit();
        File book = new File(AppConfig.appFolderPath, "demo/u1/a1/JALTETIX/000.jpg");
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), new byte[]{1});

        shelf.findViewById(R.id.asset_setting_recover).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(shelf.getSharedPreferences("FILTER_FORMAT", 0).contains("Epub"));
        assertFalse(book.exists());
        // ShadowProcess records the kill of the current pid instead of ending the test JVM, so the
        // kill can be asserted here.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private String text(int id) {
        return ((TextView) shelf.findViewById(id)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        // Reads the dialog's text through the platform's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
