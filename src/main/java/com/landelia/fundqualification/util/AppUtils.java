/*
 * Process-wide helper kept as one shared instance. It formats timestamps given in seconds, reads
 * manifest meta-data and the private "SETTINGS" preferences, turns server JSON into model updates
 * and measures the screen. Most instance methods rely on the context stored by setContext, and the
 * settings accessors fall back to defaults when it is missing. syncPending sends each kind of
 * locally queued data through the shared request queue, and the listener classes in this package
 * update local storage when the server answers. imagesCached and downloadImages scan question text
 * for image tags and look up each tagged path under getImageCacheDir.
 */
package com.landelia.fundqualification.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.storage.CacheManager;
import com.landelia.fundqualification.storage.CourseCache;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.Lesson;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.LevelInfo;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.model.VersionInfo;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.service.QuestionImageRequest;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppUtils {

    /**
     * Application context supplied through setContext; dpToPx and the settings accessors fall back
     * to defaults while it is null.
     */
    private Context appContext;
    private VersionInfo account;
    /**
     * Shorter and longer side of the default display in pixels; 0 means not measured yet, and the
     * first call to getScreenMin or getScreenMax fills both.
     */
    private int screenMin;
    private int screenMax;
    private ArrayList favoriteList;
    private ArrayList recordList;
    /**
     * Head images decoded on first use, one for day mode and one for night mode, and kept for
     * later calls.
     */
    private Bitmap headBitmap;
    private Bitmap headBitmapNight;
    private List courses;
    /**
     * Flag that is only stored and read through setUpdating and isUpdating.
     */
    private boolean updating = false;
    /**
     * Single error listener attached to the pending-submit upload in syncPending, so a failure
     * there shows a toast.
     */
    private Response.ErrorListener errorListener = new SyncErrorListener(this);

    /**
     * Divides by 100 exactly with BigDecimal and rounds half up to one decimal place: 1234 gives
     * 12.3, 1235 gives 12.4 and 5 gives 0.1.
     */
    public static double toPercent(int num) {
        BigDecimal d1 = new BigDecimal(Integer.toString(num));
        BigDecimal d2 = new BigDecimal(Integer.toString(100));
        return d1.divide(d2, 1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private AppUtils() {

    }

    /**
     * Package-private way around the private constructor so InstanceHolder can build the single
     * instance; the byte value is ignored.
     */
    AppUtils(byte unused) {
        this();
    }

    /**
     * The instance is created when InstanceHolder is first loaded, which the JVM does once, with
     * thread-safe class initialisation, on the first call here.
     */
    public static AppUtils getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Takes Unix seconds and multiplies by 1000 for Date, then formats in the default time zone
     * and locale; a new formatter on each call means no SimpleDateFormat is shared between
     * threads.
     */
    public static String formatDateTime(long timeSeconds) {
        SimpleDateFormat formatter =  new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(new Date(timeSeconds * 1000));
    }

    /**
     * Returns null when context or key is missing and the empty string when the lookup throws or
     * finds no meta-data bundle. Otherwise it returns the manifest meta-data string, which is null
     * if the key is absent.
     */
    public static String readMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }

        String value = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    value = applicationInfo.metaData.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Utils", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (Exception e) {
            Log.e("Utils", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return value;
    }

    /**
     * Wraps each element in a QuestionAnswer, in array order; any exception, including a null
     * array, makes it return null instead of a partial list.
     */
    public static ArrayList parseAccounts(JSONArray accounts) {
        try {
            ArrayList list = new ArrayList();
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject obj = accounts.optJSONObject(i);
                list.add(new QuestionAnswer(obj));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the total count and saves the exam with its levels. Then, for each level with a
     * non-zero knowledge id, it finds the first stats entry with the same knowledge_id, copies its
     * type_stats onto the level and saves that level.
     */
    public static void applyStats(ExamInfo info, JSONObject json) {
        if (info != null && json != null) {
            info.setAllCount(json.optInt("all_count"));
            MissionDatabase.getInstance().saveMissionAndLevels(info, false);

            JSONArray stats = json.optJSONArray("stats");
            List<LevelGroup> chapters = info.getChapters();
            for (LevelGroup group : chapters) {
                List<LevelInfo> levels = group.getLevels();
                for (LevelInfo levelInfo : levels) {
                    if (levelInfo.getKnowledgeId() != 0) {
                        for (int i = 0; stats != null && i < stats.length(); i++) {
                            try {
                                JSONObject obj = stats.getJSONObject(i);
                                if (levelInfo.getKnowledgeId() == obj.optInt("knowledge_id")) {
                                    levelInfo.setTypeStats(obj.optJSONArray("type_stats"));
                                    MissionDatabase.getInstance()
                                            .saveLevel(info.getId(), group.getId(), levelInfo);
                                    // JSONArray.remove exists from API 19. Removing the matched
                                    // entry shortens the scan for later levels; older devices keep
                                    // it and scan the full array.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        stats.remove(i);
                                    }
                                    // Only the first matching stats entry is applied to a level.
                                    break;
                                }
                            } catch (Exception e) {
                                // A bad entry is skipped and the scan continues with the next
                                // index.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    // Checks that every file referenced by an [img]...[\/img]--> tag is in the image cache.
    public static boolean imagesCached(String content) {
        // Walks the tags from idx. An empty path, where end is not after start, is ignored, and
        // the first missing file returns false. Null content, or content with no further closing
        // tag, counts as cached.
        if (content != null) {
            int idx = 0;
            while (idx < content.length()) {
                int start = content.indexOf("[img]", idx) + "[img]".length();
                int end = content.indexOf("[\\/img]-->", idx);
                if (start == -1 || end == -1) {
                    return true;
                }
                if (end > start) {
                    String filePath = content.substring(start, end);
                    File file = new File(getInstance().getImageCacheDir() + filePath);
                    if (!file.exists()) {
                        return false;
                    }
                }
                // The closing tag "[\/img]-->" is 10 characters long, so the next search starts
                // just after it.
                idx = end + 10;
            }
        }
        return true;
    }

    // Queues a download for every tagged image that is not yet in the image cache.
    public static void downloadImages(String content) {
        // Uses the same tag walk as imagesCached, but instead of stopping it queues a
        // QuestionImageRequest without listeners for each missing file.
        if (content != null) {
            int idx = 0;
            while (idx < content.length()) {
                int start = content.indexOf("[img]", idx) + "[img]".length();
                int end = content.indexOf("[\\/img]-->", idx);
                if (start == -1 || end == -1) {
                    return;
                }
                if (end > start) {
                    String filePath = content.substring(start, end);
                    File file = new File(getInstance().getImageCacheDir() + filePath);
                    if (!file.exists()) {
                        QuestionImageRequest request = new QuestionImageRequest(filePath, null, null);
                        RequestManagerHolder.instance.add(request);
                    }
                }
                idx = end + 10;
            }
        }
    }

    /**
     * Appends each item that is not already in the list, so duplicates inside items are added only
     * once; a null items array leaves the list unchanged.
     */
    public static void addUnique(List list, String[] items) {
        if (items != null) {
            for (String item : items) {
                if (!list.contains(item)) {
                    list.add(item);
                }
            }
        }
    }

    /**
     * Uses the same seconds-to-milliseconds conversion as formatDateTime and shows only year,
     * month and day, separated by dots.
     */
    public static String formatDate(long timeSeconds) {
        SimpleDateFormat formatter =  new SimpleDateFormat("yyyy.MM.dd");
        return formatter.format(new Date(timeSeconds * 1000));
    }

    /**
     * Builds a lookup from knowledge id, held as a string key, to that knowledge's types array.
     * For each level whose id is found, it copies the stats object of each type onto the level's
     * type_stats entry with the same type name, compared ignoring case, and then saves the level.
     */
    public static void applyMapStats(ExamInfo info, JSONObject json) {
        try {
            JSONArray items = json.optJSONObject("map").optJSONArray("knowledges");
            JSONObject map = new JSONObject();
            for (int i = 0; i < items.length(); i++) {
                JSONObject obj = items.optJSONObject(i);
                String knowledgeId = obj.optString("id");
                map.put(knowledgeId, obj.optJSONArray("types"));
            }

            List<LevelGroup> chapters = info.getChapters();
            for (LevelGroup group : chapters) {
                List<LevelInfo> levels = group.getLevels();
                for (LevelInfo levelInfo : levels) {
                    // Keys were stored with optString, so the numeric id is converted with
                    // String.valueOf to match them.
                    JSONArray types = map.optJSONArray(String.valueOf(levelInfo.getKnowledgeId()));
                    if (types != null) {
                        for (int i = 0; i < types.length(); i++) {
                            JSONObject item = types.optJSONObject(i);
                            for (int j = 0; j < levelInfo.getTypeStats().length(); j++) {
                                JSONObject obj = levelInfo.getTypeStats().optJSONObject(j);
                                if (item.optString("type").equalsIgnoreCase(obj.optString("type"))) {
                                    obj.put("stats", item.optJSONObject("stats"));
                                }
                            }
                        }
                        MissionDatabase.getInstance().saveLevel(info.getId(), group.getId(), levelInfo);
                    }
                }
            }
        } catch (Exception e) {
            // A missing map or knowledges object, or a level without type stats, ends the whole
            // pass here; levels saved before the failure stay saved.
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty array, for a null or empty JSONArray; elements are read with
     * optString.
     */
    public static String[] toStringArray(JSONArray array) {
        String[] strings = null;
        if (array != null && array.length() != 0) {
            strings = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                strings[i] = array.optString(i);
            }
        }
        return strings;
    }

    /**
     * Hours and minutes only, from Unix seconds, in the default time zone.
     */
    public static String formatTime(long timeSeconds) {
        SimpleDateFormat formatter =  new SimpleDateFormat("HH:mm");
        return formatter.format(new Date(timeSeconds * 1000));
    }

    /**
     * Month and day only, from Unix seconds, separated by a dot.
     */
    public static String formatMonthDay(long timeSeconds) {
        SimpleDateFormat formatter =  new SimpleDateFormat("MM.dd");
        return formatter.format(new Date(timeSeconds * 1000));
    }

    /**
     * Converts using the display density. Before setContext it assumes a density of 2, so 10 dp
     * gives 20 px; the cast drops any fraction.
     */
    public final int dpToPx(float dp) {
        if (appContext != null) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dp, appContext.getResources().getDisplayMetrics());
        } else {
            return (int) (2 * dp);
        }
    }

    /**
     * Reads from the private "SETTINGS" preferences; any exception, such as a null context before
     * setContext, yields defaultValue.
     */
    public final int getIntSetting(String key, int defaultValue) {
        try {
            SharedPreferences preferences = appContext.getSharedPreferences("SETTINGS",
                    Context.MODE_PRIVATE);
            return preferences.getInt(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sorts types, then rebuilds list as each type followed by its own lessons in sorted order,
     * recording the type name on each lesson. Lessons are numbered by their sort value, and a
     * lesson whose sort value equals the previous one gets the lesson_add string instead of a
     * number: sorts 3, 3, 5 give "1", lesson_add, "2". The caller's list is cleared, filled and
     * returned, and types and lessons are reordered in place.
     */
    public final List assignRanks(List types, List lessons, List list) {
        Collections.sort(types);
        list.clear();

        if (types.size() > 0) {
            for (Lesson type : (ArrayList<Lesson>)types) {
                List tempList = new LinkedList();
                for (Lesson lesson : (ArrayList<Lesson>)lessons) {
                    // Lessons whose parent id matches no type never reach list.
                    if (type.getId() == lesson.getParentId()) {
                        lesson.setTypeName(type.getName());
                        tempList.add(lesson);
                    }
                }
                Collections.sort(tempList);
                // The type header sits at index 0 and gets no label. A type without lessons yet
                // stands alone.
                tempList.add(0, type);
                if (tempList.size() > 1) {
                    ((Lesson)tempList.get(1)).setLabel("1");
                }

                int count = 1;
                // Starts at 2 because index 0 holds the type header and index 1 already has the
                // label "1".
                for (int j = 2; j < tempList.size(); j++) {
                    if (((Lesson)tempList.get(j)).getSort() == ((Lesson)tempList.get(j - 1)).getSort()) {
                        ((Lesson)tempList.get(j)).setLabel(appContext.getString(R.string.lesson_add));
                    } else {
                        count++;
                        ((Lesson)tempList.get(j)).setLabel(String.valueOf(count));
                    }
                }
                list.addAll(tempList);
            }
        } else {
            // With no types the lessons are labelled from index 0 and added as one flat run, with
            // no headers.
            Collections.sort(lessons);
            ((Lesson)lessons.get(0)).setLabel("1");

            int count = 1;
            for (int j = 1; j < lessons.size(); j++) {
                if (((Lesson)lessons.get(j)).getSort() == ((Lesson)lessons.get(j - 1)).getSort()) {
                    ((Lesson)lessons.get(j)).setLabel(appContext.getString(R.string.lesson_add));
                } else {
                    count++;
                    ((Lesson)lessons.get(j)).setLabel(String.valueOf(count));
                }
            }
            list.addAll(lessons);
        }
        return list;
    }

    public final void setContext(Context context) {
        appContext = context;
    }

    public final void setAccount(VersionInfo account) {
        this.account = account;
    }

    /**
     * apply writes in the background; an exception is printed and the value is not stored.
     */
    public final void putLongSetting(String key, long value) {
        try {
            SharedPreferences.Editor editor = appContext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setFavoriteList(ArrayList list) {
        favoriteList = list;
    }

    public final void setCourses(List list) {
        courses = list;
    }

    public final void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public final boolean getBooleanSetting(String key, boolean defaultValue) {
        try {
            SharedPreferences preferences = appContext.getSharedPreferences("SETTINGS",
                    Context.MODE_PRIVATE);
            return preferences.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public final Context getContext() {
        return appContext;
    }

    /**
     * Same pattern as putLongSetting for int values in "SETTINGS".
     */
    public final void putIntSetting(String key, int value) {
        try {
            SharedPreferences.Editor editor = appContext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as putLongSetting for boolean values, including NIGHT_MODE.
     */
    public final void putBooleanSetting(String key, boolean value) {
        try {
            SharedPreferences.Editor editor = appContext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setRecordList(ArrayList list) {
        recordList = list;
    }

    /**
     * Replaces the in-memory list and also persists it through MissionDatabase, unlike setCourses,
     * which only keeps it in memory.
     */
    public final void saveCourses(List courses) {
        this.courses = courses;
        MissionDatabase.getInstance().saveQuestions(courses);
    }

    /**
     * Always clears submitted exams, mission data, the cache and notices. With clearLocal it also
     * drops stored exams and exam infos and sets each position's current index to -1; otherwise it
     * only resets the COURSE_FROM_ID setting to 0.
     */
    public final void resetData(boolean clearLocal) {
        MissionDatabase.getInstance().clearSubmittedExams();
        MissionDatabase.getInstance().clearAll(clearLocal);
        CacheManager.getInstance().clear();
        DbStore.getInstance().clearNotices();
        if (clearLocal) {
            DbStore.getInstance().clearExams();
            DbStore.getInstance().clearExamInfos();
            for (ExamInfo info : (List<ExamInfo>) UserSession.getInstance().getPositions()) {
                info.setCurrentIndex(-1);
            }
        } else {
            putIntSetting("COURSE_FROM_ID", 0);
        }
    }

    /**
     * Stored under NIGHT_MODE, which getHeadBitmap reads to choose its image.
     */
    public final void setNightMode(boolean nightMode) {
        putBooleanSetting("NIGHT_MODE", nightMode);
    }

    public final boolean isUpdating() {
        return updating;
    }

    /**
     * Returns "unknown" only if a step throws; otherwise it returns whatever WifiInfo reports.
     */
    public final String getMacAddress2() {
        String macAddress = "unknown";
        try {
            WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {

        }
        return macAddress;
    }

    /**
     * Measures on first use and caches both sides. If measuring fails the value stays 0, so the
     * next call tries again. Min and max do not depend on orientation.
     */
    public final int getScreenMin() {
        if (screenMin > 0) {
            return screenMin;
        } else {
            try {
                WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point outSize = new Point();
                display.getSize(outSize);
                screenMin = Math.min(outSize.x, outSize.y);
                screenMax = Math.max(outSize.x, outSize.y);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return screenMin;
        }
    }

    /**
     * Mirror of getScreenMin; whichever is called first fills both fields.
     */
    public final int getScreenMax() {
        if (screenMax > 0) {
            return screenMax;
        } else {
            try {
                WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point outSize = new Point();
                display.getSize(outSize);
                screenMin = Math.min(outSize.x, outSize.y);
                screenMax = Math.max(outSize.x, outSize.y);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return screenMax;
        }
    }

    public final List getCourses() {
        return courses;
    }

    public final VersionInfo getAccount() {
        return account;
    }

    /**
     * Returns the empty string when package info can't be read.
     */
    public final String getVersionName() {
        String name = "";
        try {
            PackageInfo info = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
            name = info.versionName;
        } catch (Exception e) {

        }
        return name;
    }

    /**
     * Returns 0 when package info can't be read.
     */
    public final int getVersionCode() {
        int code = 0;
        try {
            PackageInfo info = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
            code = info.versionCode;
        } catch (Exception e) {

        }
        return code;
    }

    /**
     * Posts the session token with request code 27. FavoritesListener stores the returned
     * favorites, and no error listener is attached.
     */
    public final void fetchFavorites() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", UserSession.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        CodedJsonObjectRequest request = new CodedJsonObjectRequest(
                Request.Method.POST, 27, json, new FavoritesListener(this), null);
        RequestManagerHolder.instance.add(request);
    }

    // Uploads locally queued data to the server.
    public final void syncPending() {
        // Pending exam submissions are sent with code 12. On success MapProgressListener clears
        // the table and applies the returned progress; this is the only upload that reports
        // failure, through errorListener.
        if (MissionDatabase.getInstance().countRows("TABLE_PENDING_SUBMIT") > 0) {
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(
                    Request.Method.POST, 12, MissionDatabase.getInstance().buildSubmitPayload(),
                    new MapProgressListener(this), errorListener);
            request.setRetryCount(10);
            RequestManagerHolder.instance.add(request);
        }

        // Each remaining block runs only when its builder returns a payload, and each request gets
        // a retry count of 10. Favorites use code 26, exercises 301, exams 103 and course room
        // data 209. On success the favorites and exercise listeners clear their pending data, the
        // exam listener resets exam result states and the room listener clears pending room data.
        JSONObject param = MissionDatabase.getInstance().buildFavoritePayload();
        if (param != null) {
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(
                    Request.Method.POST, 26, param, new SyncCompleteListener(this), null);
            request.setRetryCount(10);
            RequestManagerHolder.instance.add(request);
        }

        param = MissionDatabase.getInstance().buildExercisePayload();
        if (param != null) {
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(
                    301, param, new SubmitRetryListener(this), null);
            request.setRetryCount(10);
            RequestManagerHolder.instance.add(request);
        }

        param = MissionDatabase.getInstance().buildExamPayload();
        if (param != null) {
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(
                    103, param, new ClearStatsListener(this), null);
            request.setRetryCount(10);
            RequestManagerHolder.instance.add(request);
        }

        param = CourseCache.getPendingRoomUploadJson();
        if (param != null) {
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(
                    209, param, new StatsRefreshListener(this), null);
            request.setRetryCount(10);
            RequestManagerHolder.instance.add(request);
        }
    }

    /**
     * True when the FLAG_DEBUGGABLE bit is set in the installed application's flags.
     */
    public final boolean isDebuggable() {
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Reads NIGHT_MODE on every call, so a mode change takes effect at once; each image is decoded
     * only once and then cached.
     */
    public final Bitmap getHeadBitmap() {
        if (getBooleanSetting("NIGHT_MODE", false)) {
            if (headBitmapNight == null) {
                headBitmapNight = BitmapFactory.decodeResource(appContext.getResources(),
                        R.drawable.head_small_night);
            }
            return headBitmapNight;
        } else {
            if (headBitmap == null) {
                headBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                        R.drawable.head_small);
            }
            return headBitmap;
        }
    }

    public final ArrayList getFavoriteList() {
        return favoriteList;
    }

    public final ArrayList getRecordList() {
        return recordList;
    }

    /**
     * Prefers the telephony device id. Any Throwable there, such as a missing permission, falls
     * through to Settings.Secure.ANDROID_ID, and "NoAndroidId" is returned if that is null or
     * throws.
     */
    public final String getDeviceId2() {
        String hardwareId = null;
        try {
            TelephonyManager manager = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            hardwareId = manager.getDeviceId();
        } catch (Throwable t) {

        }

        if (hardwareId == null) {
            try {
                hardwareId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (hardwareId == null) {
                    hardwareId = "NoAndroidId";
                }
            } catch (Exception e) {
                hardwareId = "NoAndroidId";
            }
        }

        return hardwareId;
    }

    /**
     * Returns the images folder under the app cache dir with a trailing slash, so callers append
     * relative paths directly; mkdir creates the folder on first use.
     */
    public final String getImageCacheDir() {
        String path = appContext.getCacheDir().getAbsolutePath() + "/images/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        return path;
    }

}
