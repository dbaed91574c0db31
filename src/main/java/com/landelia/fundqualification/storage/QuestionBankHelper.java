/*
 * Defines the app's local SQLite schema at version 5 and upgrades older databases. onCreate builds
 * every table for a fresh install. onUpgrade first ensures the course tables exist, then runs
 * cumulative blocks keyed on the old version, so a version 1 database passes through all three
 * blocks and a version 4 one gets only the course tables. Some blocks also clear the DbStore
 * database and move cached images through CacheManager. One shared instance is reached through
 * getInstance.
 */
package com.landelia.fundqualification.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.DbStore;

public final class QuestionBankHelper extends SQLiteOpenHelper {
    private QuestionBankHelper() {
        // Uses the application context from AppUtils; raising the version number 5 makes onUpgrade
        // run on existing installs.
        super(AppUtils.getInstance().getContext(), "QUESTION_BANK_DB", null, 5);
    }

    /**
     * Package-visible path to the private constructor for the holder class.
     */
    QuestionBankHelper(byte b) {
        this();
    }

    public static QuestionBankHelper getInstance() {
        return QuestionBankHelperHolder.instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Every create uses if not exists, so rerunning it against an existing database leaves
        // tables and data intact.
        db.execSQL("create table if not exists TABLE_MISSION (_id INTEGER PRIMARY KEY, TIME_STAMP INTEGER, UPDATE_TIME INTEGER, MISSION_JSON TEXT)");
        db.execSQL("create table if not exists TABLE_CHAPTER (CHAPTER_ID INTEGER, CHAPTER_NAME TEXT, MISSION_ID INTEGER)");
        db.execSQL("create table if not exists TABLE_LEVEL (LEVEL_ID INTEGER, MISSION_ID INTEGER, JSON TEXT, CHAPTER_ID INTEGER)");
        db.execSQL("create table if not exists TABLE_QUESTION (_id INTEGER PRIMARY KEY, TIME_STAMP INTEGER, KNOWLEDGE_ID INTEGER, QUESTION_TYPE TEXT DEFAULT '单选题', QUESTION_STRING TEXT)");
        db.execSQL("create table if not exists TABLE_PENDING_SUBMIT (MISSION_ID INTEGER, USER_ID INTEGER, DATA TEXT)");
        db.execSQL("create table if not exists TABLE_FAVORITE_QUESTION (QUESTION_ID INTEGER, MISSION_ID INTEGER)");
        db.execSQL("create table if not exists TABLE_DOWNLOADED_MISSION (_id INTEGER PRIMARY KEY, MAP_VERSION INTEGER DEFAULT 1)");
        db.execSQL("create table if not exists TABLE_MISTAKE (MISSION_ID INTEGER, KNOWLEDGE_ID INTEGER, QUESTION_ID INTEGER, ANSWER TEXT)");
        db.execSQL("create table if not exists TABLE_PENDING_FAVORITE (QUESTION_ID INTEGER, MISSION_ID INTEGER, USER_ID INTEGER, IS_ADDED INTEGER)");
        db.execSQL("create table if not exists TABLE_EXERCISE_DATA (MISSION_ID INTEGER, KNOWLEDGE_ID INTEGER, STATS TEXT, DATA_JSON TEXT, TYPE TEXT)");
        db.execSQL("create table if not exists TABLE_PENDING_EXERCISE (MISSION_ID INTEGER, KNOWLEDGE_ID INTEGER, USER_ID INTEGER, TYPE TEXT)");
        db.execSQL("create table if not exists TABLE_EXAM_RESULTS(EXAM_ID INTEGER, EXAM_RESULTS_STATE INTEGER, USER_ID INTEGER, EXAM_RESULTS_DATA TEXT)");
        db.execSQL("create table if not exists TABLE_COURSE (UPDATE_TIME INTEGER, _id INTEGER PRIMARY KEY, COURSE_JSON TEXT)");
        db.execSQL("create table if not exists TABLE_LESSON (LESSON_ID INTEGER, COURSE_ID INTEGER, LESSON_JSON TEXT)");
        db.execSQL("create table if not exists TABLE_ROOM (ROOM_ID INTEGER, LESSON_ID INTEGER, COURSE_ID INTEGER, ROOM_LIVE_ID TEXT, ROOM_LOCAL_PATH TEXT, ROOM_WATCH_POSITION INTEGER, ROOM_JSON TEXT)");
        db.execSQL("create table if not exists TABLE_COURSE_MESSAGE (COURSE_ID INTEGER, COURSE_MESSAGE_ID INTEGER, COURSE_MESSAGE_JSON TEXT)");
        db.execSQL("create table if not exists TABLE_PENDING_ROOM_DATA (_id INTEGER, PENDING_ROOM_DATA_JSON TEXT, USER_ID INTEGER)");
        Log.d("DBHelper", "Tables are created.");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Course-related tables are created up front on every upgrade, since none of the version
        // blocks below creates them.
        db.execSQL("create table if not exists TABLE_COURSE (UPDATE_TIME INTEGER, _id INTEGER PRIMARY KEY, COURSE_JSON TEXT)");
        db.execSQL("create table if not exists TABLE_LESSON (LESSON_ID INTEGER, COURSE_ID INTEGER, LESSON_JSON TEXT)");
        db.execSQL("create table if not exists TABLE_ROOM (ROOM_ID INTEGER, LESSON_ID INTEGER, COURSE_ID INTEGER, ROOM_LIVE_ID TEXT, ROOM_LOCAL_PATH TEXT, ROOM_WATCH_POSITION INTEGER, ROOM_JSON TEXT)");
        db.execSQL("create table if not exists TABLE_COURSE_MESSAGE (COURSE_ID INTEGER, COURSE_MESSAGE_ID INTEGER, COURSE_MESSAGE_JSON TEXT)");
        db.execSQL("create table if not exists TABLE_PENDING_ROOM_DATA (_id INTEGER, PENDING_ROOM_DATA_JSON TEXT, USER_ID INTEGER)");
        // Version 1 loses all stored questions and downloaded-mission records: both tables are
        // dropped and rebuilt in the current layout.
        if (oldVersion == 1) {
            db.execSQL("drop table if exists TABLE_QUESTION");
            db.execSQL("drop table if exists TABLE_DOWNLOADED_MISSION");
            db.execSQL("create table if not exists TABLE_QUESTION (_id INTEGER PRIMARY KEY, TIME_STAMP INTEGER, KNOWLEDGE_ID INTEGER, QUESTION_TYPE TEXT DEFAULT '单选题', QUESTION_STRING TEXT)");
            db.execSQL("create table if not exists TABLE_DOWNLOADED_MISSION (_id INTEGER PRIMARY KEY, MAP_VERSION INTEGER DEFAULT 1)");
        }
        // Versions 1 and 2 rebuild favorites, mistakes, pending favorites and levels as empty
        // tables, and add the exercise tables.
        if (oldVersion <= 2) {
            db.execSQL("drop table if exists TABLE_FAVORITE_QUESTION");
            db.execSQL("create table if not exists TABLE_FAVORITE_QUESTION (QUESTION_ID INTEGER, MISSION_ID INTEGER)");
            db.execSQL("drop table if exists TABLE_MISTAKE");
            db.execSQL("create table if not exists TABLE_MISTAKE (MISSION_ID INTEGER, KNOWLEDGE_ID INTEGER, QUESTION_ID INTEGER, ANSWER TEXT)");
            db.execSQL("drop table if exists TABLE_PENDING_FAVORITE");
            db.execSQL("create table if not exists TABLE_PENDING_FAVORITE (QUESTION_ID INTEGER, MISSION_ID INTEGER, USER_ID INTEGER, IS_ADDED INTEGER)");
            db.execSQL("drop table if exists TABLE_LEVEL");
            db.execSQL("create table if not exists TABLE_LEVEL (LEVEL_ID INTEGER, MISSION_ID INTEGER, JSON TEXT, CHAPTER_ID INTEGER)");
            db.execSQL("create table if not exists TABLE_EXERCISE_DATA (MISSION_ID INTEGER, KNOWLEDGE_ID INTEGER, STATS TEXT, DATA_JSON TEXT, TYPE TEXT)");
            db.execSQL("create table if not exists TABLE_PENDING_EXERCISE (MISSION_ID INTEGER, KNOWLEDGE_ID INTEGER, USER_ID INTEGER, TYPE TEXT)");
            // The mission table gains UPDATE_TIME, with 0 for existing rows.
            if (MissionDatabase.tableExists(db, "TABLE_MISSION")) {
                db.execSQL("ALTER TABLE TABLE_MISSION ADD COLUMN UPDATE_TIME INTEGER DEFAULT 0");
            }
            // Only version 2 needs MAP_VERSION added: for version 1 the table was just rebuilt
            // with that column, and adding it again would fail as a duplicate.
            if (oldVersion == 2 && MissionDatabase.tableExists(db, "TABLE_DOWNLOADED_MISSION")) {
                db.execSQL("ALTER TABLE TABLE_DOWNLOADED_MISSION ADD COLUMN MAP_VERSION INTEGER DEFAULT 1");
            }
            // The DbStore database is cleared as part of this step.
            DbStore.getInstance();
            DbStore.dropDatabase();
        }
        // Versions 1 to 3 add exam results and attach a user id to pending submissions.
        if (oldVersion <= 3) {
            db.execSQL("create table if not exists TABLE_PENDING_EXERCISE (MISSION_ID INTEGER, KNOWLEDGE_ID INTEGER, USER_ID INTEGER, TYPE TEXT)");
            db.execSQL("create table if not exists TABLE_EXAM_RESULTS(EXAM_ID INTEGER, EXAM_RESULTS_STATE INTEGER, USER_ID INTEGER, EXAM_RESULTS_DATA TEXT)");
            if (MissionDatabase.tableExists(db, "TABLE_PENDING_SUBMIT")) {
                // Existing pending rows are tagged with the id of whoever is signed in during the
                // upgrade; it is read from UserSession and written into the SQL as the column
                // default.
                db.execSQL("ALTER TABLE TABLE_PENDING_SUBMIT ADD COLUMN USER_ID INTEGER DEFAULT " + UserSession.getInstance().getId());
            }
            // Only version 3 needs this, because older versions just rebuilt
            // TABLE_PENDING_FAVORITE with USER_ID already present.
            if (oldVersion == 3 && MissionDatabase.tableExists(db, "TABLE_PENDING_FAVORITE")) {
                db.execSQL("ALTER TABLE TABLE_PENDING_FAVORITE ADD COLUMN USER_ID INTEGER DEFAULT " + UserSession.getInstance().getId());
            }
            // Images under the old map_data folders are moved into the image cache directory at
            // this step.
            CacheManager.migrateImages();
        }
        Log.d("DBHelper", "Tables are updated.");
    }
}
