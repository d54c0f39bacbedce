/*
 * Checks under Robolectric that the flow reader finishes when it is opened on an empty book folder
 * and gets the back key. The activity runs through its full setup lifecycle before the key
 * arrives.
 */
package app.reader2;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.bumptech.glide.TextCodec;
import com.ralrelix.assetreader.util.TestDRMHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import readers.HandedIntent;
import readers.PageBook;
import tw.edu.fenveza.reader.RalrelixFlowReaderActivity;

@RunWith(RobolectricTestRunner.class)
public class ReaderBaseActivityTest {
    @org.junit.After
    public void handOnNothingMore() {
        // Resets readers.HiddenSteps after every test, so what one test leaves there cannot reach
        // the next test run in the same JVM.
        readers.HiddenSteps.clear();
    }

    /**
     * Each test gets a new directory that is deleted afterwards, so the book root starts empty.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void backOnABookWithoutItsPublicationClosesTheReader() throws Exception {
        // A downloaded book's folder that holds no container or OPF: the publication reads as none.
        String bookRoot = folder.newFolder("book").getPath() + "/";
        // What a starter hands the flow reader, under the keys the reader reads.
        RalrelixFlowReaderActivity reader = Robolectric.buildActivity(RalrelixFlowReaderActivity.class,
                new HandedIntent(RalrelixFlowReaderActivity.class, TextCodec.decode(473, ""), bookRoot,
                        TextCodec.decode(4, ""), PageBook.asset("b1", "application/phej"),
                        TextCodec.decode(183, ""), new TestDRMHelper())).setup().get();
        // Only a key-down is sent, so the assertion depends on onKeyDown by itself starting
        // finish().
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(reader.isFinishing());
    }
}
