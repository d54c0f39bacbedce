/*
 * Talks to a DRM REST service rooted at baseUrl and authenticated by apiKey, and also has a hex
 * helper and an envelope parser. deleteDevice and getDevice build the same domain/device URL and
 * DRM-* headers and send the request. On HTTP 200 they read the body and check it three ways. The
 * server timestamp must be within 600 seconds of the local clock, and the echoed origin message id
 * must match the id just sent. The response digest, RSA-decrypted with the caller's public key,
 * must equal the SHA-256 of the body, "||" and the server timestamp.
 */
package app.drm;

import app.charset.InvalidHexException;
import app.codec.Base64Codec;
import app.codec.HexUtil;
import app.data.Wrapper;

import com.google.gson.GsonBuilder;

import com.bumptech.glide.e_2;


import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import q1.AuthScheme;
import q1.HttpRequestBase;

public final class DrmClient {
    public final String baseUrl;
    public final String apiKey;
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    static {
        new ArrayList<>();
        new ArrayList<>();
    }

    /**
     * Writes each byte as two uppercase hex digits, high nibble first. Masking with 255 before the
     * unsigned shift keeps negative bytes in range: byte -1 gives indexes 15 and 15, "FF", and
     * 0x3A gives "3A".
     */
    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            chars[i * 2] = HEX_DIGITS[(b & 255) >>> 4];
            chars[(i * 2) + 1] = HEX_DIGITS[b & 15];
        }
        return new String(chars);
    }

    /**
     * Decodes a hex string into bytes and reads a fixed layout: a version byte, a sub-version
     * byte, an 8-byte big-endian timestamp, a 32-byte digest and a 512-byte block. That is 554
     * bytes, or 1108 hex characters, in full. Only the digest, as a string in the default charset,
     * is stored in the returned Wrapper.
     */
    public static Wrapper parseEnvelope(String envelope) throws InvalidHexException, IOException {
        Wrapper wrapper = new Wrapper();
        byte[] readBuf = new byte[1024];

        char[] hexChars = envelope.toCharArray();
        int hexFlags = HexUtil.ZERO;
        int length = hexChars.length;
        // An odd number of characters cannot pair into bytes, so it is rejected before any
        // parsing.
        if ((length & 1) != 0) {
            throw new InvalidHexException(e_2.c(1375, "\u0010$%b-1($\":i%-l.&.\"01'1'%y"));
        }
        // two hex digits make one byte
        byte[] payload = new byte[length >> 1];
        // i walks characters two at a time while j walks bytes. For example, "3A" gives 3 << 4 |
        // 10 = 58. Each digit is passed along with its position.
        for (int i = 0, j = 0; i < length; i += 2, j++) {
            int high = HexUtil.parseHexDigit(hexChars[i], i) << 4;
            int value = high | HexUtil.parseHexDigit(hexChars[i + 1], i + 1);
            payload[j] = (byte) (value & 0xff);
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(payload);
        int readLen = bis.read(readBuf, 0, 1);
        byte majorVer = ByteBuffer.wrap(readBuf).get(0);
        readLen = bis.read(readBuf, 0, 1);
        byte subVer = ByteBuffer.wrap(readBuf).get(0);
        readLen = bis.read(readBuf, 0, 8);
        long timestamp = ByteBuffer.wrap(readBuf).getLong(0);
        readLen = bis.read(readBuf, 0, 32);
        String digest = new String(readBuf, 0, 32);

        wrapper.payload = digest;

        readLen = bis.read(readBuf, 0, 512);
        String cypher = new String(readBuf, 0, 512);

        bis.close();

        return wrapper;
    }

    public DrmClient(String endpoint, String apiKey) {
        // both builders are configured and built, the results are not kept
        GsonBuilder exposeBuilder = new GsonBuilder();
        exposeBuilder.excludeFieldsWithoutExposeAnnotation();
        exposeBuilder.serializeNulls();
        exposeBuilder.disableHtmlEscaping();
        exposeBuilder.setDateFormat("yyyy/MM/dd HH:mm:ss");
        exposeBuilder.setPrettyPrinting();
        exposeBuilder.create();
        GsonBuilder plainBuilder = new GsonBuilder();
        plainBuilder.serializeNulls();
        plainBuilder.disableHtmlEscaping();
        plainBuilder.setDateFormat("yyyy/MM/dd HH:mm:ss");
        plainBuilder.setPrettyPrinting();
        plainBuilder.create();
        // The request path is appended directly after baseUrl, so a base ending in '/' would
        // produce a double slash.
        baseUrl = endpoint;
        this.apiKey = apiKey;
    }

    /**
     * Sends a DELETE for one device and returns the verified response body. Any failed check or
     * non-200 status throws an Exception whose message is a short code.
     */
    public String deleteDevice(String domainName, String deviceId, PublicKey hwPubKey, Long timestamp, String auth) throws Exception {
        // The domain name is base64url-encoded so it fits in one path segment, while deviceId is
        // appended unchanged.
        String url = new StringBuffer(baseUrl).append("/drm/domains/")
                .append(CryptoUtils.base64UrlEncode(domainName))
                .append("/devices/")
                .append(deviceId).toString();
        HttpRequestBase httpRequest = e_2.f(AuthScheme.HTTP);
        httpRequest.method = "DELETE";
        httpRequest.putHeader("Content-type", "application/json;charset=utf-8");
        // A fresh random id is made for each call. The server must echo it in
        // DRM-Origin-Message-Id for the response to be accepted.
        String messageId = UUID.randomUUID().toString();
        httpRequest.putHeader("DRM-API-Version", "3.0");
        httpRequest.putHeader("DRM-API-Key", apiKey);
        httpRequest.putHeader("DRM-Domain-Id",
                CryptoUtils.encodeMimeB64(domainName));
        httpRequest.putHeader("DRM-Message-Id", messageId);
        // The caller supplies timestamp and auth, and they are sent as given. This method does not
        // compute the request digest.
        httpRequest.putHeader("DRM-Message-Timestamp", timestamp.toString());
        httpRequest.putHeader("DRM-Message-Digest", auth);
        InputStream istream = httpRequest.fetch(url);
        int responseCode = httpRequest.responseCode;
        if (200 == responseCode) {
            // Allowed clock skew in seconds, with the server timestamp read as epoch seconds. For
            // example, local 1000 and server 1700 differ by 700 > 600, which gives C001. A missing
            // header makes parseLong throw NumberFormatException.
            final int TIME_LIMIT = 60 * 10;
            String responseBody = CryptoUtils.readStreamToString(istream);
            long disTs = Long.parseLong(httpRequest.getHeader("DRM-Message-Timestamp"));
            long ts = System.currentTimeMillis() / 1000;
            if (Math.abs(ts - disTs) > TIME_LIMIT) {
                throw new Exception("C001");
            }
            String orderMessageId = httpRequest.getHeader("DRM-Origin-Message-Id");
            // A missing echo header gives null, which equals() rejects, so that case also fails
            // with C002.
            if (!messageId.equals(orderMessageId)) {
                throw new Exception("C002");
            }
            String rspDigest = httpRequest.getHeader("DRM-Message-Digest");//Response Header的digest
            // The header holds base64 of an RSA block. Decrypting it with the public key recovers
            // the raw hash, which is re-encoded to base64 for a string comparison.
            byte[] res = CryptoUtils.rsaDecrypt(Base64Codec.decode(rspDigest.getBytes()), hwPubKey);
            String encrypted = new String(Base64Codec.encode(res));
            // The expected hash covers the body text, the literal "||" and the server's timestamp
            // header exactly as received.
            StringBuffer concated = new StringBuffer(responseBody).append("||").append(httpRequest.getHeader("DRM-Message-Timestamp"));
            byte[] sha = CryptoUtils.sha256(concated.toString());
            byte[] shaEnc = Base64Codec.encode(sha);
            if (false == new String(shaEnc).equals(encrypted)) {
                throw new Exception("C003");
            }
            return responseBody;
        } else {
            // A non-200 status becomes a code such as "S404", and the body stream is not read.
            throw new Exception("S" + String.valueOf(responseCode));
        }
    }

    /**
     * Sends the same request and runs the same checks as deleteDevice, but as GET. It returns a
     * map holding "responseCode" and "responseBody".
     */
    public HashMap getDevice(String domainName, String deviceId, PublicKey hwPubKey, Long timestamp, String auth)
            throws Exception {

        HashMap<String, String> map = new HashMap<String, String>();
        String url = new StringBuffer(baseUrl).append("/drm/domains/")
                .append(CryptoUtils.base64UrlEncode(domainName))
                .append("/devices/").append(deviceId)
                .toString();
        // 1.發送Requset
        HttpRequestBase httpRequest = e_2.f(AuthScheme.HTTP);
        httpRequest.method = "GET";
        httpRequest.putHeader("Content-type",
                "application/json;charset=utf-8");
        String messageId = UUID.randomUUID().toString();
        httpRequest.putHeader("DRM-API-Version", "3.0");
        httpRequest.putHeader("DRM-API-Key", apiKey);
        httpRequest.putHeader("DRM-Domain-Id",
                CryptoUtils.encodeMimeB64(domainName));
        httpRequest.putHeader("DRM-Message-Id", messageId);
        httpRequest.putHeader("DRM-Message-Timestamp",
                timestamp.toString());
        httpRequest.putHeader("DRM-Message-Digest", auth);

        InputStream istream = httpRequest.fetch(url);
        int responseCode = httpRequest.responseCode;
        if (200 == responseCode) {
            final int TIME_LIMIT = 60 * 10;
            String responseBody = CryptoUtils.readStreamToString(istream);
            long disTs = Long.parseLong(httpRequest.getHeader("DRM-Message-Timestamp"));
            long ts = System.currentTimeMillis() / 1000;
            if (Math.abs(ts - disTs) > TIME_LIMIT) {
                throw new Exception("C001");
            }
            String orderMessageId = httpRequest.getHeader("DRM-Origin-Message-Id");
            if (!messageId.equals(orderMessageId)) {
                throw new Exception("C002");
            }
            String rspDigest = httpRequest.getHeader("DRM-Message-Digest");//Response Header的digest
            byte[] res = CryptoUtils.rsaDecrypt(Base64Codec.decode(rspDigest.getBytes()), hwPubKey);
            String encrypted = new String(Base64Codec.encode(res));
            StringBuffer concated = new StringBuffer(responseBody).append("||").append(httpRequest.getHeader("DRM-Message-Timestamp"));
            byte[] sha = CryptoUtils.sha256(concated.toString());
            byte[] shaEnc = Base64Codec.encode(sha);
            if (false == new String(shaEnc).equals(encrypted)) {
                throw new Exception("C003");
            }
            map.put("responseCode", String.valueOf(responseCode));
            map.put("responseBody", responseBody);
            return map;
        } else {
            // Unlike deleteDevice, a non-200 status does not throw. The map carries the status and
            // an empty body.
            map.put("responseCode", String.valueOf(responseCode));
            map.put("responseBody", "");
            return map;
        }

    }


}
