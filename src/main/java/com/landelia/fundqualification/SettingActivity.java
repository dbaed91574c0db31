/*
 * Builds the settings screen from the session and AppUtils: the user's name and phone, a night
 * mode switch, the combined size of local data and cache, and the installed or newer available
 * version. Each row tap is routed to an action or another screen. initView runs once from onCreate
 * and creates the switch that onClick later toggles. updateCacheSize runs at start and again when
 * the video management screen returns RESULT_OK.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.model.VersionInfo;
import com.landelia.fundqualification.storage.CacheManager;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;

public class SettingActivity extends BaseActivity {

    final void initView() {
        setContentView(R.layout.activity_setting);
        initTitleBar();
        enableHomeUp();
        ((TextView) findViewById(R.id.nickname)).setText(UserSession.getInstance().getUsername());
        ((TextView) findViewById(R.id.phone_number)).setText(UserSession.getInstance().getUser().optString("phone"));

        // The switch is added in code, right-aligned and vertically centered with a 10 dp right
        // margin. It is the platform Switch from Lollipop on, and SwitchCompat with a transparent
        // background before that.
        RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParam.rightMargin = AppUtils.getInstance().dpToPx(10.0F);
        lParam.addRule(RelativeLayout.CENTER_VERTICAL);
        lParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switchButton = new Switch(this);
        } else {
            switchButton = new SwitchCompat(this);
            switchButton.setBackgroundColor(Color.TRANSPARENT);
        }
        switchButton.setLayoutParams(lParam);
        RelativeLayout switchLayout = (RelativeLayout) findViewById(R.id.switch_layout);
        switchLayout.addView(switchButton);
        // Starts from the current nightMode value; changes go to SettingNightModeListener.
        switchButton.setChecked(nightMode);
        switchButton.setOnCheckedChangeListener(new SettingNightModeListener(this));
        // Without stored version info, the startup config is requested with false, unlike the true
        // used by the version check row.
        if(AppUtils.getInstance().getAccount() == null){
            requestStartupConfig(false);
        }
        updateCacheSize();

        VersionInfo info = AppUtils.getInstance().getAccount();
        // Missing info counts as server version 0, so the installed version is shown. The
        // new-version text appears only when the server's code is strictly higher.
        int serverVersionCode = (info == null) ? 0 : info.getCurrentVersion();
        String serverVersionName = (info == null) ? "" : info.getCurrentVersionName();

        int localVersionCode = AppUtils.getInstance().getVersionCode();
        String localVersionName = AppUtils.getInstance().getVersionName();

        ((TextView) findViewById(R.id.version)).setText(
            serverVersionCode > localVersionCode
                ? getString(R.string.find_new_version, serverVersionName)
                : getString(R.string.setting_version, localVersionName)
        );
    }

    final void updateCacheSize() {
        // Bytes of the mission database plus the request cache, shown in MB with one decimal; for
        // example, 3,670,016 bytes gives 3.5 MB.
        double sizeToCount = (MissionDatabase.getInstance().databaseSize()
            + CacheManager.getInstance().getSize());
        final String sizeText = (new DecimalFormat("0.0")).format(
            sizeToCount / 1024 / 1024) + " MB";
        ((TextView) findViewById(R.id.text_cache_size)).setText(sizeText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 23 is the code used to open video management, whose changes can alter the stored
            // size.
            case 23:
                if (resultCode == RESULT_OK) {
                    updateCacheSize();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.switch_layout:
                // Tapping anywhere in the row flips the switch, which fires the same listener as
                // touching the switch itself.
                switchButton.toggle();
                break;

            case R.id.version_check_layout:
                MobclickAgent.onEvent(this, "CheckVersion");
                requestStartupConfig(true);
                break;

            case R.id.clear_cache_layout:
                showOptionsDialog(R.string.clear_cache_title, getString(R.string.clear_cache_message),
                    R.string.clear_now, R.string.cancel,
                    new ResetDataListener(this),
                    null);
                break;

            case R.id.video_management_layout:
                startActivityForResult(new Intent(this, VideoManagementActivity.class), 23);
                break;

            case R.id.account_layout:
                MobclickAgent.onEvent(this, "ToModifyPassword");
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;

            case R.id.suggest_layout: {
                MobclickAgent.onEvent(this, "ToFeedBack");
                Intent intent = new Intent(this, FeedBackActivity.class);
                intent.putExtra("INTENT_IS_FEEDBACK", true);
                startActivity(intent);
                break;
            }
            case R.id.about_layout:
                MobclickAgent.onEvent(this, "ToAbout");
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.logout_layout:
                // Pending data is synced before the logout question, and only when a network is
                // available.
                if(RequestManager.isNetworkAvailable()) {
                    AppUtils.getInstance().syncPending();
                }
                showOptionsDialog(
                    0,
                    getString(R.string.confirm_logout),
                    R.string.yes, R.string.no,
                    new LogoutListener(this),
                    null
                );
                break;
        }
    }

    /**
     * Created in initView; null before it runs.
     */
    private CompoundButton switchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
