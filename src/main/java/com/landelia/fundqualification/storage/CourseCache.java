/*
 * Caches courses, lessons, live rooms, course messages and pending room-progress records in local
 * SQLite tables, storing each object as its JSON text beside the key columns used to look it up.
 * Every method first asks MissionDatabase whether storage is disabled. If it is, the method
 * returns an empty list, 0, false or null, or writes nothing, without touching the database.
 * Readers query a table, rebuild model objects from the stored JSON and swallow any exception, so
 * a caller gets whatever was parsed before a failure. Batch writers run inside a transaction under
 * one of two static locks, while single-row writers use an update-then-insert upsert without
 * locking. Pending room data is scoped to the current user: it is written per course, gathered
 * into one upload payload with the session token, and deleted for that user by a separate call.
 */
package com.landelia.fundqualification.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landelia.fundqualification.model.CourseProgress;
import com.landelia.fundqualification.model.Lesson;
import com.landelia.fundqualification.model.LiveSession;
import com.landelia.fundqualification.model.Message2;
import com.landelia.fundqualification.model.UserSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-instance state; both locks are static, so they order writes across every caller in
 * the process.
 */
public final class CourseCache {
    /**
     * Serializes the batch writers saveCourses, saveRooms, saveCourseMessages and clearCourses
     * against each other; readers and the single-row save and update methods do not take it.
     */
    private static final Object courseLock = new Object();
    /**
     * Held only by replaceLessons, so a lesson batch can run at the same time as a course, room or
     * message batch.
     */
    private static final Object lessonLock = new Object();

    /**
     * Collects every pending room JSON stored for one course and the current user into
     * {"course_id": id, "lesson_data": [...]}; for example, two stored rows for course 7 give a
     * lesson_data array of two objects in cursor order. Returns null when storage is disabled,
     * when the query throws or when a row fails to parse, because pending is created only after
     * the loop finishes. With no matching rows it still returns the wrapper with an empty array.
     */
    private static JSONObject buildPendingRoomData(int courseId) {
        if (MissionDatabase.isDisabled()) {
            return null;
        }
        Cursor cursor = null;
        JSONObject pending = null;
        JSONArray lessonData = new JSONArray();
        try {
            MissionDatabase.getInstance();
            cursor = MissionDatabase.getDatabase().query(
                "TABLE_PENDING_ROOM_DATA",
                new String[] { "PENDING_ROOM_DATA_JSON" },
                "_id=? AND USER_ID=?",
                new String[] { String.valueOf(courseId), String.valueOf(MissionDatabase.getInstance().getUserId()) },
                null,
                null,
                null);
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("PENDING_ROOM_DATA_JSON"));
                lessonData.put(new JSONObject(json));
            }
            pending = new JSONObject();
            pending.put("course_id", courseId);
            pending.put("lesson_data", lessonData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pending;
    }

    /**
     * Returns the stored watch position of one room, identified by course, lesson and room ids
     * together. A missing row, disabled storage and a query error all give 0, the same value as a
     * stored position of 0, so callers cannot tell them apart.
     */
    public static int getRoomWatchPosition(int courseId, int lessonId, int roomId) {
        if (MissionDatabase.isDisabled()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            MissionDatabase.getInstance();
            cursor = MissionDatabase.getDatabase().query("TABLE_ROOM", new String[]{"ROOM_WATCH_POSITION"}, "COURSE_ID=? AND LESSON_ID=? AND ROOM_ID=?", new String[]{String.valueOf(courseId), String.valueOf(lessonId), String.valueOf(roomId)}, null, null, null);
            // Only the first matching row is read if more than one exists.
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex("ROOM_WATCH_POSITION"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Looks up a room by its live id rather than by course and lesson, returning the first row's
     * ROOM_LOCAL_PATH, or null when there is no row, storage is disabled or the query throws. A
     * null liveId is bound as the text "null", because String.valueOf turns a null object into
     * that string.
     */
    public static String getRoomLocalPath(String liveId) {
        if (MissionDatabase.isDisabled()) {
            return null;
        }
        Cursor cursor = null;
        try {
            MissionDatabase.getInstance();
            cursor = MissionDatabase.getDatabase().query("TABLE_ROOM", new String[]{"ROOM_LOCAL_PATH"}, "ROOM_LIVE_ID=?", new String[]{String.valueOf(liveId)}, null, null, null);
            if (cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("ROOM_LOCAL_PATH"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns every cached course, newest first by UPDATE_TIME, the value saveCourses and
     * updateCourse take from getUpdateTime. If one row's JSON fails to parse, the loop stops there
     * and the courses already added are returned.
     */
    public static List getAllCourses() {
        List courses = new ArrayList();
        if (MissionDatabase.isDisabled()) {
            return courses;
        }
        Cursor cursor = null;
        try {
            MissionDatabase.getInstance();
            cursor = MissionDatabase.getDatabase().query("TABLE_COURSE", new String[]{"COURSE_JSON"}, null, null, null, null, "UPDATE_TIME DESC");
            while (cursor.moveToNext()) {
                courses.add(new CourseProgress(new JSONObject(cursor.getString(cursor.getColumnIndex("COURSE_JSON")))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return courses;
    }

    /**
     * Returns the rooms of one lesson within one course, rebuilt from ROOM_JSON in the order
     * SQLite yields them, since no ORDER BY is given; a parse error ends the list early.
     */
    public static List getRooms(int courseId, int lessonId) {
        List rooms = new ArrayList();
        if (MissionDatabase.isDisabled()) {
            return rooms;
        }
        Cursor cursor = null;
        try {
            MissionDatabase.getInstance();
            cursor = MissionDatabase.getDatabase().query("TABLE_ROOM", new String[]{"ROOM_JSON"}, "COURSE_ID=? AND LESSON_ID=?", new String[]{String.valueOf(courseId), String.valueOf(lessonId)}, null, null, null);
            while (cursor.moveToNext()) {
                rooms.add(new LiveSession(new JSONObject(cursor.getString(cursor.getColumnIndex("ROOM_JSON")))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return rooms;
    }

    /**
     * Adds one pending room JSON for a course, tagged with the current user's id so that
     * buildPendingRoomData, getPendingRoomUploadJson and clearPendingRoomData only see this user's
     * rows. It uses a plain insert, and SQLiteDatabase.insert reports a constraint failure by
     * returning -1 rather than throwing, so a rejected row is dropped with no trace here.
     */
    public static void savePendingRoomData(int courseId, String json) {
        if (!MissionDatabase.isDisabled()) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_id", Integer.valueOf(courseId));
                contentValues.put("PENDING_ROOM_DATA_JSON", json);
                contentValues.put("USER_ID", Long.valueOf(MissionDatabase.getInstance().getUserId()));
                MissionDatabase.getInstance();
                MissionDatabase.getDatabase().insert("TABLE_PENDING_ROOM_DATA", null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates to saveCourses with a one-element list, so the single course goes through the same
     * locked, transactional replace; a null argument is ignored.
     */
    public static void saveCourse(CourseProgress courseProgress) {
        if (courseProgress != null) {
            List courses = new ArrayList();
            courses.add(courseProgress);
            saveCourses(courses);
        }
    }

    /**
     * Upserts one message for a course: the update keyed on message id and course id runs first,
     * and only when it changes no rows is the same ContentValues inserted. No lock is taken, so
     * this can interleave with saveCourseMessages; a null message throws inside the try and is
     * only printed.
     */
    public static void saveCourseMessage(Message2 message, int courseId) {
        if (!MissionDatabase.isDisabled()) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("COURSE_ID", Integer.valueOf(courseId));
                contentValues.put("COURSE_MESSAGE_ID", Integer.valueOf(message.getId()));
                contentValues.put("COURSE_MESSAGE_JSON", message.getRawJson().toString());
                MissionDatabase.getInstance();
                if (MissionDatabase.getDatabase().update("TABLE_COURSE_MESSAGE", contentValues, "COURSE_MESSAGE_ID=? AND COURSE_ID=?", new String[]{String.valueOf(message.getId()), String.valueOf(courseId)}) <= 0) {
                    MissionDatabase.getInstance();
                    MissionDatabase.getDatabase().insert("TABLE_COURSE_MESSAGE", null, contentValues);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Upserts one lesson the same way, matching on lesson id and course id, without the lessonLock
     * that replaceLessons holds.
     */
    public static void saveLesson(Lesson lesson, int courseId) {
        if (!MissionDatabase.isDisabled()) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("LESSON_ID", Integer.valueOf(lesson.getId()));
                contentValues.put("COURSE_ID", Integer.valueOf(courseId));
                contentValues.put("LESSON_JSON", lesson.getJson().toString());
                MissionDatabase.getInstance();
                if (MissionDatabase.getDatabase().update("TABLE_LESSON", contentValues, "LESSON_ID=? AND COURSE_ID=?", new String[]{String.valueOf(lesson.getId()), String.valueOf(courseId)}) <= 0) {
                    MissionDatabase.getInstance();
                    MissionDatabase.getDatabase().insert("TABLE_LESSON", null, contentValues);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Writes a list of CourseProgress objects in one transaction, each keyed by its id in _id. Any
     * exception, such as a list element that is not a CourseProgress, skips
     * setTransactionSuccessful, so endTransaction rolls back every row written so far and the
     * table stays as it was.
     */
    public static void saveCourses(List list) {
        if (!MissionDatabase.isDisabled()) {
            synchronized (courseLock) {
                try {
                    MissionDatabase.getInstance();
                    MissionDatabase.getDatabase().beginTransaction();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        CourseProgress courseProgress = (CourseProgress) it.next();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_id", Integer.valueOf(courseProgress.getId()));
                        contentValues.put("COURSE_JSON", courseProgress.getRawJson().toString());
                        contentValues.put("UPDATE_TIME", Long.valueOf(courseProgress.getUpdateTime()));
                        MissionDatabase.getInstance();
                        // CONFLICT_REPLACE deletes a row that clashes on a unique constraint and
                        // inserts the new one; the COURSE_JSON null-column hack only matters for
                        // empty ContentValues, which cannot occur here.
                        MissionDatabase.getDatabase().insertWithOnConflict("TABLE_COURSE", "COURSE_JSON", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    MissionDatabase.getInstance();
                    MissionDatabase.getDatabase().setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // endTransaction is wrapped on its own, so a failure while closing the
                    // transaction is printed instead of escaping the synchronized block.
                    try {
                        MissionDatabase.getInstance();
                        MissionDatabase.getDatabase().endTransaction();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Replaces all lessons of a course: rows for courseId are deleted first, then the given
     * lessons are inserted in a transaction under lessonLock. With an empty list the course ends
     * up with no cached lessons.
     */
    public static void replaceLessons(List list, int courseId) {
        if (!MissionDatabase.isDisabled()) {
            MissionDatabase.getInstance();
            // This delete runs outside the try, the lock and the transaction. It therefore commits
            // on its own even if the inserts below roll back, and an exception from it reaches the
            // caller instead of being printed.
            MissionDatabase.getDatabase().delete("TABLE_LESSON", "COURSE_ID=?", new String[]{String.valueOf(courseId)});
            synchronized (lessonLock) {
                try {
                    MissionDatabase.getInstance();
                    MissionDatabase.getDatabase().beginTransaction();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        Lesson lesson = (Lesson) it.next();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("LESSON_ID", Integer.valueOf(lesson.getId()));
                        contentValues.put("COURSE_ID", Integer.valueOf(courseId));
                        contentValues.put("LESSON_JSON", lesson.getJson().toString());
                        MissionDatabase.getInstance();
                        MissionDatabase.getDatabase().insertWithOnConflict("TABLE_LESSON", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    MissionDatabase.getInstance();
                    MissionDatabase.getDatabase().setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        MissionDatabase.getInstance();
                        MissionDatabase.getDatabase().endTransaction();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Upserts the rooms of one lesson in a single transaction, storing the room id, its live id
     * and the JSON from getData. Unlike replaceLessons, it keeps rooms already cached for the
     * lesson that are absent from the list. It takes courseLock, so it waits for any course or
     * message batch.
     */
    public static void saveRooms(List list, int courseId, int lessonId) {
        if (!MissionDatabase.isDisabled()) {
            synchronized (courseLock) {
                try {
                    MissionDatabase.getInstance();
                    MissionDatabase.getDatabase().beginTransaction();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        LiveSession liveSession = (LiveSession) it.next();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("LESSON_ID", Integer.valueOf(lessonId));
                        contentValues.put("COURSE_ID", Integer.valueOf(courseId));
                        contentValues.put("ROOM_ID", Integer.valueOf(liveSession.getId()));
                        contentValues.put("ROOM_JSON", liveSession.getData().toString());
                        contentValues.put("ROOM_LIVE_ID", liveSession.getLiveId());
                        MissionDatabase.getInstance();
                        // The update matches course, lesson and room together; only when it
                        // touches no row is the insert tried, and CONFLICT_REPLACE makes that
                        // insert replace any row it clashes with on a unique constraint rather
                        // than fail.
                        if (MissionDatabase.getDatabase().update("TABLE_ROOM", contentValues, "COURSE_ID=? AND LESSON_ID=? AND ROOM_ID=?", new String[]{String.valueOf(courseId), String.valueOf(lessonId), String.valueOf(liveSession.getId())}) <= 0) {
                            MissionDatabase.getInstance();
                            MissionDatabase.getDatabase().insertWithOnConflict("TABLE_ROOM", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    }
                    MissionDatabase.getInstance();
                    MissionDatabase.getDatabase().setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        MissionDatabase.getInstance();
                        MissionDatabase.getDatabase().endTransaction();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * True only when a TABLE_COURSE row with this _id exists; disabled storage or a query error
     * gives false.
     */
    public static boolean hasCourse(int courseId) {
        if (MissionDatabase.isDisabled()) {
            return false;
        }
        Cursor cursor = null;
        try {
            MissionDatabase.getInstance();
            cursor = MissionDatabase.getDatabase().query("TABLE_COURSE", new String[]{"COURSE_JSON"}, "_id=?", new String[]{String.valueOf(courseId)}, null, null, null);
            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns the stored JSON of one course, with three empty outcomes that differ. Disabled
     * storage gives null, while a missing row or a parse error both give the empty JSONObject
     * built at the start, so a caller has to check for both null and an empty object.
     */
    public static JSONObject getCourseJson(int courseId) {
        JSONObject courseJson = new JSONObject();
        if (MissionDatabase.isDisabled()) {
            return null;
        }
        Cursor cursor = null;
        try {
            MissionDatabase.getInstance();
            cursor = MissionDatabase.getDatabase().query("TABLE_COURSE", new String[]{"COURSE_JSON"}, "_id=?", new String[]{String.valueOf(courseId)}, null, null, null);
            if (cursor.moveToNext()) {
                return new JSONObject(cursor.getString(cursor.getColumnIndex("COURSE_JSON")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return courseJson;
    }

    /**
     * Deletes every row of TABLE_COURSE for all ids, leaving lessons, rooms, messages and pending
     * data untouched. Holding courseLock keeps it from interleaving with saveCourses.
     */
    public static void clearCourses() {
        if (!MissionDatabase.isDisabled()) {
            synchronized (courseLock) {
                try {
                    MissionDatabase.getInstance();
                    MissionDatabase.getDatabase().beginTransaction();
                    MissionDatabase.getInstance();
                    MissionDatabase.getDatabase().delete("TABLE_COURSE", null, null);
                    MissionDatabase.getInstance();
                    MissionDatabase.getDatabase().setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        MissionDatabase.getInstance();
                        MissionDatabase.getDatabase().endTransaction();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Upserts one course with the same columns as saveCourses, but through update-then-insert and
     * without the lock or a transaction. A null courseProgress throws inside the try and is only
     * printed.
     */
    public static void updateCourse(CourseProgress courseProgress) {
        if (!MissionDatabase.isDisabled()) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_id", Integer.valueOf(courseProgress.getId()));
                contentValues.put("COURSE_JSON", courseProgress.getRawJson().toString());
                contentValues.put("UPDATE_TIME", Long.valueOf(courseProgress.getUpdateTime()));
                MissionDatabase.getInstance();
                if (MissionDatabase.getDatabase().update("TABLE_COURSE", contentValues, "_id=?", new String[]{String.valueOf(courseProgress.getId())}) <= 0) {
                    MissionDatabase.getInstance();
                    MissionDatabase.getDatabase().insert("TABLE_COURSE", null, contentValues);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Batch form of saveCourseMessage: every message is upserted inside one transaction under
     * courseLock, so a failure partway rolls back all of them. Messages already cached but not in
     * the list are kept.
     */
    public static void saveCourseMessages(List list, int courseId) {
        if (!MissionDatabase.isDisabled()) {
            synchronized (courseLock) {
                try {
                    MissionDatabase.getInstance();
                    MissionDatabase.getDatabase().beginTransaction();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        Message2 message = (Message2) it.next();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("COURSE_ID", Integer.valueOf(courseId));
                        contentValues.put("COURSE_MESSAGE_ID", Integer.valueOf(message.getId()));
                        contentValues.put("COURSE_MESSAGE_JSON", message.getRawJson().toString());
                        MissionDatabase.getInstance();
                        if (MissionDatabase.getDatabase().update("TABLE_COURSE_MESSAGE", contentValues, "COURSE_MESSAGE_ID=? AND COURSE_ID=?", new String[]{String.valueOf(message.getId()), String.valueOf(courseId)}) <= 0) {
                            MissionDatabase.getInstance();
                            MissionDatabase.getDatabase().insertWithOnConflict("TABLE_COURSE_MESSAGE", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    }
                    MissionDatabase.getInstance();
                    MissionDatabase.getDatabase().setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        MissionDatabase.getInstance();
                        MissionDatabase.getDatabase().endTransaction();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns all cached lessons of a course, in whatever order SQLite yields them; a row that
     * fails to parse ends the list early.
     */
    public static List getLessons(int courseId) {
        List lessons = new ArrayList();
        if (MissionDatabase.isDisabled()) {
            return lessons;
        }
        Cursor cursor = null;
        try {
            MissionDatabase.getInstance();
            cursor = MissionDatabase.getDatabase().query("TABLE_LESSON", new String[]{"LESSON_JSON"}, "COURSE_ID=?", new String[]{String.valueOf(courseId)}, null, null, null);
            while (cursor.moveToNext()) {
                lessons.add(new Lesson(new JSONObject(cursor.getString(cursor.getColumnIndex("LESSON_JSON")))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return lessons;
    }

    /**
     * Builds the upload payload for the current user's pending room data: {"token": session token,
     * "batch": [one buildPendingRoomData result per course]}. It returns null when storage is
     * disabled or the query fails before the payload object is created. For example, pending rows
     * with _id 3, 3 and 5 give courseIds [3, 5] and a batch of two entries, the first holding both
     * rows of course 3. With no pending rows the token is still sent, with an empty batch.
     */
    public static JSONObject getPendingRoomUploadJson() {
        if (MissionDatabase.isDisabled()) {
            return null;
        }
        Cursor cursor = null;
        JSONObject upload = null;
        List courseIds = new ArrayList();
        JSONArray batch = new JSONArray();
        try {
            MissionDatabase.getInstance();
            cursor = MissionDatabase.getDatabase().query("TABLE_PENDING_ROOM_DATA", new String[]{"_id"}, "USER_ID=?", new String[]{String.valueOf(MissionDatabase.getInstance().getUserId())}, null, null, null);
            while (cursor.moveToNext()) {
                int courseId = cursor.getInt(cursor.getColumnIndex("_id"));
                // Deduplicates course ids with a list lookup, keeping first-seen order; each id
                // then triggers its own query in buildPendingRoomData.
                if (!courseIds.contains(Integer.valueOf(courseId))) {
                    courseIds.add(Integer.valueOf(courseId));
                }
            }
            upload = new JSONObject();
            upload.put("token", UserSession.getInstance().getToken());
            Iterator it = courseIds.iterator();
            while (it.hasNext()) {
                // The first cursor stays open during these nested queries and is closed only in
                // the finally block.
                batch.put(buildPendingRoomData(((Integer) it.next()).intValue()));
            }
            upload.put("batch", batch);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return upload;
    }

    /**
     * Returns the rooms of every lesson of a course, unlike getRooms, which narrows to one lesson.
     */
    public static List getRoomsByCourse(int courseId) {
        List rooms = new ArrayList();
        if (MissionDatabase.isDisabled()) {
            return rooms;
        }
        Cursor cursor = null;
        try {
            MissionDatabase.getInstance();
            cursor = MissionDatabase.getDatabase().query("TABLE_ROOM", new String[]{"ROOM_JSON"}, "COURSE_ID=?", new String[]{String.valueOf(courseId)}, null, null, null);
            while (cursor.moveToNext()) {
                rooms.add(new LiveSession(new JSONObject(cursor.getString(cursor.getColumnIndex("ROOM_JSON")))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return rooms;
    }

    /**
     * Removes only the current user's pending room rows; rows tagged with other user ids stay.
     * Exceptions are printed, so the caller cannot tell whether the delete happened.
     */
    public static void clearPendingRoomData() {
        if (!MissionDatabase.isDisabled()) {
            try {
                MissionDatabase.getInstance();
                MissionDatabase.getDatabase().delete("TABLE_PENDING_ROOM_DATA", "USER_ID=?", new String[]{String.valueOf(MissionDatabase.getInstance().getUserId())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns all cached messages of a course rebuilt as Message2 objects, unordered, with a parse
     * error cutting the list short.
     */
    public static List getCourseMessages(int courseId) {
        List messages = new ArrayList();
        if (MissionDatabase.isDisabled()) {
            return messages;
        }
        Cursor cursor = null;
        try {
            MissionDatabase.getInstance();
            cursor = MissionDatabase.getDatabase().query("TABLE_COURSE_MESSAGE", new String[]{"COURSE_MESSAGE_JSON"}, "COURSE_ID=?", new String[]{String.valueOf(courseId)}, null, null, null);
            while (cursor.moveToNext()) {
                messages.add(new Message2(new JSONObject(cursor.getString(cursor.getColumnIndex("COURSE_MESSAGE_JSON")))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return messages;
    }
}
