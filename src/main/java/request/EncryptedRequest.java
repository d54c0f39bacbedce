package request;

/**
 * Three values and the role they play (kind). Kind 12 is a signed request: publicKey, timestamp
 * (seconds) and digest (Base64), read by q1.SignedHttpRequest. The cloud sync tasks read the same
 * three values as their endpoint: baseUrl, applicationId and restApiKey.
 */
public final class EncryptedRequest {
    public final int kind;

    public final Object publicKey;
    public final Object timestamp;
    public final Object digest;

    public final Object baseUrl;
    public final Object applicationId;
    public final Object restApiKey;

    public EncryptedRequest(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.publicKey = this.baseUrl = first;
        this.timestamp = this.applicationId = second;
        this.digest = this.restApiKey = third;
    }
}
