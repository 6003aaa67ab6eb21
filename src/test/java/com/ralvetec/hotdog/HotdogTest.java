/*
 * Each test starts an Example harness and a JDK HttpServer on a free local port whose /update
 * answers a constant JSON body with a constant signature header. Tests drive HotdogBridge,
 * HttpUrlConnection, RsaUtil and ReactBundleManager against it. The bridge answers from other
 * threads, so awaitAnswer polls while idling the main looper. The server is stopped after each
 * test.
 */
package com.ralvetec.hotdog;

import android.os.Looper;
import android.util.Base64;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.jalrarix.example.Example;
import com.ralvetec.hotdog.bridge.HotdogBridge;
import com.ralvetec.hotdog.bundle.ReactBundleManager;
import com.ralvetec.hotdog.remote.http.HttpUrlConnection;
import com.ralvetec.hotdog.remote.model.DownloadResponse;
import com.ralvetec.hotdog.utils.CommonUtils;
import com.ralvetec.hotdog.utils.RsaUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotdogTest {

  /**
   * Served as the body of every /update request and hashed in the RSA test.
   */
  private static final byte[] BODY = "{\"version\":\"2\",\"bundle_url\":\"b\"}".getBytes(StandardCharsets.UTF_8);

  private final Example host = new Example();
  private final List<Object[]> answers = new ArrayList<>();
  private HttpServer server;
  private String url;

  @Before
  public void start() throws Exception {
    host.start();
    // Port 0 lets the system pick a free port, read back below.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Serves /update and paths under it; other paths, such as /missing, get 404 from the server.
    server.createContext("/update", exchange -> {
      // A constant value that HotdogBridge refuses, as both bridge tests expect.
      exchange.getResponseHeaders().add("signature", "c2lnbg==");
      // The exact length lets the client see the total, so progress reaches 100.
      exchange.sendResponseHeaders(200, BODY.length);
      exchange.getResponseBody().write(BODY);
      exchange.close();
    });
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stop() {
    // Delay 0 frees the port at once.
    server.stop(0);
  }

  private HotdogBridge bridge() {
    return (HotdogBridge) host.modules.get("MXHotdogSDK");
  }

  private ReadableMap awaitAnswer() throws InterruptedException {
    // Up to 500 × 10 ms, about 5 s, running posted main-looper work each turn.
    for (int i = 0; i < 500 && answers.isEmpty(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(1, answers.size());
    return (ReadableMap) answers.get(0)[0];
  }

  /**
   * One entry named as given with content "bundle", which a later assert reads back.
   */
  private static byte[] zip(String name) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(bytes)) {
      out.putNextEntry(new ZipEntry(name));
      out.write("bundle".getBytes(StandardCharsets.UTF_8));
    }
    return bytes.toByteArray();
  }

  @Test
  public void checkUpdateRefusesAnAnswerThatFailsVerification() throws Exception {
    bridge().checkUpdate(JavaOnlyMap.of("url", url + "/update"), Example.printer("checkUpdate", answers));
    // checkUpdate reports under "err", downloadBundle under "error".
    assertEquals("Signature verification failed", awaitAnswer().getString("err"));
  }

  @Test
  public void downloadBundleReportsProgressThenRefusesTheUnverifiedZip() throws Exception {
    JavaOnlyMap options = JavaOnlyMap.of("bundle_url", url + "/update", "reload_type", "1", "version", "2");
    bridge().downloadBundle(options, Example.printer("downloadBundle", answers));
    assertEquals("Signature verification failed", awaitAnswer().getString("error"));
    // The last recorded JS call is the progress event at 100, and it must carry a Float to equal
    // 100f.
    Object[] last = host.events.get(host.events.size() - 1);
    assertEquals("MXHotUpdateProgress", last[0]);
    assertEquals(100f, last[1]);
    // The refused zip is not put in use.
    assertNull(Hotdog.getJSBundleFile());

    answers.clear();
    // Same options map, now pointing at a 404 path, which also answers with an error.
    options.putString("bundle_url", url + "/missing");
    bridge().downloadBundle(options, Example.printer("downloadBundle", answers));
    assertTrue(awaitAnswer().hasKey("error"));
  }

  @Test
  public void httpGetAndDownloadCarryBodySignatureAndProgress() {
    assertEquals(new String(BODY, StandardCharsets.UTF_8), HttpUrlConnection.getInstance().get(url + "/update").data);
    List<Float> progress = new ArrayList<>();
    // progress::add serves as the ProgressListener; the last value is 100 because the length sent
    // is exact.
    DownloadResponse response = HttpUrlConnection.getInstance().download(url + "/update", new HashMap<String, String>(), progress::add);
    assertEquals("c2lnbg==", response.signature);
    assertEquals(100f, progress.get(progress.size() - 1), 0f);
    // The 404 path gives null.
    assertNull(HttpUrlConnection.getInstance().get(url + "/missing"));
  }

  @Test
  public void rsaVerifiesOnlyTheSignedContent() throws Exception {
    KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    // What is signed and verified is the MD5 hex text of BODY in UTF-8.
    String content = CommonUtils.md5(BODY);
    Signature signature = Signature.getInstance("SHA1withRSA");
    signature.initSign(keys.getPrivate());
    signature.update(content.getBytes(StandardCharsets.UTF_8));
    String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    assertTrue(RsaUtil.verify(content, sign, publicKey, "utf-8"));
    // A different digest fails against the same signature.
    assertFalse(RsaUtil.verify(CommonUtils.md5("tampered"), sign, publicKey, "utf-8"));
  }

  @Test
  public void savedBundleIsPutInUseNowOrAtTheNextStart() throws Exception {
    List<Object[]> versions = new ArrayList<>();
    bridge().getBundleVersion(Example.printer("getBundleVersion", versions));
    // No bundle version and no bundle file before anything is saved.
    assertNull(versions.get(0)[0]);
    assertNull(Hotdog.getJSBundleFile());
    // A zip without index.android.bundle is refused.
    assertFalse(ReactBundleManager.getInstance().saveBundleZip(zip("other.js")));

    // reload later: what was downloaded waits for the next start
    assertTrue(ReactBundleManager.getInstance().saveBundleZip(zip("index.android.bundle")));
    // saveBundleZip doesn't set the pending version, so the test stores it.
    HotdogManager.getInstance().getProfile().edit().putString("key_cache_bundle_version", "2").apply();
    // "0" leaves the bundle waiting.
    ReactBundleManager.getInstance().applyReload("0");
    assertNull(Hotdog.getJSBundleFile());
    // Starting again acts as the next app start, after which the JS bundle file is the promoted
    // one.
    host.start();
    assertEquals("bundle", new String(Files.readAllBytes(Paths.get(Hotdog.getJSBundleFile())), StandardCharsets.UTF_8));

    // reload now
    assertTrue(ReactBundleManager.getInstance().saveBundleZip(zip("index.android.bundle")));
    HotdogManager.getInstance().getProfile().edit().putString("key_cache_bundle_version", "3").apply();
    // "1" puts it in use now, and the version moves with it.
    ReactBundleManager.getInstance().applyReload("1");
    bridge().getBundleVersion(Example.printer("getBundleVersion", versions));
    assertEquals("3", versions.get(1)[0]);
  }
}
