/*
 * Holds one shared list of city-change listeners and pushes a city bean to them. Callers get the
 * single instance, register with add, send a city through notifyObserver and unregister with
 * remove.
 */
package com.fenvimex.microcar.observer;

import com.fenvimex.microcar.responbean.GetCityListRsp;

import java.util.ArrayList;
import java.util.List;

//观察者模式的管理类
public class ChangeCityObserverManager implements ChangeCitySubjectListener {
    //创建全局的单例观察者模式管理类
    private static ChangeCityObserverManager observerManager;
    //可以增加需要被通知的观察者
    private List<ChangeCityObserverListener> list = new ArrayList<ChangeCityObserverListener>();

    //单例模式
    public static ChangeCityObserverManager getInstance(){
        // The instance is created on first call; the second null check inside the lock stops two
        // threads from each creating one.
        if (observerManager==null){
            synchronized (ObserverManager.class){
                if (observerManager==null){
                    observerManager=new ChangeCityObserverManager();
                }
            }
        }
        return observerManager;
    }


    @Override
    public void add(ChangeCityObserverListener observerListener) {
        list.add(observerListener);
    }

    @Override
    public void notifyObserver(GetCityListRsp.CityReturnDataBean content) {
        // Listeners run synchronously in the order they were added; one added twice is called
        // twice.
        for (ChangeCityObserverListener changeCityObserverListener : list) {
            //给被通知的对象设置需要更新的值
            changeCityObserverListener.observerUpData(content);
        }
    }

    @Override
    public void remove(ChangeCityObserverListener observerListener) {
        // Only the first matching entry is dropped, so a listener added twice stays registered
        // once.
        list.remove(observerListener);
    }
}
