/*
 * Checks that MissionDatabase stores a mission together with its chapters and levels. The test
 * saves an ExamInfo built from JSON with one chapter of two levels through the singleton. It then
 * loads all missions back and checks the mission's id and name, the chapter's name and level
 * count, and the first level's id and star.
 */
package com.landelia.fundqualification.storage;

import static org.junit.Assert.assertEquals;

import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.LevelInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MissionDatabaseTest {
    @Test
    public void missionWithChaptersAndLevelsIsLoadedBack() throws Exception {
        // The first level carries star and unlocked, but the second has only id and name; both
        // must still come back, as the test expects two levels.
        JSONArray levels = new JSONArray()
                .put(new JSONObject().put("id", 11).put("name", "L1").put("star", 2).put("unlocked", 1))
                .put(new JSONObject().put("id", 12).put("name", "L2"));
        JSONObject mission = new JSONObject().put("id", 3).put("name", "Laws").put("progress", new JSONObject())
                .put("chapters", new JSONArray().put(
                        new JSONObject().put("id", 5).put("name", "Chapter 1").put("levels", levels)));

        MissionDatabase.getInstance().saveMission(new ExamInfo(mission));

        List missions = MissionDatabase.getInstance().loadMissions();
        // Exactly one mission is expected, so the database must hold nothing else when this test
        // runs.
        assertEquals(1, missions.size());
        ExamInfo loaded = (ExamInfo) missions.get(0);
        assertEquals(3, loaded.getId());
        assertEquals("Laws", loaded.getName());
        LevelGroup chapter = (LevelGroup) loaded.getChapters().get(0);
        assertEquals("Chapter 1", chapter.getName());
        assertEquals(2, chapter.getLevels().size());
        LevelInfo first = (LevelInfo) chapter.getLevels().get(0);
        assertEquals(11, first.getId());
        assertEquals(2, first.getStar());
    }
}
