/*
 * Sends a request carrying the digest and timestamp from EncryptedRequest plus a random message
 * id, then checks the reply before returning it. A reply with code above 400 is returned as is.
 * Otherwise three checks must pass, each failing with an IOException: the timestamp header must be
 * within 600 seconds of now (C001), the echoed message id must match (C002), and the RSA-decrypted
 * digest header must equal a hash of body and timestamp (C003). On success the body comes from an
 * in-memory copy.
 */
package q1;

import request.EncryptedRequest;

import app.charset.Charsets;
import app.codec.Base64Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.UUID;

import javax.crypto.Cipher;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class SignedHttpRequest extends HttpRequestBase {

    @Override
    public InputStream readSignedBody(EncryptedRequest encryptedRequest, String body) throws IOException {
        // A fresh id per call, which the response must echo in its Origin-Message-Id header.
        String message_id = UUID.randomUUID().toString();

        this.requestBuilder.addHeader("Ralrelix-Message-Digest", (String) encryptedRequest.digest);
        this.requestBuilder.addHeader("Ralrelix-Message-Timestamp", ((Long) encryptedRequest.timestamp).toString());
        this.requestBuilder.addHeader("Ralrelix-Message-Id", message_id);
        if (body != null) {
            if (this.method == null) {
                this.method = "POST";
            }

            this.requestBuilder.method(this.method, RequestBody.create(MediaType.parse(this.contentType), body));
        } else if ("DELETE".equals(this.method)) {
            this.requestBuilder.delete();
        }

        Request request = this.requestBuilder.build();

        OkHttpClient okClient = this.clientBuilder.build();
        this.response = okClient.newCall(request).execute();
        this.responseCode = response.code();

        String length = this.response.header("Content-Length");

        String MD5 = this.response.header("MD5-CheckSum");
        ResponseBody body_ = response.body();

        // Codes 401 and up skip the checks; 400 and below, including 3xx since redirects are off,
        // are verified.
        if (this.responseCode > 400) {
            return body_.byteStream();
        } else {
            InputStream inputStream = body_.byteStream();
            String timestampHeader = response.header("Ralrelix-Message-Timestamp");

            // A missing or non-numeric header throws NumberFormatException.
            long timestamp = Long.parseLong(timestampHeader);

            // Both in epoch seconds: with now at 1000000, a header of 999300 differs by 700 and
            // fails, while 999500 passes.
            if (Math.abs(System.currentTimeMillis() / 1000L - timestamp) > 600L) {
                throw new IOException("C001");
            } else if (!message_id.equals(response.header("Ralrelix-Origin-Message-Id"))) {
                throw new IOException("C002");
            } else {

                // The whole body is buffered, since the digest covers all of it and the caller
                // reads the copy.
                ByteArrayOutputStream array_output_stream = new ByteArrayOutputStream();

                int n;
                byte[] bytes = new byte[1024];
                while ((n = inputStream.read(bytes)) != -1) {
                    array_output_stream.write(bytes, 0, n);
                }

                byte[] hex_digest = Base64Codec.decode(response.header("Ralrelix-Message-Digest").getBytes());

                PublicKey publicKey = (PublicKey) encryptedRequest.publicKey;
                byte[] decrypted_digest = null;

                try {
                    // Mode 2 is Cipher.DECRYPT_MODE, so the public key recovers what the matching
                    // private key produced; the BC provider must be present.
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
                    cipher.init(2, publicKey);
                    decrypted_digest = cipher.doFinal(hex_digest);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IOException(e);
                }

                byte[] clean_decrypted = Base64Codec.encode(decrypted_digest);
                String clean_hex_digest = new String(clean_decrypted);
                byte[] rawBytes = array_output_stream.toByteArray();

                String originData = new String(rawBytes);
                String prefix_new = "||";

                // Body text, then "||", then the timestamp header, as in {}||999500.
                String base4digest = originData + prefix_new + this.response.header("Ralrelix-Message-Timestamp");
                byte[] baseDigestBytes = base4digest.getBytes(Charsets.charset);

                // The name comes from e_2.c; both digests are compared as Base64 strings.
                String digestAlgorithm = com.bumptech.glide.e_2.c(5, "VNF%;?=");
                MessageDigest messageDigest;
                try {
                    messageDigest = MessageDigest.getInstance(digestAlgorithm);
                } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
                    throw new IllegalArgumentException(noSuchAlgorithmException);
                }
                byte[] digest_bytes = messageDigest.digest(baseDigestBytes);
                byte[] byte__raw_digest_res = Base64Codec.encode(digest_bytes);
                String s3 = new String(byte__raw_digest_res);

                if (!s3.equals(clean_hex_digest)) {
                    throw new IOException("C003");
                }

                inputStream.close();
                byte[] bytes_output_data = array_output_stream.toByteArray();

                return new ByteArrayInputStream(bytes_output_data);
            }
        }
    }
}
