/*
 * Downloads an APK from the URL in the start intent through the system DownloadManager and opens
 * it for installing when a download completes. Creation wipes and recreates the feihua folder on
 * external storage; each start stores the URL, registers a completion receiver and enqueues the
 * request to that folder under apkFileName. The completion receiver builds the file URI with
 * getApkUri, starts the install view and stops the service, and onDestroy unregisters the
 * receiver. startDownload and the receiver build the same path separately, so both must change
 * together.
 */
package com.jalsatro.masterclient.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class DownloadService extends Service {

    private DownloadManager downloadManager;
    private long downloadId;
    private String downloadUrl;
    /**
     * static, so the timestamp is taken once, when the class is loaded; every download in that
     * process writes to and installs from the same name, shaped masterclient<millis>_.apk.
     */
    private static final String apkFileName = "masterclient" + System.currentTimeMillis() + "_" + ".apk";
    private BroadcastReceiver completeReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs once per service instance, so the folder is emptied only when the service
        // is created; later starts of a running instance keep earlier files.
        File downloadDir = new File(Environment.getExternalStorageDirectory() + "/feihua");
        deleteRecursively(downloadDir);
        // deleteRecursively normally removes the folder, so mkdirs usually runs; the check skips
        // it when a directory could not be removed.
        if (!downloadDir.exists() || !downloadDir.isDirectory()) {
            downloadDir.mkdirs();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart brings no intent, and so no URL: the service stops.
        String url = intent == null ? null : intent.getStringExtra("downloadUrl");

        if (TextUtils.isEmpty(url)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        downloadUrl = url;
        // A second start replaces the receiver of the first, which must not fire too.
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
        }
        // Fires on a download-complete broadcast, opens an ACTION_VIEW on the APK path used by
        // startDownload with the package-archive MIME type, then stops the service, whose
        // onDestroy unregisters this receiver.
        completeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(getApkUri(DownloadService.this, new File(Environment
                                .getExternalStorageDirectory() + "/feihua/" + apkFileName)),
                        "application/vnd.android.package-archive");
                // The grants let the app that handles the view open the content URI that getApkUri
                // returns on Android N and later.
                installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(installIntent);
                stopSelf();
            }
        };
        // Registered before the request is enqueued, so a completion cannot arrive before the
        // receiver is listening.
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager
                .ACTION_DOWNLOAD_COMPLETE));
        startDownload();
        // START_STICKY lets the system restart the service after it is killed; that restart brings
        // a null intent, which the check above turns into stopSelf.
        return START_STICKY;
    }

    /**
     * From Android N a file URI passed to another app throws FileUriExposedException, so a
     * FileProvider content URI is built; its authority string must match a provider declared for
     * the app. Earlier versions use the plain file URI. A null argument throws
     * NullPointerException at once.
     */
    private static Uri getApkUri(Context context, File apkFile) {
        if (context == null || apkFile == null)
            throw new NullPointerException();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(),
                    "com.jalsatro.masterclient.provider",
                    apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        return uri;
    }

    @Override
    public void onDestroy() {
        // The null check covers a service destroyed before any start registered a receiver, since
        // unregistering an unregistered receiver throws IllegalArgumentException.
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
        }
        super.onDestroy();
    }

    private void startDownload() {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setDescription("正在为您下载大师傅新版本");
        request.setMimeType("application/vnd.android.package-archive");
        // Must match the path the completion receiver opens: external storage, then /feihua/, then
        // apkFileName.
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/feihua/" + apkFileName)));
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * Depth first: a file is deleted, a directory has each child removed and is then deleted, and
     * a directory whose listFiles returns null or an empty array is deleted at once. A path that
     * does not exist is neither file nor directory and is left alone; delete results are not
     * checked.
     */
    public void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (File childFile : childFiles) {
                deleteRecursively(childFile);
            }
            file.delete();
        }
    }
}
