package com.fenvimex.microcar.observer;

import com.fenvimex.microcar.responbean.GetCityListRsp;

/**
 * 被观察者接口
 */
public interface ChangeCitySubjectListener {
    //注册 增加观察者
    void add(ChangeCityObserverListener observerListener);
    //通知观察者更新数据
    void notifyObserver(GetCityListRsp.CityReturnDataBean content);
    //删除观察者
    void remove(ChangeCityObserverListener observerListener);
}
