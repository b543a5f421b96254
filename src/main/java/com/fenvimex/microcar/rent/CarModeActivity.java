/*
 * Lets the user pick one car model of a brand and returns it to the caller. The brand ID arrives
 * in the ID extra, and the model list is requested from the server in onCreate. Tapping a row puts
 * that model under BookCarActivity.CarModel in a RESULT_OK result and finishes. Back finishes
 * without setting a result, and pending requests are cancelled on destroy.
 */
package com.fenvimex.microcar.rent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.requestbean.GetCarModelListReq;
import com.fenvimex.microcar.responbean.GetCarModelListRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.tools.VHUtil;

import java.util.ArrayList;
import java.util.List;

public class CarModeActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.activity_car_mode)
    LinearLayout activityCarMode;
    /**
     * Extra key under which the caller passes the brand ID that filters the model list.
     */
    public static String IDExtra = "ID";


    private String ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_mode);
        ButterKnife.bind(this);
        ID = this.getIntent().getStringExtra(IDExtra);
        title.setText("选择车型");
        GetCarModelList();
    }

    private void GetCarModelList() {
        LoadingTools.showLoading(this).show();
        GetCarModelListReq listReq = new GetCarModelListReq();
        // The brand ID from the extra is sent as BrandID; it is null when the caller leaves the
        // extra out.
        listReq.BrandID = ID;
        listReq.AppToken = MyApp.getInstance().AppToken();
        listReq.MemberID = MyApp.getInstance().MemberID();
        MyApp.getInstance().requestData(CarModeActivity.this, listReq, new GetCarModelListListener(), new RequestErrorListener(CarModeActivity.this));
    }

    private class GetCarModelListListener implements Response.Listener<GetCarModelListRsp> {
        @Override
        public void onResponse(final GetCarModelListRsp response) {
            LoadingTools.dismissLoading();
            // Only IsOk is checked here. On success the adapter and the click handler are both
            // built from the same ReturnData list, so a row's position indexes the model it shows.
            if (response.IsOk) {
                list.setAdapter(new ListAdapter(CarModeActivity.this, response.ReturnData));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                        // The chosen model object itself travels back in the result intent.
                        intent.putExtra(BookCarActivity.CarModel, response.ReturnData.get(position));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            } else {
                ToastUtil.Toast(CarModeActivity.this, response.MsgContent);
            }
        }
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    /**
     * Shows model names by reusing the city list row, with its alpha header always hidden.
     */
    private class ListAdapter extends BaseAdapter {

        private Context context;
        private List<GetCarModelListRsp.ReturnDataBean> list = new ArrayList<>();
        private LayoutInflater inflater;

        public ListAdapter(Context context, List<GetCarModelListRsp.ReturnDataBean> list) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public GetCarModelListRsp.ReturnDataBean getItem(final int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(final int i) {
            // The row position doubles as its ID.
            return i;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {

            // A recycled row is reused, and only a missing one is inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_city_item, null);
            }
            ((TextView) VHUtil.ViewHolder.get(view, R.id.alpha)).setVisibility(View.GONE);
            TextView Name = (TextView) VHUtil.ViewHolder.get(view, R.id.CityName);
            Name.setText(getItem(i).Name);
            return view;
        }
    }
}
