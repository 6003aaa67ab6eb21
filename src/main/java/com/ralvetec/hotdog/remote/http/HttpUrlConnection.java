/*
 * One shared instance with no state. get runs download with no headers and no listener, then turns
 * the body into UTF-8 text. download sets timeouts and headers, reads the whole body into memory
 * while reporting progress, and takes the signature header; its connection is always disconnected
 * in finally.
 */
package com.ralvetec.hotdog.remote.http;

import com.ralvetec.hotdog.remote.model.BaseResponse;
import com.ralvetec.hotdog.remote.model.DownloadResponse;
import com.ralvetec.hotdog.utils.ErrorHandle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * GET requests of the update server. Both answers carry their signature in the "signature" header;
 * a failed request gives null.
 */
public class HttpUrlConnection
{
    private static final String TAG = "HttpUrlConnection";
    private static final HttpUrlConnection instance = new HttpUrlConnection();

    public interface ProgressListener
    {
        void onProgress(float percent);
    }

    public static HttpUrlConnection getInstance()
    {
        return instance;
    }

    public BaseResponse get(String url)
    {
        DownloadResponse download = download(url, new HashMap<String, String>(), null);
        if (download == null)
            return null;
        BaseResponse response = new BaseResponse();
        response.signature = download.signature;
        response.data = new String(download.content, StandardCharsets.UTF_8);
        return response;
    }

    /**
     * Reads the whole body, telling the listener the percent done when the length is known.
     */
    public DownloadResponse download(String url, HashMap<String, String> headers, ProgressListener listener)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connects within 15 s and waits at most 30 s per read; a timeout is caught below and
            // gives null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            // Any other code, such as the 404 HotdogTest gets for /missing, gives null without
            // reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            // -1 when the server sends no length, which turns progress reports off.
            long total = connection.getContentLengthLong();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream())
            {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                {
                    out.write(buffer, 0, n);
                    // Percent of bytes so far: 8192 of 32768 gives 25, and when the length is
                    // exact the last report is 100.
                    if (listener != null && total > 0)
                        listener.onProgress(out.size() * 100f / total);
                }
            }
            DownloadResponse response = new DownloadResponse();
            // Null when the header is absent; the content is still returned.
            response.signature = connection.getHeaderField("signature");
            response.content = out.toByteArray();
            return response;
        } catch (Exception e)
        {
            // Bad URLs, I/O errors and timeouts all end here: logged, then null.
            ErrorHandle.handle(TAG, e);
            return null;
        } finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }
}
