/*
 * Shows the user's nickname and gender from UserSession and lets the user change both. The gender
 * row opens a GenderDialog, which is created once and reused. changeGender sends request 108 only
 * when the chosen value differs from the stored one, and on success handleResponse flips the
 * stored value, saves it to the session and redraws the label. The nickname row starts
 * ChangeNameActivity with request code 14, and a RESULT_OK return reloads the nickname from the
 * session.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.dialog.GenderDialog;
import com.landelia.fundqualification.model.UserSession;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    /**
     * Expected to be 0 or 1. It is loaded in onCreate and is the value changeGender compares
     * against; 1 means male.
     */
    private int gender;
    GenderDialog genderDialog;

    private void refreshNickname() {
        ((TextView) findViewById(R.id.nickname)).setText(UserSession.getInstance().getUsername());
    }

    private void refreshGender() {
        ((TextView) findViewById(R.id.gender)).setText(UserSession.getInstance().isMale() ? R.string.male : R.string.female);
    }

    @Override
    public final void handleResponse(Request request, JSONObject response) {
        super.handleResponse(request, response);
        switch (request.getCode()) {
            case 108:
                // Flips the value rather than storing the requested one. This works because 108 is
                // only sent when the requested value differs and only two values exist. For
                // example, stored 0 with request 1 gives (0 + 1) % 2 = 1.
                this.gender = (this.gender + 1) % 2;
                UserSession.getInstance().setGender(this.gender);
                refreshGender();
                showToast(R.string.user_info_change_success);
                return;
            default:
                return;
        }
    }

    public final void changeGender(int gender) {
        try {
            if (this.gender != gender) {
                // Only 1 maps to "M"; every other value is sent as "F".
                String strGender = gender == 1 ? "M" : "F";
                JSONObject root = new JSONObject();
                JSONObject user = new JSONObject();
                user.put("gender", strGender);
                root.put("user", user);
                root.put("token", UserSession.getInstance().getToken());
                sendRequest(root, 108);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 14:
                // Only a confirmed name change reloads the label. A cancel leaves it as it was.
                if (resultCode == RESULT_OK) {
                    refreshNickname();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_gender:
                // The dialog and its show listener are built on the first tap only and reused
                // afterwards.
                if (genderDialog == null) {
                    genderDialog = new GenderDialog(this);
                    genderDialog.setOnShowListener(new UserInfoShowListener(this));
                }
                genderDialog.show();
                return;
            case R.id.layout_nickname:
                MobclickAgent.onEvent(this, "ToChangeName");
                // Request code 14 must match the case in onActivityResult.
                startActivityForResult(new Intent(this, ChangeNameActivity.class), 14);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initTitleBar();
        enableHomeUp();
        // optInt yields 0 when the session user JSON has no numeric "gender".
        gender = UserSession.getInstance().getUser().optInt("gender");
        refreshNickname();
        refreshGender();
    }

    @Override
    public void onResponse(Request request, Object response) {
        handleResponse(request, (JSONObject) response);
    }
}
