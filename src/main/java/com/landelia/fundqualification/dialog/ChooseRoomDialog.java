/*
 * Lists the sessions of a lesson and opens the one the user taps. setLessons supplies the list;
 * onCreateView builds the recycler view, resets each session's state when the lesson is not over,
 * and hands the list to LessonGroupAdapter. onItemClick then sends a session with state 100 to
 * offline playback and any other session to the live classroom, which needs a network connection.
 */
package com.landelia.fundqualification.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.download.VodDownLoadEntity;
import com.gensee.download.VodDownLoadStatus;
import com.landelia.fundqualification.BaseActivity;
import com.landelia.fundqualification.LessonListActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.adapter.LessonGroupAdapter;
import com.landelia.fundqualification.adapter.OnItemClickListener;
import com.landelia.fundqualification.model.LiveSession;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.BaseRecyclerView;

import java.util.Iterator;
import java.util.List;

public final class ChooseRoomDialog extends DialogFragment implements OnItemClickListener {
    /**
     * Must be set through setLessons before the view is created; onCreateView uses it without a
     * null check.
     */
    private List lessons;
    /**
     * Read from the "LESSON_IS_END" argument; it defaults to false when no arguments are given,
     * and it also switches the adapter into edit mode.
     */
    private boolean lessonEnd;
    private LessonGroupAdapter adapter;

    public ChooseRoomDialog() {
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public void onItemClick(final View view) {
        // The row view carries its view holder as a tag; untagged views and rows already removed,
        // whose position is negative, are ignored.
        if(view.getTag() != null) {
            int position = ((RecyclerView.ViewHolder)view.getTag()).getAdapterPosition();
            if(position >= 0) {
                LiveSession session = (LiveSession) adapter.getItemAt(position);
                if(session.getState() == 100) {
                    ((LessonListActivity) getActivity()).openOfflineVideo(false, session, true);
                }else {
                    // Only the online path checks the network; when it is missing, a toast is
                    // shown instead of entering the classroom.
                    if(RequestManager.isNetworkAvailable()) {
                        ((LessonListActivity)getActivity()).enterClassroomAt(session, -1, -1);
                    }else {
                        ((BaseActivity) getActivity()).showNoNetworkToast();
                    }
                }
            }
        }
    }

    public void setLessons(final List lessons) {
        this.lessons = lessons;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choose_room, container);

        BaseRecyclerView recyclerView = (BaseRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new LessonGroupAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        Bundle args = getArguments();
        if(args != null) {
            lessonEnd = args.getBoolean("LESSON_IS_END");
        }

        //update lesson state
        if(!lessonEnd) {
            // Each session gets a new state: one with no matching entry in downloads ends as -1.
            for (int count = 0; count < lessons.size(); count++) {
                boolean flag = false;
                List downloads = null;
                if (downloads != null && !downloads.isEmpty()){
                    //find download state
                    LiveSession session = (LiveSession) lessons.get(count);
                    for (Iterator iterator = downloads.iterator(); iterator.hasNext(); ) {
                        VodDownLoadEntity entity = (VodDownLoadEntity) iterator.next();
                        if (session.getLiveId() != null && session.getLiveId().equals(entity.getDownLoadId())) {
                            flag = true;
                            // When matched, a waiting entry or one at 0 percent gives 4; partial
                            // progress gives 5 with the percent stored as level; a finished or 100
                            // percent entry gives 100.
                            if (entity.getnStatus() == VodDownLoadStatus.WAIT.getStatus() || entity.getnPercent() == 0) {
                                ((LiveSession)lessons.get(count)).setState(4);
                            } else if (entity.getnPercent() != 100 && entity.getnStatus() != VodDownLoadStatus.FINISH.getStatus()){
                                if(entity.getnPercent() > 0) {
                                    ((LiveSession) lessons.get(count)).setState(5);
                                    ((LiveSession) lessons.get(count)).setLevel(entity.getnPercent());
                                }else {
                                    ((LiveSession)lessons.get(count)).setState(-1);
                                }
                            } else {
                                ((LiveSession)lessons.get(count)).setState(100);
                            }
                            // Only the first entry whose download id equals the session's live id
                            // is used.
                            break;
                        }
                    }
                    if (!flag) {
                        ((LiveSession)lessons.get(count)).setState(-1);
                    }
                } else {
                    ((LiveSession)lessons.get(count)).setState(-1);
                }
            }
        }

        // The adapter gets the same list object that was updated above, so the new states show in
        // the rows.
        adapter.setEditMode(lessonEnd);
        adapter.setItems(lessons);
        adapter.notifyDataSetChanged();

        return view;
    }
}
