/*
 * Final step of registration: it takes the phone number and token passed in the starting intent,
 * collects a nickname, password, gender and optional photo, and posts them as one request with
 * code 2. onClick validates the inputs and builds the JSON body. The response comes back through
 * onResponse to handleResponse, which stores the user info in UserSession and replaces the task
 * with HomeActivity. Choosing a photo goes through a dialog, and its result arrives in
 * onActivityResult with request code 4, where the image bytes are read from CacheManager under the
 * session's photo URL.
 */
package com.landelia.fundqualification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.storage.CacheManager;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.RoundImageView;
import app.zip.ZipUtil;

import org.json.JSONObject;

public class RegisterCompleteActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private TextView phoneNumberView;
    EditText nickName;
    EditText password;
    private String phoneNumber;
    private String token;
    private RadioGroup genderGroup;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private RoundImageView photo;

    /**
     * One watcher instance is attached to both the nickname and password fields, so it sees edits
     * to either.
     */
    private TextWatcher inputWatcher = new RegisterCompleteWatcher(this);;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_complete);

        // Both extras are expected from the previous step; if one is absent the field stays null,
        // and JSONObject.put with a null value drops that key from the final request body.
        phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
        token = getIntent().getStringExtra("TOKEN");

        initTitleBar();
        enableHomeUp();

        phoneNumberView = (TextView) findViewById(R.id.phone_number);
        phoneNumberView.setText(phoneNumber);
        nickName = (EditText) findViewById(R.id.nick_name);
        nickName.addTextChangedListener(inputWatcher);
        password = (EditText) findViewById(R.id.password);
        password.addTextChangedListener(inputWatcher);
        maleButton = (RadioButton) findViewById(R.id.male);
        femaleButton = (RadioButton) findViewById(R.id.female);

        photo = (RoundImageView)findViewById(R.id.photo);
        // -1 is opaque white as a packed ARGB color int.
        photo.setBorderColor(-1);
        // The default avatar follows the nightMode flag and is only replaced after
        // onActivityResult decodes a photo.
        photo.setBitmap(BitmapFactory.decodeResource(getResources(),nightMode? R.drawable.head_big_night: R.drawable.head_big));
        genderGroup = (RadioGroup) findViewById(R.id.gender);
        genderGroup.setOnCheckedChangeListener(this);
        // Because the listener is registered on the decor view, it is called on every global
        // layout pass of the window, not just once.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new RegisterLayoutListener(this));
    }

    @Override
    public void onResponse(Request request, Object response) {
        handleResponse(request, (JSONObject) response);
    }

    @Override
    public final void handleResponse(Request request, final JSONObject response) {
        super.handleResponse(request, response);

        // Only request code 2, the one sent from onClick, leads anywhere; other codes stop after
        // the base class handling.
        switch (request.getCode()) {
            case 2:

                UserSession.getInstance().saveUserInfo(response);

                Intent intent = new Intent(this, HomeActivity.class);
                // Clearing the task together with NEW_TASK removes this and earlier registration
                // screens, so Back from HomeActivity does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    // The photo is not passed in the result intent; it must already be in
                    // CacheManager under the URL UserSession holds, otherwise a failure toast is
                    // shown.
                    byte[] photoData = CacheManager.getInstance().get(
                            UserSession.getInstance().getPhotoUrl());
                    if (photoData == null) {
                        showToast(R.string.set_photo_failed);
                    }else {
                    // Reached only for non-null bytes, so reading photoData.length cannot throw.
                    Bitmap bitmap = ZipUtil.decodeBitmapSafely(photoData, 0, photoData.length, null);
                    photo.setBitmap(bitmap);
                    }
                }
                break;
            default:
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
    	// Any id other than female, including -1 when the group is cleared, gives the
    	// male-selected look.
    	if (checkedId == R.id.female){
        	femaleButton.setBackgroundResource(R.drawable.ic_green_gender_female);
            maleButton.setBackgroundResource(R.drawable.ic_white_button_male);
        } else {
            femaleButton.setBackgroundResource(R.drawable.ic_white_button_female);
        	maleButton.setBackgroundResource(R.drawable.ic_green_gender_male);
        }
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_complete:
                // Both checks always run, so an empty nickname and a short password show their
                // errors together.
                boolean isValid = true;
                if (nickName.getText().length() <= 0) {
                    isValid = false;
                    nickName.setError(getString(R.string.error_nickname));
                }

                // Passwords of 0 to 5 characters fail, and 6 or more pass with no other rule.
                if (password.length() < 6) {
                    isValid = false;
                    password.setError(getString(R.string.error_password));
                }

                if (isValid) {
                    MobclickAgent.onEvent(this, "RegisterCompleteButton");
                    try {
                        JSONObject object = new JSONObject();
                        object.put("phone", phoneNumber);
                        object.put("token", token);
                        object.put("username", nickName.getText());
                        object.put("password", password.getText());
                        // Anything other than a checked male button, including no choice at all,
                        // is sent as F.
                        object.put("gender", maleButton.isChecked() ? "M" : "F");
                        object.put("device_uid", AppUtils.getInstance().getDeviceId2());
                        object.put("device_type", Build.MODEL);
                        object.put("mac_address", ((WifiManager) getSystemService(WIFI_SERVICE))
                                .getConnectionInfo().getMacAddress());
                        object.put("source", AppUtils.getInstance().readMetaData(this,
                                "UMENG_CHANNEL"));
                        object.put("app_ver", AppUtils.getInstance().getVersionName());

                        // don't cache
                        CodedJsonObjectRequest request = new CodedJsonObjectRequest(2, object, this, this);
                        request.setShouldCache(false);
                        RequestManager.getInstance().add(request);
                        // The loading indicator is tied to this request and appears only once the
                        // request has been queued.
                        showLoading(request);
                    } catch (Exception e) {
                        // A failure while building the body is only logged, so nothing is sent and
                        // no loading indicator appears.
                        e.printStackTrace();
                    }

                }
                break;

            case R.id.photo:
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The option list comes from R.array.choose_photo_option, and
                // PhotoActionDialogListener receives the index of the tapped item.
                builder.setItems(R.array.choose_photo_option,new PhotoActionDialogListener(this));
                builder.create().show();
                break;
        }
    }
}
