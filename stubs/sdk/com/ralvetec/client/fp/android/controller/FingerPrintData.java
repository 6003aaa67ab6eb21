/*
 * Stand-in for the data-import SDK's fingerprint result: the device's source values and their hash.
 */
package com.ralvetec.client.fp.android.controller;

import java.util.Map;

public class FingerPrintData {

  private final String fingerPrint;
  private final Map<String, String> sourceMap;

  public FingerPrintData(String fingerPrint, Map<String, String> sourceMap) {
    this.fingerPrint = fingerPrint;
    this.sourceMap = sourceMap;
  }

  public String getFingerPrint() {
    return fingerPrint;
  }

  public Map<String, String> getSourceMap() {
    return sourceMap;
  }
}
