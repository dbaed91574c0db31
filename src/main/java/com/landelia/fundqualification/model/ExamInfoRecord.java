package com.landelia.fundqualification.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="TABLE_EXAM_INFO")
public class ExamInfoRecord
{

    @Column(column="EXAM_INFO")
    private String examInfo;

    public ExamInfoRecord()
    {
    }

    /**
     * The int argument is not stored; only the string is kept.
     */
    public ExamInfoRecord(int i, String s)
    {
        examInfo = s;
    }

    public final String getExamInfo()
    {
        return examInfo;
    }
}
