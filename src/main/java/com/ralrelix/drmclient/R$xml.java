/*
 * Android resource ID constant for the cert_pin XML resource.
 */
package com.ralrelix.drmclient;

public final class R$xml {
  public static final int cert_pin = 0x7F130000;
}
