/*
 * Turns a two-finger pinch on a web view into steps between three font size levels. The
 * constructor attaches this object as the view's touch listener and sets the web settings. onTouch
 * measures how far the pinch distance has moved from its value when the second finger went down,
 * and passes at most one step per pinch to applyFontSize. applyFontSize saves the level, calls the
 * page's fsize_change function, notifies the FontSizeListener and shows a toast naming the size.
 */
package com.landelia.fundqualification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.landelia.fundqualification.util.AppUtils;

/**
 * Pinch in and out to adjust font size.
 */
public final class FontSizeTouchListener implements View.OnTouchListener {
	/**
	 * Web view where font is adjusted.
	 */
	private WebView webView;
	/**
	 * Called after font size is changed.
	 */
	private FontSizeListener fontSizeListener;
	/**
	 * User is zooming in or out.
	 */
	private boolean zooming;
	/**
	 * Font size is adjusted.
	 */
	private boolean fontSizeApplied;
	/**
	 * Distance between the two pointers when the pinch started.
	 */
	private double lastPinchDistance;
	/**
	 * Fixed toast used for font size adjustment.
	 */
	private Toast fontSizeToast;
	/**
	 * Minimum size difference for font adjustment. One fourth screen minimum.
	 */
	private int pinchThreshold;
	/**
	 * Font size level from 1 to 3.
	 */
	private int fontSizeLevel;

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public FontSizeTouchListener(WebView view, FontSizeListener listener) {
		super();

		this.zooming = false;
		this.fontSizeApplied = false;
		this.lastPinchDistance = 0;
		this.fontSizeLevel = 1;
		// The pinch must change by a quarter of AppUtils' screen minimum, so 1080 gives 270
		// pixels.
		this.pinchThreshold = AppUtils.getInstance().getScreenMin() / 4;

		this.webView = view;
		this.fontSizeListener = listener;
		if (view != null) {
			view.setOnTouchListener(this);
			view.setLongClickable(false);
			view.setOnLongClickListener(new LongClickBlocker(this));
			view.setHapticFeedbackEnabled(false);
			WebSettings webSettings = view.getSettings();
			webSettings.setDefaultTextEncodingName("UTF-8");
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			// The two file URL access settings exist only from Jelly Bean, hence the version
			// check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				webSettings.setAllowFileAccessFromFileURLs(true);
				webSettings.setAllowUniversalAccessFromFileURLs(false);
			}
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setSupportZoom(false);
		}
	}

	@SuppressLint("InflateParams")
	private void applyFontSize() {
		// The level is saved first, so the next pinch, which reloads it on pointer down, starts
		// from it.
		AppUtils.getInstance().putIntSetting("CURRENT_FONT_SIZE", this.fontSizeLevel);
		this.webView.loadUrl("javascript:fsize_change(" + this.fontSizeLevel + ")");
		// Blocks further steps until the pinch ends, so each pinch changes the level by at most
		// one.
		this.fontSizeApplied = true;
		if (this.fontSizeListener != null)
			this.fontSizeListener.onFontSizeChanged();
		Context context = AppUtils.getInstance().getContext();
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View fontSizeView = layoutInflater.inflate(R.layout.toast_adjust_font, null);
		TextView fontSizeTextView = (TextView) fontSizeView.findViewById(R.id.font_size);
		// One toast is reused across changes, and only its view is inflated again each time.
		if (this.fontSizeToast == null)
			this.fontSizeToast = new Toast(context);
		this.fontSizeToast.setGravity(Gravity.CENTER, 0, 0);
		this.fontSizeToast.setDuration(Toast.LENGTH_SHORT);
		if (this.fontSizeLevel == 1)
			fontSizeTextView.setText(context.getString(R.string.font_small));
		else if (this.fontSizeLevel == 2)
			fontSizeTextView.setText(context.getString(R.string.font_middle));
		else
			fontSizeTextView.setText(context.getString(R.string.font_large));
		this.fontSizeToast.setView(fontSizeView);
		this.fontSizeToast.show();
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		boolean result = false;

		if (event.getPointerCount() > 1) { // Multiple touches
			try {
				this.zooming = true;
				switch (event.getActionMasked()) {
					// Sets the baseline for this pinch: the distance between the first two
					// pointers and the saved level, which defaults to 1.
					case MotionEvent.ACTION_POINTER_DOWN:
						float deltaX = event.getX(1) - event.getX(0);
						float deltaY = event.getY(1) - event.getY(0);
						this.lastPinchDistance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
						this.fontSizeLevel = AppUtils.getInstance().getIntSetting("CURRENT_FONT_SIZE", 1);
						break;
					case MotionEvent.ACTION_MOVE:
						deltaX = event.getX(1) - event.getX(0);
						deltaY = event.getY(1) - event.getY(0);
						// The change is measured from the baseline, not from the previous move.
						// With a threshold of 270, a distance growing from 200 to 500 gives +300
						// and raises the level one step, up to 3. A change below -270 lowers it,
						// down to 1.
						double pinchDistance = Math.sqrt(deltaX * deltaX + deltaY * deltaY) - this.lastPinchDistance;
						if (!this.fontSizeApplied && pinchDistance > this.pinchThreshold && this.fontSizeLevel < 3) {
							this.fontSizeLevel += 1;
							applyFontSize();
						} else if (!this.fontSizeApplied && pinchDistance < -this.pinchThreshold && this.fontSizeLevel > 1) {
							this.fontSizeLevel -= 1;
							applyFontSize();
						}
				}
				// Every multi-touch event is consumed so the web view does not act on it; an
				// exception leaves the result false.
				result = true;
			} catch (Exception ignore) {
			}
		} else {
			// With fewer than two pointers the pinch is over, and a new pinch may step again.
			// Events stay consumed until ACTION_UP ends the zoom, so the leftover finger does not
			// act on the page.
			this.fontSizeApplied = false;
			if (this.zooming) {
				if (event.getActionMasked() == MotionEvent.ACTION_UP)
					this.zooming = false;
				result = true;
			}
		}

		return result;
	}
}
