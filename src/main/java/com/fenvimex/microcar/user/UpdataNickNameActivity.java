/*
 * Edits the logged-in member's nickname: the field shows the stored nickname as a hint, and
 * confirm rejects empty input, sends an update with the member's ID and token, and on success
 * writes the new name into the local login store and closes.
 */
package com.fenvimex.microcar.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.requestbean.UpdateMemberInfoReq;
import com.fenvimex.microcar.responbean.UpdateMemberInfoRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.view.ClearEditText;

public class UpdataNickNameActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.queding)
    TextView queding;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.nicheng)
    ClearEditText nicheng;
    @BindView(R.id.nicheng_layout)
    LinearLayout nichengLayout;
    @BindView(R.id.rbt)
    TextView rbt;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_updata_nick_name );
        ButterKnife.bind( this );
        title.setText("修改昵称");
        // Shows the current nickname as a hint when a user is stored locally, else an empty hint.
        // Because it is only a hint, the field itself starts blank.
        nicheng.setHint(MyApp.getInstance().loginDao.getUser()!=null ?MyApp.getInstance().loginDao.getUser().NickName:"");
    }

    @Override
    protected void onDestroy()
    {
        // Asks the shared Volley queue to cancel requests tagged with this activity before the
        // screen goes away.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }
    @OnClick({R.id.back, R.id.queding})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.queding:
                // Empty input stops with a toast, and no request is sent.
                if(TextUtils.isEmpty( nicheng.getText() ))
                {
                    ToastUtil.Toast( this,"请输入昵称" );
                    return;
                }
                UpdateMemberInfo();
                break;
        }
    }

    /**
     * 修改昵称
     */
    void UpdateMemberInfo() {
        // The loading indicator is dismissed by UpdateMemberListener.
        LoadingTools.showLoading( this ).show();
        UpdateMemberInfoReq req=new UpdateMemberInfoReq();
        req.MemberID= MyApp.getInstance().MemberID();
        req.AppToken=MyApp.getInstance().AppToken();
        req.NickName=nicheng.getText().toString();
        MyApp.getInstance().requestData(this,req,new UpdateMemberListener(),new RequestErrorListener(this) );
    }
    class UpdateMemberListener implements Response.Listener<UpdateMemberInfoRsp>{
        @Override
        public void onResponse(UpdateMemberInfoRsp response) {
            LoadingTools.dismissLoading();
            if(response.IsOk){
                // The local copy is changed only after the server accepts. It is keyed by the
                // stored user's MemberID and takes the text still in the field, then the screen
                // closes. A rejected update keeps the screen open and toasts the server message.
                MyApp.getInstance().loginDao.updateUserNickNameByID(MyApp.getInstance().loginDao.getUser().MemberID,nicheng.getText().toString());
                finish();
            }else{
                ToastUtil.Toast(UpdataNickNameActivity.this,response.MsgContent);
            }
        }
    }
}
