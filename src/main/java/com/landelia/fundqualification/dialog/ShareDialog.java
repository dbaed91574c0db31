/*
 * Offers a list of social platforms. On a pick, it posts content through that platform's SDK and
 * then reports the pick to the server. The content has two modes, set by the arguments read in
 * onCreateDialog. With layoutId at 0 it is a logo, title, summary and download link; a non-zero
 * layoutId makes createShareBitmap render that on-screen view between a header and a footer as one
 * image. QQ sharing first writes the image to external storage through saveShareImage, and
 * ShareQqListener later deletes that file through the shared imageFile field. Results reach the
 * user as toasts via showToast.
 */
package com.landelia.fundqualification.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.BaseActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.adapter.ShareDialogAdapter;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.RoundImageView;
import app.zip.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public final class ShareDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Static, so the QQ instance is held at class level; shareToQq replaces it on every QQ share.
     */
    private static Tencent tencent;
    /**
     * Package-private so ShareQqListener can delete it; only saveShareImage assigns it, and only
     * when storage is mounted.
     */
    File imageFile;
    /**
     * Built during field initialisation with this dialog, so every QQ share from this instance
     * reports to the same listener.
     */
    private IUiListener qqListener = new ShareQqListener(this);
    private IWeiboShareAPI weiboApi;
    private AuthInfo authInfo;
    /**
     * Absolute path of the JPEG written by saveShareImage, which is handed to QQ as the image
     * location.
     */
    private String imagePath;
    /**
     * String resource ids for the share title and summary; the constructor sets the recommend
     * defaults and onCreateDialog may replace them.
     */
    private int titleRes;
    private int summaryRes;

    /**
     * Id of a view in the host activity to capture; 0 selects logo-and-link mode.
     */
    private int layoutId;

    /**
     * Creates and registers the Weibo API once per dialog instance, using the application context
     * from AppUtils, because no activity is attached to a fragment during construction.
     */
    public ShareDialog() {
        super();
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        Context context = AppUtils.getInstance().getContext();
        AppUtils.getInstance();
        weiboApi = WeiboShareSDK.createWeiboAPI(context, "WEIBO_APP_KEY");
        weiboApi.registerApp();

        titleRes = R.string.recommend_title;
        summaryRes = R.string.recommend_summary;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_to);

        // Row order in this string array must match the switch in onClick: 0 Weibo, 1 WeChat
        // timeline, 2 WeChat session, 3 QZone, 4 QQ.
        List<String> items = Arrays.asList(getActivity().getResources().getStringArray(R.array.share_dialog_platforms));
        ShareDialogAdapter adapter = new ShareDialogAdapter(getActivity());
        adapter.setItems(items);
        // The dialog itself handles row clicks and receives the row index as which.
        builder.setAdapter(adapter, this);

        Bundle args = getArguments();
        if (args != null) {
            // SHARE_SUCCESS wins over SHARE_LAYOUT_ID. When both are present, the layout id is
            // ignored and layoutId stays 0, so the share uses logo-and-link mode with the success
            // or failure texts.
            if (args.containsKey("SHARE_SUCCESS")) {
                boolean success = args.getBoolean("SHARE_SUCCESS");
                if (success) {
                    titleRes = R.string.recommend_title_success;
                    summaryRes = R.string.recommend_summary_success;
                } else {
                    titleRes = R.string.recommend_title_failure;
                    summaryRes = R.string.recommend_summary_failure;
                }
            } else if (args.containsKey("SHARE_LAYOUT_ID")) {
                // getInt gives 0 for a value that is not an int, which again means logo-and-link
                // mode.
                layoutId = args.getInt("SHARE_LAYOUT_ID");
            }
        }

        return builder.create();
    }

    /**
     * Reports the chosen platform to the server with the user's token. The request is still sent,
     * without social_app, for an index outside 0..4. Any exception is printed and the report is
     * skipped.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        JSONObject obj = new JSONObject();
        try {
            // The token goes in before the switch, so it is sent even when the index matches no
            // platform.
            obj.put("token", UserSession.getInstance().getToken());

            switch (which) {
                case 0:
                    // Each case logs an analytics event, starts the share, then names the platform
                    // in social_app. The server report below is sent without waiting for the share
                    // result.
                    MobclickAgent.onEvent(getActivity(), "ShareToWeibo");
                    ImageObject imageObject = new ImageObject();
                    WebpageObject mediaObject = new WebpageObject();
                    WeiboMultiMessage multiMessage = new WeiboMultiMessage();

                    // Logo mode posts text, a linked web page with the logo as thumbnail, and the
                    // logo as image; screenshot mode posts only the composed image.
                    if (layoutId == 0) {
                        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_square);
                        TextObject textObject = new TextObject();
                        textObject.text = getString(titleRes);

                        imageObject.setImageObject(bitmap);

                        mediaObject.identify = Utility.generateGUID();
                        mediaObject.title = getString(summaryRes);
                        mediaObject.description = "";
                        mediaObject.setThumbImage(bitmap);
                        mediaObject.actionUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.questionbank";

                        multiMessage.mediaObject = mediaObject;
                        multiMessage.textObject = textObject;
                    } else {
                        // createShareBitmap returns null when the capture fails, for example when
                        // the view has no height yet.
                        imageObject.setImageObject(createShareBitmap());
                    }

                    multiMessage.imageObject = imageObject;

                    com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest request =
                            new com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest();
                    // The current time in milliseconds serves as this request's transaction id.
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = multiMessage;

                    Activity activity = getActivity();
                    AppUtils.getInstance();
                    // The auth info is rebuilt on each click from the current activity and kept in
                    // authInfo.
                    authInfo = new AuthInfo(activity, "WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html/", "all");

                    // ShareWeiboListener turns the outcome into a toast.
                    weiboApi.sendRequest(getActivity(), request, authInfo, null, new ShareWeiboListener(this));

                    obj.put("social_app", "weibo");
                    break;
                case 1:
                    MobclickAgent.onEvent(getActivity(), "ShareToWechat");
                    // 1 selects the timeline; shareToWechat maps only 2 to a one-to-one chat.
                    shareToWechat(1);
                    obj.put("social_app", "wx_timeline");
                    break;
                case 2:
                    MobclickAgent.onEvent(getActivity(), "ShareToWechatFriend");
                    shareToWechat(2);
                    obj.put("social_app", "weixin");
                    break;
                case 3:
                    MobclickAgent.onEvent(getActivity(), "ShareToQQzone");
                    shareToQq(true);
                    obj.put("social_app", "qzone");
                    break;
                case 4:
                    MobclickAgent.onEvent(getActivity(), "ShareToQQFriend");
                    shareToQq(false);
                    obj.put("social_app", "qq");
                    break;
                default:
                    break;
            }

            // The report is built after any platform case or none, with the host activity passed
            // twice. A host that is not a BaseActivity makes the cast throw, and the catch below
            // then skips the report.
            CodedJsonObjectRequest jsonObjectRequest =
                    new CodedJsonObjectRequest(
                            107,
                            obj,
                            (BaseActivity) getActivity(),
                            (BaseActivity) getActivity()
                    );
            RequestManager.getInstance().add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * scene 2 sends to a one-to-one chat; any other value sends to the timeline.
     */
    private void shareToWechat(int scene) {
        Activity activity = getActivity();
        AppUtils.getInstance();
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID");

        // Without the WeChat app installed, only a toast is shown and nothing is sent.
        if (!wxApi.isWXAppInstalled()) {
            showToast(R.string.please_install_wechat);
        } else {
            AppUtils.getInstance();
            wxApi.registerApp("WECHAT_APP_ID");
            WXMediaMessage msg;
            if (layoutId == 0) {
                Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_square);
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.questionbank";
                msg = new WXMediaMessage(webpage);
                msg.title = getString(titleRes);
                msg.description = getString(summaryRes);
                // Logo mode sends a web page link, with the logo as JPEG thumbnail bytes.
                msg.thumbData = ZipUtil.bitmapToJpegBytes(bmp, true);
            } else {
                Bitmap bmp = createShareBitmap();
                WXImageObject iObj = new WXImageObject(bmp);
                msg = new WXMediaMessage(iObj);
                // The thumbnail is 320px high with its width kept in proportion, using integer
                // maths, so 1080x1920 becomes 1080*320/1920 = 180, giving 180x320. The height
                // check avoids a division by zero, and a null bitmap gets no thumbnail.
                if (bmp != null && bmp.getHeight() != 0) {
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * 320 / bmp.getHeight(), 320, true);
                    msg.thumbData = ZipUtil.bitmapToJpegBytes(thumbBmp, false);
                }
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.scene = scene == 2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        }
    }

    // Draws header, the shared layout and footer into one bitmap, scaled down to at most 540px wide.
    private Bitmap createShareBitmap() {
        Bitmap resultBmp;
        try {
            // An id absent from the activity's layout gives a null view; the resulting exception
            // lands in the catch and the method returns null.
            ViewGroup contentView = (ViewGroup) getActivity().findViewById(layoutId);
            View headerView = getActivity().getLayoutInflater().inflate(R.layout.share_header, null);

            ((RoundImageView) headerView.findViewById(R.id.user_photo)).setImageBitmap(UserSession.getInstance().getAvatar() != null
                    ? UserSession.getInstance().getAvatar() : AppUtils.getInstance().getHeadBitmap());
            ((TextView) headerView.findViewById(R.id.share_title)).setText(getString(R.string.mission_share_title, UserSession.getInstance().getUsername()));

            // All three parts are measured and drawn at this full width, then scaled into the
            // result.
            int width = AppUtils.getInstance().getScreenMin();
            int headerHeight = getResources().getDimensionPixelSize(R.dimen.share_view_header_height);
            int footerHeight = getResources().getDimensionPixelSize(R.dimen.share_view_footer_height);
            int contentHeight = contentView.getHeight();

            float baseWidth = 540f;
            // Wide screens shrink to 540px, but nothing is enlarged: width 1080 gives 0.5, while
            // width 480 gives 1.125, clamped to 1. Math.max avoids dividing by zero.
            float scale = baseWidth / Math.max(width, 1);
            if (scale > 1) scale = 1;

            // RGB_565 keeps no alpha. The height is the scaled sum of the three parts, e.g. header
            // 200, footer 120 and content 1000 at 0.5 give 660.
            resultBmp = Bitmap.createBitmap((int) (width * scale), (int) ((headerHeight + footerHeight + contentHeight) * scale), Bitmap.Config.RGB_565);
            Canvas resultCanvas = new Canvas(resultBmp);

            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            // The inflated header has no parent, so it must be measured and laid out by hand
            // before it can draw.
            headerView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.EXACTLY));
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            Bitmap headerBmp = Bitmap.createBitmap(width, headerHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(headerBmp);
            headerView.draw(canvas);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // The matrix shrinks the full-width header into the top of the result.
            resultCanvas.drawBitmap(headerBmp, matrix, null);
            // Each intermediate bitmap is recycled right after it is drawn, releasing its pixels
            // early.
            headerBmp.recycle();

            // A content view that has not been laid out has height 0; createBitmap then throws,
            // and the method returns null.
            Bitmap contentBmp = Bitmap.createBitmap(width, contentHeight, Bitmap.Config.RGB_565);
            canvas = new Canvas(contentBmp);
            // Here the scale is applied while drawing the view, and the bitmap is placed unscaled
            // just below the scaled header.
            canvas.setMatrix(matrix);
            contentView.draw(canvas);
            resultCanvas.drawBitmap(contentBmp, 0, headerHeight * scale, null);
            contentBmp.recycle();

            Bitmap footerBmp = Bitmap.createBitmap(width, footerHeight, Bitmap.Config.RGB_565);
            canvas = new Canvas(footerBmp);

            widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(footerHeight, View.MeasureSpec.EXACTLY);
            View footerView = getActivity().getLayoutInflater().inflate(R.layout.share_footer, null);
            footerView.measure(widthSpec, heightSpec);
            footerView.layout(0, 0, footerView.getMeasuredWidth(), footerView.getMeasuredHeight());
            footerView.draw(canvas);
            // postTranslate applies after the scale, so the offset is in result pixels. For
            // example, (200+1000)*0.5 = 600 places the footer right under the scaled header and
            // content.
            matrix.postTranslate(0, (headerHeight + contentHeight) * scale);
            resultCanvas.drawBitmap(footerBmp, matrix, null);
            footerBmp.recycle();
        } catch (Exception e) {
            // Any failure gives null rather than a partly drawn image.
            resultBmp = null;
        }
        return resultBmp;
    }

    private void saveShareImage(Bitmap bmp) {
        // The path is set even when storage turns out to be unavailable below.
        imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shareImage.jpg";

        // When storage is not mounted, only a toast is shown and imageFile keeps its previous
        // value.
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            ShareDialog.showToast(R.string.sd_card_is_abnormal);
        } else {
            imageFile = new File(imagePath);
            // Any file from an earlier share is removed first, so each share writes a fresh file
            // at the same path.
            if (imageFile != null && imageFile.exists()) {
                imageFile.delete();
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                ShareDialog.showToast(R.string.sd_card_is_abnormal);
                return;
            }
            try {
                // Quality 100 writes the JPEG at full quality.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not compressing or flushing failed.
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * shareToQzone picks cflag 1, otherwise 2. Each call creates a new Tencent instance, and the
     * image is written to disk before the share starts because QQ receives a file path.
     */
    private void shareToQq(boolean shareToQzone) {
        Bundle params = new Bundle();
        if (shareToQzone) {
            params.putInt("cflag", 1);
        } else {
            params.putInt("cflag", 2);
        }
        AppUtils.getInstance();
        tencent = Tencent.createInstance("QQ_APP_ID", getActivity());

        // Logo mode sends a linked item with title, summary and the saved logo path as imageUrl;
        // screenshot mode sends only the saved composed image as imageLocalUrl, together with the
        // app name.
        if (layoutId == 0) {
            params.putInt("req_type", 1);
            params.putString("title", getResources().getString(titleRes));
            params.putString("summary", getResources().getString(summaryRes));
            params.putString("targetUrl", "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.questionbank");
            Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_square);
            saveShareImage(bmp);
            params.putString("imageUrl", imagePath);
            tencent.shareToQQ(getActivity(), params, qqListener);
        } else {
            Bitmap bmp = createShareBitmap();
            saveShareImage(bmp);
            params.putString("imageLocalUrl", imagePath);
            params.putString("appName", getActivity().getString(R.string.app_name));
            params.putInt("req_type", 5);
            tencent.shareToQQ(getActivity(), params, qqListener);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static and based on the application context, so the listeners can show toasts without this
     * dialog being attached.
     */
    static void showToast(int resId) {
        Toast.makeText(AppUtils.getInstance().getContext(),
                AppUtils.getInstance().getContext().getString(resId),
                Toast.LENGTH_SHORT).show();
    }
}
