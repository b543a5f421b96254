package com.fenvimex.microcar.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 所有 Fragment 的父类。activity 是宿主界面, 在 onAttach 时赋值, 子类把它当作 Context 使用。
 */
public class BaseFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }
}
