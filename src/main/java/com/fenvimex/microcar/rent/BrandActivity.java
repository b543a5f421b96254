/*
 * Lets the user pick a car brand and then a model, and returns both to the caller. On create it
 * requests the brand list; the reply is sorted by FirstLetter and shown in BrandListAdapter behind
 * two header rows, while a side letter bar jumps through alphaIndexer. Typing in the search box
 * swaps that list for ResultListAdapter, filtered by substring. Picking a brand from the list, the
 * hot grid or the search results stores it in the shared intent field and opens CarModeActivity.
 * That screen's result adds the model, and this screen returns RESULT_OK with both.
 */
package com.fenvimex.microcar.rent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.fenvimex.microcar.CityActivity;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.requestbean.GetCarBrandListReq;
import com.fenvimex.microcar.responbean.GetCarBrandListRsp;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.RequestErrorListener;
import com.fenvimex.microcar.tools.VHUtil;
import com.fenvimex.microcar.view.BrandLetterListView;
import com.fenvimex.microcar.view.ClearEditText;
import com.fenvimex.microcar.view.MyGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BrandActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.search)
    ClearEditText search;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.brandLetterListView)
    BrandLetterListView brandLetterListView;
    @BindView(R.id.noResult)
    TextView noResult;

    BrandListAdapter adapter;
    @BindView(R.id.searchResult)
    ListView searchResult;
    ResultListAdapter resultListAdapter;
    /**
     * Full brand list from the last successful reply, which search filters; it is empty until the
     * reply arrives, so an early search shows no results.
     */
    List<GetCarBrandListRsp.ReturnDataBean> brandList = new ArrayList<>();
    /**
     * Maps each group label from CityActivity.getAlpha to the first list position carrying it;
     * rebuilt by BrandListAdapter.notifyData and read by the letter bar listener.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Request code for CarModeActivity; it must match case 2 in onActivityResult.
     */
    private int carModeResultCode = 2;
    /**
     * Reply intent filled in two steps: the brand when one is chosen, the model when
     * CarModeActivity returns, and then it is handed to setResult.
     */
    Intent intent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        ButterKnife.bind(this);
        title.setText("选择品牌");
        adapter = new BrandListAdapter(this);
        listView.setAdapter(adapter);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text restores the indexed list and letter bar; any text hides them and
                // refilters on every keystroke.
                if (TextUtils.isEmpty(s)) {
                    brandLetterListView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    searchResult.setVisibility(View.GONE);
                    noResult.setVisibility(View.GONE);
                } else {
                    brandLetterListView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    searchResult.setVisibility(View.VISIBLE);
                    getResultList(s.toString());
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        resultListAdapter = new ResultListAdapter(this);
        searchResult.setAdapter(resultListAdapter);
        // Search rows are brands only, with no header rows, so any position goes straight to model
        // selection.
        searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                startActivity(resultListAdapter.getItem(position));

            }
        });

        GetCarBrandList();


    }

    /**
     * Case-sensitive substring match on Name over brandList. The no-result label shows when
     * nothing matches, and hits are sorted by FirstLetter like the main list.
     */
    void getResultList(String key) {
        List<GetCarBrandListRsp.ReturnDataBean> resultList = new ArrayList<GetCarBrandListRsp.ReturnDataBean>();
        for (GetCarBrandListRsp.ReturnDataBean returnDataBean : brandList) {
            if (returnDataBean.Name.contains(key))
                resultList.add(returnDataBean);
        }
        noResult.setVisibility(resultList.size() > 0 ? View.GONE : View.VISIBLE);
        Collections.sort(resultList, comparator);
        resultListAdapter.notifyData(resultList);

    }

    /**
     * The loading dialog stays up until GetCarBrandListListener runs; failures go to
     * RequestErrorListener.
     */
    void GetCarBrandList() {
        LoadingTools.showLoading(this).show();
        MyApp.getInstance().requestData(this, new GetCarBrandListReq(), new GetCarBrandListListener(), new RequestErrorListener(this));
    }


    /**
     * Two placeholder beans are put first, so positions 0 and 1 become the hot grid and the "all"
     * title. Their FirstLetter values "1" and "2" are the ones getAlpha maps to 热 and 全, so the
     * letter bar jumps to these rows. Real brands start at position 2. Sorting works in place on
     * the response list, which is the same object as brandList.
     */
    private void initBeandList(List<GetCarBrandListRsp.ReturnDataBean> list) {

        List<GetCarBrandListRsp.ReturnDataBean> hotList = new ArrayList<>();
        hotList.add(brandBean("热", "1"));
        hotList.add(brandBean("全", "2"));
        Collections.sort(list, comparator);
        hotList.addAll(list);
        adapter.notifyData(hotList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 0 and 1 are the hot grid and the "all" title, not brands.
                if (position >= 2)
                    startActivity(adapter.getItem(position));
            }
        });
        brandLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

    }

    /**
     * Builds a header bean; IsHot 0 keeps it out of the hot grid when notifyData scans the list.
     */
    private GetCarBrandListRsp.ReturnDataBean brandBean(String name, String head) {

        GetCarBrandListRsp.ReturnDataBean beand = new GetCarBrandListRsp.ReturnDataBean();
        beand.Name = name;
        beand.FirstLetter = head;
        beand.IsHot = 0;
        return beand;


    }

    /**
     * Orders beans by the FirstLetter string alone; Collections.sort is stable, so beans with
     * equal letters keep their reply order.
     */
    Comparator comparator = new Comparator<GetCarBrandListRsp.ReturnDataBean>() {
        @Override
        public int compare(GetCarBrandListRsp.ReturnDataBean o1, GetCarBrandListRsp.ReturnDataBean o2) {
            int flag = o1.FirstLetter.compareTo(o2.FirstLetter);
            if (flag == 0) {
                flag = o1.FirstLetter.compareTo(o2.FirstLetter);
            }
            return flag;
        }
    };

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }

    private class BrandListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflate;
        List<GetCarBrandListRsp.ReturnDataBean> list = new ArrayList<>();
        /**
         * Three row types: the hot grid, the all-brands title, and a brand row.
         */
        private int ViewType = 3;
        List<GetCarBrandListRsp.ReturnDataBean> hotBeandlist = new ArrayList<>();

        BrandListAdapter(Context context) {

            this.context = context;
            this.inflate = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public GetCarBrandListRsp.ReturnDataBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getViewTypeCount() {
            return ViewType;
        }

        /**
         * Position 0 is type 0 and position 1 is type 1; every later position is type 2, which
         * matches the three types reported above.
         */
        @Override
        public int getItemViewType(int position) {
            if (position >= 2)
                return 2;
            else
                return position;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Header rows are inflated fresh on each call instead of reusing convertView, and the
            // hot grid gets a new HotBrandAdapter over hotBeandlist each time.
            switch (getItemViewType(position)) {
                case 0:
                    convertView = this.inflate.inflate(R.layout.layout_city_hot_item, null);
                    TextView hot = VHUtil.ViewHolder.get(convertView, R.id.hot);
                    hot.setText("热门品牌");
                    MyGridView hot_city = VHUtil.ViewHolder.get(convertView, R.id.hot_city);
                    hot_city.setAdapter(new HotBrandAdapter(context, hotBeandlist));
                    break;
                case 1:
                    convertView = this.inflate.inflate(R.layout.layout_city_all_title, null);
                    TextView all = VHUtil.ViewHolder.get(convertView, R.id.all);
                    all.setText("所有品牌");
                    break;
                default:
                    if (convertView == null) {

                        convertView = this.inflate.inflate(R.layout.layout_city_item, null);

                    }
                    TextView alpha, CityNameAll;
                    alpha = VHUtil.ViewHolder.get(convertView, R.id.alpha);
                    CityNameAll = VHUtil.ViewHolder.get(convertView, R.id.CityName);
                    alpha.setText(getItem(position).FirstLetter);
                    CityNameAll.setText(getItem(position).Name);
                    // The letter header shows only when this row's group label differs from the
                    // previous row's; at position 2 the row above is the 全 placeholder.
                    String currentStr = CityActivity.getAlpha(getItem(position).FirstLetter);
                    String previewStr = (position - 1) >= 0 ? CityActivity.getAlpha(getItem(position - 1).FirstLetter) : " ";
                    alpha.setVisibility(TextUtils.equals(currentStr, previewStr) ? View.GONE : View.VISIBLE);

                    break;

            }


            return convertView;
        }

        /**
         * Replaces the list, adds each IsHot == 1 bean to hotBeandlist, and records the first
         * index of each label run. Example: if labels come out as 热, 全, A, A, B, the map is 热→0,
         * 全→1, A→2, B→4. These positions include the two headers, so they can go straight to
         * ListView.setSelection.
         */
        private void notifyData(List<GetCarBrandListRsp.ReturnDataBean> newList) {
            list = newList;
            for (GetCarBrandListRsp.ReturnDataBean returnDataBean : newList) {
                if (returnDataBean.IsHot == 1)
                    hotBeandlist.add(returnDataBean);
            }

            alphaIndexer = new HashMap<String, Integer>();
            for (int i = 0; i < newList.size(); i++) {
                String currentStr = CityActivity.getAlpha(newList.get(i).FirstLetter);
                String previewStr = (i - 1) >= 0 ? CityActivity.getAlpha(newList.get(i - 1).FirstLetter) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = CityActivity.getAlpha(newList.get(i).FirstLetter);
                    alphaIndexer.put(name, i);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Grid of hot brands inside the first row. It holds the list it is given rather than a copy,
     * and each cell opens model selection for its brand.
     */
    private class HotBrandAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflate;
        private List<GetCarBrandListRsp.ReturnDataBean> hotCityList = new ArrayList<>();

        HotBrandAdapter(Context context, List<GetCarBrandListRsp.ReturnDataBean> hotCityList) {

            this.context = context;
            this.inflate = LayoutInflater.from(context);
            this.hotCityList = hotCityList;
        }

        @Override
        public int getCount() {
            return hotCityList.size();
        }

        @Override
        public GetCarBrandListRsp.ReturnDataBean getItem(int position) {
            return hotCityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = this.inflate.inflate(R.layout.layout_item_city, null);
            }

            // The listener is set on every bind so a recycled cell opens the brand at its current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(getItem(position));
                }
            });
            TextView CityName = VHUtil.ViewHolder.get(convertView, R.id.CityName);
            CityName.setText(getItem(position).Name);
            return convertView;
        }
    }

    /**
     * The brand is put into the intent field that is kept for the reply; the local intent declared
     * next shadows that field and only launches CarModeActivity with the brand ID.
     */
    private void startActivity(GetCarBrandListRsp.ReturnDataBean returnDataBean) {
        intent.putExtra(BookCarActivity.CarBrand, returnDataBean);
        Intent intent = new Intent(this, CarModeActivity.class);
        intent.putExtra(CarModeActivity.IDExtra, returnDataBean.ID);
        startActivityForResult(intent, carModeResultCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with data completes the pick; after a cancelled model screen
        // another brand can be chosen, and it overwrites the stored brand extra.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 2: {
                    // Copies the model bean under the same key so BookCarActivity receives brand
                    // and model in one intent.
                    intent.putExtra(BookCarActivity.CarModel, data.getSerializableExtra(BookCarActivity.CarModel));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }


    }


    @Override
    protected void onDestroy() {
        // Cancels requests in the shared Volley queue tagged with this activity, so the brand-list
        // reply cannot reach a destroyed screen.
        MyApp.getInstance().queue.cancelAll(this);
        super.onDestroy();
    }

    private class LetterListViewListener implements BrandLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Labels with no brands are absent from alphaIndexer and are ignored.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                listView.setSelection(position);
            }
        }

    }

    /**
     * On success the reply list becomes brandList for search and the same list is handed to
     * initBeandList; otherwise the server message is shown.
     */
    class GetCarBrandListListener implements Response.Listener<GetCarBrandListRsp> {

        @Override
        public void onResponse(GetCarBrandListRsp response) {
            LoadingTools.dismissLoading();
            if (response.IsOk && response.MsgCode.equals(BaseConstant.requestSucces)) {
                brandList = response.ReturnData;
                initBeandList(response.ReturnData);
            } else
                Toast.makeText(BrandActivity.this, response.MsgContent, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flat search results that reuse the city row layout with its letter header always hidden;
     * notifyData swaps in each new result list.
     */
    private class ResultListAdapter extends BaseAdapter {
        private List<GetCarBrandListRsp.ReturnDataBean> results = new ArrayList<>();
        private LayoutInflater inflater;

        public ResultListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public GetCarBrandListRsp.ReturnDataBean getItem(int i) {
            return results.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.layout_city_item, null);
            }
            TextView alpha = VHUtil.ViewHolder.get(view, R.id.alpha);
            alpha.setVisibility(View.GONE);
            TextView name = VHUtil.ViewHolder.get(view, R.id.CityName);
            name.setText(getItem(i).Name);
            return view;
        }

        private void notifyData(List<GetCarBrandListRsp.ReturnDataBean> newData) {
            results = newData;
            notifyDataSetChanged();
        }
    }
}
