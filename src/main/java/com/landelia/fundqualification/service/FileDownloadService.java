/*
 * Downloads one or more zip packages for an exam mission, unzips them, decrypts each question file
 * and inserts its questions into MissionDatabase, reporting through a notification keyed by the
 * mission id. onHandleIntent reads the mission id, a batch flag and a JSON array of url/version
 * objects. For each entry it then calls downloadToFile, extractPackage and saveDownloadedMission,
 * stopping at the first failure. showProgress turns codes into notifications and, outside batch
 * mode, stores them on the mission and saves it. The per-intent fields are shared by all these
 * steps, so they are set before the loop runs.
 */
package com.landelia.fundqualification.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.VUtils;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.CacheManager;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileDownloadService extends IntentService {
    private Context context;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    /**
     * Looked up from UserSession by missionId; its current index carries the progress code, and it
     * is saved on failure or completion.
     */
    private ExamInfo mission;
    private int missionId;
    /**
     * In batch mode the mission's progress is not tracked or saved, per-file extraction progress
     * is not shown, and questions are inserted with 5 instead of 4.
     */
    private boolean batchDownload = false;
    private JSONArray urls;
    /**
     * Number of packages in the request; it splits the bar so each package covers 100/urlCount
     * points.
     */
    private int urlCount = 1;
    /**
     * 1-based position of the package being downloaded, used to offset that package's share of the
     * bar.
     */
    private int currentIndex = 1;

    public FileDownloadService() {
        super("FileDownloadService");
        context = AppUtils.getInstance().getContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(context);
    }

    /**
     * Codes: -1 is a download failure, -2 an extraction failure, 201 all done, and 100 one package
     * downloaded. 0 to 99 is the download percent, and 101 to 200 is the extraction percent, shown
     * as the amount over 100.
     */
    private void showProgress(int progress) {
        if (!batchDownload) {
            // Outside batch mode every code, including -1, -2 and 201, is first stored as the
            // mission's current index.
            mission.setCurrentIndex(progress);
        }

        switch (progress) {
            case -1:
                notificationBuilder
                        .setContentText(context.getText(R.string.download_fail))
                        .setProgress(0, 0, false)
                        .setTicker(context.getText(R.string.download_fail))
                        .setOngoing(false)
                        .setSmallIcon(R.drawable.jpush_notification_icon);
                notificationManager.notify(missionId, notificationBuilder.getNotification());

                // Saving the mission with its levels makes the failure code stored above persist.
                MissionDatabase.getInstance().saveMissionWithLevels(mission);
                break;

            case -2:
                notificationBuilder
                        .setContentText(context.getText(R.string.extract_fail))
                        .setProgress(0, 0, false)
                        .setTicker(context.getText(R.string.extract_fail))
                        .setOngoing(false)
                        .setSmallIcon(R.drawable.jpush_notification_icon);
                notificationManager.notify(missionId, notificationBuilder.getNotification());

                MissionDatabase.getInstance().saveMissionWithLevels(mission);
                break;

            // download and extraction completed
            case 201:
                notificationBuilder
                        .setContentText(context.getString(R.string.download_extract_finish))
                        .setProgress(0, 0, false)
                        .setTicker(context.getString(R.string.download_extract_finish))
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.jpush_notification_icon);
                notificationManager.notify(missionId, notificationBuilder.getNotification());

                // Only a single-mission download records the mission as downloaded; batch runs
                // leave the database untouched here.
                if (!batchDownload) {
                    MissionDatabase.getInstance().saveMissionWithLevels(mission);

                    MissionDatabase.getInstance().addDownloadedMission(missionId);
                }
                break;

            case 100:
                notificationBuilder
                        .setContentText(context.getText(R.string.download_finish))
                        .setProgress(0, 0, false)
                        .setTicker(context.getText(R.string.download_finish))
                        .setSmallIcon(R.drawable.jpush_notification_icon);
                notificationManager.notify(missionId, notificationBuilder.getNotification());
                break;

            default:
                if (progress < 100) {
                    notificationBuilder
                            .setContentTitle(context.getString(R.string.offline_package_download, mission.getName()))
                            .setContentText(context.getString(R.string.downloading_with_progress, progress));
                    notificationBuilder.setProgress(100, progress, false);
                    notificationManager.notify(missionId, notificationBuilder.getNotification());
                    if (!batchDownload) {
                        mission.setCurrentIndex(progress);
                    }
                } else {
                    // For example, 150 shows the finished text followed by 50%.
                    notificationBuilder
                            .setContentText(context.getString(R.string.download_finish) + " " + (progress - 100) + "%")
                            .setProgress(0, 0, false);
                    notificationManager.notify(missionId, notificationBuilder.getNotification());
                }
        }
    }

    // extract and insert
    private boolean extractPackage(File zipFileSource) {
        // Extracts into cacheDir/<mission id> and deletes the zip. It then reads each map_data
        // file whose name starts with question and deletes the other files unread.
        try {
            net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(zipFileSource);
            if (zipFile.isEncrypted()) {
                if (!net.lingala.zip4j.util.Zip4jUtil.isStringNotNullAndNotEmpty("ZIP_PASSWORD")) {
                    throw new NullPointerException();
                }
                zipFile.setPassword("ZIP_PASSWORD".toCharArray());
            }
            zipFile.extractAll(AppUtils.getInstance().getContext().getCacheDir().getAbsolutePath() + "/" + mission.getId(), null);
            zipFileSource.delete();

            File mapDataDir = new File(AppUtils.getInstance().getContext().getCacheDir().getAbsolutePath() + "/" + mission.getId() + "/map_data");
            File[] mapData = mapDataDir.listFiles();

            FileChannel fileChannel;
            MappedByteBuffer jsonBuffer;
            JSONArray questions;
            FileInputStream fin = null;

            if (mapData != null) {
                for (int i = 0; i < mapData.length; i++) {
                    try {
                        // only extract questions, other files are dropped
                        if (!mapData[i].getName().startsWith("question")) {
                            mapData[i].delete();
                            continue;
                        }

                        if (!batchDownload) {
                            if (mapData.length == 0) {
                                showProgress(201);
                            } else {
                                // The extraction percentage is offset by 100 so showProgress
                                // reports it as extraction: file 2 of 4 gives 2*100/4+100 = 150.
                                showProgress((i + 1) * 100 / mapData.length + 100);
                            }
                        }

                        fin = new FileInputStream(mapData[i]);
                        fileChannel = fin.getChannel();

                        // Maps the whole file read-only and decodes it with the platform default
                        // charset before decryption.
                        jsonBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
                        String jsonString = VUtils.decryptWithNoPadding(Charset.defaultCharset().decode(jsonBuffer).toString());

                        questions = new JSONObject(jsonString).optJSONArray("questions");

                        // optJSONArray gives null when the key is absent, and that value is passed
                        // on as is.
                        MissionDatabase.getInstance().insertQuestions(questions, batchDownload ? 5 : 4);
                    } finally {
                        // Each file is closed and deleted whether or not its insert succeeded. An
                        // exception still reaches the outer catch and ends extraction with -2.
                        if (fin != null) {
                            fin.close();
                        }
                        // remove extracted files after insertion
                        if (mapData[i] != null) {
                            mapData[i].delete();
                        }
                    }
                }
            }
            // Runs after the question files are processed. File.delete then removes mapDataDir
            // only if it is empty.
            CacheManager.migrateImages();
            mapDataDir.delete();
        } catch (Exception e) {
            e.printStackTrace();
            showProgress(-2);
            return false;
        }
        return true;
    }

    // download into temp file
    private boolean downloadToFile(URL url, File file) {
        FileOutputStream output = null;
        InputStream input = null;

        // Streams the URL into the file in 8 KB chunks. The size comes from the content-length
        // header; without one, progress stays 0 and no update passes the 2-point threshold.
        try {
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();

            String contentLength = urlConnection.getHeaderField("content-length");
            long totalSize = contentLength == null ? 0 : Long.parseLong(contentLength);

            output = new FileOutputStream(file);
            input = urlConnection.getInputStream();

            long readSize = 0;
            int length;
            byte buffer[] = new byte[8192];
            int lastProgress = 0;
            int progress;

            while ((length = input.read(buffer)) != -1) {
                readSize += length;
                output.write(buffer, 0, length);
                output.flush();

                // For example, 4,096 of 8,192 bytes gives 50.
                progress = totalSize == 0 ? 0 : (int) (readSize * 100 / totalSize);

                // Outside batch mode the raw per-package percentage is stored on every chunk, not
                // only when the notification changes.
                if (!batchDownload) {
                    mission.setCurrentIndex(progress);
                }

                // reduce the frequency of progress updates
                if ((progress - lastProgress) >= 2) {
                    lastProgress = progress;

                    if (urlCount == 0) {
                        showProgress(100);
                    } else {
                        // Scales this package's percentage into its slice of the bar: with 3
                        // packages, package 2 at 60% gives 60/3 + 1*100/3 = 20 + 33 = 53.
                        showProgress(progress / urlCount + (currentIndex - 1) * 100 / urlCount);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showProgress(-1);
            return false;
        } finally {
            try {
                output.close();
                input.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Runs on the IntentService worker thread. Queued intents share these fields, so each one
     * reassigns them before the loop.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(getClass().getSimpleName(), "Service Started");
        File file;

        // Declared outside the loop so its final value shows whether every package got through; a
        // break leaves it below urls.length().
        int i = 0;

        // load data from request intent
        try {
            missionId = intent.getIntExtra("MISSION_ID", -1);
            batchDownload = intent.getBooleanExtra("IS_BATCH_DOWNLOAD", false);
            String missionUrl = intent.getStringExtra("URL");

            // The URL extra holds JSON array text whose objects each carry url and version.
            urls = new JSONArray(missionUrl);

            urlCount = urls.length();
            mission = UserSession.getInstance().findPosition(missionId);

            // With no known mission, the failure notification is posted and nothing is downloaded.
            if (mission == null) {
                notificationBuilder
                        .setContentText(context.getText(R.string.download_fail))
                        .setTicker(context.getText(R.string.download_fail))
                        .setSmallIcon(R.drawable.jpush_notification_icon);
                notificationManager.notify(missionId, notificationBuilder.getNotification());
                return; // early terminate the task
            }

            notificationBuilder
                    .setContentTitle(context.getString(R.string.offline_package_download, mission.getName()))
                    .setContentText(context.getString(R.string.start_download))
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setProgress(100, 0, true)
                    .setTicker(context.getString(R.string.start_download))
                    .setAutoCancel(true);
            notificationManager.notify(missionId, notificationBuilder.getNotification());
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (; i < urls.length(); i++) {
            int version;
            try {
                currentIndex = i + 1;

                CacheManager.getInstance();
                // Every package reuses the same temp file name. extractPackage deletes it after
                // unzipping, and FileOutputStream truncates any leftover.
                file = new File(AppUtils.getInstance().getContext().getCacheDir(), "mission_" + missionId + ".zip");
                JSONObject urlWithVersion = urls.optJSONObject(i);
                String missionUrlString = urlWithVersion.optString("url");
                // optInt gives 0 when version is missing.
                version = urlWithVersion.optInt("version");
                URL missionUrl = new URL(missionUrlString);

                Log.v("download", missionUrlString);

                if ( !downloadToFile(missionUrl, file) ) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // mission is checked because an exception in the setup block can leave it unset,
                // and showProgress dereferences it outside batch mode.
                if ( mission != null ) {
                    showProgress(-1);
                }
                break;
            }

            // Batch runs skip the per-package download-finished notice.
            if (!batchDownload) {
                showProgress(100);
            }

            if ( !extractPackage( file ) ) {
                break;
            }

            // Recorded only after a package is both downloaded and extracted, so a failed package
            // gets no version entry.
            MissionDatabase.getInstance().saveDownloadedMission(missionId, version);
        }

        // every package was downloaded and extracted
        if ( i >= urls.length() ) {
            // An empty array also reaches this point at once, because i stays 0.
            showProgress( 201 );
        }
    }

    /**
     * Swiping the app away clears all of its notifications; the download itself is not stopped
     * here.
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
