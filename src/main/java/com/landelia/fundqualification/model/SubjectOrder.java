/*
 * Holds one subject order read from JSON, with the subject name taken from the subject key. The
 * remark never comes from JSON and stays null until setRemark is called; the price can later be
 * cleared.
 */
package com.landelia.fundqualification.model;

import java.io.Serializable;

import org.json.JSONObject;

public final class SubjectOrder
  implements Serializable
{
  private long endTime;
  private int id;
  private int importance;
  private String remark;
  /**
   * paid is kept as the raw integer from JSON, with no boolean meaning applied here.
   */
  private int paid;
  private int price;
  private String subjectName;
  private long startTime;

  public SubjectOrder()
  {
  }

  /**
   * Missing keys give 0 through the optX calls, except subject, which gives an empty string; a
   * null json throws NullPointerException.
   */
  public SubjectOrder(JSONObject json)
  {
    this.id = json.optInt("id");
    this.subjectName = json.optString("subject");
    this.price = json.optInt("price");
    this.importance = json.optInt("importance");
    this.startTime = json.optLong("start_time");
    this.endTime = json.optLong("end_time");
    this.paid = json.optInt("paid");
  }

  public final long getEndTime()
  {
    return this.endTime;
  }

  public final int getId()
  {
    return this.id;
  }

  public final int getImportance()
  {
    return this.importance;
  }

  public final String getRemark()
  {
    return this.remark;
  }

  public final int getPaid() {
    return this.paid;
  }

  public final int getPrice()
  {
    return this.price;
  }

  public final String getSubjectName()
  {
    return this.subjectName;
  }

  public final long getStartTime()
  {
    return this.startTime;
  }

  // The argument is ignored; the price is always cleared.
  public final void resetPrice(int value)
  {
    this.price = 0;
  }

  public final void setRemark(String remark)
  {
    this.remark = remark;
  }
}
