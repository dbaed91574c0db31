/*
 * Shows the welcome tour: a four-page pager with a page indicator, plus register and login
 * buttons. Before loading the layout, onCreate stores the installed versionCode under "version" in
 * the META_CONFIGS preferences. It then requests the startup config with false and connects the
 * pager to TourPageChangeListener. onClick sends the register button to
 * RegisterPhoneNumberActivity and the login button to LoginActivity.
 */
package com.landelia.fundqualification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.view.PageControlView;

public class TourActivity extends BaseActivity {

    /**
     * Page indicator for the pager. onCreate gives it a fixed count of four.
     */
    PageControlView pageControl;

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_register:
                MobclickAgent.onEvent(this, "RegisterButton");
                Intent regIntent = new Intent(this, RegisterPhoneNumberActivity.class);
                startActivity(regIntent);
                break;
            case R.id.button_login:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils appUtils = AppUtils.getInstance();
        // Stays 0 if the package lookup fails. The exception is swallowed, so 0 is what gets
        // stored.
        int versionCode = 0;
        try {
            versionCode = appUtils.getContext().getPackageManager().getPackageInfo(appUtils.getContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = appUtils.getContext().getSharedPreferences("META_CONFIGS", Context.MODE_PRIVATE).edit();
        editor.putInt("version", versionCode);
        // commit writes synchronously, so the version is saved before the layout is set.
        editor.commit();
        setContentView(R.layout.activity_tour);
        requestStartupConfig(false);
        ViewPager pager = (ViewPager) findViewById(R.id.tour_pager);
        pageControl = (PageControlView) findViewById(R.id.view_controller);
        // The count is fixed at 4 here, apart from the pager adapter, so the indicator and the
        // adapter must be kept in step.
        pageControl.setPageCount(4);
        pager.setAdapter(new TourPagerAdapter(this, this));
        // Keeps one page on each side of the current page alive.
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(new TourPageChangeListener(this));
    }
}
