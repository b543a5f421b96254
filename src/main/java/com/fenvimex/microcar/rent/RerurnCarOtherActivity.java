/*
 * Lets the renter return the car somewhere other than where it was picked up. It fills one
 * SumbitReturnCarAddressReq step by step. The member's token and id, the order number and the
 * parking number come in from the Intent. A place picked in TackCarPlaceActivity (request 102) and
 * the id of an uploaded photo (request 1) are added later. Taking a photo creates an empty
 * MediaStore entry whose Uri is kept in temp_image across the camera round trip; onActivityResult
 * then compresses that image and uploads it through OkHttpcallback. The submit button sends the
 * request only once a return address is set, and dataListener closes the screen on the success
 * code.
 */
package com.fenvimex.microcar.rent;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.nanchen.compresshelper.CompressHelper;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.network.GetData;
import com.fenvimex.microcar.requestbean.ImageUploadReq;
import com.fenvimex.microcar.requestbean.SumbitReturnCarAddressReq;
import com.fenvimex.microcar.responbean.ImageUploadRsp;
import com.fenvimex.microcar.responbean.SumbitReturnCarAddressRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.tools.Uri2Path;
import com.fenvimex.microcar.tools.XPermissionUtils;
import com.fenvimex.microcar.view.ClearEditText;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

public class RerurnCarOtherActivity extends BaseActivity {
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.num)
    ClearEditText num;
    @BindView(R.id.cancle)
    TextView cancle;
    @BindView(R.id.thisReturn)
    TextView thisReturn;
    @BindView(R.id.pic)
    ImageView pic;
    @BindView(R.id.picLayout)
    FrameLayout picLayout;
    @BindView(R.id.pickAddress)
    LinearLayout pickAddress;
    /**
     * Shared by onCreate, onActivityResult, OkHttpcallback and the submit button. Each of them
     * adds its own fields before the request is sent.
     */
    SumbitReturnCarAddressReq req = new SumbitReturnCarAddressReq();
    private SimpleDateFormat format;
    /**
     * Holds photo Uris keyed by request code; only key 1 is ever used.
     */
    private SparseArray<Uri> localImages;
    /**
     * Uri of the MediaStore row made by takePhoto; the camera writes the picture into it, and
     * onActivityResult reads or deletes it.
     */
    private Uri temp_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rerurn_car_other);
        ButterKnife.bind(this);
        title.setText("异地还车");
        // The quoted 'IMG' is literal text, followed by date and time fields; the result is used
        // as the title of each new MediaStore row.
        format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        localImages = new SparseArray<>();
        // When the system recreated the screen while the camera was open, the pending shot's Uri
        // comes back from the saved state.
        if (savedInstanceState != null) {
            temp_image = savedInstanceState.getParcelable("temp_image");
        }
        num.setText(getIntent().getStringExtra("ET"));
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        req.OrderNo = getIntent().getStringExtra("OrderNo");
        // Marks this request as an other-place return, unlike the same-place path in
        // ReturnCarMapActivity.
        req.ElsePlaceReturn = true;
        // Runtime permissions exist only from API 23 on, so older devices skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            camer();
        }
    }

    /**
     * Asks for camera and storage-read access; a denial closes the screen, and a grant needs no
     * further action.
     */
    private void camer() {
        XPermissionUtils.requestPermissions(this,
                1,
                new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                new XPermissionUtils.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {

                    }

                    @Override
                    public void onPermissionDenied() {
                        RerurnCarOtherActivity.this.finish();
                    }
                });
    }

    /**
     * Back and cancel both just close the screen. The place picker and the camera use request
     * codes 102 and 1, which onActivityResult matches.
     */
    @OnClick({R.id.back, R.id.pickAddress, R.id.picLayout, R.id.cancle, R.id.thisReturn})
    public void onViewClicked(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pickAddress:
                intent = new Intent(this, TackCarPlaceActivity.class);
                startActivityForResult(intent, 102);
                break;
            case R.id.picLayout:
                takePhoto(1);
                break;
            case R.id.cancle:
                finish();
                break;
            case R.id.thisReturn:
                // A place from the picker is required before sending; the photo is not checked
                // here, so EnvironmentImage may still be unset.
                if (TextUtils.isEmpty(req.ReturnAddress)) {
                    Toast.makeText(RerurnCarOtherActivity.this, "请选择地点", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The parking number shown in num (from "ET", or typed here) goes with the request.
                req.ParkingNo = num.getText().toString();
                // The reply goes to dataListener, and a network failure goes to errorListener.
                MyApp.getInstance().requestData(this, req, new dataListener(), new errorListener());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK and CANCELED results are handled; any other result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // A retake first deletes the earlier MediaStore row stored under the same key,
                    // so only the latest photo's row is kept.
                    if (localImages.get(requestCode) != null) {
                        getContentResolver().delete(localImages.get(requestCode), null, null);
                        localImages.remove(requestCode);
                    }
                    localImages.put(requestCode, temp_image);
                    // 将图片显示到ImageView中
                    Glide.with(this).load(localImages.get(1)).fitCenter().into(pic);
                    // The photo is compressed and uploaded; OkHttpcallback puts the returned id in
                    // req.EnvironmentImage.
                    LoadingTools.showLoading(this).show();
                    // Uri2Path turns the content Uri into a file path for CompressHelper; the
                    // compressed copy, not the original, is what gets uploaded.
                    File file = CompressHelper.getDefault(this).compressToFile(new File(Uri2Path.getPath(this, temp_image)));
                    // The callback keeps the compressed file so the preview can switch to it once
                    // the upload answers.
                    MyApp.getInstance().UploadImage(GetData.requestUrl2(new ImageUploadReq()), "car", file, new OkHttpcallback(file));
                    break;
                case 102:
                    if (data != null) {
                        address.setText(data.getStringExtra("TakeCarAddress"));
                        req.ReturnAddress = data.getStringExtra("TakeCarAddress");
                        // The coordinates arrive as strings; Double.parseDouble throws if either
                        // extra is missing or not a number.
                        req.Latitude = Double.parseDouble(data.getStringExtra("Latitude"));
                        req.Longitude = Double.parseDouble(data.getStringExtra("Longitude"));
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled place pick has nothing to clean up. A cancelled camera shot leaves the
            // empty row that takePhoto inserted, and the next line deletes it.
            if (requestCode==102)
                return;
            // 用户点击了取消
            getContentResolver().delete(temp_image, null, null);// 删除照片
        }
    }

    /**
     * Inserts an empty image row titled with the current time and passes its Uri as EXTRA_OUTPUT,
     * so the camera stores the full picture there. The request code comes back in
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

    class dataListener implements com.android.volley.Response.Listener<SumbitReturnCarAddressRsp> {

        @Override
        public void onResponse(SumbitReturnCarAddressRsp response) {
            // Only the success code closes the screen; MsgContent is shown as a toast in both
            // cases.
            if (response.MsgCode.equals(BaseConstant.requestSucces)) {
                finish();
            }
            Toast.makeText(RerurnCarOtherActivity.this, response.MsgContent, Toast.LENGTH_SHORT).show();
        }
    }

    class errorListener implements com.android.volley.Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            ToastUtil.Toast(RerurnCarOtherActivity.this, getString(R.string.request_error));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera Uri so that onCreate can restore it if the screen is rebuilt
        // while the camera is open.
        outState.putParcelable("temp_image", temp_image);
    }

    @Override
    protected void onDestroy() {
        // Cancels Volley requests tagged with this activity, so no listener runs after the screen
        // is gone.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    /**
     * OkHttp calls back off the main thread, so view and field updates are posted with
     * runOnUiThread.
     */
    class OkHttpcallback implements okhttp3.Callback {
        File file;

        OkHttpcallback(File file) {
            this.file = file;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            LoadingTools.dismissLoading();
            RerurnCarOtherActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.Toast(RerurnCarOtherActivity.this, "上传失败!");
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            LoadingTools.dismissLoading();
            // The body can be read only once. fastjson maps it to ImageUploadRsp, whose ReturnData
            // becomes the image id sent with the submit request.
            String res = response.body().string();
            final ImageUploadRsp rsp = JSON.parseObject(res, ImageUploadRsp.class);
            RerurnCarOtherActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(RerurnCarOtherActivity.this).load(file).fitCenter().into(pic);
                    req.EnvironmentImage=rsp.ReturnData;
                }
            });
        }
    }


}
