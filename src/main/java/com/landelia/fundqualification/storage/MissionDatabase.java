/*
 * Local SQLite store for a question bank: it caches missions with their chapters and levels,
 * encrypted question JSON, favorites, mistakes, exercise data and exam results, and queues user
 * actions for later upload. All methods share one static SQLiteDatabase handle, which the private
 * constructor opens, so getInstance must have run before the static methods touch data. A volatile
 * disabled flag makes almost every read and write return early while clearAll wipes tables.
 * Multi-row writes run in transactions guarded either by the static lock (mission, chapter and
 * level tables) or by the instance monitor (questions, favorites, mistakes). Pending and exam
 * tables are scoped by the instance's userId; the build...Payload methods turn those rows into
 * JSON with the session token, and the clear... methods delete the same rows by user.
 */
package com.landelia.fundqualification.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.VUtils;
import com.landelia.fundqualification.model.MapSummary;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.LevelInfo;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MissionDatabase {

    // Table column name arrays
    private static String[] missionColumns = new String[]{"_id", "TIME_STAMP", "MISSION_JSON"};
    /**
     * Projections passed to database.query. Each array lists exactly the columns its readers fetch
     * by name through getColumnIndex, so a column removed here makes those lookups fail.
     * exerciseColumns is used for TABLE_PENDING_SUBMIT in buildSubmitPayload, and missionColumns
     * is used by loadMissions.
     */
    private static String[] chapterColumns = new String[]{"CHAPTER_ID", "CHAPTER_NAME"};
    private static String[] levelColumns = new String[]{"LEVEL_ID", "JSON"};
    private static String[] questionColumns = new String[]{"TIME_STAMP", "QUESTION_STRING"};
    private static String[] exerciseColumns = new String[]{"MISSION_ID", "DATA"};
    private static String[] mistakeColumns = new String[]{"QUESTION_ID", "ANSWER"};
    private static String[] pendingFavoriteColumns = new String[]{"MISSION_ID", "QUESTION_ID", "IS_ADDED"};
    private static String[] exerciseDataColumns = new String[]{
        "MISSION_ID", "KNOWLEDGE_ID", "TYPE", "DATA_JSON"
    };
    private static String[] pendingExerciseColumns = new String[]{"MISSION_ID", "KNOWLEDGE_ID", "TYPE"};
    // Set while tables are being cleared; all operations are skipped meanwhile
    private static volatile boolean disabled = false;
    private static QuestionBankHelper helper = null;
    /**
     * Monitor for the transactions that write or delete mission, chapter and level rows. Question,
     * favorite and mistake writes synchronize on the instance instead, so the two groups do not
     * exclude each other.
     */
    private static final Object lock = new Object();
    /**
     * Single handle shared by static and instance methods. It stays null until the constructor
     * runs, and the static methods dereference it without a check; most then land in their catch
     * blocks and return their default value.
     */
    private static SQLiteDatabase database = null;
    /**
     * Current user for the pending-favorite, pending-exercise, pending-submit and exam-result
     * tables. It is 0 until setUserId is called, and rows written before that are stored under
     * user 0.
     */
    private long userId;

    /**
     * Reuses the writable database if one is already open, so the handle obtained from
     * QuestionBankHelper is opened at most once per process.
     */
    private MissionDatabase() {
        helper = QuestionBankHelper.getInstance();
        if (database == null) {
            database = helper.getWritableDatabase();
        }
    }

    // Used by the holder class to create the single instance
    MissionDatabase(byte ignored) {
        // Delegates to the private constructor so that the same single-open logic applies to the
        // holder's instance.
        this();
    }

    /**
     * Counts the rows of any named table with SELECT count(*). It returns 0 when disabled, and
     * also when the query fails, for example because the table is missing.
     */
    public static int countRows(String table)
    {
        int value = 0;
        if (!disabled)
        {
            try
            {
                // The table name is concatenated into the SQL because a table name cannot be bound
                // as a ? argument.
                String query = (new StringBuilder("SELECT count(*) FROM ")).append(table).toString();
                Cursor cursor = database.rawQuery(query, null);
                // count(*) always yields exactly one row, so moveToFirst followed by getInt(0)
                // reads the total.
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                cursor.close();
                value = count;

            } catch (Exception e)
            {
                // falls back to 0
            }
        }
        return value;
    }

    public static MissionDatabase getInstance()
    {
        // Returns the holder's instance. Its creation runs the constructor, which is what opens
        // the shared database used by every static method here.
        return MissionDatabaseHolder.instance;
    }

    /**
     * Returns one JSON object per knowledge id that has mistakes in the mission, in the form
     * {knowledge_id, count}. Example: three mistakes under knowledge 4 and one under knowledge 9
     * give [{4,3},{9,1}]. It returns null when disabled or on any error, and an empty array when
     * the mission has no mistakes.
     */
    public static JSONArray getMistakeKnowledgeCounts(int missionId)
    {
        JSONArray array;
        if (disabled)
        {
            array =  null;
        } else
        {
            try
            {
                array = new JSONArray();
                // Groups by KNOWLEDGE_ID and projects COUNT(KNOWLEDGE_ID) as column 1; the count
                // is then read by position because its generated name is awkward to look up.
                Cursor cursor = database.query(
                        "TABLE_MISTAKE", new String[] 
                        {
                                "KNOWLEDGE_ID", (new StringBuilder("COUNT(")).append("KNOWLEDGE_ID").append(")").toString()
                        }, "MISSION_ID=?", new String[] {
                                String.valueOf(missionId)
                        }, "KNOWLEDGE_ID", null, null);
                while (cursor.moveToNext())
                {
                    int knowledgeId = cursor.getInt(cursor.getColumnIndex("KNOWLEDGE_ID"));
                    int count = cursor.getInt(1);
                    JSONObject json = new JSONObject();
                    json.put("knowledge_id", knowledgeId);
                    json.put("count", count);
                    array.put(json);
                }
                cursor.close();

            } catch (Exception e)
            {
                e.printStackTrace();
                array = null;
            }
        }
        return array;
    }

    /**
     * Reads the stored DATA_JSON array for one mission, knowledge and type triple. It returns null
     * when disabled, when no row matches, or when no matching row parses.
     */
    public static JSONArray getExerciseData(int missionId, int knowledgeId, String type)
    {
        if (disabled)
        {
            return null;
        }
        JSONArray arr = null;
        Cursor cursor = null;
        try
        {
            cursor = database.query("TABLE_EXERCISE_DATA", exerciseDataColumns,
                    "MISSION_ID=? and KNOWLEDGE_ID=? and TYPE=?", new String[] {
                            String.valueOf(missionId), String.valueOf(knowledgeId), type
                    }, null, null, null);

            // The first row whose data parses wins
            while (cursor.moveToNext()) {
                // A parse failure is caught per row, so one bad row does not stop the scan; the
                // break keeps the first array that parses.
                try {
                    arr = new JSONArray(cursor.getString(cursor.getColumnIndex("DATA_JSON")));
                    break;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return arr;
    }

    /**
     * Loads every cached question for a knowledge id and type, ordered by _id. Each
     * QUESTION_STRING is decrypted with VUtils before it is parsed. An error stops the loop, and
     * the questions parsed up to that point are still returned; disabled gives an empty array.
     */
    public static JSONArray getQuestions(int knowledgeId, String questionType)
    {
        JSONArray array = new JSONArray();
        if (!disabled)
        {
            Cursor cursor = null;
            try
            {
                cursor = database.query("TABLE_QUESTION", questionColumns, "KNOWLEDGE_ID=? AND QUESTION_TYPE=?", 
                        new String[] {
                                String.valueOf(knowledgeId), questionType
                        }, null, null, "_id");
                while (cursor.moveToNext())
                {
                    String string = VUtils.decryptWithPadding(cursor.getString(cursor.getColumnIndex("QUESTION_STRING")));
                    JSONObject json = new JSONObject(string);
                    array.put(json);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
            }
        }

        return array;

    }

    /**
     * Only updates an existing level row keyed by mission, chapter and level id. If no row exists,
     * nothing is written, unlike saveLevels, which falls back to insert.
     */
    public static void saveLevel(int missionId, int chapterId, LevelInfo level)
    {
        if (!disabled)
        {
            try
            {
                ContentValues values = new ContentValues();
                values.put("MISSION_ID", Integer.valueOf(missionId));
                values.put("CHAPTER_ID", Integer.valueOf(chapterId));
                values.put("LEVEL_ID", Integer.valueOf(level.getId()));
                values.put("JSON", level.getJson().toString());
                database.update(
                        "TABLE_LEVEL", values, "MISSION_ID=? AND CHAPTER_ID=? AND LEVEL_ID=?", new String[] {
                                String.valueOf(missionId), String.valueOf(chapterId), String.valueOf(level.getId())
                        });
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upsert for exercise data: the update is tried first, and only when it touches 0 rows is a
     * row inserted. Conflict value 5 is SQLiteDatabase.CONFLICT_REPLACE, so a concurrent duplicate
     * is replaced rather than rejected. data and stats must be non-null; a null one throws inside
     * the try and nothing is saved.
     */
    public static void saveExercise(int missionId, int knowledgeId, String type, JSONArray data, JSONObject stats)
    {
        if (!disabled)
        {
            try
            {
                ContentValues values = new ContentValues();
                values.put("MISSION_ID", Integer.valueOf(missionId));
                values.put("KNOWLEDGE_ID", Integer.valueOf(knowledgeId));
                values.put("TYPE", type);
                values.put("DATA_JSON", data.toString());
                values.put("STATS", stats.toString());
                int rows = database.update(
                        "TABLE_EXERCISE_DATA", values, "MISSION_ID=? and KNOWLEDGE_ID=? and TYPE=?", new String[] {
                                String.valueOf(missionId), String.valueOf(knowledgeId), type
                        });
                if (rows == 0)
                {
                    database.insertWithOnConflict(
                            "TABLE_EXERCISE_DATA", null, values, 5);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upserts each level of a chapter: update keyed by mission, chapter and level id, then a plain
     * insert when no row changed. A null list is a no-op. The first failing level ends the loop
     * through the catch, so later levels in the list are not written.
     */
    private static void saveLevels(int missionId, int chapterId, List levels)
    {
        if (!disabled && levels != null)
        {
            try
            {
                LevelInfo level;
                for (Iterator iterator = levels.iterator(); iterator.hasNext(); )
                {
                    level = (LevelInfo)iterator.next();
                    ContentValues values = new ContentValues();
                    values.put("MISSION_ID", Integer.valueOf(missionId));
                    values.put("CHAPTER_ID", Integer.valueOf(chapterId));
                    values.put("LEVEL_ID", Integer.valueOf(level.getId()));
                    values.put("JSON", level.getJson().toString());
                    int rows = database.update(
                            "TABLE_LEVEL", values, "MISSION_ID=? AND CHAPTER_ID=? AND LEVEL_ID=?", new String[] {
                                    String.valueOf(missionId), String.valueOf(chapterId), String.valueOf(level.getId())
                            });
                    if (rows <= 0)
                    {
                        database.insert(
                                "TABLE_LEVEL", null, values);
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upserts chapter rows for a mission and writes each chapter's levels first through
     * saveLevels. Conflict value 4 is SQLiteDatabase.CONFLICT_IGNORE, so the insert leaves an
     * existing row in place. It runs inside the caller's transaction when called from saveMission
     * or saveMissions.
     */
    private void saveChapters(int missionId, List chapters)
    {
        if (!disabled && chapters != null)
        {
            try
            {
                LevelGroup group;

                for (Iterator iterator = chapters.iterator(); iterator.hasNext();)
                {
                    group = (LevelGroup)iterator.next();
                    ContentValues values = new ContentValues();
                    values.put("CHAPTER_ID", Integer.valueOf(group.getId()));
                    values.put("MISSION_ID", Integer.valueOf(missionId));
                    values.put("CHAPTER_NAME", group.getName());
                    // Levels are saved before the chapter row. saveLevels swallows its own
                    // exceptions, so a level failure does not stop the chapter write.
                    saveLevels(missionId, group.getId(), group.getLevels());
                    int rows = database.update(
                            "TABLE_CHAPTER", values, "CHAPTER_ID=? AND MISSION_ID=?", new String[] {
                                    String.valueOf(group.getId()), String.valueOf(missionId)
                            });
                    if (rows <= 0)
                    {
                        database.insertWithOnConflict(
                                "TABLE_CHAPTER", null, values, 4);
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records a mission as downloaded along with its map version. CONFLICT_REPLACE (5) overwrites
     * any earlier row for the same _id, so the stored version always becomes the latest one passed
     * in.
     */
    public static void saveDownloadedMission(long id, int version)
    {
        if (!disabled)
        {

            try
            {
                ContentValues values = new ContentValues();
                values.put("_id", Long.valueOf(id));
                values.put("MAP_VERSION", Integer.valueOf(version));
                database.insertWithOnConflict(
                        "TABLE_DOWNLOADED_MISSION", null, values, 5);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the user-data tables while disabled is true, so other methods skip their work during
     * the deletes. clearQuestions chooses the second group of tables: true also drops the question
     * cache and the download records, while false keeps them and clears the course, lesson, room
     * and message tables instead.
     */
    public static void clearAll(boolean clearQuestions)
    {

        try
        {
            // The flag is set before the first delete and reset after the last, so readers see
            // either the old data or empty tables and never a half-written upsert.
            disabled = true;
            database.delete(
                    "TABLE_MISSION", null, null);
            database.delete(
                    "TABLE_CHAPTER", null, null);
            database.delete(
                    "TABLE_LEVEL", null, null);
            database.delete(
                    "TABLE_FAVORITE_QUESTION", null, null);
            database.delete(
                    "TABLE_MISTAKE", null, null);
            if (clearQuestions)
            {
                database.delete(
                        "TABLE_QUESTION", null, null);
                database.delete(
                        "TABLE_DOWNLOADED_MISSION", null, null);
            } else
            {
                database.delete(
                        "TABLE_COURSE", null, null);
                database.delete(
                        "TABLE_LESSON", null, null);
                database.delete(
                        "TABLE_ROOM", null, null);
                database.delete(
                        "TABLE_COURSE_MESSAGE", null, null);
            }
            disabled = false;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Checks sqlite_master for a table with the given name on the database passed in, not on the
     * shared handle, and ignores the disabled flag. A null or empty cursor means the table is
     * absent.
     */
    public static boolean tableExists(SQLiteDatabase db, String table)
    {
        boolean exists = false;
        Cursor cursor  = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] {
                String.valueOf(table)
        });
        if (cursor != null && cursor.getCount() > 0)
        {
            exists = true;
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return exists;
    }

    /**
     * Loads the levels of one chapter ordered by LEVEL_ID. Each LevelInfo is filled from its
     * stored JSON, and then its id is overwritten from the LEVEL_ID column, so the column wins if
     * the two differ. On error, the levels read so far are returned.
     */
    private static List loadLevels(int missionId, int chapterId)
    {
        List list = new ArrayList();
        if (!disabled)
        {
            Cursor cursor = null;
            try
            {
                cursor = database.query("TABLE_LEVEL", levelColumns, "MISSION_ID=? and CHAPTER_ID=?", 
                        new String[] {
                                String.valueOf(missionId), String.valueOf(chapterId)
                        }, null, null, "LEVEL_ID");
                LevelInfo level;
                while (cursor.moveToNext()) 
                {
                    level = new LevelInfo();
                    level.loadJson(cursor.getString(cursor.getColumnIndex("JSON")));
                    level.setId(cursor.getInt(cursor.getColumnIndex("LEVEL_ID")));
                    list.add(level);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if(cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Returns the stored results JSON for an exam id, or null when disabled, absent or unparsable.
     * The loop keeps overwriting json, so when several rows match (for example one per user, since
     * USER_ID is not filtered) the last row read wins.
     */
    public static JSONObject loadExamResults(int examId)
    {
        if (disabled)
        {
            return null;
        }
        Cursor cursor = null;
        JSONObject json = null;

        try{
            cursor = database.query(
                    "TABLE_EXAM_RESULTS", new String[] {
                            "EXAM_ID", "EXAM_RESULTS_DATA"
                    }, "EXAM_ID=? ", new String[] {
                            String.valueOf(examId)
                    }, null, null, null);
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndex("EXAM_RESULTS_DATA"));
                json = new JSONObject(data);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(cursor != null)
            {
                cursor.close();
            }
        }

        return json;
    }

    /**
     * Sets the same flag clearAll uses; while it is true, nearly every method returns its empty or
     * default value.
     */
    public static void setDisabled(boolean b)
    {
        disabled = b;
    }

    /**
     * Exposes the shared handle, which is null if no instance has been created yet.
     */
    public static SQLiteDatabase getDatabase()
    {
        return database;
    }

    /**
     * Loads a mission's chapters ordered by CHAPTER_ID, and for each one issues a separate
     * loadLevels query, so one chapter costs one extra query. On an error, the chapters collected
     * so far are returned.
     */
    private List loadChapters(int missionId)
    {
        List list = new ArrayList();
        if (!disabled)
        {
            Cursor cursor = null;
            try
            {
                Cursor cursor1 = database.query("TABLE_CHAPTER", chapterColumns, "MISSION_ID=?", new String[] {
                        String.valueOf(missionId)
                }, null, null, "CHAPTER_ID");
                cursor = cursor1;
                LevelGroup group;
                // The for-update adds each group only after its body has filled id, name and
                // levels; a group whose body throws is not added.
                for (; cursor.moveToNext(); list.add(group))
                {
                    group = new LevelGroup();
                    group.setId(cursor.getInt(cursor.getColumnIndex("CHAPTER_ID")));
                    group.setName(cursor.getString(cursor.getColumnIndex("CHAPTER_NAME")));
                    group.setLevels(loadLevels(missionId, group.getId()));
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally {
                if(cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }

            }


        }
        return list;
    }

    /**
     * Builds a parenthesized list of ? markers for SQL IN. Example: length 3 gives "(?,?,?)". Zero
     * or a negative length throws, so callers must pass at least one value.
     */
    private static String placeholders(int length)
    {
        if (length <= 0)
        {
            throw new RuntimeException("No placeholders");
        } else
        {
            StringBuilder sb = new StringBuilder(length * 2 - 1);
            sb.append("(?");
            for (int i = 1; i < length; i++)
            {
                sb.append(",?");
            }

            sb.append(")");
            return sb.toString();
        }

    }

    /**
     * Inserts only the _id, with no MAP_VERSION. CONFLICT_IGNORE (4) leaves an existing row, and
     * its version, untouched when the mission is already recorded.
     */
    public static void addDownloadedMission(long value)
    {
        if (!disabled)
        {
            try
            {
                ContentValues values = new ContentValues();
                values.put("_id", Long.valueOf(value));
                database.insertWithOnConflict(
                        "TABLE_DOWNLOADED_MISSION", null, values, 4);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one upload entry for an exercise in the form {map_id, knowledge_id, type, stats,
     * data}, from the first matching row. It returns null when disabled, when no row exists, or
     * when DATA_JSON or STATS fails to parse.
     */
    private static JSONObject exerciseJson(int missionId, int knowledgeId, String type)
    {
        if (disabled)
        {
            return null;
        }
        JSONObject obj = null;
        Cursor cursor = null;
        try
        {
            cursor = database.query("TABLE_EXERCISE_DATA", new String[] {
                    "STATS", "DATA_JSON"
            }, "MISSION_ID=? and KNOWLEDGE_ID=? and TYPE=?", new String[] {
                    String.valueOf(missionId), String.valueOf(knowledgeId), type
            }, null, null, null);
            if (cursor.moveToNext())
            {
                JSONArray array = new JSONArray(cursor.getString(cursor.getColumnIndex("DATA_JSON")));
                JSONObject stats = new JSONObject(cursor.getString(cursor.getColumnIndex("STATS")));
                obj = new JSONObject();
                obj.put("map_id", missionId);
                obj.put("knowledge_id", knowledgeId);
                obj.put("type", type);
                obj.put("stats", stats);
                obj.put("data", array);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return obj;
    }

    /**
     * Deletes missions, chapters and levels in one transaction under the static lock, so either
     * all three tables are emptied or none is. Any exception skips setTransactionSuccessful, and
     * endTransaction then rolls back.
     */
    public static void clearMissionTables()
    {
        if (!disabled)
        {
            synchronized (lock)
            {
                try
                {
                    database.beginTransaction();
                    database.delete("TABLE_MISSION", null, null);
                    database.delete("TABLE_CHAPTER", null, null);
                    database.delete("TABLE_LEVEL", null, null);
                    database.setTransactionSuccessful();
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                finally
                {
                    try
                    {
                        // endTransaction always runs, because an open transaction would block
                        // later writers on this connection; its own failure is logged and not
                        // rethrown.
                        database.endTransaction();
                    }
                    catch (Exception exception1)
                    {
                        exception1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Removes the download record for one mission, after which downloadedMapVersion reports -1 for
     * it.
     */
    public static void removeDownloadedMission(long missionId)
    {
        if (!disabled)
            try
            {
                database.delete(
                        "TABLE_DOWNLOADED_MISSION", "_id=?", new String[] {
                                String.valueOf(missionId)
                        });
            } catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Same as countRows("TABLE_LEVEL"), except that an error is logged before 0 is returned.
     */
    public static int countLevels()
    {
        int value = 0;
        if (!disabled)
        {
            try
            {
                Cursor cursor = database.rawQuery("SELECT count(*) FROM TABLE_LEVEL", null);
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                cursor.close();
                value = count;
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        return value;
    }

    /**
     * Returns the stored map version of a downloaded mission. -1 means disabled, not recorded, or
     * a query error, so callers can treat -1 as not downloaded.
     */
    public static int downloadedMapVersion(long missionId)
    {
        int version = -1;
        if (disabled)
        {
            return version;
        }
        Cursor cursor = null;
        try
        {
            cursor = database.query(
                    "TABLE_DOWNLOADED_MISSION", new String[] {
                            "MAP_VERSION"
                    }, "_id=?", new String[] {
                            String.valueOf(missionId)
                    }, null, null, null);
            if (cursor.moveToNext())
            {
                version = cursor.getInt(cursor.getColumnIndex("MAP_VERSION"));
            } else
            {
                version = -1;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            version = -1;
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return version;
    }

    /**
     * Reads one cached question by id and decrypts it into a QuestionAnswer. It returns null when
     * disabled, when the row is missing or expired, or when decryption or parsing fails. Callers
     * such as loadFavoriteQuestions and loadMistakeQuestions treat null as not available locally.
     */
    private static QuestionAnswer loadQuestion(long questionId)
    {
        if (!disabled)
        {
            Cursor cursor = null;
            try
            {
                cursor = database.query(
                        "TABLE_QUESTION", questionColumns, "_id=?", new String[] {
                                String.valueOf(questionId)
                        }, null, null, null);
                if (cursor.moveToNext())
                {
                    long stamp = cursor.getLong(cursor.getColumnIndex("TIME_STAMP"));
                    // Cached copies older than one day count as missing when the network is available
                    boolean networkAvailable = RequestManager.isNetworkAvailable();
                    boolean isExpired = false;
                    if (networkAvailable)
                    {
                        // TIME_STAMP is stored in seconds (see insertQuestions and saveQuestions),
                        // so the current time is divided by 1000 before comparing. Example: stored
                        // 1000 and now 87401 give a difference of 86401, which is above 86400, so
                        // the row is expired.
                        long timeStamp = System.currentTimeMillis() / 1000L;
                        if (timeStamp - stamp > 86400L)
                        {
                            isExpired = true;
                        }
                    }
                    if (!isExpired)
                    {
                        String decrypted = VUtils.decryptWithPadding(cursor.getString(cursor.getColumnIndex("QUESTION_STRING")));
                        JSONObject object = new JSONObject(decrypted);
                        return new QuestionAnswer(object);

                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            finally{
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return null;
    }

    /**
     * Returns one MapSummary per mission that has favorites, with the favorite count taken from
     * column 1 of the GROUP BY and the name from MapSummary.lookupMapName. It returns an empty
     * list when disabled or when nothing is stored.
     */
    public static List loadFavoriteMissions()
    {
        List missions = new ArrayList();
        if (!disabled)
        {
            Cursor cursor = null;
            try
            {
                cursor = database.query(
                        "TABLE_FAVORITE_QUESTION", new String[] {
                                "MISSION_ID", (new StringBuilder("COUNT(")).append("QUESTION_ID").append(")").toString()
                        }, null, null, "MISSION_ID", null, null);
                while (cursor.moveToNext()) 
                {
                    int missionId = cursor.getInt(cursor.getColumnIndex("MISSION_ID"));
                    MapSummary summary = new MapSummary();
                    summary.setMapId(missionId);
                    summary.setCount(cursor.getInt(1));
                    summary.setMapName(MapSummary.lookupMapName(missionId));
                    missions.add(summary);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally{
                if(cursor != null)
                {
                    cursor.close();
                }
            }

        }
        return missions;
    }

    /**
     * Marks every result in state 0 as state 1 for all users. buildExamPayload and
     * hasUnsubmittedExams look only at state 0, and clearSubmittedExams deletes state 1.
     */
    public static void resetExamResultStates()
    {
        if (!disabled)
        {
            try
            {
                ContentValues values = new ContentValues();
                values.put("EXAM_RESULTS_STATE", Integer.valueOf(1));
                database.update(
                        "TABLE_EXAM_RESULTS", values, "EXAM_RESULTS_STATE=? ", new String[] {
                                "0"
                        });
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Size in bytes of the database file at the handle's path, read without checking disabled. A
     * failure, such as a null handle, gives 0.
     */
    public static long databaseSize()
    {
        long length = 0L;
        try
        {
            File f = new File(database.getPath());
            length = f.length();
        }catch (Exception e)
        {
            // size stays 0
        }

        return length;
    }

    public static boolean isDisabled()
    {
        return disabled;
    }

    // ================================================================
    // Instance methods
    // ================================================================

    public final List loadFavoriteQuestions(int missionId, int expected)
    {
        // Returns the favorite questions of a mission in table order. The list is empty when
        // disabled, when there are no favorites, or when the network is up and fewer rows than
        // expected are stored. If a question is missing from the cache, loading stops and the
        // questions collected before it are returned. Example: with expected 10, 8 local rows and
        // the network available, it returns an empty list.
        List list = new ArrayList();
        if (!disabled)
        {
            Cursor cursor = null;
            try
            {
                cursor = database.query("TABLE_FAVORITE_QUESTION", new String[] {"QUESTION_ID"}, "MISSION_ID=?", new String[] {String.valueOf(missionId)}, null, null, null);
                // An empty or incomplete local copy stops loading; the exception is caught below
                if (cursor.getCount() == 0 || RequestManager.isNetworkAvailable() && cursor.getCount() < expected)
                    throw new NullPointerException();
                QuestionAnswer question;
                // list.add runs in the for-update, after the null check in the body, so a null
                // question is never added and the loop ends at the first one.
                for (; cursor.moveToNext(); list.add(question))
                {
                    question = loadQuestion(cursor.getLong(cursor.getColumnIndex("QUESTION_ID")));
                    if (question == null)
                        throw new NullPointerException();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns mistake questions with the user's stored ANSWER attached. A null knowledgeIds
     * returns all mistakes for the mission; otherwise one query per knowledge id runs, and the
     * results are concatenated in array order. Questions no longer in the cache, or expired, are
     * skipped silently.
     */
    public final List loadMistakeQuestions(int missionId, JSONArray knowledgeIds)
    {
        List list = new ArrayList();
        if (disabled)
        {
            return list;
        }
        Cursor cursor = null;
        try
        {
            if (knowledgeIds == null)
            {
                cursor = database.query(
                        "TABLE_MISTAKE", mistakeColumns, "MISSION_ID=?", new String[] {
                                String.valueOf(missionId)
                        }, null, null, null);
                QuestionAnswer question;
                while (cursor.moveToNext())
                {
                    question = loadQuestion(cursor.getLong(cursor.getColumnIndex("QUESTION_ID")));
                    if (question != null)
                    {
                        question.setUserAnswer(cursor.getString(cursor.getColumnIndex("ANSWER")));
                        list.add(question);
                    }
                }
            }
            else
            {
                int i = 0;
                while (i < knowledgeIds.length()) 
                {
                    // Each iteration replaces cursor, so the close at the end of the loop body
                    // releases the previous one; finally then covers a cursor left open by an
                    // exception.
                    cursor = database.query(
                            "TABLE_MISTAKE", mistakeColumns, "MISSION_ID=? and KNOWLEDGE_ID=?", new String[] {
                                    String.valueOf(missionId), String.valueOf(knowledgeIds.getInt(i))
                            }, null, null, null);
                    QuestionAnswer question;
                    while (cursor.moveToNext())
                    {
                        question = loadQuestion(cursor.getLong(cursor.getColumnIndex("QUESTION_ID")));
                        if (question != null)
                        {
                            question.setUserAnswer(cursor.getString(cursor.getColumnIndex("ANSWER")));
                            list.add(question);
                        }
                    }
                    cursor.close();
                    i++;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return list;

    }

    /**
     * Draws up to totalQuestions random questions spread across knowledgeIds, restricted to the
     * given question types. When the type list is null or empty, a single default type string is
     * used. The result holds decrypted question JSON in draw order, and it is empty when disabled.
     */
    public final JSONArray drawRandomQuestions(JSONArray knowledgeIds, int totalQuestions, JSONArray questionTypes)
    {
        JSONArray result = new JSONArray();
        String selectionArgs[] = null;
        Cursor cursor;
        if(!disabled)
        {
            cursor = null;
            try
            {
                if(questionTypes == null || questionTypes.length() == 0)
                {
                    questionTypes = new JSONArray();
                    questionTypes.put("\u5355\u9009\u9898");
                }
                // Slot 0 is reserved for the knowledge id and is refilled on each pass; slots 1..n
                // hold the type strings that fill the IN (...) list.
                selectionArgs = new String[questionTypes.length() + 1];
                for(int i1 = 0; i1 < questionTypes.length(); i1++)
                    selectionArgs[i1 + 1] = questionTypes.optString(i1);

                int i = 0;
                int toDraw;
                for(; i < knowledgeIds.length(); i++)
                {
                    String id = String.valueOf(knowledgeIds.optInt(i));
                    selectionArgs[0] = id;
                    cursor = database.query("TABLE_QUESTION", questionColumns, (new StringBuilder("KNOWLEDGE_ID=? AND QUESTION_TYPE IN ")).append(placeholders(questionTypes.length())).toString(), selectionArgs, null, null, null);
                    // Splits what is still needed evenly over the ids that remain, using integer
                    // division. Example: 10 questions over 3 ids gives 10/3 = 3 for the first; if
                    // it yields only 2, then j is 1 and totalQuestions becomes 10 - 3 + 1 = 8, so
                    // the next id gets 8/2 = 4 and the last gets the remainder.
                    toDraw = totalQuestions / (knowledgeIds.length() - i);
                    int j = toDraw;
                    int k;
                    // Each row is picked with probability (still needed / rows left); the shortfall moves on to later ids
                    while(j > 0 && cursor.moveToNext())
                    {
                        // count - position is the number of rows from the current one to the end,
                        // so k < j picks the current row with probability j/(rows left). Example:
                        // 5 rows and 2 needed at position 0 gives 2/5. This selects exactly j rows
                        // whenever enough rows exist, each subset being equally likely.
                        k = (new Random()).nextInt(cursor.getCount() - cursor.getPosition());
                        if(k < j)
                        {
                            result.put(new JSONObject(VUtils.decryptWithPadding(cursor.getString(cursor.getColumnIndex("QUESTION_STRING")))));
                            j--;
                        }
                    }

                    // Adds the unmet part j back onto the running total, so a knowledge id with
                    // too few questions passes its shortfall to the later ids; a shortfall on the
                    // last id is not recovered.
                    totalQuestions = (totalQuestions - toDraw) + j;
                    cursor.close();
                }

            }catch(Exception e)
            {
                e.printStackTrace();
            }finally{
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        return result;
    }

    /**
     * Queues a favorite change for upload, keyed by question, mission and user. The upsert keeps
     * one row per key, so the latest toggle overwrites earlier ones; IS_ADDED 1 means added and 0
     * means removed.
     */
    public final void addPendingFavorite(int missionId, long questionId, boolean isAdd)
    {
        if (!disabled)
        {
            try
            {
                ContentValues values = new ContentValues();
                values.put("MISSION_ID", Integer.valueOf(missionId));
                values.put("QUESTION_ID", Long.valueOf(questionId));
                values.put("IS_ADDED", Integer.valueOf(isAdd ? 1 : 0));
                values.put("USER_ID", Long.valueOf(userId));
                int rows = database.update(
                        "TABLE_PENDING_FAVORITE", values, "QUESTION_ID=? AND MISSION_ID=? AND USER_ID=?", new String[] {
                                String.valueOf(questionId), String.valueOf(missionId), String.valueOf(userId)
                        });
                if (rows <= 0)
                {
                    database.insert("TABLE_PENDING_FAVORITE", null, values);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends an exam record to the mission's pending-submit JSON array for the current user by
     * reading, appending and writing back. Example: stored [A] becomes [A, exam]. When no row
     * exists, or the stored DATA does not parse, it starts from an empty array and inserts a row
     * instead of updating.
     */
    public final void addPendingSubmit(int missionId, JSONObject exam)
    {
        if (!disabled)
        {
            Cursor cursor;

            try
            {
                String s[] = new String[2];
                JSONArray pending;
                boolean exists;
                s[0] = String.valueOf(missionId);
                s[1] = String.valueOf(userId);
                cursor = database.query("TABLE_PENDING_SUBMIT", new String[] {
                        "DATA"
                }, (new StringBuilder("MISSION_ID")).append("=? AND ").append("USER_ID").append("=?").toString(), s, null, null, null);
                if(cursor.moveToNext())
                {
                    try
                    {
                        pending = new JSONArray(cursor.getString(cursor.getColumnIndex("DATA")));
                        exists = true;
                    }
                    catch(Exception exception)
                    {
                        pending = new JSONArray();
                        exception.printStackTrace();
                        exists = false;
                    }
                } else
                {
                    pending = new JSONArray();
                    exists = false;
                }
                cursor.close();
                pending.put(exam);
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("MISSION_ID", Integer.valueOf(missionId));
                contentvalues.put("DATA", pending.toString());
                contentvalues.put("USER_ID", Long.valueOf(userId));
                if(exists)
                {
                    String strArgs[] = new String[2];
                    strArgs[0] = String.valueOf(missionId);
                    strArgs[1] = String.valueOf(userId);
                    database.update("TABLE_PENDING_SUBMIT", contentvalues, (new StringBuilder("MISSION_ID")).append("=? AND ").append("USER_ID").append("=?").toString(), strArgs);
                    return;
                } else
                {
                    database.insert("TABLE_PENDING_SUBMIT", "DATA", contentvalues);
                    return;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }
    /**
     * Must be called before the per-user methods; each of them reads this value when building its
     * WHERE clause or its ContentValues.
     */
    public final void setUserId(long userId)
    {
        this.userId = userId;
    }

    /**
     * Adds or removes a local favorite. Adding upserts on question and mission; removing deletes
     * by question id alone, so the question is removed from every mission it was favorited in.
     */
    public final void setFavorite(long questionId, int missionId, boolean isAdd)
    {
        if(!disabled)
        {
            synchronized(this)
            {
                try
                {
                    if(isAdd)
                    {
                        ContentValues contentvalues = new ContentValues();
                        contentvalues.put("QUESTION_ID", Long.valueOf(questionId));
                        contentvalues.put("MISSION_ID", Integer.valueOf(missionId));
                        if(database.update("TABLE_FAVORITE_QUESTION", contentvalues, (new StringBuilder("QUESTION_ID")).append("=? AND ").append("MISSION_ID").append("=?").toString(), new String[] {
                            String.valueOf(questionId), String.valueOf(missionId)
                        }) <= 0)
                            database.insert("TABLE_FAVORITE_QUESTION", null, contentvalues);
                    } else
                    {
                        database.delete("TABLE_FAVORITE_QUESTION", (new StringBuilder("QUESTION_ID")).append("=?").toString(), new String[] {
                            String.valueOf(questionId)
                        });
                    }
                }

                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces one mission row, storing its JSON without chapters, and upserts its chapters and
     * levels, all in one transaction under the static lock. saveChapters and saveLevels catch
     * their own errors, so only a failure in this method's own steps prevents the commit.
     */
    public final void saveMission(ExamInfo mission)
    {
        if(!disabled)
        {
            synchronized(lock)
            {
                try
                {
                    try
                    {
                        database.beginTransaction();
                        ContentValues values = new ContentValues();
                        values.put("_id", Integer.valueOf(mission.getId()));
                        values.put("MISSION_JSON", mission.toJsonStringWithoutChapters());
                        values.put("UPDATE_TIME", Long.valueOf(mission.getUpdateTime()));
                        // TIME_STAMP is the save time in seconds; UPDATE_TIME comes from the
                        // mission and drives the DESC ordering in loadMissions.
                        values.put("TIME_STAMP", Long.valueOf(System.currentTimeMillis() / 1000L));
                        saveChapters(mission.getId(), mission.getChapters());
                        database.insertWithOnConflict(
                                "TABLE_MISSION", "MISSION_JSON", values, 5);
                        database.setTransactionSuccessful();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                finally
                {
                    try
                    {
                        database.endTransaction();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * Updates an existing mission row and, when haveChapters is true, updates each of its levels
     * through saveLevel. Both steps only update, so a mission or level that was never inserted
     * stays absent. Chapter rows themselves are not touched.
     */
    public final void saveMissionAndLevels(ExamInfo mission, boolean haveChapters)
    {
        if (!disabled)
        {
            synchronized(lock)
            {
                try
                {
                    try
                    {
                        database.beginTransaction();
                        ContentValues values = new ContentValues();
                        values.put("_id", Integer.valueOf(mission.getId()));
                        values.put("TIME_STAMP", Long.valueOf(System.currentTimeMillis() / 1000L));
                        values.put("UPDATE_TIME", Long.valueOf(mission.getUpdateTime()));
                        values.put("MISSION_JSON", mission.toJsonStringWithoutChapters());
                        database.update(
                                "TABLE_MISSION", values, "_id=?", new String[] {
                                        String.valueOf(mission.getId())
                                });
                        if (haveChapters)
                        {
                            LevelGroup group;
                            LevelInfo level;
                            for (Iterator iterator = mission.getChapters().iterator(); iterator.hasNext(); )
                            {
                                group = (LevelGroup)iterator.next();
                                for (Iterator iterator1 = group.getLevels().iterator(); iterator1.hasNext();)
                                {
                                    level = (LevelInfo)iterator1.next();
                                    saveLevel(mission.getId(), group.getId(), level);
                                }

                            }

                        }
                        database.setTransactionSuccessful();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                finally
                {
                    try
                    {
                        database.endTransaction();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Same writes as saveMission for each mission in the list, but inside a single transaction, so
     * one failure outside saveChapters rolls back the whole batch. A null list is a no-op.
     */
    public final void saveMissions(List missions)
    {
        if (!disabled && missions != null)
        {
            synchronized(lock)
            {
                try
                {
                    try
                    {
                        database.beginTransaction();
                        Iterator iterator = missions.iterator();
                        while (iterator.hasNext())
                        {
                            ExamInfo foundation = (ExamInfo)iterator.next();
                            ContentValues values = new ContentValues();
                            values.put("_id", Integer.valueOf(foundation.getId()));
                            values.put("MISSION_JSON", foundation.toJsonStringWithoutChapters());
                            values.put("UPDATE_TIME", Long.valueOf(foundation.getUpdateTime()));
                            values.put("TIME_STAMP", Long.valueOf(System.currentTimeMillis() / 1000L));
                            saveChapters(foundation.getId(), foundation.getChapters());
                            database.insertWithOnConflict(
                                    "TABLE_MISSION", "MISSION_JSON", values, 5);
                        }
                        database.setTransactionSuccessful();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                finally
                {
                    try
                    {
                        database.endTransaction();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Stores favorites from a JSON array of objects carrying id and map_id, upserting on question
     * and mission. An element that is not an object makes optJSONObject return null, the next call
     * throws, setTransactionSuccessful is skipped and the whole batch rolls back.
     */
    public final void saveFavoriteQuestions(JSONArray favorites)
    {
        if(!disabled)
        {
            synchronized(this)
            {
                try
                {
                    database.beginTransaction();
                    for(int i = 0; i < favorites.length(); i++)
                    {
                        JSONObject mission = favorites.optJSONObject(i);
                        ContentValues contentvalues = new ContentValues();
                        long questionId = mission.optLong("id");
                        int missionId = mission.optInt("map_id");
                        contentvalues.put("QUESTION_ID", Long.valueOf(questionId));
                        contentvalues.put("MISSION_ID", Integer.valueOf(missionId));
                        if(database.update("TABLE_FAVORITE_QUESTION", contentvalues, (new StringBuilder("QUESTION_ID")).append("=? AND ").append("MISSION_ID").append("=?").toString(), new String[] {
                            String.valueOf(questionId), String.valueOf(missionId)
                        }) <= 0)
                            database.insert("TABLE_FAVORITE_QUESTION", null, contentvalues);
                    }

                    database.setTransactionSuccessful();
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally{
                    try{
                        database.endTransaction();
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Applies a batch of server question changes in one transaction. Entries with status 0 are
     * encrypted and inserted with the caller's conflict algorithm; any other status deletes the
     * question by id. A missing type falls back to the default type string, and TIME_STAMP is set
     * to now, which restarts the one-day expiry in loadQuestion.
     */
    public final void insertQuestions(JSONArray questions, int conflictAlgorithm)
    {
        if (!disabled && questions != null)
        {
            synchronized(this)
            {
                try
                {
                    database.beginTransaction();
                    int i = 0;
                    while(i < questions.length())
                    {
                        JSONObject question = questions.optJSONObject(i);
                        if(question.optInt("status") == 0)
                        {
                            ContentValues contentvalues = new ContentValues();
                            contentvalues.put("_id", Long.valueOf(question.optLong("id")));
                            contentvalues.put("KNOWLEDGE_ID", Integer.valueOf(question.optInt("knowledge_id")));
                            contentvalues.put("QUESTION_TYPE", question.optString("type", "\u5355\u9009\u9898"));
                            contentvalues.put("TIME_STAMP", Long.valueOf(System.currentTimeMillis() / 1000L));
                            contentvalues.put("QUESTION_STRING", VUtils.encryptWithPadding(question.toString()));
                            database.insertWithOnConflict("TABLE_QUESTION", "QUESTION_STRING", contentvalues, conflictAlgorithm);
                        } else
                        {
                            database.delete("TABLE_QUESTION", "_id=?", new String[] {
                                    question.optString("id")
                            });
                        }
                        i++;
                    }
                    database.setTransactionSuccessful();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally{
                    // Unlike the other writers, endTransaction here is not wrapped in its own try,
                    // so an exception from it propagates to the caller.
                    database.endTransaction();
                }
            }
        }
    }
    /**
     * Records the wrongly answered questions of one attempt: only entries whose correct flag is
     * false are stored, with the given mission and knowledge ids, upserted on question and
     * mission, so a later wrong answer replaces the stored ANSWER.
     */
    public final void saveMistakes(JSONArray missions, int missionId, int knowledgeId)
    {
        if(!disabled)
        {
            synchronized(this)
            {
                try{
                    database.beginTransaction();
                    int i = 0;
                    while(i < missions.length())
                    {
                        JSONObject mission = missions.optJSONObject(i);
                        if(!mission.optBoolean("correct"))
                        {
                            ContentValues contentvalues = new ContentValues();
                            long questionId = mission.optLong("id");
                            contentvalues.put("QUESTION_ID", Long.valueOf(questionId));
                            contentvalues.put("MISSION_ID", Integer.valueOf(missionId));
                            contentvalues.put("KNOWLEDGE_ID", Integer.valueOf(knowledgeId));
                            contentvalues.put("ANSWER", mission.optString("answer"));
                            if(database.update("TABLE_MISTAKE", contentvalues, (new StringBuilder("QUESTION_ID")).append("=? AND ").append("MISSION_ID").append("=?").toString(), new String[] {
                                    String.valueOf(questionId), String.valueOf(missionId)
                            }) <= 0)
                                database.insert("TABLE_MISTAKE", null, contentvalues);
                        }
                        i++;
                    }
                    database.setTransactionSuccessful();

                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally{
                    try
                    {
                        database.endTransaction();
                    }
                    catch(Exception exception1)
                    {
                        exception1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The user id the per-user queries currently filter on.
     */
    public final long getUserId()
    {
        return userId;
    }

    /**
     * Ensures a pending-exercise marker row exists for the mission, knowledge, type and user key.
     * The update writes identical values, so a second call leaves one row, and an insert happens
     * only when none matched.
     */
    public final void savePendingExercise(int missionId, int knowledgeId, String type)
    {
        if(!disabled)
        {
            try{
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("MISSION_ID", Integer.valueOf(missionId));
                contentvalues.put("KNOWLEDGE_ID", Integer.valueOf(knowledgeId));
                contentvalues.put("TYPE", type);
                contentvalues.put("USER_ID", Long.valueOf(userId));
                int i = database.update("TABLE_PENDING_EXERCISE", contentvalues, (new StringBuilder("MISSION_ID")).append("=? AND ").append("KNOWLEDGE_ID").append("=? AND ").append("TYPE").append("=? AND ").append("USER_ID").append("=?").toString(), new String[] {
                        String.valueOf(missionId), String.valueOf(knowledgeId), type, String.valueOf(userId)
                });
                if(i <= 0)
                    database.insert("TABLE_PENDING_EXERCISE", null, contentvalues);
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves or replaces this user's result for an exam with state 0, which marks it as not yet
     * submitted for buildExamPayload and hasUnsubmittedExams.
     */
    public final void saveExamResults(int examId, String result)
    {
        if(!disabled)
        {
            try{
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("EXAM_ID", Integer.valueOf(examId));
                contentvalues.put("EXAM_RESULTS_DATA", result);
                contentvalues.put("EXAM_RESULTS_STATE", Integer.valueOf(0));
                contentvalues.put("USER_ID", Long.valueOf(userId));
                int i = database.update("TABLE_EXAM_RESULTS", contentvalues, (new StringBuilder("EXAM_ID")).append("=? AND ").append("USER_ID").append("=?").toString(), new String[] {
                        String.valueOf(examId), String.valueOf(userId)
                });
                if(i <= 0)
                    database.insert("TABLE_EXAM_RESULTS", null, contentvalues);
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shortcut for saveMissionAndLevels with level updates enabled.
     */
    public final void saveMissionWithLevels(ExamInfo exam)
    {
        saveMissionAndLevels(exam, true);
    }

    /**
     * Caches full question objects, downloads their images first, and stores the JSON encrypted.
     * Batches of at most 15 use CONFLICT_REPLACE (5) and overwrite cached rows, refreshing their
     * timestamps. Larger batches use CONFLICT_IGNORE (4), which keeps existing rows. Example: 10
     * questions replace, while 16 leave already-cached ones untouched.
     */
    public final void saveQuestions(List questions)
    {
        if(!disabled && questions != null)
        {
            synchronized(this)
            {
                try
                {
                    int conflictAlgorithm;
                    if(questions.size() <= 15)
                        conflictAlgorithm = 5;
                    else
                        conflictAlgorithm = 4;
                    Iterator iterator;
                    database.beginTransaction();
                    for(iterator = questions.iterator(); iterator.hasNext();)
                    {
                        QuestionAnswer ques = (QuestionAnswer)iterator.next();
                        // Images are fetched inside the transaction and before each insert, so a
                        // download that throws rolls back the whole batch.
                        AppUtils.downloadImages(ques.getJson().toString());
                        ContentValues contentvalues = new ContentValues();
                        contentvalues.put("_id", Long.valueOf(ques.getQuestionId()));
                        contentvalues.put("KNOWLEDGE_ID", Integer.valueOf(ques.getKnowledgeId()));
                        contentvalues.put("TIME_STAMP", Long.valueOf(System.currentTimeMillis() / 1000L));
                        contentvalues.put("QUESTION_TYPE", ques.getType());
                        contentvalues.put("QUESTION_STRING", VUtils.encryptWithPadding(ques.getJson().toString()));
                        database.insertWithOnConflict("TABLE_QUESTION", "QUESTION_STRING", contentvalues, conflictAlgorithm);
                    }

                    database.setTransactionSuccessful();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        database.endTransaction();
                    }
                    catch(Exception exception1)
                    {
                        exception1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Stores favorites grouped by mission from objects of the form {map_id, favorite_ids:[...]},
     * upserting each question and mission pair. An entry without favorite_ids throws on the null
     * array and rolls back the entire batch.
     */
    public final void saveFavoriteMissions(JSONArray favMissionIds)
    {
        if(!disabled)
        {
            synchronized(this)
            {
                try
                {
                    database.beginTransaction();
                    for(int i = 0; i < favMissionIds.length(); i++)
                    {
                        JSONObject json = favMissionIds.optJSONObject(i);
                        int missionId = json.optInt("map_id");
                        JSONArray questionIds = json.optJSONArray("favorite_ids");
                        for(int j = 0; j < questionIds.length(); j++)
                        {
                            ContentValues contentvalues = new ContentValues();
                            long questionId = questionIds.optLong(j);
                            contentvalues.put("QUESTION_ID", Long.valueOf(questionId));
                            contentvalues.put("MISSION_ID", Integer.valueOf(missionId));
                            if(database.update("TABLE_FAVORITE_QUESTION", contentvalues, (new StringBuilder("QUESTION_ID")).append("=? AND ").append("MISSION_ID").append("=?").toString(), new String[] {
                                String.valueOf(questionId), String.valueOf(missionId)
                            }) <= 0)
                                database.insert("TABLE_FAVORITE_QUESTION", null, contentvalues);
                        }

                    }
                    database.setTransactionSuccessful();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        database.endTransaction();
                    }
                    catch(Exception exception1)
                    {
                        exception1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Imports server mistakes for one mission from objects of the form {knowledge_id,
     * questions:[{question_id, answer}]}. Unlike saveMistakes, every listed question is stored
     * with no correct check. Rows are upserted on question and mission inside one transaction.
     */
    public final void saveMistakesFromJson(JSONArray mistakeData, int missionId)
    {
        if(!disabled)
        {
            synchronized(this)
            {
                try
                {
                    database.beginTransaction();
                    for(int i = 0; i < mistakeData.length(); i++)
                    {
                        JSONObject mistakeObj = mistakeData.optJSONObject(i);
                        int knowledgeId = mistakeObj.optInt("knowledge_id");
                        JSONArray questions = mistakeObj.optJSONArray("questions");
                        for(int j = 0; j < questions.length(); j++)
                        {
                            JSONObject q = questions.optJSONObject(j);
                            long questionId = q.optLong("question_id");
                            ContentValues contentvalues = new ContentValues();
                            contentvalues.put("QUESTION_ID", Long.valueOf(questionId));
                            contentvalues.put("MISSION_ID", Integer.valueOf(missionId));
                            contentvalues.put("KNOWLEDGE_ID", Integer.valueOf(knowledgeId));
                            contentvalues.put("ANSWER", q.optString("answer"));
                            if(database.update("TABLE_MISTAKE", contentvalues, (new StringBuilder("QUESTION_ID")).append("=? AND ").append("MISSION_ID").append("=?").toString(), new String[] {
                                String.valueOf(questionId), String.valueOf(missionId)
                            }) <= 0)
                                database.insert("TABLE_MISTAKE", null, contentvalues);
                        }

                    }
                    database.setTransactionSuccessful();

                }catch(Exception e)
                {
                    e.printStackTrace();
                }finally
                {
                    try
                    {
                        database.endTransaction();
                    }
                    catch(Exception exception1)
                    {
                        exception1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * True when the question is favorited under any mission; the query does not filter by mission
     * or user. An error or the disabled flag gives false.
     */
    public final boolean isFavorite(long questionId)
    {
        boolean flag = false;

        if(!disabled)
        {
            synchronized(this)
            {
                Cursor cursor;
                cursor = null;
                try
                {
                    cursor = database.query("TABLE_FAVORITE_QUESTION", new String[]
                                    {
                                            "QUESTION_ID"
                                    }, (new StringBuilder("QUESTION_ID")).append("=?").toString(), new String[]
                                    {
                                            String.valueOf(questionId)
                                    }, null, null, null);
                    if (cursor.moveToNext())
                    {
                        flag = true;
                    }

                } catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                finally
                {
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                }
            }
        }
        return flag;
    }

    /**
     * Removes the marker written by savePendingExercise for the same four-part key, including the
     * current user.
     */
    public final void deletePendingExercise(int missionId, int knowledgeId, String type)
    {
        if(!disabled)
        {
            try{
                database.delete("TABLE_PENDING_EXERCISE", (new StringBuilder("MISSION_ID")).append("=? AND ").append("KNOWLEDGE_ID").append("=? AND ").append("TYPE").append("=? AND ").append("USER_ID").append("=?").toString(), new String[] {
                        String.valueOf(missionId), String.valueOf(knowledgeId), type, String.valueOf(userId)
                });
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves or replaces this user's exam result with state 1, so it is excluded from
     * buildExamPayload and is deleted by clearSubmittedExams.
     */
    public final void saveSubmittedExam(int examId, String resultsJson)
    {
        if(!disabled)
        {
            try{
                ContentValues values = new ContentValues();
                values.put("EXAM_ID", Integer.valueOf(examId));
                values.put("EXAM_RESULTS_DATA", resultsJson);
                values.put("EXAM_RESULTS_STATE", Integer.valueOf(1));
                values.put("USER_ID", Long.valueOf(userId));
                int i = database.update("TABLE_EXAM_RESULTS", values, (new StringBuilder("EXAM_ID")).append("=? AND ").append("USER_ID").append("=?").toString(), new String[] {
                        String.valueOf(examId), String.valueOf(userId)
                });
                if(i <= 0)
                    database.insert("TABLE_EXAM_RESULTS", null, values);
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the mistake for this question under every mission, because only QUESTION_ID is
     * matched.
     */
    public final void deleteMistake(long questionId)
    {
        if(!disabled)
        {
            synchronized(this)
            {

                try{
                    database.delete("TABLE_MISTAKE", (new StringBuilder("QUESTION_ID")).append("=?").toString(), new String[] {
                            String.valueOf(questionId)
                    });
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads all cached missions, newest UPDATE_TIME first, each with its chapters and levels. The
     * _id column overrides any id parsed from the JSON. An error stops the loop and returns the
     * missions built so far.
     */
    public final List loadMissions()
    {
        List result;
        result = new ArrayList();
        if(disabled)
            return result;
        Cursor cursor = null;
        try {
            cursor = database.query("TABLE_MISSION", missionColumns, null, null, null, null, "UPDATE_TIME DESC");
            while(cursor.moveToNext()) {
                JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndex("MISSION_JSON")));
                ExamInfo mission = new ExamInfo(json);
                mission.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                mission.setChapters(loadChapters(mission.getId()));
                result.add(mission);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return result;

    }

    /**
     * True when a pending-exercise marker exists for the key and the current user; false when
     * disabled or on error.
     */
    public final boolean hasPendingExercise(int missionId, int knowledgeId, String type)
    {
        boolean flag = false;
        if(disabled)
            return flag;

        Cursor cursor = null;
        try
        {
            cursor = database.query("TABLE_PENDING_EXERCISE", new String[] {
                    "MISSION_ID"
            }, (new StringBuilder("MISSION_ID")).append("=? AND ").append("KNOWLEDGE_ID").append("=? AND ").append("TYPE").append("=? AND ").append("USER_ID").append("=?").toString(), new String[] {
                    String.valueOf(missionId), String.valueOf(knowledgeId), type, String.valueOf(userId)
            }, null, null, null);
            flag = cursor.moveToNext();
        }catch(Exception e)
        {
            e.printStackTrace();
        }finally
        {
            if(cursor != null)
                cursor.close();
        }
        return flag;
    }


    /**
     * Builds {token, logs:[{map_id, data}]} from every pending-submit row of the current user, one
     * entry per mission row. An empty queue still returns an object with an empty logs array,
     * while any parse or query error returns null.
     */
    public final JSONObject buildSubmitPayload()
    {
        JSONObject object = null;
        if(disabled)
            return object;
        try{
            JSONArray array = new JSONArray();
            Cursor cursor = database.query("TABLE_PENDING_SUBMIT", exerciseColumns, (new StringBuilder("USER_ID")).append("=?").toString(), new String[] {
                    String.valueOf(userId)
            }, null, null, null);
            while(cursor.moveToNext())
            {
                int missionId = cursor.getInt(cursor.getColumnIndex("MISSION_ID"));
                JSONArray data = new JSONArray(cursor.getString(cursor.getColumnIndex("DATA")));
                JSONObject json = new JSONObject();
                json.put("map_id", missionId);
                json.put("data", data);
                array.put(json);
            }
            object = new JSONObject();
            object.put("token", UserSession.getInstance().getToken());
            object.put("logs", array);
            cursor.close();
        }catch(Exception e)
        {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * Deletes every pending-submit row of the current user, which are the same rows
     * buildSubmitPayload reads.
     */
    public final void clearPendingSubmit()
    {
        if(disabled) {
            return;

        }
        try{
            database.delete("TABLE_PENDING_SUBMIT", (new StringBuilder("USER_ID")).append("=?").toString(), new String[] {
                String.valueOf(userId)
            });
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Groups pending favorite changes by mission into {token, favorites:[{map_id, question_ids}]}.
     * The query orders by MISSION_ID so equal missions arrive together, and mid = -1 marks that no
     * group has started. It returns null when there are no rows or on error.
     */
    public final JSONObject buildFavoritePayload()
    {
        JSONObject object = null;
        if(disabled)
            return object;
        try{
            JSONArray array = new JSONArray();
            JSONArray mq = null;
            Cursor cursor = database.query("TABLE_PENDING_FAVORITE", pendingFavoriteColumns, (new StringBuilder("USER_ID")).append("=?").toString(), new String[]{
                String.valueOf(userId)
            }, null, null, "MISSION_ID");
            int mid = -1;
            // Rows are ordered by mission; removed favorites are sent as negative ids
            while(cursor.moveToNext())
            {
                int missionId = cursor.getInt(cursor.getColumnIndex("MISSION_ID"));
                long qid = cursor.getLong(cursor.getColumnIndex("QUESTION_ID"));
                int added = cursor.getInt(cursor.getColumnIndex("IS_ADDED"));
                // Removals are sent as negated ids. Example: mission 7 with question 11 added and
                // 12 removed, then mission 9 with 13 added, gives [{7,[11,-12]},{9,[13]}].
                if(added != 1)
                    qid = -qid;
                // A change of mission closes the previous group before a new array starts; the
                // last group is flushed after the loop.
                if(missionId != mid)
                {
                    if(mid != -1)
                    {
                        JSONObject mission = new JSONObject();
                        mission.put("map_id", mid);
                        mission.put("question_ids", mq);
                        array.put(mission);
                    }
                    mid = missionId;
                    mq = new JSONArray();
                }
                if(mq == null)
                    mq = new JSONArray();
                mq.put(qid);
            }

            cursor.close();
            if(mid != -1)
            {
                JSONObject mission = new JSONObject();
                mission.put("map_id", mid);
                mission.put("question_ids", mq);
                array.put(mission);
            }
            if(array.length() > 0)
            {
                object = new JSONObject();
                object.put("token", UserSession.getInstance().getToken());
                object.put("favorites", array);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * Deletes every pending favorite row of the current user, the rows buildFavoritePayload reads.
     */
    public final void clearPendingFavorites()
    {
        if(disabled)
            return;
        try{
            database.delete("TABLE_PENDING_FAVORITE", (new StringBuilder("USER_ID")).append("=?").toString(), new String[] {
                String.valueOf(userId)
            });
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every pending-exercise marker of the current user, the rows buildExercisePayload
     * reads.
     */
    public final void clearPendingExercises()
    {
        if(disabled)
            return;
        try{
            database.delete("TABLE_PENDING_EXERCISE", (new StringBuilder("USER_ID")).append("=?").toString(), new String[] {
                String.valueOf(userId)
            });
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds {token, batch:[...]} with one exerciseJson entry per pending-exercise marker of the
     * current user, ordered by mission. exerciseJson runs its own query per marker, and its result
     * is put as is.
     */
    public final JSONObject buildExercisePayload()
    {
        JSONObject object = null;
        if(disabled)
            return object;
        Cursor cursor = null;
        try{
            JSONArray array = new JSONArray();
            cursor = database.query("TABLE_PENDING_EXERCISE", pendingExerciseColumns, (new StringBuilder("USER_ID")).append("=?").toString(), new String[] {
                String.valueOf(userId)
            }, null, null, "MISSION_ID");
            while(cursor.moveToNext())
            {
                int missionId = cursor.getInt(cursor.getColumnIndex("MISSION_ID"));
                int knowledgeId = cursor.getInt(cursor.getColumnIndex("KNOWLEDGE_ID"));
                String type = cursor.getString(cursor.getColumnIndex("TYPE"));
                array.put(exerciseJson(missionId, knowledgeId, type));
            }

            object = new JSONObject();
            object.put("token", UserSession.getInstance().getToken());
            object.put("batch", array);
        }catch(Exception e)
        {
            e.printStackTrace();
        }finally
        {
            if(cursor != null)
                cursor.close();
        }

        return object;
    }

    /**
     * Builds {token, batch:[...]} from this user's exam results in state 0, each stored string
     * parsed back to JSON. An error while reading leaves the method returning null.
     */
    public final JSONObject buildExamPayload()
    {
        if(disabled)
            return null;
        JSONObject object = null;
        Cursor cursor = null;
        try
        {
            JSONArray array = new JSONArray();
            JSONObject json;
            cursor = database.query("TABLE_EXAM_RESULTS", new String[] {
                    "EXAM_RESULTS_STATE", "EXAM_RESULTS_DATA"
            }, (new StringBuilder("EXAM_RESULTS_STATE")).append("=? AND ").append("USER_ID").append("=?").toString(), new String[] {

                    "0", String.valueOf(userId)
            }, null, null, null);
            while (cursor.moveToNext())
            {
                String data = cursor.getString(cursor.getColumnIndex("EXAM_RESULTS_DATA"));
                json = new JSONObject(data);
                array.put(json);
            }
            object = new JSONObject();
            object.put("token", UserSession.getInstance().getToken());
            object.put("batch", array);
        }catch(Exception e)
        {
            e.printStackTrace();
        }finally{
            if (cursor != null)
                cursor.close();
        }

        return object;
    }

    /**
     * True when the current user has at least one result in state 0. The loop only sets the flag,
     * so it is equivalent to checking for any row.
     */
    public final boolean hasUnsubmittedExams()
    {
        if(disabled)
            return false;
        boolean flag;
        Cursor cursor;
        flag = false;
        cursor = null;
        try
        {
            cursor = database.query("TABLE_EXAM_RESULTS", new String[] {
                    "EXAM_RESULTS_STATE"
            }, (new StringBuilder("EXAM_RESULTS_STATE")).append("=? AND ").append("USER_ID").append("=?").toString(), new String[] {
                    "0", String.valueOf(userId)
            }, null, null, null);
            while(cursor.moveToNext())
                flag = true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            flag = false;
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }

        return flag;
    }

    /**
     * Deletes this user's results in state 1, those written by saveSubmittedExam or flipped by
     * resetExamResultStates, while results still in state 0 stay in place.
     */
    public final void clearSubmittedExams()
    {
        if(disabled)
            return;
        try
        {
            database.delete("TABLE_EXAM_RESULTS", (new StringBuilder("EXAM_RESULTS_STATE")).append("=? AND ").append("USER_ID").append("=?").toString(), new String[] {

                    "1", String.valueOf(userId)
            });
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }


}
