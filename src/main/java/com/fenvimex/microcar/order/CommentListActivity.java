/*
 * Lists the member's own reviews page by page in a pull-to-refresh list. One request object is
 * built once and reused, and only its page number is changed before each send. Pull-to-refresh
 * resets to page 1 and load-more moves one page forward. The success handler and the error handler
 * both read the shared page counter to decide whether to end a refresh or a load-more, and they
 * roll it back when a later page fails.
 */
package com.fenvimex.microcar.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.adapter.CommentAdapter;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.GetMemberCommentListReq;
import com.fenvimex.microcar.responbean.GetMemberCommentListRsp;
import com.fenvimex.microcar.tools.ToastUtil;

public class CommentListActivity extends BaseActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.xRecyclerView)
    XRecyclerView xRecyclerView;

    CommentAdapter adapter;
    GetMemberCommentListReq req;
    /**
     * Page being requested or last loaded. It starts at 1, and the handlers treat 1 as a refresh
     * and any higher value as a load-more.
     */
    int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        ButterKnife.bind(this);

        title.setText("我的评价");
        req = new GetMemberCommentListReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();

        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommentAdapter();
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setLoadingListener(new xRecyclerViewLoadingListener());
        // Starts the first page load through the loading listener set just above.
        xRecyclerView.refresh();
    }


    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }

    class xRecyclerViewLoadingListener implements XRecyclerView.LoadingListener {

        @Override
        public void onRefresh() {
            pageIndex = 1;
            // A load-more still in flight is dropped, so its reply is not read as page 1.
            MyApp.getInstance().queue.cancelAll(CommentListActivity.this);
            // Clears any load-more state left by the cancelled request, since no reply will come
            // to close it.
            xRecyclerView.loadMoreComplete();
            GetMemberCommentList();
        }

        @Override
        public void onLoadMore() {
            // Advances to the next page. The response handlers read this same field to choose
            // which completion call to make, and step it back when the page fails to load.
            pageIndex = ++pageIndex;
            GetMemberCommentList();
        }
    }

    private void GetMemberCommentList(){
        req.PageIndex=pageIndex;
        MyApp.getInstance().requestData(this,req,new listener(),new errorListener());
    }

    class listener implements Response.Listener<GetMemberCommentListRsp>{

        @Override
        public void onResponse(GetMemberCommentListRsp response) {
            if(response.IsOk&&response.MsgCode.equals(BaseConstant.requestSucces)){
                // The adapter receives the page number together with the rows. The empty toast
                // checks the adapter's total count, so it appears only when nothing is shown after
                // this reply.
                adapter.notifyData(response.ReturnData,pageIndex);
                if(adapter.getItemCount()==0){
                    ToastUtil.Toast(CommentListActivity.this,"暂无数据");
                }
            }else{
                ToastUtil.Toast(CommentListActivity.this,response.MsgContent);
            }
            if (pageIndex == 1) {
                xRecyclerView.refreshComplete();
            }
            if (pageIndex != 1) {
                xRecyclerView.loadMoreComplete();
                // Example: a failed load of page 3 steps the counter back to 2, so the next
                // load-more asks for page 3 again. A failed page 1 needs no step back.
                if (!response.IsOk || !response.MsgCode.equals(BaseConstant.requestSucces)) pageIndex--;
            }
        }
    }

    class errorListener implements Response.ErrorListener{

        @Override
        public void onErrorResponse(VolleyError error) {
            // Same page logic as the success handler, except that every network error on a later
            // page rolls the counter back.
            if (pageIndex == 1) {
                xRecyclerView.refreshComplete();
            }
            if (pageIndex != 1) {
                xRecyclerView.loadMoreComplete();
                pageIndex--;
            }
            // The error toast is shown for every network error, whichever page was loading.
            Toast.makeText(CommentListActivity.this,getString(R.string.request_error),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }
}
