/*
 * Applies the answer to a receive request to the reward list. For request code 201, it replaces or
 * removes the clicked row and drops a heading left on its own through removeTask. It then shows
 * the empty state when nothing remains, refreshes the list and updates the crystal count. The
 * adapter's context must be a MakeDiamondActivity.
 */
package com.landelia.fundqualification.adapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.landelia.fundqualification.BaseActivity;
import com.landelia.fundqualification.MakeDiamondActivity;
import com.landelia.fundqualification.model.Achievement;

import org.json.JSONObject;

import java.util.List;

final class ReceiveResponseListener implements Response.Listener {

    private MissionRewardAdapter adapter;

    ReceiveResponseListener(MissionRewardAdapter missionRewardAdapter) {
        adapter = missionRewardAdapter;
    }

    @Override
    public void onResponse(Request request, Object response) {
        JSONObject raw = (JSONObject) response;

        ((BaseActivity) adapter.context3).dismissProgress();
        switch (request.getCode()) {
            case 201:
                // clickedPosition is the row stored by the last click, so the item is read before
                // any change to items.
                Achievement nowTask = (Achievement)adapter.items.get(adapter.clickedPosition);

                // advanced tasks are replaced by their next level, others are removed
                if(((Achievement) adapter.items.get(adapter.clickedPosition)).getType().equals("进阶任务")) {
                    for (Achievement task : (List<Achievement>)adapter.tasks) {
                        // For example, receiving level 2 of a task picks the unchecked task with
                        // the same name and level 3; the counter only records whether one was
                        // found.
                        if(!task.isChecked() && (task.getLevel() - nowTask.getLevel()) == 1 && task.getName().equals(nowTask.getName())) {   // next level of the same task
                            adapter.items.set(adapter.clickedPosition, task);  // replace with next level item
                            adapter.pendingInsertCount ++;
                        }
                    }
                    if(adapter.pendingInsertCount == 0) {    // no next level
                        adapter.items.remove(adapter.clickedPosition);
                    }
                    // Reset so the next response starts from zero.
                    adapter.pendingInsertCount = 0;
                }else {
                    adapter.items.remove(adapter.clickedPosition);
                }
                // Runs after the row is gone, so a heading with no tasks left is the only match of
                // its type.
                adapter.removeTask(nowTask);

                if (adapter.items.isEmpty()) {
                    ((MakeDiamondActivity) adapter.context3).showEmptyState();
                }

                // After the refresh, the crystal count comes from the response's crystals field;
                // optInt gives 0 when that field is missing.
                adapter.notifyDataSetChanged();
                ((MakeDiamondActivity) adapter.context3).updateDiamondCount(raw.optInt("crystals"));
                break;
            default:
                break;
        }
    }
}
