/*
 * Callback for a change notice that carries no data.
 */
package com.fenvimex.microcar.observer;

/**
 * 观察者接口
 */
public interface ObserverListener {
    void observerUpData();
}
