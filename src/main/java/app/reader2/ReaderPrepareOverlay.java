/*
 * Drives the full-screen preparing overlay shown while an asset opens, holding the activity only
 * weakly. showPreparing looks up the overlay's views, shows the layout, resets and tints the
 * progress bar and starts the loading animation. If a cached image file for the asset exists, it
 * is decoded into the background image. hidePreparing hides and empties the layout and detaches
 * the image drawables.
 */
package app.reader2;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalnetor.ui.ActionDialogListener;
import app.store.ui.ConsumeTouchListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.assetreader.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Format;
import util.IoUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class ReaderPrepareOverlay {

    /**
     * When true, showErrorDialog shows nothing, in addition to the activity's own isFinishing
     * check.
     */
    public boolean finishing;
    public ImageView blurImage;
    public ProgressBar prepareBar;
    public ImageView prepareImage;
    public RelativeLayout prepareLayout;
    /**
     * Weak, so the overlay does not keep the activity alive. Every method dereferences it and
     * expects it not yet collected.
     */
    public final WeakReference activityRef;
    public TextView prepareText;

    public ReaderPrepareOverlay(Activity activity) {
        finishing = false;
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Requires a live activity that holds the overlay views and a preparing image whose drawable
     * is an AnimationDrawable, or the cast fails. The asset's vendor must be known to
     * EntranceRegistry and the asset must have at least one format.
     */
    public final void showPreparing(Asset asset) {
        WeakReference weakReference = activityRef;
        RelativeLayout relativelayout = (RelativeLayout)((Activity)weakReference.get()).findViewById(R.id.reader_prepare_layout);
        prepareLayout = relativelayout;
        relativelayout.setVisibility(View.VISIBLE);
        prepareLayout.setOnTouchListener(new ConsumeTouchListener(1));
        prepareText = (TextView)((Activity)weakReference.get()).findViewById(R.id.reader_prepare_text);
        prepareImage = (ImageView)((Activity)weakReference.get()).findViewById(R.id.reader_prepare_image);
        blurImage = (ImageView)((Activity)weakReference.get()).findViewById(R.id.reader_prepare_blur_image);
        prepareBar = (ProgressBar)((Activity)weakReference.get()).findViewById(R.id.reader_prepare_bar);
        prepareBar.getProgressDrawable().setColorFilter(Color.parseColor(com.bumptech.glide.e_2.c(44, "")), PorterDuff.Mode.SRC_IN);
        prepareBar.setProgress(0);
        ((AnimationDrawable)prepareImage.getDrawable()).start();
        DrmContent drmcontent = EntranceRegistry.getInstance().findById(asset.getVendor());
        // The path joins the app folder, the vendor's drmKey, the delegate user id, the asset id
        // with the suffix for its first format's mime type, and a trailing fixed string, with no
        // separators added. If no file exists, the background image is left as it was.
        String s = AppConfig.appFolderPath + drmcontent.drmKey + "" + asset.getDelegateUserId() + "" + IoUtils.appendMimeSuffix(asset.getId(), ((Format)asset.getFormats().get(0)).getMimetype()) + com.bumptech.glide.e_2.c(221, "");
        if(new File(s).exists())
            blurImage.setImageBitmap(BitmapFactory.decodeFile(s));
    }

    /**
     * Each block null-checks its field and then nulls it, so a second call changes no views.
     * Drawable callbacks are cleared and images unset before the references are dropped, and the
     * animation is stopped before its image is cleared.
     */
    public final void hidePreparing() {
        com.bumptech.glide.d_2.k(5, "");
        com.bumptech.glide.d_2.k(33, "");
        if(prepareLayout != null) {
            prepareLayout.setVisibility(View.GONE);
            prepareLayout.removeAllViews();
            prepareLayout = null;
            FirebaseCrashlytics.getInstance().log(com.bumptech.glide.d_2.k(5, ""));
        }
        if(blurImage != null) {
            if(blurImage.getDrawable() != null)
                blurImage.getDrawable().setCallback(null);
            blurImage.setImageBitmap(null);
            blurImage.setImageDrawable(null);
            blurImage.setImageResource(0);
            blurImage = null;
        }
        if(prepareImage != null) {
            if(prepareImage.getDrawable() != null) {
                prepareImage.getDrawable().setCallback(null);
                ((AnimationDrawable)prepareImage.getDrawable()).stop();
            }
            prepareImage.setImageBitmap(null);
            prepareImage.setImageDrawable(null);
            prepareImage.setImageResource(0);
            prepareImage = null;
        }
    }

    public abstract void onClickBackBtn(View view);

    /**
     * Shows a non-cancelable message with one confirm button, whose click goes to
     * ActionDialogListener with kind 11.
     */
    public final void showErrorDialog(String s) {
        WeakReference weakReference = activityRef;
        if(!((Activity)weakReference.get()).isFinishing() && !finishing)
            (new android.app.AlertDialog.Builder((Context)weakReference.get())).setMessage(s).setCancelable(false).setPositiveButton(R.string.common_confirm, new ActionDialogListener(this, 11)).show();
    }
}
