/*
 * Opens RalrelixFrontEpubActivity on generated EPUB books and checks its page bridge. The tests
 * cover chapters served through the local server on port 5001, saved bookmarks, annotations,
 * progress and settings, speech, and the sleep-mode calls. open creates the activity, replaces its
 * loaders with a hand-built BookContentLoader passed to onLoadFinished, and only then starts,
 * resumes and shows it. After each test HiddenSteps are cleared and any running EpubLocalServer
 * instance is stopped and nulled.
 */
package com.ralrelix.frontepub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Loader;
import android.speech.tts.TextToSpeech;

import com.ralrelix.assetreader.util.TestDRMHelper;

import app.download.BookContentLoader;
import app.storage.SyncDatabase;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

import readers.EpubBook;
import readers.HiddenSteps;
import readers.PageReaders;
import tw.edu.fenveza.reader.RalrelixFrontEpubActivity;

@RunWith(RobolectricTestRunner.class)
public class FrontEpubBaseActivityTest {
    @After
    public void stopServer() {
        readers.HiddenSteps.clear();
        // The instance can already be null, because the first test calls stopServer itself before
        // reopening the book.
        if (EpubLocalServer.instance != null) {
            EpubLocalServer.instance.stop();
            EpubLocalServer.instance = null;
        }
    }

    /** The reader as the shelf opens it, behind the hidden keys, the OPF names and the DRM session. */
    static ActivityController<RalrelixFrontEpubActivity> open(EpubBook book) {
        HiddenSteps.handOpf(book.path, book.opf);
        book.asset.setOpf(book.opf);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RalrelixFrontEpubActivity.class)
                .putExtra("isTrialReading", false).putExtra("bookRoot", book.path)
                .putExtra("asset", book.asset).putExtra("drmHelper", new TestDRMHelper());
        ActivityController<RalrelixFrontEpubActivity> c = Robolectric.buildActivity(RalrelixFrontEpubActivity.class, intent).create();
        RalrelixFrontEpubActivity reader = c.get();
        // Loaders 2 and 5 are destroyed so they do not load on their own. The hand-built loader is
        // registered under id 2 with a listener that does nothing.
        reader.getLoaderManager().destroyLoader(2);
        reader.getLoaderManager().destroyLoader(5);
        BookContentLoader loaded = new BookContentLoader(reader, book.asset, book.path, reader.drmHelper, false);
        loaded.registerListener(2, (Loader.OnLoadCompleteListener) (l, d) -> { });
        loaded.contentPath = book.path;
        // Null is passed as the data; the loader's fields set above carry the book path.
        reader.onLoadFinished(loaded, null);
        c.start().resume().visible();
        // Up to one second of main-looper time runs the work posted while the activity started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return c;
    }

    /**
     * Returns the status code, a space and the UTF-8 body. The body stream is opened first, so a
     * response that HttpURLConnection treats as an error throws here instead of returning.
     */
    static String get(String url, String range) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            http.setRequestProperty("Range", range);
        }
        try (InputStream in = http.getInputStream()) {
            return http.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void bookIsServedToThePageAndTheBridgeKeepsBookmarksAnnotationsProgressAndSettings() throws Exception {
        PageReaders.signedIn();
        EpubBook book = new EpubBook("e1", EpubBook.chapters(3));
        PageReaders.shelved(book.asset);
        ActivityController<RalrelixFrontEpubActivity> c = open(book);
        RalrelixFrontEpubActivity reader = c.get();
        ShadowWebView web = shadowOf(reader.webView);
        assertEquals("file:///android_asset/epub/index.html", web.getLastLoadedUrl());
        assertNotNull(reader.getAssets().open("epub/index.html"));

        // The page is loaded: the reader starts it with the book's state, and the local server serves the book.
        web.getWebViewClient().onPageFinished(reader.webView, web.getLastLoadedUrl());
        assertTrue(web.getLastLoadedUrl().contains("window.__RalreLix__.reader.init('"));
        // This waits up to 50 × 100 ms = 5 s for the pageState thread to be alive before the
        // chapter is requested from the server.
        for (int i = 0; i < 50 && !reader.pageState.isAlive(); i++) {
            Thread.sleep(100);
        }
        assertTrue(get("http://localhost:5001/" + reader.relativeBookPath + "OEBPS/c2.xhtml", null).contains("Text of chapter 2."));

        // The page's answers through the bridge.
        FrontJSInterface bridge = (FrontJSInterface) web.getJavascriptInterface("FrontJS");
        bridge.initialization();
        // Two bookmarks at 0.5 and 0.9 in c2 are added and the 0.5 one is removed, leaving only
        // 0.9; this is checked after reopening.
        bridge.addBookmark("{\"type\":\"DID_ADD_BOOKMARK\",\"spineId\":\"c2\",\"cfi\":\"/1@0.500\"}");
        bridge.addBookmark("{\"type\":\"DID_ADD_BOOKMARK\",\"spineId\":\"c2\",\"cfi\":\"/1@0.900\"}");
        bridge.removeBookmark("c2", "/1@0.500");
        bridge.annotation("c1", "[{\"spineId\":\"c1\",\"text\":\"chapter\",\"color\":\"annotation-color-1\"}]");
        // Moving to c2 is what the pause below saves as the latest reading progress for the "epub"
        // type.
        bridge.flipToItem("{\"spineId\":\"c2\",\"spineIndex\":1,\"position\":0.5}");
        bridge.fontSizeEvent("{\"type\":\"DID_CHANGE_FONT_SIZE\",\"fontSize\":120}");
        bridge.settingChanged("{\"contrast\":1,\"orientation\":\"portrait\",\"turner\":{\"turnerType\":\"NORMAL\",\"isPreviewing\":true}}");
        ShadowLooper.idleMainLooper();
        // The contrast setting must leave a colour filter on the web view.
        assertNotNull(reader.webView.colorFilter);
        c.pause();
        assertEquals("c2", new SyncDatabase(16).findLatestReadingProgress(book.asset.getSerialId(), "epub").itemId);
        c.stop().destroy();
        // The server is stopped and nulled before reopening, so the second open can serve the book
        // on the same port.
        stopServer();

        // Opened again: the page gets the saved bookmarks and annotations, the place and the text size.
        RalrelixFrontEpubActivity again = open(book).get();
        ShadowWebView web2 = shadowOf(again.webView);
        web2.getWebViewClient().onPageFinished(again.webView, web2.getLastLoadedUrl());
        // The reopened page's init call must carry the saved place in c2 and the font size of 120.
        assertTrue(web2.getLastLoadedUrl().contains("\"spineId\": \"c2\""));
        assertTrue(web2.getLastLoadedUrl().contains("\"fontSize\": 120"));
        ((FrontJSInterface) web2.getJavascriptInterface("FrontJS")).initialization();
        ShadowLooper.idleMainLooper();
        // After initialization the page receives c2's saved bookmarks through mergeSpineBookmarks.
        assertTrue(web2.getLastLoadedUrl().contains("window.__RalreLix__.reader.mergeSpineBookmarks('c2','["));
        assertEquals(1, again.bookmarks.size());
        assertTrue(again.bookmarks.get(0).bookmarks.contains("/1@0.900"));
        assertTrue(!again.bookmarks.get(0).bookmarks.contains("/1@0.500"));
        assertEquals(1, again.annotations.size());
    }

    @Test
    public void textToSpeechReadsThePagesTextAndTheSleepTimerTellsThePage() throws Exception {
        PageReaders.signedIn();
        EpubBook book = new EpubBook("e2", EpubBook.chapters(1));
        PageReaders.shelved(book.asset);
        ActivityController<RalrelixFrontEpubActivity> c = open(book);
        RalrelixFrontEpubActivity reader = c.get();
        // Behind the speech engine check (Google's engine and Play services): the engine as the reader starts it.
        reader.tts = new TextToSpeech(reader, new TtsInitListener(reader));
        ShadowLooper.idleMainLooper();
        FrontJSInterface bridge = (FrontJSInterface) shadowOf(reader.webView).getJavascriptInterface("FrontJS");
        // Voice and rate 1.5 are passed along, but only the spoken text is asserted.
        bridge.ttsTextToSpeech("{\"text\":\"Text of chapter 1.\",\"voice\":\"voice1\",\"curRate\":1.5}");
        ShadowTextToSpeech speech = shadowOf(reader.tts);
        assertEquals("Text of chapter 1.", speech.getLastSpokenText());
        bridge.ttsStopTextToSpeech("{}");
        assertTrue(speech.isStopped());

        // Pausing must tell the page that sleep mode started, and resuming must tell it that sleep
        // mode ended.
        c.pause();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(reader.webView).getLastLoadedUrl().startsWith("javascript:window.__RalreLix__.reader.setSleepModeStart("));
        c.resume();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(reader.webView).getLastLoadedUrl().startsWith("javascript:window.__RalreLix__.reader.setSleepModeEnd("));
    }
}
