/*
 * Course model whose raw JSON wraps two objects: course_data with the course fields, and progress
 * with the user's lesson states. getLessons joins them, copying each lesson's finished and bought
 * flags from progress.lessons_data into lessons built from course_data.lessons. The two lookup
 * maps are rebuilt on each getLessons call and read only inside it.
 */
package com.landelia.fundqualification.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.landelia.fundqualification.util.ServerClock;

public final class CourseProgress extends BaseCourse
{
  private Map boughtMap;
  private Map finishedMap;

  public CourseProgress(JSONObject json)
  {
    super(json);
  }

  /**
   * A missing progress block yields a fresh empty object on each call, so setFinishedLessons has
   * no lasting effect when the key is absent.
   */
  private JSONObject getProgress()
  {
    JSONObject progress = this.data.optJSONObject("progress");
    if (progress == null)
      progress = new JSONObject();
    return progress;
  }

  private static void removeKey(JSONObject json, String key)
  {
    if (json.has(key))
      json.remove(key);
  }

  /**
   * Removes the keys from this.data's course_data and progress themselves. This instance loses
   * them too, and the copy shares the same JSONObject.
   */
  public final CourseProgress copyWithoutLessons()
  {
    JSONObject json = this.data;
    // After this, getLessons on either instance finds no lessons array and returns an empty list.
    removeKey(getCourseData(), "lessons");
    removeKey(getProgress(), "lessons_data");
    return new CourseProgress(json);
  }

  public final int getFinishedLessons()
  {
    return getProgress().optInt("finished_lessons");
  }

  /**
   * Uses finished_lessons from the progress block against stats.all_lessons, unlike
   * getProgressPercent, which reads both from stats: 2 of 5 gives 40.
   */
  public final int getFinishedPercent()
  {
    JSONObject stats = getStats();
    int i;
    if ((stats == null) || (stats.optInt("all_lessons") == 0))
      i = 0;
    else
      i = 100 * getProgress().optInt("finished_lessons") / stats.optInt("all_lessons");
    return i;
  }

  /**
   * With skipBought true, the bought map is left as a previous call built it and no bought flag is
   * written. Duplicate ids in lessons_data keep the last entry.
   */
  public final List getLessons(boolean skipBought)
  {
    this.finishedMap = new HashMap();
    if (!skipBought)
      this.boughtMap = new HashMap();
    JSONArray lessonStates = getProgress().optJSONArray("lessons_data");
    if (lessonStates != null)
      for (int j = 0; j < lessonStates.length(); j++)
      {
        JSONObject state = lessonStates.optJSONObject(j);
        this.finishedMap.put(Integer.valueOf(state.optInt("id")), Boolean.valueOf(state.optBoolean("is_finished", false)));
        if (!skipBought)
          this.boughtMap.put(Integer.valueOf(state.optInt("id")), Boolean.valueOf(state.optBoolean("is_bought", false)));
      }
    ArrayList lessons = new ArrayList();
    // Time is compared in seconds, as the clock value divided by 1000, against each lesson's
    // start_time.
    long now = ServerClock.getInstance().now() / 1000L;
    JSONArray lessonArray = getCourseData().optJSONArray("lessons");
    if (lessonArray != null)
      for (int i = 0; i < lessonArray.length(); i++)
      {
        // Each Lesson wraps the object stored in course_data.lessons, so setFinished and setBought
        // below write into this instance's data.
        Lesson lesson = new Lesson(lessonArray.optJSONObject(i));
        // only non-type-1 lessons that have already started carry progress state
        if ((lesson.getType() != 1) & (lesson.getStartTime() < now))
        {
          // Ids absent from lessons_data are marked unfinished and, unless skipped, unbought.
          if ((!this.finishedMap.isEmpty()) && (this.finishedMap.containsKey(Integer.valueOf(lesson.getId()))))
            lesson.setFinished(((Boolean)this.finishedMap.get(Integer.valueOf(lesson.getId()))).booleanValue());
          else
            lesson.setFinished(false);
          if (!skipBought)
            if ((this.boughtMap.isEmpty()) || (!this.boughtMap.containsKey(Integer.valueOf(lesson.getId()))))
              lesson.setBought(false);
            else
              lesson.setBought(((Boolean)this.boughtMap.get(Integer.valueOf(lesson.getId()))).booleanValue());
        }
        lessons.add(lesson);
      }
    return lessons;
  }

  @Override
  public final void parseTeachers()
  {
    JSONArray teacherArray = getCourseData().optJSONArray("teacher_info");
    if (teacherArray != null)
      for (int i = 0; i < teacherArray.length(); i++)
        this.teachers.add(new Profile(teacherArray.optJSONObject(i)));
  }

  public final void setFinishedLessons(int count)
  {
    try
    {
      getProgress().put("finished_lessons", count);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public final JSONObject getCourseData()
  {
    JSONObject courseData = this.data.optJSONObject("course_data");
    if (courseData == null)
      courseData = new JSONObject();
    return courseData;
  }

  @Override
  public final String getBgUrl()
  {
    return getCourseData().optString("bg_url");
  }

  @Override
  public final int getProgressPercent()
  {
    JSONObject stats = getStats();
    int i;
    if ((stats == null) || (stats.optInt("all_lessons") == 0))
      i = 0;
    else
      i = 100 * stats.optInt("finished_lessons") / stats.optInt("all_lessons");
    return i;
  }

  /**
   * Returns 0 when the progress block or its update_time is missing.
   */
  public final long getUpdateTime()
  {
    long updateTime;
    try
    {
      updateTime = getProgress().optLong("update_time");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      updateTime = 0L;
    }
    return updateTime;
  }
}
