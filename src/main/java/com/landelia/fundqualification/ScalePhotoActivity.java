/*
 * Lets the user take or pick a photo, shows it upright and shrunk to the screen in a zoomable
 * view, crops the centered square the user framed, and uploads it as a Base64 JPEG. onCreate only
 * launches the camera or a picker. onActivityResult turns what came back into a file path, a Uri
 * or an already decoded bitmap, then calls rotateAndScaleBitmap, or downloads the image first when
 * the path is a web address. onClick builds the cropped JPEG into uploadEntry and sends it.
 * handleResponse stores the returned photo URL, caches uploadEntry under it and closes with
 * RESULT_OK, while the bitmap field carries the image between these steps and is replaced or
 * recycled as each one finishes.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Cache.Entry;
import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

import app.zip.ZipUtil;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.storage.CacheManager;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;

public class ScalePhotoActivity extends BaseActivity {

    /**
     * Zoomable preview found in onActivityResult; onClick draws this view to make the crop, so the
     * crop follows whatever pan and zoom the touch listener applied.
     */
    ImageView                 imageView;
    /**
     * Cache entry holding the exact JPEG bytes sent to the server; kept until the reply arrives so
     * it can be stored under the returned URL.
     */
    private Entry             uploadEntry;
    /**
     * File path of the photo, or a web address starting with http. It is set before capture for
     * the output-file camera flow, from MediaStore for the other camera flow, or from the picked
     * Uri.
     */
    private String            photoPath = null;
    Bitmap                    bitmap    = null;
    /**
     * Uri returned by the picker; also used for the orientation lookup when no file path could be
     * resolved.
     */
    private Uri               photoUri  = null;
    /**
     * Side of the crop square in pixels, two thirds of the screen's shorter side.
     */
    private int targetSize;


    /**
     * 获取照片的拍摄角度
     *
     * @param contentUri 照片
     */
    private int getImageOrientation(Uri contentUri) {
        // Reads the rotation in degrees that MediaStore stores for this Uri. It returns -1 when
        // there is no cursor, when the row count is anything other than one, or when the query
        // throws; rotateAndScaleBitmap treats -1 as no rotation.
        Cursor cursor = null;
        try {
            String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
            cursor = getContentResolver().query(contentUri, orientationColumn, null, null, null);

            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Puts the session token and the photo as a Base64 string into a JSON body and queues it; the
     * reply reaches onResponse and then handleResponse. Any failure while building the body shows
     * R.string.error instead of sending.
     */
    private void uploadPhoto(byte[] data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserSession.getInstance().getToken());
            jsonObject.put("photo_type", "image/jpg");
            jsonObject.put("photo", Base64.encodeToString(data, Base64.DEFAULT));
            CodedJsonObjectRequest req = new CodedJsonObjectRequest(7, jsonObject, this, this);
            RequestManager.getInstance().add(req);
            showLoading(req);
        } catch (Exception e) {
            showMessageWithTitle(0, R.string.error);
            e.printStackTrace();
        }
    }

    /**
     * Makes bitmap hold an upright image no larger than needed and shows it. It returns false,
     * leaving the view untouched, when nothing could be decoded or a side is zero. A bitmap
     * already decoded from a stream or a download is reused; otherwise the file at photoPath is
     * decoded.
     */
    final boolean rotateAndScaleBitmap() {
        if (bitmap == null) {
            bitmap = ZipUtil.decodeScaledBitmap(photoPath);
        }

        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return false;
        }

        int orientation = 0;
        try {
            // A file path gives the EXIF orientation directly. A Uri without a path falls back to
            // MediaStore degrees, mapped onto the matching EXIF constants so one switch handles
            // both; any other value, including -1, leaves 0 and no rotation.
            if (!TextUtils.isEmpty(photoPath)) {
                ExifInterface exif = new ExifInterface(photoPath);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } else {
                int degrees = getImageOrientation(photoUri);
                orientation = degrees == 90 ? ExifInterface.ORIENTATION_ROTATE_90
                    : degrees == 180 ? ExifInterface.ORIENTATION_ROTATE_180
                    : degrees == 270 ? ExifInterface.ORIENTATION_ROTATE_270 : 0;
            }
        } catch (Exception e) {
            // Unreadable EXIF data is not fatal: the image is simply shown unrotated.
            e.printStackTrace();
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }
        //按屏幕大小缩小过大的图片
        float scale = Math.max(
            (float) AppUtils.getInstance().getScreenMin() / bitmap.getWidth(),
            (float) AppUtils.getInstance().getScreenMin() / bitmap.getHeight());
        // The larger of the two ratios is used, so the shorter side ends up exactly at the
        // screen's shorter side. For example, a 3000x4000 photo with a 1080 screen minimum gives
        // max(0.36, 0.27) = 0.36, which is 1080x1440. Images already that small are never
        // enlarged.
        if(scale < 1) {
            matrix.postScale(scale, scale);
        }
        // Rotation and scaling are applied together in one filtered copy.
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled only when the copy differs in pixels. This avoids recycling a
        // source that createBitmap may hand back unchanged when the matrix is the identity.
        if (!bitmap.sameAs(bm)) {
            bitmap.recycle();
        }
        imageView.setImageBitmap(bm);
        bitmap = bm;
        return true;
    }

    @Override
    public final void handleResponse(Request req, JSONObject resp) {
        // When the upload reply carries photo_url, the session takes the new URL and the uploaded
        // bytes are cached under it, so later loads of that URL can be served from the cache.
        // Either way the activity drops its bitmap and view and finishes with RESULT_OK.
        super.handleResponse(req, resp);
        if(resp != null && resp.has("photo_url")){
            UserSession.getInstance().setPhotoUrl(resp.optString("photo_url"));
            CacheManager.getInstance().put(UserSession.getInstance().getPhotoUrl(),
                uploadEntry);
        }

        uploadEntry = null;
        ZipUtil.recycleBitmap(bitmap);
        bitmap = null;
        imageView = null;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Request 1 is the camera started without an output file, 2 is the camera writing into
     * photoPath, and 3 is the picker. Request 2 needs no case because photoPath was already set in
     * onCreate before capture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if(resultCode == RESULT_CANCELED){
            finish();
        }
        switch (requestCode) {
            case 1:
                //部分手机没有按照标准在拍摄时自动保存照片，需要主动获取
                String[] col = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                // Takes the newest MediaStore image, by descending _ID, as the photo just taken.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    col, null, null, MediaStore.Images.Media._ID + " DESC");
                try {
                    if (cursor != null) {
                        cursor.moveToFirst();
                        photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    if(cursor != null){
                        cursor.close();
                    }
                }
                break;
            case 3:
                //来源于某个第三方的图片管理器，以Uri来加载
                if (intent != null) {
                    photoUri = intent.getData();
                }
        }

        imageView = (ImageView) findViewById(R.id.image_view);
        ImageZoomTouchListener l = new ImageZoomTouchListener(this);
        imageView.setOnTouchListener(l);

        // For example, a 1080-pixel shorter side gives (1080 << 1) / 3 = 720.
        targetSize = ((AppUtils.getInstance().getScreenMin() << 1) / 3);

        if (photoUri != null) {
            // Content Uris are resolved through MediaStore columns; any other scheme is treated as
            // a file Uri whose path is used directly.
            if (photoUri.getScheme().equals("content")) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME};
                Cursor mediaCursor = getContentResolver().query(photoUri,
                    filePathColumn, null, null, null);

                if (mediaCursor == null) {
                    // Do we have a URI but no media column?
                    showToast(R.string.unknown_error);
                    finish();
                } else {
                    mediaCursor.moveToFirst();
                    int columnIndex = 0;
                    columnIndex = mediaCursor.getColumnIndex(filePathColumn[0]);

                    // A real file path is preferred so that EXIF can be read. When the provider
                    // has no DATA value but exposes DISPLAY_NAME, the image is decoded straight
                    // from the stream into bitmap and photoPath stays null, so orientation comes
                    // from photoUri.
                    if (columnIndex >= 0 && !TextUtils.isEmpty(mediaCursor.getString(columnIndex))) {
                        photoPath = mediaCursor.getString(columnIndex);
                    } else if (mediaCursor.getColumnIndex(filePathColumn[1]) != -1) {
                        InputStream in = null;
                        try {
                            in = getContentResolver().openInputStream(photoUri);
                            bitmap = BitmapFactory.decodeStream(in);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    mediaCursor.close();
                }
            } else {
                photoPath = photoUri.getPath();
            }
        }

        // Remote images are first fetched through Volley with no size limit (0, 0) and handed to
        // PhotoBitmapResponseListener; local ones are processed at once.
        if (photoPath != null && photoPath.startsWith("http")) {
            ImageRequest req = new ImageRequest(photoPath, new PhotoBitmapResponseListener(this),
                0, 0, null, this);
            RequestManager.getInstance().enqueue(req);
            showLoading(req);
        } else {
            rotateAndScaleBitmap();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.select:
                try {
                    Bitmap bitmap = null;
                    if (this.bitmap == null) {
                        bitmap = null;
                    } else {
                        // The targetSize square, centered across the screen and vertically in the
                        // view, is drawn into a bitmap of at most 500 px. Translating by (-left,
                        // -top) moves the square to the origin and the scale fits it; for example,
                        // targetSize 720 on a 1080 screen gives left = 180 and scale = 500/720 ≈
                        // 0.69.
                        int top = (imageView.getHeight() - targetSize) / 2;
                        int left = (AppUtils.getInstance().getScreenMin() - targetSize) / 2;

                        int size = Math.min(500, targetSize);
                        bitmap = Bitmap.createBitmap(size, size,
                            Bitmap.Config.ARGB_8888);
                        float scale = (float) size / targetSize;

                        Matrix matrix = new Matrix();
                        matrix.postTranslate(-left, -top);
                        matrix.postScale(scale, scale);

                        Canvas canvas = new Canvas(bitmap);
                        canvas.setMatrix(matrix);
                        imageView.draw(canvas);
                    }

                    //保存照片硬盘缓存
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    // The entry expires seven days ahead: 7*24*60*60*1000 = 604,800,000 ms, which
                    // still fits in an int. softTtl matches ttl, so the entry is not refreshed
                    // before it expires.
                    uploadEntry = new Entry();
                    uploadEntry.ttl = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000);
                    uploadEntry.softTtl = uploadEntry.ttl;
                    uploadEntry.data = out.toByteArray();
                    // The same bytes are both sent and kept in uploadEntry, so the cached copy
                    // matches what the server received.
                    uploadPhoto(uploadEntry.data);
                    out.close();
                    // This frees only the local crop bitmap, which shadows the field; the shown
                    // image in the field stays until handleResponse.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_photo);
        MobclickAgent.onEvent(this, "ChangePhoto");
        // PHOTO_ACTION 1 opens the camera, and 2, also the default, opens the picker; any other
        // value launches nothing.
        int action = getIntent().getIntExtra("PHOTO_ACTION", 2);
        switch (action) {
            case 1:
                // Preset so that backing out reports cancellation, until handleResponse replaces
                // it with RESULT_OK.
                setResult(RESULT_CANCELED);
                try {
                    // A fresh, empty file named by the current time in the app's picture folder;
                    // an existing file of that name is deleted and recreated.
                    photoPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                    File file = new File(photoPath);
                    if (!file.exists()) {
                        file.createNewFile();
                    } else {
                        file.delete();
                        file.createNewFile();
                    }

                    Uri uri = Uri.fromFile(file);
                    // On this one device model the camera starts without EXTRA_OUTPUT under
                    // request 1, and the newest gallery image is used instead. Elsewhere the
                    // camera writes into the file under request 2.
                    if (Build.MODEL.contains("9300") && Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(captureIntent, 1);
                    } else {
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(captureIntent, 2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 3);
                } catch (Exception e) {
                    // No activity can pick images, so the user is told and the screen closes.
                    Toast.makeText(this, getString(R.string.no_image_picker), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }

    @Override
    public void onResponse(Request req, Object resp) {
        // This screen's network replies are upload results, handled as JSON.
        handleResponse(req, (JSONObject) resp);
    }
}
