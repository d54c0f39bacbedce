package app.reader3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.bumptech.glide.d_2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import readers.HandedIntent;
import readers.HiddenSteps;
import readers.PageBook;
import readers.PageReaders;
import tw.edu.fenveza.reader.RalrelixReaderActivity;
import tw.edu.fenveza.reader.RalrelixVerticalViewPagerFlowActivity;

@RunWith(RobolectricTestRunner.class)
public class ReaderFlowActivityTest {
    @org.junit.After
    public void handOnNothingMore() {
        readers.HiddenSteps.clear();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void flowButtonShowsThePagesOneUnderAnotherAndBackReturnsToThePageReader() throws Exception {
        PageReaders.signedIn();
        PageBook book = new PageBook(folder.newFolder("book"), 4, "none", -1);
        RalrelixReaderActivity reader = PageReaders.open(RalrelixReaderActivity.class, book, false).get();
        reader.findViewById(com.ralrelix.assetreader.R.id.reader_flow_btn).performClick();
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(RalrelixVerticalViewPagerFlowActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(reader.isFinishing());

        // Behind the hidden keys: the flow reader gets what the page reader put.
        RalrelixVerticalViewPagerFlowActivity flow = Robolectric.buildActivity(RalrelixVerticalViewPagerFlowActivity.class,
                new HandedIntent(RalrelixVerticalViewPagerFlowActivity.class,
                        d_2.k(20, "vzy|Hxns"), started.getExtras().get(d_2.k(19, "")),
                        d_2.k(1175, "vkj\u007fo"), started.getExtras().get(d_2.k(4, "")),
                        d_2.k(107, "/> \u0006*<!7!"), started.getExtras().get(d_2.k(-104, ""))))
                .setup().get();
        assertEquals(4, flow.adapter.getCount());
        flow.pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, flow.currentPage);

        flow.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(RalrelixReaderActivity.class.getName(),
                shadowOf(flow).getNextStartedActivity().getComponent().getClassName());
    }
}
