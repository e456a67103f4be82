package com.talnodex.appleapplock.launcher;

import com.talnodex.appleapplock.AppConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests a path of the app's server on the calling thread and hands the status code and body to
 * the callback: onSuccess for a 2xx or 3xx answer, onFailure for an error answer or a failed
 * request (code -1).
 */
public class ApiClient {

    public interface ResponseCallback {
        void onSuccess(int code, String response);

        void onFailure(int code, String response);
    }

    // params is the url-encoded form sent as the body when post is true
    public static void request(String params, String path, boolean post, ResponseCallback callback) {
        int code;
        String body;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppConstants.serverUrl + path).openConnection();
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("utf-8"));
                out.close();
            }
            code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            StringBuilder sb = new StringBuilder();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            }
            body = sb.toString();
        } catch (IOException e) {
            callback.onFailure(-1, e.toString());
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (code < 400) {
            callback.onSuccess(code, body);
        } else {
            callback.onFailure(code, body);
        }
    }
}
