// Stand-in for shelwee's UpdateHelper: reads the version info at a URL and offers the newer version.
package com.shelwee.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The URL answers {"versionCode": int, "versionName": "...", "downloadUrl": "...", "changeLog": "..."}.
 * A versionCode above the app's own brings up a dialog whose button opens downloadUrl; anything
 * else, a failed read included, does nothing.
 */
public class UpdateHelper {

    static class VersionInfo {
        int versionCode;
        String versionName;
        String downloadUrl;
        String changeLog;
    }

    private final Context context;
    private final String checkUrl;

    private UpdateHelper(Builder builder) {
        context = builder.context;
        checkUrl = builder.checkUrl;
    }

    public void check() {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(checkUrl).openConnection();
                VersionInfo info;
                try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                    info = new Gson().fromJson(reader, VersionInfo.class);
                } finally {
                    connection.disconnect();
                }
                int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                if (info != null && info.versionCode > current) {
                    new Handler(Looper.getMainLooper()).post(() -> offer(info));
                }
            } catch (Exception e) {
                // No update offered.
            }
        }, "UpdateHelper").start();
    }

    private void offer(VersionInfo info) {
        // An activity that has gone meanwhile can no longer show a dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + info.versionName)
                .setMessage(info.changeLog)
                .setPositiveButton("更新", (dialog, which) ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl))))
                .setNegativeButton("以后再说", null)
                .show();
    }

    public static class Builder {
        private final Context context;
        private String checkUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder checkUrl(String url) {
            checkUrl = url;
            return this;
        }

        /** The download is handed to the browser, so there is nothing to install automatically. */
        public Builder isAutoInstall(boolean autoInstall) {
            return this;
        }

        public UpdateHelper build() {
            return new UpdateHelper(this);
        }
    }
}
