/*
 * Opens the shelf twice with one borrowed book. The first opening must show exactly one
 * TapTargetView overlay and store "shown" under showBorrowedTagDemo in the Box preferences. The
 * second opening, even after the borrowed tab is clicked, must show none.
 */
package app.zalnetor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServer;
import tw.edu.fenveza.reader.StoreZalneTorActivity;

/** The tab tutorial overlay: shown on the first visit, not again. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTutorialTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        ShelfFixture.loggedIn(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void borrowedTabTutorialIsShownOnce() {
        long now = System.currentTimeMillis() / 1000L;
        ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 3600, now + 86400 * 2);

        StoreZalneTorActivity first = ShelfFixture.openShelf();
        assertEquals(1, overlays(first.getWindow().getDecorView()));
        // This stored flag is what the second opening reads to skip the overlay.
        assertEquals("shown", first.getSharedPreferences("Box", 0).getString("showBorrowedTagDemo", ""));

        StoreZalneTorActivity second = ShelfFixture.openShelf();
        // Clicking the borrowed tab again checks that the tab does not bring the tutorial back
        // either.
        second.onClickBorrowedTab(null);
        assertEquals(0, overlays(second.getWindow().getDecorView()));
    }

    /**
     * Counts TapTargetViews by walking down the view tree. It stops at a TapTargetView without
     * looking inside, so each overlay counts once.
     */
    private static int overlays(View view) {
        if (view instanceof TapTargetView) {
            return 1;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += overlays(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
