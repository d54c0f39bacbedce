/*
 * Bookshelf activity that sets up its base class's listener fields in the constructor and sends
 * each asset type to its matching reader. onCreate applies the language, can lock the screen to
 * portrait, hides overlay windows on Android 12 and later, and schedules a tap-target runnable
 * after one second. openAsset starts a SignedUrlTask for the asset's vendor, id and trial, with a
 * TaskEntry for this activity added. The non-EPUB, video and EPUB open methods put bookRoot, the
 * asset, a false flag and the vendor's DRMHelper into an intent for their reader, then finish this
 * screen.
 */
package tw.edu.fenveza.reader;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import app.zalnetor.ZalneTorActivity;
import app.zalnetor.ZalneTorClickListener;
import app.zalnetor.ui2.AssetActionClickListener;
import q1.NetConfig;
import app.reader.ui.TapTargetTaskRunnable;

import background.BuilderCompat;

import book.webview.SignedUrlTask;
import book.webview.TaskEntry;

import com.bumptech.glide.e_2;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DRMHelper;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Trial;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreZalneTorActivity extends ZalneTorActivity {
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }

    public StoreZalneTorActivity() {
        // Each AssetActionClickListener gets a distinct code from 0 to 13. The
        // ZalneTorClickListener codes are 0 and 2 through 8.
        destroyed = false;
        onMenuSelected = new AssetActionClickListener(this, 7);
        onShareClick = new AssetActionClickListener(this, 8);
        onDeleteClick = new AssetActionClickListener(this, 9);
        onRenewClick = new AssetActionClickListener(this, 10);
        onExpiredClick = new AssetActionClickListener(this, 11);
        onExpiredCancelClick = new AssetActionClickListener(this, 12);
        onReserveClick = new AssetActionClickListener(this, 13);
        onReadClick = new AssetActionClickListener(this, 0);
        onOpenClick = new AssetActionClickListener(this, 1);
        onRemoveClick = new AssetActionClickListener(this, 2);
        onDetailClick = new AssetActionClickListener(this, 3);
        onSortClick = new AssetActionClickListener(this, 4);
        onFilterClick = new AssetActionClickListener(this, 5);
        onDownloadClick = new AssetActionClickListener(this, 6);

        pageOffsets = new ArrayList<>();
        currentTabIndex = 0;
        lastDownloadPercent = -1;
        completedDownloadTimes = new HashMap<>();
        restoreMenuAssetFlag = false;
        restoreTagMenuFlag = false;
        restoreExpiredFlag = false;
        restoreCollectFlag = false;
        restoreReserveFlag = false;

        dismissListener = new ZalneTorClickListener(this, 0);
        tagClickListener = new ZalneTorClickListener(this, 2);
        ecourseClickListener = new ZalneTorClickListener(this, 3);
        freeFilterClickListener = new ZalneTorClickListener(this, 4);
        freeFilterAdapterClickListener = new ZalneTorClickListener(this, 5);
        collectFilterClickListener = new ZalneTorClickListener(this, 6);
        clickListener = new ZalneTorClickListener(this, 7);
        selectListener = new ZalneTorClickListener(this, 8);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppConfig.setLanguage(getString(R.string.text_language));
        NetConfig.locale = AppConfig.language;
        super.onCreate(savedInstanceState);
        // Portrait is locked only when the display_orientation_fixed resource is true; otherwise
        // the orientation is left unchanged.
        boolean displayOrientationFixed = getResources().getBoolean(R.bool.display_orientation_fixed);
        if (displayOrientationFixed) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The overlay-hiding call is made only on API level S and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            BuilderCompat.setHideOverlayWindows(this.getWindow());
        }
        Handler handler = new Handler();
        // The runnable is posted on a handler for this thread and runs after a 1000 ms delay.
        handler.postDelayed(new TapTargetTaskRunnable(this, 17), 1000L);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        e_2.c(-42, "");
        e_2.c(-58, "");
    }

    @Override
    public final void openAsset(final Asset asset) {
        final String vendor = asset.getVendor();
        // The vendor must be registered in EntranceRegistry, because its DrmContent is passed on
        // to the task.
        final DrmContent drmContent = EntranceRegistry.getInstance().findById(vendor);
        String id = asset.getId();
        Trial trial = asset.getTrial();
        SignedUrlTask urlTask = new SignedUrlTask(drmContent, id, trial, true);
        TaskEntry entry = new TaskEntry(this, urlTask);
        // The entry is added to the task's list before execute is called.
        urlTask.entries.add(entry);
        urlTask.execute(new Void[0]);
    }

    @Override
    public final void openNonEpubAsset(Asset asset, String bookRoot) {
        Intent intent = new Intent(this, RalrelixReaderActivity.class);
        intent.putExtra(e_2.c(3, ""), bookRoot);
        intent.putExtra(e_2.c(6, ""), asset);
        intent.putExtra(e_2.c(-1, ""), false);
        // The DRM helper comes from the asset's vendor entry, which must exist because its field
        // is read directly.
        DrmContent drmContent = EntranceRegistry.getInstance().findById(asset.getVendor());
        DRMHelper vPath = drmContent.drmHelper;
        intent.putExtra(e_2.c(6, ""), vPath);
        startActivity(intent);
        // This screen finishes right after the reader starts, so backing out of the reader depends
        // on the reader reopening StoreZalneTorActivity.
        finish();
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    @Override
    public final void openVideoAsset(Asset video, String bookRoot) {
        Intent intent = new Intent(this, RalrelixVideoReaderActivity.class);
        intent.putExtra(e_2.c(131, ""), bookRoot);
        intent.putExtra(e_2.c(32, ""), video);
        intent.putExtra(e_2.c(6, ""), false);
        DrmContent drmContent = EntranceRegistry.getInstance().findById(video.getVendor());
        DRMHelper vPath = drmContent.drmHelper;
        intent.putExtra(e_2.c(637, ""), vPath);
        startActivity(intent);
        // Unlike the non-EPUB and EPUB paths, the video path sets no custom transition.
        finish();
    }

    @Override
    public final void openEpubAsset(Asset asset, String bookRoot) {
        // RalrelixFrontEpubActivity reads these extras, including the vendor's DRMHelper.
        Intent intent = new Intent(this, RalrelixFrontEpubActivity.class);

        intent.putExtra(e_2.c(43, ""), bookRoot);
        intent.putExtra(e_2.c(-80, ""), asset);
        intent.putExtra(e_2.c(2, ""), false);
        DrmContent content = EntranceRegistry.getInstance().findById(asset.getVendor());
        DRMHelper vPath = content.drmHelper;
        intent.putExtra(e_2.c(169, ""), vPath);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    @Override
    public void onClickBackStore(View view) {
        // The base handler runs first; StoreAssetRactActivity is then started and this screen
        // finished.
        super.onClickBackStore(view);

        Intent intent = new Intent(this, StoreAssetRactActivity.class);
        startActivity(intent);
        this.finish();
    }

}
