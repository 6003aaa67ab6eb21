/*
 * Stand-in for the data-import SDK's device fingerprint part: it gathers the device's own values
 * and hashes them (SHA-256 of the sorted entries).
 */
package com.ralvetec.client.fp.android.fingerprint;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ralvetec.client.fp.android.controller.FingerPrintData;
import com.ralvetec.client.fp.android.entity.FingerprintException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class FRMS {

  private static final FRMS instance = new FRMS();
  private Context context;

  public static FRMS getInstance() {
    return instance;
  }

  public void init(Context context) {
    this.context = context;
  }

  public void getFingerPrint(Context context, FingerCallBack callBack) {
    if (this.context == null) {
      callBack.onFailed(new FingerprintException("FRMS.init was not called"));
      return;
    }
    try {
      Map<String, String> source = new TreeMap<>();
      source.put("brand", Build.BRAND);
      source.put("model", Build.MODEL);
      source.put("manufacturer", Build.MANUFACTURER);
      source.put("osVersion", Build.VERSION.RELEASE);
      source.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      source.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
      source.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
      TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      source.put("nbasestaion", telephony == null ? null : telephony.getNetworkOperator());
      StringBuilder builder = new StringBuilder();
      for (Map.Entry<String, String> entry : source.entrySet()) {
        builder.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
      }
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-256").digest(builder.toString().getBytes(StandardCharsets.UTF_8))) {
        hex.append(String.format("%02x", b));
      }
      callBack.onSuccess(new FingerPrintData(hex.toString(), source));
    } catch (Exception e) {
      callBack.onFailed(new FingerprintException(e.toString()));
    }
  }
}
