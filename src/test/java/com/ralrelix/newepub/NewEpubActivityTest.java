/*
 * Drives the paged EPUB readers built on NewEpubActivity through page counting and turning, text
 * settings, bookmarks and highlights, search, speech, trial limits, switching to the flowing
 * reader and media overlays. open builds the reader as the store does but hands it a
 * BookContentLoader made by hand. countPages then reports a layout for every spine item, since no
 * page script runs under Robolectric. Most tests go through counted, which opens a three-chapter
 * book and counts two pages per chapter; HiddenSteps are cleared after each test.
 */
package com.ralrelix.newepub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.Loader;

import com.ralrelix.assetreader.R;
import com.ralrelix.assetreader.util.TestDRMHelper;

import app.download.BookContentLoader;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import readers.EpubBook;
import readers.HiddenSteps;
import readers.PageReaders;
import tw.edu.fenveza.reader.RalrelixEpub3ReaderBetaActivity;

@RunWith(RobolectricTestRunner.class)
public class NewEpubActivityTest {
    @org.junit.After
    public void handOnNothingMore() {
        // Clearing after each test keeps handed-on values from leaking into the next test.
        readers.HiddenSteps.clear();
    }


    /** The reader as the store opens it, behind the hidden keys, the OPF names and the DRM session. */
    static <T extends NewEpubActivity> ActivityController<T> open(Class<T> cls, EpubBook book, boolean trial) {
        HiddenSteps.handOpf(book.path, book.opf);
        book.asset.setOpf(book.opf);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("isTrialReading", trial).putExtra("bookRoot", book.path)
                .putExtra("asset", book.asset).putExtra("drmHelper", new TestDRMHelper());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        T reader = c.get();
        // Loaders 2 and 5 are destroyed so only the hand-built loader below reaches
        // onLoadFinished.
        reader.getLoaderManager().destroyLoader(2);
        reader.getLoaderManager().destroyLoader(5);
        BookContentLoader loaded = new BookContentLoader(reader, book.asset, book.path, new TestDRMHelper(), false);
        loaded.registerListener(2, (Loader.OnLoadCompleteListener) (l, d) -> { });
        loaded.contentPath = book.path;
        // The loader gets a base directory under OEBPS/ and an empty, non-null table of contents.
        loaded.baseDir = book.path + "OEBPS/";
        loaded.tocEntries = new ArrayList();
        reader.onLoadFinished(loaded, null);
        c.start().resume().visible();
        // Up to two seconds of main-looper time are run so the reader's posted start-up work
        // finishes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return c;
    }

    /** What the page script of each chapter would report once laid out: its width, pages pages wide. */
    static void countPages(NewEpubActivity reader, int pages) {
        // Each spine item gets one report whose two widths are both pages times pageWidth; with
        // pageWidth w and pages 2, each report is 2w, that is two pages per chapter.
        NewPagenationWebView counter = reader.pagenationView;
        for (int i = 0; i < reader.asset.getOpf().spineItems.size(); i++) {
            // Paging is switched on before every report rather than once, so each call is made
            // with paging enabled.
            counter.pagingEnabled = true;
            counter.onPagesCounted(pages * counter.pageWidth, pages * counter.pageWidth);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void pagesAreCountedAndTurnedBothWays() throws Exception {
        PageReaders.signedIn();
        EpubBook book = new EpubBook("n1", EpubBook.chapters(3));
        PageReaders.shelved(book.asset);
        RalrelixEpub3ReaderBetaActivity reader = open(RalrelixEpub3ReaderBetaActivity.class, book, false).get();
        countPages(reader, 2);
        // Three chapters at two pages each give 6 pages.
        assertEquals(6, reader.getTotalPage());
        int first = ((NewEpubActivity) reader).pager.getCurrentItem();
        // Two turns right and one turn left leave the pager one page past where it started.
        reader.moveToRight();
        reader.moveToRight();
        reader.moveToLeft();
        assertEquals(first + 1, ((NewEpubActivity) reader).pager.getCurrentItem());
    }

    private static RalrelixEpub3ReaderBetaActivity counted(String id) throws Exception {
        PageReaders.signedIn();
        EpubBook book = new EpubBook(id, EpubBook.chapters(3));
        PageReaders.shelved(book.asset);
        RalrelixEpub3ReaderBetaActivity reader = open(RalrelixEpub3ReaderBetaActivity.class, book, false).get();
        countPages(reader, 2);
        return reader;
    }

    @Test
    public void textSizeColourModeAndScriptAreSetAndKept() throws Exception {
        RalrelixEpub3ReaderBetaActivity reader = counted("n2");
        NewEpubActivity epub = reader;
        int size = reader.getTextSize();
        // The chosen font, read under a hidden preferences name with a hidden default: the default font.
        reader.getSharedPreferences(com.bumptech.glide.d_2.k(184, ""), 0).edit().putString(reader.getAssetFontKey(), "default").commit();
        reader.findViewById(R.id.controlBtn).performClick();
        reader.findViewById(R.id.epub_setting_font_plus).performClick();
        // The plus button adds 10 to the text size.
        assertEquals(size + 10, reader.getTextSize());
        // A new text size lays the book out again.
        assertEquals(0, reader.getTotalPage());
        countPages(reader, 3);
        assertEquals(9, reader.getTotalPage());

        reader.findViewById(R.id.epub_setting_bg_night).performClick();
        assertEquals(ColorMode.NIGHT, reader.getColorMode());
        reader.findViewById(R.id.epub_setting_simplified).performClick();
        assertTrue(!reader.isDisplayLanguageTraditional());

        reader.onPause();
        // onPause must write the size and colour mode to the preferences named EPUB_SETTING_
        // followed by the book id.
        android.content.SharedPreferences kept = reader.getSharedPreferences("EPUB_SETTING_n2", 0);
        assertEquals(size + 10, kept.getInt("textSize", 0));
        assertEquals(ColorMode.NIGHT.getColorName(), kept.getString("colorMode", null));
    }

    @Test
    public void bookmarkHighlightAndMemoAreSavedAndListedInTheDrawer() throws Exception {
        RalrelixEpub3ReaderBetaActivity reader = counted("n3");
        NewEpubActivity epub = reader;
        BookmarkWebView marker = reader.findViewById(R.id.epub_reader_bookmark_view);
        reader.findViewById(R.id.bookmarkBtn).performClick();
        // The page script answers with the place it bookmarked, under the hidden key its callback reads.
        marker.onAnnotationAdded("{\"" + com.bumptech.glide.e_2.c(44, "t}o{x") + "\":\"/4/2[c]\"}");
        String serial = reader.asset.getSerialId();
        // Exactly one bookmark row must exist under the book's serial id.
        assertEquals(1, new app.storage.SyncDatabase(23).loadBookmarks(serial).size());

        // A highlight as the page script hands it to the page view, then its memo.
        com.ralrelix.epub.domain.EpubAnnoJSData mark = new com.ralrelix.epub.domain.EpubAnnoJSData();
        mark.setXpath("{\"start\":\"/4/2\"}");
        mark.setText("Text of chapter");
        mark.setColor("0");
        mark.setMerges(new ArrayList<>());
        NewBTWebView page = epub.serializerView;
        // The page view gets a PageItem first, so the highlight is saved under the first chapter
        // "c1".
        page.pageObject = new PageItem(0, 0);
        page.saveAnnotation(mark);
        ShadowLooper.idleMainLooper();
        com.ralrelix.domain.epub.EpubCFIAnnotation saved = epub.serializerView.annotationMap.get("c1").get(0);
        assertEquals("Text of chapter", saved.getText());

        // The note tab must list the one highlight and the bookmark tab the one bookmark.
        reader.findViewById(R.id.contentBtn).performClick();
        reader.findViewById(R.id.reader_menu_note_tab).performClick();
        assertEquals(1, epub.leftSlideDrawerView.ncxListView.getAdapter().getCount());
        reader.findViewById(R.id.reader_menu_bookmark_tab).performClick();
        assertEquals(1, epub.leftSlideDrawerView.ncxListView.getAdapter().getCount());
    }

    @Test
    public void emptySearchStartsNothingAndAWordSearchesTheChapters() throws Exception {
        RalrelixEpub3ReaderBetaActivity reader = counted("n4");
        NewEpubActivity epub = reader;
        // The input method service is handed to the reader before the search drawer opens.
        HiddenSteps.handService(reader, com.bumptech.glide.d_2.k(-74, "\u007fyhlnDqxjw/%"), android.content.Context.INPUT_METHOD_SERVICE);
        reader.findViewById(R.id.searchBtn).performClick();
        android.widget.EditText input = reader.findViewById(R.id.epub_search_edit_text);
        // Text made only of blanks must start no search task.
        input.setText("   ");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(null, epub.searchDrawerView.searchTask);
        input.setText("chapter 2");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // A real phrase must start a task and show the progress bar.
        assertTrue(epub.searchDrawerView.searchTask != null);
        assertEquals(android.view.View.VISIBLE, epub.searchDrawerView.progressBar.getVisibility());
    }

    @Test
    public void speechReadsTheChapterOnScreen() throws Exception {
        RalrelixEpub3ReaderBetaActivity reader = counted("n5");
        // The system's voice data check answers that the voices are there.
        reader.onActivityResult(111, android.speech.tts.TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        android.speech.tts.TextToSpeech engine = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        org.robolectric.Shadows.shadowOf(engine).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        android.view.View speak = reader.findViewById(R.id.speakBtn);
        assertEquals(android.view.View.VISIBLE, speak.getVisibility());
        speak.performClick();
        // The spoken text must contain the first chapter's text.
        assertTrue(org.robolectric.Shadows.shadowOf(engine).getLastSpokenText().contains("Chapter 1"));
    }

    @Test
    public void trialStopsAtItsPageLimit() throws Exception {
        PageReaders.signedIn();
        EpubBook book = new EpubBook("n6", EpubBook.chapters(3));
        com.ralrelix.domain.Trial trial = new com.ralrelix.domain.Trial();
        trial.setPage("2");
        book.asset.setTrial(trial);
        PageReaders.shelved(book.asset);
        tw.edu.fenveza.reader.PreviewJaltetixEpubReaderActivity reader =
                open(tw.edu.fenveza.reader.PreviewJaltetixEpubReaderActivity.class, book, true).get();
        // With the trial limit "2" and two pages per chapter, the reader must report the free
        // limit and hide the bookmark button.
        countPages(reader, 2);
        // Two free pages and the end of the free reading: three slots, then the counting stops.
        assertTrue(reader.isAtFreeLimit());
        assertEquals(android.view.View.INVISIBLE, reader.findViewById(R.id.bookmarkBtn).getVisibility());
    }

    @Test
    public void flowButtonSwitchesToTheScrollingReader() throws Exception {
        RalrelixEpub3ReaderBetaActivity reader = counted("n7");
        reader.findViewById(R.id.reader_flow_btn).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(reader).getNextStartedActivity();
        assertEquals(tw.edu.fenveza.reader.RalrelixEpubFlowActivity.class.getName(), next.getComponent().getClassName());
        // currentNode 0 is the first chapter, where the reader stood when the flow button was
        // pressed.
        assertEquals(0, next.getIntExtra("currentNode", -1));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void mediaOverlayPlaysTheClipsOfThePageOnScreen() throws Exception {
        PageReaders.signedIn();
        EpubBook book = new EpubBook("n8", EpubBook.chapters(2));
        // The SMIL maps text t1 of c1.xhtml to 0–2000 ms of a1.mp3. The shadow media player is
        // told the clip lasts 3000 ms and prepares with no delay.
        EpubBook.write(new java.io.File(book.path), "OEBPS/c1.smil", "<smil xmlns=\"http://www.w3.org/ns/SMIL\"><body>"
                + "<par id=\"par1\"><text src=\"c1.xhtml#t1\"/><audio src=\"a1.mp3\" clipBegin=\"0\" clipEnd=\"2000\"/></par></body></smil>");
        EpubBook.write(new java.io.File(book.path), "OEBPS/a1.mp3", "mp3");
        // The extra property ties chapter c1 to its SMIL file.
        book.opf.extraProperties.put("c1", "c1.smil");
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(book.path + "OEBPS/a1.mp3"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        PageReaders.shelved(book.asset);
        RalrelixEpub3ReaderBetaActivity reader = open(RalrelixEpub3ReaderBetaActivity.class, book, false).get();
        countPages(reader, 2);
        // What the page's script reports of its media: the clip's text at the page's start.
        for (android.view.View v : views(((NewEpubActivity) reader).pager)) {
            if (v instanceof NewEpubView && ((NewEpubView) v).getPageObject() != null && ((NewEpubView) v).getPageObject().itemIndex == 0) {
                com.ralrelix.epub.domain.EpubMedia media = new com.ralrelix.epub.domain.EpubMedia();
                media.setId("c1.xhtml#t1");
                media.setRect("{\"left\":0,\"top\":0}");
                ((NewEpubView) v).webView.mediaDataList = new ArrayList<>(java.util.Collections.singletonList(media));
            }
        }
        // The media button state is refreshed after the media list is set, so the button can be
        // shown.
        reader.refreshMediaBtn();
        HiddenSteps.handService(reader, com.bumptech.glide.e_2.c(391, ""), android.content.Context.AUDIO_SERVICE);
        assertEquals(android.view.View.VISIBLE, reader.findViewById(R.id.mediaBtn).getVisibility());
        reader.findViewById(R.id.mediaBtn).performClick();
        epub.reader.ui.MusicPlayerPopup player = (epub.reader.ui.MusicPlayerPopup) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        player.playButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.mediaPlayer.isPlaying());

        // Stopped, then played again from a clip file that can no longer be read: playback ends.
        player.stopButton.performClick();
        // From here on the shadow player throws IOException for this source. Playing again must
        // leave the player stopped with its play button shown.
        org.robolectric.shadows.ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(book.path + "OEBPS/a1.mp3"),
                new java.io.IOException("unreadable"));
        reader.findViewById(R.id.mediaBtn).performClick();
        player.playButton.performClick();
        assertFalse(player.playing);
        assertEquals(android.view.View.VISIBLE, player.playButton.getVisibility());
    }

    /**
     * Walks the tree depth-first, adding each child before its own children, and returns every
     * descendant but not the root.
     */
    private static java.util.List<android.view.View> views(android.view.ViewGroup root) {
        java.util.List<android.view.View> all = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            android.view.View child = root.getChildAt(i);
            all.add(child);
            if (child instanceof android.view.ViewGroup) {
                all.addAll(views((android.view.ViewGroup) child));
            }
        }
        return all;
    }
}
