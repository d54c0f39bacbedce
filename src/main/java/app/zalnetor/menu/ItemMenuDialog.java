/*
 * Shows the action menu for an asset in the box: read, delete, e-course, collect, tag, renew and
 * return. Click listeners other than close and collect are set as fields before the dialog is
 * shown, and onCreateView binds them. Visibility rules then decide which actions appear, based on
 * entrance, download status, renewal window, readable status, type and vendor. updateTagList needs
 * rootView, so it works only after onCreateView, and onDismiss releases the menu's images.
 */
package app.zalnetor.menu;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.edge.Side;
import app.storage.SyncDatabase;
import app.reader.data.TaggedDelegate;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ralrelix.zalnetor.R;
import com.ralrelix.zalnetor.menu.ZalneTorMenu;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DomainConfig;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.ReadableType;
import com.ralrelix.ui.SwipeBackLayout;

import java.util.ArrayList;
import java.util.Date;

public final class ItemMenuDialog extends DialogFragment {
    public RequestManager requestManager;
    public Asset asset;
    public View.OnClickListener readClickListener;
    public View.OnClickListener deleteClickListener;
    public View.OnClickListener tagClickListener;
    public View.OnClickListener renewClickListener;
    public View.OnClickListener returnClickListener;
    public View.OnClickListener ecourseClickListener;
    public int menuWidth;
    public int menuHeight;
    public View rootView;
    public ZalneTorMenu menu;
    public boolean tagVisible = false;
    public DrmContent entrance;

    /**
     * Can be called again to refresh, because the tag strip is emptied before it is filled.
     */
    public final void updateTagList() {
        TextView tagText = (TextView) this.rootView.findViewById(R.id.asset_box_action_tag);
        LinearLayout tagsList = (LinearLayout) this.rootView.findViewById(R.id.asset_box_action_tag_list);
        tagsList.removeAllViews();
        SyncDatabase database = new SyncDatabase(20);
        ArrayList<String> userTagIds = new SyncDatabase(6).findActiveTagIds(this.asset.getVendor(), this.asset.getUserId(), this.asset.getId());
        // With no active tags the tag strip becomes invisible and the placeholder text stays.
        int i = userTagIds.size();
        if (i > 0) {
            tagText.setVisibility(4);
            DrmContent entrance = this.entrance;
            for (DomainConfig tag : (ArrayList<DomainConfig>) database.findTags(entrance.drmKey, entrance.contentInfo.userId)) {
                // Tag ids are matched against each tag's timeout as a string. A matching timeout
                // of 3 loads the drawable named "tag_3", and a missing drawable gives id 0, which
                // shows no image.
                if (userTagIds.contains(String.valueOf(tag.timeout))) {
                    int j3 = getResources().getIdentifier("tag_" + tag.timeout, "drawable", getActivity().getPackageName());
                    ImageView tagImage = new ImageView(getActivity());
                    tagImage.setImageResource(j3);
                    tagsList.addView(tagImage);
                }
            }
            return;
        }
        tagsList.setVisibility(4);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ties Glide loads to this fragment's lifecycle. The request manager is handed to the menu
        // view in onCreateView.
        this.requestManager = Glide.with(this);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.menu = (ZalneTorMenu) (this.rootView = inflater.inflate(R.layout.asset_box_item_menu, container, false)).findViewById(R.id.asset_menu_layout);
        this.menu.setRequestManager(this.requestManager);
        this.menu.setAsset(this.asset);
        // Close goes through ItemMenuClickListener action 0, which only dismisses.
        this.menu.getCloseButton().setOnClickListener(new ItemMenuClickListener(this, 0));
        getDialog().getWindow().requestFeature(1);
        RelativeLayout collectButton = (RelativeLayout) this.rootView.findViewById(R.id.asset_box_delete_layout);
        TextView readButton = (TextView) this.rootView.findViewById(R.id.asset_box_action_read);
        readButton.setOnClickListener(this.readClickListener);
        RelativeLayout ecourseLayout = (RelativeLayout) this.rootView.findViewById(R.id.asset_box_ecourse_layout);
        // The e-course row is shown and wired only when the asset says it is open. Otherwise the
        // layout's own default visibility stands.
        if (this.asset.isEcourseOpen()) {
            ecourseLayout.setVisibility(0);
            ecourseLayout.setOnClickListener(this.ecourseClickListener);
        }
        collectButton.setOnClickListener(this.deleteClickListener);
        // Delete is hidden while either format that exists is still undownloaded. The non-readable
        // branch below can show it again.
        if ((this.asset.getNonepubFormatString() != null && this.asset.getNonepubDownloadStatus() == DownloadStatus.UN_DOWNLOAD) || (this.asset.getEpubFormatString() != null && this.asset.getEpubDownloadStatus() == DownloadStatus.UN_DOWNLOAD)) {
            collectButton.setVisibility(8);
        }
        RelativeLayout collectLayout = (RelativeLayout) this.rootView.findViewById(R.id.asset_box_collect_layout);
        collectLayout.setOnClickListener(new ItemMenuClickListener(this, 1));
        RelativeLayout tagLayout = (RelativeLayout) this.rootView.findViewById(R.id.asset_box_tag_layout);
        tagLayout.setOnClickListener(this.tagClickListener);
        // tagVisible must be set before the view is created, because it is read only here.
        tagLayout.setVisibility(this.tagVisible ? 0 : 8);
        updateTagList();
        RelativeLayout renewLayout = (RelativeLayout) this.rootView.findViewById(R.id.asset_box_renew_layout);
        renewLayout.setOnClickListener(this.renewClickListener);
        RelativeLayout returnLayout = (RelativeLayout) this.rootView.findViewById(R.id.asset_box_return_layout);
        returnLayout.setOnClickListener(this.returnClickListener);
        // The free edition and the "ralrelix" entrance never offer renew or return.
        if (AppConfig.freeEdition.equals(this.entrance.drmKey) || "ralrelix".equals(this.entrance.drmKey)) {
            renewLayout.setVisibility(8);
            returnLayout.setVisibility(8);
        } else {
            int renewVisibility;
            // Renew shows only when today falls within renewDay days of the end of the expire day.
            // The expire time is in seconds and the day ends at 23:59:59 local time. For example,
            // 2.5 days left truncates to 2, which renewDay 3 allows and renewDay 1 does not.
            if (this.asset.getRenewDay() != 0 && this.asset.getExpireDate() != 0) {
                Date expireDate = new Date(this.asset.getExpireDate() * 1000L);
                Date lastSecondOfExpireDate = new Date(expireDate.getYear(), expireDate.getMonth(), expireDate.getDate(), 23, 59, 59);
                Date currentDate = new Date();
                int remainDay = (int) ((lastSecondOfExpireDate.getTime() - currentDate.getTime()) / 86400000);
                if (remainDay < 0 || remainDay > this.asset.getRenewDay()) {
                    renewVisibility = 8;
                } else {
                    renewVisibility = 0;
                }
            } else {
                renewVisibility = 8;
            }
            renewLayout.setVisibility(renewVisibility);
            // A non-readable asset can only be deleted, so renew, return and read are hidden and
            // delete is forced visible.
            if (this.asset.getStatus() != ReadableType.READABLE) {
                renewLayout.setVisibility(8);
                returnLayout.setVisibility(8);
                collectButton.setVisibility(0);
                readButton.setVisibility(8);
            }
        }
        // These checks run after the entrance branch, so type "6" hides return and vendor "cooctp"
        // hides both, for every entrance.
        if ("6".equals(this.asset.getRalrelixType())) {
            returnLayout.setVisibility(8);
        }
        if ("cooctp".equals(this.asset.getVendor())) {
            renewLayout.setVisibility(8);
            returnLayout.setVisibility(8);
        }
        SwipeBackLayout swipeLayout = (SwipeBackLayout) this.rootView;
        swipeLayout.setDragEdge(Side.BOTTOM);
        swipeLayout.setEnableFlingBack(false);
        swipeLayout.setSwipeFinish(new TaggedDelegate(this, 4));
        return this.rootView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Assumes onCreateView has set menu. Setting context to null afterwards makes a second
        // dismiss skip the image cleanup.
        ZalneTorMenu menu = this.menu;
        if (menu.context != null) {
            Glide.with(menu.context.getApplicationContext()).clear(menu.blurView);
            if (menu.blurView.getDrawable() != null) {
                menu.blurView.getDrawable().setCallback(null);
            }
            menu.blurView.setImageBitmap(null);
            menu.blurView.setImageDrawable(null);
            menu.blurView.setImageResource(0);
            menu.getCloseButton().getDrawable().setCallback(null);
            menu.getCloseButton().setImageDrawable(null);
        }
        menu.context = null;
        super.onDismiss(dialog);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(17170445);
        // The window is resized only when both dimensions are non-zero, and otherwise the layout's
        // size stands.
        if (!(this.menuWidth == 0 || this.menuHeight == 0)) {
            window.setLayout(this.menuWidth, this.menuHeight);
        }
    }
}
