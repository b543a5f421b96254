/*
 * Shows and replaces six document photos for a renter: ID card front and back, driver licence
 * front and back, and a hand-held photo of each. These are carried in a SubmitRenterAuthReq that
 * arrives through the intent. Tapping a slot records its number in photoPosition, asks for camera
 * and storage permission and opens a one-photo picker. The picked image is compressed and
 * uploaded, and the upload callback stores the returned value in the matching request field and
 * previews the local file. Submitting needs all six fields filled, adds the member ID and token,
 * and returns RESULT_OK when the server accepts.
 */
package com.fenvimex.microcar.user;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.nanchen.compresshelper.CompressHelper;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.network.GetData;
import com.fenvimex.microcar.requestbean.ImageUploadReq;
import com.fenvimex.microcar.requestbean.SubmitRenterAuthReq;
import com.fenvimex.microcar.responbean.ImageUploadRsp;
import com.fenvimex.microcar.responbean.SubmitRenterAuthRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.tools.XPermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.Call;
import okhttp3.Response;

public class UpdatePhotoActivity extends BaseActivity {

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
    @BindView(R.id.driveBefore)
    ImageView driveBefore;
    @BindView(R.id.driveAfter)
    ImageView driveAfter;
    @BindView(R.id.hand)
    ImageView hand;
    @BindView(R.id.handDrive)
    ImageView handDrive;
    @BindView(R.id.update)
    TextView update;

    /**
     * Intent extra key. The caller must put a SubmitRenterAuthReq under it, because onCreate uses
     * the object straight away.
     */
    public static String ACTION = "DATA";
    /**
     * Serves both as the source of the initial previews and as the payload that is finally
     * submitted; each successful upload overwrites one of its six image fields.
     */
    SubmitRenterAuthReq submitRenterAuthReq;
    /**
     * Slot codes are 1 ID front, 2 ID back, 3 licence front, 4 licence back, 5 hand-held ID, 6
     * hand-held licence, and -1 means none has been chosen yet. The upload callback reads this
     * value when the response arrives, not when the photo was picked.
     */
    private int photoPosition=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_photo);
        submitRenterAuthReq = (SubmitRenterAuthReq) getIntent().getSerializableExtra(ACTION);
        ButterKnife.bind(this);
        title.setText("上传证件照片");
        // The six existing image values are loaded as previews; an empty field simply shows
        // nothing in its slot.
        Glide.with(this).load(submitRenterAuthReq.IDCardImage_Front).fitCenter().into(before);
        Glide.with(this).load(submitRenterAuthReq.IDCardImage_Back).fitCenter().into(after);
        Glide.with(this).load(submitRenterAuthReq.DriverLicenseImage_Front).fitCenter().into(driveBefore);
        Glide.with(this).load(submitRenterAuthReq.DriverLicenseImage_Back).fitCenter().into(driveAfter);
        Glide.with(this).load(submitRenterAuthReq.IDCardImage_Hand).fitCenter().into(hand);
        Glide.with(this).load(submitRenterAuthReq.DriverLicenseImage_Hand).fitCenter().into(handDrive);
    }

    @Override
    protected void onDestroy() {
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    @OnClick({R.id.back, R.id.before, R.id.after, R.id.update,R.id.driveBefore,R.id.driveAfter,R.id.hand,R.id.handDrive})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.before:
                photoPosition=1;
                photoPicker();
                break;
            case R.id.after:
                photoPosition=2;
                photoPicker();
                break;
            case R.id.update:
                // All six fields must be non-empty. For example, five uploaded photos with the
                // hand-held licence still empty gives the toast and sends nothing.
                if(TextUtils.isEmpty(submitRenterAuthReq.IDCardImage_Front) || TextUtils.isEmpty(submitRenterAuthReq.IDCardImage_Back) || TextUtils.isEmpty(submitRenterAuthReq.DriverLicenseImage_Front) ||TextUtils.isEmpty(submitRenterAuthReq.DriverLicenseImage_Back)||TextUtils.isEmpty(submitRenterAuthReq.IDCardImage_Hand)||TextUtils.isEmpty(submitRenterAuthReq.DriverLicenseImage_Hand)){
                    ToastUtil.Toast(this,"资料未完善，请检查");
                }else {
                    LoadingTools.showLoading(UpdatePhotoActivity.this).show();
                    // Identity fields are filled just before sending, so they come from the
                    // current session rather than from whatever the intent carried.
                    submitRenterAuthReq.MemberID = MyApp.getInstance().MemberID();
                    submitRenterAuthReq.AppToken = MyApp.getInstance().AppToken();
                    MyApp.getInstance().requestData(this, submitRenterAuthReq, new submitRenterAuthListener(), new RequestErrorListener(this));
                }
                break;
            case R.id.driveBefore:
                photoPosition=3;
                photoPicker();
                break;
            case R.id.driveAfter:
                photoPosition=4;
                photoPicker();
                break;
            case R.id.hand:
                photoPosition=5;
                photoPicker();
                break;
            case R.id.handDrive:
                photoPosition=6;
                photoPicker();
                break;
        }
    }

    private void photoPicker() {
        // If permission is denied nothing happens: photoPosition keeps the tapped slot, but no
        // picker opens.
        XPermissionUtils.requestPermissions(UpdatePhotoActivity.this, 1, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                new XPermissionUtils.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // A photo count of 1 is why the result handler only reads index 0 of the
                        // returned list.
                        PhotoPicker.builder()
                                .setPhotoCount(1)
                                .setShowCamera(true)
                                .setShowGif(true)
                                .setPreviewEnabled(true)
                                .start(UpdatePhotoActivity.this, PhotoPicker.REQUEST_CODE);
                    }
                    @Override
                    public void onPermissionDenied() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the slots and previews unchanged.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            if (data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                LoadingTools.showLoading(UpdatePhotoActivity.this).show();
                ImageUploadReq imageUploadReq = new ImageUploadReq();
                File oldFile = new File(photos.get(0));
                // The compressed file is what gets uploaded, and the same file is passed to the
                // callback so the preview shows exactly what was sent.
                File file = CompressHelper.getDefault(this).compressToFile(oldFile);
                // The upload URL is built by GetData.requestUrl2 from an ImageUploadReq that has
                // no fields set.
                MyApp.getInstance().UploadImage(GetData.requestUrl2(imageUploadReq), "auth", file, new OkHttpcallback(file));
            }
        }
    }

    /**
     * OkHttp callbacks can arrive off the main thread, so all toast and view work is posted with
     * runOnUiThread. The file field is kept only to show the preview after a successful upload.
     */
    class OkHttpcallback implements okhttp3.Callback {
        File file;

        OkHttpcallback(File file) {
            this.file = file;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            LoadingTools.dismissLoading();
            MyApp.getInstance().Log.d(e.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UpdatePhotoActivity.this, "上传失败!", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            LoadingTools.dismissLoading();
            // string() reads and consumes the body, so it is read once here, before anything is
            // posted to the UI thread.
            String res = response.body().string();
            ImageUploadRsp parsed = null;
            try {
                parsed = JSON.parseObject(res, ImageUploadRsp.class);
            } catch (RuntimeException e) {
                // A body that is not JSON (an error page) counts as a failed upload.
            }
            final ImageUploadRsp imageUploadRsp = parsed;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A screen the user has left is not touched.
                    if (isDestroyed()) return;
                    // A failed upload leaves the slot and its preview as they were.
                    if (imageUploadRsp == null || !imageUploadRsp.IsOk) {
                        Toast.makeText(UpdatePhotoActivity.this, imageUploadRsp == null ? "上传失败!" : imageUploadRsp.MsgContent, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // On success, ReturnData goes into the request field for the slot that
                    // photoPosition currently names. Picking slot 3 stores it in
                    // DriverLicenseImage_Front and previews the file in driveBefore. A value of -1
                    // or anything outside 1 to 6 changes nothing.
                    switch (photoPosition){
                        case 1:
                            Glide.with(UpdatePhotoActivity.this).load(file).fitCenter().into(before);
                            submitRenterAuthReq.IDCardImage_Front=imageUploadRsp.ReturnData;
                            break;
                        case 2:
                            Glide.with(UpdatePhotoActivity.this).load(file).fitCenter().into(after);
                            submitRenterAuthReq.IDCardImage_Back=imageUploadRsp.ReturnData;
                            break;
                        case 3:
                            Glide.with(UpdatePhotoActivity.this).load(file).fitCenter().into(driveBefore);
                            submitRenterAuthReq.DriverLicenseImage_Front=imageUploadRsp.ReturnData;
                            break;
                        case 4:
                            Glide.with(UpdatePhotoActivity.this).load(file).fitCenter().into(driveAfter);
                            submitRenterAuthReq.DriverLicenseImage_Back=imageUploadRsp.ReturnData;
                            break;
                        case 5:
                            Glide.with(UpdatePhotoActivity.this).load(file).fitCenter().into(hand);
                            submitRenterAuthReq.IDCardImage_Hand=imageUploadRsp.ReturnData;
                            break;
                        case 6:
                            Glide.with(UpdatePhotoActivity.this).load(file).fitCenter().into(handDrive);
                            submitRenterAuthReq.DriverLicenseImage_Hand=imageUploadRsp.ReturnData;
                            break;
                    }
                }
            });
        }
    }

    /**
     * The server message is shown whether the submit succeeds or not. Only IsOk true sets
     * RESULT_OK with an empty intent and closes the screen; otherwise the user stays on it and can
     * try again.
     */
    class submitRenterAuthListener implements com.android.volley.Response.Listener<SubmitRenterAuthRsp> {
        @Override
        public void onResponse(SubmitRenterAuthRsp response) {
            LoadingTools.dismissLoading();
            ToastUtil.Toast(UpdatePhotoActivity.this, response.MsgContent);
            if (response.IsOk) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

}
