/*
 * Static helpers that share no state: lookup and removal in a compact hash table, combinatorial
 * counting of width patterns, log tag rules, a blocking read of a finished future, HTTP calls for
 * sign-in, reading-record sync, asset metadata and marquee text, mapping a cursor row to an
 * annotation, bitmap blurring and grid sampling. Each HTTP helper creates its own request and
 * catches exceptions, returning an empty object, null or a map instead of throwing. onEvent is the
 * only abstract member.
 */
package com.bumptech.glide;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.EpubUtils;
import com.ralrelix.domain.LoginResult;
import com.ralrelix.domain.PageRecordResult;
import com.ralrelix.domain.epub.FrontEpubAnnotation;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import app.future.ListenableFuture;
import config.ServerConfig;
import com.google.zxing.NotFoundException;
import events.Event;
import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.PerspectiveTransform;
import q1.AuthScheme;
import q1.HttpRequestBase;
import app.drm.CryptoUtils;
import util.StringUtils;
import util.Strings;
import util.IoUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.crypto.SecretKey;

public abstract class ReadingUtils {
    // Finds the entry for the key in a compact hash table, unlinks it from its bucket chain and returns its index, or -1
    public static int findEntryIndex(Object obj, Object obj2, int i, Object obj3, int[] iArr, Object[] objArr, Object[] objArr2) {
        // The hash is split by mask i: the bits inside i choose the bucket in obj3, and the bits
        // outside i are kept in each entry's iArr word beside the index of the next entry in the
        // chain.
        int j = PageRenderTask.hashOf(obj);
        int i2 = i & j;
        int unsignedValue = getUnsignedValue(i2, obj3);
        // Buckets hold 1-based entry indices, so 0 means the bucket is empty and the key is
        // absent.
        if (unsignedValue == 0) {
            return -1;
        }
        int i3 = j & (~i);
        int i4 = -1;
        while (true) {
            int i5 = unsignedValue - 1;
            int i6 = iArr[i5];
            // The stored upper hash bits are compared first as a cheap filter, then the key, and
            // the value only when a values array is supplied.
            if ((i6 & (~i)) == i3 && EpubUtils.objectsEqual(obj, objArr[i5]) && (objArr2 == null || EpubUtils.objectsEqual(obj2, objArr2[i5]))) {
                int i7 = i6 & i;
                // To unlink a match at the head of the chain, the bucket takes the match's
                // successor; otherwise the previous entry's next bits are replaced and its hash
                // bits are kept.
                if (i4 == -1) {
                    setUnsignedValue(obj3, i2, i7);
                } else {
                    iArr[i4] = mergeBits(iArr[i4], i7, i);
                }
                return i5;
            }
            int i8 = i6 & i;
            // A next value of 0 ends the chain without a match.
            if (i8 == 0) {
                return -1;
            }
            i4 = i5;
            unsignedValue = i8;
        }
    }

    /**
     * Takes the bits inside mask i3 from i2 and all other bits from i; for example,
     * mergeBits(0xF0, 0x03, 0x0F) gives 0xF3.
     */
    public static int mergeBits(int i, int i2, int i3) {
        return (i & (~i3)) | (i2 & i3);
    }

    /**
     * Returns the slot as a non-negative int whatever array width allocateArray chose; byte and
     * short values are masked so that values above 127 or 32767 do not come back negative.
     */
    public static int getUnsignedValue(int i, Object obj) {
        if (obj instanceof byte[]) {
            return ((byte[]) obj)[i] & 255;
        }
        if (obj instanceof short[]) {
            return ((short[]) obj)[i] & '\uffff';
        }
        return ((int[]) obj)[i];
    }

    /**
     * Narrows the value to the array's width, so i2 must fit the unsigned range that
     * getUnsignedValue reads back.
     */
    public static void setUnsignedValue(Object obj, int i, int i2) {
        if (obj instanceof byte[]) {
            ((byte[]) obj)[i] = (byte) i2;
        } else if (obj instanceof short[]) {
            ((short[]) obj)[i] = (short) i2;
        } else {
            ((int[]) obj)[i] = i2;
        }
    }

    // Binomial coefficient, dividing while multiplying to keep the intermediate values small
    public static int combinations(int i, int i2) {
        int i3 = i - i2;
        // Uses the larger of k and n-k as the stopping point so the fewest factors are multiplied;
        // for combinations(5, 2), i3 = 3 is swapped with 2, giving i2 = 3 and i4 = 2.
        if (i3 > i2) {
            int larger = i3;
            i3 = i2;
            i2 = larger;
        }
        int i4 = i3;
        int i5 = 1;
        int j = 1;
        // After t steps j is a product of t consecutive numbers divided by t!, so each division is
        // exact. Tracing (5, 2): 5/1 = 5, then 5*4 = 20 and 20/2 = 10. The result must fit in an
        // int.
        while (i > i2) {
            j *= i;
            if (i5 <= i4) {
                j /= i5;
                i5++;
            }
            i--;
        }
        while (i5 <= i4) {
            j /= i5;
            i5++;
        }
        return j;
    }

    // Ranks a width pattern among all patterns with the same total width and the given maximum element width
    public static int countPartitions(int[] iArr, int i, boolean z) {
        // Starts from the total width of the pattern; the total shrinks as each element's width is
        // fixed.
        int i2 = 0;
        for (int i3 : iArr) {
            i2 += i3;
        }
        int length = iArr.length;
        int i4 = 0;
        int i5 = 0;
        int i6 = 0;
        while (true) {
            int i7 = length - 1;
            if (i4 < i7) {
                int i8 = 1;
                // Bit i4 of i5 marks that the current element is still at width 1; it is cleared
                // once the element is tried wider, which feeds the no-narrow check below.
                i5 |= 1 << i4;
                // For every width smaller than the element's actual width, adds the number of
                // patterns the remaining elements could form, so the sum is the pattern's index in
                // that ordering.
                while (i8 < iArr[i4]) {
                    int i9 = i2 - i8;
                    int i10 = length - i4;
                    // Counts the ways to split the remaining width i9 over the remaining i10-1
                    // elements when each element is at least 1 wide.
                    int combinations = combinations(i9 - 1, i10 - 2);
                    // When z is set and no element is narrow, the patterns whose elements are all
                    // at least 2 wide are subtracted.
                    if (z && i5 == 0) {
                        if (i9 - (i10 - 1) >= i10 - 1) {
                            combinations -= combinations(i9 - i10, i10 - 2);
                        }
                    }
                    // Removes the patterns in which some remaining element would be wider than the
                    // maximum width i.
                    if (i10 - 1 > 1) {
                        int i11 = 0;
                        for (int i13 = i9 - (i10 - 2); i13 > i; i13--) {
                            i11 += combinations(i9 - i13 - 1, i10 - 3);
                        }
                        combinations -= (i7 - i4) * i11;
                    } else if (i9 > i) {
                        combinations--;
                    }
                    i6 += combinations;
                    i8++;
                    i5 &= ~(1 << i4);
                }
                // When the loop ends, i8 equals the element's actual width, which is taken off the
                // remaining total.
                i2 -= i8;
                i4++;
            } else {
                return i6;
            }
        }
    }

    // Smallest array type able to hold the indices of a table of the given power-of-two size
    public static Object allocateArray(int i) {
        // The size must be a power of two from 2 to 2^30; for example, 256 gives a byte[], 512 a
        // short[] and 131072 an int[].
        if (i < 2 || i > 1073741824 || Integer.highestOneBit(i) != i) {
            StringBuilder sb = new StringBuilder(52);
            throw new IllegalArgumentException(Strings.buildMessage(87, "", sb, i));
        } else if (i <= 256) {
            return new byte[i];
        } else {
            return i <= 65536 ? new short[i] : new int[i];
        }
    }

    public static void logDebug(String str, String str2, Object obj) {
        // Level 3 is Log.DEBUG, and the tag goes through logTag so that it meets the platform's
        // length limit.
        if (Log.isLoggable(logTag(str), 3)) {
            str2 = String.format(str2, obj);
        }
    }

    public static String logTag(String str) {
        // Before API 26, log tags longer than 23 characters are rejected, so the prefixed tag is
        // cut; "TRuntime." plus a 20-character name makes 29 characters, and only the first 23 are
        // kept.
        if (Build.VERSION.SDK_INT < 26) {
            String tag = StringUtils.concat("TRuntime.", str);
            return tag.length() > 23 ? tag.substring(0, 23) : tag;
        }
        return StringUtils.concat("TRuntime.", str);
    }

    /**
     * The future must already be done or IllegalStateException is thrown. get is retried after
     * each interruption, and the thread's interrupt flag is set again afterwards so the caller
     * still sees it.
     */
    public static Object getUninterruptibly(ListenableFuture listenableFuture) throws ExecutionException {
        Object result;
        boolean done = listenableFuture.isDone();
        String message = PageRenderTask.decodeString(149, "");
        if (done) {
            boolean interrupted = false;
            while (true) {
                try {
                    result = listenableFuture.get();
                    break;
                } catch (InterruptedException unused) {
                    interrupted = true;
                } catch (Throwable th) {
                    // Sets the interrupt flag again before passing on an ExecutionException or any
                    // other failure from get.
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    throw th;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return result;
        }
        throw new IllegalStateException(IoUtils.format(message, listenableFuture));
    }

    public static LoginResult signIn(String str, String str2) {
        LoginResult loginResult;
        // Posts the given body to the base URL plus /signin and parses the JSON reply into a
        // LoginResult. An empty or failed reply yields a new LoginResult, and the HTTP response
        // code is copied into the result in both cases.
        HttpRequestBase request = HttpSupport.create(AuthScheme.HTTP);
        try {
            try {
                try (InputStream fetchWithBody = request.fetchWithBody(str + "/signin", str2);
                        InputStreamReader inputStreamReader = new InputStreamReader(fetchWithBody, "UTF-8")) {
                    loginResult = (LoginResult) new Gson().fromJson(inputStreamReader, LoginResult.class);
                }
                if (loginResult == null) {
                    loginResult = new LoginResult();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                loginResult = new LoginResult();
                // A null request makes the fetch throw and land here; 404 is then reported because
                // no response code exists.
                if (request == null) {
                    loginResult.setResponseCode(404);
                    return loginResult;
                }
            }
            loginResult.setResponseCode(request.responseCode);
            return loginResult;
        } catch (Throwable th) {
            LoginResult loginResult2 = new LoginResult();
            if (request != null) {
                loginResult2.setResponseCode(request.responseCode);
            } else {
                loginResult2.setResponseCode(404);
            }
            throw th;
        }
    }

    public static PageRecordResult sendReadingRecords(List list, ArrayList arrayList) {
        PageRecordResult pageRecordResult = null;
        // Posts the reading records and query ids as JSON with a freshly signed bearer JWT. Only a
        // 200 reply returns a parsed PageRecordResult; any other status or an exception returns
        // null.
        HttpRequestBase request = HttpSupport.create(AuthScheme.HTTP);
        String baseUrl = ServerConfig.baseUrl;
        request.putHeader("Accept-Language", AppConfig.language);
        request.method = "POST";
        try {
            String uuid = UUID.randomUUID().toString();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Current time in whole seconds; the date string is formatted from this same value, so
            // the timestamp and the key text agree.
            long time = calendar.getTime().getTime() / 1000;
            long j = (int) time;
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1000 * j));
            // The signing key depends on the token id, the time and whether the timestamp is even
            String signingSecret;
            // Even seconds use the random UUID as it is and odd seconds use it reversed; the
            // tokenId and timestamp sent in the body carry what is needed to rebuild the key.
            if (j % 2 == 0) {
                signingSecret = uuid + format + "<SYNC_SECRET>";
            } else {
                signingSecret = (new StringBuilder(uuid).reverse().toString() + format) + "<SYNC_SECRET>";
            }
            // Nulls are serialized and HTML escaping is turned off, so both the token payload and
            // the body are written exactly as built.
            GsonBuilder builder = new GsonBuilder();
            builder.serializeNulls();
            builder.disableHtmlEscaping();
            Gson parser = builder.create();
            HashMap hashMap = new HashMap();
            hashMap.put("", Long.valueOf(j));
            String payload = parser.toJson(hashMap);
            // jjwt requires at least 256 bits of key and chooses the HMAC strength from the key
            // length; the 36-character UUID and the 19-character date already give 55 bytes before
            // the secret is added.
            SecretKey hmacShaKeyFor = Keys.hmacShaKeyFor(signingSecret.getBytes(StandardCharsets.UTF_8));
            String compact = Jwts.builder().setPayload(payload).signWith(hmacShaKeyFor).compact();
            HashMap hashMap2 = new HashMap();
            hashMap2.put("", Long.valueOf(j));
            hashMap2.put("tokenId", uuid);
            hashMap2.put("queryIds", arrayList);
            hashMap2.put("readingRecords", list);
            String body = parser.toJson(hashMap2);
            request.putHeader("Authorization", "Bearer " + compact);
            request.putHeader("", "");
            request.putHeader("type", "");
            InputStream fetchWithBody = request.fetchWithBody(config.ServerConfig.readingRecordUrl, body);
            // Any status other than 200 leaves the result null.
            if (request.responseCode == 200) {
                InputStreamReader inputStreamReader = new InputStreamReader(fetchWithBody, "UTF-8");
                pageRecordResult = (PageRecordResult) new Gson().fromJson(inputStreamReader, PageRecordResult.class);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return pageRecordResult;
    }

    public static AssetMeta fetchAssetMeta(String str, String str2, String str3, String str4) {
        AssetMeta assetMeta;
        // GETs base/assets/<id>?<query> and adds a domain header only when str3 is present. It
        // returns the parsed AssetMeta with the response code set; a non-200 reply or a failure
        // gives an empty AssetMeta.
        HttpRequestBase request = HttpSupport.create(AuthScheme.HTTP);
        try {
            try {
                if (str3 != null) {
                    request.putHeader("Ralrelix-Domain-Id", d_2.a(str3));
                }
                try (InputStream fetch = request.fetch(str + "/assets/" + str2 + "?" + str4);
                        InputStreamReader inputStreamReader = new InputStreamReader(fetch, "UTF-8")) {
                    // A non-200 body is not parsed; the resulting null is replaced below by an
                    // empty object that carries the status.
                    assetMeta = request.responseCode == 200 ? (AssetMeta) new Gson().fromJson(inputStreamReader, AssetMeta.class) : null;
                }
                if (assetMeta == null) {
                    assetMeta = new AssetMeta();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                assetMeta = new AssetMeta();
                if (request == null) {
                    assetMeta.setResponseCode(404);
                    return assetMeta;
                }
            }
            assetMeta.setResponseCode(request.responseCode);
            return assetMeta;
        } catch (Throwable th) {
            AssetMeta assetMeta2 = new AssetMeta();
            if (request != null) {
                assetMeta2.setResponseCode(request.responseCode);
            } else {
                assetMeta2.setResponseCode(404);
            }
            throw th;
        }
    }

    /**
     * GETs base/marquee and returns the status and raw body as strings under responseCode and
     * responseBody. An exception before both entries are stored leaves the map empty, so callers
     * must handle missing keys.
     */
    public static HashMap fetchMarquee(String str) {
        HashMap hashMap = new HashMap();
        HttpRequestBase request = HttpSupport.create(AuthScheme.HTTP);
        try {
            request.method = "GET";
            InputStream fetch = request.fetch(str + "/marquee");
            int responseCode = request.responseCode;
            String body = CryptoUtils.readStreamToString(fetch);
            hashMap.put("responseCode", String.valueOf(responseCode));
            hashMap.put("responseBody", body);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Copies the row the cursor points at into a FrontEpubAnnotation. Every listed column must
     * exist, because getColumnIndex returns -1 for a missing column and the getter then fails.
     */
    public static FrontEpubAnnotation annotationFromCursor(Cursor cursor) {
        FrontEpubAnnotation frontEpubAnnotation = new FrontEpubAnnotation();
        frontEpubAnnotation.setAnnotationSerialId(cursor.getString(cursor.getColumnIndex("annotationSerialId")));
        frontEpubAnnotation.setAssetSerialId(cursor.getString(cursor.getColumnIndex("assetSerialId")));
        frontEpubAnnotation.setSpineId(cursor.getString(cursor.getColumnIndex("spineId")));
        frontEpubAnnotation.setAnnotations(cursor.getString(cursor.getColumnIndex("annotations")));
        frontEpubAnnotation.setSyncObjectId(cursor.getString(cursor.getColumnIndex("syncObjectId")));
        frontEpubAnnotation.setSyncCreateTime(cursor.getLong(cursor.getColumnIndex("syncCreateTime")));
        frontEpubAnnotation.setSyncUpdateTime(cursor.getLong(cursor.getColumnIndex("syncUpdateTime")));
        frontEpubAnnotation.setSyncTime(cursor.getLong(cursor.getColumnIndex("syncTime")));
        // syncStatus is stored as a string and mapped back to its AccountStatus value.
        frontEpubAnnotation.setSyncStatus(AccountStatus.getStatus(cursor.getString(cursor.getColumnIndex("syncStatus"))));
        return frontEpubAnnotation;
    }

    /**
     * Blurs the bitmap in place: its pixels are copied into an input allocation, blurred into a
     * second allocation of the same type and copied back.
     */
    public static void blurBitmap(Context context, Bitmap bitmap, int i) {
        RenderScript renderScript = null;
        Allocation allocation = null;
        Allocation allocation2 = null;
        ScriptIntrinsicBlur scriptIntrinsicBlur = null;
        try {
            renderScript = RenderScript.create(context);
            renderScript.setMessageHandler(new RenderScript.RSMessageHandler());
            allocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            allocation2 = Allocation.createTyped(renderScript, allocation.getType());
            // U8_4 matches four 8-bit channels per pixel, the layout of an ARGB_8888 bitmap.
            scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            scriptIntrinsicBlur.setInput(allocation);
            // The intrinsic accepts radii above 0 and up to 25; setRadius throws for any other
            // value.
            scriptIntrinsicBlur.setRadius(i);
            scriptIntrinsicBlur.forEach(allocation2);
            allocation2.copyTo(bitmap);
        } finally {
            // Releases whatever was created, also when one of the steps failed
            if (renderScript != null) {
                RenderScript.releaseAllContexts();
            }
            if (allocation != null) {
                allocation.destroy();
            }
            if (allocation2 != null) {
                allocation2.destroy();
            }
            if (scriptIntrinsicBlur != null) {
                scriptIntrinsicBlur.destroy();
            }
        }
    }

    /**
     * Returns true only for a non-null URI whose scheme and authority both equal the decoded
     * constants.
     */
    public static boolean isAppUri(Uri uri) {
        return uri != null && HttpSupport.decodeString(371, "").equals(uri.getScheme()) && HttpSupport.decodeString(243, ">11?6").equals(uri.getAuthority());
    }

    // Samples the source matrix through the perspective transform into a new matrix of the given size
    public static BitMatrix applyTransform(BitMatrix bitMatrix, int i, int i2, PerspectiveTransform transform) throws NotFoundException {
        // The grid sampling of the barcode library.
        return new com.google.zxing.common.DefaultGridSampler().sampleGrid(bitMatrix, i, i2, transform);
    }

    public abstract void onEvent(Event event);
}
