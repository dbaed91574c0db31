/*
 * Inflates the video info layout and shows its list with a VideoChapterAdapter given null items;
 * onStart notifies the adapter so the list redraws each time the fragment starts.
 */
package com.landelia.fundqualification.lesson;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.adapter.VideoChapterAdapter;

public final class VideoInfoFragment2 extends Fragment {

    private View rootView;
    private VideoChapterAdapter adapter;
    private ListView listView;

    public VideoInfoFragment2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_info, container, false);

        listView = (ListView) rootView.findViewById(R.id.list_view);
        // Forces the list visible whatever the layout declares.
        listView.setVisibility(View.VISIBLE);

        adapter = new VideoChapterAdapter(getActivity());
        adapter.setItems(null);
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The adapter is still null if onStart comes before onCreateView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }
}
