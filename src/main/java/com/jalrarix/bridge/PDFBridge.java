package com.jalrarix.bridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.jalrarix.activity.PDFViewerActivity;

/**
 * PDF
 */
public class PDFBridge extends ReactContextBaseJavaModule implements ActivityEventListener {

  public static final String TAG = "PDFBridge";

  private Callback mCallback;

  public PDFBridge(ReactApplicationContext reactContext) {
    super(reactContext);
    reactContext.addActivityEventListener(this);
  }

  /**
   * JS reaches this module as "PDFViewer", not by the class name.
   */
  @Override
  public String getName() {
    return "PDFViewer";
  }

  /**
   * Opens the viewer with the "data" string and an optional docName and title. A null map or empty
   * data returns without opening anything.
   */
  @ReactMethod
  public void open(ReadableMap data, Callback callback) {
    if (data == null) {
      return;
    }

    // Stored before the data check, so an empty payload still replaces the previous pending
    // callback without answering it.
    mCallback = callback;

    String pdfData = null;
    if (data.hasKey("data")) {
      pdfData = data.getString("data");
    }

    if (TextUtils.isEmpty(pdfData)) {
      return;
    }

    Intent intent = new Intent(getCurrentActivity(), PDFViewerActivity.class);

    intent.putExtra("data", pdfData);

    if (data.hasKey("docName")) {
      intent.putExtra("docName", data.getString("docName"));
    }

    if (data.hasKey("title")) {
      intent.putExtra("title", data.getString("title"));
    }

    // Started for a result, so the viewer's "result" answers the callback when it finishes.
    getCurrentActivity().startActivityForResult(intent, 0);
  }

  /**
   * Called when an activity you launched exits, giving you the requestCode
   * you started it with, the resultCode it returned, and any additional data
   * from it.  The <var>resultCode</var> will be
   * {@link android.app.Activity#RESULT_CANCELED} if the activity explicitly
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
    String result = data == null ? null : data.getStringExtra("result");
    if (null != mCallback && !TextUtils.isEmpty(result)) {
      mCallback.invoke(result);
      mCallback = null;
    }
  }

  /**
   * Sent when a new intent is sent to an Activity.  Whether the activity
   * is new or resumed depends on the operating mode. Will only be called if a new activity
   * is created, e.g. for singleTop and singleTask activities where the activity is re-used.
   *
   * @param intent The new intent that was started for the activity.
   */
  @Override
  public void onNewIntent(Intent intent) {

  }
}
