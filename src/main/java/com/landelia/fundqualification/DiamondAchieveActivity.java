/*
 * Collects a person's name and an organization name and, on the submit button, posts them with the
 * session token as a request with code 36. When the reply for that code comes back through
 * handleResponse, the activity shows a success toast and closes. In onCreate the two filled flags
 * start false, and each input gets its own text watcher, built with this activity so it can reach
 * the activity's fields.
 */
package com.landelia.fundqualification;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;

import org.json.JSONObject;

public class DiamondAchieveActivity extends BaseActivity {
    boolean companyFilled;
    EditText companyInput;
    boolean nameFilled;
    EditText nameInput;
    Button submitButton;


    @Override
    public final void handleResponse(Request request, JSONObject json) {
        super.handleResponse(request, json);
        // Replies are routed by the code the request was built with; 36 matches the request sent
        // from onClick, and any other code is left to the base class call above.
        switch (request.getCode()) {
            case 36:
                showToast((int) R.string.diamond_achieve_success);
                finish();
            default:
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit:
                String name = this.nameInput.getText().toString().trim();
                String company = this.companyInput.getText().toString().trim();
                JSONObject param = new JSONObject();
                try {
                    param.put("token", UserSession.getInstance().getToken());
                    param.put("name", name);
                    param.put("org_name", company);
                    // This activity is passed as both the response and the error listener, so the
                    // reply reaches handleResponse here.
                    CodedJsonObjectRequest request = new CodedJsonObjectRequest(Request.Method.POST, 36, param, this, this);
                    MobclickAgent.onEvent(this, "AchieveDiamonds");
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
        setContentView((int) R.layout.activity_diamond_achieve);
        initTitleBar();
        enableHomeUp();
        this.nameFilled = false;
        this.companyFilled = false;
        this.nameInput = (EditText) findViewById(R.id.input_achieve_name);
        this.companyInput = (EditText) findViewById(R.id.input_achieve_company);
        this.submitButton = (Button) findViewById(R.id.button_submit);
        this.nameInput.addTextChangedListener(new DiamondAchieveInputWatcher(this));
        this.companyInput.addTextChangedListener(new DiamondAchieveOtherInputWatcher(this));
    }
}
