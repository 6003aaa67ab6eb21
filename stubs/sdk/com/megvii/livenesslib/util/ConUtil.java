/*
 * Stand-in for the face SDK's utilities: the device id sent with licence requests.
 */
package com.megvii.livenesslib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ConUtil {

  /**
   * An id made once and kept in the app's preferences.
   */
  public static String getUUIDString(Context context) {
    SharedPreferences preferences = context.getSharedPreferences("megvii_uuid", Context.MODE_PRIVATE);
    String uuid = preferences.getString("uuid", null);
    if (uuid == null) {
      uuid = UUID.randomUUID().toString();
      preferences.edit().putString("uuid", uuid).apply();
    }
    return uuid;
  }
}
