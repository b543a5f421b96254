/*
 * Keeps one process-wide list of ObserverListener objects and calls observerUpData on each one
 * when notifyObserver runs. add skips a listener already in the list, so each listener is called
 * once per notification.
 */
package com.fenvimex.microcar.observer;

import java.util.ArrayList;
import java.util.List;

//观察者模式的管理类 (登录信息变化时通知)
public class ObserverManager implements SubjectListener {
    //创建全局的单例观察者模式管理类
    private static ObserverManager observerManager;
    //可以增加需要被通知的观察者
    private List<ObserverListener> list = new ArrayList<ObserverListener>();

    //单例模式
    public static ObserverManager getInstance() {
        // Double-checked: only a caller that still finds the instance null under the class lock
        // creates it.
        if (observerManager == null) {
            synchronized (ObserverManager.class) {
                if (observerManager == null) {
                    observerManager = new ObserverManager();
                }
            }
        }
        return observerManager;
    }

    @Override
    public void add(ObserverListener observerListener) {
        // contains compares with equals, so two listeners that are equal count as one.
        if (!list.contains(observerListener)) list.add(observerListener);
    }

    @Override
    public void notifyObserver() {
        // 遍历副本, 观察者在回调里 remove 自己也不会出错
        for (ObserverListener observerListener : new ArrayList<ObserverListener>(list)) {
            observerListener.observerUpData();
        }
    }

    @Override
    public void remove(ObserverListener observerListener) {
        list.remove(observerListener);
    }
}
