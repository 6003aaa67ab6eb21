/*
 * Callback that receives an activity result's request code, result code and intent.
 */
package com.jalrarix.bridge;

import android.content.Intent;

interface ActivityResultInterface {
  void callback(int requestCode, int resultCode, Intent intent);
}
