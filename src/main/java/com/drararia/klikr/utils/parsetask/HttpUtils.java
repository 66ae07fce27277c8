/*
 * Fetches a URL with a blocking GET and returns the whole body read as UTF-8 text. Any failure,
 * including a status other than 200, yields an empty string, so callers cannot tell an empty body
 * from an error.
 */
package com.drararia.klikr.utils.parsetask;

import com.pelsanix.bluetoothlib.util.KLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests. They block, so call them off the UI thread.
 */
public class HttpUtils {
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Returns the response body, or "" when the request fails or the status is not 200.
     */
    public static String sendGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request and waits for the reply's status.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                KLog.d("sendGet " + url + " status = " + connection.getResponseCode());
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            KLog.d("sendGet " + url + " failed: " + e);
            return "";
        } finally {
            // Runs on every path, including the early return for a bad status, so the connection
            // is released each time.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
