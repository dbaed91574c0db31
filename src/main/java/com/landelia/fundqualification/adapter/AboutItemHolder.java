package com.landelia.fundqualification.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder used by the chapter adapter.
 */
final class AboutItemHolder
{
    /**
     * This is a plain field holder. The fields are assigned by whoever inflates the row.
     */
    TextView title;
    View background;
    ImageView icon;
    View separator;

    AboutItemHolder(ChapterExpandableAdapter adapter)
    {

    }
}
