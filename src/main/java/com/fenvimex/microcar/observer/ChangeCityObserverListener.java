/*
 * Callback through which each registered listener receives the newly chosen city.
 */
package com.fenvimex.microcar.observer;

import com.fenvimex.microcar.responbean.GetCityListRsp;

/**
 * 观察者接口
 */
public interface ChangeCityObserverListener {
    void observerUpData(GetCityListRsp.CityReturnDataBean cityDate);
}
