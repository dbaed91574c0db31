/*
 * Downloads an APK from the URL in the FORCE_UPDATE extra into the external Download folder and
 * shows progress in one notification with id 1. onHandleIntent streams the file and calls
 * showUpdateProgress as the percentage grows. It then checks that the archive has the installed
 * app's package name and signatures. A download error, or a failed check (which also deletes the
 * file), posts the failure notification. A passing check calls showUpdateProgress(100), which
 * opens the package installer and ends the process. The context, manager and builder are captured
 * in the constructor and shared by every step.
 */
package com.landelia.fundqualification.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class AppUpgradeService extends IntentService {
    /**
     * Application-wide context from AppUtils, captured at construction and used for the
     * notification, resource and package-manager calls.
     */
    private Context context;

    private NotificationManager notificationManager;
    /**
     * One builder is shared by every update, so each notify rewrites the same notification and
     * fields set by earlier steps carry over.
     */
    private Notification.Builder notificationBuilder;
    private String forceUpdateUrl;
    /**
     * Set during the download and read by showUpdateProgress(100); when it is null no installer is
     * launched.
     */
    private File apkFile;

    public AppUpgradeService() {
        super("VersionUpdateService");

        context = AppUtils.getInstance().getContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(context);
    }

    /**
     * Maps a progress code to the notification: -1 means failure, 0 to 99 gives a determinate bar,
     * and 100 or more finishes and hands the APK to the installer.
     */
    private void showUpdateProgress(int progress) {
        switch (progress) {
            case -1:
                notificationBuilder
                        .setContentText(context.getText(R.string.download_fail))
                        .setProgress(0, 0, false)
                        .setSmallIcon(R.drawable.jpush_notification_icon)
                        .setTicker(context.getText(R.string.download_fail))
                        .setOngoing(false)
                        .setAutoCancel(true);
                // Uses the same id 1 as the start notification, so the failure replaces it in
                // place.
                notificationManager.notify(1, notificationBuilder.getNotification());
                break;

            default:
                // still downloading
                if (progress < 100) {
                    notificationBuilder
                            .setContentTitle(context.getResources().getString(R.string.force_update_notify_title))
                            .setContentText(context.getString(R.string.downloading_with_progress, progress))
                            .setProgress(100, progress, false);
                    notificationManager.notify(1, notificationBuilder.getNotification());
                } else {
                    notificationBuilder.setContentTitle(context.getResources().getString(R.string.download_completed));
                    notificationBuilder
                            .setTicker(context.getResources().getString(R.string.download_completed))
                            .setProgress(100, 100, false);
                    notificationBuilder
                            .setOngoing(false);
                    // cancelAll removes the progress notification before the installer opens; the
                    // completion title and ticker set above are not posted from here.
                    notificationManager.cancelAll();

                    // launch installer after download has completed
                    if (apkFile != null) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        // A new task is needed because this starts an activity from a non-Activity
                        // context.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        // The app's own process ends right after the installer is started.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
                break;
        }
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so the blocking network and
     * file I/O here stays off the UI thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        forceUpdateUrl = intent.getStringExtra("FORCE_UPDATE");

        notificationBuilder
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getString(R.string.start_download))
                .setSmallIcon(R.drawable.jpush_notification_icon)
                .setTicker(context.getString(R.string.start_download))
                .setAutoCancel(true)
                .setProgress(100, 0, true);
        // The bar is indeterminate (true) until the first measured progress arrives.
        notificationManager.notify(1, notificationBuilder.getNotification());

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            URLConnection urlConnection = new URL(forceUpdateUrl).openConnection();
            urlConnection.connect();

            //先获取文件大小，供后面计算进度使用
            long totalSize = urlConnection.getContentLength();

            //开始读取
            inputStream = urlConnection.getInputStream();
            apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + getResources().getString(R.string.app_name) + ".apk");
            // The file name is fixed from the app name, so any earlier copy is deleted and the new
            // download starts from empty.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            outputStream = new FileOutputStream(apkFile);

            long readSize = 0;
            int length;
            byte buffer[] = new byte[8192];
            int lastProgress = 0;
            int progress;

            while ((length = inputStream.read(buffer)) != -1) {
                readSize += length;
                outputStream.write(buffer, 0, length);
                outputStream.flush();

                // Integer percentage: 3,000,000 of 12,000,000 bytes gives 25, and a zero length
                // gives 0. getContentLength returns -1 when the size is unknown, which makes the
                // value negative so no update passes the threshold.
                progress = totalSize == 0 ? 0 : (int) (readSize * 100 / totalSize);

                // reduce the frequency of progress updates
                if ((progress - lastProgress) >= 2 && progress < 100) {
                    // Updates only after a gain of at least 2 points and while below 100, e.g. 0,
                    // 2, 4. Reaching 100 is left to the final showUpdateProgress(100) after the
                    // signature check.
                    lastProgress = progress;
                    showUpdateProgress(progress);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showUpdateProgress(-1);
            // The finally block still closes both streams before this return takes effect, and the
            // signature check and installer are skipped.
            return; // early terminate the task
        } finally {
            try {
                if (outputStream != null) outputStream.close();
            } catch (Exception ignored) {
            }
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception ignored) {
            }
        }

        // Only an archive with this app's package name and identical signatures is kept. Anything
        // else is deleted, and apkFile is cleared so the field no longer points at a removed file.
        if (!isSignedLikeInstalledApp(apkFile)) {
            apkFile.delete();
            apkFile = null;
            showUpdateProgress(-1);
            return;
        }

        showUpdateProgress(100);
    }

    /**
     * Compares the downloaded archive's signature array with the installed package's, element by
     * element and in order, via Arrays.equals. An unparseable archive, missing signatures or a
     * different package name returns false.
     */
    private boolean isSignedLikeInstalledApp(File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Swiping the app away clears every notification it has posted, including a running download's
     * progress.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppUtils.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancelAll();
        super.onTaskRemoved(rootIntent);
    }
}
