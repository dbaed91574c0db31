/*
 * Course model whose raw JSON is itself the course data. It parses lessons and teachers once at
 * construction and can turn itself into a CourseProgress. createProgressCourse edits this object's
 * JSON in place, so getters that read removed keys give different answers afterwards, while the
 * already parsed lesson and teacher lists stay as they were.
 */
package com.landelia.fundqualification.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.ServerClock;

public final class Course extends BaseCourse
{
  private List lessons = new ArrayList();

  /**
   * Lessons are parsed after super returns because the lessons list is only created by this
   * class's field initializer, which runs after the base constructor and its parseTeachers call.
   */
  public Course(JSONObject json)
  {
    super(json);
    parseLessons(this.data.optJSONArray("lessons"));
  }

  private void parseLessons(JSONArray lessonArray)
  {
    // A missing lessons array leaves the list empty; each element is wrapped as optJSONObject
    // returns it.
    if (lessonArray != null)
      for (int i = 0; i < lessonArray.length(); i++)
        this.lessons.add(new Lesson(lessonArray.optJSONObject(i)));
  }

  private static void removeKey(JSONObject json, String key)
  {
    if (json.has(key))
      json.remove(key);
  }

  /**
   * Builds a wrapper holding a zeroed progress block plus this course's own data object under
   * course_data, after stripping purchase and scheduling keys from it. The progress update_time is
   * the server clock value divided by 1000. Because courseData is this.data, afterwards
   * hasDiscount is false, getSeatNumber returns -1 and getCreateTime returns 0 on this Course too.
   * A JSONException yields null.
   */
  public final CourseProgress createProgressCourse()
  {
    JSONObject wrapper = new JSONObject();
    JSONObject courseData = this.data;
    JSONArray lessonData = new JSONArray();
    JSONObject progress = new JSONObject();
    CourseProgress progressCourse;
    try
    {
      progress.put("finished_lessons", 0);
      progress.put("update_time", ServerClock.getInstance().now() / 1000L);
      progress.put("last_lesson_id", 0);
      progress.put("last_classroom_id", 0);
      progress.put("last_lesson_time", 0);
      progress.put("lesson_data", lessonData);
      wrapper.put("progress", progress);
      removeKey(courseData, "create_time");
      removeKey(courseData, "update_time");
      removeKey(courseData, "max_classroom_number");
      removeKey(courseData, "publish_time");
      removeKey(courseData, "seat_number");
      removeKey(courseData, "validate_days");
      removeKey(courseData, "is_vip_course");
      removeKey(courseData, "discount_info");
      removeKey(courseData, "allow_voucher");
      removeKey(courseData, "has_attachment");
      removeKey(courseData, "max_crystals_pay");
      removeKey(courseData, "reward");
      removeKey(courseData, "bought");
      removeKey(courseData, "in_app");
      removeKey(courseData, "in_web");
      removeKey(courseData, "lessons");
      wrapper.put("course_data", courseData);
      progressCourse = new CourseProgress(wrapper);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      progressCourse = null;
    }
    return progressCourse;
  }

  /**
   * The discounted current_price is used only when a discount_info key exists; otherwise the list
   * price is used.
   */
  public final int getCurrentPrice()
  {
    int i;
    if (hasDiscount())
      i = this.data.optInt("current_price");
    else
      i = this.data.optInt("price");
    return i;
  }

  public final double getPriceAmount()
  {
    AppUtils.getInstance();
    return AppUtils.toPercent(getCurrentPrice());
  }

  @Override
  public final JSONObject getCourseData()
  {
    return this.data;
  }

  public final String getDiscountDesc()
  {
    String str = null;
    if (hasDiscount())
      str = this.data.optJSONObject("discount_info").optString("desc");
    return str;
  }

  public final int getMaxClassroomNumber()
  {
    return this.data.optInt("max_classroom_number");
  }

  /**
   * Caps the crystal payment at the current price: max_crystals_pay 500 with a current price of
   * 300 returns 300.
   */
  public final int getMaxCrystalsPay()
  {
    int i = this.data.optInt("max_crystals_pay");
    if (i >= getCurrentPrice())
      i = getCurrentPrice();
    return i;
  }

  public final List getLessons()
  {
    return this.lessons;
  }

  /**
   * Returns -1 when seat_number is absent, so 0 remains a real seat count.
   */
  public final int getSeatNumber()
  {
    int i = -1;
    if (hasSeatNumber())
      i = this.data.optInt("seat_number");
    return i;
  }

  public final long getCreateTime()
  {
    return this.data.optLong("create_time");
  }

  public final long getUpdateTime()
  {
    return this.data.optLong("update_time");
  }

  public final boolean hasAttachment()
  {
    return this.data.optInt("has_attachment") != 0;
  }

  public final boolean hasDiscount()
  {
    return this.data.has("discount_info");
  }

  public final boolean hasSeatNumber()
  {
    return this.data.has("seat_number");
  }

  @Override
  public final void parseTeachers()
  {
    JSONArray teacherArray = this.data.optJSONArray("teacher_info");
    if (teacherArray != null)
      for (int i = 0; i < teacherArray.length(); i++)
        this.teachers.add(new Profile(teacherArray.optJSONObject(i)));
  }

  /**
   * Collects each reward's desc text; a missing or empty rewards array gives null, not a
   * zero-length array.
   */
  public final String[] getRewards()
  {
    JSONArray rewardArray = this.data.optJSONArray("rewards");
    String[] rewards;
    if ((rewardArray != null) && (rewardArray.length() > 0))
    {
      rewards = new String[rewardArray.length()];
      for (int i = 0; i < rewardArray.length(); i++)
        rewards[i] = rewardArray.optJSONObject(i).optString("desc");
    }
    else
    {
      rewards = null;
    }
    return rewards;
  }
}
