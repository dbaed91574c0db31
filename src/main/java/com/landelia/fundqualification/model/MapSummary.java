/*
 * Lighter form of a question map built from JSON, holding id, question count and name, with every
 * field settable afterwards.
 */
package com.landelia.fundqualification.model;

import org.json.JSONObject;

public final class MapSummary
{
    private int count;
    private int mapId;
    private String mapName;

    public MapSummary()
    {
    }

    /**
     * Uses the same fallbacks as MapInfo: question_number stands in for a missing count, and a
     * missing map_name is resolved through lookupMapName. A null json leaves all defaults.
     */
    public MapSummary(JSONObject json)
    {
        if(json != null)
        {
            mapId = json.optInt("map_id");
            if(json.has("count"))
                count = json.optInt("count");
            else
                count = json.optInt("question_number");
            if(json.has("map_name"))
            {
                mapName = json.optString("map_name");
            } else
            {
                mapName = lookupMapName(mapId);
            }
        }
    }

    /**
     * Returns the name of the position UserSession finds for the id, or an empty string when none
     * is found.
     */
    public static String lookupMapName(int i)
    {
        ExamInfo examInfo = UserSession.getInstance().findPosition(i);
        String s;
        if(examInfo != null)
            s = examInfo.getName();
        else
            s = "";
        return s;
    }

    public final int getCount()
    {
        return count;
    }

    public final String getMapName()
    {
        return mapName;
    }

    public final int getMapId()
    {
        return mapId;
    }

    public final void setCount(int i)
    {
        count = i;
    }

    public final void setMapId(int i)
    {
        mapId = i;
    }

    public final void setMapName(String s)
    {
        mapName = s;
    }
}
