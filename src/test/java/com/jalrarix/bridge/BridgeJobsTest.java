/*
 * Each test gets a fresh Example started in @Before, takes a module by its React name and calls it
 * with a printer callback into answers. A result then comes either from runStartedPages, which
 * runs the started page, or from host.context.onActivityResult with a chosen request code and
 * Intent, which reaches the module's listener directly. answer() insists on exactly one callback
 * and reads its first argument as a map.
 */
package com.jalrarix.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.jalrarix.activity.PDFViewerActivity;
import com.jalrarix.example.Example;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {

  /**
   * JUnit builds a new instance per test, so each test has its own harness and empty answers.
   */
  private final Example host = new Example();
  private final List<Object[]> answers = new ArrayList<>();

  @Before
  public void start() {
    host.start();
  }

  private ReadableMap answer() {
    assertEquals(1, answers.size());
    return (ReadableMap) answers.get(0)[0];
  }

  @Test
  public void packageHandsReactNativeTheFiveModules() {
    assertEquals(5, host.modules.size());
    for (String name : new String[]{"PDFViewer", "ZhimaSDKBridge", "MoxieSDKBridge", "FaceSDKBridge", "MXHotdogSDK"}) {
      assertNotNull(name, host.modules.get(name));
    }
  }

  @Test
  public void pdfViewerShowsEveryPageUnderItsTitle() throws Exception {
    PDFBridge pdf = (PDFBridge) host.modules.get("PDFViewer");
    pdf.open(JavaOnlyMap.of("data", ""), Example.printer("open", answers));
    assertNull(shadowOf(host.activity).getNextStartedActivity());

    pdf.open(JavaOnlyMap.of("data", Example.pdf(2), "docName", "a.pdf"), Example.printer("open", answers));
    // Running the page sends its result, the docName, back to the open callback.
    PDFViewerActivity viewer = (PDFViewerActivity) host.runStartedPages().get(0);
    assertEquals("a.pdf", viewer.getTitle());
    // The content frame holds the ScrollView, whose LinearLayout holds one ImageView per page, so
    // Example.pdf(2) gives 2.
    ScrollView scroll = (ScrollView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(2, ((LinearLayout) scroll.getChildAt(0)).getChildCount());
    assertTrue(new File(viewer.getCacheDir(), "a.pdf").isFile());
    assertEquals("a.pdf", answers.get(0)[0]);
  }

  @Test
  public void creditAuthorizationAnswersOnceWithItsOutcome() throws Exception {
    ZhimaSDKBridge zhima = (ZhimaSDKBridge) host.modules.get("ZhimaSDKBridge");
    zhima.startZhimaSDK(JavaOnlyMap.of("sign", "s", "params", "p", "appId", "a"), Example.printer("zhima", answers));
    host.runStartedPages();
    // The answer carries the params and sign that were passed in.
    assertEquals("p", answer().getString("params"));
    assertEquals("s", answer().getString("sign"));

    answers.clear();
    zhima.startZhimaSDK(JavaOnlyMap.of("sign", "s", "params", "p", "appId", "a"), Example.printer("zhima", answers));
    ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
    // A result for another request code is ignored.
    host.context.onActivityResult(host.activity, started.requestCode + 1, Activity.RESULT_OK, new Intent());
    assertTrue(answers.isEmpty());
    // Of a cancel with null data and an unknown code 7, exactly one answer arrives, with result
    // "error".
    host.context.onActivityResult(host.activity, started.requestCode, Activity.RESULT_CANCELED, null);
    host.context.onActivityResult(host.activity, started.requestCode, 7, new Intent().putExtra("k", "v"));
    assertEquals("error", answer().getString("result"));
  }

  @Test
  public void taskPageResultComesBackAsMap() throws Exception {
    MoxieSDKBridge moxie = (MoxieSDKBridge) host.modules.get("MoxieSDKBridge");
    // "zhixing" comes back as "zhixingcourt", with code 1 and a task ID from the page.
    moxie.startMoxieSDK(JavaOnlyMap.of("userid", "u", "apikey", "k", "taskType", "zhixing"), Example.printer("moxie", answers));
    host.runStartedPages();
    assertEquals("zhixingcourt", answer().getString("taskType"));
    assertEquals(1, answer().getInt("code"));
    assertNotNull(answer().getString("taskId"));

    answers.clear();
    moxie.startMoxieSDK(JavaOnlyMap.of("userid", "u", "apikey", "k", "taskType", "x"), Example.printer("moxie", answers));
    String result = new JSONObject().put("code", -1).put("taskType", "ONLINEBANK").put("taskId", "t")
      .put("searchId", "s").put("message", "m").toString();
    // Request code 0 is the one this module answers to; taskType ONLINEBANK in the JSON result
    // comes back as "bank".
    host.context.onActivityResult(host.activity, 0, Activity.RESULT_OK, new Intent().putExtra("result", result));
    assertEquals("bank", answer().getString("taskType"));
  }

  @Test
  public void subChannelComesFromTheApk() throws Exception {
    MoxieSDKBridge moxie = (MoxieSDKBridge) host.modules.get("MoxieSDKBridge");
    String apk = RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir;
    // The channel comes from the APK at sourceDir: none gives "android", a channel JSON gives
    // "android_" plus its channel.
    RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk(null);
    moxie.getSubChannel(Example.printer("channel", answers));
    RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk("{\"channel\":\"store\"}");
    moxie.getSubChannel(Example.printer("channel", answers));
    // Restored before the asserts, so a failed assert still leaves the real path.
    RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk;
    assertEquals("android", answers.get(0)[0]);
    assertEquals("android_store", answers.get(1)[0]);
  }

  /** A small APK, with an APK Signing Block that carries the channel JSON when it is given. */
  private static String apk(String channel) throws Exception {
    // One entry and no zip comment, so the end-of-central-directory record is exactly the last 22
    // bytes.
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(zip)) {
      out.putNextEntry(new ZipEntry("classes.dex"));
      out.write(1);
    }
    byte[] bytes = zip.toByteArray();
    // slice shares bytes, so the putInt below rewrites the record inside bytes.
    ByteBuffer eocd = ByteBuffer.wrap(bytes, bytes.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
    // Offset 16 of that record holds where the central directory starts.
    int centralDir = eocd.getInt(16);
    byte[] block = new byte[0];
    if (channel != null) {
      byte[] value = channel.getBytes(StandardCharsets.UTF_8);
      // Layout: size, one ID-value pair (its length, the ID, the value), size again, then the
      // 16-byte magic; size counts all after the first size field. For {"channel":"store"}, 19
      // bytes, size is 12 + 19 + 24 = 55 and the block 63 bytes.
      ByteBuffer b = ByteBuffer.allocate(8 + 12 + value.length + 24).order(ByteOrder.LITTLE_ENDIAN);
      long size = 12 + value.length + 24;
      b.putLong(size).putLong(4 + value.length).putInt(0x71777777).put(value).putLong(size);
      b.put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
      block = b.array();
      // The block goes right before the central directory, so that offset grows by the block's
      // length; readers find the block just before it.
      eocd.putInt(16, centralDir + block.length);
    }
    File file = File.createTempFile("app", ".apk");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // Entries, then the block, then the central directory and the patched record.
      out.write(bytes, 0, centralDir);
      out.write(block);
      out.write(bytes, centralDir, bytes.length - centralDir);
    }
    return file.getPath();
  }

  @Test
  public void fingerprintGivesTheDeviceValues() {
    ((MoxieSDKBridge) host.modules.get("MoxieSDKBridge")).getFingerprint(Example.printer("fp", answers));
    // The first argument is 1, the second a map of device values.
    assertEquals(1, answers.get(0)[0]);
    ReadableMap values = (ReadableMap) answers.get(0)[1];
    // Robolectric's Build.MODEL is "robolectric".
    assertEquals("robolectric", values.getString("model"));
    assertEquals(64, values.getString("fingerPrint").length());
    assertTrue(values.hasKey("nBasestaion"));
  }

  @Test
  public void faceAndIdCardStopAtTheRefusedLicence() throws Exception {
    FaceSDKBridge face = (FaceSDKBridge) host.modules.get("FaceSDKBridge");
    // Both calls show a toast and start nothing, and no callback is called.
    face.startFaceSDK(new JavaOnlyMap(), Example.printer("face", answers));
    awaitToast();
    face.startIDCardSDK(JavaOnlyMap.of("side", "front"), Example.printer("face", answers));
    awaitToast();
    assertNull(shadowOf(host.activity).getNextStartedActivity());
    assertTrue(answers.isEmpty());
  }

  private void awaitToast() throws InterruptedException {
    // Only toasts shown after the reset count.
    ShadowToast.reset();
    // Polls up to 500 × 10 ms, idling the main looper each turn so work posted from other threads
    // runs.
    for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertNotNull(ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void faceResultsBecomeMaps() {
    FaceSDKBridge face = (FaceSDKBridge) host.modules.get("FaceSDKBridge");
    face.startFaceSDK(new JavaOnlyMap(), Example.printer("face", answers));
    String result = "{\"result\":\"ok\",\"delta\":\"d\"}";
    // Request code 100 is the face page's; result "ok" becomes checkOK "1" and delta is copied.
    host.context.onActivityResult(host.activity, 100, Activity.RESULT_OK, new Intent().putExtra("result", result));
    assertEquals("1", answer().getString("checkOK"));
    assertEquals("d", answer().getString("delta"));

    answers.clear();
    face.startFaceSDK(new JavaOnlyMap(), Example.printer("face", answers));
    host.context.onActivityResult(host.activity, 100, Activity.RESULT_CANCELED, new Intent());
    assertEquals("0", answer().getString("checkOK"));

    answers.clear();
    face.startIDCardSDK(JavaOnlyMap.of("side", "front"), Example.printer("card", answers));
    // 1011 is the ID card page's code; the image bytes 1, 2, 3 come back as Base64 "AQID", and
    // side "front" becomes 0.
    host.context.onActivityResult(host.activity, 1011, Activity.RESULT_OK, new Intent().putExtra("idcardImg", new byte[]{1, 2, 3}));
    assertEquals("AQID", answer().getString("image"));
    assertEquals(0, answer().getInt("side"));

    answers.clear();
    face.startIDCardSDK(JavaOnlyMap.of("side", "back"), Example.printer("card", answers));
    // A cancelled ID card gives result "error".
    host.context.onActivityResult(host.activity, 1011, Activity.RESULT_CANCELED, new Intent());
    assertEquals("error", answer().getString("result"));
  }
}
