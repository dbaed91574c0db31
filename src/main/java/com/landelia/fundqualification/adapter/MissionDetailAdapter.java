/*
 * Shows a RecyclerView list of ChapterItem entries from the inherited items, each either a chapter
 * heading or a level row. getItemViewType and onCreateViewHolder must agree on how view types map
 * to holder classes. onBindViewHolder then picks the item fields to show by holder class.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.ChapterItem;

public final class MissionDetailAdapter extends HeaderAdapter {

    public MissionDetailAdapter(Context context) {
        super(context);
    }

    // view types are the zero-based positions of the ItemViewType constants
    @Override
    public int getItemViewType(int position) {
        // A chapter item gives 1 - 1 = 0, and a level item gives 2 - 1 = 1.
        return ((ChapterItem)items.get(position)).isChapter() ? ItemViewType.TYPE_CHAPTER - 1 : ItemViewType.TYPE_LEVEL - 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChapterItem item = (ChapterItem) items.get(position);

        // The holder class, chosen in onCreateViewHolder from the view type, decides which item
        // fields are shown.
        if (holder instanceof ChapterViewHolder2) {
            ((ChapterViewHolder2) holder).chapterText.setText(item.getChapterName());
        } else if (holder instanceof MissionLevelHolder) {
            ((MissionLevelHolder) holder).levelNumText.setText(item.getLevelNumber());
            ((MissionLevelHolder) holder).levelNameText.setText(item.getLevelName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 gets a level row.
        return viewType == ItemViewType.TYPE_CHAPTER - 1
                ? new ChapterViewHolder2(LayoutInflater.from(context).inflate(R.layout.item_mission_detail_chapter,
                parent, false))
                : new MissionLevelHolder(LayoutInflater.from(context).inflate(R.layout.item_mission_detail_level,
                        parent, false));
    }
}
