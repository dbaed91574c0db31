/*
 * Groups a list of LevelInfo entries under an id and name, parsed from JSON whose levels sit under
 * levels or, failing that, level_data. Its counters summarize the list: stars earned, the
 * three-star maximum, and how far the unlocked levels reach.
 */
package com.landelia.fundqualification.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LevelGroup implements Serializable
{
  private int id;
  private List levels;
  private String name;

  public LevelGroup()
  {
  }

  public LevelGroup(JSONObject json)
  {
    parse(json);
  }

  /**
   * getJSONArray throws when neither key holds an array, and the catch then leaves id and name set
   * with an empty list. A null json fails before the list is created, leaving levels null.
   */
  private void parse(JSONObject json)
  {
    try
    {
      this.id = json.optInt("id");
      this.name = json.optString("name");
      this.levels = new ArrayList();
      JSONArray levelArray;
      if (json.has("levels"))
        levelArray = json.getJSONArray("levels");
      else
        levelArray = json.getJSONArray("level_data");
      for (int i = 0; i < levelArray.length(); i++)
        this.levels.add(new LevelInfo(levelArray.optJSONObject(i)));
    }
    catch (Exception e)
    {
      // missing level data leaves the group partly filled
    }
  }

  public final LevelInfo findLevel(int levelId)
  {
    Iterator iterator = this.levels.iterator();
    LevelInfo level;
    while (iterator.hasNext())
    {
      level = (LevelInfo)iterator.next();
      if (level.getId() == levelId)
        return level;
    }
    return null;
  }

  public final int getId()
  {
    return this.id;
  }

  /**
   * Scans from the end and returns the position after the last unlocked level: with levels 0 to 2
   * unlocked out of 5 it returns 3, and with none unlocked it returns 0.
   */
  public final int getLastPassedIndex()
  {
    if (this.levels != null)
      for (int i = -1 + this.levels.size(); i >= 0; i--)
        if (((LevelInfo)this.levels.get(i)).isUnlocked())
          return i + 1;
    return 0;
  }

  public final int getLevelCount()
  {
    int i = 0;
    if (this.levels != null)
      i = this.levels.size();
    return i;
  }

  public final int getTotalCount()
  {
    int i = 0;
    if (this.levels != null)
    {
      Iterator iterator = this.levels.iterator();
      while (iterator.hasNext())
        i += ((LevelInfo)iterator.next()).getStar();
    }
    return i;
  }

  /**
   * Allows three stars per level, so 4 levels give 12, the ceiling for getTotalCount's star sum.
   */
  public final int getMaxCount()
  {
    int i = 0;
    if (this.levels != null)
      i = this.levels.size() * 3;
    return i;
  }

  public final String getName()
  {
    return this.name;
  }

  public final List<LevelInfo> getLevels()
  {
    if (this.levels == null)
      this.levels = new ArrayList();
    return this.levels;
  }

  public final void setId(int id)
  {
    this.id = id;
  }

  public final void setLevels(List levels)
  {
    this.levels = levels;
  }

  public final void setName(String name)
  {
    this.name = name;
  }
}
