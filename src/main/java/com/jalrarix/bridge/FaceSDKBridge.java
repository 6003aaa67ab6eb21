/*
 * Gives JavaScript two flows, liveness face detection and ID card scanning. Each flow first
 * fetches a license over the network on a worker thread. It then posts a message to a main-thread
 * handler, which either opens the SDK activity or shows a failure toast. The activity's result
 * comes back through a listener registered in the constructor, is turned into a map by request
 * code, and goes once to the callback saved by the latest start call. The saved callback and the
 * card side are shared fields, so a second start before a result replaces the first caller's
 * callback and side.
 */
package com.jalrarix.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.megvii.idcardlib.IDCardScanActivity;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.LivenessActivity;
import com.megvii.livenesslib.util.ConUtil;
import com.jalrarix.utils.Base64;
import com.jalrarix.utils.MXLog;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别、身份证桥接类
 */
public class FaceSDKBridge extends ReactContextBaseJavaModule {

  private static final String REACTCLASSNAME = "FaceSDKBridge";
  private static String IDCARD_FRONT = "front";
  private static String IDCARD_BACK = "back";

  /**
   * Set by each start call and cleared after one invoke, so each JavaScript callback fires at most
   * once.
   */
  private Callback mFaceSDKCallback = null;
  /**
   * Sent as the "isvertical" extra; nothing in this class changes it from false.
   */
  private boolean isVertical = false;
  /**
   * 0 for the front side, 1 for the back; written by startIDCardSDK and read later on the main
   * thread by openIDCard.
   */
  private int mSide = 0;

  private static final int PAGE_INTO_LIVENESS = 100; // 弹出人脸
  private static final int PAGE_INTO_IDCARDSCAN = 1011; // 弹出身份证扫描

  private MoxieSDKActivityEventListener mActivityEventListener;

  public FaceSDKBridge(ReactApplicationContext reactContext) {
    super(reactContext);
    // Computed once per module and used as the identity for every network license request.
    uuid = ConUtil.getUUIDString(reactContext.getApplicationContext());

    // The listener registers itself with the React context, so every activity result reaches
    // onActivityResult, which picks out its own two request codes.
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
  public void initIDCardSDK() {
  }

  @ReactMethod
  public void startFaceSDK(final ReadableMap jsonDic, final Callback callback) {
    try {
      // Saved first because the result arrives later through onActivityResult; exceptions from
      // excute are only printed, leaving the callback set but not invoked.
      mFaceSDKCallback = callback;
      excute(FaceAction.LIVENESS);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // index = 0, 调用身份证； index = 1, 调用人脸
  @ReactMethod
  public void startIDCardSDK(final ReadableMap jsonDic, final Callback callback) {
    mFaceSDKCallback = callback;
    // Only "front" (any letter case) gives 0; "back" or any other value gives 1.
    mSide = (IDCARD_FRONT.equalsIgnoreCase(jsonDic.getString("side"))) ? 0 : 1;
    excute(FaceAction.IDCARD);
  }

  /**
   * Values carried in Message.arg1 so the handler knows which page to open once licensing is done.
   */
  interface FaceAction {
    public static final int IDCARD = 0;
    public static final int LIVENESS = 1;
  }

  public void excute(int index) {
    // 先联网授权，授权成功后再进入对应页面
    if (index == FaceAction.IDCARD) {
      // Every index other than IDCARD, not only LIVENESS, takes the liveness license path.
      netWorkWarrantyForIdCard(index);
    } else {
      netWorkWarrantyForLiveness(index);
    }
  }

  // 联网获取身份证识别licence，并检查本地licence是否有效
  private void netWorkWarrantyForIdCard(final int index) {
    // The license network call runs off the main thread; its outcome is sent to mHandler so UI
    // work happens on the main looper.
    new Thread(new Runnable() {
      @Override
      public void run() {
        Manager manager = new Manager(getCurrentActivity());
        IDCardQualityLicenseManager idCardLicenseManager = new IDCardQualityLicenseManager(
          getCurrentActivity());
        manager.registerLicenseManager(idCardLicenseManager);
        manager.takeLicenseFromNetwork(uuid);
        Message msg = Message.obtain();
        // A positive cached-license value counts as licensed (what 1); zero or negative gives what
        // 2, which the handler shows as a toast.
        if (idCardLicenseManager.checkCachedLicense() > 0) {
          msg.arg1 = index;
          msg.what = 1;
        } else {
          msg.arg1 = index;
          msg.what = 2;
        }
        mHandler.sendMessage(msg);
      }
    }).start();
  }

  // 联网获取活体检测licence，并检查本地licence是否有效
  private void netWorkWarrantyForLiveness(final int index) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        Manager manager = new Manager(getCurrentActivity());
        LivenessLicenseManager livenessLicenseManager = new LivenessLicenseManager(
          getCurrentActivity());
        manager.registerLicenseManager(livenessLicenseManager);
        manager.takeLicenseFromNetwork(uuid);
        Message msg = Message.obtain();
        if (livenessLicenseManager.checkCachedLicense() > 0) {
          msg.arg1 = index;
          msg.what = 1;
        } else {
          msg.arg1 = index;
          msg.what = 2;
        }
        mHandler.sendMessage(msg);
      }
    }).start();
  }

  /**
   * Bound to the main looper so Toast and startActivityForResult run on the UI thread; what picks
   * success or failure, arg1 picks the page.
   */
  Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
        case 1:
          if (msg.arg1 == FaceAction.LIVENESS) {
            getCurrentActivity().startActivityForResult(
              new Intent(getCurrentActivity(), LivenessActivity.class),
              PAGE_INTO_LIVENESS);
          } else {
            // The worker threads never set arg2, so it stays 0 and the card scanner opens.
            if (msg.arg2 == 0) {
              openIDCard();
            }
          }
          break;
        case 2:
          Toast.makeText(getReactApplicationContext(), "联网授权失败！请检查网络或找服务商", Toast.LENGTH_SHORT)
            .show();
          break;
      }
      ;
    }
  };

  private void openIDCard() {
    Intent idcardIntent = new Intent(getCurrentActivity(), IDCardScanActivity.class);
    idcardIntent.putExtra("side", mSide); // 正面：0；反面：1
    idcardIntent.putExtra("isvertical", isVertical);// 身份证识别界面是否为竖屏，默认是false
    getCurrentActivity().startActivityForResult(idcardIntent, PAGE_INTO_IDCARDSCAN);
  }

  /**
   * For RESULT_OK on the liveness code, the "result" extra's JSON fills the map with checkOK "1".
   * For RESULT_CANCELED it gives checkOK "0". Card scans give side and image, or result "error" on
   * cancel.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      String result = null;
      String faceimage = null;
      String image_action1 = null;
      String image_action2 = null;
      String image_action3 = null;
      String delta = null;
      WritableMap map = Arguments.createMap();
      switch (resultCode) {
        case Activity.RESULT_OK:
          if (requestCode == PAGE_INTO_LIVENESS) {
            result = data.getStringExtra("result");
            // If the extra is empty or the JSON fails to parse, the fields stay null but checkOK
            // is still "1"; optString yields "" for any key missing from valid JSON.
            if (!TextUtils.isEmpty(result)) {
              try {
                JSONObject jsonObject = new JSONObject(result);
                result = jsonObject.optString("result");
                faceimage = jsonObject.optString("faceImage");
                image_action1 = jsonObject.optString("image_action1");
                image_action2 = jsonObject.optString("image_action2");
                image_action3 = jsonObject.optString("image_action3");
                delta = jsonObject.optString("delta");
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
            map.putString("checkOK", "1");
            map.putString("result", result);
            map.putString("faceImage", faceimage);
            map.putString("delta", delta);
            map.putString("image_action1", image_action1);
            map.putString("image_action2", image_action2);
            map.putString("image_action3", image_action3);
          } else if (requestCode == PAGE_INTO_IDCARDSCAN) {
            // Each putExtra below writes an image back under the key it was read from, so the
            // intent's extras keep the same keys.
            int side = data.getIntExtra("side", 0);
            if (side == 0) {
              data.putExtra("idcardImg", data.getByteArrayExtra("idcardImg"));
              data.putExtra("portraitImg", data.getByteArrayExtra("portraitImg"));
            } else {
              data.putExtra("idcardImg", data.getByteArrayExtra("idcardImg"));
            }
            map.putInt("side", side);
            // For both sides only idcardImg reaches JavaScript, Base64-encoded; portraitImg is not
            // put in the map.
            map.putString("image", Base64.encode(data.getByteArrayExtra("idcardImg")));
          }
          break;
        case Activity.RESULT_CANCELED:
          if (requestCode == PAGE_INTO_LIVENESS) {
            map.putString("result1", "error1");
            map.putString("checkOK", "0");
          } else if (requestCode == PAGE_INTO_IDCARDSCAN) {
            map.putString("result", "error");
          }
          break;
      }

      // Result codes other than OK or CANCELED still invoke the callback, with an empty map, for
      // these two request codes.
      if (mFaceSDKCallback != null && (requestCode == PAGE_INTO_LIVENESS || requestCode == PAGE_INTO_IDCARDSCAN)) {
        mFaceSDKCallback.invoke(map);
        mFaceSDKCallback = null;
      }

      // test log
      Set<String> keys = data.getExtras().keySet();
      Iterator<String> iterator = keys.iterator();
      while (iterator.hasNext()) {
        String key = iterator.next();
        MXLog.e("huotijiance", "key:" + key);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Set in the constructor and read by both license threads.
   */
  private String uuid;
}
