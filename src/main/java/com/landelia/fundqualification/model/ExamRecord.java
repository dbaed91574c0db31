/*
 * Maps one exam row of TABLE_EXAM through xUtils column annotations and can be filled from a JSON
 * object. Fields are set from JSON only in the constructor. Afterwards only the finished value can
 * change, and getRankPercent turns the stored ranks into a percentage.
 */
package com.landelia.fundqualification.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import org.json.JSONObject;

@Table(name="TABLE_EXAM")
public class ExamRecord
{

    @Column(column="ALL_RANK")
    private int allRank;

    @Column(column="AREA")
    private String area;

    @Column(column="END_TIME")
    private long endTime;

    @Column(column="EXAM_ID")
    private int examId;

    @Column(column="FINISHED")
    private int finished;

    @Column(column="IS_REAL")
    private boolean real;

    @Column(column="NAME")
    private String name;

    @Column(column="SEGMENT")
    private String segment;

    @Column(column="START_TIME")
    private long startTime;

    @Column(column="MISSION_ID")
    private int missionId;

    @Column(column="USER_RANK")
    private int userRank;

    public ExamRecord()
    {
    }

    /**
     * Nothing is read unless json is present and has an id. Every other key is applied only when
     * present, so absent keys keep 0, false or null. map_id fills missionId, and year is read but
     * not stored. An exception prints its trace and leaves the fields set before it.
     */
    public ExamRecord(JSONObject json)
    {
        if(json != null && json.has("id"))
        {
            try
            {
                examId = json.optInt("id");
                if(json.has("map_id"))
                    missionId = json.optInt("map_id");
                if(json.has("is_real"))
                    real = json.optBoolean("is_real");
                if(json.has("name"))
                    name = json.optString("name");
                if(json.has("area"))
                    area = json.optString("area");
                if(json.has("segment"))
                    segment = json.optString("segment");
                if(json.has("finished"))
                    finished = json.optInt("finished");
                if(json.has("year"))
                    json.optString("year");
                if(json.has("start_time"))
                    startTime = json.optLong("start_time");
                if(json.has("end_time"))
                    endTime = json.optLong("end_time");
                if(json.has("user_rank"))
                    userRank = json.optInt("user_rank");
                if(json.has("all_rank"))
                    allRank = json.optInt("all_rank");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public final int getAllRank()
    {
        return allRank;
    }

    public final String getArea()
    {
        return area;
    }

    public final long getEndTime()
    {
        return endTime;
    }

    public final int getExamId()
    {
        return examId;
    }

    public final int getFinished()
    {
        return finished;
    }

    public final String getName()
    {
        return name;
    }

    /**
     * Gives the share of all ranks below the user's: userRank 30 of allRank 200 gives
     * (200-30)*100/200 = 85, and rank 1 of 1 gives 0. An allRank of 0 gives 100 rather than
     * dividing by zero.
     */
    public final int getRankPercent()
    {
        int i;
        if(allRank == 0)
            i = 100;
        else
            i = (allRank - userRank) * 100 / allRank;
        return i;
    }

    public final String getSegment()
    {
        return segment;
    }

    public final long getStartTime()
    {
        return startTime;
    }

    public final boolean isReal()
    {
        return real;
    }

    public final void setFinished(int i)
    {
        finished = i;
    }
}
