/*
 * Opens the trial preview reader on a six-page book whose trial allows two pages. The test checks
 * that the reader stops at the free-reading end and that going back finishes it and opens the
 * store. The temporary folder rule gives each test its own book directory, and HiddenSteps are
 * cleared after each test.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.bumptech.glide.e_2;
import com.ralrelix.assetreader.R;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.Trial;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readers.HandedIntent;
import readers.HiddenSteps;
import readers.PageBook;
import readers.PageReaders;
import tw.edu.fenveza.reader.PreviewJaltetixReaderActivity;
import tw.edu.fenveza.reader.StoreAssetRactActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseReaderActivityTest {
    @org.junit.After
    public void handOnNothingMore() {
        // Clearing after each test keeps values handed on for one test from reaching the next one.
        readers.HiddenSteps.clear();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void trialPreviewStopsAtItsPageLimitAndGoesBackToTheStore() throws Exception {
        PageReaders.signedIn();
        PageBook book = new PageBook(folder.newFolder("book"), 6, "none", -1);
        Trial trial = new Trial();
        // The trial limit is given as the string "2". With the six-page book this gives 3 pager
        // slots: two free pages plus the free-end page.
        trial.setPage("2");
        book.asset.setTrial(trial);
        book.asset.setNonepubDownloadStatus(DownloadStatus.UN_DOWNLOAD);
        PreviewJaltetixReaderActivity reader = PageReaders.open(PreviewJaltetixReaderActivity.class, book, true).get();

        // Two free pages, then the free-reading end.
        assertEquals(3, reader.pageCount);
        // The flow button is expected to be hidden in the trial reader.
        assertEquals(View.GONE, reader.findViewById(R.id.reader_flow_btn).getVisibility());
        // Index 2 is the third slot, the free-end page, and going there shows freeEndLayout.
        reader.pager.setCurrentItem(2, false);
        assertEquals(View.VISIBLE, reader.freeEndLayout.getVisibility());
        // Request code 100 comes back with RESULT_OK and the value "4". The pager must stay at 2,
        // so the result does not take the reader past its free limit.
        reader.onActivityResult(100, Activity.RESULT_OK, new android.content.Intent().putExtra(e_2.c(4, ""), "4"));
        assertEquals(2, reader.pager.getCurrentItem());

        // This boolean preference is written as false before back is pressed; back must then
        // finish the reader and start StoreAssetRactActivity.
        reader.globalPrefs.edit().putBoolean(e_2.c(25, ""), false).commit();
        reader.findViewById(R.id.reader_back_btn).performClick();
        assertTrue(reader.isFinishing());
        assertEquals(StoreAssetRactActivity.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }
}
