/*
 * Static wrapper over one xUtils DbUtils database (xUtils.db, version 2) that holds exam records,
 * exam info records and notices. Every operation catches DbException, prints it, and returns null,
 * 0 or nothing instead of throwing. The static dbUtils field is filled by getInstance, which
 * forces DbUtilsHolder to create the database. getInstance must therefore run before any static
 * method, or those methods see a null dbUtils.
 */
package com.landelia.fundqualification.util;

import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.landelia.fundqualification.model.ExamInfoRecord;
import com.landelia.fundqualification.model.ExamRecord;
import com.landelia.fundqualification.model.Notice;

import java.util.List;

public final class DbStore {
    /**
     * Read by DbUtilsHolder when it creates the database; getInstance assigns it first, so the
     * value is in place by then.
     */
    static NoOpUpgradeListener upgradeListener = null;
    private static DbUtils dbUtils = null;
    private DbStore() {
    }

    /**
     * Package-level constructor that DbStoreHolder uses to build the single instance.
     */
    DbStore(byte ignored) {
        this();
    }

    /**
     * The order matters: the listener is set before DbUtilsHolder is first touched, because that
     * class's initializer reads DbStore.upgradeListener once.
     */
    public static DbStore getInstance() {
        upgradeListener = UpgradeListenerHolder.listener;
        dbUtils = DbUtilsHolder.dbUtils;
        return DbStoreHolder.instance;
    }

    /**
     * Returns the stored info text of the first record with this EXAM_ID, or null when no record
     * exists or the query fails.
     */
    public static String getExamTitle(final int examId) {
        String examInfo = null;
        try {
            ExamInfoRecord record = dbUtils.findFirst(Selector.from(ExamInfoRecord.class).where("EXAM_ID", "=", examId));
            if (record != null) {
                examInfo = record.getExamInfo();
            } else {
                Log.e("XDbUtils", "exam info not existed, get downloaded exam failed");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return examInfo;
    }

    /**
     * Returns every exam of the mission whose IS_REAL flag matches, or null on a database error.
     */
    public static List findExamsByMission(final int missionId, final boolean isReal) {
        List exams = null;
        try {
            exams = dbUtils.findAll(Selector.from(ExamRecord.class).where("MISSION_ID", "=", missionId).and("IS_REAL", "=", isReal));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return exams;
    }

    public static void saveExam(final ExamRecord examRecord) {
        try {
            dbUtils.save(examRecord);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void saveExamInfo(final ExamInfoRecord info) {
        try {
            dbUtils.save(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void deleteNotice(final Notice notice) {
        try {
            dbUtils.delete(notice);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void saveAll(final List records) {
        try {
            dbUtils.saveAll(records);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the whole database, not just one table.
     */
    public static void dropDatabase() {
        try {
            dbUtils.dropDb();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the record first only to confirm it exists. The update then writes just the FINISHED
     * column, for every row with this EXAM_ID.
     */
    public static void setExamFinished(final int examId) {
        try {
            ExamRecord examRecord = dbUtils.findFirst(Selector.from(ExamRecord.class).where("EXAM_ID", "=", examId));
            if (examRecord != null) {
                examRecord.setFinished(1);
                dbUtils.update(examRecord, WhereBuilder.b("EXAM_ID", "=", examId), "FINISHED");
            } else {
                Log.e("XDbUtils", "exam info not existed, setExamFinished failed");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only IS_READ is written, and its value comes from the notice object, so the caller sets the
     * flag beforehand.
     */
    public static void markNoticeRead(final Notice notice) {
        try {
            dbUtils.update(notice, WhereBuilder.b("NOTICE_ID", "=", notice.getNoticeId()), "IS_READ");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static List findAllNotices() {
        List<Notice> data = null;
        try {
            data = dbUtils.findAll(Selector.from(Notice.class).orderBy("-time"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Counts by loading every unread notice and taking the list size; a failed query or no rows
     * gives 0.
     */
    public static int countUnreadNotices() {
        int unreadCount = 0;
        List<Notice> data = null;
        try {
            data = dbUtils.findAll(Selector.from(Notice.class).where("IS_READ", "=", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (data != null && !data.isEmpty()) {
            unreadCount = data.size();
        }
        return unreadCount;
    }

    /**
     * Besides deleting all notices, this resets the NOTICE_FROM_MESSAGE_ID setting to 0. The reset
     * is skipped if the delete throws.
     */
    public static void clearNotices() {
        try {
            dbUtils.deleteAll(Notice.class);
            InstanceHolder.instance.putIntSetting("NOTICE_FROM_MESSAGE_ID", 0);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void clearExams() {
        try {
            dbUtils.deleteAll(ExamRecord.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void clearExamInfos() {
        try {
            dbUtils.deleteAll(ExamInfoRecord.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike clearNotices, this leaves the NOTICE_FROM_MESSAGE_ID setting unchanged.
     */
    public static void deleteAllNotices() {
        try {
            dbUtils.deleteAll(Notice.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
