/*
 * Stand-in for React Native's native side that the JVM cannot load: Arguments' maps and arrays are
 * JNI objects on a device; under Robolectric they are React Native's Java-only ones.
 */
package com.jalrarix.shadows;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Arguments.class)
public class ShadowArguments {

  @Implementation
  protected static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  @Implementation
  protected static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
