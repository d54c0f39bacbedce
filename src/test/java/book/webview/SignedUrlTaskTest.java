package book.webview;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tw.com.jaltetix.storeassetract.login.AccountTestSupport.waitFor;

import com.bumptech.glide.d_2;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DrmContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.jaltetix.storeassetract.login.AccountTestSupport;
import tw.edu.fenveza.reader.StoreAssetRactActivity;

/** Read online: the signed ticket is built from hidden strings, so the page opens with no address. */
@RunWith(RobolectricTestRunner.class)
public class SignedUrlTaskTest {
    private AccountTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new AccountTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void readOnlineStopsAtTheTicketsHiddenStrings() throws Exception {
        DrmContent demo = support.library("demo");
        AccountTestSupport.loggedIn(demo, "reader1", "pw1", "u1", "s1");
        StoreAssetRactActivity store = support.store(demo);
        AssetMeta book = new AssetMeta();
        book.setUuid("a1");
        book.setId("b001");
        store.openAssetDetail(book);
        // The ticket's time format (e_2.c(6)) and then its cipher (e_2.c(5)) are hidden: no address is made.
        assertTrue(waitFor(() -> store.getFragmentManager().findFragmentByTag(d_2.k(6, "")) != null));
        assertNull(((WebDialogFragment) store.getFragmentManager().findFragmentByTag(d_2.k(6, ""))).url);
    }
}
