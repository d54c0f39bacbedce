/*
 * Connects one device identity to a DRM rights server and keeps the rights for EPUB content in
 * local storage. Device and domain details come from the domain object, and the server URL, API
 * key and public-key path come from drmInfo. setContext stores the Android context, sets the
 * static files path and starts the native layer, and it must run before work that needs the
 * context. getDevices, addDevice and downloadUserCertificate follow one pattern: a SHA-256 digest
 * of "path or body||timestamp" is RSA-encrypted and sent in DRM-* headers, and the reply is
 * accepted only if its timestamp is within 600 seconds, it echoes the message id and its digest
 * matches. Acquired rights are saved per domain and asset in the Rights table and checked through
 * native methods, and session keys in aesKeyMap feed convertData until closeConvertSession removes
 * them.
 */
package com.jaltetix.drm.agent;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import app.codec.Base64Codec;
import app.drm.CryptoUtils;
import app.drm.DrmClient;
import epub.EpubState;
import app.charset.InvalidHexException;
import q1.AuthScheme;
import q1.HttpRequestBase;
import com.google.gson.GsonBuilder;
import drm.rights.RightsAcquirer;
import app.model.BookInfo;
import app.network.ConnectionMonitor;
import network.NetUtils;
import parcel.ParcelCreator;
import app.reader.ui.OpfParser;
import app.rights.AgentDatabase;
import app.rights.RightsDao;
import app.reader.DelayedTask;

import com.bumptech.glide.e_2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaltetix.drm.agent.domain.DRMActions;
import com.jaltetix.drm.agent.domain.DrmConvertedStatus;
import com.jaltetix.drm.agent.domain.DrmInfo;
import com.jaltetix.drm.agent.domain.FuhuDomain;
import com.jaltetix.drm.agent.rights.RightObject;
import com.jaltetix.drm.agent.rights.RightsStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.sqlite.database.sqlite.SQLiteDatabase;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Only the domain object, the check period and drmInfo travel through a Parcel. After
 * unparcelling, the context, the timer and every session key in aesKeyMap are empty, so setContext
 * has to be called again and sessions opened earlier cannot be used.
 */
public class DrmAgent implements Parcelable {

    /**
     * Null until setContext runs. checkCertificate and downloadUserCertificate test it for null
     * before they touch SharedPreferences, but sendBroadcastToNabi uses it directly.
     */
    private Context context;
    /**
     * Created lazily by startDeviceChecker, so only the first call schedules a task.
     */
    private Timer deviceCheckerTimer;
    private DrmAgentMarker logCallback;
    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes. It is both the first delay and the repeat
     * interval of the device checker, and it is written to and read from the Parcel.
     */
    private long DEVICE_CHECK_PERIOD = 5 * 60 * 1000L;
    /**
     * Set to true by sendLog when one exact log message arrives. Only the three-argument
     * openConvertSession clears it again.
     */
    private boolean isOpenConvertError = false;
    private String convertSessionAssetUUID;

    /**
     * Supplies deviceId, domain, pincode and subDomain to nearly every request, digest, table key
     * and keystore password in this class.
     */
    protected FuhuDomain fuhuDomain;
    private DrmInfo drmInfo;
    /**
     * Maps a session id from getUUID to the raw AES key that openConvertSessionKey decrypted.
     * convertData reads it and closeConvertSession removes entries. It is a plain HashMap with no
     * locking, so concurrent sessions need outside synchronisation.
     */
    private Map<String, byte[]> aesKeyMap = new HashMap<String, byte[]>();

    /**
     * Static and shared by all instances. Each setContext call overwrites it, always with a
     * trailing separator.
     */
    public static String appFullPath;

    /**
     * The context stays null here. Call setContext before any method that needs it or the native
     * layer.
     */
    public DrmAgent(FuhuDomain fuhuDomain, DrmInfo drmInfo) {
        this.fuhuDomain = fuhuDomain;
        this.drmInfo = drmInfo;
    }

    /**
     * Assigned once in the static initialiser, after the native library has loaded.
     */
    public static final Creator<DrmAgent> CREATOR;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is domain, long, drmInfo. The Parcel constructor reads in this same
        // order, so the two must change together.
        dest.writeParcelable(this.fuhuDomain, flags);
        dest.writeLong(this.DEVICE_CHECK_PERIOD);
        dest.writeParcelable(this.drmInfo, flags);
    }

    /**
     * Reads the three values in the order writeToParcel wrote them. Reordering either side would
     * give the wrong types at each position.
     */
    public DrmAgent(Parcel in) {
        this.fuhuDomain = in.readParcelable(FuhuDomain.class.getClassLoader());
        this.DEVICE_CHECK_PERIOD = in.readLong();
        this.drmInfo = in.readParcelable(DrmInfo.class.getClassLoader());
    }


    // Loads the 'jaltetix' native library when the class is initialized.
    static {
        // Every native method in the class depends on this. If the library cannot load, class
        // initialisation fails and the class cannot be used at all.
        System.loadLibrary("jaltetix");
        CREATOR = new ParcelCreator(10);
    }

    /**
     * A byte is promoted to int with its sign extended, so the 0x0F mask is what keeps just the
     * high nibble. For example, 0xAB (-85) gives 0x0FFFFFFA & 0x0F = 10, which is 'a', and its low
     * nibble 11 is 'b', so the result is "ab".
     */
    private static String byteToHex(byte b) {
        return new StringBuffer()
                .append(toHexChar((b >>> 4) & 0x0F))
                .append(toHexChar(b & 0x0F))
                .toString();
    }

    /**
     * Callers pass values 0 to 15 only. 0 to 9 map to digits and 10 to 15 map to lower-case 'a' to
     * 'f'.
     */
    private static char toHexChar(int i) {
        if ((0 <= i) && (i <= 9))
            return (char) ('0' + i);
        else
            return (char) ('a' + (i - 10));
    }

    /**
     * 把bytes字節數組轉換成十六進制字符串
     *
     * @param bytes
     * @return String
     */
    private static String bytesToHex(byte[] bytes) {
        // Each byte is upper-cased after conversion, so the result has two upper-case hex
        // characters per byte. For example, {0x0F, 0xA0} gives "0FA0", and an empty array gives
        // "".
        StringBuffer md5str = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            md5str.append(byteToHex(bytes[i]).toUpperCase());
        }

        return md5str.toString();
    }

    /**
     *
     * @param filePath 檔案路徑
     * @param LocalPkgDigest 從server回傳的md5
     * @return 0：密碼檔的MD5和server回傳的MD5相等，資料有下載完全
     *          1：密碼檔的MD5和server回傳的MD5不相等，資料沒有完全
     */
    private int checkMD5(String filePath, String LocalPkgDigest) {

        String value = null;
        // Returns 1 straight away for a path that does not exist or is a directory, so a missing
        // file reads the same as a mismatch.
        File file = new File(filePath);
        // 用buffer来获取文件的二进制码，用来MD5校验
        if (file.isFile() && file.exists()) {

            MessageDigest md5 = null;
            FileInputStream in = null;
            try {
                // Reads in 1024-byte chunks, so memory use stays flat however large the file is.
                byte buffer[] = new byte[1024];
                int len;
                md5 = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    md5.update(buffer, 0, len);
                }
                in.close();
                // bytesToHex yields upper case, so it is lowered before the comparison. The
                // expected digest must therefore be lower-case hex, or the method returns 1 even
                // when the bytes match.
                value = bytesToHex(md5.digest());
                if (value.toLowerCase().equals(LocalPkgDigest)) {
                    return 0;
                } else {
                    return 1;
                }

            } catch (Exception e) {
                // Any failure while opening, reading or hashing counts as "not complete" rather
                // than reaching the caller.
                return 1;
            }
        }else{
            return 1;
        }
    }

    /**
     * This is the inverse of encryptStringJava, and it uses the same key: the first 16 bytes of
     * the native device string. The input length must be a multiple of 16 under NoPadding,
     * otherwise doFinal throws and null is returned.
     */
    private String convertStringJava(byte[] data4Decrypt) {
        try {
            String key = getNormalDeviceString();
            // If the device string is shorter than 16 bytes, Arrays.copyOfRange fills the
            // remaining positions with zero bytes.
            byte[] deviceKey = Arrays.copyOfRange(key.getBytes(), 0, 16);
            SecretKeySpec skeySpec = new SecretKeySpec(deviceKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] decrypted = cipher.doFinal(data4Decrypt);
            // Removes every NUL character, not just trailing ones. This strips the padding that
            // encryptStringJava added, and also any NUL that was in the original text. The bytes
            // are decoded with the platform default charset.
            return new String(decrypted).replaceAll("\0", "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pads with NUL characters to the next multiple of 16 because the cipher uses no padding
     * scheme. When the length is already a multiple, a full block is added: length 20 gives
     * remainder 4 and 12 NULs, making 32, and length 16 gives 16 NULs, making 32.
     */
    private byte[] encryptStringJava(String encryptData) {
        try {
            // The padding is counted in characters but the cipher receives UTF-8 bytes. Text with
            // multi-byte characters can therefore reach a byte length that is not a multiple of
            // 16, and doFinal then throws and the method returns null.
            int remainder = encryptData.length() % 16;
            int paddingSize = 16 - remainder;

            for (int i = 0; i < paddingSize; i++)
                encryptData += '\0';

            // The key is derived exactly as in convertStringJava, so encryptString followed by
            // convertString returns the original text minus its NULs.
            byte[] deviceKey = Arrays.copyOfRange(getNormalDeviceString().getBytes(), 0, 16);

            //AES key
            SecretKeySpec skeySpec = new SecretKeySpec(deviceKey, "AES");

            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            return cipher.doFinal((encryptData).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the static path set by setContext, so it throws a NullPointerException if no instance
     * has had setContext called yet.
     */
    private String getAppFullPath() {
        if (appFullPath.endsWith("/")) {
            return appFullPath;
        }

        return appFullPath + "/";
    }

    /**
     * Finds the OPF file through EpubState and parses it as DOM. It then takes the first metadata
     * child of the root, matching either "metadata" or a prefixed form such as "opf:metadata". It
     * scans that element's children for the first "hdf" entry, in either attribute form, and
     * unwraps its value with DrmClient.parseEnvelope. A missing file, parse error or missing entry
     * throws "A008", and an envelope that cannot be parsed throws "A009".
     */
    private String getAssetId(String filePath) throws Exception {
        String contentId = null;

        EpubState state = new EpubState(1);
        state.filePath = filePath;

        try {
            // findOpfPath works on the filePath set on the state just above, so the assignment
            // must come first.
            String opfPath = state.findOpfPath();

            // 取出 metadata 的 tag name.
            if (opfPath != null) {

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Entity references are left as reference nodes instead of being replaced with
                // their text.
                factory.setExpandEntityReferences(false);

                // xml document.
                Document doc = factory
                        .newDocumentBuilder()
                        .parse(new FileInputStream(new File(opfPath)));

                if (doc != null) {
                    // Merges adjacent text nodes so that getFirstChild in the property form
                    // returns the whole text value rather than one fragment.
                    doc.getDocumentElement().normalize();

                    // 根據 opf 設定, 取得 metadata(s) 須為 'metadata' or '*:metadata'..
                    String rootName = "metadata";
                    // Only direct children of the root are scanned. If none has "metadata" in its
                    // name, the default tag name is kept.
                    NodeList nodes = doc.getDocumentElement().getChildNodes();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node node = nodes.item(i);
                        String node_name = node.getNodeName();
                        // contains rather than equals, so prefixed names are accepted as well.
                        if (node_name.contains("metadata")) {
                            rootName = node_name;
                            break;
                        }
                    }

                    // metadata.
                    NodeList metadatas = doc.getElementsByTagName(rootName);
                    // The label lets the inner break leave both loops, so the first match across
                    // all metadata elements wins.
                    metadataLoop:
                    for (int i = 0; i < metadatas.getLength(); i++) {
                        // meta subitems.
                        NodeList metaitems
                                = ((Element) metadatas.item(i)).getChildNodes();

                        for(int j=0; j<metaitems.getLength(); j++) {
                            Node node = metaitems.item(j);
                            // The attribute form: a meta element with name="hdf" whose value sits
                            // in its content attribute.
                            if (node.getAttributes() != null
                                    && node.getAttributes().getNamedItem("name") != null
                                    && node.getAttributes().getNamedItem("name").getNodeValue().equals("hdf")
                                    && node.getAttributes().getNamedItem("content") != null) {
                                contentId = node.getAttributes().getNamedItem("content").getNodeValue();
                                break metadataLoop;
                            } else if (node.getAttributes() != null
                                    && node.getAttributes().getNamedItem("property") != null
                                    && node.getAttributes().getNamedItem("property").getNodeValue().equals("hdf")
                                    && node.getFirstChild() != null) {
                                // The text form: property="hdf" with the value held as the
                                // element's text content.
                                contentId = node.getFirstChild().getNodeValue();
                                break metadataLoop;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            contentId = null;
        }
        // Parse errors above were caught and turned into null, so the two outcomes are told apart
        // only here, by whether a value was found.
        if (contentId != null) {

            try {
                contentId = (String) DrmClient.parseEnvelope(contentId).payload;
            } catch (Exception e) {
                //parse error
                throw new Exception("A009");
            }
        } else {
            synchronized (NetUtils.class) {
                throw new Exception("A008");
            }
        }

        return contentId;
    }

    /**
     * Called only from setContext. Its int result is ignored.
     */
    private native int initialNative();

    private Context getContext() {
        return this.context;
    }

    /**
     * The array order is fixed: device id, domain, pincode, then subDomain.
     */
    private String[] getCurrentUniqueId() {
        String[] uniqueId = new String[4];
        FuhuDomain fuhuDomain = this.fuhuDomain;
        uniqueId[0] = fuhuDomain.deviceId;
        uniqueId[1] = fuhuDomain.domain;
        uniqueId[2] = fuhuDomain.pincode;
        uniqueId[3] = fuhuDomain.subDomain;
        return uniqueId;
    }

    // Pads the device id with '0' up to a multiple of 32 characters.
    private String getCustomDeviceId() {
        String deviceId = this.fuhuDomain.deviceId;
        int length = deviceId.length();


        // Rounds the length up to a multiple of 32. For example, 40 characters give ceil(40/32) =
        // 2, so 64, and 24 zeros are appended. A length of 32 is left unchanged, and an empty id
        // stays empty because ceil(0) is 0.
        int requiredLength = (int) (Math.ceil((double) length / 32) * 32);

        for (int i = 0; i < requiredLength - length; i++) {
            deviceId = deviceId + "0";
        }

        return deviceId;
    }

    public final String getDeviceId() {
        return this.fuhuDomain.deviceId;
    }

    public final String getDomain() {
        return this.fuhuDomain.domain;
    }

    private String getPincode() {
        return this.fuhuDomain.pincode;
    }

    /**
     * Synchronized, so keystore loads from different threads do not run at the same time. The
     * method takes ownership of the stream and closes it on every path. It returns the key of the
     * first alias that is a key entry, or null when the store has no key entry.
     */
    private synchronized PrivateKey getPrivateKey(InputStream trustStream, char[] passPhrase) throws Exception {
        PrivateKey privKey = null;
        try {
            KeyStore keystore;
            // From API level 28 the default PKCS12 provider is used. Below that the "BC" provider
            // is requested by name, and the same split appears in verifyRO.
            if (Build.VERSION.SDK_INT >= 28) {
                keystore = KeyStore.getInstance("PKCS12");
            }else {
                keystore = KeyStore.getInstance("PKCS12", "BC");
            }
            keystore.load(trustStream, passPhrase);
            // Alias order comes from the keystore, so with several key entries the one returned
            // depends on that order.
            Enumeration<String> enumer = keystore.aliases();
            while (enumer.hasMoreElements()) {
                String alias = (String) enumer.nextElement();
                if (keystore.isKeyEntry(alias)) {
                    privKey = (PrivateKey) keystore.getKey(alias, passPhrase);
                    break;
                }
            }

            trustStream.close();
        } catch (IOException e) {
            // Load failures become string codes: an IOException whose message contains "mac
            // invalid" becomes "A0201", any other IOException becomes "A0202", and every remaining
            // error becomes "A0203".
            if (e.getMessage() != null && e.getMessage().contains("mac invalid"))
                throw new Exception("A0201");
            else
                throw new Exception("A0202");
        } catch (Exception e) {
            throw new Exception("A0203");
        } finally {
            // The stream may already have been closed in the try block. A second close is harmless
            // here and any error it raises is dropped.
            try {
                trustStream.close();
            } catch (IOException ignored) {
            }
        }

        return privKey;
    }


    /**
     * Returns the bytes of the classpath resource at drmInfo.riKeyPath, or null if the resource is
     * missing or cannot be read.
     */
    private byte[] getPublicKey() {
        ByteArrayOutputStream bos;
        try {

            // Class.getResourceAsStream resolves a path without a leading slash relative to
            // DrmClient's package, and a path with one from the classpath root.
            InputStream is = DrmClient.class.getResourceAsStream(
                    getRiKeyPath());

            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }

            is.close();

            return bos.toByteArray();

        } catch (Exception e) {
            e.toString();
        }
        return null;
    }

    /**
     * A subDomain that is null, empty or only whitespace falls back to domain. For example,
     * subDomain "  " gives domain. This value is the domain key for rows in the Rights table.
     */
    public String getCurrentDomain() {
        if (this.fuhuDomain.subDomain != null && this.fuhuDomain.subDomain.trim().length() > 0) {
            return this.fuhuDomain.subDomain;
        } else {
            return this.fuhuDomain.domain;
        }
    }

    /**
     * Returns {ds, ts} from the first matching row of the Rights table, or null when no row
     * matches or the query fails. The cursor is closed and SQLite memory released either way.
     */
    private String[] getRoSignature(String assetId) {

        SQLiteDatabase db = AgentDatabase.getDatabase();
        // The primary key (domain, assetId) allows one rights row per asset per domain. The same
        // DDL is repeated before each direct use of the table, so the table exists whichever
        // method runs first.
        db.execSQL("create table if not exists Rights(domain varchar(100) not null, assetId varchar(100) not null,"
                + "rights varchar(255) not null,"
                + "ds varchar(255) not null,"
                + "ts varchar(255) not null,"
                + "packageName varchar(100),updateTime varchar(255),primary key(domain,assetId));");

        Cursor cursor = null;
        String[] ds_ts = null;
        try {
            cursor = db.query("Rights", null, "domain=? and rights=?",
                    new String[]{this.getCurrentDomain(), assetId}, null, null, null);

            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    ds_ts = new String[]{cursor.getString(cursor.getColumnIndex("ds")),
                            cursor.getString(cursor.getColumnIndex("ts"))};
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }

        return ds_ts;
    }

    /**
     * Its first 16 bytes are the AES key for encryptString and convertString.
     */
    private native String getNormalDeviceString();


    /**
     * Receives the stored rights data of an asset. The public openConvertSession overloads return
     * its result unchanged.
     */
    private native String openConvertSession(String filePath);

    /**
     * Must run before native work and before any code that reads the context or the static files
     * path. A later call on another instance replaces appFullPath for every instance.
     */
    public void setContext(Context context) {

        this.context = context;

        // The separator is appended here, so getAppFullPath finds it already present.
        appFullPath = context.getFilesDir().getAbsolutePath() + File.separator;

        //sharelibrary init
        initialNative();
    }

    public void setFuhuDomain(FuhuDomain fuhuDomain) {
        this.fuhuDomain = fuhuDomain;
    }

    /**
     * The match is exact and case-sensitive. A null argument throws a NullPointerException rather
     * than returning false.
     */
    public boolean checkPinCode(String pincode) {
        return pincode.equals(getPincode()) ? true : false;
    }

    // verify the RO is valid or not. 1:valid,0:invalid.
    private int verifyRO(String data) {

        // The stored ds is RSA-decrypted with the public key read from drmInfo.riKeyPath. It is
        // then compared, Base64 to Base64, with SHA-256 of "data||ts" using the stored ts.
        String[] ds_ts_combo = getRoSignature(data);

        // Flag 0 is Base64.DEFAULT, so ds is decoded as standard Base64.
        byte[] ds = Base64.decode(ds_ts_combo[0], 0);// base64

        PublicKey publicKey;
        InputStream publicStream;
        publicStream = DrmClient.class.getResourceAsStream(getRiKeyPath());

        byte[] decryptedData = null;
        try {
            publicKey = CryptoUtils.readPublicKey(publicStream);
            Cipher cipher;
            if (Build.VERSION.SDK_INT >= 28) {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            } else {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            }
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            decryptedData = cipher.doFinal(ds);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // origin message digest
        byte[] omd = Base64.encode(decryptedData, Base64.DEFAULT);

        // message digest
        String tmp = new StringBuffer(data).append("||").append(ds_ts_combo[1]).toString();
        // The input joins the argument and the stored ts with "||", the same separator the server
        // exchanges in this class use.
        byte[] sha256_drm = CryptoUtils.sha256(tmp);
        byte[] md = Base64.encode(sha256_drm, Base64.DEFAULT);

        if (new String(omd).equals(new String(md))) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The result is not a UUID. It is the epoch time in milliseconds as a decimal string with its
     * first five digits dropped.
     */
    private String getUUID() {

        String str = String.valueOf((new Date()).getTime());

        // For example, "1234567890123" becomes "67890123". This keeps the id small enough for
        // Integer.parseInt in convertData, which only accepts ids above 0.
        return str.substring(5, str.length());
    }

    /**
     * Returns the HMAC-SHA1 tag as upper-case hex through bytesToHex, or "" if the key or
     * algorithm is rejected.
     */
    private String hmacSha1(byte[] keyBytes, byte[] data) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            return bytesToHex(mac.doFinal(data));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The wrapped key arrives as Base64 text bytes. It is decoded and RSA-decrypted with the
     * private key from the PKCS#12 file, using the pincode as password. The result is stored in
     * aesKeyMap under a new id from getUUID. The method returns that id, or null if the file is
     * missing, holds no key entry or any step fails.
     */
    private String openConvertSessionKey(byte[] wrappedKey) {
        //session key decrypt
        String key = null;
        bytesToHex(wrappedKey);

        // Flag 0 is Base64.DEFAULT, the standard alphabet.
        byte[] data = Base64.decode(wrappedKey, 0);   //Base64 decode
        try {

            // The keystore path comes from native code, the same path getMessageDigest and
            // checkCertificate use.
            File pk12File = new File(getFilePath());
            if (pk12File.exists()) {
                InputStream is = new FileInputStream(pk12File);

                try {

                    PrivateKey prKey = getPrivateKey(is, getPincode().toCharArray());

                    if (prKey != null) {
                        //dec
                        byte[] desKey = CryptoUtils.rsaDecrypt(data, prKey);

                        // The id is added to the map only after decryption succeeds, so a failed
                        // unwrap leaves the map unchanged.
                        key = getUUID();
                        aesKeyMap.put(key, desKey);
                    }

                } catch (Exception e) {
                    e.toString();
                }
            }

        } catch (Exception e) {
            e.toString();
        }
        return key;
    }

    /**
     * Returns null when the input is not a whole number of 16-byte blocks or decryption fails.
     */
    public String convertString(byte[] encryptedData) {
        return convertStringJava(encryptedData);
    }

    /**
     * Returns null on failure. The output is always a whole number of 16-byte blocks.
     */
    public byte[] encryptString(String data) {
        return encryptStringJava(data);
    }

    /**
     * downloadUserCertificate(true) consults this and skips the download when it returns true.
     */
    private native boolean isExistCertificate();

    /**
     * Receives the raw response bytes only after the timestamp, message-id and digest checks in
     * downloadUserCertificate have passed.
     */
    private native int installCertificate(byte[] data);

    public int removeAPKDcf(String data_path) {
        return 0;
    }

    public int removeDcf(String data_path) {
        return 0;
    }

    public void setILogCallback(DrmAgentMarker logCallback) {

    }

    /**
     * Without internet access this returns "" and raises no error, so an empty result does not
     * mean the server listed no devices. With access it GETs the domain's device list and returns
     * the response body only after the timestamp, message-id and digest checks pass.
     */
    public String getDevices() throws Exception {
        String device = "";
        String domain = this.getDomain();

        // The offline branch is empty on purpose, so the method returns the initial "" value.
        if (!ConnectionMonitor.getInstance().checkInternetAccess()) {

        } else {

            // The server's public key is read before the request so the response digest can be
            // checked afterwards.
            PublicKey riPublicKey = CryptoUtils.readPublicKey(DrmClient.class.getResourceAsStream(getRiKeyPath()));

            // Seconds since the epoch. The same value goes into the digest input and the timestamp
            // header, so the server can rebuild the digest.
            long timestamp = System.currentTimeMillis() / 1000;

            // The digest uses the raw domain, while the URL below carries it base64url-encoded.
            // The two must stay in this form for the server's check to match.
            StringBuffer input = new StringBuffer("/drm/domains/")
                    .append(domain)
                    .append("/devices")
                    .append("||")
                    .append(timestamp);

            // getMessageDigest returns null when the keystore file is missing or holds no key, so
            // a device without a certificate stops here with "N001".
            byte[] messageDigest = getMessageDigest(CryptoUtils.sha256(input.toString()));

            if (messageDigest == null) {
                throw new Exception("N001");
            }

            DrmClient drmClient = new DrmClient(this.getDrmInfo().serverUrl, this.getDrmInfo().apiKey);

            String digest = new String(Base64Codec.encode(messageDigest));
            // The domain is base64url-encoded in the path so that characters not allowed in a URL
            // can be carried.
            String url = new StringBuffer(drmClient.baseUrl)
                    .append("/drm/domains/")
                    .append(CryptoUtils.base64UrlEncode(domain))
                    .append("/devices")
                    .toString();

            HttpRequestBase request = e_2.f(AuthScheme.HTTP);
            request.method = "GET";
            request.putHeader("Content-type", "application/json;charset=utf-8");
            // A fresh random id for each request. The server must echo it in
            // DRM-Origin-Message-Id.
            String messageId = UUID.randomUUID().toString();
            request.putHeader("DRM-API-Version", "3.0");
            request.putHeader("DRM-API-Key", drmClient.apiKey);
            request.putHeader("DRM-Domain-Id", CryptoUtils.encodeMimeB64(domain));
            request.putHeader("DRM-Message-Id", messageId);
            request.putHeader("DRM-Message-Timestamp", String.valueOf(timestamp));
            request.putHeader("DRM-Message-Digest", digest);

            // The status is read from request.responseCode after the fetch, not from the returned
            // stream.
            InputStream responseStream = request.fetch(url);
            int responseCode = request.responseCode;

            if (200 == responseCode) {
                device = CryptoUtils.readStreamToString(responseStream);

                // compare digest
                timestamp = Long.parseLong(request.getHeader("DRM-Message-Timestamp"));
                // The server's own timestamp header, not the one sent, is compared with the local
                // clock.
                long current = System.currentTimeMillis() / 1000;
                // More than 600 seconds apart in either direction is rejected. For example, a
                // server time 700 s behind gives 700 > 600 and "C001".
                if (Math.abs(current - timestamp) > 600) {
                    throw new Exception("C001");
                }

                //  C002: Origin-Message-Id not matched at getDevices
                if (!(messageId.equals(request.getHeader("DRM-Origin-Message-Id")))) {
                    throw new Exception("C002");
                }

                //  C003: Message Digest not matched at getDevices
                byte[] encryptedBase64Text = Base64Codec.decode(request.getHeader("DRM-Message-Digest").getBytes());
                // The server's digest is opened with its public key, which ties the body and
                // timestamp to the holder of the matching private key.
                byte[] decryptedDigest = CryptoUtils.rsaDecrypt(encryptedBase64Text, riPublicKey);

                // Rebuilt as SHA-256 of "body||server timestamp", using the header text exactly as
                // received.
                byte[] tmpDigest = CryptoUtils.sha256(
                        new StringBuffer(device)
                                .append("||")
                                .append(request.getHeader("DRM-Message-Timestamp"))
                                .toString());

                if (!(new String(Base64Codec.encode(tmpDigest)).equals(new String(Base64Codec.encode(decryptedDigest))))) {
                    throw new Exception("C003");
                }


            } else {
                if (responseStream != null) {
                    responseStream.close();
                }
                // Any status other than 200 is reported as "S" plus the code. For example, 404
                // gives "S404".
                throw new Exception("S" + String.valueOf(responseCode));
            }


        }

        return device;
    }

    /**
     * Delegates the request to OpfParser.fetchDevice, passing this agent so the helper can use its
     * identity and settings.
     */
    public Map<String, String> getDevice(String deviceId) throws Exception {
        Map<String, String> deviceInfo = new OpfParser(this.getDomain(), deviceId, 10).fetchDevice(this);

        return deviceInfo;
    }

    /**
     * Registers this device in the domain. Online, it POSTs a JSON description of the device,
     * verifies the reply the same way getDevices does and returns its code and body, refreshing
     * the stored domain date when the code is 200. Offline, it returns null, provided a stored
     * domain record exists ("A004" if not) that is no more than 30 days old ("A005" if older).
     */
    public Map<String, String> addDevice() throws Exception {
        String domain = this.getDomain();
        String deviceId = this.getDeviceId();

        Map<String, String> result = null;
        // The local domain record is fetched before the network check because both branches need
        // it: online to decide between update and insert, offline for the age check.
        OpfParser dbHelper = new OpfParser(7);
        dbHelper.value = this;
        // getUsedDomain
        OpfParser bean = dbHelper.findDomain(domain);


        if (ConnectionMonitor.getInstance().checkInternetAccess()) {
            PublicKey riPublicKey = CryptoUtils.readPublicKey(DrmClient.class.getResourceAsStream(getRiKeyPath()));

            long timestamp = System.currentTimeMillis() / 1000;

            // LinkedHashMap keeps insertion order, so the JSON field order is fixed. The digest is
            // computed over exactly this serialised string.
            Map<String, String> driMap = new LinkedHashMap<String, String>();
            driMap.put("id", deviceId);
            driMap.put("name", Build.DEVICE);
            driMap.put("platform", "android");
            driMap.put("os_version", Build.VERSION.RELEASE);
            driMap.put("brand", Build.BRAND);
            driMap.put("model", Build.MODEL);

            // Pretty printing and the other options change only the text of the body. This is
            // consistent because the same string is both hashed and sent.
            GsonBuilder builder = new GsonBuilder();

            builder.serializeNulls();
            builder.disableHtmlEscaping();
            builder.setDateFormat("yyyy/MM/dd HH:mm:ss");
            builder.setPrettyPrinting();

            String requestBody = builder.create().toJson(driMap);

            // The digest covers "requestBody||timestamp", so the body must go out byte for byte as
            // serialised here.
            byte[] messageDigest = getMessageDigest(CryptoUtils.sha256(new StringBuffer(requestBody).append("||").append(timestamp).toString()));

            if (messageDigest == null) {
                throw new Exception("N001");
            }

            DrmClient drmClient = new DrmClient(this.getDrmInfo().serverUrl, this.getDrmInfo().apiKey);

            String digest = new String(Base64Codec.encode(messageDigest));
            String url = new StringBuffer(drmClient.baseUrl)
                    .append("/drm/domains/")
                    .append(CryptoUtils.base64UrlEncode(domain))
                    .append("/devices")
                    .toString();

            HttpRequestBase request = e_2.f(AuthScheme.HTTP);
            request.method = "POST";
            request.putHeader("Content-type", "application/json;charset=utf-8");
            String messageId = UUID.randomUUID().toString();
            request.putHeader("DRM-API-Version", "3.0");
            request.putHeader("DRM-API-Key", drmClient.apiKey);
            request.putHeader("DRM-Domain-Id", CryptoUtils.encodeMimeB64(domain));
            request.putHeader("DRM-Message-Id", messageId);
            request.putHeader("DRM-Message-Timestamp", String.valueOf(timestamp));
            request.putHeader("DRM-Message-Digest", digest);

            InputStream responseStream = request.fetchWithBody(url, requestBody);
            int responseCode = request.responseCode;

            // 413 is treated as a handled answer rather than an error. Its body is still read and
            // verified, but only 200 refreshes the stored domain date below.
            if (200 != responseCode && 413 != responseCode) {
                if (responseStream != null) {
                    responseStream.close();
                }
                throw new Exception("S" + String.valueOf(responseCode));
            }

            // getContent .. compare digest
            String responseBody = CryptoUtils.readStreamToString(responseStream);

            // As in getDevices, the reply has to come from the last 600 seconds, echo the message
            // id and carry a matching digest.
            timestamp = Long.parseLong(request.getHeader("DRM-Message-Timestamp"));
            long current = System.currentTimeMillis() / 1000;
            if (Math.abs(current - timestamp) > 600) {
                throw new Exception("C001");
            }

            // C002: Origin-Message-Id not matched at addDevice
            if (!(messageId.equals(request.getHeader("DRM-Origin-Message-Id")))) {
                throw new Exception("C002");
            }

            // C003: Message Digest not matched at addDevice
            byte[] encryptedBase64Text = Base64Codec.decode(request.getHeader("DRM-Message-Digest").getBytes());
            byte[] decryptedDigest = CryptoUtils.rsaDecrypt(encryptedBase64Text, riPublicKey);

            byte[] tmpDigest = CryptoUtils.sha256(
                    new StringBuffer(responseBody)
                            .append("||")
                            .append(request.getHeader("DRM-Message-Timestamp"))
                            .toString());

            if (!(new String(Base64Codec.encode(tmpDigest)).equals(new String(Base64Codec.encode(decryptedDigest)))))
                throw new Exception("C003");


            // The caller receives the status code as a string and the verified body.
            result = new HashMap<String, String>();
            result.put("responseCode", String.valueOf(responseCode));
            result.put("responseBody", responseBody);

            String code = result.get("responseCode");
            String body = result.get("responseBody");


            if (body != null) {
                if ("200".equals(code)) {
                    JsonFactory jsonFactory = new JsonFactory();
                    JsonParser jsonParser = jsonFactory.createJsonParser(body);

                    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                        String tokenName = jsonParser.getCurrentName();

                        if ("device".equals(tokenName)) {

                            jsonParser.nextToken();


                            while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                                String key = jsonParser.getCurrentName();

                                jsonParser.nextToken();
                                String value = jsonParser.getText();
                            }

                        }
                    }

                    // Setting the date to now restarts the 30-day window that the offline branch
                    // enforces.
                    if (bean != null) {
                        bean.value = new Date();
                        dbHelper.updateDomain(bean);
                    } else {
                        // save domain
                        dbHelper.insertDomain(domain, new Date());
                    }
                } else if ("413".equals(code)) {

                }

            }
        } else {
            // Offline registration is accepted only if this domain has registered online before on
            // this device.
            if (bean == null) {
                throw new Exception("A004");
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            long currentTimeMillis = cal.getTimeInMillis();

            long diff = currentTimeMillis - ((Date) bean.value).getTime();
            // Integer division truncates. For example, 30 days and 23 hours gives 30 and is
            // accepted, while 31 days gives 31 > 30 and "A005".
            long diffDays = diff / (24 * 60 * 60 * 1000);

            if (diffDays > 30) {
                throw new Exception("A005");
            }
            synchronized (NetUtils.class) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Tests each UTF-16 char against the CJK Unified Ideographs block U+4E00 to U+9FFF. Characters
     * outside the Basic Multilingual Plane are tested as separate surrogate halves and never
     * match. An empty string returns false.
     */
    public boolean hasChinese(String str) {

        for (int i = 0; i < str.length(); i++) {
            // matches compiles the pattern again on every character. Cost grows with length, but
            // the result is unchanged.
            if (str.substring(i, i + 1).matches("[\\u4E00-\\u9FFF]")) {
                return true;
            }
        }

        return false;
    }

    /**
     * RSA-encrypts the given digest with the private key from the PKCS#12 file, using the pincode
     * as password. It returns null if the file is missing, no key entry is found or anything
     * fails, and callers report that null as "N001".
     */
    public byte[] getMessageDigest(byte[] mds) {
        try {
            File pk12File = new File(getFilePath());

            if (pk12File.exists()) {
                InputStream is = new FileInputStream(pk12File);
                // getPrivateKey closes the stream, so none is left open here.
                PrivateKey prkey = getPrivateKey(is, getPincode().toCharArray());

                if (prkey != null) {
                    return CryptoUtils.rsaEncrypt(mds, prkey);
                }

            }

        } catch (Exception e) {
            e.toString();
        }

        return null;
    }

    private String getSubDomain() {
        return this.fuhuDomain.subDomain;
    }

    private native String getFilePath();

    /**
     * Force device to join subdomain
     *
     * @throws Exception
     */
    public void joinDomain() throws Exception {

        synchronized (NetUtils.class) {}
        // Sends the same device JSON and digest as addDevice, but with API version header "1.0".
        // On 200 or 413 with a body it updates or inserts the local domain record. Offline it
        // applies the same stored-record and 30-day rules as addDevice and returns without error
        // when they pass.
        String domain = this.getDomain();
        String deviceId = this.getDeviceId();
        OpfParser dbHelper = new OpfParser(7);
        dbHelper.value = this;
        // getUsedDomain
        OpfParser bean = dbHelper.findDomain(domain);
        if (ConnectionMonitor.getInstance().checkInternetAccess()) {
            CryptoUtils.readPublicKey(DrmClient.class.getResourceAsStream(getRiKeyPath()));

            long timestamp = System.currentTimeMillis() / 1000;

            Map<String, String> driMap = new LinkedHashMap<String, String>();

            driMap.put("id", deviceId);
            driMap.put("name", Build.DEVICE);
            driMap.put("platform", "android");
            driMap.put("os_version", Build.VERSION.RELEASE);
            driMap.put("brand", Build.BRAND);
            driMap.put("model", Build.MODEL);

            GsonBuilder builder = new GsonBuilder();

            builder.serializeNulls();
            builder.disableHtmlEscaping();
            builder.setDateFormat("yyyy/MM/dd HH:mm:ss");
            builder.setPrettyPrinting();

            String requestBody = builder.create().toJson(driMap);

            // The digest covers "requestBody||timestamp", and fetchWithBody below sends the same
            // string.
            byte[] messageDigest = getMessageDigest(CryptoUtils.sha256(new StringBuffer(requestBody).append("||").append(timestamp).toString()));

            if (messageDigest == null) {
                throw new Exception("N001");
            }

            DrmClient drmClient = new DrmClient(this.getDrmInfo().serverUrl, this.getDrmInfo().apiKey);

            String digest = new String(Base64Codec.encode(messageDigest));
            String url = new StringBuffer(drmClient.baseUrl)
                    .append("/drm/domains/")
                    .append(CryptoUtils.base64UrlEncode(domain))
                    .append("/devices")
                    .toString();

            HttpRequestBase request = e_2.f(AuthScheme.HTTP);
            request.putHeader("Content-type", "application/json;charset=utf-8");
            String messageId = UUID.randomUUID().toString();
            request.putHeader("DRM-API-Version", "1.0");
            request.putHeader("DRM-API-Key", drmClient.apiKey);
            request.putHeader("DRM-Domain-Id", CryptoUtils.encodeMimeB64(domain));
            request.putHeader("DRM-Message-Id", messageId);
            request.putHeader("DRM-Message-Timestamp", String.valueOf(timestamp));
            request.putHeader("DRM-Message-Digest", digest);

            // No method is set on this request, unlike addDevice, so the method used is whatever
            // fetchWithBody applies.
            InputStream responseStream = request.fetchWithBody(url, requestBody);
            int responseCode = request.responseCode;

            // Any status other than 200 or 413 closes the stream and throws "S" plus the code.
            if (200 != responseCode && 413 != responseCode) {
                if (responseStream != null) {
                    responseStream.close();
                }
                throw new Exception("S" + String.valueOf(responseCode));
            }

            String responseBody = CryptoUtils.readStreamToString(responseStream);

            // do local registration
            if (responseBody != null) {
                JsonFactory jsonFactory = new JsonFactory();
                JsonParser jsonParser = jsonFactory.createJsonParser(responseBody);

                while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                    String tokenName = jsonParser.getCurrentName();

                    if ("device".equals(tokenName)) {

                        jsonParser.nextToken();
                        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                            String key = jsonParser.getCurrentName();

                            jsonParser.nextToken();
                            String value = jsonParser.getText();
                        }

                    }
                }

                // Refreshing or creating the record starts a new 30-day offline window for this
                // domain.
                if (bean != null) {
                    bean.value = new Date();
                    dbHelper.updateDomain(bean);
                } else {
                    dbHelper.insertDomain(domain, new Date());
                }
            }
        } else if (bean == null) {
            // Offline joining is refused when this domain was never registered locally.
            throw new Exception("A004");
        } else {
            // Same age rule as addDevice: truncated whole days, and more than 30 throws "A005".
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            long currentTimeMillis = cal.getTimeInMillis();

            long diff = currentTimeMillis - ((Date) bean.value).getTime();
            long diffDays = diff / (24 * 60 * 60 * 1000);

            if (diffDays > 30) {
                throw new Exception("A005");
            }
            synchronized (NetUtils.class) {}
        }
        synchronized (NetUtils.class) {}
    }

    // Force device to leave subdomain
    public void leaveDomain() throws Exception {
        // Unlike the other domain calls, leaving needs the network. Offline it throws "A007"
        // before touching any state.
        String domain = this.getDomain();
        String deviceId = this.getDeviceId();

        OpfParser dbHelper = new OpfParser(7);
        dbHelper.value = this;
        // getUsedDomain
        OpfParser bean = dbHelper.findDomain(domain);


        if (!ConnectionMonitor.getInstance().checkInternetAccess()) {
            throw new InvalidHexException("A007");
        }

        PublicKey riPublicKey = CryptoUtils.readPublicKey(DrmClient.class.getResourceAsStream(getRiKeyPath()));

        long timestamp = System.currentTimeMillis() / 1000;


        // The digest covers "/drm/domains/<domain>/devices/<deviceId>||timestamp" with the raw
        // domain and id.
        byte[] messageDigest = getMessageDigest(CryptoUtils.sha256(new StringBuffer("/drm/domains/").append(domain).append("/devices/").append(deviceId).append("||").append(timestamp).toString()));

        if (messageDigest == null) {
            throw new Exception("N001");
        }

        // Runs before the local delete. If the server call throws, the stored domain record is
        // kept and the device still counts as registered locally.
        new DrmClient(this.getDrmInfo().serverUrl, this.getDrmInfo().apiKey)
                .deleteDevice(domain, deviceId, riPublicKey, timestamp, new String(Base64Codec.encode(messageDigest)));

        // The row is deleted only when findDomain found one, so leaving a domain that was never
        // stored makes no local change.
        if (bean != null) {
            String sql = "domain=?";
            String[] args = {domain};

            SQLiteDatabase dbWriter = (SQLiteDatabase) dbHelper.database;
            // Works on dbHelper's database object directly, removing the Domain row for this
            // domain.
            dbWriter.delete("Domain", sql, args);
        }
    }

    /**
     * Join domain
     */
    public int initialize() throws Exception {
        // The order matters. The certificate must be on disk first, because joinDomain signs its
        // digest with the private key from it and without that stops with "N001".
        downloadUserCertificate(true);
        joinDomain();

        return 0;
    }

    public int installDcf(String data_path) throws Exception {
        synchronized (NetUtils.class) {}
        // getAssetId throws "A008" or "A009" before any rights request when the EPUB has no usable
        // asset id.
        acquireRights(getAssetId(data_path), null, null);

        return 0;
    }

    public int removeRights(String data_path) throws Exception {
        // The asset id is parsed from the EPUB at the given path, so an unreadable file throws
        // before the table is touched.
        String assetId = getAssetId(data_path);
        SQLiteDatabase db = AgentDatabase.getDatabase();
        db.execSQL("create table if not exists Rights(domain varchar(100) not null, assetId varchar(100) not null,"
                + "rights varchar(255) not null,"
                + "ds varchar(255) not null,"
                + "ts varchar(255) not null,"
                + "packageName varchar(100),updateTime varchar(255),primary key(domain,assetId));");

        String[] whereArgs = {this.getCurrentDomain(), assetId};
        String whereClause = "domain=? and assetId=?";
        // Returns the number of rows deleted. Because of the primary key this is 0 or 1.
        return db.delete("Rights", whereClause, whereArgs);
    }

    public int removeAPKRights(String domain) {
        SQLiteDatabase db = AgentDatabase.getDatabase();
        db.execSQL("create table if not exists Rights(domain varchar(100) not null, assetId varchar(100) not null,"
                + "rights varchar(255) not null,"
                + "ds varchar(255) not null,"
                + "ts varchar(255) not null,"
                + "packageName varchar(100),updateTime varchar(255),primary key(domain,assetId));");

        // The argument is matched against the assetId column, within the current domain.
        String[] whereArgs = {this.getCurrentDomain(), domain};
        String whereClause = "domain=? and assetId=?";
        return db.delete("Rights", whereClause, whereArgs);
    }

    public String removeDevice(String deviceId) throws Exception {
        // Offline this returns "" without error, and it also returns "" when deleteDevice yields
        // null.
        String domain = this.getDomain();
        String responseBody = "";
        if (ConnectionMonitor.getInstance().checkInternetAccess()) {
            PublicKey riPublicKey = CryptoUtils.readPublicKey(DrmClient.class.getResourceAsStream(getRiKeyPath()));

            long timestamp = System.currentTimeMillis() / 1000;

            // The digest input matches leaveDomain's, but here the device id comes from the
            // argument, so another device can be removed.
            byte[] messageDigest = getMessageDigest(CryptoUtils.sha256(
                    new StringBuffer("/drm/domains/")
                            .append(domain)
                            .append("/devices/")
                            .append(deviceId)
                            .append("||")
                            .append(timestamp).toString()));

            if (messageDigest == null) {
                throw new Exception("N001");
            }

            String result = new DrmClient(this.getDrmInfo().serverUrl, this.getDrmInfo().apiKey)
                    .deleteDevice(domain, deviceId, riPublicKey, timestamp, new String(Base64Codec.encode(messageDigest)));

            if (result != null) {
                responseBody = result;
            }
        }

        return responseBody;
    }


    /**
     * Looks up the rights for the EPUB's asset id, then returns a RightsStatus value from
     * checkRights. A null asset id cannot reach checkRights through this path, because getAssetId
     * throws instead of returning null.
     */
    public int checkRightsStatus(String data_path, int action) throws Exception {
         //check is ro exist.
        String assetId = getAssetId(data_path);

        // The third argument is computed from the file path. The four-argument checkRights with a
        // null book type uses the native check that takes no book type.
        int checkRights = checkRights(assetId, action, e_2.h(data_path), null);

        return checkRights;
    }

    /**
     * Compares the stored rights against the current file and a digest supplied by the caller,
     * through checkNewDcfVersion. Native result 4 gives false, 5 gives true, and any other result,
     * like a missing asset id or rights row, throws "A017".
     */
    public boolean checkNewDcf(String data_path, int action, String oldDcfMessageDigest) throws Exception {
        String assetId = getAssetId(data_path);
        String newDcfMessageDigest = e_2.h(data_path);

        if (assetId == null) {
            throw new Exception("A017");
        }

        RightsDao dao = new RightsDao();
        dao.agent = this;

        RightObject rights = dao.findRight(getCurrentDomain(), assetId);

        if (rights == null) {
            throw new Exception("A017");
        }

        // The action int goes through DRMActions.getAction, and the enum constant's name in lower
        // case is passed as the action string.
        int ret = checkNewDcfVersion(rights.getData(), DRMActions.getAction(action).name().toLowerCase(), newDcfMessageDigest, oldDcfMessageDigest);

        if (ret == 4) {
            return false;
        }
        if (ret != 5) {
            throw new Exception("A017");
        }
        return true;
    }



    /**
     * Takes the rights data and an action name. It is not called from the code here.
     */
    private native String[] getConstraints(String data, String action);

    private native int checkNewDcfVersion(String data, String action, String newDcfMessageDigest, String oldDcfMessageDigest);


    /**
     * Its result codes 0, 1 and 2 are mapped to RightsStatus values in checkRights.
     */
    private native int checkRightsStatus(String data, String action, String message_digest_dcf);

    /**
     * Returns a RightsStatus value for the stored rights of an asset in the current domain. A null
     * asset id gives RIGHTS_NOT_ACQUIRED without any lookup, while a non-null id with no stored
     * row throws "A017".
     */
    public int checkRights(String assetId, int action, String message_digest_dcf, String bookType) throws Exception {
        if (assetId == null) {
            return RightsStatus.RIGHTS_NOT_ACQUIRED.getValue();
        } else {
            RightsDao dao = new RightsDao();
            dao.agent = this;

            RightObject rights = dao.findRight(getCurrentDomain(), assetId);

            if (rights == null) {
                throw new Exception("A017");
            } else {
                int ret = -1;

                // A null book type selects the three-argument native check. Any other value,
                // including "", selects the variant that receives the book type.
                if (bookType == null) {
                    ret = checkRightsStatus(rights.getData(), DRMActions.getAction(action).name().toLowerCase(), message_digest_dcf);
                } else {
                    ret = checkRightsStatusWithBookType(rights.getData(), DRMActions.getAction(action).name().toLowerCase(), message_digest_dcf, bookType);
                }

                // Native 0 means valid, 1 invalid, and 2 not ready or expired. Every other value
                // is reported as not acquired.
                if (ret == 0) {
                    return RightsStatus.RIGHTS_VALID.getValue();
                } else if (ret == 1) {
                    return RightsStatus.RIGHTS_INVALID.getValue();
                } else if (ret == 2) {
                    return RightsStatus.RIGHTS_NOT_REALLY_OR_EXPIRED.getValue();
                } else {
                    return RightsStatus.RIGHTS_NOT_ACQUIRED.getValue();
                }

            }
        }
    }

    /**
     * The book-type variant of the native status check, used by checkRights when bookType is not
     * null.
     */
    private native int checkRightsStatusWithBookType(String data, String action, String message_digest_dcf, String book_type);

    /**
     * Same as the two-argument checkRightsStatus, but it passes the book type through so
     * checkRights picks the book-type native check.
     */
    public int checkRightsStatus(String data_path, int action, String book_type) throws Exception {

        String assetId = getAssetId(data_path);

        int checkRights = checkRights(assetId, action, e_2.h(data_path), book_type);

        return checkRights;
    }

    public DrmAgentMarker getLogCallback() {
        return null;
    }

    public DrmInfo getDrmInfo() {
        return this.drmInfo;
    }

    /**
     * A classpath resource path opened through DrmClient.class.getResourceAsStream, so it resolves
     * the way Class.getResourceAsStream resolves paths.
     */
    public String getRiKeyPath() {
        return this.drmInfo.riKeyPath;
    }

    /**
     * Opens a native decryption session for the asset and returns its key string. It throws "A014"
     * unless the rights check returns RIGHTS_VALID. The asset id is parsed a second time after the
     * check to fetch the rights data.
     */
    public String openConvertSession(String data_path, int action) throws Exception {

        int checkRights = checkRightsStatus(data_path, action);

        // Any status other than RIGHTS_VALID, including expired or not acquired, gives the same
        // "A014".
        if (checkRights != RightsStatus.RIGHTS_VALID.getValue()) {
            throw new Exception("A014");
        }

        String assetId = getAssetId(data_path);

        RightsDao dao = new RightsDao();
        dao.agent = this;
        // The row was found moments earlier by the status check, so findRight is not null-checked
        // here.
        return openConvertSession(dao.findRight(getCurrentDomain(), assetId).getData());
    }

    /**
     * The book-type variant. It clears isOpenConvertError first, so after this call the flag
     * reflects only logs sent during this session open.
     */
    public String openConvertSession(String file_path, int action, String bookType) throws Exception {
        isOpenConvertError = false; // reset error state

        int checkRights = checkRightsStatus(file_path, action, bookType);

        if (checkRights != RightsStatus.RIGHTS_VALID.getValue()) {
            throw new Exception("A014");
        }

        String assetId = getAssetId(file_path);
        RightsDao dao = new RightsDao();
        dao.agent = this;
        return openConvertSession(dao.findRight(getCurrentDomain(), assetId).getData());
    }

    public boolean isOpenConvertError() {
        return this.isOpenConvertError;
    }

    /**
     * Removing an unknown id does nothing. The result is 0 in every case.
     */
    public int closeConvertSession(String decKey) {
        // Remove aesKeyMap key
        aesKeyMap.remove(decKey);

        return 0;
    }

    /**
     * Decrypts the whole file with the AES key stored under the session id. It returns status 1
     * with the plain bytes, or status 2 with null when the id is not a positive integer or is not
     * in the map. For example, id "0" gives status 2.
     */
    public DrmConvertedStatus convertData(String decKey, String data_file_path) {
        // Integer.parseInt runs before the map lookup, so a non-numeric id throws
        // NumberFormatException instead of returning status 2.
        if (Integer.parseInt(decKey) > 0 && aesKeyMap.containsKey(decKey)) {
            // The entire file is read into memory before decryption, so memory use grows with file
            // size.
            byte[] ebook = NetUtils.readFile(new File(data_file_path));
            byte[] decEbook = CryptoUtils.aesDecrypt(ebook, aesKeyMap.get(decKey));
            return new DrmConvertedStatus(decEbook, 1);
        } else {
            return new DrmConvertedStatus(null, 2);
        }
    }

    /**
     * The in-memory variant, with the same id rules and status codes as the file variant.
     */
    public DrmConvertedStatus convertData(String decKey, byte[] data) {
        if (Integer.parseInt(decKey) > 0 && aesKeyMap.containsKey(decKey)) {
            byte[] decData = CryptoUtils.aesDecrypt(data, aesKeyMap.get(decKey));
            return new DrmConvertedStatus(decData, 1);
        } else {
            return new DrmConvertedStatus(null, 2);
        }
    }

    /**
     * getAssetId throws for an EPUB without a valid asset id, so a null asset id never reaches the
     * three-argument overload through this path.
     */
    public void acquireRights(String data_path) throws Exception {
        String assetId = getAssetId(data_path);
        acquireRights(assetId, null, null);
    }

    /**
     * Fetches a rights object from the server for the current domain, parses it, checks that it
     * belongs to the requested asset, and stores it. It throws "A010" when offline, "A015" when
     * both license attempts fail, and "A013" when the asset id does not match or the row cannot be
     * stored.
     */
    public void acquireRights(String assetId, String drmFileAssetId, String packageName) throws Exception {
        synchronized (NetUtils.class) {}
        // Rights are stored under the current domain, which is the subDomain when one is set, so
        // later lookups must use getCurrentDomain too.
        String domain = getCurrentDomain();
        RightsAcquirer acquirer = new RightsAcquirer();

        acquirer.assetId = assetId;
        acquirer.ownerId = packageName;
        acquirer.domain = domain;

        // Checked once, before the attempts. Losing the network afterwards shows up as failed
        // attempts and "A015".
        boolean networkAvailable = ConnectionMonitor.getInstance().checkInternetAccess();

        getLogCallback();

        RightsAcquirer.releaseLogCallback(this);
        RightsAcquirer.releaseLogCallback(this);
        RightsAcquirer.initLogCallback(this);


        if (!networkAvailable) {

            RightsAcquirer.releaseLogCallback(this);
            RightsAcquirer.initLogCallback(this);

            throw new InvalidHexException("A010");
        }

        BookInfo bookInfo = null;

        // At most two attempts. The first failure or null result waits 1000 ms before retrying,
        // and the second does not wait. Exceptions from an attempt are printed and treated like a
        // null result.
        for (int i = 0; i < 2; i++) {
            try {

                bookInfo = acquirer.acquireLicense(this);

                if (bookInfo != null)
                    break;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (i != 1) {
                RightsAcquirer.initLogCallback(this);
                Thread.sleep(1000);
            }
        }

        // A null result after both attempts throws "A015".
        if (bookInfo == null) {
            RightsAcquirer.releaseLogCallback(this);
            RightsAcquirer.initLogCallback(this);
            throw new Exception("A015");
        }

        // The code reads the rights JSON from BookInfo.title, the ds value from author and the ts
        // value from coverPath. The JSON bytes use the platform default charset and are stored
        // back as a String with the same charset.
        byte[] bData = bookInfo.title.getBytes();

        ObjectMapper mapper = new ObjectMapper();
        // Unknown JSON fields are ignored, so extra server fields do not break parsing into
        // RightObject.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        RightObject rightObject = mapper.readValue(bData, RightObject.class);

        // ds and ts are stored with the rights. getRoSignature reads them back later.
        String ds = bookInfo.author;
        String ts = bookInfo.coverPath;
        RightsAcquirer.initLogCallback(this);

        String ownerPackageName = acquirer.ownerId;

        // Passes when the returned asset id equals the requested one, or when none was requested
        // but a package name was given. For example, a requested "X" with returned "Y" fails. A
        // null asset id with a null package name also fails.
        if ((assetId == null || !assetId.equals(rightObject.getAsset_id()))
                && (assetId != null || ownerPackageName == null)) {
            RightsAcquirer.releaseLogCallback(this);
            RightsAcquirer.initLogCallback(this);
            throw new Exception("A013");
        }

        RightsDao dao = new RightsDao();
        dao.agent = this;

        // The stored object takes its asset id from the server's rights rather than from the
        // argument, which matters for the null-asset-id case.
        RightObject currObj = new RightObject(domain);
        currObj.setAsset_id(rightObject.getAsset_id());
        currObj.setDs(ds);
        currObj.setTs(ts);
        currObj.setData(new String(bData));
        currObj.setPackageName(ownerPackageName);
        // The update time is epoch milliseconds as a decimal string.
        currObj.setUpdateTime(String.valueOf(new Date().getTime()));
        RightsAcquirer.initLogCallback(this);
        try {
            // If saveRight throws, the block below inserts the row directly and encrypts the
            // packageName and updateTime columns itself.
            dao.saveRight(currObj);
        } catch (Exception e) {
            // These columns are inserted in plain text, matching the schema created elsewhere in
            // this class.
            ContentValues values = new ContentValues();
            values.put("domain", currObj.getDomain());
            values.put("assetId", currObj.getAsset_id());
            values.put("rights", currObj.getData());
            values.put("ds", currObj.getDs());
            values.put("ts", currObj.getTs());

            String domainName = currObj.getDomain();

            // A domain containing CJK ideographs is URL-encoded in UTF-8 before encryption. For
            // example, "書店" becomes "%E6%9B%B8%E5%BA%97".
            if (dao.agent.hasChinese(domainName)) {
                domainName = URLEncoder.encode(domainName, "UTF-8");
            }

            // packageName holds "domain,packageName", encrypted with the device key and then
            // Base64-encoded. A blank package name leaves the column unset.
            if (currObj.getPackageName() != null && currObj.getPackageName().trim().length() > 0) {
                String packageNameDomain = new StringBuffer(domainName)
                        .append(",")
                        .append(currObj.getPackageName()).toString();
                String packageNameDomainB64 = NetUtils.encodeBase64(dao.agent.encryptString(packageNameDomain));

                values.put("packageName", new String(packageNameDomainB64));
            }

            // updateTime holds "domain,assetId,updateTime", encrypted and encoded the same way.
            if (currObj.getUpdateTime() != null && currObj.getUpdateTime().trim().length() > 0) {
                String updateTimeDomain = new StringBuffer(domainName)
                        .append(",")
                        .append(currObj.getAsset_id())
                        .append(",")
                        .append(currObj.getUpdateTime()).toString();
                String updateTimeDomainB64 = NetUtils.encodeBase64(dao.agent.encryptString(updateTimeDomain));
                values.put("updateTime", new String(updateTimeDomainB64));
            }

            // The starting value -1 means an exception from insert is reported as failure.
            long resultCode = -1;
            try {
                resultCode = dao.database.insert("Rights", null, values);
            } catch (Exception ex) {
                ex.getMessage();
            } finally {
                SQLiteDatabase.releaseMemory();
            }

            // A negative result from insert, including one caused by an existing (domain, assetId)
            // row, throws "A013".
            if (resultCode < 0) {
                throw new Exception("A013");
            }
        }
        RightsAcquirer.initLogCallback(this);
        synchronized (NetUtils.class) {}
    }

    /**
     * With deleteTags true, the download is skipped when the native layer reports a certificate
     * already present. With false, it always downloads. The response body is checked and installed
     * natively, then the keystore file's hash, length and modification time are saved for
     * checkCertificate.
     */
    public void downloadUserCertificate(boolean deleteTags) throws Exception {
        boolean existCertificate;
        if (deleteTags) {
            existCertificate = isExistCertificate();
            synchronized (NetUtils.class) {}
        } else {
            existCertificate = false;
        }

        if (!existCertificate) {
            synchronized (NetUtils.class) {}

            String domain = this.getDomain();
            String pinCode = this.getPincode();

            // Skipped entirely when a certificate exists, so the network is needed only for an
            // actual download.
            if (!ConnectionMonitor.getInstance().checkInternetAccess()) {
                throw new Exception("A001");
            }

            // load riPublicKey
            PublicKey riPublicKey = null;
            // A missing or unreadable public key resource is reported as "A006" rather than as the
            // underlying exception.
            try {
                riPublicKey = CryptoUtils.readPublicKey(DrmClient.class.getResourceAsStream(getRiKeyPath()));
            } catch (Exception e) {
                throw new Exception("A006");
            }


            DrmClient drmClient = new DrmClient(this.getDrmInfo().serverUrl, this.getDrmInfo().apiKey);

            HttpRequestBase request = e_2.f(AuthScheme.HTTP);
            String url = new StringBuffer(drmClient.baseUrl)
                    .append("/drm/domains/")
                    .append(CryptoUtils.base64UrlEncode(domain))
                    .append("/certificate")
                    .toString();
            request.putHeader("Content-type", "application/json;charset=utf-8");

            // Kept as a Long so the same variable can hold the parsed server timestamp later.
            Long timestamp = System.currentTimeMillis() / 1000;
            String messageId = UUID.randomUUID().toString();

            request.putHeader("DRM-API-Version", "3.0");
            request.putHeader("DRM-API-Key", drmClient.apiKey);
            request.putHeader("DRM-Domain-Id", CryptoUtils.encodeMimeB64(domain));
            // The pincode is sent in this header. It is also the password that getPrivateKey uses
            // to open the downloaded keystore.
            request.putHeader("pin_code", pinCode);
            request.putHeader("DRM-Message-Id", messageId);
            request.putHeader("DRM-Message-Timestamp", timestamp.toString());

            // download user certificate
            StringBuffer input = new StringBuffer("/drm/domains/")
                    .append(domain)
                    .append("/certificate")
                    .append("||")
                    .append(timestamp);
            // The request digest is encrypted with the server's public key, not with a private
            // key, because the device holds no user key before this download.
            byte[] messageDigest = CryptoUtils.rsaEncrypt(CryptoUtils.sha256(input.toString()), riPublicKey);
            request.putHeader("DRM-Message-Digest", new String(Base64Codec.encode(messageDigest)));

            // The stream is closed in the finally block on every path, including the error throws
            // below.
            InputStream inputStream = request.fetch(url);
            try {
            int responseCode = request.responseCode;

            // On failure the error body is read and printed before "S" plus the code is thrown.
            if (200 != responseCode) {
                String item = CryptoUtils.readStreamToString(inputStream);
                System.out.println(item);
                throw new Exception("S" + String.valueOf(responseCode));
            }

            // As in getDevices, the reply must be within 600 seconds of local time and must echo
            // the message id.
            timestamp = Long.parseLong(request.getHeader("DRM-Message-Timestamp"));
            long current = System.currentTimeMillis() / 1000;
            if (Math.abs(current - timestamp) > 600) {
                throw new Exception("C001");
            }

            //  C002: Origin-Message-Id not matched at downloadUserCertificate
            if (!(messageId.equals(request.getHeader("DRM-Origin-Message-Id")))) {
                throw new Exception("C002");
            }

            //  C003: Message Digest not matched at downloadUserCertificate
            byte[] dataToVerify = new byte[1024];

            // The whole body is collected as bytes, because it is both hashed and passed to
            // installCertificate.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int bytesRead;
            while ((bytesRead = inputStream.read(dataToVerify)) != -1) {
                baos.write(dataToVerify, 0, bytesRead);
            }

            dataToVerify = baos.toByteArray();

            byte[] encryptedBase64Text = Base64Codec.decode(request.getHeader("DRM-Message-Digest").getBytes());
            byte[] decryptedDigest = CryptoUtils.rsaDecrypt(encryptedBase64Text, riPublicKey);

            // Unlike the other exchanges, the digest covers the Base64 text of the raw bytes
            // joined with "||" and the server timestamp.
            byte[] sha = CryptoUtils.sha256(
                    new StringBuffer(new String(Base64Codec.encode(dataToVerify)))
                            .append("||")
                            .append(request.getHeader("DRM-Message-Timestamp"))
                            .toString());

            if (!(new String(Base64Codec.encode(sha)).equals(new String(Base64Codec.encode(decryptedDigest)))))
                throw new Exception("C003");
            inputStream.close();

            // Reached only when all three checks pass, so an unverified body is never installed.
            installCertificate(dataToVerify);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }

            // The stored values describe the file at the native keystore path as it is right after
            // installation.
            File pseFile = new File(getFilePath());
            if (pseFile.exists() && this.context != null) {
                SharedPreferences preferences = this.context.getSharedPreferences(
                        new StringBuffer("P_F_")
                                .append(getDomain())
                                .toString(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // File.hashCode is derived from the path, not from the contents, so only LT and LM
                // change when the file is rewritten in place.
                editor.putInt("HC", pseFile.hashCode());
                editor.putLong("LT", pseFile.length());
                editor.putLong("LM", pseFile.lastModified());

                editor.apply();
            }

            synchronized (NetUtils.class) {}
        }
    }

    /**
     * Broadcasts the error code as the "EVENT_TYPE" extra with a fixed action. It needs setContext
     * first, or the context is null and the call throws.
     */
    public final void sendBroadcastToNabi(int errorCode) {
        Intent intent = new Intent();
        intent.putExtra("EVENT_TYPE", errorCode);
        intent.setAction("nabi.intent.action.RESPONSE_DRM_EVENT");
        this.context.sendBroadcast(intent);
    }

    /**
     * Repeated calls do nothing once the timer exists. The task first runs one period after
     * scheduling, then once every period.
     */
    private void startDeviceChecker() {
        if (this.deviceCheckerTimer == null) {
            // java.util.Timer runs its tasks on one background thread, so long checks delay the
            // runs after them.
            this.deviceCheckerTimer = new Timer();
            // start the new task, to timer
            // param:task, delay, period
            deviceCheckerTimer.schedule(new DelayedTask(this, 2)
                    , DEVICE_CHECK_PERIOD
                    , DEVICE_CHECK_PERIOD);
        }
    }

    /**
     * Returns true once the PKCS#12 file loads with the pincode and lists at least one alias. The
     * comparisons with the HC, LT and LM preferences are only logged and do not change the result.
     * Any exception is logged and leaves the result as it was.
     */
    public boolean checkCertificate() {
        boolean result = false;
        try {
            File file = new File(getFilePath());
            // Only logged. A missing file still goes on to the load below, which reports
            // FileNotFoundException.
            sendLog("DrmAgent.checkCertificate PEXIST " + file.exists());


            if (file.exists() && this.context != null) {
                SharedPreferences preferences = this.context.getSharedPreferences(
                        new StringBuffer("P_F_")
                                .append(getDomain())
                                .toString(), Context.MODE_PRIVATE);

                // A stored HC of -1, the default, means downloadUserCertificate has not recorded
                // this file, so nothing is compared.
                if (preferences != null && preferences.getInt("HC", -1) != -1) {
                    sendLog("DrmAgent.checkCertificate HC " + (preferences.getInt("HC", -1) == file.hashCode()));
                    sendLog("DrmAgent.checkCertificate LT " + (preferences.getLong("LT", -1) == file.length()));
                    sendLog("DrmAgent.checkCertificate LM " + (preferences.getLong("LM", -1) == file.lastModified()));

                }
            }

            // Uses the default provider for every API level, unlike getPrivateKey.
            KeyStore store = KeyStore.getInstance("pkcs12");
            FileInputStream storeStream = new FileInputStream(new File(getFilePath()));
            try {
                store.load(storeStream, getPincode().toCharArray());
            } finally {
                storeStream.close();
            }
            sendLog("DrmAgent.checkCertificate, load File OK");

            Enumeration<String> aliasEnum = store.aliases();
            sendLog("DrmAgent.checkCertificate, ");
            X509Certificate certificate;
            // split on a String returns an array and never null, so any alias whose certificate
            // can be read sets result to true.
            while (aliasEnum.hasMoreElements()) {
                certificate = (X509Certificate) store.getCertificate(aliasEnum.nextElement());
                String[] name = certificate.getSubjectDN().toString().split(",");

                if (name != null) {
                    result = true;
                    // no need to get specific field.
                }
            }
        } catch (KeyStoreException e) {
            e.toString();
            sendLog("DrmAgent.checkCertificate, KeyStoreException: " + e.toString());
        } catch (FileNotFoundException e) {
            e.toString();
            sendLog("DrmAgent.checkCertificate, FileNotFoundException: " + e.toString());
        } catch (IOException e) {
            e.toString();
            sendLog("DrmAgent.checkCertificate, IOException: " + e.toString());
        } catch (NoSuchAlgorithmException e) {
            e.toString();
            sendLog("DrmAgent.checkCertificate, NoSuchAlgorithmException: " + e.toString());
        } catch (CertificateException e) {
            e.toString();
            sendLog("DrmAgent.checkCertificate, CertificateException: " + e.toString());
        } catch (Exception e) {
            e.toString();
            sendLog("DrmAgent.checkCertificate, Exception: " + e.toString());
        }

        return result;
    }

    /**
     * True only when the keystore file exists and a private key can be pulled from it with the
     * current pincode. A wrong pincode, a damaged file or a missing key entry all give false
     * rather than an exception.
     */
    public boolean checkIsRightCertificate() throws Exception {
        try {

            File pk12File = new File(getFilePath());

            if (pk12File.exists()) {
                InputStream is = new FileInputStream(pk12File);
                PrivateKey prkey = getPrivateKey(is, getPincode().toCharArray());
                if (prkey != null)
                    return true;
            }

        } catch (Exception e) {
            e.toString();
        }

        return false;
    }

    /**
     * Every message is sent to the Firebase Crashlytics log.
     */
    private void sendLog(String log) {
        // for debug
        FirebaseCrashlytics.getInstance().log(log);

        // Only this exact text sets the error flag, so a change to the message wording must be
        // made here as well.
        if ("openConvertSession parse PP12 error".equals(log)) {
            isOpenConvertError = true;
        }
    }

}
