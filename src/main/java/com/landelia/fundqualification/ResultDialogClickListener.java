/*
 * Handles clicks in the result page's review prompt. The review button logs an analytics event,
 * opens the app's store page and reports this through a background request; the ignore button logs
 * a different event. Both clear PREFERENCE_NEED_BEG, and every click, whatever the view, ends by
 * applying the preferences and dismissing the dialog if one exists.
 */
package com.landelia.fundqualification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.model.UserSession;

import org.json.JSONObject;

/**
 * Click listener for the review dialog in the result page.
 */
final class ResultDialogClickListener implements View.OnClickListener
{
    private ChallengeResultActivity activity;

    /**
     * Constructor.
     *
     * @param activity Result Activity
     */
    ResultDialogClickListener(ChallengeResultActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Click listener method.
     *
     * @param view Clicked view
     */
    public final void onClick(View view)
    {
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        switch (view.getId())
        {
            // 评价应用.
            case R.id.button_give_review:
                try
                {
                    MobclickAgent.onEvent(this.activity, "GiveReview");
                    // If no app can handle the market link, startActivity throws and the catch
                    // runs, so the background request below is skipped.
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.questionbank")));

                    JSONObject params = new JSONObject();
                    params.put("token", UserSession.getInstance().getToken());
                    params.put("social_app", "app_store");
                    this.activity.sendBackgroundRequest(params, 107);
                }
                catch (Exception e)
                {
                    // Market could not be opened.
                    try
                    {
                        // These bytes are decoded as UTF-8 and appended to the toast text; a
                        // decoding failure is only logged.
                        byte[] suffixBytes = {-16, -97, -104, -126};
                        String suffix = new String(suffixBytes, "UTF-8");
                        Toast.makeText(this.activity,
                                this.activity.getString(R.string.no_market_installed) + suffix,
                                Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }
                // Cleared whether or not the store page opened.
                editor.putBoolean("PREFERENCE_NEED_BEG", false);
                break;
            case R.id.button_ignore:
                MobclickAgent.onEvent(this.activity, "Ignore");
                // With no break this falls into the empty default; any other view id leaves the
                // preference untouched but still applies and dismisses.
                editor.putBoolean("PREFERENCE_NEED_BEG", false);
            default:
        }

        editor.apply();
        if (this.activity.dialog != null)
            this.activity.dialog.dismiss();
    }
}
