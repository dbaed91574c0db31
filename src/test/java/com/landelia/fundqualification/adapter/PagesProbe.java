package com.landelia.fundqualification.adapter;

import android.webkit.WebView;

/** Test support: the web view that shows a position of a question pager (views are shared by position modulo their count). */
public final class PagesProbe {
    private PagesProbe() {
    }

    public static WebView page(BannerPagerAdapter adapter, int position) {
        return (WebView) adapter.views.get(position % adapter.getRealCount());
    }
}
