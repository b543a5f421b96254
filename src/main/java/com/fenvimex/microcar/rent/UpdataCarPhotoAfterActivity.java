/*
 * Collects the return-of-car photos for one order and submits them. Each of six image views opens
 * the camera with its slot number, 1 to 6, as the request code. The shot is written into a new
 * MediaStore entry whose Uri waits in temp_image until the result arrives and is then filed under
 * that slot in localImages. On submit, a background task shrinks and uploads each photo not yet
 * uploaded, keeps the returned id per Uri, then fills the request's image list in slot order. A
 * successful submit closes this screen and opens the order details.
 */
package com.fenvimex.microcar.rent;

import android.Manifest;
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
import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.nanchen.compresshelper.CompressHelper;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.network.GetData;
import com.fenvimex.microcar.order.OrderDetailsActivity;
import com.fenvimex.microcar.requestbean.ImageUploadReq;
import com.fenvimex.microcar.requestbean.SumbitImageAfterUseCarReq;
import com.fenvimex.microcar.responbean.ImageUploadRsp;
import com.fenvimex.microcar.responbean.SumbitImageAfterUseCarRsp;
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

/**
 * 描述：上传还车照片
 */
public class UpdataCarPhotoAfterActivity extends BaseActivity {

    /**
     * Slot numbers used by onClick and onActivityResult: before is 1, after 2, right 3, left 4, in
     * 5, brock 6.
     */
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.before)
    ImageView before;
    @BindView(R.id.after)
    ImageView after;
    @BindView(R.id.right)
    ImageView right;
    @BindView(R.id.left)
    ImageView left;
    @BindView(R.id.in)
    ImageView in;
    @BindView(R.id.brock)
    ImageView brock;
    @BindView(R.id.update)
    TextView update;
    /**
     * Builds the MediaStore title for each shot from the current time, created in onCreate before
     * any photo can be taken.
     */
    private SimpleDateFormat format;
    /**
     * Uri of the MediaStore entry created for the camera shot in progress; it is moved into
     * localImages on success or deleted on cancel.
     */
    private Uri temp_image;
    /**
     * Slot number to photo Uri; its size is the photo count checked before submitting.
     */
    private SparseArray<Uri> localImages;
    /**
     * Photo Uri to the id the upload service returned, so a retry skips photos already uploaded; a
     * retaken slot gets a new Uri and is uploaded again.
     */
    private HashMap<Uri, String> uploadImages;
    /**
     * Submit request built once in onCreate; its image list is filled by the upload task and the
     * picker upload callback.
     */
    private SumbitImageAfterUseCarReq req;
    /**
     * Selects which view OkHttpcallback fills; -1 matches no slot, so the switch there falls to
     * default.
     */
    private int photoPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_car_photo);
        ButterKnife.bind(this);
        title.setText("上传车辆照片");
        // Identity fields come from the app singleton and the order number from the launching
        // intent, so the request is ready before any photo exists.
        req = new SumbitImageAfterUseCarReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        req.OrderNo = getIntent().getStringExtra("OrderNo");
        // ParkingIdDialog passes the return place it submitted; from the order list both are absent.
        req.ElsePlaceReturn = getIntent().getBooleanExtra("ElsePlaceReturn", false);
        req.ReturnAddress = getIntent().getStringExtra("ReturnAddress");
        localImages = new SparseArray<>();
        uploadImages = new HashMap<>();
        // When the system recreated the screen while the camera was open, the pending shot and the
        // photos taken so far come back from the saved state.
        if (savedInstanceState != null) {
            temp_image = savedInstanceState.getParcelable("temp_image");
            localImages = savedInstanceState.getSparseParcelableArray("localImages");
        }
        format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        // The runtime permission request only runs on API 23 and above, where these permissions
        // are granted at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            camer();
        }
    }

    private void camer() {
        // Request code 1 identifies this permission request; granting needs no action, denying
        // closes the screen because no photo can be taken.
        XPermissionUtils.requestPermissions(this, 1, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new XPermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {
                finish();
            }
        });
    }


    @OnClick({R.id.left, R.id.right, R.id.back, R.id.before, R.id.after, R.id.in, R.id.brock, R.id.update})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                takePhoto(4);
                break;
            case R.id.right:
                takePhoto(3);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.before:
                takePhoto(1);
                break;
            case R.id.after:
                takePhoto(2);
                break;
            case R.id.in:
                takePhoto(5);
                break;
            case R.id.brock:
                takePhoto(6);
                break;
            case R.id.update:
                // Any five filled slots out of six pass this check; a retaken slot replaces its
                // entry rather than adding one.
                if (localImages.size() < 5) {
                    ToastUtil.Toast(this, "资料未完善，请检查");
                    return;
                }
                LoadingTools.showLoading(this).show();
                // The photo work runs off the main thread because it decodes, re-encodes and
                // uploads synchronously.
                new UploadTask().execute();
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Retaking a slot deletes the earlier MediaStore entry, so each slot keeps
                    // exactly one image in the gallery.
                    if (localImages.get(requestCode) != null) {
                        //有旧图,需要删除
                        getContentResolver().delete(localImages.get(requestCode), null, null);
                        localImages.remove(requestCode);
                    }
                    // temp_image still points at the entry created in takePhoto, or at the one
                    // restored from saved state after recreation.
                    localImages.put(requestCode, temp_image);
                    Glide.with(this)
                            .load(localImages.get(1))
                            .fitCenter()
                            .into(before);
                    break;
                case 2:
                    if (localImages.get(requestCode) != null) {
                        //有旧图,需要删除
                        getContentResolver().delete(localImages.get(requestCode), null, null);
                        localImages.remove(requestCode);
                    }
                    localImages.put(requestCode, temp_image);
                    Glide.with(this)
                            .load(localImages.get(2))
                            .fitCenter()
                            .into(after);
                    break;
                case 3:
                    if (localImages.get(requestCode) != null) {
                        //有旧图,需要删除
                        getContentResolver().delete(localImages.get(requestCode), null, null);
                        localImages.remove(requestCode);
                    }
                    localImages.put(requestCode, temp_image);
                    Glide.with(this)
                            .load(localImages.get(3))
                            .fitCenter()
                            .into(right);
                    break;
                case 4:
                    if (localImages.get(requestCode) != null) {
                        //有旧图,需要删除
                        getContentResolver().delete(localImages.get(requestCode), null, null);
                        localImages.remove(requestCode);
                    }
                    localImages.put(requestCode, temp_image);
                    Glide.with(this)
                            .load(localImages.get(4))
                            .fitCenter()
                            .into(left);
                    break;
                case 5:
                    if (localImages.get(requestCode) != null) {
                        //有旧图,需要删除
                        getContentResolver().delete(localImages.get(requestCode), null, null);
                        localImages.remove(requestCode);
                    }
                    localImages.put(requestCode, temp_image);
                    Glide.with(this)
                            .load(localImages.get(5))
                            .fitCenter()
                            .into(in);
                    break;
                case 6:
                    if (localImages.get(requestCode) != null) {
                        //有旧图,需要删除
                        getContentResolver().delete(localImages.get(requestCode), null, null);
                        localImages.remove(requestCode);
                    }
                    localImages.put(requestCode, temp_image);
                    Glide.with(this)
                            .load(localImages.get(6))
                            .fitCenter()
                            .into(brock);
                    break;
                case 233:
                    if (data != null) {
                        ArrayList<String> photos =
                                data.getStringArrayListExtra("SELECTED_PHOTOS");
                        LoadingTools.showLoading(this).show();
                        ImageUploadReq req = new ImageUploadReq();
                        File oldFile = new File(photos.get(0));
                        File file = CompressHelper.getDefault(this).compressToFile(oldFile);
                        // The upload goes out asynchronously through an OkHttp callback that
                        // receives the compressed file for the preview.
                        MyApp.getInstance().UploadImage(GetData.requestUrl2(req), "car", file, new OkHttpcallback(file));
                    }
                    break;
                default:
                    break;
            }


        } else if (resultCode == RESULT_CANCELED) {
            //取消的话需要删除图片;
            if (requestCode != 233) {
                try {
                    getContentResolver().delete(temp_image, null, null);
                } catch (Exception e) {

                }
            }
        }
    }


    /**
     * Each call replaces temp_image with a new entry, so only the most recent shot is tracked
     * until its result returns.
     */
    private void takePhoto(int requestCode) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE,
                format.format(System.currentTimeMillis()));
        temp_image = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, temp_image);
        // The slot number doubles as the request code, which is how onActivityResult knows which
        // view and slot to fill.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("temp_image", temp_image);
        outState.putSparseParcelableArray("localImages", localImages);
    }

    @Override
    protected void onDestroy() {
        // Cancels queued Volley requests tagged with this activity so their listeners do not run
        // after it is gone.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    /**
     * Runs in the background. It returns true only when every photo has an id and the image list
     * is filled; otherwise it returns false.
     */
    private class UploadTask extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            LoadingTools.showLoading(UpdataCarPhotoAfterActivity.this).show();
        }

        @Override
        protected Boolean doInBackground(Object... voids) {
            try {
                // Walks localImages in ascending slot order, because SparseArray keeps its keys
                // sorted.
                for (int i = 0; i < localImages.size(); i++) {
                    Uri uri = localImages.valueAt(i);
                    if (uploadImages.get(uri) != null) {
                        continue;
                    }
                    // 压缩图片
                    String iamgePath = Uri2Path.getPath(UpdataCarPhotoAfterActivity.this, uri);
                    //获取图片信息但不加载图片到内存
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(iamgePath, options);
                    // Only the bounds were decoded, so this ratio keeps the aspect at a fixed 720
                    // pixel width; a 3000 by 4000 photo gives scale 1.333 and a 720 by 960 target.
                    float scale = (float) options.outHeight / (float) options.outWidth;
                    int width = 720;
                    int height = (int) (width * scale);
                    // The Glide get() call blocks this background thread until the bitmap is
                    // ready, and skipping the memory cache keeps large decodes out of it.
                    Bitmap bitmap = Glide.with(UpdataCarPhotoAfterActivity.this)
                            .load(iamgePath)
                            .asBitmap()
                            .fitCenter()
                            .skipMemoryCache(true)
                            .into(width, height).get();

                    // One cache file is reused for every photo; it is deleted and rewritten each
                    // time, which works because each upload finishes before the next iteration.
                    File tempImageFile = new File(UpdataCarPhotoAfterActivity.this.getCacheDir(), "upload_temp.jpg");
                    tempImageFile.delete();
                    FileOutputStream out = new FileOutputStream(tempImageFile);
                    // JPEG quality 60 trades detail for a smaller upload.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                    out.close();
                    bitmap.recycle();
                    ImageUploadReq upload_image_req = new ImageUploadReq();
                    ImageUploadRsp upload_result = MyApp.getInstance().UploadImageAsync(GetData.requestUrl2(upload_image_req), "car", tempImageFile);
                    // An empty or missing id stops the pass at this photo; ids already stored stay
                    // in uploadImages for the next attempt.
                    if (upload_result != null && !TextUtils.isEmpty(upload_result.ReturnData)) {
                        uploadImages.put(uri, upload_result.ReturnData);
                    } else {
                        return false;
                    }

                }
                // 全部上传成功把图片回传给服务器
                // The list is refilled on each pass, so submitting again sends every id once.
                req.ImageList.clear();
                // Ids are added in slot order, one for each entry in localImages.
                for (int i = 0; i < localImages.size(); i++) {
                    req.ImageList.add(uploadImages.get(localImages.valueAt(i)));
                }
                return true;
            } catch (Exception e) {
            }
            // Any exception, from path lookup, decoding, file I/O or the upload, also ends here as
            // a failed pass.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LoadingTools.dismissLoading();
            // Only a fully successful upload pass sends the submit request. A false result leaves
            // the screen as it is and shows the failed upload.
            if (result) {
                // 提交服务器
                LoadingTools.showLoading(UpdataCarPhotoAfterActivity.this).show();
                // The submit goes through the shared Volley helper; its result goes to
                // dataListener and any error to RequestErrorListener.
                MyApp.getInstance().requestData(this, req, new dataListener(), new RequestErrorListener(UpdataCarPhotoAfterActivity.this));
            } else {
                ToastUtil.Toast(UpdataCarPhotoAfterActivity.this, "上传失败!");
            }
        }
    }

    /**
     * Handles the OkHttp upload started for a picked photo, and holds the compressed file to show
     * once the upload answers.
     */
    class OkHttpcallback implements okhttp3.Callback {
        File file;

        OkHttpcallback(File file) {
            this.file = file;
        }

        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            LoadingTools.dismissLoading();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.Toast(UpdataCarPhotoAfterActivity.this, "上传失败!");
                }
            });
        }

        @Override
        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
            LoadingTools.dismissLoading();
            String res = response.body().string();
            // The parsed id is appended to the submit request's image list after the preview is
            // loaded.
            final ImageUploadRsp rsp = JSON.parseObject(res, ImageUploadRsp.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (photoPosition) {
                        case 1:
                            Glide.with(UpdataCarPhotoAfterActivity.this).load(file).fitCenter().into(before);
                            break;
                        case 2:
                            Glide.with(UpdataCarPhotoAfterActivity.this).load(file).fitCenter().into(after);
                            break;
                        case 3:
                            Glide.with(UpdataCarPhotoAfterActivity.this).load(file).fitCenter().into(right);
                            break;
                        case 4:
                            Glide.with(UpdataCarPhotoAfterActivity.this).load(file).fitCenter().into(left);
                            break;
                        case 5:
                            Glide.with(UpdataCarPhotoAfterActivity.this).load(file).fitCenter().into(in);
                            break;
                        case 6:
                            Glide.with(UpdataCarPhotoAfterActivity.this).load(file).fitCenter().into(brock);
                            break;
                        default:
                            break;
                    }
                    req.ImageList.add(rsp.ReturnData);
                }
            });
        }
    }


    class dataListener implements Response.Listener<SumbitImageAfterUseCarRsp> {

        @Override
        public void onResponse(SumbitImageAfterUseCarRsp response) {
            LoadingTools.dismissLoading();
            if (response.IsOk && response.MsgCode.equals(BaseConstant.requestSucces)) {
                finish();
                Intent goOrderDetails = new Intent(UpdataCarPhotoAfterActivity.this, OrderDetailsActivity.class);
                goOrderDetails.putExtra("OrderNo", getIntent().getStringExtra("OrderNo"));
                startActivity(goOrderDetails);
            }

            // The server message is shown for success and failure alike.
            ToastUtil.Toast(UpdataCarPhotoAfterActivity.this, response.MsgContent);
        }
    }
}
