/*
 * Lesson model that keeps a reference to its JSONObject and reads every field from it on demand.
 * Setters write back into that same object, so anything holding the JSON, such as a course's
 * lessons array, sees the change. The label is the only value kept outside the JSON.
 */
package com.landelia.fundqualification.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Lesson
  implements Comparable
{
  private String label;
  private JSONObject json;

  /**
   * The object is stored as given, not copied; a null json makes every getter and setter throw
   * NullPointerException.
   */
  public Lesson(JSONObject json)
  {
    this.json = json;
  }

  /**
   * Orders by sort, then by sequence. Equal sort and sequence compare as 0, and a non-Lesson
   * compares as 0.
   */
  @Override
  public final int compareTo(Object other)
  {
    if (!(other instanceof Lesson))
      return 0;
    if (getSort() < ((Lesson)other).getSort())
      return -1;
    if (getSort() == ((Lesson)other).getSort())
    {
      if (getSequence() < ((Lesson)other).getSequence())
        return -1;
      if (getSequence() == ((Lesson)other).getSequence())
        return 0;
      return 1;
    }
    return 1;
  }

  public final int getClassroomNumber()
  {
    return this.json.optInt("classroom_number");
  }

  public final int getId()
  {
    return this.json.optInt("id");
  }

  public final JSONObject getJson()
  {
    return this.json;
  }

  public final String getLabel()
  {
    return this.label;
  }

  /**
   * True only when is_recommend is exactly 1; isCanTry and isStandard follow the same rule for
   * can_try and type.
   */
  public final boolean isRecommended()
  {
    return this.json.optInt("is_recommend") == 1;
  }

  public final boolean isStandard()
  {
    return this.json.optInt("type") == 1;
  }

  public final boolean isEmptyView()
  {
    return this.json.optBoolean("isEmptyView", false);
  }

  public final boolean isBought()
  {
    return this.json.optBoolean("is_bought");
  }

  // The argument is ignored; the type is always set to 1.
  public final void markTypeNormal(int value)
  {
    try
    {
      this.json.put("type", 1);
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Each setter here writes into the shared JSON; a JSONException is printed and the value is left
   * unchanged.
   */
  public final void setBought(boolean bought)
  {
    try
    {
      this.json.put("is_bought", bought);
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  public final void setLabel(String label)
  {
    this.label = label;
  }

  public final void setName(String name)
  {
    try
    {
      this.json.put("name", name);
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  private JSONObject getStats()
  {
    return this.json.optJSONObject("stats");
  }

  public final int getType()
  {
    return this.json.optInt("type");
  }

  public final String getName()
  {
    return this.json.optString("name");
  }

  private int getSequence()
  {
    return this.json.optInt("sequence");
  }

  public final void setFinished(boolean finished)
  {
    try
    {
      this.json.put("is_finished", finished);
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  public final int getSort()
  {
    return this.json.optInt("sort");
  }

  public final long getEndTime()
  {
    return this.json.optLong("end_time");
  }

  /**
   * play_times is read as an int and widened to long; missing stats gives 0.
   */
  public final long getPlayTimes()
  {
    long l = 0L;
    if (getStats() != null)
      l = this.json.optJSONObject("stats").optInt("play_times");
    return l;
  }

  /**
   * Missing is_finished reads as false, the same value CourseProgress writes for lessons without a
   * recorded state.
   */
  public final boolean isFinished()
  {
    return this.json.optBoolean("is_finished");
  }

  public final int getPlayUserCount()
  {
    int i = 0;
    if (getStats() != null)
      i = getStats().optInt("play_user_count");
    return i;
  }

  public final int getPrice()
  {
    return this.json.optInt("price");
  }

  public final boolean isCanTry()
  {
    return this.json.optInt("can_try") == 1;
  }

  public final int getParentId()
  {
    return this.json.optInt("parent_id");
  }

  public final String getTypeName()
  {
    return this.json.optString("type_name");
  }

  public final void setTypeName(String typeName)
  {
    try
    {
      this.json.put("type_name", typeName);
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * CourseProgress.getLessons compares this value against the server clock value divided by 1000.
   */
  public final long getStartTime()
  {
    return this.json.optLong("start_time");
  }
}
