/*
 * Shows a full-screen advertisement dialog filled from JSON and reports the user's choice to the
 * server. bindData stores the ad fields, onCreateView copies them into the layout, and onClick
 * sends a report through reportAdAction, opens WebViewActivity with the ad link on confirm, and
 * then dismisses. bindData must be called before the view is created, because onCreateView only
 * reads the stored fields.
 */
package com.landelia.fundqualification.dialog;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.WebViewActivity;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.LoaderImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own buttons and for the network replies to its reports, though both reply
 * callbacks do nothing.
 */
public final class AdDialog extends DialogFragment implements Response.Listener, Response.ErrorListener, View.OnClickListener {
    private String content;
    private String link;
    private String bgUrl;
    private String title;
    /**
     * Taken from the "id" key in bindData and sent as "ad_id" with each report; it stays 0 if
     * bindData is never given data.
     */
    private int adId;

    public AdDialog() {
        // No frame plus a translucent theme lets the inflated layout draw its own card over the
        // dimmed screen.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    /**
     * Report ADS click action to server
     *
     * @param adAction click type
     * */
    private void reportAdAction(int adAction) {

        // The body carries the session token and the ad id; adAction is passed to the request as
        // its code, so one method serves both buttons.
        JSONObject object = new JSONObject();
        try {
            object.put("token", UserSession.getInstance().getToken());
            object.put("ad_id", adId);

            // This dialog is both the success and the error listener, so replies are accepted and
            // then ignored.
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(
                    adAction, object, AdDialog.this, AdDialog.this);
            // Marked as a background request with up to 5 retries, so the report can still be sent
            // after the dialog closes.
            request.setBackgroundRequest(true);
            request.setRetryCount(5);

            RequestManager.getInstance().add(request);
        } catch (JSONException e) {
            // If building the JSON fails, no request is queued and the click is not reported.
            e.printStackTrace();
        }


    }

    /**
     * Bind ADS data
     *
     * @param adData advertisement data
     * */
    public void bindData(JSONObject adData) {
        // A null argument leaves every field as it was; missing keys give 0 for the id and an
        // empty string for the text fields, as org.json's opt methods do.
        if(adData != null) {
            adId = adData.optInt("id");
            title = adData.optString("title");
            bgUrl = adData.optString("bg_url");
            link = adData.optString("link");
            content = adData.optString("content");
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ads_button_confirm:
                // Confirm reports code 116 before leaving for the web page; cancel reports 115.
                reportAdAction(116);
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("URL", link);
                intent.putExtra("INTENT_NOTICE_DETAIL", true);
                startActivity(intent);
                break;
            case R.id.ads_button_cancel:
                reportAdAction(115);
                break;
            default:
                break;
        }
        // Runs for every click, including unknown ids, so any button closes the dialog; the
        // state-loss variant avoids an exception if the activity has already saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_home_ads, container);
        LoaderImageView background = (LoaderImageView) view.findViewById(R.id.ads_image);
        background.disableRounding(false);
        // bgUrl comes from bindData; its value is handed to the image view as it stands.
        background.loadUrl(bgUrl);

        TextView titleView = (TextView) view.findViewById(R.id.ads_title);
        TextView contentView = (TextView) view.findViewById(R.id.ads_content);

        titleView.setText(title);
        contentView.setText(content);

        view.findViewById(R.id.ads_button_confirm).setOnClickListener(this);
        view.findViewById(R.id.ads_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onErrorResponse(final Request request, final VolleyError error) {

    }

    @Override
    public void onResponse(final Request request, final Object response) {

    }
}
