package com.fenvimex.microcar.rent;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvimex.microcar.R;

/**
 * Binds SubmitCarOrderActivity's views and routes the four clickable ones to target.onClick.
 * unbind() may be called once only.
 */
public class SubmitCarOrderActivity_ViewBinding<T extends SubmitCarOrderActivity> implements Unbinder {
    protected T target;

    /**
     * These fields keep the clickable views so unbind() can detach their listeners after the
     * target's fields are nulled.
     */
    private View view2131558604;
    private View view2131558715;
    private View view2131558713;
    private View view2131558593;

    @UiThread
    public SubmitCarOrderActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout. The message string names
        // the field and method for that error.
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
        view2131558604 = view;
        // DebouncingOnClickListener drops clicks that follow another click too quickly, so a
        // double tap on the submit view sends one order, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views without click handlers are looked up and cast in one step. A wrong view type fails
        // here, not later.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.rbt = Utils.findRequiredViewAsType(source, R.id.rbt, "field 'rbt'", TextView.class);
        target.ImageUrl = Utils.findRequiredViewAsType(source, R.id.ImageUrl, "field 'ImageUrl'", ImageView.class);
        target.CarTransmissionName = Utils.findRequiredViewAsType(source, R.id.CarTransmissionName, "field 'CarTransmissionName'", TextView.class);
        target.Name = Utils.findRequiredViewAsType(source, R.id.Name, "field 'Name'", TextView.class);
        target.RentPrice = Utils.findRequiredViewAsType(source, R.id.RentPrice, "field 'RentPrice'", TextView.class);
        target.CarModelName = Utils.findRequiredViewAsType(source, R.id.CarModelName, "field 'CarModelName'", TextView.class);
        target.Distance = Utils.findRequiredViewAsType(source, R.id.Distance, "field 'Distance'", TextView.class);
        target.CarLocation = Utils.findRequiredViewAsType(source, R.id.CarLocation, "field 'CarLocation'", TextView.class);
        target.collect = Utils.findRequiredViewAsType(source, R.id.collect, "field 'collect'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.getCarData, "field 'getCarData' and method 'onClick'");
        target.getCarData = Utils.castView(view, R.id.getCarData, "field 'getCarData'", TextView.class);
        view2131558713 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.returnCarData, "field 'returnCarData' and method 'onClick'");
        target.returnCarData = Utils.castView(view, R.id.returnCarData, "field 'returnCarData'", TextView.class);
        view2131558593 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.otherReturn = Utils.findRequiredViewAsType(source, R.id.otherReturn, "field 'otherReturn'", Switch.class);
        target.balanceLayout = Utils.findRequiredViewAsType(source, R.id.balanceLayout, "field 'balanceLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.SubmitCarOrder, "field 'SubmitCarOrder' and method 'onClick'");
        target.SubmitCarOrder = Utils.castView(view, R.id.SubmitCarOrder, "field 'SubmitCarOrder'", TextView.class);
        view2131558715 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Nulling target at the end of this method makes a second unbind() call fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.back = null;
        target.title = null;
        target.rbt = null;
        target.ImageUrl = null;
        target.CarTransmissionName = null;
        target.Name = null;
        target.RentPrice = null;
        target.CarModelName = null;
        target.Distance = null;
        target.CarLocation = null;
        target.collect = null;
        target.getCarData = null;
        target.returnCarData = null;
        target.otherReturn = null;
        target.balanceLayout = null;
        target.SubmitCarOrder = null;

        // Detaches the listeners so the views no longer hold references back to the target.
        view2131558604.setOnClickListener(null);
        view2131558604 = null;
        view2131558715.setOnClickListener(null);
        view2131558715 = null;
        view2131558713.setOnClickListener(null);
        view2131558713 = null;
        view2131558593.setOnClickListener(null);
        view2131558593 = null;

        this.target = null;
    }
}
