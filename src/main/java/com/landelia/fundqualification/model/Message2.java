/*
 * Wraps one message's JSON and reads its fields on demand. setRead writes into that same object,
 * so getRawJson returns the updated state.
 */
package com.landelia.fundqualification.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class Message2 implements Serializable
{
  private JSONObject data;

  /**
   * A null json becomes an empty object, so every getter then returns 0, false or an empty string
   * instead of throwing.
   */
  public Message2(JSONObject json)
  {
    if (json != null)
      this.data = json;
    else
      this.data = new JSONObject();
  }

  public final String getContent()
  {
    return this.data.optString("content");
  }

  public final long getCreateTime()
  {
    return this.data.optLong("create_time");
  }

  public final int getId()
  {
    return this.data.optInt("id");
  }

  public final JSONObject getRawJson()
  {
    return this.data;
  }

  public final boolean isRead()
  {
    return this.data.optBoolean("is_read");
  }

  public final void setRead(boolean read)
  {
    try
    {
      this.data.put("is_read", read);
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}
