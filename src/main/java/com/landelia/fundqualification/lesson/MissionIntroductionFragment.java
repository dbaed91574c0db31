/*
 * Shows a mission's exam name, description and audience, parsed through ExamInfo from the
 * MISSION_DETAILS JSON string in the host activity's intent.
 */
package com.landelia.fundqualification.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.ExamInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class MissionIntroductionFragment extends BaseFragment {

    public static MissionIntroductionFragment newInstance() {
        return new MissionIntroductionFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mission_introduction, container, false);
        Intent intent = getActivity().getIntent();
        String data = intent.getStringExtra("MISSION_DETAILS");
        try {
            JSONObject jsonObject = new JSONObject(data);
            ExamInfo missionInfo = new ExamInfo(jsonObject);
            ((TextView) view.findViewById(R.id.mission_details_exam)).setText(missionInfo.getExam());
            ((TextView) view.findViewById(R.id.mission_details_introduction)).setText(missionInfo
                    .getDesc());

            // Exact match against the localized teacher_certification string. That exam shows its
            // joined tags; any other exam relabels the field with for_area and shows its joined
            // provinces.
            if(missionInfo.getExam().equals(getString(R.string.teacher_certification))) {
                ((TextView) view.findViewById(R.id.mission_details_type)).setText(missionInfo
                        .getTagsJoined
                        ());
            } else {
                ((TextView) view.findViewById(R.id.mission_details_text_type)).setText(R.string.for_area);
                ((TextView) view.findViewById(R.id.mission_details_type)).setText(ExamInfo.join
                        (missionInfo.getProvinces()));
            }
        } catch (JSONException e) {
            // After a parse error, the view is returned with only the fields that were set before
            // the failure.
            e.printStackTrace();
        }
        return view;
    }
}
