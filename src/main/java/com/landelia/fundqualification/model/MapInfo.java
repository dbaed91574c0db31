/*
 * Describes one question map built from JSON, holding its question count, display name and
 * knowledge id. The question list is attached later through setQuestions and is null until then.
 */
package com.landelia.fundqualification.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public final class MapInfo
  implements Serializable
{
  private int count;
  private int knowledgeId;
  private int mapId;
  private String mapName;
  private List questions;

  public MapInfo()
  {
  }

  /**
   * A null json leaves all defaults. The count falls back to question_number when count is absent.
   * A missing map_name is looked up by map id in UserSession, and becomes an empty string when no
   * position is found.
   */
  public MapInfo(JSONObject json)
  {
    if (json != null)
    {
      this.mapId = json.optInt("map_id");
      if (json.has("count"))
        this.count = json.optInt("count");
      else
        this.count = json.optInt("question_number");
      String str;
      if (json.has("map_name"))
      {
        str = json.optString("map_name");
      }
      else
      {
        ExamInfo examInfo = UserSession.getInstance().findPosition(this.mapId);
        if (examInfo != null)
          str = examInfo.getName();
        else
          str = "";
      }
      this.mapName = str;
      this.knowledgeId = json.optInt("knowledge_id");
    }
  }

  public final int getCount()
  {
    return this.count;
  }

  public final int getKnowledgeId()
  {
    return this.knowledgeId;
  }

  public final String getMapName()
  {
    return this.mapName;
  }

  public final List getQuestions()
  {
    return this.questions;
  }

  public final void setCount(int count)
  {
    this.count = count;
  }

  public final void setKnowledgeId(int knowledgeId)
  {
    this.knowledgeId = knowledgeId;
  }

  public final void setMapName(String mapName)
  {
    this.mapName = mapName;
  }

  public final void setQuestions(List questions)
  {
    this.questions = questions;
  }
}
