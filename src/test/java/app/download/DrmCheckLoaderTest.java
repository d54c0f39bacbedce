/*
 * Checks the device check that runs before reading and how the reader reacts to it. setUp logs in
 * against a local server, stores a book lent from now for one day and looks up the "demo" library.
 * The first test runs the loader synchronously and hands the finished loader to a reader's
 * onLoadFinished. It checks that no alert appears and that a rebuilt registry still finds the
 * library. The second points the connectivity check at a path the server does not serve, then
 * gives the book the free-edition vendor; both loaders end blocked.
 */
package app.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.prepare.ReaderPrepareView;

import app.storage.SyncDatabase;
import app.zalnetor.ShelfFixture;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;

import config.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.LocalServer;
import tw.edu.fenveza.reader.RalrelixFrontEpubActivity;

/** The device check before reading, and what the reader does with it. */
@RunWith(RobolectricTestRunner.class)
public class DrmCheckLoaderTest {
    private LocalServer server;
    private Asset book;
    private DrmContent library;
    /**
     * The Robolectric application, used as the loader's context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        ShelfFixture.loggedIn(server.baseUrl());
        long now = System.currentTimeMillis() / 1000L;
        book = new SyncDatabase(4).findAsset(ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now, now + 86400), null);
        library = EntranceRegistry.getInstance().findById("demo");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutACertificateTheDeviceCannotBeAskedAndTheReaderCarriesOn() {
        DrmCheckLoader check = new DrmCheckLoader(context, library.drmHelper, book);
        // Called directly, so the check runs on the test thread with no LoaderManager involved.
        check.loadInBackground();
        // The device request cannot be signed (the licence server gave no certificate): the check cannot be made,
        // which blocks the invalidation, so the reader keeps the library signed in.
        assertTrue(check.checkedOnline);
        assertTrue(check.blocked);

        // get() returns the activity without running its lifecycle, so the fields the reader needs
        // are set by hand below.
        RalrelixFrontEpubActivity reader = Robolectric.buildActivity(RalrelixFrontEpubActivity.class).get();
        // The reader as the shelf's hand-on starts it: with the book and its prepare view.
        reader.asset = book;
        reader.prepareView = new ReaderPrepareView(reader, reader);
        // registerListener gives the loader the id 5 and a listener that does nothing, as a
        // LoaderManager would before delivering.
        check.registerListener(5, (loader, data) -> { });
        reader.onLoadFinished(check, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Clearing the static instance makes getInstance build a new registry; the lookup shows
        // the library is still found after that.
        EntranceRegistry.instance = null;
        assertNotNull(EntranceRegistry.getInstance().findById("demo"));
    }

    @Test
    public void offlineAndFreeBooksAreBlockedWithoutAsking() {
        // A path the local server does not serve, so the connectivity check fails.
        ServerConfig.connectivityUrl = server.baseUrl() + "/not-there";
        DrmCheckLoader offline = new DrmCheckLoader(context, library.drmHelper, book);
        offline.loadInBackground();
        assertFalse(offline.checkedOnline);
        assertTrue(offline.blocked);

        // Only the in-memory book changes; the stored row is not updated.
        book.setVendor(AppConfig.freeEdition);
        DrmCheckLoader free = new DrmCheckLoader(context, library.drmHelper, book);
        free.loadInBackground();
        assertTrue(free.blocked);
    }
}
