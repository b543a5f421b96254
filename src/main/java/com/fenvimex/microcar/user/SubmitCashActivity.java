/*
 * Lets a member request a cash withdrawal to a bank account. On create it fetches the withdrawable
 * balance. A successful reply is kept in getMemberAccountBalanceRsp, reveals the withdraw-all row
 * and shows the limit. The bank picker loads a bank list into a dialog, and a choice stores the
 * bank ID in the shared SubmitCashApplyReq and the bank name in the view. Submit checks the
 * fields, copies them together with the member's token and ID into that request, sends it and
 * toasts the server message on the reply.
 */
package com.fenvimex.microcar.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.GetBankListReq;
import com.fenvimex.microcar.requestbean.GetMemberAccountBalanceReq;
import com.fenvimex.microcar.requestbean.SubmitCashApplyReq;
import com.fenvimex.microcar.responbean.GetBankListRsp;
import com.fenvimex.microcar.responbean.GetMemberAccountBalanceRsp;
import com.fenvimex.microcar.responbean.SubmitCashApplyRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.view.ClearEditText;

public class SubmitCashActivity extends BaseActivity
{

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.submit)
    TextView submit;
    @BindView(R.id.BankType)
    TextView BankType;
    @BindView(R.id.cash)
    TextView cash;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.BankNo)
    ClearEditText BankNo;
    @BindView(R.id.RealName)
    ClearEditText RealName;
    @BindView(R.id.ApplyMoney)
    ClearEditText ApplyMoney;
    @BindView(R.id.allCash)
    TextView allCash;
    @BindView(R.id.allCashLayout)
    LinearLayout allCashLayout;


    /**
     * Last successful balance reply. It stays null until that reply arrives, or for good if the
     * request fails, and the withdraw-all button checks for this.
     */
    GetMemberAccountBalanceRsp getMemberAccountBalanceRsp;

    /**
     * Request object reused for every submit. The dialog sets BankType, and the other fields are
     * set just before sending.
     */
    SubmitCashApplyReq submitCash=new SubmitCashApplyReq();

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_submit_cash );
        ButterKnife.bind( this );
        title.setText("提现");
        GetMemberAccountBalance();
    }

    @Override
    protected void onDestroy()
    {
        // Asks the shared Volley queue to cancel requests tagged with this activity before the
        // screen goes away.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }
    @OnClick({R.id.back, R.id.submit,R.id.BankType,R.id.allCash})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // The bank is checked through submitCash.BankType, which only a dialog choice
                // sets; the shown bank name is not checked.
                if( TextUtils.isEmpty( BankNo.getText() ) || TextUtils.isEmpty( submitCash.BankType ) || TextUtils.isEmpty( RealName.getText() ) || TextUtils.isEmpty( ApplyMoney.getText() )  )
                {
                    ToastUtil.Toast( this,"请填写完信息" );
                    return;
                }
                // The loading indicator is dismissed by SubmitCashApplyListener.
                LoadingTools.showLoading( this ).show();
                submitCash.AppToken=MyApp.getInstance().AppToken();
                submitCash.MemberID=MyApp.getInstance().MemberID();
                submitCash.BankNo=BankNo.getText().toString();
                submitCash.RealName=RealName.getText().toString();
                submitCash.ApplyMoney=ApplyMoney.getText().toString();
                MyApp.getInstance().requestData( this,submitCash,new SubmitCashApplyListener(),new RequestErrorListener( this) );
                break;
            case R.id.BankType:
                getBankList();
                break;
            case R.id.allCash:
                // Withdraw-all needs the stored balance reply.
                if(getMemberAccountBalanceRsp==null)
                {
                    ToastUtil.Toast( this,"获取可提现金额出错" );
                    return;
                }
                // ReturnData holds the balance as a string. Only the exact string "0" counts as no
                // balance here; anything else is copied as it is into the amount field, so "120.5"
                // puts 120.5 in the field.
                if(getMemberAccountBalanceRsp.ReturnData.equals( "0" ))
                {
                    ToastUtil.Toast( this,"您当前没有余额可提现" );
                    return;
                }
                ApplyMoney.setText( getMemberAccountBalanceRsp.ReturnData );
                break;
        }
    }

    class SubmitCashApplyListener implements Response.Listener<SubmitCashApplyRsp>
    {
        @Override
        public void onResponse( SubmitCashApplyRsp response )
        {
            LoadingTools.dismissLoading();
            if(response.IsOk&&response.MsgCode.equals( BaseConstant.requestSucces ))
            {

            }
            // The server message is toasted on every reply, and the screen stays open either way.
            ToastUtil.Toast( SubmitCashActivity.this,response.MsgContent );
        }
    }

    void GetMemberAccountBalance()
    {
        LoadingTools.showLoading( this ).show();
        GetMemberAccountBalanceReq req=new GetMemberAccountBalanceReq();
        req.AppToken=MyApp.getInstance().AppToken();
        req.MemberID=MyApp.getInstance().MemberID();
        MyApp.getInstance().requestData( this,req,new GetMemberAccountBalanceListener(),new RequestErrorListener( this) );
    }

    class GetMemberAccountBalanceListener implements Response.Listener<GetMemberAccountBalanceRsp>
    {

        @Override
        public void onResponse( GetMemberAccountBalanceRsp response )
        {
            LoadingTools.dismissLoading();
            if(response.IsOk&&response.MsgCode.equals( BaseConstant.requestSucces ))
            {
                getMemberAccountBalanceRsp=response;
                // The withdraw-all row becomes visible only once a balance is known.
                allCashLayout.setVisibility( View.VISIBLE );
                cash.setText( "您当前最多可提现"+getMemberAccountBalanceRsp.ReturnData+"元。" );
            }
            else
            {
                ToastUtil.Toast( SubmitCashActivity.this,response.MsgContent );
            }
        }
    }

    void getBankList() {
        LoadingTools.showLoading( this ).show();
        GetBankListReq req=new GetBankListReq();
        MyApp.getInstance().requestData(this,req,new getBankListListener(),new RequestErrorListener(this) );
    }
    class getBankListListener implements Response.Listener<GetBankListRsp>{
        @Override
        public void onResponse(GetBankListRsp response) {
            LoadingTools.dismissLoading();
            // Only IsOk is checked here; a failed reply closes the loading indicator and shows
            // nothing.
            if(response.IsOk){
                BankTypeChoice(response);
            }
        }
    }

    /**
     * 银行选择
     * @param ls
     */
    void BankTypeChoice(final GetBankListRsp ls) {
        // Names follow ReturnData order, so the dialog index picks the matching bank ID. An empty
        // list only toasts and opens no dialog.
        if(ls.ReturnData.size()>0){
            String [] str=new String[ls.ReturnData.size()];
            for(int i=0;i<ls.ReturnData.size();i++){
                str[i]=ls.ReturnData.get(i).Name;
            }
            Dialog alertDialog = new AlertDialog.Builder(this).
                    setTitle("所属银行").
                    setItems( str, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitCash.BankType=ls.ReturnData.get( which ).ID;
                            BankType.setText( ls.ReturnData.get(which).Name );
                        }
                    } ).
                    create();
            alertDialog.show();
        }else{
            ToastUtil.Toast( this,"暂无数据" );
        }
    }
}
