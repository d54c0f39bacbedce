package store.ui;

import static org.junit.Assert.assertEquals;

import app.storage.SyncDatabase;
import app.store.ui.StoreTestSupport;
import com.ralrelix.domain.DrmContent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's favourites: the pinned library and the ones the user chose, from the saved directory. */
@RunWith(RobolectricTestRunner.class)
public class StoreListControllerTest {
    private StoreTestSupport support;
    private StoreListController drawer;

    @Before
    public void setUp() throws Exception {
        support = new StoreTestSupport();
        support.saveDirectory();
        drawer = new StoreListController();
        drawer.entranceDao = new SyncDatabase(9);
        drawer.adapter = new FavoriteAdapter(support.app);
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    private List<String> vendors() {
        List<String> vendors = new ArrayList<>();
        for (Object item : drawer.adapter.items) {
            vendors.add(((DrmContent) item).drmKey);
        }
        return vendors;
    }

    @Test
    public void pinnedLibraryComesFirstAndDisabledOnesStayOut() {
        support.select("harbor");
        support.select("campus");
        support.select("closed"); // chosen once, but the directory now disables it

        drawer.reloadList();

        // "Demo Library" is pinned: first, though "Campus Library" sorts before it.
        assertEquals(List.of("demo", "campus", "harbor"), vendors());
    }
}
