/*
 * Holds one shared empty request constant and a mutable default request slot.
 */
package app.coroutines;

import request.EncryptedRequest;

public abstract class DefaultConfig {

    public static final EncryptedRequest emptyConfig = new EncryptedRequest(null, null, null, 14);
    public static EncryptedRequest defaultConfig;
}
