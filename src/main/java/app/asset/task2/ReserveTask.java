/*
 * Runs one of three background jobs picked by mode. Mode 0 signs a reservation request and sends
 * it as a PUT to the asset's reserve endpoint; if signing fails, it first tries to sign in again
 * and retry. Mode 1 fetches asset types from the vendor's AssetClient. Any other mode syncs pen
 * marks, bookmarks, page records, progress and memos for one asset with every matching vendor
 * entry. The four generic Object fields change meaning with the mode, and doInBackground reads
 * them by casting, so each must hold the right type before execute.
 */
package app.asset.task2;

import app.zalnetor.ui2.ActivityStateHolder;
import app.zalnetor.ui2.ZalneTorView;
import app.codec.Base64Codec;
import app.reader2.SyncToolbarAction;
import app.store.ui.ActionCallback;
import app.sync.page.BookmarkSyncTask;
import app.sync.page.MemoSyncTask;
import app.sync.page.PageRecordSyncTask;
import app.sync.page.PenMarkSyncTask;
import app.sync.page.ProgressSyncTask;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

import request.EncryptedRequest;

import com.bumptech.glide.CodecUtils;
import com.bumptech.glide.HttpClientFactory;
import com.bumptech.glide.ReadingUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.assetboxbasic.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.DRMHelper;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.HejDataType;
import com.ralrelix.domain.ReserveAsset;
import com.ralrelix.domain.UserInfo;
import com.ralrelix.vo.ReservationVO;

import ralrelix.asset.AssetClient;

import q1.AuthScheme;
import q1.HttpRequestBase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ReserveTask extends AsyncTask {
    /**
     * Mode 0 stores the ReservationVO or null here; mode 1 the fetched asset types; other modes
     * read the Asset to sync from it.
     */
    public Object mRestResult;
    public final int mode;
    /**
     * Mode 0 holds the ReserveAsset, mode 1 the DrmContent, and other modes the EncryptedRequest
     * passed to the four sync tasks.
     */
    public Object mSendRequest;
    /**
     * Mode 0 holds ChangeListeners, mode 1 ActionCallbacks, and other modes an optional
     * SyncToolbarAction run after the sync.
     */
    public Object mListenerList;
    /**
     * Mode 0 keeps a WeakReference to the context; mode 1 a String argument for getAssetTypes;
     * other modes an optional EncryptedRequest that turns on the memo sync.
     */
    public Object mContextRef;

    /**
     * Sets only the mode; every Object field stays null until the caller assigns it.
     */
    public ReserveTask(int mode) {
        this.mode = mode;
    }

    // 0
    public ReserveTask(Context context, ReserveAsset reserveAsset) {
        mode = 0;
        mSendRequest = reserveAsset;
        mListenerList = new ArrayList<>();
        mContextRef = new WeakReference<>(context);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (mode) {
            case 0:
                {
                    EntranceRegistry assetManager = EntranceRegistry.getInstance();
                    ReserveAsset reserveAsset = (ReserveAsset) mSendRequest;
                    DrmContent drmContent = assetManager.findById(reserveAsset.getVendor());
                    String vendor = drmContent.drmKey;
                    String sessionId = drmContent.sessionId;
                    String isbnCode = drmContent.isbnCode;
                    String status = drmContent.status;
                    DRMHelper drmHelper = drmContent.drmHelper;
                    UserInfo userInfo = drmContent.contentInfo;
                    String certResource = drmContent.drmInfo.certResource;
                    FirebaseCrashlytics firebasecrashlytics = FirebaseCrashlytics.getInstance();
                    String refId = reserveAsset.getRefId();
                    String uuid = reserveAsset.getUuid();
                    // The timestamp is in seconds and is both signed and passed to
                    // EncryptedRequest, so the two must use the same value.
                    long timestamp = System.currentTimeMillis() / 1000L;
                    // The body is built once and reused: the exact text that is signed is also
                    // sent as the PUT body, so the serialization settings below must not change
                    // between the two.
                    Map map = new LinkedHashMap<>();
                    map.put("reserveId", refId);
                    GsonBuilder jsonBuilder = new GsonBuilder();
                    jsonBuilder.setPrettyPrinting();
                    jsonBuilder.disableHtmlEscaping();
                    jsonBuilder.setDateFormat("yyyy/MM/dd HH:mm:ss");
                    jsonBuilder.serializeNulls();
                    String body = jsonBuilder.create().toJson(map);
                    // Signed text is the body, then "||", then the timestamp; with a timestamp of
                    // 100 it is body + "||100".
                    String signedText = new StringBuffer(body).append("||").append(timestamp).toString();
                    byte[] digest = drmHelper.digest(CodecUtils.toBytes(signedText));
                    ReservationVO result;
                    // A null digest means signing failed; the failure is logged and, unless the
                    // session is webSSO, the stored account signs in again, and on a 200 the
                    // certificate is downloaded again and the digest retried.
                    if (digest == null) {
                        firebasecrashlytics.setCustomKey("DigestERROR", "DigestERROR_cancel_reservation");
                        String password = userInfo.password;
                        firebasecrashlytics.setCustomKey("DigestERVD", vendor);
                        firebasecrashlytics.setCustomKey("DigestERWB", "webSSO".equals(sessionId));
                        if (!"webSSO".equals(sessionId)) {
                            // log in again and retry the digest
                            try {
                                firebasecrashlytics.log("DigestERROR checkLogin");
                                JSONObject object = new JSONObject();
                                object.put("account", userInfo.account);
                                object.put("password", password);
                                object.put("colibId", "");
                                object.put("ralrelixType", isbnCode);
                                boolean loggedIn;
                                if (ReadingUtils.signIn(status, object.toString()).getResponseCode() == 200) {
                                    loggedIn = true;
                                } else {
                                    loggedIn = false;
                                }
                                firebasecrashlytics.setCustomKey("checkLogin", loggedIn);
                                firebasecrashlytics.log("DigestERROR checkLogin=" + loggedIn);
                                if (loggedIn) {
                                    firebasecrashlytics.log("download again");
                                    drmHelper.downloadCertificate();
                                    firebasecrashlytics.log("digest again");
                                    digest = drmHelper.digest(CodecUtils.toBytes(signedText));
                                    if (digest == null) {
                                        firebasecrashlytics.log("digest is null again");
                                    } else {
                                        firebasecrashlytics.log("digest ok !!");
                                    }
                                }
                            } catch (Exception exception) {
                                firebasecrashlytics.log("DigestERROR exception");
                                firebasecrashlytics.setCustomKey("checkLogin", false);
                                exception.printStackTrace();
                            }
                        }
                        // DigestERROR is recorded whether or not the retry succeeded.
                        firebasecrashlytics.recordException(new Exception("DigestERROR"));
                        if (digest == null) {
                            // These flags mark the vendor, so the next successful digest for it
                            // reports ReDigestOk; a null result means onPostExecute shows no
                            // dialog.
                            AppConfig.logFlag = true;
                            AppConfig.buildChannel = vendor;
                            result = null;
                            mRestResult = result;
                            return null;
                        }
                    }
                    // Runs when an earlier failure for this same vendor left the flags set; they
                    // are cleared so the recovery is reported once.
                    if (AppConfig.logFlag && vendor.equals(AppConfig.buildChannel)) {
                        AppConfig.logFlag = false;
                        AppConfig.buildChannel = null;
                        firebasecrashlytics.setCustomKey("ReDigestOk", "ReDigestOk");
                        firebasecrashlytics.setCustomKey("ReDigestOkVD", vendor);
                        firebasecrashlytics.recordException(new Exception("ReDigestOk"));
                    }
                    byte[] decoded = Base64Codec.encode(digest);
                    String signature = new String(decoded);
                    PublicKey publicKey;
                    try {
                        // From API 28 the default X.509 factory is used; older versions ask for
                        // the "BC" provider explicitly. If loading fails, a null key is passed on.
                        try (InputStream resourceAsStream = AssetClient.class.getResourceAsStream(certResource)) {
                            publicKey = ((X509Certificate) (Build.VERSION.SDK_INT >= 28
                                    ? CertificateFactory.getInstance("X.509")
                                    : CertificateFactory.getInstance("X.509", "BC")).generateCertificate(resourceAsStream))
                                    .getPublicKey();
                        }
                    } catch (Exception exception1) {
                        exception1.printStackTrace();
                        publicKey = null;
                    }
                    Long boxedTimestamp = timestamp;
                    EncryptedRequest encryptedRequest = new EncryptedRequest(publicKey, boxedTimestamp, signature, 12);
                    String domainId = userInfo.domainId;
                    // The digest scheme and PUT method are set before fetchSigned, which sends the
                    // signed body to /assets/{uuid}/reserve.
                    HttpRequestBase httprequestbase = HttpClientFactory.create(AuthScheme.HTTPDIGEST);
                    try {
                        httprequestbase.method = "PUT";
                        httprequestbase.putHeader("Ralrelix-Domain-Id", CodecUtils.encodeHeader(domainId));
                        try (InputStream stream = httprequestbase.fetchSigned(encryptedRequest, status + "/assets/" + uuid + "/reserve", body);
                                InputStreamReader reader = new InputStreamReader(stream, "UTF-8")) {
                            result = (ReservationVO) new Gson().fromJson(reader, ReservationVO.class);
                        }
                    } catch (Exception exception2) {
                        exception2.printStackTrace();
                        result = null;
                    }
                    // The result is null after any request or parse failure, and onPostExecute
                    // then skips the message dialog.
                    mRestResult = result;
                    return null;
                }
            case 1:
                {
                    try {
                        DrmContent drmContent = (DrmContent) mSendRequest;
                        // Any exception is discarded and mRestResult keeps its previous value.
                        mRestResult = new AssetClient(drmContent).getAssetTypes((String) mContextRef);
                    } catch (Exception exception) {
                        exception.toString();
                    }
                    return null;
                }
            default:
                {
                    Asset asset = (Asset) mRestResult;
                    int i = 0;
                    String bookType = Asset.getBookType(asset, false);
                    String freehandType;
                    String bookmarkType;
                    String recordType;
                    String progressType;
                    // Only the hej and phej book types get HejDataType type values; every other
                    // type passes empty strings to the sync tasks.
                    if (!bookType.equals("hej") && !bookType.equals("phej")) {
                        freehandType = "";
                        bookmarkType = "";
                        recordType = "";
                        progressType = "";
                    } else {
                        progressType = HejDataType.HEJREADINGPROGRESS.value;
                        bookmarkType = HejDataType.HEJBOOKMARK.value;
                        freehandType = HejDataType.HEJFREEHAND.value;
                        recordType = HejDataType.HEJREADINGRECORD.value;
                    }
                    EntranceRegistry assetManager = EntranceRegistry.getInstance();
                    // Reloads the entrances so the loop sees the registry's current vendor list.
                    assetManager.loadEntrances();
                    ArrayList entries = assetManager.entries;
                    for (; i < entries.size(); i++) {
                        DrmContent drmContent = (DrmContent) entries.get(i);
                        // Skips the free-edition entry and any entry whose vendor differs from the
                        // asset's.
                        if (!AppConfig.freeEdition.equals(drmContent.drmKey) && drmContent.drmKey.equals(((Asset) mRestResult).getVendor())) {
                            // Cancellation is checked once per matching entry, before its syncs
                            // start, not between them.
                            if (isCancelled()) {
                                return null;
                            }
                            // The four syncs run one after another on this worker thread, each
                            // with the same EncryptedRequest, asset, user id and vendor.
                            new PenMarkSyncTask((EncryptedRequest) mSendRequest, (Asset) mRestResult,
                                    drmContent.contentInfo.userId, drmContent.drmKey, freehandType).runSync();
                            new BookmarkSyncTask((EncryptedRequest) mSendRequest, (Asset) mRestResult,
                                    drmContent.contentInfo.userId, drmContent.drmKey, bookmarkType).runSync();
                            new PageRecordSyncTask((EncryptedRequest) mSendRequest, (Asset) mRestResult,
                                    drmContent.contentInfo.userId, drmContent.drmKey, recordType).runSync();
                            new ProgressSyncTask((EncryptedRequest) mSendRequest, (Asset) mRestResult,
                                    drmContent.contentInfo.userId, drmContent.drmKey, progressType).runSync();
                            // Memos are synced only when a second EncryptedRequest was put in
                            // mContextRef.
                            if (mContextRef != null) {
                                new MemoSyncTask((EncryptedRequest) mContextRef, drmContent.contentInfo.userId, drmContent.drmKey, (Asset) mRestResult).runSync();
                            }
                        }
                    }
                    return null;
                }
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        switch (mode) {
            case 0:
                {
                    super.onPostExecute((Void) obj);
                    Reference contextRef = (WeakReference) mContextRef;
                    if (contextRef.get() != null && !((Activity) contextRef.get()).isFinishing()
                            && !((ActivityStateHolder) contextRef.get()).isActivityClosed()) {
                        ((ZalneTorView) contextRef.get()).hideProgress();
                        // hideProgress always runs above; the server's user message is shown only
                        // when the PUT produced a parsed result.
                        if ((ReservationVO) mRestResult != null) {
                            Context context = (Context) contextRef.get();
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
                            builder.setMessage(((ReservationVO) mRestResult).getUserMessage());
                            builder.setPositiveButton(R.string.common_confirm, null);
                            builder.show();
                        }
                        for (ChangeListener listener : (ArrayList<ChangeListener>) mListenerList) {
                            listener.onChanged();
                        }
                    }
                    return;
                }
            case 1:
                {
                    for (ActionCallback callback : (ArrayList<ActionCallback>) mListenerList) {
                        callback.run();
                    }
                    return;
                }
            default:
                {
                    super.onPostExecute((Void) obj);
                    // The toolbar action is optional; when set, it runs after every sync has
                    // finished.
                    SyncToolbarAction synctoolbaraction = (SyncToolbarAction) mListenerList;
                    if (synctoolbaraction != null) {
                        synctoolbaraction.run();
                    }
                    return;
                }
        }
    }

    @Override
    public void onPreExecute() {
        switch (mode) {
            case 0:
                {
                    // The wait and processing message shown here is hidden again in
                    // onPostExecute's mode 0 branch.
                    Reference contextRef = (WeakReference) mContextRef;
                    ((ZalneTorView) contextRef.get())
                            .showMessage(((Context) contextRef.get()).getString(R.string.common_wait),
                            ((Context) contextRef.get()).getString(R.string.processing) + "...");
                    return;
                }
            case 2:
                super.onPreExecute();
                return;
            default:
                super.onPreExecute();
                return;
        }
    }
}
