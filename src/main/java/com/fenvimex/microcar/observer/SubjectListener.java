package com.fenvimex.microcar.observer;

/**
 * 被观察者接口
 */
public interface SubjectListener {
    //注册 增加观察者
    void add(ObserverListener observerListener);
    //通知观察者更新数据
    void notifyObserver();
    //删除观察者
    void remove(ObserverListener observerListener);
}
