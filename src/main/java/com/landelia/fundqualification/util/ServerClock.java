/*
 * Supplies server-corrected time and, from it, a day boundary used to count how many course days
 * of an exam have passed. startSync schedules NtpSyncTask, which fills timeDiff and synced. now
 * adds that difference, or the last persisted one before a sync, to the local clock. getDayStart
 * turns now into the start of the current GMT+8 day, which the day-counting methods compare
 * against level course dates in seconds.
 */
package com.landelia.fundqualification.util;

import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.LevelInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

public final class ServerClock {

    long timeDiff;
    NtpClient ntpClient;
    boolean synced;
    private Timer timer;

    private ServerClock() {
        synced = false;
    }

    ServerClock(byte unused) {
        this();
    }

    public static ServerClock getInstance() {
        return ServerClockHolder.instance;
    }

    /**
     * Looks only at the first level of the first chapter, where a zero date means no dates are
     * recorded; it throws if either list is empty.
     */
    public static boolean hasDayRecord(ExamInfo info) {
        LevelGroup group = (LevelGroup) info.getChapters().get(0);
        LevelInfo levelInfo = (LevelInfo) group.getLevels().get(0);
        return levelInfo.getCourseDate() != 0;
    }

    public final void resetSynced(boolean resetOffset) {
        synced = false;
    }

    public final boolean isCurrentDayValid(LevelGroup group) {
        boolean result = false;
        try {
            LevelInfo levelInfo = (LevelInfo) group.getLevels().get(0);
            long termStart = getDayStart();
            if (levelInfo.getCourseDate() <= termStart && levelInfo.getCourseDate() > 0) result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    public final int findDayIndex(LevelGroup group) {
        int index = -1;
        // Scans back from the last level to the first one dated before today's start and returns
        // its index plus one; with today between the second and third dates it returns 2, and with
        // no earlier date it returns 0.
        for (int i = group.getLevelCount() - 1; i >= 0; i--) {
            LevelInfo levelInfo = (LevelInfo) group.getLevels().get(i);
            long termStart = getDayStart();
            if (levelInfo.getCourseDate() < termStart) {
                index = i + 1;
                break;
            }
        }
        if (index == -1) index = 0;
        return index;
    }

    public final int countDays(ExamInfo exam) {
        int count = 0;
        try {
            if (hasDayRecord(exam)) {
                for (Object item : exam.getChapters()) {
                    count += findDayIndex((LevelGroup) item);
                }
            } else {
                // Without dates the exam's current level is used, and the catch falls back to it
                // as well if any step throws.
                count = exam.getCurrentLevel();
            }
        } catch (Exception e) {
            count = (exam != null) ? exam.getCurrentLevel() : 0;
        }
        return count;
    }

    public final long now() {
        long localTime = System.currentTimeMillis();
        long offset = synced ? timeDiff : InstanceHolder.instance.getIntSetting("NTP_TIME_DIFF", 0);
        return localTime + offset;
    }

    public final void startSync() {
        if (timer == null) timer = new Timer();
        // Runs at once and repeats every 60 s until the task cancels itself; each call schedules
        // another task on the same timer.
        timer.schedule(new NtpSyncTask(this), 0L, 60000L);
    }

    public final boolean isSynced() {
        return synced;
    }

    public final long getDayStart() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTime(new Date(now()));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Adding the zone's raw offset to the GMT+8 midnight instant gives the UTC-midnight value
        // for that calendar date; milliseconds are not reset, and dividing by 1000 drops them.
        long millis = calendar.getTimeInMillis() + calendar.getTimeZone().getRawOffset();
        return millis / 1000L;
    }
}
