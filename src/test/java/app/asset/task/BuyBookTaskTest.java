/*
 * Checks that opening a book from the store first asks for a login, then opens the library's buy
 * page. The test calls openAsset twice on the same store and library. Before any account exists,
 * only the common_login_first alert appears. After AccountTestSupport.loggedIn stores the
 * credentials, a BuyBookDialog is added under the tag "BUY_BOOK_DIALOG_FRAGMENT" and its web view
 * loads appBuyBook.jsp on the support's server.
 */
package app.asset.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.jaltetix.storeassetract.login.AccountTestSupport.waitFor;

import app.store.ui.BuyBookDialog;

import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DrmContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import tw.com.jaltetix.r00.storeassetract.R;
import tw.com.jaltetix.storeassetract.login.AccountTestSupport;
import tw.edu.fenveza.reader.StoreAssetRactActivity;

/** Buy or get a book: the library's server time, then its buy page with the app's request. */
@RunWith(RobolectricTestRunner.class)
public class BuyBookTaskTest {
    /**
     * Rebuilt before every test, so the library, store, app and server the test reads come from
     * that test's own support.
     */
    private AccountTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new AccountTestSupport();
    }

    @After
    public void tearDown() {
        // JUnit runs @After methods even when the test fails, so the support is stopped either
        // way.
        support.stop();
    }

    @Test
    public void buyOpensTheLibrarysBuyPageOnceLoggedIn() throws Exception {
        DrmContent demo = support.library("demo");
        StoreAssetRactActivity store = support.store(demo);
        AssetMeta book = new AssetMeta();
        book.setUuid("a1");
        book.setId("b001");

        store.openAsset(book, demo);
        // The whole message is compared, so the library's display name has to be exactly "Demo
        // Library".
        assertEquals(support.app.getString(R.string.common_login_first, "Demo Library"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        AccountTestSupport.loggedIn(demo, "reader1", "pw1", "u1", "s1");
        store.openAsset(book, demo);
        // The dialog is added after openAsset returns, so waitFor polls for the tag; the assertion
        // fails if waitFor gives up first.
        assertTrue(waitFor(() -> store.getFragmentManager().findFragmentByTag("BUY_BOOK_DIALOG_FRAGMENT") != null));
        // Runs the tasks posted to the main thread before the dialog's url and webView fields are
        // read.
        ShadowLooper.idleMainLooper();
        BuyBookDialog buy = (BuyBookDialog) store.getFragmentManager().findFragmentByTag("BUY_BOOK_DIALOG_FRAGMENT");
        // Only the text up to "data=" is fixed; the request after it is not compared, and the url
        // is the failure message.
        assertTrue(buy.url, buy.url.startsWith(support.server.baseUrl() + "/libraries/demo/home/service/appBuyBook.jsp?data="));
        // The web view's last loaded url proves the page was actually loaded, not just built.
        assertEquals(buy.url, shadowOf(buy.webView).getLastLoadedUrl());
    }
}
