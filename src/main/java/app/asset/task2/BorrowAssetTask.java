/*
 * Checks on a background thread whether any copy of an asset can still be borrowed from the vendor
 * account that the registry returns for the asset's vendor. The constructor captures the asset's
 * type and UUID and looks up that account. onPreExecute shows a wait message. doInBackground
 * checks connectivity, fetches the asset's copies, stores the first borrowable copy in
 * selectedCopy and copyAvailable, and reports each failure as a negative progress code.
 * onProgressUpdate turns each code into an alert, and onPostExecute hides the progress view and
 * notifies every registered listener.
 */
package app.asset.task2;

import app.network.ConnectionMonitor;
import app.zalnetor.ui2.ActivityStateHolder;
import app.zalnetor.ui2.ZalneTorView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.assetboxbasic.R;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.UserInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class BorrowAssetTask extends AsyncTask<Void, Integer, Void> {
    public final DrmContent vendorAccount;
    /**
     * Held weakly so the running task does not keep the activity alive. The callbacks after
     * onPreExecute check it for null before they use it.
     */
    public final WeakReference<Context> contextRef;
    public final String assetType;
    public final String assetUuid;

    /**
     * Written only by doInBackground, when a copy with a positive available count is found. Both
     * fields stay null and false when the account is missing, the copy list is empty, or no copy
     * qualifies.
     */
    public AssetMeta.Copies selectedCopy;
    public boolean copyAvailable = false;

    public final ArrayList<ChangeListener> listeners = new ArrayList<>();

    public BorrowAssetTask(Context context, Asset asset) {
        this.contextRef = new WeakReference<>(context);
        this.assetType = asset.getType();
        this.assetUuid = asset.getUuid();
        // When this is null, doInBackground skips the fetch and publishes no code, so the only
        // visible result is the listeners being notified.
        this.vendorAccount = EntranceRegistry.getInstance().findById(asset.getVendor());
    }

    @Override
    public final void onPreExecute() {
        ((ZalneTorView) contextRef.get()).showMessage(contextRef.get().getString(R.string.common_wait), contextRef.get().getString(R.string.processing) + "...");
    }

    @Override
    public final Void doInBackground(Void... params) {
        ConnectionMonitor cm = ConnectionMonitor.getInstance();
        // Code -2 is shown as the network error dialog in onProgressUpdate.
        if (!cm.checkInternetAccess()) {
            publishProgress(-2);
            return null;
        }

        if (vendorAccount != null) {
            String ssoTicket = vendorAccount.status;
            UserInfo ui = vendorAccount.contentInfo;
            String serialId = vendorAccount.drmInfo.id;

            FirebaseCrashlytics.getInstance();
            // With type "book" and serial "abc", the query becomes
            // "fields=copies&coverSize=l&type=book&serialId=abc". A missing UserInfo gives an
            // empty serialId value.
            String fields = "fields=copies&coverSize=l&type=" + assetType;
            String osId = ui != null ? ui.osId : null;
            String s;
            if (ui != null) {
                s = ui.serialId;
            } else {
                s = "";
            }
            String idSerialId = "&serialId=" + s;

            AssetMeta temp = com.bumptech.glide.ReadingUtils.fetchAssetMeta(ssoTicket, assetUuid, osId, fields + idSerialId);

            // A null or empty copy list publishes -1, which shows the "no asset" message.
            if(temp.getCopies() == null || temp.getCopies().size()==0) {
                publishProgress(-1);
                return null;
            }else {

                // Take the first copy that can still be borrowed.
                for (int i = 0; i < temp.getCopies().size(); i++) {
                    // Copies with an available count of 0 or less are skipped. For counts 0, 2, 5
                    // the loop picks the second copy and stops.
                    if (Integer.valueOf(temp.getCopies().get(i).getAvailable()) >0) {
                        copyAvailable = true;
                        selectedCopy = temp.getCopies().get(i);
                        break;
                    }
                }

                // Code -3 is shown as the "no copy available" message.
                if(!copyAvailable){
                    publishProgress(-3);
                    return null;
                }

            }
        }
        return null;
    }

    @Override
    public final void onProgressUpdate(Integer... values) {
        // Each branch shows its alert only while the context is present, not finishing and not
        // closed. Any other value shows nothing.
        if (contextRef.get() != null && values[0] == -2 && !((Activity) contextRef.get()).isFinishing() && !((ActivityStateHolder) contextRef.get()).isActivityClosed()) {
            new AlertDialog.Builder(contextRef.get(), 0)
                    .setTitle(contextRef.get().getResources().getText(R.string.common_message).toString())
                    .setMessage(contextRef.get().getResources().getText(R.string.network_error).toString())
                    .setPositiveButton(R.string.common_confirm, null)
                    .show();
        }else if (contextRef.get() != null && values[0] == -1 && !((Activity) contextRef.get()).isFinishing() && !((ActivityStateHolder) contextRef.get()).isActivityClosed()) {
            new AlertDialog.Builder(contextRef.get(), 0)
                    .setTitle(contextRef.get().getResources().getText(R.string.common_message).toString())
                    .setMessage(contextRef.get().getResources().getText(R.string.borrow_again_error_no_asset).toString())
                    .setPositiveButton(R.string.common_confirm, null)
                    .show();
        }else if (contextRef.get() != null && values[0] == -3 && !((Activity) contextRef.get()).isFinishing() && !((ActivityStateHolder) contextRef.get()).isActivityClosed()) {
            new AlertDialog.Builder(contextRef.get(), 0)
                    .setTitle(contextRef.get().getResources().getText(R.string.common_message).toString())
                    .setMessage(contextRef.get().getResources().getText(R.string.borrow_again_error_no_available).toString())
                    .setPositiveButton(R.string.common_confirm, null)
                    .show();
        }
    }

    @Override
    public final void onPostExecute(Void voidParam) {
        // A missing or closing activity returns early, so the progress view is not hidden and the
        // listeners are not notified.
        if (contextRef.get() == null || ((Activity) contextRef.get()).isFinishing() || ((ActivityStateHolder) contextRef.get()).isActivityClosed()) {
            return;
        }
        ((ZalneTorView) contextRef.get()).hideProgress();
        // Listeners run after failures as well as success, so they must read copyAvailable and
        // selectedCopy to tell the outcomes apart.
        for (ChangeListener l : listeners) {
            l.onChanged();
        }
    }
}
