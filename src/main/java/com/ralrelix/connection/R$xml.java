/*
 * Holds the integer resource identifier for the cert_pin XML resource.
 */
package com.ralrelix.connection;

public final class R$xml {
    public static final int cert_pin = 2131951616;
}
