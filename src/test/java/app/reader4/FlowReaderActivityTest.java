/*
 * Opens the EPUB flow reader on a three-chapter book and checks that chapters sit in a pager, one
 * per page. Chapter 0 is marked as scrolled to its bottom, and an upward swipe should then move
 * the reader to chapter 1. Pressing the back button should store the reading progress for that
 * chapter and start the paginated EPUB reader. The intent gives the flow reader the book path, its
 * id, the asset, a session helper and several numeric and boolean settings that it reads during
 * setup.
 */
package app.reader4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.bumptech.glide.d_2;
import com.ralrelix.epub.flow.ObservableWebView;

import app.storage.SyncDatabase;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import readers.EpubBook;
import readers.HandedIntent;
import readers.HiddenSteps;
import readers.PageReaders;
import readers.SessionHelper;
import tw.edu.fenveza.reader.RalrelixEpub3ReaderBetaActivity;
import tw.edu.fenveza.reader.RalrelixEpubFlowActivity;

@RunWith(RobolectricTestRunner.class)
public class FlowReaderActivityTest {
    @org.junit.After
    public void handOnNothingMore() {
        readers.HiddenSteps.clear();
    }

    @Test
    public void chaptersScrollOneUnderAnotherAndTheEdgeSwipeTurnsToTheNextKeepingTheProgress() throws Exception {
        PageReaders.signedIn();
        EpubBook book = new EpubBook("f1", EpubBook.chapters(3));
        PageReaders.shelved(book.asset);
        book.asset.setOpf(book.opf);
        // What the paginated reader hands on (under hidden keys that differ from these), behind the DRM session.
        RalrelixEpubFlowActivity flow = Robolectric.buildActivity(RalrelixEpubFlowActivity.class, new HandedIntent(RalrelixEpubFlowActivity.class,
                d_2.k(135, ""), false, d_2.k(2475, ""), book.path, d_2.k(2915, ""), "f1", d_2.k(178, ""), 0,
                d_2.k(3, ""), book.asset, d_2.k(3, ""), false, d_2.k(5, ""), new SessionHelper(), d_2.k(3, ""), 100,
                d_2.k(-3, ""), 0.0)).setup().get();
        // Runs main-looper work queued up to one second ahead, so the adapter and its chapter
        // views exist before they are counted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, flow.pager.getAdapter().getCount());

        ObservableWebView chapter = null;
        // Picks the view for chapter 0 by its own index, not by its child position; if no child
        // has index 0, chapter stays null and the next step throws.
        for (int i = 0; i < flow.pager.getChildCount(); i++) {
            ObservableWebView v = (ObservableWebView) flow.pager.getChildAt(i);
            if (v.getIndex() == 0) {
                chapter = v;
            }
        }
        // Scrolled to the chapter's end, a swipe up turns to the next chapter.
        chapter.atBottom = true;
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y=400 and lifts 100 ms later at y=100, an upward drag of 300
        // pixels; with atBottom set, the view should treat it as a turn to the next chapter.
        chapter.onTouch(chapter, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        chapter.onTouch(chapter, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, flow.currentPosition);

        flow.findViewById(com.ralrelix.assetreader.R.id.reader_flow_back_btn).performClick();
        // Progress is saved by chapter file: position 1, reached by the swipe, should be the
        // latest "epub" progress row with item c2.xhtml.
        assertEquals("c2.xhtml", new SyncDatabase(16).findLatestReadingProgress(book.asset.getSerialId(), "epub").itemId);
        assertEquals(RalrelixEpub3ReaderBetaActivity.class.getName(),
                shadowOf(flow).getNextStartedActivity().getComponent().getClassName());
    }
}
