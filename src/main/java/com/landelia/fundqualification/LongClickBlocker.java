/*
 * Consumes every long click on its view by returning true.
 */
package com.landelia.fundqualification;

import android.view.View;

final class LongClickBlocker implements View.OnLongClickListener {
	LongClickBlocker(FontSizeTouchListener fontSizeTouchListener) {
	}

	@Override
	public final boolean onLongClick(View view) {
		return true;
	}
}
