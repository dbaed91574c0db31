/*
 * Callback that receives the clicked row view, installed through
 * HeaderAdapter.setOnItemClickListener.
 */
package com.landelia.fundqualification.adapter;

import android.view.View;

public interface OnItemClickListener {
	public void onItemClick(View view);
}
