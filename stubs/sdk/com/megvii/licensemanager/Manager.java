/*
 * Stand-in for the face SDK's licence fetcher. Its licence server always refuses: no licence is
 * ever cached, so the managers' checkCachedLicense() stays 0.
 */
package com.megvii.licensemanager;

import android.content.Context;

public class Manager {

  public Manager(Context context) {
  }

  public void registerLicenseManager(ILicenseManager manager) {
  }

  /**
   * The licence server refuses every request: nothing is cached for any registered manager.
   */
  public void takeLicenseFromNetwork(String uuid) {
  }
}
