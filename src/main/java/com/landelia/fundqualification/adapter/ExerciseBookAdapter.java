/*
 * Shows one level in an expandable list: a single group row for the level and one child row per
 * entry in the level's type-stats JSON array. The group row shows the name, a lock label and a
 * plus or minus icon; each child row shows the type name, colored answer counts and a practice
 * button. Pressing practice stores the exercise parameters on the hosting activity, then sends
 * request 302 when online or loads local questions when offline. Expanding and collapsing set the
 * level's selected flag. The context must be an ExerciseBookActivity, because the click handler
 * casts it.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.BaseActivity;
import com.landelia.fundqualification.ExerciseBookActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.LevelInfo;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.util.RequestManager;

import org.json.JSONObject;

/**
 * Book Adapter.
 */
public final class ExerciseBookAdapter extends BaseExpandableListAdapter implements View.OnClickListener
{
    /**
     * Cast to ExerciseBookActivity on a practice click to reach setExerciseParams and
     * loadLocalQuestions.
     */
    private Context context;
    private LayoutInflater inflater;

    // 是否关闭分割线.
    private boolean hideDividers;
    /**
     * The one level this adapter shows; every group and child call reads from it.
     */
    private LevelInfo levelData;
    /**
     * Passed unchanged to setExerciseParams when practice is pressed.
     */
    private int mode;

    // map_data的ID.
    private int mapId;

    /**
     * Constructor, inits data and info.
     *
     * @param context Context.
     * @param data level data
     * @param mapId Map ID
     * @param mode Mode
     * @param hideDividers 是否关闭分割线
     */
    public ExerciseBookAdapter(Context context, LevelInfo data, int mapId, int mode, boolean hideDividers)
    {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.levelData = data;
        this.mapId = mapId;
        this.mode = mode;
        this.hideDividers = hideDividers;
    }

    public final Object getChild(int groupPosition, int childPosition)
    {
        JSONObject childData = null;
        // Null is returned when the stats array is missing or the position is out of range,
        // because the exception is swallowed.
        try
        {
            childData = this.levelData.getTypeStats().getJSONObject(childPosition);
        }
        catch (Exception e)
        {
            ;
        }
        return childData;
    }

    public final long getChildId(int groupPosition, int childPosition)
    {
        // Positions double as ids, and hasStableIds reports them as stable.
        return childPosition;
    }

    public final View getChildView(int groupPosition, int childPosition,
                                   boolean isLastChild, View convertView, ViewGroup parent)
    {
        TypedValue outValue = new TypedValue();
        ExerciseTypeHolder childHolder;

        // Create a new Holder
        if (convertView == null)
        {
            // Views are looked up only when a row is inflated; recycled rows carry them in their
            // tag.
            childHolder = new ExerciseTypeHolder(this);

            // Inflated with attachToRoot false, so the list attaches the row itself.
            convertView = this.inflater.inflate(R.layout.item_exercise_type, parent, false);
            childHolder.name = convertView.findViewById(R.id.name);
            childHolder.questionCount = convertView.findViewById(R.id.question_count);
            childHolder.icon = convertView.findViewById(R.id.icon);
            this.context.getTheme().resolveAttribute(R.attr.bgShapeThemeGreenSolidCircle, outValue, true);
            childHolder.icon.setBackgroundResource(outValue.resourceId);
            childHolder.underLine = convertView.findViewById(R.id.under_line);

            // Practice Button.
            childHolder.practiceButton = convertView.findViewById(R.id.button_practice);
            // One listener serves every row; the clicked row is found from the R.id.tag_child tag
            // set later in this method.
            childHolder.practiceButton.setOnClickListener(this);

            convertView.setTag(childHolder);
        }

        int rightCount;
        int wrongCount;
        int leftCount;

        // Any failure while binding is only logged, and the row is returned partly filled.
        try
        {
            // Read from the tag for both new and recycled rows.
            childHolder = (ExerciseTypeHolder) convertView.getTag();
            JSONObject description = (JSONObject) levelData.getTypeStats().optJSONObject(childPosition);
            JSONObject result = description.optJSONObject("stats");

            // A missing stats object means nothing answered yet, so both counts fall back to 0.
            if (result != null)
            {
                rightCount = result.optInt("correct");
            }
            else
            {
                rightCount = 0;
            }

            if (result != null)
            {
                wrongCount = result.optInt("wrong");
            }
            else
            {
                wrongCount = 0;
            }

            // The unanswered count is the remainder: a count of 20 with 8 correct and 5 wrong
            // leaves 7.
            leftCount = description.optInt("count") - rightCount - wrongCount;

            // A subjective value of 0 picks the three-number right, wrong and unanswered message;
            // any other value shows right plus the remainder.
            if (description.optInt("subjective") == 0)
            {
                String message = this.context.getString(R.string.exercise_message_objective, rightCount, wrongCount, leftCount);
                SpannableStringBuilder spannable = new SpannableStringBuilder(message);

                // 对答对的部分标绿.
                this.context.getTheme().resolveAttribute(R.attr.textColorExerciseBookRightGreen, outValue, true);
                // Green covers the text from index 2 up to where 答错 begins in the formatted
                // message.
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, outValue.resourceId)),
                        2, message.indexOf("答错"), 33);

                // 对答错的部分标红.
                this.context.getTheme().resolveAttribute(R.attr.textColorExerciseBookWrongRed, outValue, true);
                // Red starts two characters after 答错 begins and stops where 未答 begins.
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, outValue.resourceId)),
                        message.indexOf("答错") + 2, message.indexOf("未答"), 33);

                childHolder.questionCount.setText(spannable);
            }
            else
            {
                // Only correct answers count here: a count of 20 with 8 correct passes 8 and 12.
                String message = this.context.getString(R.string.exercise_message_subjective, rightCount, description.optInt("count") - rightCount);
                SpannableStringBuilder spannable = new SpannableStringBuilder(message);

                // 对答对的部分标绿.
                this.context.getTheme().resolveAttribute(R.attr.textColorExerciseBookRightGreen, outValue, true);
                // Green runs from index 4 up to where 未看 begins.
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, outValue.resourceId)),
                        4, message.indexOf("未看"), 33);

                childHolder.questionCount.setText(spannable);
            }

            childHolder.name.setText(description.optString("type"));

            // Set Button tag for answering.
            childHolder.practiceButton.setTag(R.id.tag_child, childPosition);

            // Switch the background color.
            this.context.getTheme().resolveAttribute(R.attr.bgShapeThemeGreenSolidCircle, outValue, true);
            childHolder.icon.setBackgroundResource(outValue.resourceId);

            // 判定是否展示线.
            if (isLastChild && this.hideDividers)
            {
                // The last child's line is hidden only when dividers are turned off.
                childHolder.underLine.setVisibility(View.GONE);
            }
            else
            {
                childHolder.underLine.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return convertView;
    }

    public final int getChildrenCount(int groupPosition)
    {
        int childCount = 0;
        // Returns 0 when the stats array is missing, because the exception is swallowed.
        try
        {
            childCount = this.levelData.getTypeStats().length();
        }
        catch (Exception e)
        {
            ;
        }

        return childCount;
    }

    public final Object getGroup(int groupPosition)
    {
        return this.levelData;
    }

    public final int getGroupCount()
    {
        // Always exactly one group, the level itself; groupPosition is ignored everywhere.
        return 1;
    }

    public final long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        TypedValue outValue = new TypedValue();
        ExerciseLevelHolder groupHolder;
        // Same pattern as child rows: views are found once at inflation, then read back from the
        // tag.
        if (convertView == null)
        {
            groupHolder = new ExerciseLevelHolder(this);

            // Set Holder for group.
            convertView = this.inflater.inflate(R.layout.item_exercise_level, parent, false);
            groupHolder.name = convertView.findViewById(R.id.name);
            groupHolder.lockedLabel = convertView.findViewById(R.id.locked);
            groupHolder.icon = convertView.findViewById(R.id.icon);
            this.context.getTheme().resolveAttribute(R.attr.bgShapeThemeGreenSolidCircle, outValue, true);
            groupHolder.icon.setBackgroundResource(outValue.resourceId);
            groupHolder.underLine = convertView.findViewById(R.id.under_line);
            convertView.setTag(groupHolder);
        }

        try
        {
            groupHolder = (ExerciseLevelHolder) convertView.getTag();

            // Name.
            groupHolder.name.setText(levelData.getName());

            // Set lock status.
            if (levelData.isUnlocked())
            {
                // Unlocked levels use the title color, and locked ones the level color plus the
                // lock label; the resolved color is applied to the name just below.
                this.context.getTheme().resolveAttribute(R.attr.textColorTitle, outValue, true);
                groupHolder.lockedLabel.setVisibility(View.GONE);
            }
            else
            {
                this.context.getTheme().resolveAttribute(R.attr.textColorLevel, outValue, true);
                groupHolder.lockedLabel.setVisibility(View.VISIBLE);
            }

            // Set text color.
            groupHolder.name.setTextColor(ContextCompat.getColor(this.context, outValue.resourceId));

            // Set the icon by group status.
            if (!isExpanded)
            {
                // Collapsed groups show the plus icon and follow hideDividers for the line;
                // expanded ones show minus and always show the line.
                this.context.getTheme().resolveAttribute(R.attr.iconClickPlus, outValue, true);
                groupHolder.icon.setImageResource(outValue.resourceId);

                // Under line.
                if (this.hideDividers)
                    groupHolder.underLine.setVisibility(View.GONE);
                else
                    groupHolder.underLine.setVisibility(View.VISIBLE);
            }
            else
            {
                this.context.getTheme().resolveAttribute(R.attr.iconClickMinus, outValue, true);
                groupHolder.icon.setImageResource(outValue.resourceId);
                groupHolder.underLine.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return convertView;
    }

    public final boolean hasStableIds()
    {
        return true;
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * View.OnClickListener.
     *
     * @param view Clicked view.
     */
    public final void onClick(View view)
    {
        MobclickAgent.onEvent(this.context, "ExerciseBookPractice");

        // child的位置.
        int childId = (Integer) view.getTag(R.id.tag_child);

        // The type name of the clicked row, found through the position tag on the button.
        String type = this.levelData.getTypeStats().optJSONObject(childId).optString("type");
        int knowledgeId = this.levelData.getKnowledgeId();

        JSONObject params = new JSONObject();
        try
        {
            // The token comes from the current session; a JSON failure here skips
            // setExerciseParams, the request and the local load.
            params.put("token", UserSession.getInstance().getToken());
            params.put("map_id", this.mapId);
            params.put("knowledge_id", knowledgeId);
            params.put("type", type);

            ((ExerciseBookActivity) this.context).setExerciseParams(this, this.mode, knowledgeId, this.levelData.getId(), type);

            // Online sends request 302 with the token, map, knowledge and type; offline falls back
            // to local questions, with the same parameters already stored on the activity.
            if (RequestManager.isNetworkAvailable())
            {
                ((BaseActivity) this.context).sendRequest(params, 302);
            }
            else
            {
                ((ExerciseBookActivity) this.context).loadLocalQuestions();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Method triggered when the group is collapsed.
     *
     * @param groupPosition Position of the group.
     */
    public final void onGroupCollapsed(int groupPosition)
    {
        super.onGroupCollapsed(groupPosition);
        // Keeps the level's selected flag in step with the list's expansion state.
        this.levelData.setSelected(false);
    }

    /**
     * Method triggered when the group is expanded.
     *
     * @param groupPosition Position of the group.
     */
    public final void onGroupExpanded(int groupPosition)
    {
        super.onGroupExpanded(groupPosition);

        // 标记为展开.
        this.levelData.setSelected(true);
    }
}
