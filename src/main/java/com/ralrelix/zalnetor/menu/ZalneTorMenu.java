/*
 * Asset details menu that points the base view's getters at its own layout ids. When an asset is
 * set, it shows a blurred copy of that asset's locally stored cover behind the menu.
 * setRequestManager must be called before setAsset, because setAsset loads through that Glide
 * manager whenever the cover file exists. Every touch on the menu is consumed.
 */
package com.ralrelix.zalnetor.menu;

import app.zalnetor.menu.AssetMenuView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AppConfig;

import java.io.File;

import jp.wasabeef.glide.transformations.BlurTransformation;
import util.IoUtils;

public class ZalneTorMenu extends AssetMenuView implements View.OnTouchListener {

    public ImageView blurView;

    public RequestManager requestManager;

    public ZalneTorMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // onTouch returns true, so touches on the menu never reach the views underneath it.
        setOnTouchListener(this);
    }

    @Override
    public TextView getSizeTextView() {
        return this.findViewById(R.id.asset_box_menu_size);
    }

    @Override
    public TextView getMenuExpiredDateView() {
        return this.findViewById(R.id.asset_box_menu_expired_date);
    }

    @Override
    public TextView getMenuPublishDateView() {
        return this.findViewById(R.id.asset_box_menu_publish_date);
    }

    @Override
    public TextView getMenuTitleView() {
        return this.findViewById(R.id.asset_box_menu_title);
    }

    @Override
    public TextView getMenuAuthorView() {
        return this.findViewById(R.id.asset_box_menu_author);
    }

    @Override
    public TextView getMenuPublishingHouseView() {
        return this.findViewById(R.id.asset_box_menu_publisher);
    }

    @Override
    public TextView getMenuVendor() {
        return this.findViewById(R.id.asset_box_menu_vendor);
    }

    @Override
    public ImageButton getCloseButton() {
        return this.findViewById(R.id.asset_box_menu_close);
    }

    @Override
    public void setAsset(Asset asset) {
        super.setAsset(asset);

        blurView = this.findViewById(R.id.asset_box_menu_blur_view);

        // The path is the app folder, vendor, delegate user id, and the asset id with the suffix
        // for its first format's mimetype, followed by fixed folders and 000.jpg; the asset needs
        // at least one format.
        String coverPath = AppConfig.appFolderPath + asset.getVendor() + File.separator + asset.getDelegateUserId()
                + File.separator + IoUtils.appendMimeSuffix(asset.getId(), asset.getFormats().get(0).getMimetype())
                + File.separator + "JALTETIX" + File.separator + "Cover" + File.separator + "000.jpg";
        File file = new File(coverPath);
        // Without a cover file, the blur view is left unchanged.
        if (file.exists()) {
            // BlurTransformation(25, 15) blurs with radius 25 after downsampling by a factor of
            // 15.
            requestManager.load(file).transform(new BlurTransformation(25, 15)).into(blurView);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }
}
