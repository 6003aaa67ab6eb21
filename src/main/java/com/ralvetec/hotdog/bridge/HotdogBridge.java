/*
 * Exposes hot-update operations to JavaScript as a React Native module. checkUpdate fetches update
 * metadata and accepts it only after an RSA check over an MD5 digest of its key-sorted fields.
 * downloadBundle fetches a bundle archive, streams progress as device events, verifies its
 * signature, and hands it to ReactBundleManager to save and reload. Network work runs on new
 * threads, while callbacks, events and bundle saving are posted to the UI thread. Stored values go
 * through HotdogManager's profile, so Hotdog.init must have run first.
 */
package com.ralvetec.hotdog.bridge;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralvetec.hotdog.HotdogManager;
import com.ralvetec.hotdog.R;
import com.ralvetec.hotdog.bundle.ReactBundleManager;
import com.ralvetec.hotdog.proguard.NotProguard;
import com.ralvetec.hotdog.remote.http.HttpUrlConnection;
import com.ralvetec.hotdog.remote.model.BaseResponse;
import com.ralvetec.hotdog.remote.model.DownloadResponse;
import com.ralvetec.hotdog.utils.CommonUtils;
import com.ralvetec.hotdog.utils.ErrorHandle;
import com.ralvetec.hotdog.utils.RsaUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotdogBridge extends ReactContextBaseJavaModule
{
    private final String TAG = "HotdogBridge";

    /**
     * Kept so that worker threads can reach string resources and the JS event emitter.
     */
    ReactApplicationContext mReactContext;
    /**
     * Read and written only inside runnables posted to the UI thread, so progress comparisons
     * never race.
     */
    float oldPercent = 0;    //最后一次回调下载的进度

    public HotdogBridge(ReactApplicationContext reactContext)
    {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    @Override
    public String getName()
    {
        // Name under which JavaScript finds this module in NativeModules.
        return "MXHotdogSDK";
    }

    /**
     * 给map按照key的字母顺序升序组装字符串
     *
     * @param json json数据
     */
    private String getSortedContent(String json)
    {
        // Empty or null input, or unparsable JSON, yields "", which signatureVerify treats as a
        // failed check.
        if (!TextUtils.isEmpty(json))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(json);
                StringBuilder builder = new StringBuilder();
                Iterator<String> keys = jsonObject.keys();
                List<String> keyList = new ArrayList<>();
                while (keys.hasNext())
                    keyList.add(keys.next());

                // Keys are sorted so the digest does not depend on server field order. For
                // example, {"b":"2","a":"1"} becomes "a1b2": each key is followed directly by its
                // value, with no separators.
                Collections.sort(keyList);
                for (String key : keyList)
                {
                    builder.append(key);
                    // getString turns numbers and nested values into their text forms, so
                    // non-string fields still join the signed content.
                    builder.append(jsonObject.getString(key));
                }

                return builder.toString();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return "";
    }


    /**
     * 消息回调
     *
     * @param callback 回调方法
     * @param params   回传参数
     */
    final void postCallback(final Callback callback, final WritableMap params)
    {
        // A null callback or params silently drops the result instead of throwing.
        if (callback != null && params != null)
        {
            // Invocation is posted to the UI thread because callers run on worker threads. A React
            // Native callback may be invoked only once, which each path below respects.
            UiThreadUtil.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.invoke(params);
                }
            });
        }
    }

    /**
     * 通知前端发送事件
     */
    final void sendEvent(final float percent)
    {
        try
        {
            // Progress arrives from the download thread and is posted to the UI thread. The emit
            // happens there, after the context null check.
            UiThreadUtil.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mReactContext != null)
                    {
                        // Skips repeats, so a run of identical percentages produces a single
                        // MXHotUpdateProgress event.
                        if (oldPercent != percent)
                        {
                            mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("MXHotUpdateProgress", percent);
                            oldPercent = percent;
                        }
                    }
                }
            });
        } catch (Exception e)
        {
            ErrorHandle.handle(TAG, e);
        }
    }

    /**
     * 判断服务器返回的json数据完整性
     */
    final boolean signatureVerify(BaseResponse baseResponse) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException
    {
        // A missing response or empty signature fails at once, without touching the key.
        if (baseResponse != null && !TextUtils.isEmpty(baseResponse.signature))
        {
            // The cast requires data to be a String. checkUpdate checks this with instanceof
            // before calling here.
            String content = getSortedContent((String) baseResponse.data);
            if (!TextUtils.isEmpty(content))
            {
                String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCV9NVtntbHbRwoP0WkSsGHCc4Hy5aj84BCfoGg+go/7gJ0AGdrDdSnRDVKsVAaeVSGlI2tzxV34vQobu+RCAMn3Q1KtbSiFxqgaSVUw/5ETCt7CtN5/hbzXumQHNzcns9YQh2pvMvp6F2d+U5vmGgUhQxY0mdFIhkHzYB6jTPg3QIDAQAB";
                // The RSA signature is checked against the MD5 digest of the sorted content, not
                // against the raw JSON text.
                return RsaUtil.verify(CommonUtils.md5(content), baseResponse.signature, publicKey, "utf-8");
            }
        }
        return false;
    }

    /**
     * 校验下载的文件是否完整
     *
     * @param content   文件内容
     * @param signature 签名
     * @return 是否通过签名校验
     */
    final boolean verifyBundle(byte[] content, String signature) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException
    {
        String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCV9NVtntbHbRwoP0WkSsGHCc4Hy5aj84BCfoGg+go/7gJ0AGdrDdSnRDVKsVAaeVSGlI2tzxV34vQobu+RCAMn3Q1KtbSiFxqgaSVUw/5ETCt7CtN5/hbzXumQHNzcns9YQh2pvMvp6F2d+U5vmGgUhQxY0mdFIhkHzYB6jTPg3QIDAQAB";
        // The bundle digest is taken over the exact downloaded bytes, so any byte change makes
        // verification return false.
        return RsaUtil.verify(CommonUtils.md5(content), signature, publicKey, "utf-8");
    }


    @ReactMethod
    @NotProguard
    public void checkUpdate(ReadableMap options, final Callback callback)
    {
        if (options != null)
        {
            // Only the "url" option is read; other option keys are ignored.
            final String bundleUrl = options.getString("url");
            try
            {
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BaseResponse baseResponse = HttpUrlConnection.getInstance().get(bundleUrl);
                        WritableMap params = Arguments.createMap();
                        try
                        {
                            // The conditions short-circuit in order. The type and emptiness checks
                            // guard the String cast inside signatureVerify, and verification
                            // happens before the data is parsed or returned.
                            if (baseResponse != null && (baseResponse.data instanceof String) && !TextUtils.isEmpty((String) baseResponse.data) && signatureVerify(baseResponse))
                            {
                                JSONObject data = new JSONObject((String) baseResponse.data);
                                // The server's own "error" field is passed through as err.
                                // Otherwise the whole verified object goes back as a JSON string
                                // under data.
                                if (data.has("error"))
                                {
                                    params.putString("err", data.getString("error"));
                                    postCallback(callback, params);
                                } else
                                {
                                    params.putString("data", data.toString());
                                    postCallback(callback, params);
                                }
                            } else
                            {
                                // Missing data and failed verification both report the same
                                // resource message under err.
                                params.putString("err", mReactContext.getString(R.string.hot_dog_signature_verify_fail));
                                postCallback(callback, params);
                            }
                        } catch (Exception e)
                        {
                            // Parse errors and crypto exceptions reach JavaScript as the same
                            // verification-failure message, so the callback always fires once.
                            ErrorHandle.handle(TAG, e);
                            params.putString("err", mReactContext.getString(R.string.hot_dog_signature_verify_fail));
                            postCallback(callback, params);
                        }
                    }
                });
                thread.start();
            } catch (Exception e)
            {
                ErrorHandle.handle(TAG, e);
            }
        }
    }

    @ReactMethod
    @NotProguard
    public void downloadBundle(ReadableMap options, final Callback callback)
    {
        if (options != null)
        {
            try
            {
                // A missing key makes getString throw before the thread starts. The outer catch
                // then logs it, and the callback is never invoked.
                final String bundleUrl = options.getString("bundle_url");
                final String reloadType = options.getString("reload_type");
                final String version = options.getString("version");

                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        WritableMap params = Arguments.createMap();
                        try
                        {
                            final DownloadResponse response = HttpUrlConnection.getInstance().download(bundleUrl, new HashMap<String, String>(), new HttpUrlConnection.ProgressListener()
                            {
                                @Override
                                public void onProgress(float percent)
                                {
                                    // Each progress tick goes to sendEvent, which removes
                                    // duplicates on the UI thread.
                                    sendEvent(percent);
                                }
                            });
                            // Content and signature must both be present, and the signature must
                            // verify, before anything is written.
                            if (response != null && response.content != null && !TextUtils.isEmpty(response.signature) && verifyBundle(response.content, response.signature))
                            {
                                // Saving and reloading run on the UI thread, and the callback is
                                // queued from there after the reload request.
                                UiThreadUtil.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (ReactBundleManager.getInstance().saveBundleZip(response.content))
                                        {
                                            // The reload type and version are stored only after
                                            // saveBundleZip succeeds, so a failed save leaves the
                                            // previous values in place.
                                            HotdogManager.getInstance().getProfile().edit().putString("key_reload_type", reloadType).apply();
                                            HotdogManager.getInstance().getProfile().edit().putString("key_cache_bundle_version", version).apply();
                                            ReactBundleManager.getInstance().applyReload(reloadType);
                                        } else
                                        {
                                            params.putString("error", mReactContext.getString(R.string.hot_dog_signature_verify_fail));
                                        }
                                        // On success params is still an empty map, so JavaScript
                                        // tells success from failure by the absence of "error".
                                        postCallback(callback, params);
                                    }
                                });
                            } else
                            {
                                params.putString("error", mReactContext.getString(R.string.hot_dog_signature_verify_fail));
                                postCallback(callback, params);
                            }
                        } catch (Exception e)
                        {
                            ErrorHandle.handle(TAG, e);
                            // Any download or verification exception reports the
                            // verification-failure message under "error".
                            params.putString("error", mReactContext.getString(R.string.hot_dog_signature_verify_fail));
                            postCallback(callback, params);
                        }
                    }
                });
                thread.start();
            } catch (Exception e)
            {
                ErrorHandle.handle(TAG, e);
            }
        }
    }

    @ReactMethod
    @NotProguard
    public void getBundleVersion(final Callback callback)
    {
        // Reads "key_bundle_version" from the profile, returning null if it was never stored. The
        // callback must not be null.
        callback.invoke(HotdogManager.getInstance().getProfile().getString("key_bundle_version", null));
    }

}
