/*
 * Shows the stored user's avatar and nickname, with links to the nickname, password and
 * verification screens. An avatar change runs as a chain: a permission request, then the photo
 * picker, then image compression and an OkHttp upload. A successful upload's returned URL is sent
 * in an UpdateMemberInfoReq, and when the server accepts it the URL is written into the local user
 * record. The activity registers with ObserverManager, and every observerUpData call reloads the
 * avatar and nickname from the stored user. It removes itself from the manager and cancels its
 * Volley requests in onDestroy.
 */
package com.fenvimex.microcar.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nanchen.compresshelper.CompressHelper;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.network.GetData;
import com.fenvimex.microcar.observer.ObserverListener;
import com.fenvimex.microcar.observer.ObserverManager;
import com.fenvimex.microcar.requestbean.ImageUploadReq;
import com.fenvimex.microcar.requestbean.UpdateMemberInfoReq;
import com.fenvimex.microcar.responbean.ImageUploadRsp;
import com.fenvimex.microcar.responbean.UpdateMemberInfoRsp;
import com.fenvimex.microcar.tools.GlideCircleTransform;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.tools.XPermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.Call;

public class MyDataActivity extends BaseActivity implements ObserverListener {


    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.headerImg)
    ImageView headerImg;
    @BindView(R.id.header_layout)
    LinearLayout headerLayout;
    @BindView(R.id.nicheng)
    TextView nicheng;
    @BindView(R.id.nicheng_layout)
    LinearLayout nichengLayout;
    @BindView(R.id.updata_pwd_layout)
    LinearLayout updataPwdLayout;
    @BindView(R.id.updata_renzheng_layout)
    LinearLayout updataRenzhengLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data);
        ButterKnife.bind(this);
        title.setText("我的资料");
        // Added before the first updataLogin and removed again in onDestroy.
        ObserverManager.getInstance().add(this);
        updataLogin();
    }

    @Override
    protected void onDestroy() {
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
        ObserverManager.getInstance().remove(this);
    }

    @OnClick({R.id.back, R.id.header_layout, R.id.nicheng_layout, R.id.updata_pwd_layout, R.id.updata_renzheng_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.header_layout:
                photoPicker();
                break;
            case R.id.nicheng_layout:
                startActivity(new Intent(MyDataActivity.this, UpdataNickNameActivity.class));
                break;
            case R.id.updata_pwd_layout:
                startActivity(new Intent(MyDataActivity.this, UpdataPwdActivity.class));
                break;
            case R.id.updata_renzheng_layout:
                startActivity(new Intent(MyDataActivity.this, SubmitAuthActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void observerUpData() {
        // Re-reads the stored user rather than using any passed data, so the view shows whatever
        // is stored at the time of the notification.
        updataLogin();
    }

    private void photoPicker() {
        // Camera and storage read permission are requested together under request code 1; if they
        // are denied, nothing happens and the avatar stays as it is.
        XPermissionUtils.requestPermissions(MyDataActivity.this, 1, new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"}, new XPermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                // Allows one photo, with a camera tile, GIFs and a preview; the choice comes back
                // to onActivityResult under PhotoPicker.REQUEST_CODE.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(true)
                        .setPreviewEnabled(true)
                        .start(MyDataActivity.this, PhotoPicker.REQUEST_CODE);
            }

            @Override
            public void onPermissionDenied() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another result code falls through without any upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PhotoPicker.REQUEST_CODE:
                    if (data == null) return;
                    // With the photo count set to 1, only the first path, at index 0, is read.
                    ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    LoadingTools.showLoading(MyDataActivity.this).show();
                    ImageUploadReq req = new ImageUploadReq();
                    File oldFile = new File(photos.get(0));
                    // The upload sends a compressed copy, not the file the user picked.
                    File file = CompressHelper.getDefault(this).compressToFile(oldFile);
                    // The upload goes through OkHttp rather than the Volley queue, so its
                    // callbacks run on a background thread and UI work is posted with
                    // runOnUiThread.
                    MyApp.getInstance().UploadImage(GetData.requestUrl2(req), "member", file, new uploadCallBack());
                    break;
            }
        }
    }

    class uploadCallBack implements okhttp3.Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            LoadingTools.dismissLoading();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.Toast(MyDataActivity.this, "上传失败!");
                }
            });
        }

        @Override
        public void onResponse(Call call, okhttp3.Response response) throws IOException {
            LoadingTools.dismissLoading();
            // The body is read into a string once here, on the callback thread, before any
            // parsing.
            String res = response.body().string();
            ImageUploadRsp parsed = null;
            try {
                parsed = JSON.parseObject(res, ImageUploadRsp.class);
            } catch (RuntimeException e) {
                // A body that is not JSON (an error page) counts as a failed upload.
            }
            // A final copy so the Runnable below can read the parse result.
            final ImageUploadRsp rsp = parsed;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A screen the user has left starts no second step.
                    if (isDestroyed()) return;
                    if (rsp == null || !rsp.IsOk) {
                        ToastUtil.Toast(MyDataActivity.this, rsp == null ? "上传失败!" : rsp.MsgContent);
                        return;
                    }
                    // Second step of the avatar change. A successful upload returns the image URL
                    // in ReturnData, which is then saved as the member's avatar.
                    UpdateMemberInfo(rsp.ReturnData);
                }
            });
        }
    }

    void UpdateMemberInfo(String imgUrl) {
        LoadingTools.showLoading(this).show();
        UpdateMemberInfoReq req = new UpdateMemberInfoReq();
        req.MemberID = MyApp.getInstance().MemberID();
        req.AppToken = MyApp.getInstance().AppToken();
        req.Avatar = imgUrl;
        // Only Avatar carries a value in this request; NickName is sent as an empty string.
        req.NickName = "";
        // The listener keeps imgUrl so that, on success, the same URL can be written into the
        // local record.
        MyApp.getInstance().requestData(this, req, new UpdateMemberListener(imgUrl), new RequestErrorListener(this));
    }

    class UpdateMemberListener implements Response.Listener<UpdateMemberInfoRsp> {
        String imgUrl;

        UpdateMemberListener(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        @Override
        public void onResponse(UpdateMemberInfoRsp response) {
            LoadingTools.dismissLoading();
            if (response.IsOk) {
                // The local avatar changes only after the server has accepted the update; on
                // failure the server's MsgContent is shown and the stored record is left
                // untouched.
                MyApp.getInstance().loginDao.updateUserAvatarByID(MyApp.getInstance().loginDao.getUser().MemberID, imgUrl);
            } else {
                ToastUtil.Toast(MyDataActivity.this, response.MsgContent);
            }
        }
    }

    private void updataLogin() {
        // Requires a stored user, since getUser() is dereferenced directly. The avatar is cropped
        // to a circle and cached on disk, with the default header image shown as a placeholder.
        Glide.with(this)
                .load(MyApp.getInstance().loginDao.getUser().Avatar)
                .transform(new GlideCircleTransform(this))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .placeholder(R.drawable.user_header_default)
                .into(headerImg);
        nicheng.setText(MyApp.getInstance().loginDao.getUser().NickName);
    }
}
