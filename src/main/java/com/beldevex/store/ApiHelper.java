/*
 * Fetches the store catalogue as a JSON array over HTTP and turns each object into an App. The
 * work runs on a new thread started by every loadApps call. The result reaches ApiCallback on the
 * main looper through mainHandler: either the full list or a single error message, never both. The
 * address is read from the system property store.api at call time, so a value set before a call
 * takes effect for that call.
 */
package com.beldevex.store;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表接口：在后台线程取回商店目录，回调在主线程执行
 */
public class ApiHelper {

    // 目录地址，可用系统属性 store.api 指定
    private static final String DEFAULT_API_URL = "http://127.0.0.1:8080/apps.json";

    /**
     * Bound to the main looper so that both callbacks can update views directly.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ApiCallback {
        void onSuccess(List<App> apps);
        void onError(String error);
    }

    public void loadApps(ApiCallback callback) {
        String apiUrl = System.getProperty("store.api", DEFAULT_API_URL);
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                int code = conn.getResponseCode();
                // Any status other than 200 becomes an IOException, so onError receives text such
                // as "HTTP 404".
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                }
                conn.disconnect();

                // JSON 数组，每个对象的键即 App 的字段
                JSONArray array = new JSONArray(body.toString("UTF-8"));
                List<App> apps = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Keys missing from an object become empty strings, so {} gives an App whose
                    // name, download URL, icon and size are all "".
                    apps.add(new App(obj.optString("name", ""), obj.optString("url_down", ""),
                            obj.optString("ico", ""), obj.optString("size", "")));
                }
                // The list is built completely on the worker thread before it is posted, so the
                // callback never sees a list that is still growing.
                mainHandler.post(() -> callback.onSuccess(apps));
            } catch (Exception e) {
                // Some exceptions carry no message; toString then supplies at least the exception
                // class name.
                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                mainHandler.post(() -> callback.onError(message));
            }
        }).start();
    }
}
