/*
 * Stand-in for the credit-authorization SDK's listener (the real SDK is a sign-in service that
 * can't be had here).
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.os.Bundle;

public interface ICreditListener {
  void onComplete(Bundle bundle);

  void onError(Bundle bundle);

  void onCancel();
}
