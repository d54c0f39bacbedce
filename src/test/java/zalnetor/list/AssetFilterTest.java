/*
 * Checks that AssetFilter, built over a Context, reads its options from three SharedPreferences
 * files, and that filterAssets trims the list it is given in place. Only assets that pass every
 * group with a flag set remain. The pdf format flag is read and then removed from its file.
 */
package zalnetor.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.zalnetor.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetFilterTest {
    /**
     * A minimal Asset with only its type and epub download status set; the expected result below
     * depends on just these two.
     */
    private static Asset asset(String type, DownloadStatus epub) {
        Asset asset = new Asset();
        asset.setType(type);
        asset.setEpubDownloadStatus(epub);
        return asset;
    }

    /**
     * Turns one option on under the resource string's text, not its id. commit writes
     * synchronously, so the filter built afterwards sees the value.
     */
    private static void set(Context context, String prefs, int key) {
        context.getSharedPreferences(prefs, 0).edit().putBoolean(context.getString(key), true).commit();
    }

    @Test
    public void eachGroupWithAFlagSetKeepsOnlyItsCategories() {
        Context context = RuntimeEnvironment.getApplication();
        set(context, "FILTER_TYPE", R.string.filter_book);
        set(context, "FILTER_DOWNLOAD", R.string.filter_downloaded);
        // The pdf flag is never kept: it is read, then cleared.
        set(context, "FILTER_FORMAT", R.string.filter_pdf);
        Asset book = asset("book", DownloadStatus.COMPLETED);
        Asset magazine = asset("magazine", DownloadStatus.COMPLETED);
        // The magazine fails the book type flag and this one, with status NOUSE, fails the
        // downloaded flag, so only book should be left.
        Asset notDownloaded = asset("book", DownloadStatus.NOUSE);
        ArrayList<AssetBase> shelf = new ArrayList<>(Arrays.asList(book, magazine, notDownloaded));

        AssetFilter filter = new AssetFilter(context);
        filter.filterAssets(shelf);

        assertEquals(Arrays.asList(book), shelf);
        // The type and download flags still count as active even though filterPdf ends false and
        // its key is gone from FILTER_FORMAT.
        assertTrue(filter.hasActiveFilter());
        assertFalse(filter.filterPdf);
        assertFalse(context.getSharedPreferences("FILTER_FORMAT", 0).contains(context.getString(R.string.filter_pdf)));
    }
}
