/*
 * Stand-in for the face SDK's licence manager: no licence is ever cached (its server refuses).
 */
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {

  public IDCardQualityLicenseManager(Context context) {
  }

  @Override
  public long checkCachedLicense() {
    return 0;
  }
}
