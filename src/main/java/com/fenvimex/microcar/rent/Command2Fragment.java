/*
 * Shows six car-control buttons for one rental order. Each tap opens a ControlDialog2 that gets
 * the action's label, the order number and a command constant from BaseConstant. The order number
 * is read once, when the view is created, from the "OrderNo" argument.
 */
package com.fenvimex.microcar.rent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseConstant;
import com.fenvimex.microcar.base.BaseFragment;
import com.fenvimex.microcar.dialog.ControlDialog2;

public class Command2Fragment extends BaseFragment {
    View view;
    String orderNum;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_command2,container,false);
        ButterKnife.bind(this,view);
        // The fragment needs arguments before its view is created, as
        // ControlCarActivity.InitViewPager sets them. If getArguments() returns null, this line
        // throws.
        orderNum = getArguments().getString("OrderNo");
        return view;
    }

    @BindView(R.id.stop)
    ImageView stop;
    @BindView(R.id.carFind)
    ImageView carFind;
    @BindView(R.id.carClose)
    ImageView carClose;
    @BindView(R.id.carOpen)
    ImageView carOpen;
    @BindView(R.id.carOilOpen)
    ImageView carOilOpen;
    @BindView(R.id.carOilClose)
    ImageView carOilClose;

    /**
     * One handler serves all six buttons. Each view id maps to exactly one label and constant
     * pair: stop, find, arm, disarm, restore fuel and cut fuel. Every dialog gets the same
     * orderNum.
     */
    @OnClick({R.id.stop, R.id.carFind, R.id.carClose, R.id.carOpen, R.id.carOilOpen, R.id.carOilClose})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.stop:
                new ControlDialog2(activity,"熄火",orderNum,BaseConstant.carStop).show();
                break;
            case R.id.carFind:
                new ControlDialog2(activity,"寻车",orderNum,BaseConstant.carFind).show();
                break;
            case R.id.carClose:
                new ControlDialog2(activity,"车辆设防",orderNum,BaseConstant.carClose).show();
                break;
            case R.id.carOpen:
                new ControlDialog2(activity,"解除防盗",orderNum,BaseConstant.carOpen).show();
                break;
            case R.id.carOilOpen:
                new ControlDialog2(activity,"恢复油路",orderNum,BaseConstant.carOilOpen).show();
                break;
            case R.id.carOilClose:
                new ControlDialog2(activity,"车辆断油",orderNum,BaseConstant.carOilClose).show();
                break;
        }
    }
}
