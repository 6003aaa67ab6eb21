/*
 * Stand-in for the face SDK's page (a device camera flow that can't run here): a plain activity.
 */
package com.megvii.livenesslib;

import android.app.Activity;

public class LivenessActivity extends Activity {
}
