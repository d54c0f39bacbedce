/*
 * Checks that reading totals saved in the local database are summed into the settings panel's
 * hours line and split per library in the statistics dialog. Each test starts a local server, logs
 * the shelf fixture into it and stops the server afterwards. The total helper writes one row per
 * library before the shelf is opened, so the panel has them on its first display.
 */
package app.zalnetor.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.SyncDatabase;
import app.zalnetor.ShelfFixture;

import com.ralrelix.domain.ReadingTotal;
import com.ralrelix.zalnetor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;
import tw.edu.fenveza.reader.StoreZalneTorActivity;

/** The reading statistics dialog over the ReadingTotal rows that the reading-record sync saves. */
@RunWith(RobolectricTestRunner.class)
public class ReadingStatisticsDialogTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the fixture is then pointed at whatever
        // base URL that gives.
        server = LocalServer.start(0);
        ShelfFixture.loggedIn(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dialogSumsTheHoursAndListsEachLibrary() {
        // 5400 s plus 1800 s is 7200 s, which the panel shows as "2 hours" and the dialog as "2";
        // Demo Library alone is 5400 / 3600 = 1.5.
        total("Demo Library", 5400);
        total("City Library", 1800);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        shelf.onClickSetting(null);
        assertEquals("2 hours", ((TextView) shelf.findViewById(R.id.txt_reading_total)).getText().toString());

        shelf.findViewById(R.id.reading_record_total).performClick();
        // The main looper is idled so the dialog fragment is added before it is looked up by its
        // tag.
        ShadowLooper.idleMainLooper();

        ReadingStatisticsDialog dialog = (ReadingStatisticsDialog) shelf.getFragmentManager().findFragmentByTag("ReadingStatisticsSettingDialog");
        assertEquals("2", dialog.deviceTotalText.getText().toString());
        RecyclerView libraries = dialog.libraryList;
        assertEquals(2, libraries.getAdapter().getItemCount());
        // The assertion expects the first list row to be Demo Library, which is the row inserted
        // first.
        TextView name = libraries.getChildAt(0).findViewById(R.id.txt_library);
        TextView hours = libraries.getChildAt(0).findViewById(R.id.txt_hours);
        assertEquals("Demo Library 1.5", name.getText() + " " + hours.getText());
    }

    private static void total(String library, long seconds) {
        ReadingTotal total = new ReadingTotal();
        total.newSData();
        // The row carries the fixture's vendor and user, the same ones the shelf is logged in
        // with, so that user's totals include it.
        total.setVendor(ShelfFixture.VENDOR);
        total.setUserId(ShelfFixture.USER);
        total.setLibrary(library);
        total.setTotals(seconds);
        new SyncDatabase(18).insertReadingTotal(total);
    }
}
