/*
 * Shows the details of a reservation from the inherited reserveAsset: queue position, title,
 * entrance name, reserve date and email. The cancel button is wired to the inherited
 * confirmListener.
 */
package app.zalnetor.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dialog.ReserveAssetDialogFragment;
import app.storage.SyncDatabase;
import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ReserveMenuDialog extends ReserveAssetDialogFragment {
    public ReserveMenuDialog() {
        super(0);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.asset_box_reserve_menu, container, false);
        getDialog().getWindow().requestFeature(1);
        TextView priority = (TextView) view.findViewById(R.id.reserve_priority);
        priority.setText(getString(R.string.asset_box_reserve_position) + ":" + String.valueOf(this.reserveAsset.getPriority()));
        ((TextView) view.findViewById(R.id.reserve_title)).setText(this.reserveAsset.getTitle());
        // The entrance name comes from the reservation's vendor in the current app language.
        DrmContent entrance = new SyncDatabase(9).findEntranceWithMulti(this.reserveAsset.getVendor(), AppConfig.language);
        ((TextView) view.findViewById(R.id.reserve_entrance)).setText(entrance.token);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        ((TextView) view.findViewById(R.id.reserve_time)).setText(dateFormat.format(new Date(this.reserveAsset.getReserveDate() * 1000L)));
        ((TextView) view.findViewById(R.id.reserve_email)).setText(this.reserveAsset.getEmail());
        TextView cancelBtn = (TextView) view.findViewById(R.id.reserve_cancel_btn);
        // The listener is read from the superclass when the view is built, so it must be set
        // before that.
        cancelBtn.setOnClickListener(confirmListener);
        return view;
    }

    public ReserveMenuDialog(int i) {
        super(0);
    }
}
