/*
 * Shared base for the app's activities. It applies the stored day or night theme, sets up toolbars
 * and titles, and sends coded JSON requests through the request queue while acting as their
 * default response and error listener. Foreground requests open an indeterminate progress dialog
 * that is closed when their response or error arrives; background requests skip it. Errors become
 * toasts or dialogs according to their code. Update prompts, confirmations and error-code dialogs
 * share one confirm dialog slot, so they never stack on each other.
 */
package com.landelia.fundqualification;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.dialog.SwipeTutorialDialog;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.AppUpgradeService;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {
    /**
     * Slot for plain message dialogs; while one is showing, further messages are dropped rather
     * than stacked.
     */
    private AlertDialog alertDialog;
    /**
     * Slot shared by confirm, prompt, error-code and update dialogs; showBuiltDialog keeps at most
     * one of them on screen.
     */
    private AlertDialog confirmDialog;
    /**
     * Lets onStart load the manifest title on the first start only, not on every return to the
     * foreground.
     */
    private boolean firstStart = true;
    /**
     * Set by requestStartupConfig; when true, showUpdateDialog shows its prompt even while an
     * update is already flagged as in progress.
     */
    boolean forceUpdate = false;
    /**
     * Becomes true once an error response has been handled; from then on a showing confirm dialog
     * is kept instead of being replaced by a newer one.
     */
    private boolean needErrorDialog = false;
    /**
     * Theme applied to this instance, compared in onResume with the stored setting to decide
     * whether to recreate.
     */
    protected boolean nightMode = false;
    private DialogInterface.OnDismissListener progressDismissListener = new UpdateDialogDismissListener(this);
    private ProgressDialog progressDialog;
    /**
     * Receives only the startup config response; errors from that request still go to
     * onErrorResponse.
     */
    private Response.Listener<JSONObject> responseListener = new UpdateResponseListener(this);
    private Toast toast;
    private Toolbar toolbar;

    /**
     * Shows an OK-only dialog, titled only when title is a non-zero resource id. Nothing is shown
     * while the activity is finishing, and failures while showing are caught and printed so they
     * cannot crash the caller.
     */
    private void showMessageDialog(int title, String message) {
        Builder builder = new Builder(this);
        if (title != 0) {
            builder.setTitle(title);
        }
        builder.setMessage(message).setPositiveButton(R.string.ok, null);
        if (!isFinishing()) {
            try {
                if (this.alertDialog == null || !this.alertDialog.isShowing()) {
                    this.alertDialog = builder.create();
                    this.alertDialog.setCanceledOnTouchOutside(false);
                    this.alertDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Title and buttons are each added only for non-zero resource ids, so passing 0 for negativeId
     * gives a single-button dialog; cancelable decides whether back closes it. Display goes
     * through showBuiltDialog and its replacement rules.
     */
    private void showConfirmDialog(int title, String message, int positiveId, int negativeId, OnClickListener positiveListener, OnClickListener negativeListener, boolean cancelable) {
        Builder builder = new Builder(this);
        if (title != 0) {
            builder.setTitle(title);
        }
        builder.setCancelable(cancelable);
        builder.setMessage(message);
        if (positiveId != 0) {
            builder.setPositiveButton(positiveId, positiveListener);
        }
        if (negativeId != 0) {
            builder.setNegativeButton(negativeId, negativeListener);
        }
        showBuiltDialog(builder);
    }

    /**
     * Replaces any showing confirm dialog with the new one, except after an error response, when
     * the showing dialog wins and the new one is dropped. For example, with needErrorDialog true
     * and an error dialog open, a later update prompt is not shown; with it false, the open dialog
     * is dismissed first.
     */
    private void showBuiltDialog(Builder builder) {
        if (!isFinishing()) {
            if (!this.needErrorDialog || this.confirmDialog == null || !this.confirmDialog.isShowing()) {
                try {
                    // A showing dialog only reaches this point while needErrorDialog is false;
                    // dismissing it first keeps two confirm dialogs from stacking.
                    if (!(this.confirmDialog == null || !this.confirmDialog.isShowing())) {
                        this.confirmDialog.dismiss();
                    }
                    this.confirmDialog = builder.create();
                    // Touches outside never close it, so the user must pick a button, or press
                    // back when the dialog is cancelable.
                    this.confirmDialog.setCanceledOnTouchOutside(false);
                    this.confirmDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads the update APK, named after the app, into the public Downloads directory through
     * the system DownloadManager, hidden from the Downloads UI.
     */
    static void downloadUpdate(BaseActivity activity, String url) {
        MobclickAgent.onEvent(activity, "UpdateNow");
        try {
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath() + "/" + activity.getString(R.string.app_name) + ".apk");
            // Removes any APK left at the target path by an earlier download before the new one is
            // enqueued to that same path.
            if (file.exists()) {
                file.delete();
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    activity.getString(R.string.app_name) + ".apk");
            request.setVisibleInDownloadsUi(false);
            downloadManager.enqueue(request);
        } catch (Exception e) {
            // Fall back to the in-app upgrade service when the system download manager fails
            Intent intent = new Intent(activity, AppUpgradeService.class);
            intent.putExtra("FORCE_UPDATE", url);
            activity.startService(intent);
            e.printStackTrace();
        }
    }

    /**
     * Shows the update prompt unless an update is already flagged as in progress; a forced startup
     * check bypasses that flag. The positive button always uses the update label and its listener
     * receives url. The negative button appears only for a non-zero negativeId, and an empty title
     * leaves the dialog untitled.
     */
    static void showUpdateDialog(BaseActivity activity, String title, String message, int positiveId, int negativeId, boolean cancelable, String url) {
        if (activity.forceUpdate || !AppUtils.getInstance().isUpdating()) {
            UpdateDialogClickListener positiveListener = new UpdateDialogClickListener(activity, cancelable, url);
            ForceQuitListener negativeListener = new ForceQuitListener(activity, cancelable);
            Builder builder = new Builder(activity);
            if (!title.equals("")) {
                builder.setTitle(title);
            }
            builder.setCancelable(cancelable);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.update_dialog_positive, positiveListener);
            if (negativeId != 0) {
                builder.setNegativeButton(negativeId, negativeListener);
            }
            activity.showBuiltDialog(builder);
            // Set after the dialog is handed over, so later non-forced prompts are suppressed.
            AppUtils.getInstance().setUpdating(true);
        }
    }

    /**
     * Non-cancelable prompt titled with the prompt string, with a single OK button handled by
     * RetryDialogListener; used for the maintenance messages.
     */
    private void showPromptDialog(int title, String message) {
        showConfirmDialog(R.string.prompt, message, R.string.ok, 0, new RetryDialogListener(this), null, false);
    }

    /**
     * Opens the progress dialog with the downloading message and no request attached.
     */
    static void showDownloadProgress(BaseActivity activity) {
        activity.showProgress(null, activity.getString(R.string.doing_download));
    }

    /**
     * Sets the title view from the activity's own manifest label. Activities without their own
     * label have labelRes 0 and keep their current text.
     */
    protected void loadTitleFromManifest() {
        try {
            int labelId = getPackageManager().getActivityInfo(getComponentName(), 0).labelRes;
            if (labelId != 0) {
                setTitleRes(labelId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other title helpers, quietly does nothing when the layout has no text_title view.
     */
    protected final void setTitleRes(int titleId) {
        try {
            TextView textView = (TextView) findViewById(R.id.text_title);
            if (textView != null) {
                textView.setText(titleId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the message resource to text before handing it to the plain message dialog.
     */
    public final void showMessageWithTitle(int title, int message) {
        showMessageDialog(title, getString(message));
    }

    /**
     * Cancelable variant of the confirm dialog. The negative button, when negativeId is non-zero,
     * gets no click listener, so it only closes the dialog.
     */
    public final void showOptionsDialog(int title, String message, int positiveId, int negativeId, OnClickListener positiveListener, OnClickListener negativeListener) {
        showConfirmDialog(title, message, positiveId, negativeId, positiveListener, null, true);
    }

    /**
     * Opens the progress dialog with the generic loading text and passes request to the dialog's
     * cancel listener.
     */
    public final void showLoading(Request request) {
        showProgress(request, getString(R.string.loading));
    }

    /**
     * Creates and shows a dialog only when none is showing. While one is up, later calls change
     * nothing, so its message and the request given to its cancel listener stay those of the first
     * call. Any dismissal reaches progressDismissListener.
     */
    public final void showProgress(Request request, String messages) {
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setMessage(messages);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setOnCancelListener(new RequestCancelListener(this, request));
            this.progressDialog.setOnDismissListener(this.progressDismissListener);
            this.progressDialog.show();
        }
    }

    /**
     * Default response hook, called by onResponse. It only closes the progress dialog, and only
     * for foreground requests, because background requests never opened one.
     */
    public void handleResponse(Request request, JSONObject response) {
        if (!request.isBackgroundRequest()) {
            dismissProgress();
        }
    }

    protected final void setTitleText(String text) {
        try {
            TextView textView = (TextView) findViewById(R.id.text_title);
            if (textView != null) {
                textView.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to confirm voice verification; OK hands phone and voiceid to
     * VoiceVerifyListener, and Cancel just closes the dialog.
     */
    protected final void showVoiceVerifyDialog(String phone, int voiceid) {
        showOptionsDialog(R.string.voice_verify_prompt_title, getString(R.string.voice_verify_message), R.string.ok, R.string.cancel, new VoiceVerifyListener(this, phone, voiceid), null);
    }

    /**
     * Uses this activity as both listeners and shows the loading dialog bound to the request once
     * it is queued. Any failure while building or queuing is printed and leaves no dialog open.
     */
    public final void sendRequest(JSONObject post, int code) {
        try {
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(code, post, this, this);
            RequestManager.getInstance().add(request);
            showLoading(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This activity's handleResponse and onErrorResponse are not called for this request, so
     * closing the progress dialog is left to the given listeners or to the user cancelling it.
     */
    public final void sendRequestWithListeners(JSONObject post, int code, Response.Listener listener, Response.ErrorListener errorListener) {
        try {
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(code, post, listener, errorListener);
            showLoading(request);
            RequestManager.getInstance().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Foreground request whose response is cached; when the network is down, the request is also
     * marked to be served from the cache.
     */
    public final void sendCachedRequest(JSONObject post, int code, boolean useCache) {
        try {
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(code, post, this, this);
            request.setShouldCache(true);
            if (!RequestManager.isNetworkAvailable()) {
                request.setShouldUseCache(true);
            }
            RequestManager.getInstance().add(request);
            showLoading(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setTheme only affects views inflated afterwards, so this has to run before the layout is
     * set.
     */
    protected final void applyTheme(boolean nightMode) {
        this.nightMode = nightMode;
        setTheme(nightMode ? R.style.NightTheme : R.style.DayTheme);
    }

    /**
     * Installs the toolbar as the support action bar once and caches it; later calls only recolour
     * its title. Either way the back arrow is tinted with the theme's textTitleMine colour and
     * home-up is enabled.
     */
    protected final void initToolbar() {
        TypedValue textColor = new TypedValue();
        getTheme().resolveAttribute(R.attr.textTitleMine, textColor, true);
        if (this.toolbar == null) {
            this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
            this.toolbar.setTitleTextColor(ContextCompat.getColor(this, textColor.resourceId));
            setSupportActionBar(this.toolbar);
        } else {
            this.toolbar.setTitleTextColor(ContextCompat.getColor(this, textColor.resourceId));
        }
        tintBackIcon(textColor.resourceId);
        enableHomeUp();
    }

    /**
     * color is a colour resource id resolved through ContextCompat.getColor, not an ARGB value.
     */
    public final void setTitleColor(int color) {
        try {
            TextView textView = (TextView) findViewById(R.id.text_title);
            if (textView != null) {
                textView.setTextColor(ContextCompat.getColor(this, color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Queues a request without a loading dialog and gives it a retry count of 10. The background
     * flag keeps response and error handling away from the progress dialog and silences the code-0
     * toasts; other error codes still show dialogs.
     */
    public final void sendBackgroundRequest(JSONObject jsonObject, int code) {
        try {
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(code, jsonObject, this, this);
            request.setBackgroundRequest(true);
            request.setRetryCount(10);
            RequestManager.getInstance().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the startup configuration as code 19, with the response going to
     * UpdateResponseListener. The body carries device id, model and MAC address only on the first
     * launch and is null afterwards. A forced check runs in the foreground with a loading dialog
     * and lets showUpdateDialog bypass the updating flag; a non-forced one runs in the background.
     */
    protected final void requestStartupConfig(boolean isForce) {
        this.forceUpdate = isForce;
        JSONObject jsonObject = null;
        if (AppUtils.getInstance().getBooleanSetting("FIRST_LAUNCH", true)) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("device_uid", AppUtils.getInstance().getDeviceId2());
                jsonObject.put("device_type", Build.MODEL);
                jsonObject.put("mac_address", AppUtils.getInstance().getMacAddress2());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if filling the body failed, so device details are sent on the first
            // launch only.
            AppUtils.getInstance().putBooleanSetting("FIRST_LAUNCH", false);
        }
        CodedJsonObjectRequest codedJsonObjectRequest = new CodedJsonObjectRequest(19, jsonObject, this.responseListener, this);
        codedJsonObjectRequest.setBackgroundRequest(!isForce);
        RequestManager.getInstance().add(codedJsonObjectRequest);
        if (isForce) {
            showLoading(codedJsonObjectRequest);
        }
    }

    /**
     * Unlike initToolbar, installs the toolbar on every call without caching it, takes its colour
     * from textColorTitle and leaves home-up unchanged.
     */
    protected final void initTitleBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TypedValue textColor = new TypedValue();
        getTheme().resolveAttribute(R.attr.textColorTitle, textColor, true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, textColor.resourceId));
        setSupportActionBar(toolbar);
        tintBackIcon(textColor.resourceId);
    }

    /**
     * color is a colour resource id, as in setTitleColor.
     */
    protected final void setActionBarColor(int color) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, color)));
        }
    }

    protected final void enableHomeUp() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Does nothing when the layout has no side_text_title view.
     */
    protected final void setSideTitleVisibility(int visibility) {
        try {
            TextView textView = (TextView) findViewById(R.id.side_text_title);
            if (textView != null) {
                textView.setVisibility(visibility);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onSetup() {
    }

    protected final void setSideTitleRes(int titleId) {
        try {
            TextView textView = (TextView) findViewById(R.id.side_text_title);
            if (textView != null) {
                textView.setText(titleId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips dismissing while the activity is finishing, and catches and prints any failure from
     * dismiss.
     */
    public final void dismissProgress() {
        if (!isFinishing() && this.progressDialog != null && this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the support library's back arrow for tinting and mutates it first so the tint does not
     * reach other users of the shared drawable state. The wrapped drawable then becomes the
     * home-as-up indicator.
     */
    protected final void tintBackIcon(int color) {
        Drawable arrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        Drawable wrappedDrawable = DrawableCompat.wrap(arrow);
        if (!(arrow == null || wrappedDrawable == null)) {
            arrow.mutate();
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this, color));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(wrappedDrawable);
        }
    }

    /**
     * Cancels the previous toast before showing a new one, so repeated network failures show one
     * toast instead of a queue of them.
     */
    public final void showNoNetworkToast() {
        if (this.toast != null) {
            this.toast.cancel();
        }
        this.toast = Toast.makeText(this, R.string.no_network_message, Toast.LENGTH_SHORT);
        this.toast.show();
    }

    protected final void showToast(int messageId) {
        Toast.makeText(this, getString(messageId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs the user out locally: clears the session, resets stored data, turns night mode off, and
     * starts TourActivity in a new task with the old task cleared, so back cannot return to
     * earlier screens.
     */
    protected final void goToTour() {
        AppUtils appUtils = AppUtils.getInstance();
        UserSession.getInstance().clear();
        appUtils.resetData(false);
        AppUtils.getInstance().setNightMode(false);
        Intent intent = new Intent(this, TourActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Sent in the background as request code 16 with the session token and ad id; its response and
     * errors come back through this activity.
     */
    public final void reportAdClick(int adId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("token", UserSession.getInstance().getToken());
            jo.put("ad_id", adId);
            sendBackgroundRequest(jo, 116);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the swipe tutorial once, guarded by NEW_TO_EXPLAIN. commitAllowingStateLoss lets the
     * dialog be added without throwing even after state has been saved.
     */
    protected final void showExplainDialog() {
        if (AppUtils.getInstance().getBooleanSetting("NEW_TO_EXPLAIN", true)) {
            SwipeTutorialDialog dialog = new SwipeTutorialDialog();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(dialog, "dialog");
            ft.commitAllowingStateLoss();
            AppUtils.getInstance().putBooleanSetting("NEW_TO_EXPLAIN", false);
        }
    }

    /**
     * Checks connectivity first, so an offline device only gets the toast and no request or
     * loading dialog. Otherwise the token is sent as request code 16.
     */
    public final void sendTokenRequest() {
        if (!RequestManager.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("token", UserSession.getInstance().getToken());
            sendRequest(jo, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Locks the activity to portrait, gives AppUtils the application context if it has none before
     * the night-mode setting is read, and applies the matching theme before any layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (AppUtils.getInstance().getContext() == null) {
            AppUtils.getInstance().setContext(getApplicationContext());
        }
        this.nightMode = AppUtils.getInstance().getBooleanSetting("NIGHT_MODE", false);
        applyTheme(this.nightMode);
    }

    /**
     * Closes the progress dialog for foreground requests, then chooses feedback by error code.
     * Code 0 gives foreground requests a timeout toast for TimeoutError and the no-network toast
     * otherwise, while background requests stay silent. 601 shows the server message in a confirm
     * dialog, 615 a fixed prompt, 999 a maintenance prompt, and any other code the message in a
     * plain error dialog.
     */
    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        if (!request.isBackgroundRequest()) {
            dismissProgress();
        }
        switch (error.getCode()) {
            case 0:
                if (!request.isBackgroundRequest()) {
                    if (error instanceof TimeoutError) {
                        showToast(R.string.request_timeout);
                    } else {
                        showNoNetworkToast();
                    }
                }
                break;
            case 601:
                // Not cancelable, so back won't close it; OK is handled by
                // UpdateDialogCancelListener.
                showConfirmDialog(R.string.error, error.getMessage(), R.string.ok, 0, new UpdateDialogCancelListener(this), null, false);
                break;
            case 615:
                showConfirmDialog(R.string.prompt, getString(R.string.live_to_record), R.string.ok, 0, null, null, false);
                break;
            case 999:
                // Server is under maintenance; the message carries the expected end time in seconds
                try {
                    // optLong yields 0 when the field is missing, which gives a negative duration
                    // and the almost-ready prompt; a message that is not JSON throws, and nothing
                    // is shown.
                    long expectMaintainTime = new JSONObject(error.getMessage()).optLong("expect_maintain_time");
                    long maintainDuration = expectMaintainTime - (System.currentTimeMillis() / 1000);
                    // Under five minutes, including a time already passed, the prompt says the
                    // server is almost ready; under an hour it gives whole minutes, so 1200 s
                    // shows 20.
                    if (maintainDuration < 300) {
                        showPromptDialog(R.string.prompt, getString(R.string.server_almost_ready));
                        break;
                    } else if (maintainDuration < 3600) {
                        showPromptDialog(R.string.prompt, getString(R.string.server_maintain_short_time, Long.valueOf(maintainDuration / 60)));
                        break;
                    } else {
                        // An hour or more is split into hours and leftover minutes: 5400 s gives
                        // 5400 / 3600 = 1 hour and (5400 % 3600) / 60 = 30 minutes.
                        showPromptDialog(R.string.prompt, getString(R.string.server_maintain_long_time, Long.valueOf(maintainDuration / 3600), Long.valueOf((maintainDuration % 3600) / 60)));
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            default:
                showMessageDialog(R.string.error, error.getMessage());
                break;
        }
        // Set after every error, whatever its code, so from now on showBuiltDialog keeps a showing
        // confirm dialog.
        this.needErrorDialog = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResponse(Request request, Object response) {
        // Every response reaching this listener is cast to JSONObject before it is passed on.
        handleResponse(request, (JSONObject) response);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean nightMode = AppUtils.getInstance().getBooleanSetting("NIGHT_MODE", false);
        // Night mode was changed elsewhere since this instance applied its theme; recreating runs
        // onCreate again with the stored setting.
        if (this.nightMode != nightMode) {
            recreate();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    @TargetApi(21)
    protected void onStart() {
        super.onStart();
        // By onStart the layout set in onCreate is in place, so the title view can be found.
        if (this.firstStart) {
            loadTitleFromManifest();
            this.firstStart = false;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
