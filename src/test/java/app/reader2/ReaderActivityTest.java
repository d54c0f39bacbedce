/*
 * Exercises RalrelixReaderActivity under Robolectric on PageBook folders: page turning, seeking
 * and zoom, two-page spreads, thumbnails, bookmarks, pen strokes, sticky memos, media panels, clip
 * sharing and its limit, saved reading progress and search. The tests open a reader through
 * PageReaders, drive it with clicks and built MotionEvents, then check the activity's fields or
 * the rows written through SyncDatabase and into the PenMark and PenMemo tables, often reopening
 * the book to see state restored. HiddenSteps and the static database held by DatabaseProvider are
 * reset after each test, so one test's handed values and database object do not reach the next.
 */
package app.reader2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.ralrelix.assetreader.R;
import com.ralrelix.assetreader.ReaderThumbsActivity;

import app.pdf.viewer.PageZoomView;
import app.pdf.viewer.SpreadViewPager;
import app.storage.SyncDatabase;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.ContentEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import readers.HandedIntent;
import readers.HiddenSteps;
import readers.PageBook;
import readers.PageReaders;
import tw.edu.fenveza.reader.RalrelixReaderActivity;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
    @org.junit.After
    public void handOnNothingMore() {
        readers.HiddenSteps.clear();
        // The field is static; nulling it keeps the next test from reusing this test's database
        // object and its rows.
        database.DatabaseProvider.database = null;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RalrelixReaderActivity open(PageBook book) {
        return PageReaders.open(RalrelixReaderActivity.class, book, false).get();
    }

    @Test
    public void pagesTurnBothWaysSeekAndZoom() throws Exception {
        // Five pages in spread mode none, with -1 where the media tests pass 1: one pager item per
        // page, so pageCount is 5.
        RalrelixReaderActivity reader = open(new PageBook(folder.newFolder("book"), 5, "none", -1));
        assertEquals(5, reader.pageCount);
        // Forward twice, then back once: the index must follow the last move and end at 1.
        reader.pager.setCurrentItem(1);
        reader.pager.setCurrentItem(2);
        reader.pager.setCurrentItem(1);
        assertEquals(1, reader.currentPageIndex());

        SeekBar seek = reader.findViewById(R.id.reader_seek_bar);
        // The jump happens in onStopTrackingTouch, which reads the bar's progress, so progress 3
        // lands on page index 3 as when a drag ends.
        seek.setProgress(3);
        reader.pageRenderHelper.onStopTrackingTouch(seek);
        assertEquals(3, reader.currentPageIndex());

        // Runs the main-looper work queued by the seek before the current child is read.
        ShadowLooper.idleMainLooper();
        PageZoomView page = reader.pager.getCurrentChild();
        // Big-page mode is switched on first; the double tap at (50, 50) must then zoom, and two
        // idle seconds let the posted zoom steps run before the scale is checked.
        page.setSetBigPage(true);
        long t = SystemClock.uptimeMillis();
        page.onDoubleTap(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(page.getScale() > 1.0f);
    }

    @Test
    public void bothWaysSpreadShowsPagePairsBehindTheCover() throws Exception {
        // In both mode 5 pages make 3 pager items: the cover alone, then two pairs.
        RalrelixReaderActivity reader = open(new PageBook(folder.newFolder("book"), 5, "both", -1));
        assertTrue(reader.pager instanceof SpreadViewPager);
        assertEquals(3, reader.pageCount);
        // Page 3 sits in the pair (3, 4), the third item, so the pager shows item 2.
        reader.goToPage(3);
        assertEquals(2, reader.pager.getCurrentItem());
        // cover alone, then (1, 2), (3, 4)
        assertEquals(-1, reader.findAdjacentPage(0, true));
        // With true the first page of an item's pair comes back, or -1 when the item holds the
        // cover alone; with false the second page, or the cover itself, so item 0 gives -1 and 0
        // and item 2 gives 3 and 4.
        assertEquals(0, reader.findAdjacentPage(0, false));
        assertEquals(3, reader.findAdjacentPage(2, true));
        assertEquals(4, reader.findAdjacentPage(2, false));
    }

    @Test
    public void thumbnailPickedGoesToItsPage() throws Exception {
        PageBook book = new PageBook(folder.newFolder("book"), 6, "none", -1);
        RalrelixReaderActivity reader = open(book);
        // The expand button starts ReaderThumbsActivity for a result; Robolectric records the
        // intent instead of launching it.
        reader.findViewById(R.id.reader_expand_btn).performClick();
        Intent started = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(ReaderThumbsActivity.class.getName(), started.getComponent().getClassName());

        // Behind the hidden keys: the grid gets what the reader put.
        ReaderThumbsActivity thumbs = Robolectric.buildActivity(ReaderThumbsActivity.class,
                new HandedIntent(ReaderThumbsActivity.class,
                        d_2.k(45, ""), started.getExtras().get(d_2.k(731, "")),
                        d_2.k(4, ""), started.getExtras().get(d_2.k(-43, "")),
                        d_2.k(95, ""), started.getExtras().get(d_2.k(6, "")),
                        d_2.k(-7, ""), started.getExtras().get(d_2.k(49, "")))).setup().get();
        // A RecyclerView makes view holders only once it is laid out, so the grid is measured and
        // laid out at 320 by 2000 before a row is looked up.
        RecyclerView grid = thumbs.findViewById(R.id.reader_thumb_recycle_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 2000);
        // Six pages give six thumbnails.
        assertEquals(6, grid.getAdapter().getItemCount());
        // Clicking position 4 must set RESULT_OK and put the picked page in the result intent.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(thumbs).getResultCode());
        String picked = shadowOf(thumbs).getResultIntent().getExtras().getString(e_2.c(495, "?167"));

        // The picked value goes back to the reader with request code 100, as the thumbnail
        // screen's result would, and page index 4 must follow.
        reader.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra(e_2.c(4, ""), picked));
        assertEquals(4, reader.currentPageIndex());
    }

    @Test
    public void bookmarkShowsInTheDrawerAndStaysAfterReopening() throws Exception {
        PageBook book = new PageBook(folder.newFolder("book"), 4, "none", -1);
        // Behind the hidden date pattern of a new bookmark: the row it would have saved, since removed.
        PageReaders.shelved(book.asset);
        // A bookmark row for item p3 already exists with DELETED status before the reader opens.
        ContentEntry saved = new ContentEntry(book.asset.getSerialId(), "p3");
        saved.newSData();
        saved.mimeType = "2026-01-01 10:00";
        saved.setSyncStatus(AccountStatus.DELETED);
        new SyncDatabase(3).insertAssetBookmark(saved);
        RalrelixReaderActivity reader = open(book);
        // Index 2 is the third page, item p3, the same item as the deleted row, so clicking the
        // bookmark button must make p3 count as bookmarked again.
        reader.goToPage(2);
        reader.findViewById(R.id.reader_bookmark_btn).performClick();
        assertTrue(new SyncDatabase(3).findBookmarkedItemIds(book.asset.getSerialId()).contains("p3"));

        // settle runs the pending work so the drawer's open state can be read.
        reader.findViewById(R.id.reader_toc_btn).performClick();
        PageReaders.settle(reader);
        assertTrue(reader.drawerLayout.isDrawerOpen(reader.menuLayout));
        reader.findViewById(R.id.reader_menu_bookmark_tab).performClick();
        // The bookmark tab lists the single bookmark, and clicking it returns to page index 2.
        assertEquals(1, reader.menuController.listView.getAdapter().getCount());
        reader.menuController.listView.performItemClick(null, 0, 0);
        assertEquals(2, reader.currentPageIndex());
    }

    /**
     * Builds one event at the current uptime, sends it through the view's normal touch dispatch
     * and recycles it, since nothing keeps it afterwards.
     */
    private static void touch(android.view.View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void penStrokeIsSavedAndShownAgainOnReopening() throws Exception {
        PageBook book = new PageBook(folder.newFolder("book"), 3, "none", -1);
        RalrelixReaderActivity reader = open(book);
        // Edit mode shows the paint bar, and touches on the page then draw.
        reader.findViewById(R.id.reader_edit_btn).performClick();
        assertEquals(android.view.View.VISIBLE, reader.paintBar.getVisibility());
        PageZoomView page = reader.pager.getCurrentChild();
        // Down, move and up make one stroke, saved at once as one PenMark row for item p1.
        touch(page, MotionEvent.ACTION_DOWN, 100, 100);
        touch(page, MotionEvent.ACTION_MOVE, 140, 160);
        touch(page, MotionEvent.ACTION_UP, 180, 200);
        assertEquals(1, new SyncDatabase(25).findPenMarks(book.asset.getSerialId(), "p1").size());
        // The complete button leaves edit mode before the book is reopened.
        reader.findViewById(R.id.reader_complete_btn).performClick();

        RalrelixReaderActivity again = open(book);
        // On the reopened reader the first page's controller is a StrokeAnnotation holding the one
        // saved stroke.
        app.pen.StrokeAnnotation pen = (app.pen.StrokeAnnotation) again.pager.getCurrentChild().getLightPenController();
        assertEquals(1, pen.strokes.size());
        PageReaders.settle(again);
    }

    /** The PenMark rows of the book, oldest first: each row's status. */
    private static java.util.List<String> penRows(PageBook book) {
        // Each entry is a syncStatus value, so the test compares the list's text form, such as
        // [active, deleted].
        java.util.List<String> rows = new java.util.ArrayList<>();
        try (android.database.Cursor c = database.DatabaseProvider.getDatabase().query("PenMark", new String[] {"syncStatus"},
                "assetSerialId=?", new String[] {book.asset.getSerialId()}, null, null, "penMarkSerialId")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    /**
     * The move passes through the midpoint, so each stroke has three points: start, middle and
     * end.
     */
    private static void stroke(android.view.View page, float x0, float y0, float x1, float y1) {
        touch(page, MotionEvent.ACTION_DOWN, x0, y0);
        touch(page, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(page, MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * goToPage(3) in a both-mode book shows the spread holding pages 3 and 4, which the reopening
     * check later finds with p4 on the left.
     */
    private static PageZoomView editSpread(RalrelixReaderActivity reader) throws InterruptedException {
        reader.goToPage(3);
        reader.findViewById(R.id.reader_edit_btn).performClick();
        PageZoomView page = reader.pager.getCurrentChild();
        // The spread's pages load on the thread pool.
        for (int i = 0; i < 100 && page.getDrawable() == null; i++) {
            // Waits up to 100 rounds of 20 ms, about two seconds, draining the main looper each
            // time, until the spread has a drawable; it returns the page even if none came.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return page;
    }

    @Test
    public void spreadStrokeUndoneRedoneAndErasedChangesItsOwnRows() throws Exception {
        PageBook book = new PageBook(folder.newFolder("book"), 5, "both", -1);
        RalrelixReaderActivity reader = open(book);
        PageZoomView page = editSpread(reader);
        // A horizontal line at half height from 30% to 70% of the width crosses the join between
        // the two pages, so it is stored as two rows, one per page.
        int w = page.getWidth();
        int h = page.getHeight();
        // Across the middle: one row on each page.
        stroke(page, w * 0.3f, h * 0.5f, w * 0.7f, h * 0.5f);
        assertEquals("[active, active]", penRows(book).toString());
        // Undo marks both rows deleted and redo makes them active again without adding rows; the
        // eraser stroke then crosses the line on both halves and deletes both.
        reader.findViewById(R.id.reader_paint_undo).performClick();
        assertEquals("[deleted, deleted]", penRows(book).toString());
        reader.findViewById(R.id.reader_paint_redo).performClick();
        assertEquals("[active, active]", penRows(book).toString());
        reader.findViewById(R.id.reader_paint_eraser).performClick();
        stroke(page, w * 0.4f, h * 0.3f, w * 0.6f, h * 0.7f);
        assertEquals("[deleted, deleted]", penRows(book).toString());
        reader.findViewById(R.id.reader_complete_btn).performClick();

        // Reopened at the same spread, the PenMarkTool has p4 on its left and holds no curve or
        // other marks, since both rows are deleted.
        RalrelixReaderActivity again = open(book);
        again.goToPage(3);
        app.pen.PenMarkTool pen = (app.pen.PenMarkTool) again.pager.getCurrentChild().getLightPenController();
        assertEquals("p4", pen.leftPageId);
        assertEquals(0, pen.curveMarks.size() + pen.otherMarks.size());
    }

    // A stroke that leaves the page ends at its edge; the finger goes on moving and lifts outside.
    private static void dragOffTheTop(android.view.View page, float x, float y) {
        // The finger goes up past the top edge to minus the page height and beyond, then lifts
        // there.
        touch(page, MotionEvent.ACTION_DOWN, x, y);
        touch(page, MotionEvent.ACTION_MOVE, x, y / 2);
        touch(page, MotionEvent.ACTION_MOVE, x, -page.getHeight());
        touch(page, MotionEvent.ACTION_MOVE, x + 10, -page.getHeight() - 10);
        touch(page, MotionEvent.ACTION_UP, x + 20, -page.getHeight() - 20);
    }

    @Test
    public void aDragLeavingTheSpreadSavesOneStroke() throws Exception {
        PageBook book = new PageBook(folder.newFolder("book"), 5, "both", -1);
        PageZoomView page = editSpread(open(book));
        dragOffTheTop(page, page.getWidth() * 0.3f, page.getHeight() * 0.5f);
        // The drag stays over the left half and leaves the page only upward, so one row is saved,
        // not one per move outside.
        assertEquals("[active]", penRows(book).toString());
    }

    @Test
    public void autoSaveStopsWhenTheReaderIsDestroyed() throws Exception {
        PageBook book = new PageBook(folder.newFolder("book"), 3, "none", -1);
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(e_2.c(203, ""), 0).edit()
                .putBoolean(e_2.c(-53, ""), true).commit();
        // The boolean preference committed just above is set before opening, and the test then
        // reads autoSaveTimer from the created activity.
        ActivityController<RalrelixReaderActivity> controller = PageReaders.open(RalrelixReaderActivity.class, book, false);
        java.util.Timer timer = controller.get().autoSaveTimer;
        controller.pause().stop().destroy();
        // A cancelled timer takes no more tasks.
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled; if it
            // returns, the timer is still live and the test fails.
            timer.schedule(new java.util.TimerTask() { public void run() { } }, 1000L);
            throw new AssertionError("the auto-save timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void clearConfirmedDeletesThePagesStrokes() throws Exception {
        PageBook book = new PageBook(folder.newFolder("book"), 3, "none", -1);
        RalrelixReaderActivity reader = open(book);
        reader.findViewById(R.id.reader_edit_btn).performClick();
        PageZoomView page = reader.pager.getCurrentChild();
        stroke(page, 100, 100, 180, 200);
        // The clear dialog's positive button deletes the page's stroke; idling runs the posted
        // work before the rows are read.
        reader.findViewById(R.id.reader_clear_btn).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[deleted]", penRows(book).toString());
        // Strokes drawn after the clear are added as new active rows, and the drag off the top
        // still yields exactly one.
        stroke(page, 100, 200, 180, 100);
        assertEquals("[deleted, active]", penRows(book).toString());
        dragOffTheTop(page, 100, 100);
        assertEquals("[deleted, active, active]", penRows(book).toString());
        reader.findViewById(R.id.reader_complete_btn).performClick();

        // On reopening only the two active strokes are restored; the deleted row is left out.
        RalrelixReaderActivity again = open(book);
        app.pen.StrokeAnnotation pen = (app.pen.StrokeAnnotation) again.pager.getCurrentChild().getLightPenController();
        assertEquals(2, pen.strokes.size());
        PageReaders.settle(again);
    }

    @Test
    public void stickyMemoIsPlacedOnThePageAndListedInTheDrawer() throws Exception {
        PageBook book = new PageBook(folder.newFolder("book"), 3, "none", -1);
        RalrelixReaderActivity reader = open(book);
        reader.findViewById(R.id.reader_edit_btn).performClick();
        // With memo mode on, a confirmed single tap at (120, 120) places a memo on page p1 and
        // saves one PenMemo row.
        reader.findViewById(R.id.reader_memo_btn).performClick();
        PageZoomView page = reader.pager.getCurrentChild();
        long t = SystemClock.uptimeMillis();
        page.onSingleTapConfirmed(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 120, 0));
        assertEquals(1, new SyncDatabase(26).findPenMemos(book.asset.getSerialId(), "p1").size());
        reader.findViewById(R.id.reader_complete_btn).performClick();

        // The drawer's note tab lists that one memo.
        reader.findViewById(R.id.reader_toc_btn).performClick();
        reader.findViewById(R.id.reader_menu_note_tab).performClick();
        assertEquals(1, reader.menuController.listView.getAdapter().getCount());
        PageReaders.settle(reader);
    }

    /**
     * Each row reads as itemId, memoText and syncStatus separated by spaces and ended by a
     * semicolon, in memoSerialId order, for example p2 milk active;.
     */
    private static String memoRows() {
        StringBuilder rows = new StringBuilder();
        android.database.Cursor c = database.DatabaseProvider.getDatabase().query("PenMemo",
                new String[]{"itemId", "memoText", "syncStatus"}, null, null, null, null, "memoSerialId");
        while (c.moveToNext()) {
            rows.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append(';');
        }
        c.close();
        return rows.toString();
    }

    @Test
    public void spreadMemosOpenEditAndDeleteTheirOwnRows() throws Exception {
        PageBook book = new PageBook(folder.newFolder("book"), 5, "both", -1);
        RalrelixReaderActivity reader = open(book);
        // Behind the hidden names of a memo's colour and icon (slot 0).
        HiddenSteps.hand(e_2.c(5, "") + 0, R.color.reader_paint_color_yellow);
        HiddenSteps.hand(text.TextBuilder.build(85, "", new StringBuilder(), 0), R.drawable.reader_edit_opacity);
        // Page index 1 shows the spread of p2 and p3; x at a quarter of the width hits the left
        // page and 3x the right.
        reader.goToPage(1);
        reader.findViewById(R.id.reader_edit_btn).performClick();
        reader.findViewById(R.id.reader_memo_btn).performClick();
        PageZoomView spread = reader.pager.getCurrentChild();
        float x = spread.getWidth() / 4f, y = spread.getHeight() / 2f;
        // Two quick taps, one on each page: both memos are made in the same second.
        while (System.currentTimeMillis() % 1000 > 200) {
            Thread.sleep(10);
        }
        // The first tap makes the left memo and closes it empty; the second makes the right memo
        // and gives it the text eggs.
        spread.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        spread.annotationPopup.dismiss();
        spread.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3 * x, y, 0));
        spread.annotationPopup.editText.setText("eggs");
        spread.annotationPopup.dismiss();

        // A tap two pixels off the first memo opens that memo instead of making a new one; milk is
        // saved on p2 while p3 keeps eggs, so two memos made in one second keep their own rows.
        spread.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + 2, y + 2, 0));
        spread.annotationPopup.editText.setText("milk");
        spread.annotationPopup.dismiss();
        assertEquals("p2 milk active;p3 eggs active;", memoRows());
        // Delete marks only the p2 row deleted, and findPenMemos no longer returns it.
        spread.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + 2, y + 2, 0));
        spread.annotationPopup.getContentView().findViewById(R.id.memo_delete_btn).performClick();
        assertEquals("p2 milk deleted;p3 eggs active;", memoRows());
        assertEquals(0, new SyncDatabase(26).findPenMemos(book.asset.getSerialId(), "p2").size());
    }

    @Test
    public void spreadWithAMediaPageDrawsItsItemAndSharesUpToTheProvider() throws Exception {
        // Media page 1 of a both-mode book: getPageBookmarks(1) returns a PageItem with bounds 0,
        // 0, 60, 80, while page 2 gives null, not an empty list.
        RalrelixReaderActivity reader = open(new PageBook(folder.newFolder("book"), 5, "both", 1));
        reader.goToPage(1);
        ShadowLooper.idleMainLooper();
        // The media page's item frames its 60x80 image; the page beside it, without media, has none.
        app.pageview.PageItem item = (app.pageview.PageItem) reader.getPageBookmarks(1).get(0);
        assertEquals(new android.graphics.RectF(0, 0, 60, 80), item.bounds);
        assertEquals(null, reader.getPageBookmarks(2));
        PageZoomView spread = reader.pager.getCurrentChild();
        // A hit test at the centre of the left half finds the media item, which frames page 1 in
        // the spread.
        assertEquals(item, spread.getMediaAreaController().hitTest(spread.getWidth() / 4f, spread.getHeight() / 2f, spread));
        PageReaders.settle(reader);

        // The app's folder, where a downloaded book lies.
        new java.io.File(com.ralrelix.domain.AppConfig.appFolderPath).mkdirs();
        reader.findViewById(R.id.reader_share_btn).performClick();
        // The upload's AsyncTask runs on the calling thread, so the clip file exists as soon as
        // the click returns.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        reader.findViewById(R.id.reader_share_upload_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The clip is written; the file provider's authority is hidden, so no Uri and nothing shared.
        assertTrue(new java.io.File(com.ralrelix.domain.AppConfig.appFolderPath,
                com.bumptech.glide.StringDecoder.decode(3, "`eurrzl${bj")).isFile());
        assertEquals(android.view.View.GONE, reader.shareView.getVisibility());
        assertEquals(null, shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void pageAudioAndVideoPlayInTheirPanels() throws Exception {
        PageBook book = new PageBook(folder.newFolder("book"), 3, "none", 1);
        // Registers a 3000 ms length for a1.mp3 in the book folder, so ShadowMediaPlayer can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(book.path + "a1.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        RalrelixReaderActivity reader = open(book);
        ShadowLooper.idleMainLooper();
        // The media page gives one audio item, one video item and one item on page 1.
        assertEquals(1, reader.audioItems.size());
        assertEquals(1, reader.videoItems.size());
        assertEquals(1, reader.getPageBookmarks(1).size());

        // Opening the audio panel and playing index 0; one idle second lets the player prepare and
        // start.
        reader.findViewById(R.id.reader_audio_btn).performClick();
        assertTrue(reader.leftPanelController.isVisible);
        reader.leftPanelController.playIndex(0);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(reader.leftPanelController.isPlaying());

        // Opening the video panel closes the audio panel and shows the right one.
        reader.findViewById(R.id.reader_video_btn).performClick();
        assertFalse(reader.leftPanelController.isVisible);
        assertTrue(reader.rightPanelController.isVisible);
    }

    @Test
    public void sharedClipCountsPerBookAndTheLimitStopsSharing() throws Exception {
        PageBook book = new PageBook(folder.newFolder("book"), 3, "none", -1);
        RalrelixReaderActivity reader = open(book);
        reader.findViewById(R.id.reader_share_btn).performClick();
        assertEquals(android.view.View.VISIBLE, reader.shareView.getVisibility());

        // Behind the hidden file-provider authority: the clip's content Uri handed to the callback.
        app.asset.task2.AssetRenewTask task = new app.asset.task2.AssetRenewTask(reader, null, new android.graphics.Rect());
        task.result = android.net.Uri.parse("content://clip/1");
        new app.zalnetor.menu.ActionCallback(task, reader).run();
        // The callback hides the share view, counts one share under the user id joined with the
        // uuid, and starts an activity carrying the Uri.
        assertEquals(android.view.View.GONE, reader.shareView.getVisibility());
        String key = book.asset.getUserId() + book.asset.getUuid();
        assertEquals(1, reader.getSharedPreferences(e_2.c(148, ""), 0).getInt(key, 0));
        assertEquals(android.net.Uri.parse("content://clip/1"),
                shadowOf(reader).getNextStartedActivity().getExtras().get(e_2.c(2065, "")));

        // Ten shares of this book (counted under the key the check reads) and the frame no longer opens.
        reader.getSharedPreferences(d_2.k(6, ""), 0).edit().putInt(key, 10).commit();
        // With the count at 10 the share button leaves the frame hidden and shows a dialog.
        reader.findViewById(R.id.reader_share_btn).performClick();
        assertEquals(android.view.View.GONE, reader.shareView.getVisibility());
        assertNotNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void readingProgressIsKeptAndOfferedOnReopening() throws Exception {
        PageBook book = new PageBook(folder.newFolder("book"), 5, "none", -1);
        // Pausing and stopping at index 3 stores progress item p4 under the type phej.
        ActivityController<RalrelixReaderActivity> first = PageReaders.open(RalrelixReaderActivity.class, book, false);
        first.get().goToPage(3);
        first.pause().stop();
        assertEquals("p4", new SyncDatabase(16).findLatestReadingProgress(book.asset.getSerialId(), "phej").itemId);

        RalrelixReaderActivity again = open(book);
        // The reopened reader starts at index 0 and offers to resume; accepting moves it to index
        // 3.
        assertEquals(0, again.currentPageIndex());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, again.currentPageIndex());
    }

    @Test
    public void searchOpensWithTheBooksIndexAndMarksTheWordOnThePages() throws Exception {
        RalrelixReaderActivity reader = open(new PageBook(folder.newFolder("book"), 3, "none", -1));
        // Behind the index folder's hidden names: the index the search step finds in the book.
        reader.rootPath = reader.filePath + "index";
        reader.groupName = "g1";
        app.data.Record index = new app.data.Record();
        index.rootPath = reader.rootPath;
        index.groupName = reader.groupName;
        reader.hyFtdInfo = index;
        // The search button opens the search drawer carrying this Record, and submitting page
        // shows the no-result view for this index.
        reader.findViewById(R.id.reader_search_btn).performClick();
        PageReaders.settle(reader);
        assertTrue(reader.drawerLayout.isDrawerOpen(reader.searchMenu));
        assertEquals(index, reader.searchMenu.hyFtd);
        reader.searchMenu.searchView.setQuery("page", true);
        assertEquals("page", d_2.a);
        assertEquals(android.view.View.VISIBLE, reader.searchMenu.noResultView.getVisibility());
    }

    @Test
    public void aFoundQueryLongerThanTwentyCharactersShowsItsResultRow() throws Exception {
        RalrelixReaderActivity reader = open(new PageBook(folder.newFolder("book"), 3, "none", -1));
        reader.findViewById(R.id.reader_search_btn).performClick();
        PageReaders.settle(reader);
        // The query has 25 characters, over 20.
        String query = "the quick brown fox jumps";
        reader.searchMenu.searchView.setQuery(query, true);
        // Behind the index's hidden names: the hit the index lookup finds on page 2.
        reader.searchMenu.adapter.results = new String[][] {{"2", "On this page the quick brown fox jumps over the lazy dog today."}};
        reader.searchMenu.adapter.notifyDataSetChanged();
        PageReaders.settle(reader);
        RecyclerView.ViewHolder row = reader.searchMenu.resultList.findViewHolderForAdapterPosition(0);
        String shown = ((android.widget.TextView) row.itemView.findViewById(R.id.title)).getText().toString();
        // The row's title must hold the whole query as well as the word page.
        assertTrue(shown, shown.contains("page ") && shown.contains(query));
    }
}
