/*
 * Both ReactNativeHost and the Example harness call createNativeModules, and each call builds new
 * module instances bound to the context it is given; no native views are offered.
 */
package com.jalrarix.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.ralvetec.hotdog.bridge.HotdogBridge;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands React Native the app's native modules.
 */
public class JalrarixPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // BridgeJobsTest expects exactly these five, under the names PDFViewer, ZhimaSDKBridge,
    // MoxieSDKBridge, FaceSDKBridge and MXHotdogSDK.
    return Arrays.<NativeModule>asList(new PDFBridge(reactContext), new ZhimaSDKBridge(reactContext),
      new MoxieSDKBridge(reactContext), new FaceSDKBridge(reactContext), new HotdogBridge(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
