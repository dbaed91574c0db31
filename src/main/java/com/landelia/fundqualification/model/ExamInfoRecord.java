/*
 * Maps a row of TABLE_EXAM_INFO through xUtils column annotations, pairing an exam id with its
 * info text; only the text has a getter.
 */
package com.landelia.fundqualification.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="TABLE_EXAM_INFO")
public class ExamInfoRecord
{

    @Column(column="EXAM_ID")
    private int examId;

    @Column(column="EXAM_INFO")
    private String examInfo;

    public ExamInfoRecord()
    {
    }

    public ExamInfoRecord(int i, String s)
    {
        examId = i;
        examInfo = s;
    }

    public final String getExamInfo()
    {
        return examInfo;
    }
}
