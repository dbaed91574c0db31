/*
 * Orders Course objects by the sort type given at construction: 0 by power, 1 by creation time and
 * 2 by price, each highest first, and 3 by price lowest first. Any other type treats all courses
 * as equal, which leaves their order alone under a stable sort. The activity argument is not kept.
 */
package com.landelia.fundqualification;

import com.landelia.fundqualification.model.Course;

import java.util.Comparator;

/**
 * 课程列表排序
 */
final class CourseSortComparator implements Comparator {
    private int sortType;

    CourseSortComparator(CourseAddActivity context, int sortType) {
        this.sortType = sortType;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Course course1 = (Course) o1;
        Course course2 = (Course) o2;

        int result = 0;

        switch (sortType) {
            case 0:
                result = Integer.valueOf(course2.getPower()).compareTo(course1.getPower());
                break;
            case 1:
                result = Long.valueOf(course2.getCreateTime()).compareTo(course1.getCreateTime());
                break;
            case 2:
                result = Integer.valueOf(course2.getPrice()).compareTo(course1.getPrice());
                break;
            case 3:
                result = Integer.valueOf(course1.getPrice()).compareTo(course2.getPrice());
                break;
            default:
                break;
        }
        return result;
    }
}
