/*
 * Stand-in for the face SDK's licence manager: no licence is ever cached (its server refuses).
 */
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {

  public LivenessLicenseManager(Context context) {
  }

  @Override
  public long checkCachedLicense() {
    return 0;
  }
}
