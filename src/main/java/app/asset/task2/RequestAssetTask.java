/*
 * Borrows an asset again through AssetClient.lendAsset on a background thread, for the vendor
 * account registered under the asset's vendor. On success it re-acquires DRM rights on the local
 * folder of whichever format is downloaded. An expired session, meaning response code 403 with
 * error -101, triggers one login and one retry for accounts not using web SSO; the new serial id
 * is saved to the user store. When the activity is still open, onPostExecute shows a dialog with
 * the response's user message or a generic error, hides the progress and notifies the listeners.
 */
package app.asset.task2;

import ralrelix.asset.AssetClient;
import ralrelix.asset.LoginApi;
import app.network.ConnectionMonitor;
import app.storage.SyncDatabase;
import app.zalnetor.ui2.ActivityStateHolder;
import app.zalnetor.ui2.ZalneTorView;
import util.IoUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.assetboxbasic.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.LoginResult;
import com.ralrelix.vo.AssetMessageVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class RequestAssetTask extends AsyncTask<Void, Integer, Void> {
    public final ArrayList<ChangeListener> listeners = new ArrayList<>();

    public final DrmContent vendorAccount;
    public final WeakReference<Context> contextRef;
    public final Asset asset;
    public final String assetUuid;
    public final String token;
    public AssetMessageVO response;
    /**
     * True only when the lend returned 200 and the rights step finished without throwing,
     * including when no folder needed renewal.
     */
    public boolean downloadSucceeded = false;
    /**
     * Passed to lendAsset as the serial override; doInBackground clears it when it equals the
     * account's drmKey.
     */
    public String serialOverride;

    public RequestAssetTask(Context context, Asset asset, String currentSerialId, String odToken) {
        this.contextRef = new WeakReference<>(context);
        this.asset = asset;
        this.serialOverride = currentSerialId;
        this.token = odToken;
        this.assetUuid = asset.getUuid();
        // Later calls dereference this without a null check, so the asset's vendor must already be
        // registered.
        this.vendorAccount = EntranceRegistry.getInstance().findById(asset.getVendor());
    }

    // Acquires the rights again for the local folder of the asset in the given format.
    public final void refreshAssetFolder(String mimetype) throws Exception {
        // The path is appFolderPath + drmKey + "/" + delegate user + "/" + the id with its mime
        // suffix, with a trailing "/".
        String path = AppConfig.appFolderPath + vendorAccount.drmKey + "/" + asset.getDelegateUserId() + "/" + IoUtils.appendMimeSuffix(asset.getId(), mimetype) + "/";
        vendorAccount.drmHelper.agent.acquireRights(path);
    }

    @Override
    public final void onPreExecute() {
        ((ZalneTorView) contextRef.get()).showMessage(contextRef.get().getString(R.string.common_wait), contextRef.get().getString(R.string.processing) + "...");
    }

    @Override
    public final Void doInBackground(Void... params) {

        ConnectionMonitor cm = ConnectionMonitor.getInstance();
        if (!cm.checkInternetAccess()) {
            // response stays null here, so onPostExecute shows the generic borrow_again_error
            // dialog.
            publishProgress(-2);
            return null;
        }

        // An override equal to the account's own drmKey is sent as null instead.
        if (vendorAccount.drmKey.equals(serialOverride)) {
            serialOverride = null;
        }

        FirebaseCrashlytics.getInstance().log("[B] GACA UI " + asset.getUuid());
        AssetClient requestAssetApi = new AssetClient(vendorAccount, 0);
        requestAssetApi.crashlytics = FirebaseCrashlytics.getInstance();
        response = requestAssetApi.lendAsset(vendorAccount.contentInfo.serialId, assetUuid, vendorAccount.drmKey, serialOverride, token, null);

        if (null != response) {
            // An expired session is renewed by logging in again, except for web SSO accounts.
            if (response.getResponseCode() == 403 && response.getErrorCode() == -101) {
                if (!"webSSO".equals(vendorAccount.sessionId)) {
                    try {
                        // Uses the stored account and password. On 200, the new serial id is
                        // written in memory and to the user store, and the lend is retried once
                        // with a fresh client. A non-200 login or an exception keeps the first 403
                        // response.
                        LoginResult loginResult = new LoginApi(vendorAccount).login(vendorAccount.contentInfo.account, vendorAccount.contentInfo.password, null);
                        if (loginResult.getResponseCode() == 200) {
                            vendorAccount.contentInfo.serialId = loginResult.getSerialId();
                            SyncDatabase userStore = new SyncDatabase(21);
                            userStore.updateUser(vendorAccount.contentInfo);
                            requestAssetApi = new AssetClient(vendorAccount, 0);
                            requestAssetApi.crashlytics = FirebaseCrashlytics.getInstance();
                            response = requestAssetApi.lendAsset(vendorAccount.contentInfo.serialId, assetUuid, vendorAccount.drmKey, serialOverride, token, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            if (response != null && response.getResponseCode() == 200) {
                try {
                    // Video renews the non-EPUB folder unless that download is UN_DOWNLOAD.
                    if ("video".equals(asset.getType())) {
                        if (DownloadStatus.UN_DOWNLOAD != asset.getNonepubDownloadStatus()) {
                            refreshAssetFolder(asset.getNonepubFormatString());
                        }
                    } else {
                        // Other types prefer the EPUB folder. If EPUB is NOUSE or UN_DOWNLOAD and
                        // the non-EPUB status is neither of those, the non-EPUB folder is renewed.
                        // If both are NOUSE or UN_DOWNLOAD, nothing is renewed.
                        if (DownloadStatus.NOUSE == asset.getEpubDownloadStatus() || DownloadStatus.UN_DOWNLOAD == asset.getEpubDownloadStatus()) {
                            if (DownloadStatus.NOUSE != asset.getNonepubDownloadStatus() && DownloadStatus.UN_DOWNLOAD != asset.getNonepubDownloadStatus()) {
                                refreshAssetFolder(asset.getNonepubFormatString());
                            }
                        } else {
                            refreshAssetFolder(asset.getEpubFormatString());

                        }
                    }
                    downloadSucceeded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void voidParam) {
        // A missing or closing activity returns early, with no dialog, no progress hide and no
        // listener calls.
        if (contextRef.get() == null || ((Activity) contextRef.get()).isFinishing() || ((ActivityStateHolder) contextRef.get()).isActivityClosed()) {
            return;
        }

        if (response != null) {
            String errorMsg = response.getUserMessage();
            // A server message containing "Incorrect user" is replaced by the localized
            // asset_box_incorrect_error, formatted with the account token.
            if (null != errorMsg && errorMsg.contains("Incorrect user")) {
                errorMsg = contextRef.get().getString(R.string.asset_box_incorrect_error, vendorAccount.token);
            }
            // A web SSO account still expired after the call is removed from the registry, and the
            // message becomes serial_error.
            if (response != null && response.getResponseCode() == 403 && response.getErrorCode() == -101) {
                if ("webSSO".equals(vendorAccount.sessionId)) {
                    EntranceRegistry.getInstance().unregister(vendorAccount);
                    errorMsg = contextRef.get().getString(R.string.serial_error, vendorAccount.token);
                }

            }
            // Also shown after a successful lend, using whatever user message the response
            // carries.
            new AlertDialog.Builder(contextRef.get(), 0).setMessage(errorMsg).show();
        } else {
            new AlertDialog.Builder(contextRef.get(), 0).setMessage(contextRef.get().getString(R.string.borrow_again_error)).show();
        }

        ((ZalneTorView) contextRef.get()).hideProgress();

        // Listeners run for every outcome; downloadSucceeded and response tell them what happened.
        for (ChangeListener l : listeners) {
            l.onChanged();
        }

    }
}
