/*
 * Builds an encrypted request string for a DRM book on a background thread and appends it to the
 * book's region address. It then opens the result in a WebDialogFragment over each registered
 * activity that is still alive. doInBackground gathers a zoned timestamp, the book key, user ids,
 * edition, token and language, encrypts them, then Base64- and URL-encodes the result.
 * onPostExecute runs on the main thread and reads each entry's task.signedUrl, which stays null if
 * any step threw. Entries must be added before the task finishes to be served.
 */
package book.webview;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Trial;
import com.ralrelix.domain.UserInfo;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import tw.edu.fenveza.reader.StoreZalneTorActivity;
import tw.edu.fenveza.reader.StoreAssetRactActivity;

public final class SignedUrlTask extends AsyncTask<Void, Void, Void> {
    public final DrmContent book;
    public final boolean preview;
    public final String token;
    public final Trial trial;
    /**
     * Read once in onPostExecute. An entry added after that point is never served.
     */
    public final ArrayList<TaskEntry> entries = new ArrayList<>();
    /**
     * Stays null unless doInBackground completes without an exception.
     */
    public String signedUrl = null;

    /**
     * If the registry holds a book with the same drmKey, that copy replaces the argument. The
     * argument must not be null, because its drmKey is read first.
     */
    public SignedUrlTask(DrmContent book, String token, Trial trial, boolean preview) {
        EntranceRegistry registry = EntranceRegistry.getInstance();
        DrmContent found = registry.findById(book.drmKey);
        this.book = found != null ? found : book;
        this.preview = preview;
        this.token = token;
        this.trial = trial;
    }

    @Override
    public Void doInBackground(Void[] params) {
        DrmContent _book = book;
        String timestamp = null;
        String rctId = null;
        String drmKey = null;
        String clientCode = null;
        String editionType = null;
        Exception ex;
        try {
            // The same zone is set on both the calendar and the formatter, so the timestamp does
            // not depend on the device's default zone.
            String tzId = com.bumptech.glide.e_2.c(3, "");
            TimeZone tz = TimeZone.getTimeZone(tzId);
            Calendar cal = Calendar.getInstance(tz);
            Date now = cal.getTime();
            DateFormat df = new SimpleDateFormat(com.bumptech.glide.e_2.c(6, ""));
            df.setTimeZone(tz);
            timestamp = df.format(now);
            // A missing contentInfo gives empty rctId and clientCode, because appending a null
            // String would add the text "null".
            UserInfo contentInfo = _book.contentInfo;
            if (contentInfo != null) {
                rctId = contentInfo.rctId;
            } else {
                rctId = "";
            }
            drmKey = _book.drmKey;
            if (contentInfo != null) {
                clientCode = contentInfo.clientCode;
            } else {
                clientCode = "";
            }
            // A trial with a non-empty node picks one edition string. No trial, or an empty node,
            // picks the other.
            Trial t = trial;
            if (t != null && !TextUtils.isEmpty(t.getNode())) {
                editionType = com.bumptech.glide.e_2.c(134, "");
            } else {
                editionType = com.bumptech.glide.e_2.c(46, "");
            }
        } catch (Exception e) {
            ex = e;
            com.bumptech.glide.e_2.c(14, "");
            ex.toString();
            return null;
        }
        try {
            String editionName;
            // Preview mode replaces the edition string and also adds one extra segment near the
            // end of the template.
            if (preview) {
                editionName = com.bumptech.glide.e_2.c(17, "");
            } else {
                editionName = editionType;
            }
            // The fields go in a fixed order: edition, timestamp, drmKey, rctId twice, token,
            // clientCode, language, then the optional preview segment. A null drmKey or token
            // would appear as "null".
            StringBuffer sb = new StringBuffer();
            sb.append(com.bumptech.glide.e_2.c(91, ""));
            String versionPrefix = com.bumptech.glide.e_2.c(35, "");
            sb.append(versionPrefix + editionName + com.bumptech.glide.e_2.c(3, ""));
            sb.append(com.bumptech.glide.e_2.c(6, ""));
            sb.append(timestamp);
            sb.append(com.bumptech.glide.e_2.c(209, ""));
            sb.append(com.bumptech.glide.e_2.c(6, ""));
            sb.append(drmKey);
            sb.append(com.bumptech.glide.e_2.c(97, ""));
            sb.append(com.bumptech.glide.e_2.c(41, ""));
            sb.append(rctId);
            sb.append(com.bumptech.glide.e_2.c(63, ""));
            sb.append(com.bumptech.glide.e_2.c(1947, ""));
            sb.append(rctId);
            sb.append(com.bumptech.glide.e_2.c(3, ""));
            sb.append(com.bumptech.glide.e_2.c(3, ""));
            sb.append(token);
            sb.append(com.bumptech.glide.e_2.c(5, ""));
            sb.append(com.bumptech.glide.e_2.c(3, ""));
            sb.append(com.bumptech.glide.e_2.c(5, ""));
            sb.append(com.bumptech.glide.e_2.c(48, ""));
            sb.append(com.bumptech.glide.e_2.c(5, ""));
            sb.append(com.bumptech.glide.e_2.c(23, ""));
            sb.append(com.bumptech.glide.e_2.c(170, ""));
            sb.append(com.bumptech.glide.e_2.c(106, ""));
            sb.append(clientCode);
            sb.append(com.bumptech.glide.e_2.c(-6, ""));
            sb.append(com.bumptech.glide.e_2.c(80, ""));
            sb.append(AppConfig.language);
            sb.append(com.bumptech.glide.e_2.c(6, ""));
            if (preview) {
                sb.append(com.bumptech.glide.e_2.c(323, ""));
            }
            sb.append(com.bumptech.glide.e_2.c(3, ""));
            String template = sb.toString();
            com.bumptech.glide.e_2.c(4, "");
            com.bumptech.glide.e_2.c(1375, "");
            // The key bytes come from getBytes with the platform default charset. The algorithm
            // and transformation are also fetched strings, and init mode 1 is Cipher.ENCRYPT_MODE.
            String keySpec = com.bumptech.glide.e_2.c(-1, "");
            byte[] bytes = keySpec.getBytes();
            String algo = com.bumptech.glide.e_2.c(867, "");
            javax.crypto.spec.SecretKeySpec secretKeySpec = new javax.crypto.spec.SecretKeySpec(bytes, algo);
            String transform = com.bumptech.glide.e_2.c(5, "");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(transform);
            cipher.init(1, secretKeySpec);
            byte[] encrypted = cipher.doFinal(template.getBytes());
            // Flag 2 is Base64.NO_WRAP, so the output has no line breaks. URL encoding then
            // escapes characters such as +, / and =, so the payload can sit in a URL.
            String encoded = Base64.encodeToString(encrypted, 2);
            String utf8 = com.bumptech.glide.e_2.c(4, "");
            String encodedEncoded = URLEncoder.encode(encoded, utf8);
            // If region ends with one string, every occurrence of another string is removed from
            // it. Region must not be null, or endsWith throws.
            String region = _book.region;
            String s11 = com.bumptech.glide.e_2.c(11, "");
            if (region.endsWith(s11)) {
                String half = com.bumptech.glide.e_2.c(6, "");
                region = region.replace(half, "");
            }
            // The payload is joined to region with no separator; for example, region "R" and
            // payload "ab%2B" give "Rab%2B".
            signedUrl = region + encodedEncoded;
            return null;
        } catch (Exception e) {
            ex = e;
            com.bumptech.glide.e_2.c(14, "");
            ex.toString();
            return null;
        }
    }

    @Override
    public void onPostExecute(Void _result) {
        // Entries whose activity has been garbage-collected are skipped without any notice.
        Iterator i = entries.iterator();
        while (i.hasNext()) {
            TaskEntry entry = (TaskEntry) i.next();
            WeakReference ref = entry.activityRef;
            if (ref.get() != null) {
                SignedUrlTask task = entry.task;
                String signedUrl = task.signedUrl;
                Object act = ref.get();
                // The two branches differ only in the activity type and the tag strings they use.
                if (act instanceof StoreAssetRactActivity) {
                    StoreAssetRactActivity activity = (StoreAssetRactActivity)ref.get();
                    FragmentManager manager = activity.getFragmentManager();
                    FragmentTransaction tx = manager.beginTransaction();
                    manager = activity.getFragmentManager();
                    String tag = com.bumptech.glide.d_2.k(89, "");
                    // An existing fragment under the lookup tag is removed in the same transaction
                    // that adds the new one. The lookup tag and the tag used for add come from
                    // different calls.
                    Fragment existing = manager.findFragmentByTag(tag);
                    if (existing != null) {
                        tx.remove(existing);
                    }
                    tx.addToBackStack(null);
                    WebDialogFragment f = new WebDialogFragment(0);
                    f.url = signedUrl;
                    // The dialog takes the drawer layout's current size.
                    // WebDialogFragment.onResume applies it to the window.
                    int width = activity.drawerLayout.getWidth();
                    int height = activity.drawerLayout.getHeight();
                    f.width = width;
                    f.height = height;
                    String fragTag = com.bumptech.glide.d_2.k(6, "");
                    tx.add(f, fragTag);
                    // A finishing activity gets no dialog, and the uncommitted transaction is
                    // dropped.
                    if (!activity.isFinishing()) {
                        tx.commit();
                    }
                } else if (ref.get() instanceof StoreZalneTorActivity) {
                    StoreZalneTorActivity activity = (StoreZalneTorActivity)ref.get();
                    FragmentManager manager = activity.getFragmentManager();
                    FragmentTransaction tx = manager.beginTransaction();
                    manager = activity.getFragmentManager();
                    String tag = com.bumptech.glide.d_2.k(105, "");
                    Fragment existing = manager.findFragmentByTag(tag);
                    if (existing != null) {
                        tx.remove(existing);
                    }
                    tx.addToBackStack(null);
                    WebDialogFragment f = new WebDialogFragment(0);
                    f.url = signedUrl;
                    int width = activity.drawerLayout.getWidth();
                    int height = activity.drawerLayout.getHeight();
                    f.width = width;
                    f.height = height;
                    String fragTag = com.bumptech.glide.d_2.k(1, "");
                    tx.add(f, fragTag);
                    if (!activity.isFinishing()) {
                        tx.commit();
                    }
                }
            }
        }
    }
}
