/*
 * Shows a mission's chapters and levels from the MISSION_DETAILS JSON string in the host
 * activity's intent. It builds one flat list in which each chapter row is followed by its level
 * rows. That list goes to MissionDetailAdapter and is shown in a sticky-header list, above which a
 * summary gives the chapter and level counts.
 */
package com.landelia.fundqualification.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.adapter.MissionDetailAdapter;
import com.landelia.fundqualification.model.ChapterItem;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.view.LevelStickyHeaderRecyclerVeiw;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public final class LevelListFragment extends BaseFragment {
    private View rootView;
    private LevelStickyHeaderRecyclerVeiw levelList;
    private MissionDetailAdapter adapter;
    /**
     * Chapter rows are ChapterItems with a null number and the final flag true. Level rows carry a
     * 1-based chapter-level number and false.
     */
    private List levels;

    public static LevelListFragment newInstance() {
        return new LevelListFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_level_setting, container, false);

        adapter = new MissionDetailAdapter(getActivity());

        levels = new ArrayList();

        Intent intent = getActivity().getIntent();
        String data = intent.getStringExtra("MISSION_DETAILS");

        try {
            JSONObject jsonObject = new JSONObject(data);
            ExamInfo missionInfo = new ExamInfo(jsonObject);

            JSONArray chapterArray = jsonObject.optJSONArray("chapter_data");

            TextView text = (TextView) rootView.findViewById(R.id.chapter_summary);

            // The summary takes the chapter array's length and ExamInfo's level count, for example
            // 3 chapters and 12 levels.
            text.setText(getString(R.string.chapter_summary, chapterArray.length(),
                    missionInfo.getLevelCount()));

            for (int i = 0; i < chapterArray.length(); i++) {
                JSONObject chapterObj = chapterArray.getJSONObject(i);
                String chapterName = chapterObj.optString("name");

                // A chapter row passes the chapter name for both name arguments.
                levels.add(new ChapterItem(null, chapterName, chapterName, true));

                JSONArray levelArray = chapterObj.optJSONArray("levels");

                for (int j = 0; j < levelArray.length(); j++) {
                    JSONObject level = levelArray.optJSONObject(j);
                    String name = level.optString("name");
                    // Numbers are 1-based: the third level of the second chapter is labelled 2-3,
                    // and each level row also carries its chapter name.
                    levels.add(new ChapterItem((i + 1) + "-" + (j + 1), name, chapterName, false));
                }
            }

            // Reached only if parsing finishes; after a JSONException the adapter has no items,
            // but the list is still set up below.
            adapter.setItems(levels);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Inflated without a parent for use as the sticky header.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_mission_detail_chapter,
                null);

        levelList = (LevelStickyHeaderRecyclerVeiw) rootView.findViewById(R.id.level_list);
        levelList.setHeaderView(view);
        levelList.setLayoutManager(new LinearLayoutManager(getActivity()));
        levelList.setAdapter(adapter);

        return rootView;
    }
}
