/*
 * Lists reward tasks as Achievement entries in a ListView, mixing heading rows and task rows. A
 * row is a heading when isChecked is true and shows only the type; other rows show the task with
 * either its reward text or a receive button. A button click goes to ReceiveClickListener, which
 * records clickedPosition and sends the request. ReceiveResponseListener then edits items, using
 * tasks to find a follow-up task, and calls removeTask.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.Achievement;

import java.util.List;

public final class MissionRewardAdapter extends ItemListAdapter {

    private LayoutInflater inflater3;
    /**
     * One listener is shared by every receive button; it reads the row position from the button
     * tag.
     */
    private View.OnClickListener clickListener = new ReceiveClickListener(this);
    Response.Listener responseListener = new ReceiveResponseListener(this);
    /**
     * Scratch counter for ReceiveResponseListener, reset to 0 after each use.
     */
    int pendingInsertCount;
    /**
     * Row position of the last pressed receive button, read when the response arrives.
     */
    int clickedPosition;
    Context context3;
    /**
     * Full task list set through setTasks and searched for the next level of a received task.
     */
    List tasks;

    public MissionRewardAdapter(Context context) {
        super(context);
        context3 = context;
        inflater3 = (LayoutInflater) context3.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private boolean isGroupItem(int position) {
        return getItemViewType(position) == 0;
    }

    /**
     * Counts rows whose type equals the task's type and remembers the last such index. For
     * example, after the last task under a heading is removed, only the heading matches, so num is
     * 1 and that row is dropped. Two or more matches leave items untouched.
     */
    public void removeTask(Achievement task) {
        int index = 0;
        int num = 0;

        for (int i = 0; i < items.size(); i++) {
            if (((Achievement)items.get(i)).getType().equals(task.getType())) {
                num++;  // calculate how many items are the same type
                index = i;
            }
        }

        // only one item of this type is left
        if(num == 1) {
            items.remove(index);    // drop type title
        }
    }

    public void setTasks(List all) {
        tasks = all;
    }    

    @Override
    public void setItems(List list) {
        super.setItems(list);
    }

    /**
     * Two view types let ListView hand back only a recycled row of the same kind, so the tag
     * lookups below find the holder they expect.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((Achievement) items.get(position)).isChecked() ? 0 : 1;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        RewardGroupHolder groupHolder = null;
        RewardChildHolder childHolder = null;
        
        if (v == null) {
            groupHolder = new RewardGroupHolder();

            if (isGroupItem(position)) {
                v = inflater3.inflate(R.layout.item_make_diamond_list_group, parent, false);
                groupHolder.titleText = (TextView) v.findViewById(R.id.group_name);

                // Group and child holders are stored under separate tag keys.
                v.setTag(R.id.item_list_view_group, groupHolder);
            } else {
                childHolder = new RewardChildHolder();
                v = inflater3.inflate(R.layout.item_make_diamond_list_child, parent, false);
                childHolder.titleText = (TextView) v.findViewById(R.id.child_name);
                childHolder.rewardText = (TextView) v.findViewById(R.id.reward);
                childHolder.receiveButton = (Button) v.findViewById(R.id.receive);

                v.setTag(R.id.item_list_view_child, childHolder);
            }
        } else {
            if (isGroupItem(position)) {
                groupHolder = (RewardGroupHolder) v.getTag(R.id.item_list_view_group);
            } else {
                childHolder = (RewardChildHolder) v.getTag(R.id.item_list_view_child);
            }
        }

        Achievement task = (Achievement) items.get(position);

        if (getItemViewType(position) == 0) {
            groupHolder.titleText.setText(task.getType());
        } else {
            // Rows of the advanced type show name, progress and target through a format string;
            // other rows show only the name.
            if(task.getType().equals("进阶任务")) {
                String tempname = context3.getString(R.string.show_task_progress, task.getName(), task.getProgress(), task.getTarget());
                childHolder.titleText.setText(tempname);
            }else {
                childHolder.titleText.setText(task.getName());
            }
            // Status -1 shows the reward as a plus-prefixed amount instead of the button; rewards
            // of 20 give +20.
            if (task.getStatus() == -1) {
                childHolder.receiveButton.setVisibility(View.GONE);
                childHolder.rewardText.setVisibility(View.VISIBLE);
                String string = "+" + task.getRewards();
                childHolder.rewardText.setText(string);
            } else {
                childHolder.rewardText.setVisibility(View.GONE);
                // The tag carries the row position for ReceiveClickListener.
                childHolder.receiveButton.setTag(position);
                childHolder.receiveButton.setVisibility(View.VISIBLE);
                // A recycled button may still carry an animation or changed alpha and scale, so
                // both are cleared back to the plain state before reuse.
                childHolder.receiveButton.clearAnimation();
                if (childHolder.receiveButton.getAnimation() != null) {
                    childHolder.receiveButton.getAnimation().cancel();
                    childHolder.receiveButton.getAnimation().reset();
                }
                childHolder.receiveButton.setAlpha(1f);
                childHolder.receiveButton.setScaleX(1f);
                childHolder.receiveButton.setScaleY(1f);
                childHolder.receiveButton.setText(context3.getResources().getString(R.string.receive, task.getRewards()));
                childHolder.receiveButton.setOnClickListener(clickListener);
            }
        }

        return v;
    }

}
