/*
 * Fetches rights from a DRM server for either an asset or an owner, and checks the signed reply
 * before returning it. Before any request, acquireLicense builds a path, domain and timestamp
 * string, hashes it with SHA-256, and has the agent turn that hash into the value sent as the
 * digest header. The request carries a random message id and the same timestamp. A 200 reply is
 * accepted only if its timestamp is within 600 seconds, it echoes the message id, and its
 * RSA-recovered digest matches the hash of body and timestamp. Set assetId, ownerId and domain
 * before calling.
 */
package drm.rights;

import app.codec.Base64Codec;
import app.drm.CryptoUtils;
import app.drm.DrmClient;
import q1.AuthScheme;
import q1.HttpRequestBase;
import app.model.BookInfo;

import com.bumptech.glide.Helpers;
import com.jaltetix.drm.agent.DrmAgent;

import java.io.InputStream;
import java.security.PublicKey;
import java.util.UUID;

/**
 * Acquire Assets and Owner's rights from platform
 */
public final class RightsAcquirer {

    /**
     * When non-null, selects the asset rights path and is checked before ownerId.
     */
    public String assetId;

    /**
     * Used only when assetId is null.
     */
    public String ownerId;

    /**
     * Goes into the hashed string as is, into the URL base64url-encoded, and into the domain
     * header MIME base64-encoded.
     */
    public String domain;

    public static void initLogCallback(final DrmAgent agent) {
        if (agent != null) {
            agent.getLogCallback();
        }
    }

    public static void releaseLogCallback(final DrmAgent agent) {
        if (agent != null) {
            agent.getLogCallback();
        }
    }

    /**
     * The agent must be non-null, since its key path is read first. Returns null when both ids are
     * null, and throws on a missing digest, a non-200 status or any failed check.
     */
    public final BookInfo acquireLicense(final DrmAgent agent) throws Exception {
        String rsaKeyPath = agent.getRiKeyPath();
        // The server's public key is read from a class resource at the path the agent gives, and
        // is used later to check the reply digest.
        InputStream ris = DrmClient.class.getResourceAsStream(rsaKeyPath);
        PublicKey key = CryptoUtils.readPublicKey(ris);
        // Seconds, not milliseconds: for example, 12345678 ms gives 12345.
        long timestamp = System.currentTimeMillis() / 1000;
        StringBuffer buffer = new StringBuffer();
        String objectId = ownerId;
        String domainName = domain;
        String userId = assetId;
        // For example, with assetId "a1", domain "d" and time 12345, the hashed string is
        // "/drm/assets/a1/rights?domain=d||12345".
        if (null != userId) {
            buffer.append("/drm/assets/");
            buffer.append(userId);
            buffer.append("/rights?domain=");
            buffer.append(domainName);
            buffer.append("||");
            buffer.append(timestamp);
        } else if (null == userId && null != objectId) {
            buffer.append("");
            buffer.append(objectId);
            buffer.append("/rights?domain=");
            buffer.append(domainName);
            buffer.append("||");
            buffer.append(timestamp);
        }

        initLogCallback(agent);
        initLogCallback(agent);
        agent.getLogCallback();
        byte[] signature = agent.getMessageDigest(CryptoUtils.sha256(buffer.toString()));
        // A null digest stops the call before any network request is made.
        if (null == signature) {
            releaseLogCallback(agent);
            initLogCallback(agent);
            throw new Exception("");
        }
        BookInfo info = null;
        if (null != userId) {//Has a specific asset id.
            DrmClient client = new DrmClient(agent.getDrmInfo().url, agent.getDrmInfo().apiKey);
            Long now = timestamp;
            String signed = new String(Base64Codec.encode(signature));

            HttpRequestBase request = Helpers.createRequest(AuthScheme.HTTP);
            String scope = new StringBuffer(client.baseUrl)
                    .append("/drm/assets/")
                    .append(userId)
                    .append("/rights?domain=")
                    .append(CryptoUtils.base64UrlEncode(domainName))
                    .toString();
            request.putHeader("Content-type", "application/json;charset=utf-8");
            // A fresh id is made for each call, and the reply must return it in
            // DRM-Origin-Message-Id.
            String uuid = UUID.randomUUID().toString();
            request.putHeader("DRM-API-Version", "1.0");
            request.putHeader("DRM-API-Key", client.apiKey);
            request.putHeader("DRM-Domain-Id", CryptoUtils.encodeMimeB64(domainName));
            request.putHeader("DRM-Message-Id", uuid);
            // Same seconds value as in the hashed string, so the server can rebuild that string.
            request.putHeader("DRM-Message-Timestamp", now.toString());
            request.putHeader("DRM-Message-Digest", signed);

            // The status code is read only after fetch has run.
            InputStream responseStream = request.fetch(scope);
            int responseCode = request.responseCode;
            if (200 == responseCode) {
                info = new BookInfo();
                String comment = CryptoUtils.readStreamToString(responseStream);

                // The response must be recent, answer this request and carry a valid signature.
                Long timestamp1 = Long.parseLong(request.getHeader("DRM-Message-Timestamp"));
                // The check allows skew in both directions: for example, a local time of 12345 and
                // a header of 11700 differ by 645, which is more than 600, so the reply is
                // rejected. A missing or non-numeric header makes parseLong throw.
                if (Math.abs(System.currentTimeMillis() / 1000 - timestamp1) > 600) {
                    throw new Exception("");
                }

                if (!uuid.equals(request.getHeader("DRM-Origin-Message-Id"))) {
                    throw new Exception("");
                }

                String digest = request.getHeader("DRM-Message-Digest");

                // The header is base64-decoded and decrypted with the server public key, which
                // recovers the hash bytes the server signed.
                byte[] signature1 = CryptoUtils.rsaDecrypt(Base64Codec.decode(digest.getBytes()), key);

                // Rebuilds the string the server hashed: reply body, "||", then the reply
                // timestamp header.
                String userId1 = new StringBuffer(comment)
                        .append("||")
                        .append(request.getHeader("DRM-Message-Timestamp"))
                        .toString();
                String digestValue1 = new String(Base64Codec.encode(CryptoUtils.sha256(userId1)));

                String signatureString = new String(Base64Codec.encode(signature1));
                // Both sides are compared as base64 text, so any difference in the body or
                // timestamp throws.
                if (!digestValue1.equals(signatureString)) {
                    throw new Exception("");
                }

                // The result holds the reply digest in author, the reply timestamp in coverPath
                // and the body in title.
                info.author = request.getHeader("DRM-Message-Digest");
                info.coverPath = request.getHeader("DRM-Message-Timestamp");
                info.title = comment;

                initLogCallback(agent);
            } else {
                // The message is only the status code, for example "404".
                throw new Exception("" + responseCode);
            }
        } else if (null == userId && null != objectId) {//user contents
            DrmClient client = new DrmClient(agent.getDrmInfo().url, agent.getDrmInfo().apiKey);
            Long now = timestamp;
            String signed = new String(Base64Codec.encode(signature));
            HttpRequestBase request = Helpers.createRequest(AuthScheme.HTTP);
            String scope = new StringBuffer(client.baseUrl)
                    .append("")
                    .append(objectId)
                    .append("/rights?domain=")
                    .append(CryptoUtils.base64UrlEncode(domainName))
                    .toString();
            request.putHeader("Content-type", "application/json;charset=utf-8");
            String uuid = UUID.randomUUID().toString();
            request.putHeader("DRM-API-Version", "1.0");
            request.putHeader("DRM-API-Key", client.apiKey);
            request.putHeader("DRM-Domain-Id", CryptoUtils.encodeMimeB64(domainName));
            request.putHeader("DRM-Message-Id", uuid);
            request.putHeader("DRM-Message-Timestamp", now.toString());
            request.putHeader("DRM-Message-Digest", signed);
            InputStream responseStream = request.fetch(scope);
            int responseCode = request.responseCode;
            if (200 == responseCode) {
                info = new BookInfo();
                String comment = CryptoUtils.readStreamToString(responseStream);

                Long timestamp1 = Long.parseLong(request.getHeader("DRM-Message-Timestamp"));
                if (Math.abs(System.currentTimeMillis() / 1000 - timestamp1) > 600) {
                    throw new Exception("");
                }

                if (!uuid.equals(request.getHeader("DRM-Origin-Message-Id"))) {
                    throw new Exception("");
                }

                String digest = request.getHeader("DRM-Message-Digest");
                byte[] signature1 = CryptoUtils.rsaDecrypt(Base64Codec.decode(digest.getBytes()), key);
                String userId1 = new StringBuffer(comment)
                        .append("||")
                        .append(request.getHeader("DRM-Message-Timestamp"))
                        .toString();
                String digestValue1 = new String(Base64Codec.encode(CryptoUtils.sha256(userId1)));
                String signatureString = new String(Base64Codec.encode(signature1));
                if (!digestValue1.equals(signatureString)) {
                    throw new Exception("");
                }

                info.author = request.getHeader("DRM-Message-Digest");
                info.coverPath = request.getHeader("DRM-Message-Timestamp");
                info.title = comment;
            } else {
                throw new Exception("" + responseCode);
            }
        }

        // Still null if neither id was set.
        return info;
    }
}
