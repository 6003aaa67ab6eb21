package com.jalrarix.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.android.moblie.zmxy.antgroup.creditsdk.app.ICreditListener;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.Set;

/**
 * 芝麻信用
 */
public class ZhimaSDKBridge extends ReactContextBaseJavaModule implements ActivityEventListener {

  private final String TAG = "ZhimaSDKBridge";
  private Callback mZhimaCallback;
  private CreditApp mCreditApp;

  /**
   * Turns each SDK outcome into one JS map. Complete and error copy every bundle entry as a
   * string, and cancel sends result "error".
   */
  ICreditListener iCreditListener = new ICreditListener() {
    @Override
    public void onComplete(Bundle bundle) {
      WritableMap map = Arguments.createMap();
      if (null != bundle) {
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
          // Bundle.getString returns null for values that are not strings, so such keys arrive in
          // JS as null.
          map.putString(key, bundle.getString(key));
        }
      }

      invoke(map);
    }

    @Override
    public void onError(Bundle bundle) {
      WritableMap map = Arguments.createMap();
      if (null != bundle) {
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
          map.putString(key, bundle.getString(key));
        }
      }

      invoke(map);
    }

    @Override
    public void onCancel() {
      WritableMap map = Arguments.createMap();
      map.putString("result", "error");

      invoke(map);
    }

    // Answers the pending JS callback at most once, so later SDK events are dropped.
    private void invoke(WritableMap map) {
      if (null != map && null != mZhimaCallback) {
        mZhimaCallback.invoke(map);
        mZhimaCallback = null;
      }
    }
  };

  public ZhimaSDKBridge(ReactApplicationContext reactContext) {
    super(reactContext);

    // Registers for activity results so they can be handed to CreditApp below.
    reactContext.addActivityEventListener(this);

    // One CreditApp instance, fetched once per module with the application context.
    mCreditApp = CreditApp.getOrCreateInstance(reactContext.getApplicationContext());
  }

  @ReactMethod
  public void startZhimaSDK(final ReadableMap jsonDic, final Callback callback) {
    try {
      mZhimaCallback = callback;
      excuteAuth(jsonDic);
    } catch (Exception e) {
      e.printStackTrace();
      // Answers {result: "error"}, as a cancel does.
      iCreditListener.onCancel();
    }
  }

  private void excuteAuth(ReadableMap jsonDic) {
    if (null != jsonDic) {
      String sign = jsonDic.getString("sign");
      String uri = jsonDic.getString("params");
      String appId = jsonDic.getString("appId");

      // sign, params and appId must all be non-empty. Otherwise nothing starts and the callback
      // stays pending.
      if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(uri) && !TextUtils.isEmpty(appId)) {
        mCreditApp.authenticate(getCurrentActivity(), appId, null, uri, sign, null, iCreditListener);
      }
    }
  }

  /**
   * Called when an activity you launched exits, giving you the requestCode
   * you started it with, the resultCode it returned, and any additional data
   * from it.  The <var>resultCode</var> will be
   * {@link Activity#RESULT_CANCELED} if the activity explicitly
   * returned that, didn't return any result, or crashed during its operation.
   * <p>
   * <p>You will receive this call immediately before onResume() when your
   * activity is re-starting.
   *
   * @param activity    The Activity instance that is currently being shown to the user
   * @param requestCode The integer request code originally supplied to
   *                    startActivityForResult(), allowing you to identify who this
   *                    result came from.
   * @param resultCode  The integer result code returned by the child activity
   *                    through its setResult().
   * @param data        An Intent, which can return result data to the caller
   *                    (various data can be attached to Intent "extras").
   */
  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // Every host activity result is handed to CreditApp unfiltered. The JS answer comes only
    // through iCreditListener.
    CreditApp.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onNewIntent(Intent intent) {
  }

  @Override
  public String getName() {
    // The JS module name is the TAG string "ZhimaSDKBridge".
    return TAG;
  }
}
