/*
 * Shows the member's favourite cars in a list that loads one page at a time, with pull-to-refresh
 * and load-more. onCreate wires the adapter and listener and then calls refresh(), so the first
 * page goes through the same onRefresh path as a user refresh. All paging state lives in
 * pageIndex. Both request callbacks read it when a reply arrives, to pick refreshComplete or
 * loadMoreComplete and to undo a failed load-more. Requests tagged with this activity are
 * cancelled on refresh and on destroy, so late replies are not applied.
 */
package com.fenvimex.microcar.user;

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
import com.fenvimex.microcar.adapter.GetFavoriteAdapter;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.GetCarFavoriteListReq;
import com.fenvimex.microcar.responbean.GetCarFavoriteListRsp;
import com.fenvimex.microcar.tools.ToastUtil;

public class CollectionActivity extends BaseActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.xRecyclerView)
    XRecyclerView xRecyclerView;

    GetFavoriteAdapter adapter;

    /**
     * The 1-based page number. Page 1 means the reply belongs to a refresh; any higher value means
     * it belongs to a load-more. It is read at reply time, not send time.
     */
    int pageIndex = 1;

    /**
     * One request object is reused for every page. Each GetCarFavoriteList call rewrites its
     * token, member, page and location fields before sending.
     */
    GetCarFavoriteListReq req = new GetCarFavoriteListReq();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        ButterKnife.bind(this);

        title.setText("我的收藏");

        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GetFavoriteAdapter();
        xRecyclerView.setAdapter(adapter);

        xRecyclerView.setLoadingListener(new xRecyclerViewLoadingListener());
        // Starting through refresh() rather than calling GetCarFavoriteList directly shows the
        // refresh header, which the page-1 reply later closes with refreshComplete.
        xRecyclerView.refresh();
    }

    @Override
    protected void onDestroy() {
        // Drops pending requests tagged with this activity, so their callbacks do not touch views
        // after the screen is gone.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    @OnClick({R.id.back})
    public void onClick() {
        finish();
    }

    /**
     * Token, member ID and coordinates are read from MyApp at the moment of each call, so a
     * refresh picks up any location updated since the last page.
     */
    private void GetCarFavoriteList() {
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        req.PageIndex = pageIndex;
        req.Latitude = MyApp.getInstance().Latitude;
        req.Longitude = MyApp.getInstance().Longitude;

        MyApp.getInstance().requestData(this, req, new listener(), new errorListener());
    }

    class xRecyclerViewLoadingListener implements XRecyclerView.LoadingListener{
        @Override
        public void onRefresh() {
            pageIndex  = 1;
            // A load-more still in flight is dropped, so its reply is not read as page 1.
            MyApp.getInstance().queue.cancelAll(CollectionActivity.this);
            // The cancelled load-more will never call back, so its footer is reset here instead of
            // waiting on loadMoreComplete.
            xRecyclerView.loadMoreComplete();
            GetCarFavoriteList();
        }

        @Override
        public void onLoadMore() {
            // The page number is advanced before the request. A failed load-more rolls it back, so
            // the next attempt asks for the same page again.
            pageIndex++;
            GetCarFavoriteList();
        }
    }

    class listener implements Response.Listener<GetCarFavoriteListRsp> {
        @Override
        public void onResponse(GetCarFavoriteListRsp response) {
            // A reply counts as success only if IsOk is true and MsgCode equals
            // BaseConstant.requestSucces; otherwise the server's MsgContent is toasted. The
            // adapter receives the current page number along with the rows.
            if (response.IsOk && response.MsgCode.equals(BaseConstant.requestSucces)) {
                adapter.notifyData(response.ReturnData,pageIndex);
            } else {
                ToastUtil.Toast(CollectionActivity.this, response.MsgContent);
            }
            // Example: a load-more sent as page 3 takes the second branch. If it returns IsOk
            // false, pageIndex drops back to 2 and the next scroll asks for page 3 again.
            if (pageIndex == 1) {
                xRecyclerView.refreshComplete();
            }
            if (pageIndex != 1) {
                xRecyclerView.loadMoreComplete();
                if (!response.IsOk || !response.MsgCode.equals(BaseConstant.requestSucces)) pageIndex--;
            }
        }
    }

    class errorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Same page split as the success callback. A network failure on page 1 only closes the
            // refresh header, while on page 2 or later it also undoes the increment made in
            // onLoadMore.
            if (pageIndex == 1) {
                xRecyclerView.refreshComplete();
            }
            if (pageIndex != 1) {
                xRecyclerView.loadMoreComplete();
                pageIndex--;
            }
            Toast.makeText(CollectionActivity.this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
        }
    }

}
