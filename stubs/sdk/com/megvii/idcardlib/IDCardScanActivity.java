/*
 * Stand-in for the face SDK's page (a device camera flow that can't run here): a plain activity.
 */
package com.megvii.idcardlib;

import android.app.Activity;

public class IDCardScanActivity extends Activity {
}
