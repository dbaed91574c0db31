/*
 * Orders exam-info items by the chosen mode. Mode 0 puts higher power first, mode 1 puts the
 * larger create time first, and modes 2 and 3 order by price. Any other mode returns 0, so every
 * pair compares as equal. The activity argument is not stored.
 */
package com.landelia.fundqualification;

import java.util.Comparator;

import com.landelia.fundqualification.model.ExamInfo;

final class MissionSortComparator implements Comparator {

    private int sortMode;

    MissionSortComparator(MissionAddActivity activity, int mode) {
        sortMode = mode;
    }

    @Override
    public int compare(Object x, Object y) {
        ExamInfo mission1 = (ExamInfo) x;
        ExamInfo mission2 = (ExamInfo) y;

        int result = 0;
        switch (sortMode) {
            case 0:
                result = Integer.valueOf(mission2.getPower()).compareTo(mission1.getPower());
                break;
            case 1:
                result = Long.valueOf(mission2.getCreateTime()).compareTo(mission1.getCreateTime());
                break;
            case 2:     // 从高到低
                // Swapping the arguments compared to mode 3 flips the order, for example prices 5
                // and 9 come out as 9, 5.
                result = Integer.valueOf(mission2.getPrice()).compareTo(mission1.getPrice());
                break;
            case 3:     // 从低到高
                result = Integer.valueOf(mission1.getPrice()).compareTo(mission2.getPrice());
                break;
        }

        return result;
    }
}
