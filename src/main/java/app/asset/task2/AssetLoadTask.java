/*
 * Runs one of three background jobs picked by a mode fixed in the constructor. Mode 0 returns a
 * borrowed asset to its vendor server. Mode 1 fetches asset metadata by ISBN, by BRN or by key.
 * Any other mode parses an asset's OPF package and sorts its page links into two lists. Each
 * constructor fills the generic Object fields with types for its mode, and every lifecycle
 * callback switches on the same mode to cast them back. Results travel from the worker thread to
 * the UI thread through these fields, not through the return value, and onPostExecute then runs
 * the callbacks registered for that mode.
 */
package app.asset.task2;

import util.StringUtils;

import app.zalnetor.ui2.ActivityStateHolder;
import app.zalnetor.ui2.ZalneTorView;
import app.download2.DownloadScheduler;
import app.network.ConnectionMonitor;
import app.pageview.PageInfo;
import app.pageview.PageItem;
import app.reader.ui.OpfParser;
import app.storage.SyncDatabase;
import app.store.ui.ActionCallback;

import com.google.gson.Gson;

import com.bumptech.glide.CodecUtils;
import com.bumptech.glide.HttpClientFactory;
import com.bumptech.glide.ReadingUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.assetboxbasic.R;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.UserInfo;
import com.ralrelix.vo.AssetMessageVO;

import drm.rights.Callback;

import ralrelix.asset.AssetClient;

import q1.AuthScheme;
import q1.HttpRequestBase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import util.IoUtils;

public final class AssetLoadTask extends AsyncTask {
    /**
     * Set once per constructor; the values 0 and 1 have their own branches in each callback, and
     * any other value takes the default branch.
     */
    public final int mode;
    /**
     * In mode 0 this holds ChangeListeners and in mode 1 ActionCallbacks, all run by
     * onPostExecute; in mode 2 it instead collects the PageInfo links that match the first id
     * marker.
     */
    public ArrayList listeners;
    /**
     * Mode 0 keeps a WeakReference to the context here, so the task does not hold the activity
     * alive; modes 1 and 2 keep a String that is passed to fetchAssetMeta or to the OPF parser.
     */
    public Object key;
    /**
     * Mode 0 and mode 2 store the Asset here; mode 1 stores a String that becomes the type query
     * parameter.
     */
    public Serializable asset;
    /**
     * Mode 0 holds the SyncDatabase, mode 1 a BRN string, and mode 2 the map from nav item index
     * to parsed page list.
     */
    public Object token;
    public Object vendor;
    /**
     * Mode 0 holds the Crashlytics instance, mode 1 receives the fetched AssetMeta, and mode 2
     * holds the Callbacks run when parsing ends.
     */
    public Object payload;
    /**
     * Mode 0 receives the AssetMessageVO from the return call; mode 1 reads an ISBN string from
     * it; mode 2 collects the links that match the second id marker.
     */
    public Object request;

    /**
     * Sets only the mode; every Object field stays null, so they have to be assigned before the
     * task is executed.
     */
    public AssetLoadTask() {
        mode = 1;
    }

    // 0
    public AssetLoadTask(Context contextRef, Asset asset) {
        mode = 0;
        listeners = new ArrayList<>();
        // Held weakly because the task can outlive the activity; the UI callbacks check get()
        // before they touch it.
        key = new WeakReference<>(contextRef);
        this.asset = asset;
        // This database is used only to delete the returned asset's record after the server
        // accepts the return.
        token = new SyncDatabase(4);
        // Looks up the registry entry for the asset's vendor id; doInBackground casts it to
        // DrmContent to build the AssetClient and to tag crash reports.
        vendor = EntranceRegistry.getInstance().findById(asset.getVendor());
        payload = FirebaseCrashlytics.getInstance();
    }

    // 1
    public AssetLoadTask(DrmContent vendor, String key, String userMessage, String localSyncTime) {
        mode = 1;
        this.vendor = vendor;
        this.key = key;
        asset = userMessage;
        // Read in doInBackground as the BRN; the asset field set just above is read as the type
        // parameter.
        token = localSyncTime;
        listeners = new ArrayList<>();
    }

    // 2
    public AssetLoadTask(Asset asset, String key, AbstractDRMHelper abstractDRMHelper) {
        mode = 2;
        this.asset = asset;
        this.key = key;
        vendor = abstractDRMHelper;
        // Mode 2 lists: request gets links matching the second marker, token maps the nav index to
        // its page list, and payload holds the Callbacks that onPostExecute runs.
        request = new ArrayList<>();
        listeners = new ArrayList<>();
        token = new HashMap<>();
        payload = new ArrayList<>();
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (mode) {
            case 0:
                {
                    DrmContent drmContent = (DrmContent) vendor;
                    Asset asset1 = (Asset) asset;
                    // When offline, progress 0 is published so onProgressUpdate can show the
                    // network error, and Boolean.FALSE is returned; because that value is
                    // non-null, onPostExecute skips its generic error dialog.
                    if (ConnectionMonitor.getInstance().checkInternetAccess()) {
                        // hold the downloads while the asset is returned
                        DownloadScheduler.getInstance().running = false;
                        // Polls every 500 ms until every worker has stopped; an interrupt is only
                        // printed and the wait goes on.
                        DownloadScheduler.getInstance().stopWorkers();
                        while (!DownloadScheduler.getInstance().allFinished()) {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException interruptedException) {
                                interruptedException.printStackTrace();
                            }
                        }
                        try {
                            // The server reply is kept in request for onPostExecute; only a
                            // non-null reply deletes the database record and the local files.
                            if ((request = new AssetClient(drmContent).returnAsset(asset1.getRefId(), asset1.getUuid())) != null) {
                                ((SyncDatabase) token).deleteAsset(asset1.getSerialId());
                                // Removes the files under appFolderPath + vendor + "/" +
                                // delegateUserId + "/" that match the asset id.
                                IoUtils.deleteMatching(AppConfig.appFolderPath + asset1.getVendor() + "/" + asset1.getDelegateUserId() + "/",
                                        asset1.getId());
                            }
                        } catch (Exception exception) {
                            // A failure tags the report with vendor, ref id, uuid and asset id;
                            // request stays unassigned and null is returned, so onPostExecute
                            // shows the incorrect-user error.
                            String vendorId = drmContent.drmKey;
                            FirebaseCrashlytics firebasecrashlytics = (FirebaseCrashlytics) payload;
                            firebasecrashlytics.setCustomKey("[B]VD", vendorId);
                            firebasecrashlytics.setCustomKey("[B]RF", asset1.getRefId());
                            firebasecrashlytics.setCustomKey("[B]UU", asset1.getUuid());
                            firebasecrashlytics.setCustomKey("[B]AI", asset1.getId());
                            firebasecrashlytics.recordException(exception);
                        }
                        // Downloads restart after both a successful and a failed return; the
                        // offline branch never stopped them.
                        DownloadScheduler.getInstance().startDownloads();
                    } else {
                        publishProgress(new Integer[]{0});
                        return Boolean.FALSE;
                    }
                    // Null signals that the online path was taken; onPostExecute tells success
                    // from failure by whether request is set.
                    return null;
                }
            case 1:
                {
                    EntranceRegistry assetManager = EntranceRegistry.getInstance();
                    DrmContent vendorItem = (DrmContent) vendor;
                    // Prefers the registry's current entry with the same drmKey and keeps the
                    // passed vendor object only when the registry has none.
                    DrmContent drmContent = assetManager.findById(vendorItem.drmKey);
                    if (drmContent != null)
                        vendorItem = drmContent;
                    String requestUserId = (String) request;
                    String localSyncTime = (String) asset;
                    String returnMess = "";
                    // Picks the lookup in order: ISBN from request first, then BRN from token,
                    // then the key through ReadingUtils.fetchAssetMeta.
                    if (requestUserId != null) {
                        String status2 = vendorItem.status;
                        UserInfo contentInfo2 = vendorItem.contentInfo;
                        String certResource2 = vendorItem.drmInfo.certResource;
                        FirebaseCrashlytics firebasecrashlytics2 = FirebaseCrashlytics.getInstance();

                        // For a type of "x" with no contentInfo, the query ends
                        // "...&coverSize=l&type=x&serialId=", because serialId falls back to the
                        // empty returnMess.
                        StringBuilder stringbuilder2 = new StringBuilder("fields=trial,title,author,publisher,publishDate,description,viewCount,likesCount,haveCollection,formats,copies,copiesLabel,toc,relativeAssets,category&coverSize=l");
                        stringbuilder2.append("&type=").append(localSyncTime);
                        String concat = stringbuilder2.toString();
                        String domainId = contentInfo2 != null ? contentInfo2.domainId : null;
                        String serialId = contentInfo2 != null ? contentInfo2.serialId : returnMess;
                        concat = StringUtils.concat(concat, "&serialId=", serialId);

                        HttpRequestBase httprequestbase = HttpClientFactory.create(AuthScheme.HTTP);
                        AssetMeta assetMeta = null;
                        try {
                            if (domainId != null) {
                                // The domain header is sent only when the vendor's contentInfo has
                                // a domainId.
                                httprequestbase.putHeader("Ralrelix-Domain-Id", CodecUtils.encodeHeader(domainId));
                            }
                            try (InputStreamReader inputstreamreader = new InputStreamReader(httprequestbase.fetch(status2 + "/assets/isbn/" + requestUserId + "?" + concat), "UTF-8")) {
                                // Only a 200 response is parsed; any other code leaves assetMeta
                                // null, and the finally block then creates an empty one.
                                if (httprequestbase.responseCode == 200)
                                    assetMeta = (AssetMeta) new Gson().fromJson(inputstreamreader, AssetMeta.class);
                                else
                                    assetMeta = null;
                            }
                        } catch (Exception exception2) {
                            exception2.printStackTrace();
                        } finally {
                            // The finally block ensures payload always receives an AssetMeta
                            // carrying the response code, even after an exception, so a caller can
                            // check the code instead of null.
                            if (assetMeta == null)
                                assetMeta = new AssetMeta();
                            if (httprequestbase != null)
                                assetMeta.setResponseCode(httprequestbase.responseCode);
                            else
                                assetMeta.setResponseCode(404);
                        }

                        payload = assetMeta;
                    } else {
                        String brn = (String) token;
                        if (brn != null) {
                            String status3 = vendorItem.status;
                            UserInfo contentInfo3 = vendorItem.contentInfo;
                            String certResource3 = vendorItem.drmInfo.certResource;
                            FirebaseCrashlytics firebasecrashlytics3 = FirebaseCrashlytics.getInstance();
                            StringBuilder stringbuilder3 = new StringBuilder("fields=trial,title,author,publisher,publishDate,description,viewCount,likesCount,haveCollection,formats,copies,copiesLabel,toc,relativeAssets,category&coverSize=l");
                            stringbuilder3.append("&type=").append(localSyncTime);
                            String fields3 = stringbuilder3.toString();
                            String domainId3 = contentInfo3 != null ? contentInfo3.domainId : null;
                            String serialId3 = contentInfo3 != null ? contentInfo3.serialId : returnMess;
                            String query3 = StringUtils.concat(fields3, "&serialId=", serialId3);
                            HttpRequestBase httprequestbase1 = HttpClientFactory.create(AuthScheme.HTTP);
                            AssetMeta assetmeta1 = null;
                            try {
                                if (domainId3 != null)
                                    httprequestbase1.putHeader("Ralrelix-Domain-Id", CodecUtils.encodeHeader(domainId3));
                                // Same request as the ISBN branch, but sent to the /assets/brn/
                                // path with the BRN from token.
                                try (InputStreamReader inputstreamreader1 = new InputStreamReader(httprequestbase1.fetch(status3 + "/assets/brn/" + brn + "?" + query3), "UTF-8")) {
                                    if (httprequestbase1.responseCode == 200)
                                        assetmeta1 = (AssetMeta) new Gson().fromJson(inputstreamreader1, AssetMeta.class);
                                    else
                                        assetmeta1 = null;
                                }
                            } catch (Exception exception1) {
                                exception1.printStackTrace();
                            } finally {
                                if (assetmeta1 == null)
                                    assetmeta1 = new AssetMeta();
                                if (httprequestbase1 != null)
                                    assetmeta1.setResponseCode(httprequestbase1.responseCode);
                                else
                                    assetmeta1.setResponseCode(404);
                            }

                            payload = assetmeta1;
                        } else {
                            String status = vendorItem.status;
                            UserInfo contentInfo = vendorItem.contentInfo;
                            String certResource = vendorItem.drmInfo.certResource;
                            FirebaseCrashlytics firebasecrashlytics = FirebaseCrashlytics.getInstance();
                            StringBuilder stringbuilder = new StringBuilder("fields=trial,title,author,publisher,publishDate,description,viewCount,likesCount,haveCollection,formats,copies,copiesLabel,toc,relativeAssets,category&coverSize=l");
                            stringbuilder.append("&type=").append(localSyncTime);
                            String fields = stringbuilder.toString();
                            String domainId = contentInfo != null ? contentInfo.domainId : null;
                            String serialId = contentInfo != null ? contentInfo.serialId : returnMess;
                            String query = StringUtils.concat(fields, "&serialId=", serialId);
                            // With neither ISBN nor BRN, the lookup uses the key string, and the
                            // request and response handling is left to ReadingUtils.
                            payload = ReadingUtils.fetchAssetMeta(status, (String) key, domainId, query);
                        }
                    }
                    return null;
                }
            default:
                {
                    Asset asset1 = (Asset) asset;
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        // The OPF path is taken from the identifier field of the asset's OPF data
                        // and parsed into a DOM tree.
                        Document document = builder.parse(new File(asset1.getOpf().identifier));
                        // normalize merges adjacent text nodes, so the parser sees each text run
                        // as one node.
                        document.getDocumentElement().normalize();
                        OpfParser opfParser = new OpfParser((AbstractDRMHelper) vendor, 11);

                        // Parses each nav item by its index j; only non-null results go into the
                        // map, so an index missing from token means the parser returned null for
                        // it.
                        for (int j = 0; j < asset1.getOpf().navItems.size(); j++) {
                            List pageItem = opfParser.parse((String) key, (String) asset1.getOpf().navItems.get(j), document);
                            if (pageItem != null) {
                                ((HashMap) token).put(j, pageItem);
                                for (int k = 0; k < pageItem.size(); k++) {
                                    for (PageInfo pageInfo : (List<PageInfo>) ((PageItem) pageItem.get(k)).links) {
                                        // A link that matches the first marker goes into listeners
                                        // and skips the second check, so each link ends up in at
                                        // most one of the two lists.
                                        if (pageInfo.id.contains(CodecUtils.decode(-2, "?*dhm"))) {
                                            listeners.add(pageInfo);
                                            continue;
                                        }
                                        if (pageInfo.id.contains(CodecUtils.decode(117, "#?3=6"))) {
                                            ((ArrayList) request).add(pageInfo);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception exception2) {
                        exception2.printStackTrace();
                    }
                    return null;
                }
        }
    }

    @Override
    public final void onPostExecute(Object param) {
        switch (mode) {
            case 0:
                {
                    Reference contextRef = (WeakReference) key;
                    // UI work happens only while the activity exists and is neither finishing nor
                    // closed; otherwise neither the dialog nor the listeners run.
                    if (contextRef.get() != null && !((Activity) contextRef.get()).isFinishing()
                            && !((ActivityStateHolder) contextRef.get()).isActivityClosed()) {
                        ((ZalneTorView) contextRef.get()).hideProgress();
                        AssetMessageVO assetmessagevo = (AssetMessageVO) request;
                        DrmContent drmcontent = (DrmContent) vendor;
                        if (assetmessagevo != null) {
                            // A server message containing "Incorrect user" is replaced by the
                            // localized error formatted with the vendor token; any other message
                            // is shown as the server sent it.
                            String userMessage = assetmessagevo.getUserMessage();
                            String s = userMessage != null && userMessage.contains("Incorrect user")
                                    ? ((Context) contextRef.get()).getString(R.string.asset_box_incorrect_error, drmcontent.token)
                                    : userMessage;
                            Context context = (Context) contextRef.get();
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
                            builder.setMessage(s);
                            builder.setPositiveButton(R.string.common_confirm, null);
                            builder.show();
                        } else if (param == null) {
                            Context context = (Context) contextRef.get();
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
                            builder.setMessage(((Context) contextRef.get()).getString(R.string.asset_box_incorrect_error, drmcontent.token));
                            builder.setPositiveButton(R.string.common_confirm, null);
                            builder.show();
                        }
                        // The listeners run after whichever dialog was shown, including when none
                        // was.
                        for (ChangeListener listener : (ArrayList<ChangeListener>) listeners) {
                            listener.onChanged();
                        }
                    }
                    return;
                }
            case 1:
                {
                    for (ActionCallback callback : (ArrayList<ActionCallback>) listeners) {
                        callback.run();
                    }
                    return;
                }
            default:
                // In mode 2, payload holds the Callbacks that run once parsing has finished.
                super.onPostExecute((Void) param);
                for (Callback callback : (ArrayList<Callback>) payload) {
                    callback.run();
                }
                return;
        }
    }

    @Override
    public void onPreExecute() {
        switch (mode) {
            case 0:
                {
                    // The wait message shown here is removed by hideProgress in onPostExecute.
                    Reference contextRef = (WeakReference) key;
                    ((ZalneTorView) contextRef.get())
                            .showMessage(((Context) contextRef.get()).getString(R.string.common_wait),
                            ((Context) contextRef.get()).getString(R.string.returning) + "...");
                    return;
                }
            default:
                super.onPreExecute();
                return;
        }
    }

    @Override
    public void onProgressUpdate(Object[] values) {
        switch (mode) {
            case 0:
                {
                    Integer[] integers = (Integer[]) values;
                    Reference contextRef = (WeakReference) key;
                    // Only progress value 0, published by the offline branch, raises the network
                    // error dialog, and only while the activity is still open.
                    if (contextRef.get() != null && integers[0].intValue() == 0 && !((Activity) contextRef.get()).isFinishing()
                            && !((ActivityStateHolder) contextRef.get()).isActivityClosed()) {
                        Context context = (Context) contextRef.get();
                        new AlertDialog.Builder(context, 0)
                                .setTitle(((Context) contextRef.get()).getResources().getText(R.string.common_error).toString())
                                .setMessage(((Context) contextRef.get()).getResources()
                                .getText(R.string.returning_error_network).toString())
                                .setPositiveButton(R.string.common_confirm, null).show();
                    }
                    return;
                }
            default:
                super.onProgressUpdate(values);
                return;
        }
    }
}
