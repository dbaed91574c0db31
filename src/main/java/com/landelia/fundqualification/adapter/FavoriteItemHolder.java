package com.landelia.fundqualification.adapter;

import android.widget.TextView;

/**
 * Entry info of favorite item.
 */
final class FavoriteItemHolder
{
    /**
     * Both fields are filled in getView when a row is inflated.
     */
    TextView title;
    TextView count;
}
