/*
 * Adapts React Native's activity event listener to ActivityResultInterface. Both onActivityResult
 * forms forward the request code, result code and intent, and drop the activity argument.
 */
package com.jalrarix.bridge;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;

public class MoxieSDKActivityEventListener extends BaseActivityEventListener {

  private ActivityResultInterface mCallback;

  public MoxieSDKActivityEventListener(ReactApplicationContext context, ActivityResultInterface callback) {
    // Registering here means creating an instance is enough to start receiving results.
    context.addActivityEventListener(this);
    mCallback = callback;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    mCallback.callback(requestCode, resultCode, data);
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    mCallback.callback(requestCode, resultCode, data);
  }

}
