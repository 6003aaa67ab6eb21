/*
 * Gives JavaScript three calls: a device fingerprint from FRMS, the install channel from
 * WalleChannelReader, and a task launch. The launch packs options from a JavaScript map into an
 * MxParam and starts MainActivity for a result. The fingerprint and launch flows each keep their
 * JavaScript callback in a field, invoke it once, then clear it. Launch results come back through
 * a registered activity listener, are parsed from a JSON "result" extra, and go to the saved
 * launch callback. Exceptions in these paths are printed rather than sent to JavaScript, so a
 * callback can stay uninvoked.
 */
package com.jalrarix.bridge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.walle.WalleChannelReader;
import com.ralvetec.client.MainActivity;
import com.ralvetec.client.fp.android.controller.FingerPrintData;
import com.ralvetec.client.fp.android.entity.FingerprintException;
import com.ralvetec.client.fp.android.fingerprint.FRMS;
import com.ralvetec.client.fp.android.fingerprint.FingerCallBack;
import com.ralvetec.client.model.MxParam;
import com.jalrarix.utils.MXLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础指纹 （以及渠道反查）
 */
public class MoxieSDKBridge extends ReactContextBaseJavaModule {

  private static final String TAG = "MoxieSDKBridge";
  private static final String REACTCLASSNAME = "MoxieSDKBridge";
  /**
   * Fingerprint callback, cleared by invokeCallback after its first use.
   */
  private Callback mCallback;
  /**
   * Launch callback, cleared in onActivityResult after one delivery.
   */
  private Callback gStartMoxieSDKCallback = null;

  private MoxieSDKActivityEventListener mActivityEventListener;

  private ReactContext mReactContext;

  public MoxieSDKBridge(ReactApplicationContext reactContext) {
    super(reactContext);
    // FRMS is initialized once, when the module is built, before getFingerprint can run.
    FRMS.getInstance().init(reactContext.getBaseContext());
    mReactContext = reactContext;

    mActivityEventListener = new MoxieSDKActivityEventListener(reactContext, new ActivityResultInterface() {
      @Override
      public void callback(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
      }
    });
  }

  @Override
  public String getName() {
    return REACTCLASSNAME;
  }

  @ReactMethod
  public void startMoxieSDK(final ReadableMap jsonDic, final Callback callback) {
    try {
      gStartMoxieSDKCallback = callback;
      excute(jsonDic);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @ReactMethod
  public void getSubChannel(Callback callback) {
    // Example: channel "xyz" gives "android_xyz"; a null channel leaves "android".
    String totalChannel = "android";
    String subChannel = WalleChannelReader.getChannel(mReactContext.getApplicationContext());
    if (subChannel != null) {
      totalChannel += "_" + subChannel;
    }
    Log.i("totalChannel", totalChannel);
    callback.invoke(totalChannel);
  }

  @ReactMethod
  public void getFingerprint(final Callback callback) {
    try {
      mCallback = callback;
      // Replies to JavaScript as (1, params) on success or (0, null) on failure.
      FRMS.getInstance().getFingerPrint(mReactContext.getApplicationContext(), new FingerCallBack() {

        @Override
        public void onSuccess(FingerPrintData fingerPrintData) {
          WritableMap params = Arguments.createMap();
          String fp = fingerPrintData.getFingerPrint();
          Map<String, String> sourceMap = fingerPrintData.getSourceMap();
          MXLog.i("DeviceInfo", "fingerPrint:" + fp);
          MXLog.i("DeviceInfo", "sourceMap:" + sourceMap.toString());

          // jObject only feeds the log line below; JavaScript receives params.
          JSONObject jObject = new JSONObject();
          try {
            jObject.put("fingerPrint", fp);
            params.putString("fingerPrint", fp);
            jObject.put("platform", "android");

            Set<String> keySets = sourceMap.keySet();
            for (String key : keySets) {
              // Only the key "nbasestaion" is renamed, to "nBasestaion"; every other source key is
              // copied unchanged.
              if ("nbasestaion".equals(key)) {
                params.putString("nBasestaion", sourceMap.get(key)); // 基站参数单独处理
                continue;
              }
              params.putString(key, sourceMap.get(key));
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          MXLog.i("DeviceInfo", "jObject:" + jObject);
          invokeCallback( 1, params); // 首个参数：1 成功，0 失败
        }

        @Override
        public void onFailed(FingerprintException e) {
          MXLog.i("onFailed", e.getMessage());
          invokeCallback(0, null);
        };
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The varargs reach JavaScript as separate arguments; the null check and reset mean any reply
   * after the first is dropped.
   */
  private void invokeCallback(Object... args) {
    if (mCallback != null) {
      mCallback.invoke(args);
      mCallback = null;
    }
  }

  /**
   * userid, apikey and taskType are read with getString; any failure is caught and printed, so the
   * activity is not started and the callback stays unanswered.
   */
  public void excute(ReadableMap jsonDic) {
    try {
      MXLog.e(TAG, "startMoxieSDK excute");

      Bundle bd = new Bundle();
      MxParam mxParam = new MxParam();
      mxParam.setUserId(jsonDic.getString("userid"));
      mxParam.setApiKey(jsonDic.getString("apikey"));
      String taskType = jsonDic.getString("taskType");
      // Example: "shixin" becomes "shixincourt" and "zhixing" becomes "zhixingcourt"; the match is
      // case-sensitive, and every value is lowercased afterwards.
      if (jsonDic.getString("taskType").equals("shixin")) {
        taskType = "shixincourt";
      } else if (jsonDic.getString("taskType").equals("zhixing")) {
        taskType = "zhixingcourt";
      }
      mxParam.setFunction(taskType.toLowerCase());
      HashMap<String, String> map = new HashMap<>();
      // Only the key's presence matters; any value, even false, sets quit_login_done to "YES".
      if (jsonDic.hasKey("quitOnLoginDone")) {
        map.put("quit_login_done", "YES");
      }
      if (jsonDic.hasKey("carrier_name"))
        map.put("carrier_name", jsonDic.getString("carrier_name"));
      if (jsonDic.hasKey("carrier_password"))
        map.put("carrier_password", jsonDic.getString("carrier_password"));
      if (jsonDic.hasKey("carrier_phone"))
        map.put("carrier_phone", jsonDic.getString("carrier_phone"));
      if (jsonDic.hasKey("carrier_idcard"))
        map.put("carrier_idcard", jsonDic.getString("carrier_idcard"));
      if (jsonDic.hasKey("navbarBackgroundColor")) {
        mxParam.setBannerBgColor(jsonDic.getString("navbarBackgroundColor"));
      }
      if (jsonDic.hasKey("navbarTitleColor")) {
        mxParam.setBannerTxtColor(jsonDic.getString("navbarTitleColor"));
      }
      if (jsonDic.hasKey("themeColor")) {
        mxParam.setThemeColor(jsonDic.getString("themeColor"));
      }
      if (jsonDic.hasKey("navbarBackgroundColor")) {
        mxParam.setBannerBgColor(jsonDic.getString("navbarBackgroundColor"));
      }
      if (jsonDic.hasKey("loginVersion")) {
        mxParam.setLoginVersion(jsonDic.getString("loginVersion"));
      }
      if (jsonDic.hasKey("loginCustom")) {
        // setLoginType takes only "CREDITCARD" or "DEBITCARD", while setItemType below takes any
        // loginType string.
        if (jsonDic.getMap("loginCustom") != null) {
          if (jsonDic.getMap("loginCustom").hasKey("loginType")) {
            String cardType = jsonDic.getMap("loginCustom").getString("loginType");
            if ("CREDITCARD".equals(cardType)) {
              mxParam.setLoginType("CREDITCARD");
            }
            if ("DEBITCARD".equals(cardType)) {
              mxParam.setLoginType("DEBITCARD");
            }
          }
        }
        ReadableMap loginCustom = jsonDic.getMap("loginCustom");
        if (loginCustom != null && loginCustom.hasKey("loginCode")) {
          mxParam.setItemCode(loginCustom.getString("loginCode"));
        }
        if (loginCustom != null && loginCustom.hasKey("loginType")) {
          mxParam.setItemType(loginCustom.getString("loginType"));
        }
      }

      // The extend map may be empty when no carrier or quit keys were given.
      mxParam.setExtendParams(map);
      bd.putParcelable("param", mxParam);
      Intent i = new Intent(getCurrentActivity(), MainActivity.class);
      i.putExtras(bd);
      // Request code 0; the result handler below does not check request codes.
      getCurrentActivity().startActivityForResult(i, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Receives every result the listener forwards, whatever its request code. The "result" JSON must
   * have code, taskType, taskId, searchId and message. A missing field or null extras throws,
   * which is caught, and the callback is left untouched.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      String result = data.getExtras().getString("result");
      MXLog.e(TAG, "startMoxieSDK onActivityResult result=" + result);
      if (!TextUtils.isEmpty(result)) {
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.getInt("code");
        // Example: taskType "OnlineBank" becomes "bank", and "Email" becomes "email".
        String closeType = jsonObject.getString("taskType").toLowerCase().equalsIgnoreCase("onlinebank") ? "bank" : jsonObject.getString("taskType").toLowerCase();
        String taskId = jsonObject.getString("taskId");
        String searchId = jsonObject.getString("searchId");
        String message = jsonObject.getString("message");

        WritableMap resultMap = Arguments.createMap();
        resultMap.putInt("code", code);
        resultMap.putString("taskType", closeType);
        resultMap.putString("taskId", taskId);
        resultMap.putString("searchId", searchId);
        resultMap.putString("message", message);
        if (gStartMoxieSDKCallback != null) {
          gStartMoxieSDKCallback.invoke(resultMap);
          gStartMoxieSDKCallback = null;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
