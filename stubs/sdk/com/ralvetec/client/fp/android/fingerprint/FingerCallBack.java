/*
 * Stand-in for the data-import SDK's fingerprint callback.
 */
package com.ralvetec.client.fp.android.fingerprint;

import com.ralvetec.client.fp.android.controller.FingerPrintData;
import com.ralvetec.client.fp.android.entity.FingerprintException;

public interface FingerCallBack {
  void onSuccess(FingerPrintData fingerPrintData);

  void onFailed(FingerprintException e);
}
