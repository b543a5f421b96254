/*
 * Lists discounted cars in a paged, pull-to-refresh XRecyclerView. The single carListReq holds the
 * query state. Refresh resets pageIndex to 1, load-more raises it, and getCarList copies the page,
 * location, return time from the date view and login data into the request before sending it.
 * Returning from FilterActivity with a result, or picking a date, triggers a refresh. Both
 * response paths close whichever loading indicator the current page started.
 */
package com.fenvimex.microcar.rent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.adapter.GetCarListAdapter;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.GetCarListReq;
import com.fenvimex.microcar.responbean.GetCarListRsp;
import com.fenvimex.microcar.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CouponActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.xRecyclerView)
    XRecyclerView xRecyclerView;
    GetCarListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        ButterKnife.bind(this);
        title.setText("今日特惠");
        // carListReq is initialised as a field before onCreate runs, so it can be set here, ahead
        // of the first load.
        carListReq.PreferentialType = 1;

        adapter = new GetCarListAdapter();
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setLoadingListener(new xRecyclerViewLoadingListener());
        // refresh() starts the first load through onRefresh, which sets page 1.
        xRecyclerView.refresh();
    }

    /**
     * One-based page counter. The listeners read its current value to pick which indicator to end
     * and whether to step back.
     */
    private int pageIndex = 1;
    GetCarListReq carListReq = new GetCarListReq();
    class listener implements Response.Listener<GetCarListRsp> {


        @Override
        public void onResponse(GetCarListRsp rsp) {

            if (rsp.IsOk && rsp.MsgCode.equals(BaseConstant.requestSucces)) {
                // The adapter receives the page number along with the rows.
                adapter.notifyData(rsp.ReturnData, pageIndex);
                // Checks the adapter's total count, so an empty extra page only shows "no data"
                // when the whole list is empty.
                if (adapter.getItemCount() == 0) {
                    ToastUtil.Toast(CouponActivity.this, "暂无数据");
                }
            } else {
                ToastUtil.Toast(CouponActivity.this, rsp.MsgContent);
            }
            // The listener ends whichever indicator the current page started, so the list never
            // stays in a loading state. The error path does the same. A rejected load-more steps
            // the page back.
            if (pageIndex == 1)
                xRecyclerView.refreshComplete();
            if (pageIndex != 1) {
                xRecyclerView.loadMoreComplete();
                if (!rsp.IsOk || !rsp.MsgCode.equals(BaseConstant.requestSucces)) pageIndex--;
            }
        }
    }

    class errorListener implements com.android.volley.Response.ErrorListener {


        @Override
        public void onErrorResponse(VolleyError error) {
            ToastUtil.Toast(CouponActivity.this, getString(R.string.request_error));

            // A failed load-more steps the page back, so the next load-more asks for it again.
            if (pageIndex == 1)
                xRecyclerView.refreshComplete();
            if (pageIndex != 1) {
                xRecyclerView.loadMoreComplete();
                pageIndex--;
            }


        }
    }

    class xRecyclerViewLoadingListener implements XRecyclerView.LoadingListener {
        @Override
        public void onRefresh() {
            pageIndex = 1;
            getCarList();

        }

        @Override
        public void onLoadMore() {
            pageIndex = pageIndex + 1;
            getCarList();
        }
    }

    /**
     * Before a date is picked, ReturnCarTime takes whatever text the layout gives the date view.
     * MemberID and AppToken are filled only for a logged-in user; otherwise they keep their
     * earlier values.
     */
    void getCarList() {
        carListReq.PageIndex = pageIndex;
        carListReq.Latitude = MyApp.getInstance().Latitude;
        carListReq.Longitude = MyApp.getInstance().Longitude;
        carListReq.ReturnCarTime = date.getText().toString();
        if (MyApp.getInstance().loginDao.getUser() != null) {
            carListReq.MemberID = MyApp.getInstance().MemberID();
            carListReq.AppToken = MyApp.getInstance().AppToken();
        }
        MyApp.getInstance().requestData(this, carListReq, new listener(), new errorListener());
    }

    /**
     * The same key is used to send the request to FilterActivity and to read it back.
     */
    public static String EXTRASTR="BEAN";
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.shaixuan)
    TextView shaixuan;
    private TimePickerView picker;
    @OnClick({R.id.back, R.id.date, R.id.shaixuan})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.date:
                pickerview(this,picker,date);
                break;
            case R.id.shaixuan:
                Intent intent = new Intent(this,FilterActivity.class);
                // FilterActivity receives the whole current query. Request code 1101 identifies
                // its result in onActivityResult.
                intent.putExtra(EXTRASTR,carListReq);
                startActivityForResult(intent,1101);
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While the picker is showing, the back key closes it instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && picker!=null && picker.isShowing())
        {
            picker.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode== Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 1101:
                    if (data != null)
                    {
                         // The returned request replaces the query, and the refresh restarts from
                         // page 1 with it.
                         carListReq = (GetCarListReq)data.getSerializableExtra(EXTRASTR);
                        xRecyclerView.refresh();
                    }
                    break;
            }
        }
    }
    /**
     * The parameter picker shadows the field, so the field is set explicitly when a new picker is
     * built.
     */
    private void pickerview(Context context, TimePickerView picker, TextView data)
    {
        if (picker == null){
            picker = new TimePickerView(context, TimePickerView.Type.ALL);

            picker.setTime(new Date());

            picker.setCyclic(false);

            picker.setCancelable(true);
            // keep the picker so it is reused and can be dismissed by the back key
            this.picker = picker;
        }
        picker.show();

        // The listener is set again on every show. A pick writes "yyyy-MM-dd HH:mm" text into the
        // date view, for example 2 p.m. as "14:00", then refreshes the list from page 1.
        picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                data.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
                xRecyclerView.refresh();

            }

        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests tagged with this activity, so no listener touches the list after
        // destroy.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }
}
