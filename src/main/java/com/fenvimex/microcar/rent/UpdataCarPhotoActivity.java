/*
 * Lets the user photograph six positions of a car for one order and submit the uploaded image ids
 * before using the car. takePhoto inserts an empty MediaStore row into temp_image and opens the
 * camera with the slot number (1 to 6) as request code. onActivityResult then files that row under
 * its slot in localImages, and both fields survive recreation through onSaveInstanceState. On
 * submit, UploadTask uploads each image not yet in uploadImages, collects the returned ids into
 * useCarReq.ImageList in slot order and sends the request, whose reply carPhotoListener handles. A
 * separate result code, 233, compresses and uploads a picked file through OkHttpcallback.
 */
package com.fenvimex.microcar.rent;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.nanchen.compresshelper.CompressHelper;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.network.GetData;
import com.fenvimex.microcar.requestbean.ImageUploadReq;
import com.fenvimex.microcar.requestbean.SubmitImageBeforeUseCarReq;
import com.fenvimex.microcar.responbean.ImageUploadRsp;
import com.fenvimex.microcar.responbean.SubmitImageBeforeUseCarRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.tools.Uri2Path;
import com.fenvimex.microcar.tools.XPermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description: 上传车辆照片页面
 */

public class UpdataCarPhotoActivity extends BaseActivity {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.left)
    ImageView left;
    @BindView(R.id.right)
    ImageView right;
    @BindView(R.id.before)
    ImageView before;
    @BindView(R.id.after)
    ImageView after;
    @BindView(R.id.update)
    TextView update;
    @BindView(R.id.back)
    TextView back;
    /**
     * Produces the MediaStore title for each capture: the literal IMG, an underscore, then the
     * capture date and time.
     */
    private SimpleDateFormat format;
    /**
     * Built once in onCreate with token, member id and the order number from the launching intent;
     * UploadTask fills its ImageList just before submission.
     */
    private SubmitImageBeforeUseCarReq useCarReq;
    /**
     * Keyed by slot number 1 to 6, holding the MediaStore Uri the camera wrote for that slot; its
     * size is what the submit check counts.
     */
    private SparseArray<Uri> localImages;
    /**
     * The Uri of the row created by the latest takePhoto call, waiting for the camera result that
     * will either file it under a slot or delete it.
     */
    private Uri temp_image;
    /**
     * Maps a local photo Uri to the id the server returned for it, so a retry after a failed run
     * skips photos already uploaded.
     */
    private HashMap<Uri, String> uploadImages;

    @BindView(R.id.in)
    ImageView in;
    @BindView(R.id.brock)
    ImageView brock;
    @BindView(R.id.rbt)
    TextView rbt;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_car_photo);
        ButterKnife.bind(this);
        title.setText("上传车辆照片");
        useCarReq = new SubmitImageBeforeUseCarReq();
        useCarReq.AppToken = MyApp.getInstance().AppToken();
        useCarReq.MemberID = MyApp.getInstance().MemberID();
        useCarReq.OrderNo = getIntent().getStringExtra("OrderNo");
        useCarReq.ImageList = new ArrayList<>();
        localImages = new SparseArray<>();
        uploadImages = new HashMap<>();
        // When the system recreated the screen while the camera was open, the pending shot and the
        // photos taken so far come back from the saved state.
        if (savedInstanceState != null) {
            temp_image = savedInstanceState.getParcelable("temp_image");
            localImages = savedInstanceState.getSparseParcelableArray("localImages");
        }
        format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        // Camera and storage permission are requested at runtime only on Android 6.0 and later;
        // below that, no request is made here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            camer();
        }
    }

    /**
     * Asks for camera and external storage read access; if the user refuses, the screen closes,
     * since none of its functions work without them.
     */
    private void camer() {

        XPermissionUtils.requestPermissions(this, 1, new String[]{
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE

        }, new XPermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied() {
                finish();
            }
        });

    }


    /**
     * Read only by OkHttpcallback to choose which view shows the uploaded file; values 1 to 6
     * match the slot numbers used by takePhoto.
     */
    private int photoPosition = -1;

    /**
     * Each photo view opens the camera for its own slot. Note that left maps to slot 4 and right
     * to slot 3, which onActivityResult and OkHttpcallback both follow.
     */
    @OnClick({R.id.back, R.id.before, R.id.after, R.id.left, R.id.right,R.id.in,R.id.brock,R.id.update})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.before:
                takePhoto(1);
                break;
            case R.id.after:
                takePhoto(2);
                break;
            case R.id.left:
                takePhoto(4);
                break;
            case R.id.right:
                takePhoto(3);
                break;
            case R.id.in:
                takePhoto(5);
                break;
            case R.id.brock:
                takePhoto(6);
                break;
            case R.id.update:
                // Five of the six slots are enough to submit; for example, with four photos taken
                // a toast is shown and nothing is uploaded.
                if (localImages.size() < 5) {
                    ToastUtil.Toast(this, "资料未完善，请检查");
                    break;
                }
                new UploadTask().execute();
                break;
        }
    }

    /**
     * Handles the result of a single picked-image upload. OkHttp calls it on a background thread,
     * so view updates and list changes go through runOnUiThread.
     */
    class OkHttpcallback implements okhttp3.Callback {
        File file;

        OkHttpcallback(File file) {
            this.file = file;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            LoadingTools.dismissLoading();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.Toast(UpdataCarPhotoActivity.this, "上传失败!");
                }
            });

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            LoadingTools.dismissLoading();
            String res = response.body().string();
            final ImageUploadRsp rsp = JSON.parseObject(res, ImageUploadRsp.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (photoPosition) {
                        case 1:
                            Glide.with(UpdataCarPhotoActivity.this).load(file).fitCenter().into(before);
                            break;
                        case 2:
                            Glide.with(UpdataCarPhotoActivity.this).load(file).fitCenter().into(after);
                            break;
                        case 3:
                            Glide.with(UpdataCarPhotoActivity.this).load(file).fitCenter().into(right);
                            break;
                        case 4:
                            Glide.with(UpdataCarPhotoActivity.this).load(file).fitCenter().into(left);
                            break;
                        case 5:
                            Glide.with(UpdataCarPhotoActivity.this).load(file).fitCenter().into(in);
                            break;
                        case 6:
                            Glide.with(UpdataCarPhotoActivity.this).load(file).fitCenter().into(brock);
                            break;
                    }
                    // Appends the returned id directly; UploadTask clears and rebuilds ImageList
                    // from localImages before each submission.
                    useCarReq.ImageList.add(rsp.ReturnData);
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1 to 6 are camera slots and 233 is the photo picker; each slot case has
        // the same steps and differs only in its target view.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // A retake replaces the slot's earlier photo, so the old MediaStore row is
                    // deleted first and the gallery keeps just one image per slot.
                    if (localImages.get(requestCode) != null) {
                        getContentResolver().delete(localImages.get(requestCode), null, null);
                        localImages.remove(requestCode);
                    }
                    // temp_image is the row the camera just wrote to, set by takePhoto before the
                    // camera opened.
                    localImages.put(requestCode, temp_image);
                    Glide.with(this).load(localImages.get(1)).fitCenter().into(before);
                    break;
                case 2:
                    if (localImages.get(requestCode) != null) {
                        getContentResolver().delete(localImages.get(requestCode), null, null);
                        localImages.remove(requestCode);
                    }
                    localImages.put(requestCode, temp_image);
                    Glide.with(this).load(localImages.get(2)).fitCenter().into(after);
                    break;
                case 3:
                    if (localImages.get(requestCode) != null) {
                        getContentResolver().delete(localImages.get(requestCode), null, null);
                        localImages.remove(requestCode);
                    }
                    localImages.put(requestCode, temp_image);
                    Glide.with(this).load(localImages.get(3)).fitCenter().into(right);
                    break;
                case 4:
                    if (localImages.get(requestCode) != null) {
                        getContentResolver().delete(localImages.get(requestCode), null, null);
                        localImages.remove(requestCode);
                    }
                    localImages.put(requestCode, temp_image);
                    Glide.with(this).load(localImages.get(4)).fitCenter().into(left);
                    break;
                case 5:
                    if (localImages.get(requestCode) != null) {
                        getContentResolver().delete(localImages.get(requestCode), null, null);
                        localImages.remove(requestCode);
                    }
                    localImages.put(requestCode, temp_image);
                    Glide.with(this).load(localImages.get(5)).fitCenter().into(in);
                    break;
                case 6:
                    if (localImages.get(requestCode) != null) {
                        getContentResolver().delete(localImages.get(requestCode), null, null);
                        localImages.remove(requestCode);
                    }
                    localImages.put(requestCode, temp_image);
                    Glide.with(this).load(localImages.get(6)).fitCenter().into(brock);
                    break;
                case 233:
                    if (data != null) {
                        ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        LoadingTools.showLoading(this).show();
                        ImageUploadReq req = new ImageUploadReq();
                        // Only the first selected path is used; CompressHelper makes a smaller
                        // copy, which is then uploaded and later shown by the callback.
                        File oldFile = new File(photos.get(0));
                        File file = CompressHelper.getDefault(this).compressToFile(oldFile);
                        MyApp.getInstance().UploadImage(GetData.requestUrl2(req), "car", file, new OkHttpcallback(file));
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled camera leaves an empty MediaStore row from takePhoto, so it is removed;
            // the picker creates no row. Any exception from the delete is ignored.
            if (requestCode != 233) {
                try {
                    getContentResolver().delete(temp_image, null, null);
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * The MediaStore row is inserted before the camera starts so the camera can write the
     * full-size image to that Uri through EXTRA_OUTPUT; the request code carries the slot back to
     * onActivityResult.
     */
    private void takePhoto(int requestCode) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, format.format(System.currentTimeMillis()));
        temp_image = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, temp_image);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Uploads the photos one at a time in the background, then, if all succeed, sends the
     * submission from onPostExecute on the UI thread.
     */
    private class UploadTask extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            LoadingTools.showLoading(UpdataCarPhotoActivity.this).show();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                for (int i = 0; i < localImages.size(); i++) {
                    Uri uri = localImages.valueAt(i);
                    // Skips photos uploaded in an earlier run; a retaken photo has a new Uri and
                    // so is uploaded again.
                    if (uploadImages.get(uri) == null) {
                        /**
                         * 压缩图片
                         */
                        String image = Uri2Path.getPath(UpdataCarPhotoActivity.this, uri);
                        int w = 720;
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(image, opt);
                        // Keeps the aspect ratio at a width of 720 using only the bounds decoded
                        // above; a 3000 by 4000 photo gives 720 times 4000/3000, which is 960.
                        int h = (int) ((float) w * ((float) opt.outHeight / (float) opt.outWidth));
                        // Glide's get() blocks until the bitmap is decoded, which is why this runs
                        // in doInBackground and not on the UI thread.
                        Bitmap bitmap = Glide.with(UpdataCarPhotoActivity.this).load(image).asBitmap().fitCenter().skipMemoryCache(true).into(w, h).get();
                        // One cache file is reused for every photo; this works because
                        // UploadImageAsync returns its response before the loop writes the next
                        // image.
                        File file = new File(getCacheDir(), "upload_temp.jpg");
                        file.delete();
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                        fos.close();
                        bitmap.recycle();
                        ImageUploadReq req = new ImageUploadReq();
                        ImageUploadRsp rsp = MyApp.getInstance().UploadImageAsync(GetData.requestUrl2(req), "car", file);
                        // A missing response or empty id stops the run at once; ids already stored
                        // in uploadImages are kept for the next attempt.
                        if (rsp == null || TextUtils.isEmpty(rsp.ReturnData)) {
                            return false;
                        } else {
                            uploadImages.put(uri, rsp.ReturnData);
                        }
                    }
                }
                // SparseArray.valueAt walks keys in ascending order, so ImageList follows slot
                // order 1 to 6 whatever order the photos were taken in. It is refilled on each
                // run, so submitting again sends every id once.
                useCarReq.ImageList.clear();
                for (int i = 0; i < localImages.size(); i++) {
                    useCarReq.ImageList.add(uploadImages.get(localImages.valueAt(i)));
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LoadingTools.dismissLoading();
            // Submission starts only when every slot has an uploaded id. On false the loading
            // dialog is dismissed and the failed upload is shown.
            if (result) {
                LoadingTools.showLoading(UpdataCarPhotoActivity.this).show();
                MyApp.getInstance().requestData(this, useCarReq, new carPhotoListener(), new RequestErrorListener(UpdataCarPhotoActivity.this));
            } else {
                ToastUtil.Toast(UpdataCarPhotoActivity.this, "上传失败!");
            }
        }
    }

    /**
     * Closes the screen only when the server reports success with the expected message code; the
     * server message is shown as a toast either way.
     */
    class carPhotoListener implements com.android.volley.Response.Listener<SubmitImageBeforeUseCarRsp> {

        @Override
        public void onResponse(SubmitImageBeforeUseCarRsp rsp) {
            LoadingTools.dismissLoading();
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                finish();
            }
            ToastUtil.Toast(UpdataCarPhotoActivity.this, rsp.MsgContent);
        }
    }

    /**
     * Saves the pending camera Uri and the filed slot photos that onCreate restores after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("temp_image", temp_image);
        outState.putSparseParcelableArray("localImages", localImages);
    }

    @Override
    protected void onDestroy() {
        // Cancels any Volley requests in the shared queue tagged with this activity before it is
        // destroyed.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

}
