/*
 * Stand-in for the face SDK's licence manager type (the real SDK and its licence server can't be
 * had here).
 */
package com.megvii.licensemanager;

public interface ILicenseManager {
  /**
   * Seconds left on the cached licence; 0 when none is cached.
   */
  long checkCachedLicense();
}
