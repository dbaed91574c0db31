/*
 * Backs a two-level list of mistake counts. groups is a list of MapInfo, and children holds, at
 * the same index, a list of MapInfo for that group. Each row shows a name, an error count and a
 * practice button. The button's click listener reads the row indexes from view tags, records the
 * selection on this adapter and sends a request whose reply comes back through the shared listener
 * field. Both row kinds use the same layout and differ by icon, padding and which divider lines
 * show.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.MapInfo;
import com.landelia.fundqualification.util.AppUtils;

import java.util.List;

public final class ErrorExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Package-private fields are read and written by the click and response listeners; context
     * must also be the activity type those listeners cast it to.
     */
    Context context;
    List children;
    List groups;
    private LayoutInflater inflater;
    /**
     * One response listener, shared by every request the practice buttons send.
     */
    Response.Listener listener = new ErrorResponseListener(this);
    /**
     * Map id sent with each practice request and with the offline question lookup; it stays 0
     * until setMapId is called.
     */
    int mapId;
    /**
     * Selection indexes written by the click listeners before they send a request: selectedChild
     * and selectedChildGroup come from child rows, selectedGroup from group rows.
     */
    int selectedChild;
    int selectedChildGroup;
    int selectedGroup;

    public ErrorExpandableAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public final void setGroups(List groups) {
        this.groups = groups;
    }

    /**
     * Expected to line up with groups by index; an entry may be null, which counts as no children.
     */
    public final void setChildren(List children) {
        this.children = children;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // An out-of-range index or a missing entry is caught and yields null instead of throwing.
        Object obj = null;
        try {
            obj = ((List) this.children.get(groupPosition)).get(childPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder2 viewHolder;
        // Views are looked up and the icon is padded by 3 dp only when a row is first inflated;
        // recycled rows reuse the holder from the view tag.
        if (convertView == null) {
            viewHolder = new ChildViewHolder2(this);
            convertView = this.inflater.inflate(R.layout.item_error_list, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.questionCount = (TextView) convertView.findViewById(R.id.question_count);
            viewHolder.underLine = convertView.findViewById(R.id.under_line);
            viewHolder.practiceButton = (ImageButton) convertView.findViewById(R.id.button_practice);
            int px = AppUtils.getInstance().dpToPx(3.0f);
            convertView.findViewById(R.id.icon).setPadding(px, px, px, px);
            convertView.setTag(viewHolder);
        }
        // Binding errors, such as a missing child list, are caught and logged, leaving the row
        // partly bound rather than failing the whole list.
        try {
            viewHolder = (ChildViewHolder2) convertView.getTag();
            viewHolder.name.setText(((MapInfo) ((List) this.children.get(groupPosition)).get(childPosition)).getMapName());
            viewHolder.questionCount.setText(this.context.getResources().getString(R.string.error_count, new Object[]{Integer.valueOf(((MapInfo) ((List) this.children.get(groupPosition)).get(childPosition)).getCount())}));
            // The button is made non-focusable so the row itself can still take item clicks while
            // the button stays clickable.
            viewHolder.practiceButton.setFocusable(false);
            viewHolder.practiceButton.setClickable(true);
            // Group and child indexes go into separate keyed tags, which
            // ChildPracticeClickListener reads back on click.
            viewHolder.practiceButton.setTag(R.id.tag_group, Integer.valueOf(groupPosition));
            viewHolder.practiceButton.setTag(R.id.tag_child, Integer.valueOf(childPosition));
            // A new listener is made on every bind; it holds only the adapter and reads the
            // positions from the tags at click time.
            viewHolder.practiceButton.setOnClickListener(new ChildPracticeClickListener(this));
            // Only the last child in a group hides its divider; with 3 children, only position 2
            // hides it.
            if (((List) this.children.get(groupPosition)).size() - 1 == childPosition) {
                viewHolder.underLine.setVisibility(View.GONE);
            } else {
                viewHolder.underLine.setVisibility(View.VISIBLE);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return convertView;
    }

    @Override
    public final int getChildrenCount(int i) {
        // Zero when no children list is set or this group's entry is null.
        return (this.children == null || this.children.get(i) == null) ? 0 : ((List) this.children.get(i)).size();
    }

    @Override
    public final Object getGroup(int i) {
        return this.groups.get(i);
    }

    @Override
    public final int getGroupCount() {
        // An unset groups list counts as zero groups.
        return this.groups != null ? this.groups.size() : 0;
    }

    @Override
    public final long getGroupId(int i) {
        return (long) i;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder2 viewHolder;
        TypedValue typedValue = new TypedValue();
        // The icon background and the hidden upper line are set once at inflation, since they are
        // the same for every group.
        if (convertView == null) {
            viewHolder = new GroupViewHolder2(this);
            convertView = this.inflater.inflate(R.layout.item_error_list, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.questionCount = (TextView) convertView.findViewById(R.id.question_count);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            this.context.getTheme().resolveAttribute(R.attr.bgShapeThemeGreenSolidCircle, typedValue, true);
            viewHolder.icon.setBackgroundResource(typedValue.resourceId);
            viewHolder.underLine = convertView.findViewById(R.id.under_line);
            viewHolder.practiceButton = (ImageButton) convertView.findViewById(R.id.button_practice);
            convertView.findViewById(R.id.upper_line).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        }
        try {
            viewHolder = (GroupViewHolder2) convertView.getTag();
            viewHolder.name.setText(((MapInfo) this.groups.get(groupPosition)).getMapName());
            viewHolder.questionCount.setText(this.context.getResources().getString(R.string.error_count, new Object[]{Integer.valueOf(((MapInfo) this.groups.get(groupPosition)).getCount())}));
            viewHolder.practiceButton.setFocusable(false);
            viewHolder.practiceButton.setClickable(true);
            // Group rows store only the group index, as the plain tag, which
            // GroupPracticeClickListener reads.
            viewHolder.practiceButton.setTag(Integer.valueOf(groupPosition));
            viewHolder.practiceButton.setOnClickListener(new GroupPracticeClickListener(this));
            // Expanded groups show the minus icon and their divider; collapsed groups show the
            // plus icon and hide it.
            if (isExpanded) {
                this.context.getTheme().resolveAttribute(R.attr.iconClickMinus, typedValue, true);
                viewHolder.icon.setImageResource(typedValue.resourceId);
                viewHolder.underLine.setVisibility(View.VISIBLE);
            } else {
                this.context.getTheme().resolveAttribute(R.attr.iconClickPlus, typedValue, true);
                viewHolder.icon.setImageResource(typedValue.resourceId);
                viewHolder.underLine.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
