/*
 * Fetches a URL with a GET and returns the status code and the body as text in an HttpResult.
 * Every failure becomes one result code instead of an exception.
 */
package com.selnelor.dv.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET; the camera's CGI and the firmware server are both reached through it.
 */
public class HttpProxy {
    private static final String TAG = "HttpProxy";
    /**
     * Both timeouts are in milliseconds: 3 s to connect and 6 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 6000;

    /**
     * Never returns null: statusCode is the server's HTTP status with its body as content, or
     * HttpResult.HTTP_EXCEPTION when there is no answer.
     */
    public static HttpResult doHttpGetForContent(String url) {
        HttpResult result = new HttpResult();
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            result.statusCode = con.getResponseCode();
            // For codes of 400 and up the body comes from the error stream, which can be null;
            // content is then an empty string, not null. For example, a 404 with a body gives
            // statusCode 404 and that body.
            InputStream in = result.statusCode < 400 ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
            }
            // The body is always decoded as UTF-8, whatever charset the server names.
            result.content = out.toString("UTF-8");
        } catch (Exception e) {
            Log.d(TAG, url + ": " + e);
            result.statusCode = HttpResult.HTTP_EXCEPTION;
            result.content = null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }
}
