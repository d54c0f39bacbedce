/*
 * Builds a zip holding one ten-byte video entry and checks that EpubLocalServer, in zip mode,
 * answers byte-range requests with 206 and a Content-Range header. The server listens on the fixed
 * port 5001 and is stopped in finally, so a failed assertion does not leave the port taken.
 */
package com.ralrelix.frontepub;

import static org.junit.Assert.assertEquals;

import com.ralrelix.assetreader.util.TestDRMHelper;
import com.ralrelix.domain.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EpubLocalServerTest {
    @Test
    public void zippedBookServesAPartOfItsVideoForARangeRequest() throws Exception {
        AppConfig.initialize(RuntimeEnvironment.getApplication());
        File book = new File(AppConfig.sdcardPath, "books/z1/");
        book.mkdirs();
        File zip = new File(book, "z1.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("OEBPS/video/clip.mp4"));
            out.write("0123456789".getBytes());
            out.closeEntry();
        }
        EpubLocalServer server = new EpubLocalServer();
        server.webRoot = AppConfig.sdcardPath;
        server.zipMode = true;
        // settingsKey is set to the zip file's path, while relativeBookPath is the URL prefix the
        // requests below use.
        server.settingsKey = zip.getPath();
        server.relativeBookPath = "books/z1/";
        server.drmHelper = new TestDRMHelper();
        server.decryptImages = true;
        server.load();
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:5001/books/z1/OEBPS/video/clip.mp4").openConnection();
            http.setRequestProperty("Range", "bytes=2-5");
            assertEquals(206, http.getResponseCode());
            // "bytes=2-5" is inclusive, so it yields the 4 bytes "2345" of "0123456789", out of a
            // total of 10.
            assertEquals("bytes 2-5/10", http.getHeaderField("Content-Range"));
            assertEquals("2345", new String(http.getInputStream().readAllBytes()));
            // A suffix range asks for the last 4 bytes.
            http = (HttpURLConnection) new URL("http://localhost:5001/books/z1/OEBPS/video/clip.mp4").openConnection();
            http.setRequestProperty("Range", "bytes=-4");
            // A suffix of 4 from 10 bytes starts at 10 − 4 = 6 and ends at 9.
            assertEquals("bytes 6-9/10", http.getHeaderField("Content-Range"));
            assertEquals("6789", new String(http.getInputStream().readAllBytes()));
        } finally {
            server.stop();
        }
    }
}
