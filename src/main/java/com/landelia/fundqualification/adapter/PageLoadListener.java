/*
 * WebViewClient tied to one page index of a BannerPagerAdapter. When a page finishes loading, it
 * runs the page's night-mode script if the NIGHT_MODE setting is on. It then rebinds whichever
 * data position the adapter has recorded for that slot.
 */
package com.landelia.fundqualification.adapter;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.view.ChallengeWebView;

final class PageLoadListener extends WebViewClient {
	private BannerPagerAdapter owner;
	private int position;

	public PageLoadListener(BannerPagerAdapter adapter, int pageIndex) {
		super();
		owner = adapter;
		position = pageIndex;
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		if (owner.getRealCount() > 0) {
			ChallengeWebView cwv = ((ChallengeWebView) owner.views.get(position
					% owner.getRealCount()));
			if (AppUtils.getInstance().getBooleanSetting("NIGHT_MODE", false)) {
				// This calls the nightMode() JavaScript function defined by the loaded page.
				cwv.loadUrl("javascript:nightMode()");
			}
			// positions is indexed here with the raw position, while the view above uses position
			// modulo the real count. A slot still at -1 makes refreshPage return without binding
			// anything.
			owner.refreshPage(owner.positions[position]);
		}
	}
}
