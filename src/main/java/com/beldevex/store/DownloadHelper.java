/*
 * Streams an installer file from a URL into this app's external Downloads folder and hands the
 * finished file to the system installer. download runs on its own thread and posts onProgress,
 * onComplete or onError to the main looper. formatSpeed computes the average rate since the start
 * for each progress report. installApk is called separately with the File from onComplete and
 * exposes it through the FileProvider authority "<package>.fileprovider".
 */
package com.beldevex.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 下载安装包到应用的外部下载目录，并交给系统安装器安装；回调在主线程执行
 */
public class DownloadHelper {

    /**
     * Used for the download folder, the package name in the provider authority, and starting the
     * installer.
     */
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface DownloadCallback {
        void onProgress(int progress, long downloaded, long total, String speed);
        void onComplete(File apkFile);
        void onError(String error);
    }

    public DownloadHelper(Context context) {
        this.context = context;
    }

    public void download(String url, String fileName, DownloadCallback callback) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code);
                }
                // This is -1 when the server sends no length; progress then stays 0 for the whole
                // transfer.
                long total = conn.getContentLengthLong();
                File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // The name is used as given; an existing file with that name is truncated and
                // overwritten by the FileOutputStream.
                File apkFile = new File(dir, fileName);
                long start = System.currentTimeMillis();

                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(apkFile)) {
                    byte[] buffer = new byte[8192];
                    long downloaded = 0;
                    int lastProgress = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        downloaded += n;
                        // The multiplication is done in long, so large files do not overflow. For
                        // example, 1024 of 2048 bytes gives 50.
                        int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
                        // 百分比变化时才回调
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            // The copy is final so that the lambda posted below can capture the
                            // count at this moment.
                            long done = downloaded;
                            String speed = formatSpeed(done, System.currentTimeMillis() - start);
                            mainHandler.post(() -> callback.onProgress(progress, done, total, speed));
                        }
                    }
                }
                conn.disconnect();
                // onComplete is posted only after try-with-resources has closed both streams, so
                // the file is fully written.
                mainHandler.post(() -> callback.onComplete(apkFile));
            } catch (Exception e) {
                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                mainHandler.post(() -> callback.onError(message));
            }
        }).start();
    }

    /**
     * 例如 "1.2MB/s" 或 "340.0KB/s"
     */
    private static String formatSpeed(long bytes, long millis) {
        // Math.max keeps a zero elapsed time from dividing by zero. For example, 3,145,728 bytes
        // in 2000 ms gives 1,572,864 bytes per second, shown as "1.5MB/s", and 512,000 bytes in
        // 1000 ms gives "500.0KB/s".
        double perSecond = bytes * 1000.0 / Math.max(millis, 1);
        if (perSecond >= 1024 * 1024) {
            // Locale.US keeps the decimal point as "." whatever the device language.
            return String.format(Locale.US, "%.1fMB/s", perSecond / (1024 * 1024));
        }
        return String.format(Locale.US, "%.1fKB/s", perSecond / 1024);
    }

    /**
     * 调用系统安装器安装
     */
    public void installApk(File apkFile) {
        // The authority must match a provider that the app declares under this exact name, or
        // getUriForFile fails.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK allows starting from a
        // context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
