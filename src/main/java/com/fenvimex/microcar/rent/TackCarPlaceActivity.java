/*
 * Lets the user search for a pickup place by typing, using AMap input tips limited to the city
 * stored by GetCityListDao, or 深圳市 when none is stored, and returns the chosen place to the
 * calling screen. Each text change starts an asynchronous tip query. onGetInputtips fills the
 * adapter only when the result code is 1000. Tapping a tip that has coordinates sets RESULT_OK
 * with the address, longitude and latitude as strings and closes the screen.
 */
package com.fenvimex.microcar.rent;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.adapter.TackCarPlaceAdapter;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.db.GetCityListDao;
import com.fenvimex.microcar.view.ClearEditText;

import java.util.List;

public class TackCarPlaceActivity extends BaseActivity implements Inputtips.InputtipsListener {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.tackCar)
    ClearEditText tackCar;
    @BindView(R.id.searchData)
    LinearLayout searchData;
    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.activity_tack_car_place)
    LinearLayout activityTackCarPlace;
    TackCarPlaceAdapter adapter;
    /**
     * Supplies the city name for every tip query; it is read again on each keystroke.
     */
    GetCityListDao cityListDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tack_car_place);
        ButterKnife.bind(this);
        cityListDao = new GetCityListDao(this);
        title.setText("选择取车地点");
        adapter = new TackCarPlaceAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new onItemClick());
        tackCar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Input is trimmed, so blank or whitespace-only text sends no query and leaves the
                // current list shown.
                String newText = s.toString().trim();
                MyApp.getInstance().Log.d(newText);
                if (!TextUtils.isEmpty(newText)) {
                    // Falls back to a fixed city when the stored city is null.
                    InputtipsQuery inputquery = new InputtipsQuery(newText, cityListDao.getCity() != null ? cityListDao.getCity().CityName : "深圳市");
                    // City limit keeps the tips inside the chosen city.
                    inputquery.setCityLimit(true);
                    Inputtips inputTips = new Inputtips(TackCarPlaceActivity.this, inputquery);
                    inputTips.setInputtipsListener(TackCarPlaceActivity.this);
                    // Each keystroke starts its own request; results come back through
                    // onGetInputtips on this activity.
                    inputTips.requestInputtipsAsyn();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick({R.id.back, R.id.searchData})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.searchData:
                break;
        }
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        MyApp.getInstance().Log.d("==>" + rCode);
        MyApp.getInstance().Log.d("tipList==>" + JSON.toJSON(tipList));
        // Any other result code leaves the previous tips in the list.
        if (rCode == 1000) {
            adapter.notifyData(tipList);
        }
    }

    class onItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tip without a point cannot give coordinates, so it is refused with a toast and the
            // screen stays open.
            if (adapter.getItem(position).getPoint() == null) {
                Toast.makeText(TackCarPlaceActivity.this, "该地点范围太大，请选择其它地点", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                // District and name are joined with no separator, for example "南山区" + "科技园"
                // becomes "南山区科技园".
                intent.putExtra("TakeCarAddress", adapter.getItem(position).getDistrict() + adapter.getItem(position).getName());
                // Coordinates are passed as strings, so the receiving screen must parse them back
                // into numbers.
                intent.putExtra("Longitude", String.valueOf(adapter.getItem(position).getPoint().getLongitude()));
                intent.putExtra("Latitude", String.valueOf(adapter.getItem(position).getPoint().getLatitude()));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

}
