package com.fenvimex.microcar.rent;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvimex.microcar.R;

public class PayActivity_ViewBinding<T extends PayActivity> implements Unbinder {
  protected T target;

  private View backView;

  private View rbtView;

  private View payRentView;

  private View payIllegalDepositPriceView;

  @UiThread
  public PayActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rbt, "field 'rbt' and method 'onClick'");
    target.rbt = Utils.castView(view, R.id.rbt, "field 'rbt'", TextView.class);
    rbtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ImageUrl = Utils.findRequiredViewAsType(source, R.id.ImageUrl, "field 'ImageUrl'", ImageView.class);
    target.CarTransmissionName = Utils.findRequiredViewAsType(source, R.id.CarTransmissionName, "field 'CarTransmissionName'", TextView.class);
    target.Name = Utils.findRequiredViewAsType(source, R.id.Name, "field 'Name'", TextView.class);
    target.RentPrice = Utils.findRequiredViewAsType(source, R.id.RentPrice, "field 'RentPrice'", TextView.class);
    target.CarModelName = Utils.findRequiredViewAsType(source, R.id.CarModelName, "field 'CarModelName'", TextView.class);
    target.Distance = Utils.findRequiredViewAsType(source, R.id.Distance, "field 'Distance'", TextView.class);
    target.CarLocation = Utils.findRequiredViewAsType(source, R.id.CarLocation, "field 'CarLocation'", TextView.class);
    target.collect = Utils.findRequiredViewAsType(source, R.id.collect, "field 'collect'", ImageView.class);
    target.RentPrice2 = Utils.findRequiredViewAsType(source, R.id.RentPrice2, "field 'RentPrice2'", TextView.class);
    target.RentDepositPrice = Utils.findRequiredViewAsType(source, R.id.RentDepositPrice, "field 'RentDepositPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.PayRent, "field 'PayRent' and method 'onClick'");
    target.PayRent = Utils.castView(view, R.id.PayRent, "field 'PayRent'", TextView.class);
    payRentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.IllegalDepositPrice = Utils.findRequiredViewAsType(source, R.id.IllegalDepositPrice, "field 'IllegalDepositPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.PayIllegalDepositPrice, "field 'PayIllegalDepositPrice' and method 'onClick'");
    target.PayIllegalDepositPrice = Utils.castView(view, R.id.PayIllegalDepositPrice, "field 'PayIllegalDepositPrice'", TextView.class);
    payIllegalDepositPriceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.activityPay = Utils.findRequiredViewAsType(source, R.id.activity_pay, "field 'activityPay'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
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
    target.RentPrice2 = null;
    target.RentDepositPrice = null;
    target.PayRent = null;
    target.IllegalDepositPrice = null;
    target.PayIllegalDepositPrice = null;
    target.activityPay = null;

    backView.setOnClickListener(null);
    backView = null;
    rbtView.setOnClickListener(null);
    rbtView = null;
    payRentView.setOnClickListener(null);
    payRentView = null;
    payIllegalDepositPriceView.setOnClickListener(null);
    payIllegalDepositPriceView = null;

    this.target = null;
  }
}
