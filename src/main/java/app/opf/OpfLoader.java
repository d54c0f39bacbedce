package app.opf;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.d_2;
import com.ralrelix.domain.PublicationMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import util.StringUtils;

/**
 * The page reader's thumbnail loader (loader 3): for each page of the book's OPF whose thumbnail
 * (where CommonUtils.loadBitmap reads it) is missing, it writes one scaled down from the page
 * image, when the page file is a plain image. The reader sets cancelled when it closes; the loop
 * then stops at the next page.
 */
public final class OpfLoader extends AsyncTaskLoader {
    public final PublicationMetadata opf;
    public final String filePath;
    public volatile boolean cancelled;

    public OpfLoader(Context context, PublicationMetadata opf, String filePath) {
        super(context);
        this.opf = opf;
        this.filePath = filePath;
    }

    @Override
    public final Object loadInBackground() {
        String bookPath = opf.titleText;
        for (String page : opf.navItems) {
            if (cancelled) {
                break;
            }
            File thumb = new File(StringUtils.newBuilder(bookPath).append(d_2.k(26, "5oths}s.")).append(page.substring(0, page.indexOf(".")))
                    .append(d_2.k(19, "=~eq")).toString());
            if (thumb.exists()) {
                continue;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            Bitmap bitmap = BitmapFactory.decodeFile(bookPath + page, options);
            if (bitmap == null) {
                continue;
            }
            thumb.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(thumb)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                    throw new IOException("thumbnail not written");
                }
            } catch (Exception e) {
                e.printStackTrace();
                thumb.delete();
            } finally {
                bitmap.recycle();
            }
        }
        return null;
    }
}
