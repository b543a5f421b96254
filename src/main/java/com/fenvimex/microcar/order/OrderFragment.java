/*
 * Shows the member's orders in a paged pull-to-refresh list inside a fragment. Each time the
 * fragment resumes with a logged-in user it triggers a refresh, which resets to page 1, and
 * load-more moves one page forward. Every request is built fresh from the app token, the member ID
 * and the current page. The success and error handlers read the shared page counter to end the
 * right loading state and roll it back when a later page fails.
 */
package com.fenvimex.microcar.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.adapter.OrderAdapter;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.base.BaseFragment;
import com.fenvimex.microcar.requestbean.GetCarOrderListReq;
import com.fenvimex.microcar.responbean.GetCarOrderListRsp;
import com.fenvimex.microcar.tools.ToastUtil;

public class OrderFragment extends BaseFragment {


    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.xRecyclerView)
    XRecyclerView xRecyclerView;
    private OrderAdapter orderAdapter;
    /**
     * Page being requested or last loaded. 1 means a refresh and any higher value means a
     * load-more.
     */
    private int PageIndex = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        ButterKnife.bind(this, view);
        title.setText("我的订单");
        initView();
        return view;
    }


    void GetCarOrderList() {
        GetCarOrderListReq req = new GetCarOrderListReq();
        req.AppToken = MyApp.getInstance().AppToken();
        req.MemberID = MyApp.getInstance().MemberID();
        // The status filter is fixed at 0 for every request from this list.
        req.OrderStatus = 0;
        req.PageIndex = PageIndex;
        MyApp.getInstance().requestData(this, req, new GetCarOrderListListener(), new GetCarOrderListError());
    }

    class GetCarOrderListError implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (PageIndex == 1) {
                xRecyclerView.refreshComplete();
            }
            if (PageIndex != 1) {
                xRecyclerView.loadMoreComplete();
                PageIndex--;
            }
            // getString needs the fragment to be attached to its activity, so the toast is skipped
            // when a late error arrives after detachment. The page rollback above still runs.
            if (isAdded()) {
                ToastUtil.Toast(activity, getString(R.string.request_error));
            }
        }
    }

    class GetCarOrderListListener implements Response.Listener<GetCarOrderListRsp> {

        @Override
        public void onResponse(GetCarOrderListRsp rsp) {
            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                // The adapter receives the page number together with the rows.
                orderAdapter.notifyData(rsp.ReturnData, PageIndex);
            } else {
                ToastUtil.Toast(activity, rsp.MsgContent);
            }
            if (PageIndex == 1) {
                xRecyclerView.refreshComplete();
            }
            if (PageIndex != 1) {
                xRecyclerView.loadMoreComplete();
                // Example: if page 2 fails, the counter returns to 1 and the next load-more asks
                // for page 2 again.
                if (!rsp.IsOk || !rsp.MsgCode.equals(BaseConstant.requestSucces)) PageIndex--;
            }
        }
    }

    private void initView() {
        xRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        orderAdapter = new OrderAdapter();
        xRecyclerView.setAdapter(orderAdapter);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                PageIndex = 1;
                // A load-more still in flight is dropped, so its reply is not read as page 1.
                MyApp.getInstance().queue.cancelAll(OrderFragment.this);
                xRecyclerView.loadMoreComplete();
                GetCarOrderList();
            }

            @Override
            public void onLoadMore() {
                // Moves to the next page. Both handlers read this same field to choose the
                // completion call, and step it back when the page fails to load.
                PageIndex = ++PageIndex;
                GetCarOrderList();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when a user is logged in. It reloads page 1 on every resume, for example on
        // returning from an order screen.
        if (MyApp.getInstance().loginDao.getUser() != null) {
            xRecyclerView.refresh();
        }
    }


    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this fragment when its view goes away, because both
        // listeners use xRecyclerView, which belongs to that view.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroyView();
    }
}
