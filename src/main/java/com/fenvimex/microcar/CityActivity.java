/*
 * Lets the user pick a city from a list fetched from the server, with a located-city row, a
 * hot-city grid, an alphabetical list with a letter sidebar, and a text search over the same data.
 * onCreate binds the views, requests the city list and starts AMap location updates. The list
 * response goes through initCity into ListAdapter, which also rebuilds the shared alphaIndexer
 * that LetterListViewListener uses to jump. Location callbacks store the last fix in locattion and
 * redraw the header row, whose CityName view the adapter hands back to the activity. Choosing a
 * city in any of the views passes its bean to GetCityListDao.createOrUpdateCity.
 */
package com.fenvimex.microcar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Response;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.db.GetCityListDao;
import com.fenvimex.microcar.requestbean.GetCityListReq;
import com.fenvimex.microcar.responbean.GetCityListRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.tools.VHUtil;
import com.fenvimex.microcar.tools.XPermissionUtils;
import com.fenvimex.microcar.view.ClearEditText;
import com.fenvimex.microcar.view.LetterListView;
import com.fenvimex.microcar.view.MyGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class CityActivity extends BaseActivity implements AMapLocationListener {
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    /**
     * Maps each section label from getAlpha to the first adapter position carrying that label. It
     * is rebuilt by ListAdapter.notifyData and read by the letter sidebar, and it stays null until
     * the first list arrives.
     */
    private HashMap<String, Integer> alphaIndexer;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.searchCity)
    ClearEditText searchCity;
    @BindView(R.id.listCity)
    ListView listCity;
    @BindView(R.id.letterList)
    LetterListView letterList;
    @BindView(R.id.searchResult)
    ListView searchResult;
    /**
     * Not bound by ButterKnife: ListAdapter.getView assigns it when the location row is inflated,
     * so it is null until that row has been drawn, which is why onLocationChanged checks it.
     */
    TextView CityName;
    @BindView(R.id.noResult)
    TextView noResult;
    /**
     * Last successful location fix, or null before one arrives; both the location row's text and
     * its click handler branch on it.
     */
    AMapLocation locattion;
    ListAdapter adapter;
    ResultListAdapter resultAdapter;
    /**
     * Server cities without the three header rows; this is the list getResultCityList searches.
     */
    List<GetCityListRsp.CityReturnDataBean> cityList = new ArrayList<>();

    boolean boo;
    GetCityListDao cityListDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        ButterKnife.bind(this);
        // When the "Boo" extra is true, the back button opens MainActivity before finishing.
        boo = getIntent().getBooleanExtra("Boo", false);
        cityListDao = new GetCityListDao(this);
        adapter = new ListAdapter(this);
        listCity.setAdapter(adapter);
        GetCityList();
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Continuous mode with a 1000 ms interval, so onLocationChanged keeps firing until
        // onDestroy destroys the client.
        locationOption.setInterval(1000);
        locationOption.setOnceLocation(false);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
        resultAdapter = new ResultListAdapter(this);
        searchResult.setAdapter(resultAdapter);
        searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions map straight into resultAdapter, which holds only the filtered cities
                // and no header rows.
                cityListDao.createOrUpdateCity(resultAdapter.getItem(position));
            }
        });
        searchCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text restores the indexed list and sidebar; any other text hides both and
                // shows the filtered results instead.
                if (TextUtils.isEmpty(s)) {
                    letterList.setVisibility(View.VISIBLE);
                    listCity.setVisibility(View.VISIBLE);
                    searchResult.setVisibility(View.GONE);
                    noResult.setVisibility(View.GONE);
                } else {
                    letterList.setVisibility(View.GONE);
                    listCity.setVisibility(View.GONE);
                    searchResult.setVisibility(View.VISIBLE);
                    getResultCityList(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runtime permissions exist only from API 23 on. Both callbacks are empty, so location
        // updates were started above whatever the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            location();
        }
    }

    private void location() {
        //权限申请
        XPermissionUtils.requestPermissions(this, 1, new String[]{Manifest.permission.LOCATION_HARDWARE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,}, new XPermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied() {
            }
        });
    }

    /**
     * A city matches if its name contains the text (case-sensitive) or its Spell contains it
     * ignoring case, so "bei" matches a Spell of "Beijing". Before the list has loaded cityList is
     * empty and noResult appears. Results are ordered with the same comparator as the main list.
     */
    void getResultCityList(String str) {
        List<GetCityListRsp.CityReturnDataBean> list = new ArrayList<>();
        for (GetCityListRsp.CityReturnDataBean returnDataBean : cityList) {
            if (returnDataBean.CityName.contains(str) || returnDataBean.Spell.toLowerCase().contains(str.toLowerCase()))
                list.add(returnDataBean);
        }
        noResult.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        Collections.sort(list, comparator);
        resultAdapter.notifyData(list);
    }

    @OnClick(R.id.back)
    public void onClick() {
        if (boo) startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    void GetCityList() {
        // The loading dialog is dismissed in GetCityListListener.onResponse; failures go to
        // RequestErrorListener.
        LoadingTools.showLoading(this).show();
        GetCityListReq cityListReq = new GetCityListReq();
        MyApp.getInstance().requestData(this, cityListReq,
                new GetCityListListener(), new RequestErrorListener(this));
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A good fix is stored and the whole list redrawn so row 0 shows the city. A failure only
        // changes the row once it has been drawn, replacing the locating indicator with the
        // failure text.
        if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            locattion = aMapLocation;
            // the location row is drawn again, now showing the located city
            adapter.notifyDataSetChanged();
        } else if (CityName != null) {
            // the row shows the failure in place of the locating text
            CityName.setText("未定位到城市,请选择");
            CityName.setVisibility(View.VISIBLE);
            ((View) CityName.getParent()).findViewById(R.id.locationing).setVisibility(View.GONE);
        }
    }

    private void initCity(List<GetCityListRsp.CityReturnDataBean> cityList) {
        // Three placeholder beans with FirstLetter "0", "1" and "2" take positions 0 to 2,
        // matching getItemViewType, and getAlpha turns those values into header labels so the
        // sidebar can jump to them.
        final List<GetCityListRsp.CityReturnDataBean> allCityList = new ArrayList<>();
        allCityList.add(initCityBean(false, "定", "0"));
        allCityList.add(initCityBean(false, "热", "1"));
        allCityList.add(initCityBean(false, "全", "2"));
        // Sorts in place. The caller passes the same object it stored in cityList, so the search
        // list is sorted too.
        Collections.sort(cityList, comparator);
        allCityList.addAll(cityList);
        adapter.notifyData(allCityList);
        listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Indexes allCityList by the same position ListAdapter uses, so positions 0 to 2
                // give the placeholder beans.
                cityListDao.createOrUpdateCity(allCityList.get(position));
            }
        });
        letterList.setOnTouchingLetterChangedListener(new LetterListViewListener());
    }

    private GetCityListRsp.CityReturnDataBean initCityBean(boolean IsHot, String CityName, String FirstLetter) {
        GetCityListRsp.CityReturnDataBean bean = new GetCityListRsp.CityReturnDataBean();
        bean.IsHot = IsHot;
        bean.CityName = CityName;
        bean.FirstLetter = FirstLetter;
        return bean;
    }

    /**
     * 获取字母索引的相印字母
     */
    public static String getAlpha(String str) {
        // Null or blank gives "#". A string made only of ASCII letters is upper-cased, so "b"
        // gives "B" and "ab" gives "AB". The placeholder values "0", "1" and "2" give the three
        // header labels, and anything else, such as "5", gives "#".
        String last;
        if (str == null)
            last = "#";
        else if (str.trim().length() == 0) {
            last = "#";
        } else {
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(str + "").matches()) {
                last = (str + "").toUpperCase();
            } else {
                if (str.equals("0")) {
                    last = "定";
                } else if (str.equals("1")) {
                    last = "热";
                } else if (str.equals("2")) {
                    last = "全";
                } else last = "#";
            }
        }
        return last;
    }

    @Override
    protected void onDestroy() {
        // Cancels requests in the app queue tagged with this activity before the views go away.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
        // Stops the one-second updates started in onCreate and drops the client.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    class GetCityListListener implements Response.Listener<GetCityListRsp> {
        @Override
        public void onResponse(GetCityListRsp response) {
            LoadingTools.dismissLoading();
            // Success needs both IsOk and a MsgCode equal to the success constant; otherwise the
            // server's message is shown as a toast.
            if (response.IsOk && response.MsgCode.equals(BaseConstant.requestSucces)) {
                cityList = response.ReturnData;
                initCity(response.ReturnData);
            } else ToastUtil.Toast(CityActivity.this, response.MsgContent);
        }
    }

    /**
     * Has four view types: 0 is the location row, 1 the hot-city grid, 2 the title row, and 3
     * every ordinary city row.
     */
    private class ListAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflate;
        private List<GetCityListRsp.CityReturnDataBean> allCityList = new ArrayList<>();
        /**
         * Filled by notifyData from beans flagged IsHot; HotCityAdapter is given this same list
         * object.
         */
        private List<GetCityListRsp.CityReturnDataBean> hotCityList = new ArrayList<>();
        private int ViewType = 4;

        private ListAdapter(Context context) {
            this.context = context;
            inflate = LayoutInflater.from(context);
        }

        private void notifyData(List<GetCityListRsp.CityReturnDataBean> allCityList) {
            this.allCityList = allCityList;
            for (GetCityListRsp.CityReturnDataBean bean : allCityList) {
                if (bean.IsHot)
                    hotCityList.add(bean);
            }
            // Records a position each time its label differs from the previous row's. For labels
            // [定, 热, 全, A, A, B] this gives 定→0, 热→1, 全→2, A→3, B→5. Position 0 is compared with "
            // ", so it is always recorded.
            alphaIndexer = new HashMap<>();
            for (int i = 0; i < allCityList.size(); i++) {
                String currentStr = getAlpha(allCityList.get(i).FirstLetter);
                String previewStr = (i - 1) >= 0 ? getAlpha(allCityList.get(i - 1).FirstLetter) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = getAlpha(allCityList.get(i).FirstLetter);
                    alphaIndexer.put(name, i);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return allCityList.size();
        }

        @Override
        public GetCityListRsp.CityReturnDataBean getItem(int position) {
            return allCityList.get(position);
        }

        @Override
        public int getViewTypeCount() {
            return ViewType;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 to 2 each have their own type and every position from 3 on shares type
            // 3. Only type 3 reuses convertView below.
            return position >= 3 ? 3 : position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView alpha, CityNameAll;
            switch (getItemViewType(position)) {
                case 0:
                    // The header rows are inflated fresh on each call instead of reusing
                    // convertView.
                    convertView = inflate.inflate(R.layout.layout_city_location_item, null);
                    TextView locationing = (TextView) VHUtil.ViewHolder.get(convertView, R.id.locationing);
                    // Passes this view to the activity so onLocationChanged can write the failure
                    // text into it.
                    CityName = (TextView) VHUtil.ViewHolder.get(convertView, R.id.CityName);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (locattion == null) {
                                ToastUtil.Toast(CityActivity.this, "未定位到城市,请选择");
                            } else {
                                // Every city whose name contains the located city name is passed
                                // to the DAO, not just the first match.
                                for (GetCityListRsp.CityReturnDataBean returnDataBean : allCityList) {
                                    if (returnDataBean.CityName.contains(locattion.getCity()))
                                        cityListDao.createOrUpdateCity(returnDataBean);
                                }
                            }
                        }
                    });
                    // With a fix, the city name is shown; without one, only the locating indicator
                    // is visible.
                    CityName.setVisibility(View.GONE);
                    if (locattion != null) CityName.setText(locattion.getCity());
                    if (locattion == null) locationing.setVisibility(View.VISIBLE);
                    else CityName.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    convertView = inflate.inflate(R.layout.layout_city_hot_item, null);
                    MyGridView hotCity = (MyGridView) VHUtil.ViewHolder.get(convertView, R.id.hot_city);
                    // A new grid adapter is made on each draw, over the shared hotCityList.
                    hotCity.setAdapter(new HotCityAdapter(context, hotCityList));
                    hotCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            cityListDao.createOrUpdateCity(hotCityList.get(position));
                        }
                    });
                    break;
                case 2:
                    convertView = inflate.inflate(R.layout.layout_city_all_title, null);
                    convertView.setOnClickListener(null);
                    break;
                default:
                    if (convertView == null) {
                        convertView = inflate.inflate(R.layout.layout_city_item, null);
                    }
                    alpha = (TextView) VHUtil.ViewHolder.get(convertView, R.id.alpha);
                    CityNameAll = (TextView) VHUtil.ViewHolder.get(convertView, R.id.CityName);
                    alpha.setText(getItem(position).FirstLetter);
                    CityNameAll.setText(getItem(position).CityName);
                    // The section letter is shown only on the first row of each group. For
                    // example, position 3 compares "A" with the 全 header label before it, so its
                    // letter is visible, while a second "A" row at position 4 hides it.
                    String currentStr = getAlpha(getItem(position).FirstLetter);
                    String previewStr = (position - 1) >= 0 ? getAlpha(getItem(position - 1).FirstLetter) : " ";
                    // 判断显示
                    alpha.setVisibility(TextUtils.equals(currentStr, previewStr) ? View.GONE : View.VISIBLE);
                    break;
            }
            return convertView;
        }
    }

    /**
     * Reuses the city row layout with its letter header hidden, because search results are not
     * grouped.
     */
    private class ResultListAdapter extends BaseAdapter {
        private List<GetCityListRsp.CityReturnDataBean> results = new ArrayList<>();
        private LayoutInflater inflater;

        public ResultListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public GetCityListRsp.CityReturnDataBean getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_city_item, null);
            }
            TextView alpha = (TextView) VHUtil.ViewHolder.get(convertView, R.id.alpha);
            alpha.setVisibility(View.GONE);
            TextView name = (TextView) VHUtil.ViewHolder.get(convertView, R.id.CityName);
            name.setText(getItem(position).CityName);
            return convertView;
        }

        /**
         * Replaces the list reference; the caller builds a new list for each search.
         */
        private void notifyData(List<GetCityListRsp.CityReturnDataBean> list) {
            this.results = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Shows the hot cities in the grid, reading directly from ListAdapter's hotCityList.
     */
    private class HotCityAdapter extends BaseAdapter {
        private List<GetCityListRsp.CityReturnDataBean> hotCityList = new ArrayList<>();
        private Context context;
        private LayoutInflater inflate;

        HotCityAdapter(Context context, List<GetCityListRsp.CityReturnDataBean> hotCityList) {
            this.context = context;
            inflate = LayoutInflater.from(context);
            this.hotCityList = hotCityList;
        }

        @Override
        public int getCount() {
            return hotCityList.size();
        }

        @Override
        public GetCityListRsp.CityReturnDataBean getItem(int position) {
            return hotCityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.layout_item_city, null);
            }
            TextView CityName = (TextView) VHUtil.ViewHolder.get(convertView, R.id.CityName);
            CityName.setText(getItem(position).CityName);
            return convertView;
        }
    }

    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // Letters with no entry in alphaIndexer are ignored; a known letter scrolls to the
            // first row of its group.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                listCity.setSelection(position);
            }
        }
    }

    /**
     * Orders cities by FirstLetter using String.compareTo, which is case-sensitive and by
     * character code, so "B" sorts before "a".
     */
    Comparator comparator = new Comparator<GetCityListRsp.CityReturnDataBean>() {
        @Override
        public int compare(GetCityListRsp.CityReturnDataBean lhs, GetCityListRsp.CityReturnDataBean rhs) {

            int flag = lhs.FirstLetter.compareTo(rhs.FirstLetter);
            if (flag == 0) {
                return lhs.FirstLetter.compareTo(rhs.FirstLetter);
            } else {
                return flag;
            }
        }

    };
}
