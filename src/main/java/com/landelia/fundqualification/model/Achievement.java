/*
 * Holds one achievement read from a JSON object and exposes its fields through getters. Afterwards
 * only the checked flag, the type and the level can change. The checked flag never comes from
 * JSON: it starts false and changes only through setChecked.
 */
package com.landelia.fundqualification.model;

import java.io.Serializable;

import org.json.JSONObject;

public final class Achievement
  implements Serializable
{
  private boolean checked;
  private String code;
  private int id;
  private int level;
  private String name;
  private int progress;
  private int rewards;
  private int status;
  private int target;
  private String type;

  public Achievement()
  {
  }

  /**
   * Each key is read with an optX call, so a missing key leaves 0 for numbers and an empty string
   * for text; an absent name reads as "", never null. A null json throws NullPointerException on
   * the first read.
   */
  public Achievement(JSONObject json)
  {
    this.id = json.optInt("id");
    this.name = json.optString("name");
    this.type = json.optString("type");
    this.rewards = json.optInt("rewards");
    this.status = json.optInt("status");
    this.code = json.optString("code");
    this.level = json.optInt("level");
    this.progress = json.optInt("progress");
    this.target = json.optInt("target");
  }

  public final String getCode()
  {
    return this.code;
  }

  public final int getId()
  {
    return this.id;
  }

  public final int getLevel()
  {
    return this.level;
  }

  public final String getName()
  {
    return this.name;
  }

  public final int getProgress()
  {
    return this.progress;
  }

  public final int getRewards()
  {
    return this.rewards;
  }

  public final int getStatus()
  {
    return this.status;
  }

  public final String getType()
  {
    return this.type;
  }

  public final boolean isChecked()
  {
    return this.checked;
  }

  public final int getTarget()
  {
    return this.target;
  }

  // The argument is ignored; the level is always cleared.
  public final void resetLevel(int value)
  {
    this.level = 0;
  }

  public final void setChecked(boolean checked)
  {
    this.checked = checked;
  }

  public final void setType(String type)
  {
    this.type = type;
  }
}
