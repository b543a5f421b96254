/*
 * Holds the city list with the same city fields as CityRsp, but each city bean also carries
 * ORMLite field annotations, so it can be stored as rows in a local database.
 */
package com.fenvimex.microcar.responbean;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取城市列表接口
 */
public class GetCityListRsp {

    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    /**
     * Starts empty, so callers can iterate without a null check until another list is assigned.
     */
    public List<CityReturnDataBean> ReturnData = new ArrayList<>();

    public static class CityReturnDataBean {
        /**
         * cityId is the local row key that the database generates on insert; ID is an ordinary
         * column, not the key.
         */
        @DatabaseField(generatedId = true)
        public int cityId;
        @DatabaseField
        public int ID;
        @DatabaseField
        public String CityName;
        @DatabaseField
        public String Spell;
        @DatabaseField
        public String ZipCode;
        @DatabaseField
        public boolean IsHot;
        @DatabaseField
        public boolean IsOpen;
        @DatabaseField
        public String FirstLetter;
        @DatabaseField
        public int ProvinceID;
    }
}
