/*
 * Stand-in for the face SDK's licence fetcher. Its licence server always refuses: no licence is
 * ever cached, so the managers' checkCachedLicense() stays 0.
 */
package com.megvii.licensemanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Manager {

  private final List<ILicenseManager> managers = new ArrayList<>();

  public Manager(Context context) {
  }

  public void registerLicenseManager(ILicenseManager manager) {
    managers.add(manager);
  }

  /**
   * Asks the licence server for each registered manager; the server refuses, nothing is cached.
   */
  public void takeLicenseFromNetwork(String uuid) {
  }
}
