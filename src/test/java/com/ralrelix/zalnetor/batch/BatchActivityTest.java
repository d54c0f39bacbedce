/*
 * Drives the batch-manage screen end to end under Robolectric, against a local server started
 * before each test and stopped after it. The test seeds one lapsed loan and one current,
 * downloaded loan, opens the shelf, and follows the intent that the shelf's delete action starts
 * into BatchActivity. It then clears the expired list and the downloaded list in turn. Each delete
 * goes through a confirmation dialog: the test clicks its positive button, then idles the main
 * looper so queued work finishes before the database, the files and the adapter are checked.
 */
package com.ralrelix.zalnetor.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import app.storage.SyncDatabase;
import app.zalnetor.ShelfFixture;

import com.ralrelix.domain.DownloadStatus;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;
import tw.edu.fenveza.reader.StoreZalneTorActivity;

/** Batch manage, opened from the shelf: expired and downloaded lists, select, remove and delete. */
@RunWith(RobolectricTestRunner.class)
public class BatchActivityTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started with 0, and its actual address is read back through baseUrl for
        // the logged-in fixture.
        server = LocalServer.start(0);
        ShelfFixture.loggedIn(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void removesExpiredBooksAndDeletesDownloadedOnes() throws Exception {
        // Seconds since the epoch; the loan times below are offsets from it, with 86400 seconds to
        // a day.
        long now = System.currentTimeMillis() / 1000L;
        // Borrowed 30 days ago and ended a day ago, so this loan is expired.
        String lapsed = ShelfFixture.borrowed("a3", "Stars Tonight", "application/epub+zip", now - 86400 * 30, now - 86400);
        // Borrowed five days ago and due in five days, so this loan is current and appears only in
        // the downloaded list.
        String read = ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 86400 * 5, now + 86400 * 5);
        File folder = ShelfFixture.downloaded(read);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        shelf.onClickDelete(null);
        // The batch activity is built from the intent the shelf actually started, so it gets the
        // same extras.
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        BatchActivity batch = Robolectric.buildActivity(BatchActivity.class, intent).setup().get();

        // It opens on the expired list; delete with nothing selected does nothing.
        assertTrue(batch.expiredMode);
        assertEquals(1, batch.adapter.borrowedItems.size());
        // Clearing earlier dialogs lets the null check below prove that an empty delete shows
        // none.
        ShadowAlertDialog.reset();
        batch.onClickDeleteBtn(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Select-all picks the single expired book, and the counter text reflects that.
        batch.selectAllCheckBox.performClick();
        assertEquals("Selected 1 books", batch.currentSelectCountView.getText().toString());
        batch.onClickDeleteBtn(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The removed loan's record is gone from the database.
        assertNull(new SyncDatabase(4).findAsset(lapsed, null));
        assertEquals(0, batch.adapter.borrowedItems.size());

        // The downloaded list: tap the book, delete its files; the loan stays on the shelf.
        batch.onClickDownloadedBtn(null);
        assertEquals(1, batch.adapter.borrowedItems.size());
        ShadowLooper.idleMainLooper();
        // The book is tapped at adapter position 1. The idle before this lets the list lay out its
        // view holders, which findViewHolderForAdapterPosition needs.
        batch.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        batch.onClickDeleteBtn(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The loan record survives with its EPUB status back at UN_DOWNLOAD, while its files under
        // the download folder are gone.
        assertEquals(DownloadStatus.UN_DOWNLOAD, new SyncDatabase(4).findAsset(read, null).getEpubDownloadStatus());
        assertFalse(new File(folder, "JALTETIX/001.jpg").exists());
        assertEquals(0, batch.adapter.borrowedItems.size());
    }
}
