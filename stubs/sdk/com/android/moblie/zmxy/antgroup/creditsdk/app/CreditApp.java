/*
 * Stand-in for the credit-authorization SDK (a sign-in service that can't be had here): it opens
 * CreditAuthActivity, a plain authorization page, and turns its result into the listener's outcome.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class CreditApp {

  static final int REQUEST_CODE = 0x2d11;

  private static CreditApp instance;
  private static ICreditListener listener;

  public static synchronized CreditApp getOrCreateInstance(Context context) {
    if (instance == null) {
      instance = new CreditApp();
    }
    return instance;
  }

  public void authenticate(Activity activity, String appId, String channel, String params, String sign,
                           Map<String, String> extParams, ICreditListener creditListener) {
    listener = creditListener;
    Intent intent = new Intent(activity, CreditAuthActivity.class);
    intent.putExtra("app_id", appId);
    intent.putExtra("params", params);
    intent.putExtra("sign", sign);
    activity.startActivityForResult(intent, REQUEST_CODE);
  }

  /**
   * Answers only this SDK's request code: OK completes, canceled cancels, anything else is an error.
   */
  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != REQUEST_CODE || listener == null) {
      return;
    }
    ICreditListener current = listener;
    listener = null;
    if (resultCode == Activity.RESULT_OK) {
      current.onComplete(data == null ? null : data.getExtras());
    } else if (resultCode == Activity.RESULT_CANCELED) {
      current.onCancel();
    } else {
      current.onError(data == null ? null : data.getExtras());
    }
  }
}
