/*
 * Holds a city-list reply: the common flag, code and text, plus ReturnData with one ReturnDataBean
 * per city.
 */
package com.fenvimex.microcar.responbean;

import java.util.List;

/**
 * 城市列表接口
 */
public class CityRsp {

    public boolean IsOk;
    public String MsgCode;
    public String MsgContent;
    public List<ReturnDataBean> ReturnData;

    public static class ReturnDataBean {

        /**
         * ID and ProvinceID are ints here, while most other list beans use String IDs.
         */
        public int ID;
        public String CityName;
        public String Spell;
        public String ZipCode;
        public boolean IsHot;
        public boolean IsOpen;
        public String FirstLetter;
        public int ProvinceID;
    }
}
