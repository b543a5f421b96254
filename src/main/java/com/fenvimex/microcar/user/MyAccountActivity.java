/*
 * Shows the wallet: balance, today's income, total income and a paged list of account entries.
 * Pull-to-refresh and load-more from XRecyclerView both call memberAccountList, sharing the
 * 1-based pageIndex. Both reply handlers read pageIndex to decide whether to end the refresh or
 * the load-more, and to step back a page that failed. The last successful response is kept in rsp,
 * and the cash-apply button checks it before opening SubmitCashActivity. Queued requests are
 * cancelled in onDestroy.
 */
package com.fenvimex.microcar.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.adapter.AccountAdapter;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.GetMemberAccountListReq;
import com.fenvimex.microcar.responbean.GetMemberAccountListRsp;
import com.fenvimex.microcar.tools.ToastUtil;

public class MyAccountActivity extends BaseActivity {


    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.Balance)
    TextView Balance;
    @BindView(R.id.times)
    TextView times;
    @BindView(R.id.pay)
    TextView pay;
    @BindView(R.id.cashApply)
    TextView cashApply;
    @BindView(R.id.xRecyclerView)
    XRecyclerView xRecyclerView;
    AccountAdapter adapter;
    /**
     * Page 1 means a refresh; any higher value means a load-more is in flight or has just
     * finished.
     */
    int pageIndex = 1;
    /**
     * Null until a response succeeds, and the cash-apply button relies on that.
     */
    GetMemberAccountListRsp rsp;
    @BindView(R.id.back)
    TextView back;
    /**
     * One request object is reused; memberAccountList overwrites its page, token and member fields
     * before each send.
     */
    GetMemberAccountListReq memberAccountListReq = new GetMemberAccountListReq();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        ButterKnife.bind(this);
        title.setText("我的钱包");
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AccountAdapter();
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setLoadingListener(new xRecyclerViewLoadingListener());
        // Starts the first page load through the same refresh path as pull-to-refresh.
        xRecyclerView.refresh();
    }

    @Override
    protected void onDestroy() {
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    class xRecyclerViewLoadingListener implements XRecyclerView.LoadingListener {

        @Override
        public void onRefresh() {
            pageIndex = 1;
            // A load-more still in flight is dropped, so its reply is not read as page 1.
            MyApp.getInstance().queue.cancelAll(MyAccountActivity.this);
            // Clears the load-more state, because the cancelled request will never reach a handler
            // that would do so.
            xRecyclerView.loadMoreComplete();
            memberAccountList();
        }

        @Override
        public void onLoadMore() {
            // Incremented before the request, so the handlers see the page just asked for. For
            // example, after two load-mores pageIndex is 3. A failed load-more steps it back, so
            // the next one asks for the same page again.
            pageIndex++;
            memberAccountList();
        }
    }

    void memberAccountList() {
        // The request carries the page number current when it is sent; onLoadMore has already
        // advanced it.
        memberAccountListReq.PageIndex = pageIndex;
        memberAccountListReq.AppToken = MyApp.getInstance().AppToken();
        memberAccountListReq.MemberID = MyApp.getInstance().MemberID();
        MyApp.getInstance().requestData(this, memberAccountListReq, new memberListener(), new errorListener());
    }

    class memberListener implements Response.Listener<GetMemberAccountListRsp> {

        @Override
        public void onResponse(GetMemberAccountListRsp response) {
            if (response.IsOk&&response.MsgCode.equals(BaseConstant.requestSucces)) {
                rsp = response;
                Balance.setText(response.ReturnData.Balance);
                times.setText(response.ReturnData.TodayIncome);
                pay.setText(response.ReturnData.TotalIncome);
                adapter.notifyData(response.ReturnData.MemberAccountList, pageIndex);
                // The count is read after the new page is applied, so the empty toast appears only
                // when the whole list has no entries.
                if(adapter.getItemCount()==0){
                    ToastUtil.Toast(MyAccountActivity.this,"暂无数据");
                }
            }else {
                ToastUtil.Toast(MyAccountActivity.this,response.MsgContent);
            }
            // A page-1 reply ends the pull-to-refresh spinner; any later page ends the load-more
            // footer instead.
            if (pageIndex == 1) {
                xRecyclerView.refreshComplete();
            }
            if (pageIndex != 1) {
                xRecyclerView.loadMoreComplete();
                // A reply the server rejects is rolled back like a network error in errorListener.
                if (!response.IsOk || !response.MsgCode.equals(BaseConstant.requestSucces)) pageIndex--;
            }
        }
    }

    class errorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Network failures show a generic message, and then the same page bookkeeping as a
            // server failure.
            ToastUtil.Toast(MyAccountActivity.this,getString(R.string.request_error));
            if (pageIndex == 1) {
                xRecyclerView.refreshComplete();
            }
            if (pageIndex != 1) {
                xRecyclerView.loadMoreComplete();
                pageIndex--;
            }
        }
    }

    @OnClick({R.id.back,R.id.cashApply})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cashApply:
                // No response has succeeded yet, so the balance is unknown and the cash screen is
                // not opened.
                if(rsp==null){
                    ToastUtil.Toast(this,"获取余额失败，请重试");
                    return;
                }
                // The balance is compared as text, so only the exact string "0" blocks; any other
                // value, such as "0.00", goes on to SubmitCashActivity.
                if(rsp.ReturnData.Balance.equals("0")){
                    ToastUtil.Toast(MyAccountActivity.this,"您的余额为0");
                    return;
                }
                startActivity(new Intent(this,SubmitCashActivity.class));
                break;
            default:
                break;
        }
    }
}
