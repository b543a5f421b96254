/*
 * Holds a panel of remote car control buttons for one order. The order number comes from the
 * OrderNo argument when the view is created, so the fragment must be given arguments that contain
 * it. Each button opens a ControlDialog2 with a label, that order number and the matching command
 * constant from BaseConstant.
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

public class Command1Fragment extends BaseFragment {

    @BindView(R.id.command1003)
    ImageView command1003;
    @BindView(R.id.command1004)
    ImageView command1004;
    @BindView(R.id.command1008)
    ImageView command1008;
    @BindView(R.id.command1010)
    ImageView command1010;
    @BindView(R.id.command1007)
    ImageView command1007;

    /**
     * Set in onCreateView; every dialog opened by the buttons receives it.
     */
    String orderNum;


    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_command1, container, false);
        ButterKnife.bind(this, view);
        orderNum = getArguments().getString("OrderNo");
        return view;
    }

    /**
     * The label text and the command constant change together per button. Adding a control needs
     * both a new ID here and a new case below.
     */
    @OnClick({R.id.command1007, R.id.command1010, R.id.command1003, R.id.command1008, R.id.command1004})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.command1007:
                new ControlDialog2(activity, "启动车", orderNum, BaseConstant.carStart).show();
                break;
            case R.id.command1010:
                new ControlDialog2(activity, "寻车", orderNum, BaseConstant.carFind).show();
                break;
            case R.id.command1003:
                new ControlDialog2(activity, "开门", orderNum, BaseConstant.carDoorOpen).show();
                break;
            case R.id.command1008:
                new ControlDialog2(activity, "熄火", orderNum, BaseConstant.carStop).show();
                break;
            case R.id.command1004:
                new ControlDialog2(activity, "关门", orderNum, BaseConstant.carDoorClose).show();
                break;
        }
    }

}
