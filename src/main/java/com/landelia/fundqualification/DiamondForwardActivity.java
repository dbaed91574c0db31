/*
 * Transfers diamonds to another user identified by phone: submit posts the crystals field, the
 * trimmed phone text and the session token as request code 35. A true result stores the returned
 * balance in the session, shows a toast and finishes with RESULT_OK. Any request error clears the
 * phone field and focuses it again. The session balance is read into diamondCount on create, and
 * each input has its own watcher built with this activity.
 */
package com.landelia.fundqualification;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;

import org.json.JSONObject;

public class DiamondForwardActivity extends BaseActivity {
    int crystals;
    int diamondCount;
    EditText countInput;
    boolean phoneFilled;
    EditText phoneInput;
    boolean submitting;
    Button submitButton;

    @Override
    public final void handleResponse(Request request, JSONObject json) {
        super.handleResponse(request, json);
        switch (request.getCode()) {
            case 35:
                // A false or missing result shows nothing and keeps the activity open.
                if (json.optBoolean("result")) {
                    showToast((int) R.string.diamond_forward_success);
                    UserSession.getInstance().setCrystals(json.optInt("crystals"));
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
            default:
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit:
                String phone = this.phoneInput.getText().toString().trim();
                JSONObject param = new JSONObject();
                try {
                    param.put("token", UserSession.getInstance().getToken());
                    // The amount sent is the crystals field, not the count input's text.
                    param.put("crystals", this.crystals);
                    param.put("phone", phone);
                    CodedJsonObjectRequest request = new CodedJsonObjectRequest(Request.Method.POST, 35, param, this, this);
                    MobclickAgent.onEvent(this, "ForwardDiamonds");
                    showLoading(request);
                    RequestManager.getInstance().add(request);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_diamond_forward);
        initTitleBar();
        enableHomeUp();
        // This is the balance at the moment the screen opens; it is not refreshed here after a
        // transfer.
        this.diamondCount = UserSession.getInstance().getCrystals();
        this.submitting = false;
        this.phoneFilled = false;
        this.phoneInput = (EditText) findViewById(R.id.input_forward_name);
        this.countInput = (EditText) findViewById(R.id.input_forward_count);
        this.submitButton = (Button) findViewById(R.id.button_submit);
        this.phoneInput.addTextChangedListener(new DiamondForwardPhoneWatcher(this));
        this.countInput.addTextChangedListener(new DiamondForwardCountWatcher(this));
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
        // Runs for every failed request, after the base class has handled the error.
        this.phoneInput.setText("");
        this.phoneInput.requestFocus();
    }
}
