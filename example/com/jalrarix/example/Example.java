/*
 * Plays React Native's part for the native modules in Robolectric tests: start builds the host, a
 * context whose JS modules record every call into events, a resumed host activity, and the module
 * map keyed by getName. Tests then call module methods with printer callbacks that collect
 * answers. runStartedPages builds each activity those calls started and feeds its result back
 * through context.onActivityResult, which is how the modules' result listeners are reached. start
 * must run first; calling it again rebuilds this state, keeps events, and overwrites modules by
 * name.
 */
package com.jalrarix.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.jalrarix.bridge.JalrarixPackage;
import com.jalrarix.bridge.MoxieSDKBridge;
import com.jalrarix.bridge.PDFBridge;
import com.jalrarix.bridge.ZhimaSDKBridge;
import com.ralvetec.hotdog.Hotdog;
import com.ralvetec.hotdog.bridge.HotdogBridge;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does React Native's part for the project's modules, under Robolectric: the app's host and start,
 * a React context with a running activity, the modules from the package, and the calls JS makes.
 * The host hands the started pages' results back through the context, as React Native does.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  /**
   * Argument arrays of every JS module call, in order; an event emitted through the device event
   * emitter lands here as [eventName, payload], which HotdogTest reads from the end.
   */
  public final List<Object[]> events = new ArrayList<>();
  /**
   * Resumed into the context, so pages the modules start are recorded on this activity's shadow.
   */
  public Activity activity;
  public ReactApplicationContext context;
  public Map<String, NativeModule> modules = new HashMap<>();

  /** The app's start and its React host, then the modules as React Native creates them. */
  public Example start() {
    Application app = RuntimeEnvironment.getApplication();
    ReactNativeHost host = new ReactNativeHost(app) {
      @Override
      public boolean getUseDeveloperSupport() {
        return false;
      }

      @Override
      protected List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(new JalrarixPackage());
      }

      @Override
      protected String getJSBundleFile() {
        // HotdogTest expects null here until a downloaded bundle is in use.
        return Hotdog.getJSBundleFile();
      }
    };
    // Running start again repeats this with a new host, which HotdogTest uses as the app's next
    // start.
    Hotdog.init(app, host);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    context = new ReactApplicationContext(app) {
      @Override
      public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        // Every JavaScriptModule interface gets a proxy that records the call's arguments and
        // returns null, so no JS runtime is needed.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
          events.add(args);
          System.out.println("event " + Arrays.toString(args));
          return null;
        }));
      }
    };
    // Makes activity the context's current activity; modules that start pages need this before
    // they are called.
    context.onHostResume(activity);
    for (NativeModule module : new JalrarixPackage().createNativeModules(context)) {
      modules.put(module.getName(), module);
    }
    return this;
  }

  /** Runs each page the modules started; a page started for a result hands it back. */
  public List<Activity> runStartedPages() throws ClassNotFoundException {
    List<Activity> pages = new ArrayList<>();
    ShadowActivity.IntentForResult started;
    // Drains the host activity's started intents in order; a plain startActivity goes through
    // startActivityForResult with code -1, so it is run but sends no result. Pages started by
    // these pages are not drained.
    while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
      // The intent needs an explicit component naming an Activity subclass.
      Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity page = Robolectric.buildActivity(type, started.intent).setup().get();
      pages.add(page);
      if (started.requestCode >= 0) {
        // Read right after setup, so only a result set during create, start or resume is seen;
        // with none, the code is RESULT_CANCELED and the data null.
        Intent data = shadowOf(page).getResultIntent();
        // A missing result Intent becomes an empty one, so listeners always get an Intent.
        context.onActivityResult(activity, started.requestCode, shadowOf(page).getResultCode(), data == null ? new Intent() : data);
      }
    }
    return pages;
  }

  /**
   * Each call appends its arguments to answers, so answers.get(0)[0] is the first value a module
   * passed back.
   */
  public static Callback printer(String name, List<Object[]> answers) {
    return args -> {
      answers.add(args);
      System.out.println(name + " -> " + Arrays.deepToString(args));
    };
  }

  /** A PDF of the given number of blank pages, as Base64. */
  public static String pdf(int pages) throws Exception {
    try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
      for (int i = 0; i < pages; i++) {
        document.addPage(new PDPage());
      }
      document.save(out);
      // One line without breaks; PDFViewerActivity decodes it with DEFAULT, which accepts this.
      return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
  }

  /**
   * Smoke run: calls each module once and prints the answers and pages, asserting nothing.
   */
  @Test
  public void run() throws Exception {
    start();
    List<Object[]> answers = new ArrayList<>();
    MoxieSDKBridge moxie = (MoxieSDKBridge) modules.get("MoxieSDKBridge");
    moxie.getSubChannel(printer("getSubChannel", answers));
    moxie.getFingerprint(printer("getFingerprint", answers));
    ((HotdogBridge) modules.get("MXHotdogSDK")).getBundleVersion(printer("getBundleVersion", answers));
    JavaOnlyMap task = JavaOnlyMap.of("userid", "user-1", "apikey", "key-1", "taskType", "shixin");
    moxie.startMoxieSDK(task, printer("startMoxieSDK", answers));
    JavaOnlyMap credit = JavaOnlyMap.of("sign", "sign-1", "params", "params-1", "appId", "app-1");
    ((ZhimaSDKBridge) modules.get("ZhimaSDKBridge")).startZhimaSDK(credit, printer("startZhimaSDK", answers));
    JavaOnlyMap document = JavaOnlyMap.of("data", pdf(2), "docName", "example.pdf", "title", "Example");
    ((PDFBridge) modules.get("PDFViewer")).open(document, printer("PDFViewer.open", answers));
    for (Activity page : runStartedPages()) {
      System.out.println("page " + page.getClass().getSimpleName() + " \"" + page.getTitle() + "\"");
    }
  }
}
