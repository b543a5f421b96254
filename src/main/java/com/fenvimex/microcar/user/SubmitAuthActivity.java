/*
 * Collects a renter's identity and driving-licence details, prefills them from the server when
 * earlier details exist, and hands a filled SubmitRenterAuthReq to UpdatePhotoActivity. On create
 * it requests the member's auth info. A successful reply fills both the form views and the shared
 * request object, including image fields the form never shows. The merchant and licence-type
 * buttons each fetch a list and open a dialog; a choice writes an ID into the request and a name
 * into the view. The next button validates the form, copies the text fields into the request and
 * starts the photo screen for a result, and a RESULT_OK reply closes this screen too.
 */
package com.fenvimex.microcar.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.bigkoo.pickerview.TimePickerView;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.GetDriveTypeListReq;
import com.fenvimex.microcar.requestbean.GetMemberRenterAuthInfoReq;
import com.fenvimex.microcar.requestbean.GetMerchantListReq;
import com.fenvimex.microcar.requestbean.SubmitRenterAuthReq;
import com.fenvimex.microcar.responbean.GetDriveTypeListRsp;
import com.fenvimex.microcar.responbean.GetMemberRenterAuthInfoRsp;
import com.fenvimex.microcar.responbean.GetMerchantListRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.view.ClearEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SubmitAuthActivity extends BaseActivity
{
    /**
     * Request code for the UpdatePhotoActivity launch; onActivityResult only reacts to results
     * that carry it.
     */
    public static final int REQUSET=1;

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.next)
    TextView next;
    @BindView(R.id.Merchan)
    TextView Merchan;
    @BindView(R.id.trueName)
    ClearEditText trueName;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.driveType)
    TextView driveType;
    @BindView(R.id.driveData)
    TextView driveData;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.identity)
    ClearEditText identity;
    @BindView(R.id.driveNum)
    ClearEditText driveNum;

    /**
     * Picker for the licence issue date, built on the first tap and reused after that; onKeyDown
     * also checks it so that Back closes it first.
     */
    private TimePickerView yearPicker;
    /**
     * 创建提交审核实体
     */
    SubmitRenterAuthReq submitRenterAuthReq=new SubmitRenterAuthReq();

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_submit_auth );
        ButterKnife.bind( this );
        // Default title; the auth-info listener replaces it with the edit wording when the reply
        // succeeds.
        title.setText("完善个人资料");
        // Starts the prefill request at once; the loading indicator stays up until the listener
        // dismisses it.
        GetMemberAuth();
    }

    @Override
    protected void onDestroy()
    {
        // Asks the shared Volley queue to cancel requests tagged with this activity before the
        // screen goes away.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    @OnClick({R.id.back, R.id.Merchan,R.id.driveType,R.id.driveData,R.id.next})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.Merchan:
                GetMerchantList();
                break;
            case R.id.driveType:
                getDriveTypeList();
                break;
            case R.id.driveData:
                // The picker is built only once, starts at today's date and does not wrap around
                // at the ends of its range.
                if(yearPicker==null)
                {
                    yearPicker=new TimePickerView( this, TimePickerView.Type.YEAR_MONTH_DAY );
                    yearPicker.setTime(new Date());
                    yearPicker.setCyclic( false );
                    yearPicker.setCancelable(true);
                }
                yearPicker.show();
                // The listener is set again on each tap, after show(). The chosen date is written
                // as a four-digit year, two-digit month and two-digit day joined by hyphens.
                yearPicker.setOnTimeSelectListener( new TimePickerView.OnTimeSelectListener()
                {
                    @Override
                    public void onTimeSelect( Date date )
                    {
                        driveData.setText( new SimpleDateFormat( "yyyy-MM-dd" ).format( date ) );
                    }
                } );
                break;
            case R.id.next:
                // The licence type is checked through CarClass in the request rather than the
                // view, because only a dialog choice or the prefill sets it; the merchant is
                // checked by its shown name. Any empty field stops here with a toast.
                if( TextUtils.isEmpty( Merchan.getText() ) || TextUtils.isEmpty( trueName.getText() ) || TextUtils.isEmpty( identity.getText() ) || TextUtils.isEmpty( submitRenterAuthReq.CarClass ) || TextUtils.isEmpty( driveNum.getText() ) || TextUtils.isEmpty( driveData.getText() )  )
                {
                    ToastUtil.Toast( this,"请填写完整个人资料" );
                    return;
                }
                Intent intent=new Intent( this,UpdatePhotoActivity.class );
                // The text fields are copied only at this point, so edits made after the prefill
                // replace the server values.
                submitRenterAuthReq.Name=trueName.getText().toString();
                submitRenterAuthReq.IDCard=identity.getText().toString();
                submitRenterAuthReq.LicenseNo=driveNum.getText().toString();
                submitRenterAuthReq.IssueDate=driveData.getText().toString();
                intent.putExtra( UpdatePhotoActivity.ACTION, submitRenterAuthReq );
                // Started for a result so that a finished photo step can also close this screen
                // (see onActivityResult).
                startActivityForResult( intent,REQUSET );
                break;
        }
    }


    /**
     * 获取驾照类型列表
     */
    void getDriveTypeList() {
        // The loading indicator shown here is dismissed by getDriveTypeListListener whatever the
        // reply.
        LoadingTools.showLoading( this ).show();
        GetDriveTypeListReq driveTypeListReq=new GetDriveTypeListReq() ;
        MyApp.getInstance().requestData(this,driveTypeListReq,new getDriveTypeListListener(),new RequestErrorListener(this) );
    }
    class getDriveTypeListListener implements Response.Listener<GetDriveTypeListRsp>{
        @Override
        public void onResponse(GetDriveTypeListRsp response) {
            LoadingTools.dismissLoading();
            // Success needs both IsOk and the expected MsgCode; any other reply toasts the server
            // message instead of opening the dialog.
            if(response.IsOk&&response.MsgCode.equals( BaseConstant.requestSucces)){
                dirveTypeChoice(response);
            }else{
                Toast.makeText( SubmitAuthActivity.this,response.MsgContent,Toast.LENGTH_SHORT ).show();
            }
        }
    }

    /**
     * 获取二级商家
     */
    void GetMerchantList() {
        // Same request pattern as the licence types; GetMerchantListListener dismisses the loading
        // indicator.
        LoadingTools.showLoading( this ).show();
        GetMerchantListReq listReq=new GetMerchantListReq();
        MyApp.getInstance().requestData( this,listReq,new GetMerchantListListener(),new RequestErrorListener( this) );
    }

    class GetMerchantListListener implements Response.Listener<GetMerchantListRsp>
    {

        @Override
        public void onResponse( GetMerchantListRsp rsp )
        {
            LoadingTools.dismissLoading();
            // Any other reply only closes the loading indicator and shows no message.
            if(rsp.IsOk&&rsp.MsgCode.equals( BaseConstant.requestSucces ))
            {
                MerchantChoice( rsp );
            }
        }
    }

    /**
     * 二级商家选择
     * @param ls
     */
    void MerchantChoice(final GetMerchantListRsp ls) {
        // Names are listed in ReturnData order, so the dialog index maps straight back to the
        // entry. With three merchants, tapping the second item stores ReturnData.get(1).MerchantID
        // and shows that entry's name.
        if(ls.ReturnData.size()>0){
            String [] str=new String[ls.ReturnData.size()];
            for(int i=0;i<ls.ReturnData.size();i++){
                str[i]=ls.ReturnData.get(i).MerchantName;
            }
            Dialog alertDialog = new AlertDialog.Builder(this).
                    setTitle("二级平台").
                    setItems( str, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitRenterAuthReq.MerchantID=ls.ReturnData.get( which ).MerchantID;
                            Merchan.setText( ls.ReturnData.get(which).MerchantName );
                        }
                    } ).
                    create();
            alertDialog.show();
        }else{
            // An empty list opens no dialog and leaves the current choice unchanged.
            ToastUtil.Toast( this,"暂无数据" );
        }
    }

    /**
     * 驾照类型选择
     * @param ls
     */
    void dirveTypeChoice(final GetDriveTypeListRsp ls) {
        // Same pattern as MerchantChoice. The type's ID goes into CarClass and its Name into the
        // view, so the next check passes only after a choice or a prefill.
        if(ls.ReturnData.size()>0){
            String [] str=new String[ls.ReturnData.size()];
            for(int i=0;i<ls.ReturnData.size();i++){
                str[i]=ls.ReturnData.get(i).Name;
            }
            Dialog alertDialog = new AlertDialog.Builder(this).
                    setTitle("驾照类型").
                    setItems( str, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitRenterAuthReq.CarClass=ls.ReturnData.get( which ).ID;
                            driveType.setText( ls.ReturnData.get(which).Name );
                        }
                    } ).
                    create();
            alertDialog.show();
        }else{
            ToastUtil.Toast( this,"暂无数据" );
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // Only the photo screen's OK result closes this form; any other result returns the user
        // here with the fields intact.
        if(requestCode==REQUSET&&resultCode==Activity.RESULT_OK)
        {
            finish();
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Back first closes an open date picker and consumes the key; otherwise the default
        // handling runs.
        if( keyCode == KeyEvent.KEYCODE_BACK && yearPicker!=null && yearPicker.isShowing())
        {
            yearPicker.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取个人认证信息
     */
    void GetMemberAuth() {
        LoadingTools.showLoading( this ).show();
        GetMemberRenterAuthInfoReq req=new GetMemberRenterAuthInfoReq();
        // The token and member ID identify whose auth info to load.
        req.AppToken=MyApp.getInstance().AppToken();
        req.MemberID=MyApp.getInstance().MemberID();
        MyApp.getInstance().requestData( this,req,new GetMemberRenterAuthInfoListener(),new RequestErrorListener( this) );
    }

    class GetMemberRenterAuthInfoListener implements Response.Listener<GetMemberRenterAuthInfoRsp>
    {

        @Override
        public void onResponse( GetMemberRenterAuthInfoRsp rsp )
        {
            LoadingTools.dismissLoading();
            // A successful reply means details already exist. The title switches to the edit
            // wording, and both the views and the request are filled.
            if(rsp.IsOk&&rsp.MsgCode.equals( BaseConstant.requestSucces ))
            {
                title.setText("修改个人资料");
                trueName.setText( rsp.ReturnData.Name );
                identity.setText( rsp.ReturnData.IDCard );
                Merchan.setText( rsp.ReturnData.MerchantName );
                driveType.setText( rsp.ReturnData.CarClassName );
                driveNum.setText( rsp.ReturnData.LicenseNo );
                driveData.setText( rsp.ReturnData.IssueDate );

                submitRenterAuthReq.Name=rsp.ReturnData.Name;
                submitRenterAuthReq.IDCard=rsp.ReturnData.IDCard;
                // The image fields have no views on this screen; setting them in the request makes
                // them travel with the extra to UpdatePhotoActivity.
                submitRenterAuthReq.IDCardImage_Front=rsp.ReturnData.IDCardImage_Front;
                submitRenterAuthReq.IDCardImage_Back=rsp.ReturnData.IDCardImage_Back;
                submitRenterAuthReq.IDCardImage_Hand=rsp.ReturnData.IDCardImage_Hand;
                submitRenterAuthReq.IssueDate=rsp.ReturnData.IssueDate;
                submitRenterAuthReq.CarClass=rsp.ReturnData.CarClass;
                submitRenterAuthReq.LicenseNo=rsp.ReturnData.LicenseNo;
                submitRenterAuthReq.DriverLicenseImage_Front=rsp.ReturnData.DriverLicenseImage_Front;
                submitRenterAuthReq.DriverLicenseImage_Back=rsp.ReturnData.DriverLicenseImage_Back;
                submitRenterAuthReq.DriverLicenseImage_Hand=rsp.ReturnData.DriverLicenseImage_Hand;

                // MerchantID is set here as well, because the next check only looks at the shown
                // merchant name.
                submitRenterAuthReq.MerchantID=rsp.ReturnData.MerchantID;
            }
            else
            {
                // On failure the form stays blank under the default title.
                ToastUtil.Toast( SubmitAuthActivity.this,rsp.MsgContent );
            }
        }
    }
}
