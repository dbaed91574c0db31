/*
 * Base for course models backed by one JSONObject. Each subclass decides through getCourseData
 * which object holds the course fields, and fills the teacher list in parseTeachers. Most getters
 * read the JSON on every call, so they reflect later edits to it, and missing keys yield 0, empty
 * strings or null arrays.
 */
package com.landelia.fundqualification.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.landelia.fundqualification.util.AppUtils;

public abstract class BaseCourse
{
  protected JSONObject data;
  protected List teachers = new ArrayList();

  /**
   * A null json is replaced by an empty object and parseTeachers is skipped. The teachers list
   * already exists here because base field initializers run before this body, but a subclass's own
   * fields are still unset while its parseTeachers runs from this call.
   */
  public BaseCourse(JSONObject json)
  {
    if (json != null)
    {
      this.data = json;
      parseTeachers();
    }
    else
    {
      this.data = new JSONObject();
    }
  }

  public final int getAllLessons()
  {
    int i = 0;
    JSONObject stats = getStats();
    if (stats != null)
      i = stats.optInt("all_lessons");
    return i;
  }

  public String getBgUrl()
  {
    return getCourseData().optString("bg_url");
  }

  public final int getBuyCount()
  {
    int i = 0;
    if (getStats() != null)
      i = getStats().optInt("buy_count");
    return i;
  }

  /**
   * Counts of 10000 or more are shown in units of 万 using integer division: 25000 gives "2万",
   * 12345 gives "1万", and 9999 stays "9999".
   */
  public final String getBuyCountText()
  {
    String str;
    if (getBuyCount() >= 10000)
      str = getBuyCount() / 10000 + "万";
    else
      str = String.valueOf(getBuyCount());
    return str;
  }

  public final String[] getCourses()
  {
    // Reads "course" from the raw object, not from getCourseData, so in a wrapped subclass it
    // looks at the top level.
    AppUtils.getInstance();
    return AppUtils.toStringArray(this.data.optJSONArray("course"));
  }

  public abstract JSONObject getCourseData();

  public final long getEndTime()
  {
    return getCourseData().optLong("end_time");
  }

  public final String getExam()
  {
    return getCourseData().optString("exam");
  }

  public final int getHours()
  {
    return getCourseData().optInt("hours");
  }

  public final int getId()
  {
    return getCourseData().optInt("id");
  }

  public final String getName()
  {
    return getCourseData().optString("name");
  }

  /**
   * Integer division truncates: 3 finished of 8 lessons gives 37. Missing stats or zero lessons
   * gives 0 instead of dividing by zero.
   */
  public int getProgressPercent()
  {
    JSONObject stats = getStats();
    int i;
    if ((stats == null) || (stats.optInt("all_lessons") == 0))
      i = 0;
    else
      i = 100 * stats.optInt("finished_lessons") / stats.optInt("all_lessons");
    return i;
  }

  public final String getProfileUrl()
  {
    return getCourseData().optString("profile_url");
  }

  public final int getPower()
  {
    return getCourseData().optInt("power");
  }

  public final int getPrice()
  {
    return getCourseData().optInt("price");
  }

  public final double getPriceYuan()
  {
    AppUtils.getInstance();
    return AppUtils.toPercent(getPrice());
  }

  public final JSONObject getRawJson()
  {
    return this.data;
  }

  public final String[] getProvinces()
  {
    AppUtils.getInstance();
    // Entries whose text is "null" are replaced with 全国 in the returned array.
    String[] provinces = AppUtils.toStringArray(getCourseData().optJSONArray("province"));
    for (int i = 0; i < provinces.length; i++)
      if (provinces[i].equals("null"))
        provinces[i] = "全国";
    return provinces;
  }

  public final String[] getSegments()
  {
    AppUtils.getInstance();
    return AppUtils.toStringArray(getCourseData().optJSONArray("segment"));
  }

  public final JSONObject getStats()
  {
    return getCourseData().optJSONObject("stats");
  }

  public final long getStartTime()
  {
    return getCourseData().optLong("start_time");
  }

  public final List getTeachers()
  {
    return this.teachers;
  }

  public final String[] getTestTypes()
  {
    AppUtils.getInstance();
    return AppUtils.toStringArray(getCourseData().optJSONArray("test_type"));
  }

  public abstract void parseTeachers();
}
