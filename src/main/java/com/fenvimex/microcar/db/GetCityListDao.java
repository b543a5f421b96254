/*
 * Keeps the chosen city as the single row of its table. Saving clears the table, writes the city,
 * then opens MainActivity and finishes the calling Activity. Reading returns the first row, or
 * null.
 */
package com.fenvimex.microcar.db;

import android.app.Activity;
import android.content.Intent;

import com.j256.ormlite.dao.Dao;
import com.fenvimex.microcar.MainActivity;
import com.fenvimex.microcar.responbean.GetCityListRsp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GetCityListDao {
    private DataBaseHelper helper;
    private Dao<GetCityListRsp.CityReturnDataBean, Integer> cityDao;
    private Activity context;

    public GetCityListDao(Activity context) {
        this.context = context;
        helper = DataBaseHelper.getInstance(context);
        try {
            cityDao = helper.getDao(GetCityListRsp.CityReturnDataBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存 城市
     */
    public void createOrUpdateCity(GetCityListRsp.CityReturnDataBean city) {
        try {
            // Clearing first keeps at most one city stored; if the delete or the write throws, the
            // later steps, including the navigation, are skipped.
            cityDao.deleteBuilder().delete();
            cityDao.createOrUpdate(city);
            context.startActivity(new Intent(context, MainActivity.class));
            context.finish();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取出 城市
     */
    public GetCityListRsp.CityReturnDataBean getCity() {
        List<GetCityListRsp.CityReturnDataBean> collectes = new ArrayList<GetCityListRsp.CityReturnDataBean>();
        try {
            collectes = cityDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A failed query leaves the empty list in place, so an error and an empty table both give
        // null.
        return collectes.size() == 0 ? null : collectes.get(0);
    }
}
