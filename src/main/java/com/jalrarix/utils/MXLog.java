/*
 * Passes info and error messages straight to Android's Log.
 */
package com.jalrarix.utils;

import android.util.Log;

public class MXLog {

  public static void i(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }
}
