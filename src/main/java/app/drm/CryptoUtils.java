/*
 * Static helpers for the DRM client: base64 and MIME header encoding, UTF-8 stream reading,
 * SHA-256, X.509 public-key loading, and AES and RSA calls on content keys. Cipher and certificate
 * lookups use the default provider on API 28 and above and name the "BC" provider below it. The
 * cipher and hash methods print and swallow their failures and return null, so callers must check
 * the result.
 */
package app.drm;

import util.StringUtils;

import android.os.Build;

import app.codec.Base64Codec;

import cipher.CipherMode;
import cipher.CipherPadding;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtils {
    /**
     * One AES block of fixed bytes, used only by aesDecrypt when it initialises the cipher with an
     * IV.
     */
    public static final byte[] IV = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

    /**
     * Makes base64 URL-safe by swapping '+' for '-' and '/' for '_'. Only a trailing "==" is cut,
     * so a single trailing "=" stays, and tokens of two characters or fewer are returned as they
     * are.
     */
    public static String base64UrlEncode(String src) {
        String token = new String(Base64Codec.encode(src.getBytes())).replace('+', '-').replace('/', '_');
        if (token.length() > 2 && token.lastIndexOf("==") > 0 && token.lastIndexOf("==") == token.length() - 2) {
            return token.substring(0, token.length() - 2);
        }
        return token;
    }

    /**
     * Wraps the base64 of the bytes in a MIME encoded-word so the text can go in an HTTP header.
     * The bytes come from the default charset, which is UTF-8 on Android.
     */
    public static String encodeMimeB64(String src) {
        return StringUtils.concat(new StringBuilder("=?UTF-8?B?"), new String(Base64Codec.encode(src.getBytes())), "?=");
    }

    /**
     * A null stream yields an empty string. Otherwise the stream is read to its end as UTF-8.
     */
    public static String readStreamToString(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }
        final Writer writer = new StringWriter();
        final char[] buffer = new char[1024];
        try {
            final Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            int n = 0;
            while (-1 != (n = reader.read(buffer))) {
                writer.write(buffer, 0, n);
            }
        } finally {
            // The stream is closed even when reading fails, so the caller must not reuse it.
            stream.close();
        }

        String responseBody = writer.toString();
        return responseBody;
    }

    public static byte[] aesDecrypt(byte[] contentKey, byte[] masterKey) {
        byte[] res = null;
        Cipher cipher = null;
        try {
            StringBuffer cipherName = new StringBuffer(CipherMode.getNameByCode(Integer.valueOf(4))).append("/")
                    .append(CipherPadding.getNameByCode(Integer.valueOf(0)));
            if (Build.VERSION.SDK_INT >= 28) {
                cipher = Cipher.getInstance(cipherName.toString());
            } else {
                cipher = Cipher.getInstance(cipherName.toString(), "BC");
            }

            Key key = new SecretKeySpec(masterKey, "AES");
            // When code 4 is the AES_192_CBC mode, the cipher needs an IV, so the fixed IV is
            // supplied. Otherwise the key alone is used.
            if (4 == CipherMode.AES_192_CBC.getCode().intValue()) {
                IvParameterSpec ivp = new IvParameterSpec(IV);
                cipher.init(Cipher.DECRYPT_MODE, key, ivp);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key);
            }

            int len = contentKey.length;
            // The buffer is sized by getOutputSize, which is an upper bound. doFinal continues at
            // the offset that update returned, and the whole buffer is returned.
            res = new byte[cipher.getOutputSize(len)];
            len = cipher.update(contentKey, 0, len, res, 0);
            cipher.doFinal(res, len);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Decrypts one PKCS#1 block with the given key. DrmClient passes a public key here to recover
     * a hash that the server signed.
     */
    public static byte[] rsaDecrypt(byte[] contentKey, Key privKey) {
        byte[] res = null;
        Cipher cipher = null;
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            } else {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            }
            cipher.init(Cipher.DECRYPT_MODE, privKey);
            res = cipher.doFinal(contentKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    public static byte[] rsaEncrypt(byte[] contentKey, Key privKey) {
        byte[] res = null;
        Cipher cipher = null;
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            } else {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            }
            cipher.init(Cipher.ENCRYPT_MODE, privKey);
            res = cipher.doFinal(contentKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * The stream is left open, and parse errors propagate as CertificateException.
     */
    public static PublicKey readPublicKey(InputStream stream) throws NoSuchProviderException, CertificateException {
        CertificateFactory cf;
        if (Build.VERSION.SDK_INT >= 28) {
            cf = CertificateFactory.getInstance("X.509");
        } else {
            cf = CertificateFactory.getInstance("X.509", "BC");
        }
        X509Certificate x509Certificate = (X509Certificate) cf.generateCertificate(stream);
        return x509Certificate.getPublicKey();
    }

    /**
     * Hashes the message's bytes in the default charset.
     */
    public static byte[] sha256(String message) {
        byte[] res = null;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
            mDigest.update(message.getBytes());
            res = mDigest.digest();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return res;
    }
}
