/*
 * Drives RalrelixVideoReaderActivity under Robolectric. open builds the activity from a PageBook
 * through HiddenSteps and HandedIntent, puts a MediaServer on localhost in place, hands it a
 * finished BookContentLoader by a direct call and stops the progress tick. The test then fetches
 * the video over HTTP from that server, seeks with a SeekBarListener, tears the activity down so
 * the position lands in SyncDatabase, and reopens it to see playback resume there. HiddenSteps is
 * cleared after the test so nothing handed to it reaches a later test.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Loader;
import android.widget.SeekBar;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.ralrelix.assetreader.R;
import com.ralrelix.assetreader.util.TestDRMHelper;
import com.ralrelix.domain.DownloadStatus;

import app.download.BookContentLoader;
import app.server.MediaServer;
import app.storage.SyncDatabase;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import readers.HandedIntent;
import readers.HiddenSteps;
import readers.PageBook;
import readers.PageReaders;
import tw.edu.fenveza.reader.RalrelixVideoReaderActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoReaderActivityTest {
    @org.junit.After
    public void handOnNothingMore() {
        // Drops what the test handed to HiddenSteps, so a later test starts without it.
        readers.HiddenSteps.clear();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The video reader as the shelf opens it, behind the hidden steps: the extras, the audio
     * service, the content loader's result, the page item marked as the video (a hidden mark in its
     * id) and the local server on this machine's loopback host (its host name is hidden).
     */
    private ActivityController<RalrelixVideoReaderActivity> open(PageBook book) throws Exception {
        // The OPF is handed on before the activity is built, so it is already there when onCreate
        // runs.
        HiddenSteps.handOpf(book.path, book.opf);
        ActivityController<RalrelixVideoReaderActivity> c = Robolectric.buildActivity(RalrelixVideoReaderActivity.class,
                new HandedIntent(RalrelixVideoReaderActivity.class, e_2.c(82, ""), book.path, e_2.c(15, ""), book.asset,
                        e_2.c(1645, ""), new TestDRMHelper()));
        HiddenSteps.handService(c.get(), e_2.c(2907, ""), Context.AUDIO_SERVICE);
        RalrelixVideoReaderActivity reader = c.create().get();
        // Destroying loaders 2 and 5 right after create leaves the test, not a background load, to
        // deliver the content result below.
        reader.getLoaderManager().destroyLoader(2);
        reader.getLoaderManager().destroyLoader(5);
        // Set before start and resume, so the video the activity opens is served from localhost,
        // the host the test connects to later.
        reader.localServer = new MediaServer("localhost");
        c.start().resume().visible();
        BookContentLoader loaded = new BookContentLoader(reader, book.asset, book.path, reader.drmHelper, false);
        loaded.registerListener(2, (Loader.OnLoadCompleteListener) (l, d) -> { });
        loaded.contentPath = book.path;
        // onLoadFinished is called directly with null data; the loader carries the book folder as
        // contentPath, and registering a listener with id 2 gives the loader id 2, the same id
        // destroyed above.
        reader.onLoadFinished(loaded, null);
        // The time labels are formatted with hidden date patterns: the once-a-second tick that shows them stays off.
        reader.progressTimer.cancel();
        // Cancelling the timer stops future ticks; clearing the handler also drops any tick
        // already queued.
        reader.progressHandler.removeCallbacksAndMessages(null);
        return c;
    }

    @Test
    public void localServerServesTheVideoWhichSeeksAndResumesWhereItWasLeft() throws Exception {
        PageReaders.signedIn();
        PageBook book = new PageBook(folder.newFolder("video"), 1, "none", 0, "v-" + d_2.k(77, ""));
        // Ten known bytes, so the HTTP read below can be compared exactly.
        Files.write(new File(book.path, "v1.mp4").toPath(), "0123456789".getBytes());
        book.asset.setType("video");
        book.asset.setNonepubDownloadStatus(DownloadStatus.COMPLETED);
        PageReaders.shelved(book.asset);
        book.asset.setOpf(book.opf);

        ActivityController<RalrelixVideoReaderActivity> c = open(book);
        RalrelixVideoReaderActivity reader = c.get();
        ShadowVideoView video = shadowOf(reader.videoView);
        assertEquals(e_2.c(28, "") + "v1.mp4", video.getVideoPath());
        // The port is read from the server itself, so the request reaches whatever port it bound.
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + reader.localServer.getListeningPort() + "/v1.mp4").openConnection();
        assertEquals("0123456789", new String(http.getInputStream().readAllBytes()));

        // With a 10000 ms duration, progress 400 lands at 4000 ms, so the listener turns progress
        // into a position at 10 ms per step here.
        video.setDuration(10000);
        SeekBar seek = reader.findViewById(R.id.progressSeekBar);
        new SeekBarListener(reader, 0).onProgressChanged(seek, 400, true);
        assertEquals(4000, reader.videoView.getCurrentPosition());
        // The activity goes through pause, stop and destroy before the server is stopped; the
        // saved position is then read back under the asset's serial id and the type video.
        c.pause().stop().destroy();
        reader.localServer.stop();
        assertEquals(4000L, new SyncDatabase(16).findLatestReadingProgress(book.asset.getSerialId(), "video").position);

        // Reopening through the same steps must seek to the stored 4000 ms without any further
        // input.
        RalrelixVideoReaderActivity again = open(book).get();
        assertEquals(4000, again.videoView.getCurrentPosition());
        again.localServer.stop();
    }
}
