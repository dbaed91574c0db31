/*
 * Logs a ClickCourseAds event through MobclickAgent, then opens the tapped ad's link in
 * WebViewActivity with the URL and a true INTENT_NOTICE_DETAIL flag.
 */
package com.landelia.fundqualification;

import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.view.AdClickCallback;
import com.landelia.fundqualification.view.AdImageView;

/**
 * 课程广告点击监听
 */
final class CourseAdClickListener implements AdClickCallback {
    private CourseTypeActivity activity;

    CourseAdClickListener(CourseTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdClick(AdImageView imageView) {
        MobclickAgent.onEvent(activity, "ClickCourseAds");
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL", imageView.getLink());
        intent.putExtra("INTENT_NOTICE_DETAIL", true);
        activity.startActivity(intent);
    }
}
