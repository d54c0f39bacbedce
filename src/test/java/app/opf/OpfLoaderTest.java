/*
 * Runs OpfLoader.loadInBackground over a temporary book folder that holds one 40x60 JPEG page,
 * then counts the folder's files to tell whether a second file was written beside the page. The
 * shared helper writes the page and builds metadata naming it; one test lets the loader run, the
 * other marks it cancelled first.
 */
package app.opf;

import static org.junit.Assert.assertEquals;

import com.ralrelix.domain.PublicationMetadata;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class OpfLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private OpfLoader loaderFor(File book) throws Exception {
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(book, "p1.jpg"));
        PublicationMetadata opf = new PublicationMetadata();
        opf.titleText = book.getPath() + "/";
        opf.navItems = Arrays.asList("p1.jpg");
        return new OpfLoader(RuntimeEnvironment.getApplication(), opf, book.getPath());
    }

    @Test
    public void missingPageThumbnailIsWrittenBesideThePages() throws Exception {
        File book = folder.newFolder("book");
        loaderFor(book).loadInBackground();
        // One page plus one written thumbnail gives 2 entries.
        assertEquals(2, book.list().length);
    }

    @Test
    public void cancelledLoaderWritesNoThumbnail() throws Exception {
        File book = folder.newFolder("book");
        OpfLoader loader = loaderFor(book);
        // Set before loading, so the run writes nothing and the folder keeps only p1.jpg.
        loader.cancelled = true;
        loader.loadInBackground();
        assertEquals(1, book.list().length);
    }
}
