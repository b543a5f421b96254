/*
 * Lists the members this member has recommended in a paged pull-to-refresh list; tapping the list
 * header opens a share sheet for the member's recommendation link. The loading listener sets
 * pageIndex, then GetRecommendMemberList copies that page, the token and the member ID into the
 * shared request. The response or error listener hands rows to the adapter and stops the refresh
 * spinner when pageIndex is 1, or the load-more footer otherwise. The header tap fetches member
 * home data, builds a web share from the recommend URL with the QR image as thumbnail, and shows
 * it in ShareBottomDialog; share results come back through onActivityResult.
 */
package com.fenvimex.microcar.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.adapter.RecommendAdapter;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.dialog.ShareBottomDialog;
import com.fenvimex.microcar.requestbean.GetMemberHomeDataReq;
import com.fenvimex.microcar.requestbean.GetRecommendMemberListReq;
import com.fenvimex.microcar.responbean.GetMemberHomeDataRsp;
import com.fenvimex.microcar.responbean.GetRecommendMemberListRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.view.RecycleViewDivider;

public class RecommendActivity extends BaseActivity {
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.xRecyclerView)
    XRecyclerView xRecyclerView;
    RecommendAdapter adapter;
    /**
     * Page numbers start at 1; onRefresh resets this to 1 and onLoadMore adds one before
     * requesting. A failed load-more takes that one back, so the same page is asked for again.
     */
    int pageIndex = 1;
    /**
     * One request object is reused for every page; only PageIndex, AppToken and MemberID are
     * rewritten before each send.
     */
    GetRecommendMemberListReq req = new GetRecommendMemberListReq();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        ButterKnife.bind(this);
        title.setText("推荐会员列表");

        // The header is inflated without a parent, and a tap anywhere on it starts the share flow
        // rather than a list action.
        View header = LayoutInflater.from(this).inflate(R.layout.layout_recommend_header, null);
        header.setOnClickListener(new itemClick());
        adapter = new RecommendAdapter();
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        xRecyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));
        xRecyclerView.addHeaderView(header);
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setLoadingListener(new xRecyclerViewLoadingListener());

        // Triggers onRefresh on the listener set above, so the first load goes through the refresh
        // path with pageIndex 1.
        xRecyclerView.refresh();
    }

    @Override
    protected void onDestroy() {
        // Cancels list and home-data requests tagged with this activity, so no listener touches
        // the views after destroy.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    class itemClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            GetMemberHomeData();
        }
    }

    class xRecyclerViewLoadingListener implements XRecyclerView.LoadingListener {

        @Override
        public void onRefresh() {
            pageIndex = 1;
            // A load-more still in flight is dropped, so its reply is not read as page 1.
            MyApp.getInstance().queue.cancelAll(RecommendActivity.this);
            // The cancelled request's reply never arrives, so the footer is closed here; otherwise
            // it would stay in its loading state.
            xRecyclerView.loadMoreComplete();
            GetRecommendMemberList();
        }

        @Override
        public void onLoadMore() {
            pageIndex++;
            GetRecommendMemberList();
        }
    }


    void GetRecommendMemberList() {
        // For example, after page 1 a load-more raises pageIndex to 2, and this sends PageIndex 2.
        req.PageIndex = pageIndex;
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        MyApp.getInstance().requestData(this, req, new reqListener(), new errorListener());
    }

    class reqListener implements Response.Listener<GetRecommendMemberListRsp> {

        @Override
        public void onResponse(GetRecommendMemberListRsp response) {
            if (response.IsOk && response.MsgCode.equals(BaseConstant.requestSucces)) {
                // Only successful replies reach the adapter, together with the page they were
                // asked for.
                adapter.notifyData(response.ReturnData, pageIndex);
                // The item count is checked after the update, so the empty toast appears only when
                // the adapter holds no rows at all.
                if (adapter.getItemCount() == 0) {
                    ToastUtil.Toast(RecommendActivity.this, "暂无数据");
                }
            } else {
                ToastUtil.Toast(RecommendActivity.this, response.MsgContent);
            }

            // Which spinner to stop is chosen by pageIndex: page 1 came from a refresh, any higher
            // page from a load-more.
            if (pageIndex == 1) {
                xRecyclerView.refreshComplete();
            }
            if (pageIndex != 1) {
                xRecyclerView.loadMoreComplete();
                // A failed first page is never stepped back, so pageIndex stays at 1 and a later
                // refresh starts over cleanly.
                if (!response.IsOk || !response.MsgCode.equals(BaseConstant.requestSucces)) pageIndex--;
            }

        }
    }


    class errorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Network-level failures show the generic request_error text, then follow the same
            // spinner and page rules as a failed reply.
            ToastUtil.Toast(RecommendActivity.this, getString(R.string.request_error));
            if (pageIndex == 1) {
                xRecyclerView.refreshComplete();
            }
            if (pageIndex != 1) {
                xRecyclerView.loadMoreComplete();
                pageIndex--;
            }
        }
    }


    @OnClick({R.id.back})
    public void onClick() {
        finish();
    }

    /**
     * The local req shadows the list request field, so the paged request is left untouched.
     */
    void GetMemberHomeData() {
        LoadingTools.showLoading(this).show();
        GetMemberHomeDataReq req = new GetMemberHomeDataReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        MyApp.getInstance().requestData(this, req, new homeListener(), new RequestErrorListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** 分享回调 */
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    class homeListener implements Response.Listener<GetMemberHomeDataRsp> {

        @Override
        public void onResponse(GetMemberHomeDataRsp rsp) {
            LoadingTools.dismissLoading();
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                ShareAction shareAction = new ShareAction(RecommendActivity.this);
                // The shared link is RecommendMemberUrl; the title and description are fixed text,
                // and the thumbnail is loaded from the QR image URL.
                UMWeb web = new UMWeb(rsp.ReturnData.RecommendMemberUrl);
                web.setTitle("Ai租车");//标题
                web.setDescription("会员制免费用车第一平台，共享汽车，强势来袭");
                web.setThumb(new UMImage(RecommendActivity.this, rsp.ReturnData.RecommendMemberQrCodeImage));

                shareAction.withMedia(web);
                ShareBottomDialog RDialog = new ShareBottomDialog(RecommendActivity.this,shareAction);
                RDialog.show();


            } else {

                ToastUtil.Toast(RecommendActivity.this, rsp.MsgContent);
            }
        }
    }

}
