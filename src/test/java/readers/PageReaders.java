package readers;

import android.content.Context;
import android.content.Loader;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.ralrelix.assetreader.util.TestDRMHelper;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.UserInfo;

import app.download.BookContentLoader;
import app.reader2.ReaderActivity;
import app.storage.SyncDatabase;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens a page reader as the shelf (or the store, for a trial) starts it, behind the hidden steps:
 * the extras handed under the reader's own keys, the window's hidden colours and search-field id,
 * the audio service, and the content loader's result (parseOpf and the DRM session read names
 * left empty) handed in as that loader leaves it for a book that needs no licence.
 */
public final class PageReaders {
    private PageReaders() {
    }

    /** The library "lib" and its user, saved as the sign-in leaves them (the shelf's books come from it). */
    public static void signedIn() {
        AppConfig.initialize(RuntimeEnvironment.getApplication());
        DrmContent library = new DrmContent();
        library.setVendor("lib");
        new SyncDatabase(9).insertEntrance(library);
        UserInfo user = new UserInfo();
        user.account = "reader";
        user.userId = "u1";
        user.vendor = "lib";
        user.password = "secret";
        user.loggedIn = true;
        user.domainId = "d1";
        new SyncDatabase(21).insertUser(user);
        EntranceRegistry.instance = null;
    }

    /** The book's row on the shelf (its serial id is what the readers' rows refer to). */
    public static void shelved(com.ralrelix.domain.Asset asset) {
        AppConfig.initialize(RuntimeEnvironment.getApplication());
        asset.setExpireDate(System.currentTimeMillis() / 1000L + 86400);
        SyncDatabase shelf = new SyncDatabase(4);
        new SyncDatabase(5);
        shelf.insertAsset(asset);
        asset.setSerialId(String.valueOf(shelf.findSerialId(asset.getUserId(), asset.getVendor(), asset.getId())));
    }

    public static <T extends ReaderActivity> ActivityController<T> open(Class<T> cls, PageBook book, boolean trial) {
        AppConfig.initialize(RuntimeEnvironment.getApplication());
        HiddenSteps.clear();
        HiddenSteps.hand(d_2.k(1911, ""), 0xFF4A6FA5);
        HiddenSteps.hand(d_2.k(60, ""), 0x80000000);
        HiddenSteps.hand(e_2.c(44, ""), 0xFF1E6FB8);
        HiddenSteps.hand(d_2.k(-18, "mw`ibkd"), 0xFF000000);
        HiddenSteps.hand(d_2.k(53, "6.' )\"+"), 0xFFFFFFFF);
        // The pen's default colour and thickness, looked up under hidden names.
        HiddenSteps.hand(e_2.c(147, ""), com.ralrelix.assetreader.R.color.reader_paint_color_yellow);
        HiddenSteps.hand(e_2.c(4, ""), com.ralrelix.assetreader.R.integer.reader_paint_thickness_3);
        // A memo's colour (slot 0), looked up under a hidden name.
        HiddenSteps.hand(d_2.k(2279, "") + 0, com.ralrelix.assetreader.R.color.reader_paint_color_yellow);
        HiddenSteps.hand(e_2.c(3, "bjatham0bh\"}jqcq{KfdtGm\u007fch"),
                RuntimeEnvironment.getApplication().getResources().getSystem().getIdentifier("search_src_text", "id", "android"));
        if (book.asset.getSerialId() == null) {
            shelved(book.asset);
        }
        HiddenSteps.handOpf(book.path, book.opf);
        book.asset.setOpf(book.opf);
        AbstractDRMHelper drm = new TestDRMHelper();
        ActivityController<T> c = Robolectric.buildActivity(cls, new HandedIntent(cls, e_2.c(589, ""), book.path,
                e_2.c(4, ""), book.asset, e_2.c(4, ""), trial, e_2.c(4, ""), drm));
        T reader = c.create().get();
        HiddenSteps.handService(reader, e_2.c(33, "`wgmj"), Context.AUDIO_SERVICE);
        reader.getLoaderManager().destroyLoader(1);
        reader.getLoaderManager().destroyLoader(2);
        reader.getLoaderManager().destroyLoader(5);
        BookContentLoader loaded = new BookContentLoader(reader, book.asset, book.path, drm, false);
        loaded.registerListener(2, (Loader.OnLoadCompleteListener) (l, d) -> { });
        loaded.contentPath = book.path;
        loaded.tocEntries = new ArrayList();
        reader.onLoadFinished(loaded, null);
        c.start().resume().visible();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** Lets a screen's animations run (drawers slide in as frames are drawn). */
    public static void settle(android.app.Activity activity) {
        android.view.View decor = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }
}
