/*
 * Handles a click on a mission-screen ad by logging the ClickMissionAds analytics event and
 * opening WebViewActivity on the ad's link, with INTENT_NOTICE_DETAIL set to true.
 */
package com.landelia.fundqualification;

import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.view.AdClickCallback;
import com.landelia.fundqualification.view.AdImageView;

final class MissionTypeAdClickListener implements AdClickCallback {
    private MissionTypeActivity activity;

    MissionTypeAdClickListener(MissionTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdClick(AdImageView view) {
        MobclickAgent.onEvent(this.activity, "ClickMissionAds");
        Intent intent = new Intent(this.activity, WebViewActivity.class);
        intent.putExtra("URL", view.getLink());
        intent.putExtra("INTENT_NOTICE_DETAIL", true);
        this.activity.startActivity(intent);
    }
}
