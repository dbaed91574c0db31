/*
 * Runs the home screen: the user photo, a mission pager and a notice icon whose look depends on
 * the unread count. onCreate sends background requests for an ad (code 304), user info (16), a
 * senior-user check (203, only when the session has no prompt yet) and new notices (28), plus the
 * startup config, a sync and a favorites fetch when online. handleResponse dispatches each reply
 * by code. The unread count is kept in the PREF_NOTICE_NOT_READ setting; refreshNoticeCount copies
 * it into a field and rebuilds the menu, which picks the icon. Returning from the profile screen
 * reloads the photo from cache, and Back asks before quitting.
 */
package com.landelia.fundqualification;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.MissionPagerAdapter;
import com.landelia.fundqualification.dialog.AdDialog;
import com.landelia.fundqualification.dialog.ConfirmCallback;
import com.landelia.fundqualification.dialog.ConfirmDialog;
import com.landelia.fundqualification.model.Notice;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.CacheManager;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.DbStore;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.QViewPager;
import com.landelia.fundqualification.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.zip.ZipUtil;

public class HomeActivity extends BaseActivity implements ConfirmCallback {
    private RoundImageView userPhoto;
    private ConfirmDialog confirmDialog;
    /**
     * A copy of the PREF_NOTICE_NOT_READ setting, read by onCreateOptionsMenu to pick the notice
     * icon.
     */
    private int unreadNoticeCount;
    private QViewPager viewPager;
    private boolean isSeniorUser;

    /**
     * Asks for an ad with target "main"; the code 304 handler shows only an ad whose target
     * matches.
     */
    private void requestHomeAd() {
        try {
            JSONObject o = new JSONObject();
            o.put("target", "main");
            o.put("token", UserSession.getInstance().getToken());
            sendBackgroundRequest(o, 304);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshNoticeCount() {
        unreadNoticeCount = AppUtils.getInstance().getIntSetting("PREF_NOTICE_NOT_READ", 0);
        // Forces onCreateOptionsMenu to run again, so the icon follows the new count.
        invalidateOptionsMenu();
    }

    @Override
    public final void handleResponse(Request request, JSONObject response) {
        switch (request.getCode()) {
            case 16:              // 刷新个人信息
                try {
                    JSONObject jUser = response.optJSONObject("user");
                    String photo_url = jUser.optString("photo_url");
                    // Compares the stored URL with the new one before saveUserInfo overwrites it,
                    // so the image reloads only when the URL has changed.
                    if (!UserSession.getInstance().getPhotoUrl().equals(photo_url)) {
                        userPhoto.setImageUrl(photo_url);
                    }
                    UserSession.getInstance().saveUserInfo(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 28:               // 获取系统消息
                try {
                    JSONArray messages = response.optJSONArray("messages");
                    // An empty message list leaves the stored notices, the from-id and the unread
                    // count unchanged.
                    if (messages.length() != 0) {
                        List notices = new ArrayList();
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject jMessage = messages.getJSONObject(i);
                            // Each incoming message is marked unread before it becomes a Notice.
                            jMessage.put("isRead", false);
                            Notice notice = new Notice(jMessage);
                            notices.add(notice);
                            // 存第一条消息id
                            if (i == 0) {
                                // The id of message 0 is kept as NOTICE_FROM_MESSAGE_ID, and
                                // onCreate sends it as from_message_id on the next launch.
                                AppUtils.getInstance().putIntSetting("NOTICE_FROM_MESSAGE_ID",
                                        notice.getNoticeId());
                            }
                        }
                        DbStore.getInstance().saveAll(notices);
                        // The unread count is recounted from the database after saving rather than
                        // incremented.
                        AppUtils.getInstance().putIntSetting("PREF_NOTICE_NOT_READ",
                                DbStore.getInstance().countUnreadNotices());
                        refreshNoticeCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 203:
                isSeniorUser = response.optBoolean("is_senior_user");
                // The reward dialog appears only when the server flags the user as senior; its
                // positive button leads to onConfirm.
                if (isSeniorUser) {
                    confirmDialog = new ConfirmDialog();
                    Bundle args = new Bundle();
                    args.putString("TITLE_RES_ID", getString(R.string.elder_reward_title));
                    args.putString("MESSAGE_RES_ID", getString(R.string.elder_reward_message));
                    args.putInt("POS_RES_ID", R.string.to_make_diamond);
                    args.putInt("NEG_RES_ID", R.string.to_next_time);
                    confirmDialog.setArguments(args);
                    // commitAllowingStateLoss avoids an IllegalStateException when the reply
                    // arrives after the state is saved, at the cost of possibly losing the dialog.
                    getFragmentManager().beginTransaction().add(confirmDialog, "elder_reward").commitAllowingStateLoss();
                }
                break;
            case 304:
                JSONArray ads = response.optJSONArray("ads");
                if (ads != null) {
                    // Only the first ad in the array is considered.
                    JSONObject ad = ads.optJSONObject(0);
                    if (ad != null) {
                        if (ad.optString("target").equals("main")) {
                            int adId = ad.optInt("id");
                            int lastAdId = AppUtils.getInstance().getIntSetting(
                                    "PREFERENCE_HOME_AD", 0);
                            // Shows only ids above the last one shown. With last 4, ad 5 is shown
                            // and 5 stored; ad 5 again is skipped. The id is stored only when
                            // adding the dialog did not throw.
                            if (lastAdId < adId) {
                                try {
                                    FragmentManager fm = getFragmentManager();
                                    AdDialog adDialog = new AdDialog();
                                    adDialog.bindData(ad);

                                    FragmentTransaction ft = fm.beginTransaction();
                                    ft.add(adDialog, "ads");
                                    ft.commitAllowingStateLoss();
                                    AppUtils.getInstance().putIntSetting("PREFERENCE_HOME_AD", adId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
        }
        super.handleResponse(request, response);
    }

    @Override
    public final void onConfirm() {
        // confirmDialog is the dialog created in the code 203 branch, which must have run before
        // this callback.
        confirmDialog.dismiss();
        MobclickAgent.onEvent(this, "ElderRewardToAchieve");
        Intent i = new Intent(this, MakeDiamondActivity.class);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 6:
                // Request code 6 comes from the user-photo click; the photo is re-read from the
                // cache under the current photo URL and decoded.
                if (resultCode == RESULT_OK) {
                    byte[] body = CacheManager.getInstance().get(
                            UserSession.getInstance().getPhotoUrl());
                    if (body != null) {
                        Bitmap bmp = ZipUtil.decodeBitmapSafely(body, 0, body.length, null);
                        userPhoto.setBitmap(bmp);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it shows a yes/no quit dialog whose listener
        // gets this activity.
        showOptionsDialog(0, getString(R.string.quit_app), R.string.yes, R.string.no,
                new HomeDialogClickListener(this), null);
    }

    final void onDialogConfirmed() {
        finish();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_photo:
                MobclickAgent.onEvent(this, "HomeToMine");
                Intent i = new Intent(this, MineActivity.class);
                // Request code 6 is matched in onActivityResult to refresh the photo.
                startActivityForResult(i, 6);
                break;
            case R.id.add_mission:
                startActivity(new Intent(this, MissionTypeActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mission database is re-enabled before its instance is used later in onCreate.
        MissionDatabase.setDisabled(false);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Binds the mission database to the current user before the pager and the requests below.
        MissionDatabase.getInstance().setUserId(UserSession.getInstance().getId());
        userPhoto = (RoundImageView) findViewById(R.id.user_photo);
        userPhoto.setBorderColor(ContextCompat.getColor(this, R.color.circle_home_head));
        // A local head bitmap shows first, then the URL load replaces it when a URL is present.
        userPhoto.setBitmap(AppUtils.getInstance().getHeadBitmap());
        String photoUrl = UserSession.getInstance().getPhotoUrl();
        if (!TextUtils.isEmpty(photoUrl)) {
            userPhoto.setImageUrl(photoUrl);
        }

        viewPager = (QViewPager) findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(1);
        MissionPagerAdapter pagerAdapter = new MissionPagerAdapter(HomeActivity.this,
                getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        TextView gsyzg = (TextView) findViewById(R.id.tabs);
        gsyzg.setText("基金从业资格");

        // Only the sync and the favorites fetch depend on connectivity; the requests below are
        // sent either way.
        if (RequestManager.isNetworkAvailable()) {
            AppUtils.getInstance().syncPending();
            AppUtils.getInstance().fetchFavorites();
        }

        requestHomeAd();

        // 后台请求登录信息
        JSONObject o = new JSONObject();
        try {
            o.put("token", UserSession.getInstance().getToken());
            // The same token object serves both the user-info request and the senior-user check.
            sendBackgroundRequest(o, 16);

            if (!UserSession.getInstance().hasPrompt()) {
                // The senior-user check is skipped once the session records that a prompt has
                // occurred.
                sendBackgroundRequest(o, 203);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestStartupConfig(false);

        JSONObject o2 = new JSONObject();
        try {
            // Starts from 0 when no notice has been stored yet.
            int fromMessageId = AppUtils.getInstance().getIntSetting("NOTICE_FROM_MESSAGE_ID", 0);
            o2.put("token", UserSession.getInstance().getToken());
            o2.put("from_message_id", fromMessageId);
            sendBackgroundRequest(o2, 28);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CacheManager.migrateImages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        TypedValue typedValue = new TypedValue();
        // The icon is resolved through a theme attribute, with the red variant used while there
        // are unread notices.
        if (unreadNoticeCount > 0) {
            getTheme().resolveAttribute(R.attr.iconHomeNoticeRed, typedValue, true);
            menu.findItem(R.id.menu_notice).setIcon(typedValue.resourceId);
        } else {
            getTheme().resolveAttribute(R.attr.iconHomeNotice, typedValue, true);
            menu.findItem(R.id.menu_notice).setIcon(typedValue.resourceId);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_notice:
                Intent i = new Intent(HomeActivity.this, NoticeActivity.class);
                // Request code 7 is not handled in onActivityResult; onResume re-reads the count
                // when this screen returns.
                startActivityForResult(i, 7);
                break;
            case R.id.menu_course:
                startActivity(new Intent(this, CourseTypeActivity.class));
                break;
            case R.id.menu_my_course:
                startActivity(new Intent(this, MyCourseActivity.class));
                break;
            case R.id.menu_add_mission:
                startActivity(new Intent(this, MissionTypeActivity.class));
                break;
        }
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        // Each resume re-reads the unread count, so changes made on other screens reach the icon.
        refreshNoticeCount();
        super.onResume();
    }
}
