/*
 * Runs one of three background jobs, chosen by which constructor built the task and recorded in
 * mode: renewing a borrowed asset's rights on the server (0), removing a device from the DRM agent
 * (1), or cropping a bitmap to a PNG file and exposing it through a FileProvider URI (2). The
 * untyped fields config, listener, target and result hold different objects per mode and are cast
 * back in doInBackground and the UI callbacks. Android runs onPreExecute, then doInBackground off
 * the main thread, then onPostExecute; mode 0 can also signal a missing connection through
 * onProgressUpdate. After the work, the registered callbacks are run.
 */
package app.asset.task2;

import app.zalnetor.ui2.ActivityStateHolder;
import app.zalnetor.ui2.ZalneTorView;
import app.network.ConnectionMonitor;
import app.reader2.ReaderActivity;
import app.storage.SyncDatabase;
import app.store.ui.ActionCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import ralrelix.asset.AssetClient;

import app.codec.Base64Codec;

import com.bumptech.glide.HttpClientFactory;
import com.bumptech.glide.ReadingUtils;
import com.bumptech.glide.StringDecoder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.assetboxbasic.R;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;
import com.ralrelix.domain.DRMHelper;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.UserInfo;
import com.ralrelix.vo.AssetMessageVO;

import request.EncryptedRequest;

import drm.rights.Callback;

import q1.AuthScheme;
import q1.HttpRequestBase;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

import util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is held weakly, so every UI callback reads contextRef2.get() again, and most of
 * them check it for null before using it.
 */
public final class AssetRenewTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Mode 0: the registry entry for the asset's vendor, used as DrmContent. Mode 1: the
     * DrmContent passed in. Mode 2: the progress dialog shown by the constructor.
     */
    public final Object config;
    public final WeakReference<Context> contextRef2;
    /**
     * Mode 0: a SyncDatabase used to store the renewed expiry date. Mode 1: the device id to
     * remove. Mode 2: the source bitmap.
     */
    public final Object listener;
    public final int mode;
    /**
     * Mode 0: the parsed AssetMessageVO, or null when signing or the request failed. Mode 1: the
     * Crashlytics instance. Mode 2: the content URI of the written PNG.
     */
    public Object result;
    /**
     * Mode 0: the Asset being renewed. Mode 1: the ProgressDialog created in onPreExecute. Mode 2:
     * the crop rectangle.
     */
    public Object target;
    /**
     * Filled by callers before the task finishes; onPostExecute casts the elements to
     * ChangeListener, ActionCallback or Callback depending on mode.
     */
    public final ArrayList callbacks;

    /**
     * Renew mode; the vendor id of the asset picks the DrmContent that supplies keys, helper, user
     * info and base URL.
     */
    public AssetRenewTask(Context context, Asset asset) {
        this.mode = 0;
        this.callbacks = new ArrayList();
        this.contextRef2 = new WeakReference(context);
        this.target = asset;
        this.listener = new SyncDatabase(4);
        this.config = EntranceRegistry.getInstance().findById(asset.getVendor());
    }

    /**
     * Device-removal mode; the Crashlytics instance is kept in result, so doInBackground can log
     * without looking it up again.
     */
    public AssetRenewTask(DrmContent drmContent, String str, Activity activity) {
        this.mode = 1;
        this.callbacks = new ArrayList();
        this.contextRef2 = new WeakReference(activity);
        this.config = drmContent;
        this.listener = str;
        this.result = FirebaseCrashlytics.getInstance();
    }

    /**
     * Crop mode; because it shows a dialog, this constructor has to run on the UI thread, and the
     * dialog stays up until onPostExecute dismisses it.
     */
    public AssetRenewTask(Context context, Bitmap bitmap, Rect rect) {
        this.mode = 2;
        this.callbacks = new ArrayList();
        this.contextRef2 = new WeakReference(context);
        this.listener = bitmap;
        this.target = rect;
        ProgressDialog progressDialog = new ProgressDialog((Context) this.contextRef2.get());
        this.config = progressDialog;
        progressDialog.setMessage(context.getString(com.ralrelix.assetreader.R.string.epub_processing));
        ((Dialog) this.config).show();
    }

    /**
     * Builds the folder for a downloaded file and reinstalls its DCF through the vendor's DRM
     * helper. With drmKey K, delegate user u1 and suffixed id S, the path is appFolderPath +
     * "K/u1/S/". Any failure is only printed, so a renewal still counts as successful.
     */
    public void saveDownloadPath(String str) {
        AssetBase asset = (Asset) this.target;
        DrmContent drmContent = (DrmContent) this.config;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(AppConfig.appFolderPath);
            stringBuilder.append(drmContent.drmKey);
            stringBuilder.append("/");
            stringBuilder.append(asset.getDelegateUserId());
            stringBuilder.append("/");
            stringBuilder.append(IoUtils.appendMimeSuffix(asset.getId(), str));
            stringBuilder.append("/");
            drmContent.drmHelper.installDcf(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each branch returns null; outcomes reach the UI only through the fields above or through
     * publishProgress.
     */
    @Override
    public final Void doInBackground(Void... voids) {
        switch (this.mode) {
            case 0: {
                // Without internet nothing is sent; publishProgress(0) below makes
                // onProgressUpdate show the network error dialog.
                if (ConnectionMonitor.getInstance().checkInternetAccess()) {
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    Asset asset = (Asset) this.target;
                    crashlytics.log("[B] REA UI " + asset.getUuid());
                    DrmContent drmContent = (DrmContent) this.config;
                    String drmKey = drmContent.drmKey;
                    String sessionId = drmContent.sessionId;
                    String isbnCode = drmContent.isbnCode;
                    String status = drmContent.status;
                    DRMHelper drmHelper = drmContent.drmHelper;
                    UserInfo userInfo = drmContent.contentInfo;
                    String certResource = drmContent.drmInfo.certResource;
                    FirebaseCrashlytics logger = FirebaseCrashlytics.getInstance();
                    String refId = asset.getRefId();
                    String uuid = asset.getUuid();
                    // Seconds, not milliseconds: 12345678 ms gives 12345. The same value is signed
                    // and passed to the encrypted request, so the two have to agree.
                    long timestamp = System.currentTimeMillis() / 1000L;
                    // LinkedHashMap keeps userId before lendId. The exact body text is both signed
                    // and sent, so its key order must not change.
                    Map<String, Object> params = new LinkedHashMap<>();
                    params.put("userId", userInfo.userId);
                    params.put("lendId", refId);
                    GsonBuilder jsonBuilder = new GsonBuilder();
                    // serializeNulls keeps a null refId in the body as "lendId":null instead of
                    // dropping the key.
                    jsonBuilder.serializeNulls();
                    jsonBuilder.setDateFormat("yyyy/MM/dd HH:mm:ss");
                    jsonBuilder.serializeSpecialFloatingPointValues();
                    String body = jsonBuilder.create().toJson(params);
                    // Signed text is body + "||" + timestamp, e.g.
                    // {"userId":"u","lendId":"r"}||12345.
                    String signText = new StringBuffer(body).append("||").append(timestamp).toString();
                    // A null digest means signing failed; the labeled block below either recovers
                    // or leaves with a null message.
                    byte[] digest = drmHelper.digest(StringDecoder.toBytes(signText));
                    AssetMessageVO messageVO;
                    // Breaking out of this block skips the whole request and stores null in
                    // result, so onPostExecute shows no dialog but still runs the callbacks.
                    renew: {
                        if (digest == null) {
                            logger.setCustomKey("DigestERROR", "DigestERROR_renew");
                            String password = userInfo.password;
                            logger.setCustomKey("DigestERVD", drmKey);
                            logger.setCustomKey("DigestERWB", "webSSO".equals(sessionId));
                            // Outside web SSO, log in again and retry the digest once
                            if (!"webSSO".equals(sessionId)) {
                                try {
                                    logger.log("DigestERROR checkLogin");
                                    JSONObject login = new JSONObject();
                                    login.put("account", userInfo.account);
                                    login.put("password", password);
                                    login.put("colibId", "");
                                    login.put("ralrelixType", isbnCode);
                                    boolean loggedIn;
                                    // The sign-in counts as successful only on HTTP 200; any other
                                    // code skips the certificate reload.
                                    if (ReadingUtils.signIn(status, login.toString()).getResponseCode() == 200) {
                                        loggedIn = true;
                                    } else {
                                        loggedIn = false;
                                    }
                                    logger.setCustomKey("checkLogin", loggedIn);
                                    logger.log("DigestERROR checkLogin=" + loggedIn);
                                    if (loggedIn) {
                                        logger.log("download again");
                                        // After a fresh login the certificate is downloaded again,
                                        // and signing is tried one more time with the same text.
                                        drmHelper.downloadCertificate();
                                        logger.log("digest again");
                                        digest = drmHelper.digest(StringDecoder.toBytes(signText));
                                        if (digest == null) {
                                            logger.log("digest is null again");
                                        } else {
                                            logger.log("digest ok !!");
                                        }
                                    }
                                } catch (Exception e) {
                                    logger.log("DigestERROR exception");
                                    logger.setCustomKey("checkLogin", false);
                                    e.printStackTrace();
                                }
                            }
                            // Reported on every digest failure, whether or not the retry
                            // recovered.
                            logger.recordException(new Exception("DigestERROR"));
                            // The flag and the failing vendor key are kept in static AppConfig
                            // fields, so a later successful digest for the same key can report
                            // recovery below.
                            if (digest == null) {
                                AppConfig.logFlag = true;
                                AppConfig.buildChannel = drmKey;
                                messageVO = null;
                                break renew;
                            }
                        }
                        // Report once that a digest works again after an earlier failure for this vendor
                        if (AppConfig.logFlag && drmKey.equals(AppConfig.buildChannel)) {
                            AppConfig.logFlag = false;
                            AppConfig.buildChannel = null;
                            logger.setCustomKey("ReDigestOk", "ReDigestOk");
                            logger.setCustomKey("ReDigestOkVD", drmKey);
                            logger.recordException(new Exception("ReDigestOk"));
                        }
                        // The variable names say decoded, but the bytes come from
                        // Base64Codec.encode of the digest and are turned into a String with the
                        // platform charset.
                        byte[] decoded = Base64Codec.encode(digest);
                        String decodedText = new String(decoded);
                        PublicKey publicKey;
                        try {
                            try (InputStream certStream = AssetClient.class.getResourceAsStream(certResource)) {
                                // The certificate factory provider depends on the SDK level:
                                // default on API 28 and later, "BC" below it. If the resource is
                                // missing or fails to parse, publicKey stays null and the request
                                // is still built.
                                publicKey = ((X509Certificate) (Build.VERSION.SDK_INT >= 28
                                        ? CertificateFactory.getInstance("X.509")
                                        : CertificateFactory.getInstance("X.509", "BC"))
                                        .generateCertificate(certStream)).getPublicKey();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            publicKey = null;
                        }
                        Long timestampValue = timestamp;
                        // Combines the public key, the same seconds timestamp and the encoded
                        // digest; the signed request goes to the base URL in status + "/assets/" +
                        // uuid + "/renew".
                        EncryptedRequest request = new EncryptedRequest(publicKey, timestampValue, decodedText, 12);
                        String domainId = userInfo.domainId;
                        HttpRequestBase httpRequest = HttpClientFactory.create(AuthScheme.HTTPDIGEST);
                        messageVO = null;
                        try {
                            httpRequest.putHeader("Ralrelix-Domain-Id", StringDecoder.toHeaderValue(domainId));
                            // Both streams close through try-with-resources. Any exception leaves
                            // messageVO null, which the UI handles the same way as a signing
                            // failure.
                            try (InputStream stream = httpRequest.fetchSigned(request, status + "/assets/" + uuid + "/renew", body);
                                    InputStreamReader reader = new InputStreamReader(stream, "UTF-8")) {
                                messageVO = (AssetMessageVO) new Gson().fromJson(reader, AssetMessageVO.class);
                                // The HTTP status is copied onto the parsed message, because
                                // onPostExecute and the check below decide success from it.
                                messageVO.setResponseCode(httpRequest.responseCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    this.result = messageVO;
                    // Only a 200 response reinstalls rights for files already on the device.
                    if (messageVO != null && messageVO.getResponseCode() == 200) {
                        // A video has only a non-epub file, and it is reinstalled only if it is
                        // not UN_DOWNLOAD.
                        if ("video".equals(asset.getType())) {
                            if (asset.getNonepubDownloadStatus() != DownloadStatus.UN_DOWNLOAD) {
                                saveDownloadPath(asset.getNonepubFormatString());
                            }
                        } else {
                            // For other types the epub file wins when its status is neither NOUSE
                            // nor UN_DOWNLOAD; otherwise the non-epub file is checked against the
                            // same two states. At most one file is reinstalled.
                            DownloadStatus epubDownloadStatus = asset.getEpubDownloadStatus();
                            DownloadStatus noUse = DownloadStatus.NOUSE;
                            if (epubDownloadStatus != noUse
                                    && asset.getEpubDownloadStatus() != DownloadStatus.UN_DOWNLOAD) {
                                saveDownloadPath(asset.getEpubFormatString());
                            } else if (asset.getNonepubDownloadStatus() != noUse
                                    && asset.getNonepubDownloadStatus() != DownloadStatus.UN_DOWNLOAD) {
                                saveDownloadPath(asset.getNonepubFormatString());
                            }
                        }
                    }
                } else {
                    publishProgress(0);
                }
                return null;
            }
            case 1: {
                // Reuses the Crashlytics instance stored by the constructor; any exception from
                // removeDevice is logged and recorded, not thrown.
                FirebaseCrashlytics crashlytics = (FirebaseCrashlytics) this.result;
                try {
                    crashlytics.log("LOGTSK RM ");
                    DrmContent drmContent = (DrmContent) this.config;
                    String drmKey = drmContent.drmKey;
                    AbstractDRMHelper drmHelper = drmContent.drmHelper;
                    String certResource = drmContent.drmInfo.certResource;
                    String deviceId = (String) this.listener;
                    // The result of removeDevice is only logged; nothing in result marks success
                    // or failure for onPostExecute.
                    crashlytics.log("LOGTSK RMR " + drmHelper.agent.removeDevice(deviceId));
                } catch (Exception e) {
                    crashlytics.setCustomKey("LOGTSK_RME", e.getMessage());
                    crashlytics.log("LOGTSK RME " + e.getMessage());
                    crashlytics.recordException(new Throwable("LOGTSKRMEXP"));
                    e.toString();
                }
                return null;
            }
            default: {
                // Crop mode copies the rect region of the source bitmap into a new bitmap of the
                // same size.
                Rect rect = (Rect) this.target;
                File file;
                try {
                    Bitmap.Config config = Bitmap.Config.RGB_565;
                    Bitmap.Config argbConfig = Bitmap.Config.ARGB_8888;
                    // For rect (10,20,110,70) this makes a 100x50 bitmap. A zero-width or
                    // zero-height rect makes createBitmap throw, which leads to the early return
                    // with result unset.
                    Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), argbConfig);
                    Canvas canvas = new Canvas(bitmap);
                    Bitmap source = (Bitmap) this.listener;
                    float width = bitmap.getWidth();
                    float height = bitmap.getHeight();
                    // Source rect and destination match in size, so the region is copied pixel for
                    // pixel without scaling.
                    canvas.drawBitmap(source, rect, new RectF(0.0F, 0.0F, width, height), null);
                    // The file is written directly under AppConfig.appFolderPath and is replaced
                    // on each run.
                    file = new File(AppConfig.appFolderPath, StringDecoder.decode(3, "`eurrzl${bj"));
                    try (FileOutputStream stream = new FileOutputStream(file)) {
                        // PNG is lossless, so the quality value 90 has no effect here.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                        stream.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                try {
                    // The authority is the package name plus a fixed suffix and must match a
                    // FileProvider declared by the app; otherwise the exception is printed and
                    // result stays null.
                    this.result = FileProvider.getUriForFile((Context) this.contextRef2.get(),
                            ((Context) this.contextRef2.get()).getApplicationContext().getPackageName()
                            + StringDecoder.decode(95, "q03-5-!#5"), file);
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
    }

    /**
     * The context is cast differently per mode, so each mode needs its own kind of context.
     */
    @Override
    public final void onPostExecute(Void voidR) {
        switch (this.mode) {
            case 0:
                // In mode 0 the context must be an Activity, an ActivityStateHolder and an
                // ZalneTorView at once. Nothing is shown once it is finishing or closed.
                if (this.contextRef2.get() != null && !((Activity) this.contextRef2.get()).isFinishing() && !((ActivityStateHolder) this.contextRef2.get()).isActivityClosed()) {
                    ((ZalneTorView) this.contextRef2.get()).hideProgress();
                    // A null result (no connection, signing failure or request failure) shows no
                    // dialog.
                    if (this.result != null) {
                        String userMessage = ((AssetMessageVO) this.result).getUserMessage();
                        // A server message containing "Incorrect user" takes priority over the
                        // status code and is replaced with a local error that includes the DRM
                        // token.
                        if (userMessage == null || !userMessage.contains("Incorrect user")) {
                            if (((AssetMessageVO) this.result).getResponseCode() == 200) {
                                DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                                // expireDate is in seconds and is multiplied by 1000 for Date,
                                // e.g. 86400 becomes 86,400,000 ms. It is formatted with the
                                // device's default time zone.
                                userMessage = ((Context) this.contextRef2.get()).getString(R.string.renew_success_msg) + format.format(new Date(((AssetMessageVO) this.result).getExpireDate() * 1000L));
                                ((Asset) this.target).setExpireDate(((AssetMessageVO) this.result).getExpireDate());
                                ((SyncDatabase) this.listener).updateAsset(((Asset) this.target).getUuid(), ((Asset) this.target).getVendor(), ((Asset) this.target).getUserId(), (Asset) this.target);
                            } else {
                                userMessage = ((AssetMessageVO) this.result).getUserMessage();
                            }
                        } else {
                            userMessage = ((Context) this.contextRef2.get()).getString(R.string.asset_box_incorrect_error, ((DrmContent) this.config).token);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder((Context) this.contextRef2.get(), 0);
                        builder.setMessage(userMessage);
                        builder.setPositiveButton(R.string.common_confirm, null);
                        builder.show();
                    }
                    // Listeners are told about the change even when no dialog was shown.
                    Iterator it = this.callbacks.iterator();
                    while (it.hasNext()) {
                        ((ChangeListener) it.next()).onChanged();
                    }
                    return;
                }
                return;
            // The dialog and callbacks are skipped when the activity reference has been cleared.
            case 1:
                if (this.contextRef2.get() != null) {
                    // target is null if onPreExecute found no context, so it is checked before
                    // dismissing.
                    if (((ProgressDialog) this.target) != null && ((ProgressDialog) this.target).isShowing()) {
                        ((ProgressDialog) this.target).dismiss();
                    }
                    if (this.callbacks != null) {
                        Iterator it2 = this.callbacks.iterator();
                        while (it2.hasNext()) {
                            ((ActionCallback) it2.next()).run();
                        }
                    }
                    return;
                }
                return;
            // In crop mode the context must be a ReaderActivity.
            default:
                super.onPostExecute(voidR);
                // If the reader is finishing, the constructor's dialog is not dismissed here and
                // the callbacks do not run.
                if (this.contextRef2.get() != null && !((ReaderActivity) this.contextRef2.get()).isFinishing()) {
                    // The dialog is dismissed and the callbacks run only while the reader's
                    // prepareController is not finishing.
                    if (!((ReaderActivity) this.contextRef2.get()).prepareController.finishing) {
                        ((ProgressDialog) this.config).dismiss();
                        Iterator it3 = this.callbacks.iterator();
                        while (it3.hasNext()) {
                            ((Callback) it3.next()).run();
                        }
                    }
                }
                return;
        }
    }

    /**
     * Runs on the UI thread before doInBackground, so dialogs created here exist before the
     * background work starts.
     */
    @Override
    public void onPreExecute() {
        switch (this.mode) {
            // Mode 0 dereferences the context without a null check, so the task has to be started
            // while the activity is alive.
            case 0:
                ((ZalneTorView) this.contextRef2.get()).showMessage(((Context) this.contextRef2.get()).getString(R.string.common_wait), ((Context) this.contextRef2.get()).getString(R.string.renewing) + "...");
                return;
            case 1:
                if (this.contextRef2.get() != null) {
                    // The dialog is kept in target, so onPostExecute can dismiss it.
                    this.target = new ProgressDialog((Context) this.contextRef2.get());
                    ((ProgressDialog) this.target).setMessage(((Context) this.contextRef2.get()).getString(tw.com.jaltetix.r00.storeassetract.R.string.common_wait));
                    ((ProgressDialog) this.target).show();
                    return;
                }
                return;
            // Crop mode shows its dialog in the constructor, so there is nothing to add here.
            default:
                super.onPreExecute();
                return;
        }
    }

    /**
     * Only mode 0 publishes progress, and it only ever sends 0 to mean that there is no internet
     * connection.
     */
    @Override
    public void onProgressUpdate(Integer... numArr) {
        switch (this.mode) {
            case 0:
                // The error dialog appears only while the activity is alive, not finishing and not
                // closed; other values are ignored.
                if (this.contextRef2.get() != null && numArr[0].intValue() == 0 && !((Activity) this.contextRef2.get()).isFinishing() && !((ActivityStateHolder) this.contextRef2.get()).isActivityClosed()) {
                    new AlertDialog.Builder((Context) this.contextRef2.get(), 0).setTitle(((Context) this.contextRef2.get()).getResources().getText(R.string.common_error).toString()).setMessage(((Context) this.contextRef2.get()).getResources().getText(R.string.renewing_error_network).toString()).setPositiveButton(R.string.common_confirm, null).show();
                    return;
                }
                return;
            // The other modes never call publishProgress, so this branch only defers to the
            // default.
            default:
                super.onProgressUpdate(numArr);
                return;
        }
    }
}
