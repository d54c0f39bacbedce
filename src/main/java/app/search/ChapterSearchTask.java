/*
 * Checks on a background thread whether one chapter of the book contains the search keyword, then
 * on the UI thread either points the search web view at that chapter or calls the listener's
 * refresh. The constructor clears the view's pagination listener and old search results.
 * doInBackground decrypts the chapter, matches its Chinese script to the display setting and sets
 * found, which onPostExecute reads. The activity and view are held through weak references and
 * checked again before use.
 */
package app.search;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import android.os.AsyncTask;

import app.cache2.PageCache;

import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.Asset;
import com.ralrelix.newepub.DelayedCallThread;
import com.ralrelix.newepub.NewEpubActivity;
import com.ralrelix.newepub.NewSearchWebView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import reader.bridge.PositionListener;

public final class ChapterSearchTask extends AsyncTask<Void, Void, Void> {
    public final Asset asset;
    public final WeakReference<NewSearchWebView> viewRef;
    public final WeakReference<NewEpubActivity> activityRef;
    public final String keyword;
    public final String opfRoot;
    /**
     * Written only in doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    public boolean found;
    public final int chapterIndex;
    public final AbstractDRMHelper drmHelper;
    public PositionListener listener;

    public ChapterSearchTask(Asset asset, NewEpubActivity activity, String word, NewSearchWebView view, int chapterIndex, AbstractDRMHelper drmHelper) {
        this.activityRef = new WeakReference<>(activity);
        this.viewRef = new WeakReference<>(view);
        // Both references are dereferenced at once, so the activity and view must be non-null when
        // the task is built.
        this.opfRoot = this.activityRef.get().getOpfRoot();
        this.asset = asset;
        this.keyword = word;
        this.viewRef.get().setPagenationListener(null);
        this.chapterIndex = chapterIndex;
        this.drmHelper = drmHelper;
        this.viewRef.get().searchResults = null;
    }

    @Override
    public final Void doInBackground(Void... voids) {
        if (this.activityRef.get() != null) {
            this.found = false;
            // This runs outside the try blocks, so a chapterIndex beyond navItems throws instead
            // of leaving found false.
            String chapterSrc = (String) this.asset.getOpf().navItems.get(this.chapterIndex);
            try {
                // Percent-decodes the path before it is joined to opfRoot, e.g.
                // "Text/ch%201.xhtml" becomes "Text/ch 1.xhtml"; if decoding throws, the raw path
                // is kept.
                chapterSrc = URLDecoder.decode(chapterSrc, com.bumptech.glide.d_2.k(667, ""));
            } catch (UnsupportedEncodingException e) {
                com.bumptech.glide.d_2.k(17, "");
                e.toString();
            }
            try {
                byte[] decryptedPage = this.drmHelper.convertData(PageCache.basePath, this.opfRoot + chapterSrc).convertedBytes;
                String htmlString = new String(decryptedPage);
                // Converts only when the book's default script differs from the display script;
                // when both match, the text is searched as stored.
                if ((this.activityRef.get()).isDefaultLanguageTraditional() && !this.activityRef.get().isDisplayLanguageTraditional())
                    htmlString = ZhConverterUtil.toSimple(htmlString);
                else if (!(this.activityRef.get()).isDefaultLanguageTraditional() && this.activityRef.get().isDisplayLanguageTraditional())
                    htmlString = ZhConverterUtil.toTraditional(htmlString);
                String[] htmlSegments = htmlString.split(com.bumptech.glide.d_2.k(221, ""));
                // Only a split into exactly two parts is searched, and only its second part; any
                // other count leaves found false.
                if (htmlSegments.length == 2) {
                    String text = htmlSegments[1].replaceAll(com.bumptech.glide.d_2.k(6, ""), "");
                    // The keyword is tried as typed, then lowercased, but the page text is not
                    // lowercased: "Tea" finds "Tea" or "tea", not "TEA".
                    int pos = text.indexOf(this.keyword);
                    if (pos == -1)
                        pos = text.indexOf(this.keyword.toLowerCase());
                    if (pos > -1)
                        this.found = true;
                }
            } catch (Exception e) {
                com.bumptech.glide.d_2.k(-101, "");
                e.toString();
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void unused) {
        if ((this.activityRef.get() != null) && (this.viewRef.get() != null)) {
            if (!this.activityRef.get().isFinishing() && !this.activityRef.get().isRelease())
                if (this.found) {
                    this.viewRef.get().nodeIndex = this.chapterIndex;
                    this.viewRef.get().searchQuery = this.keyword;

                    DelayedCallThread t = new DelayedCallThread(this.viewRef.get(), this.viewRef.get().nodeIndex, 0);
                    t.start();
                } else {
                    if (this.listener != null)
                        this.listener.refresh();
                }
        }
    }
}
