/*
 * Callback that FontSizeTouchListener runs after it applies a new font size level.
 */
package com.landelia.fundqualification;

public interface FontSizeListener {
	void onFontSizeChanged();
}
