package app.store.ui;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tw.edu.fenveza.reader.StoreAssetRactActivity;

@RunWith(RobolectricTestRunner.class)
public class StoreProbeTest {
    @Test
    public void probe() throws Exception {
        StoreTestSupport s = new StoreTestSupport();
        s.saveDirectory();
        StoreAssetRactActivity a = s.startStore(new Intent());
        StoreTestSupport.waitFor(() -> false);
        System.out.println("PROBE library=" + (LibraryState.defaultLibrary == null ? null : LibraryState.defaultLibrary.drmKey) + " type=" + LibraryState.libraryId
            + " items=" + a.assetAdapter.items + " drawer=" + a.storeListController.adapter.items.size());
        s.stop();
    }
}
