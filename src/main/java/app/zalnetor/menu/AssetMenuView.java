/*
 * Base layout for an asset's detail menu. Subclasses supply the views, and setAsset fills them
 * from an Asset plus the vendor entry looked up for the current language. The expiry line is
 * hidden when that entry's drmKey is the free edition or ralrelix. The size line is filled only
 * when a subclass returns a size view.
 */
package app.zalnetor.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DrmContent;

import app.storage.SyncDatabase;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AssetMenuView extends RelativeLayout {
    public Context context;

    public abstract ImageButton getCloseButton();
    public abstract TextView getSizeTextView();
    public abstract TextView getMenuVendor();
    public abstract TextView getMenuTitleView();
    public abstract TextView getMenuPublishingHouseView();
    public abstract TextView getMenuAuthorView();
    public abstract TextView getMenuPublishDateView();
    public abstract TextView getMenuExpiredDateView();


    public AssetMenuView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setAsset(Asset asset) {
        SyncDatabase sync = new SyncDatabase(9);
        // Used without a null check, so a vendor that has no entry for AppConfig.language makes
        // setAsset throw.
        DrmContent de = sync.findEntranceWithMulti(asset.getVendor(), AppConfig.language);

        getMenuTitleView().setText(asset.getTitle());
        getMenuPublishingHouseView().setText(asset.getPublisher());
        getMenuVendor().setText(de.token);
        getMenuPublishDateView().setText(asset.getPublishDate());
        getMenuAuthorView().setText(asset.getAuthor());

        // if free edition, dont show date
        if(AppConfig.freeEdition.equals(de.drmKey)||"ralrelix".equals(de.drmKey)){
            getMenuExpiredDateView().setVisibility(GONE);
        }else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            // The expire date is held in seconds and multiplied by 1000 for Date. It is formatted
            // as year/month/day in the device's default time zone.
            getMenuExpiredDateView().setText(context.getString(R.string.box_menu_expired_date) + simpleDateFormat.format(new Date(asset.getExpireDate() * 1000L)));
        }
        if(getSizeTextView() != null){
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            decimalFormat.setMinimumFractionDigits(1);
            // Reads the first format's size as bytes, so the format list must not be empty. For
            // example, 1572864 shows 1.5 and 1048576 shows 1.0, because at least one fraction
            // digit is kept.
            float size = asset.getFormats().get(0).getSize();
            getSizeTextView().setText(decimalFormat.format(size/ 1024f /1024f) + "");
        }
    }
}
