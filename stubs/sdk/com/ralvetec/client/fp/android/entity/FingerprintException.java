/*
 * Stand-in for the data-import SDK's fingerprint error.
 */
package com.ralvetec.client.fp.android.entity;

public class FingerprintException extends Exception {

  public FingerprintException(String message) {
    super(message);
  }
}
