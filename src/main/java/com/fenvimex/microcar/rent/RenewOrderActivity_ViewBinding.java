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
 * Binds RenewOrderActivity's views and click handlers from a source view. unbind() clears all of
 * them and may run only once.
 */
public class RenewOrderActivity_ViewBinding<T extends RenewOrderActivity> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept here so unbind() can remove their listeners after the target's
   * fields are nulled.
   */
  private View backView;

  private View getCarDataView;

  private View returnCarDataView;

  private View submitCarOrderView;

  @UiThread
  public RenewOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the source layout; the quoted text names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    backView = view;
    // Debounced, so rapid repeat taps reach target.onClick only once until the first tap has been
    // handled. All four clickable views share target.onClick and are told apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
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
    getCarDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.returnCarData, "field 'returnCarData' and method 'onClick'");
    target.returnCarData = Utils.castView(view, R.id.returnCarData, "field 'returnCarData'", TextView.class);
    returnCarDataView = view;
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
    submitCarOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Must be called exactly once. A second call throws because target is nulled at the end.
   */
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
    target.getCarData = null;
    target.returnCarData = null;
    target.otherReturn = null;
    target.balanceLayout = null;
    target.SubmitCarOrder = null;

    // Removing the listeners drops their references to the target, so the views no longer keep the
    // activity reachable.
    backView.setOnClickListener(null);
    backView = null;
    getCarDataView.setOnClickListener(null);
    getCarDataView = null;
    returnCarDataView.setOnClickListener(null);
    returnCarDataView = null;
    submitCarOrderView.setOnClickListener(null);
    submitCarOrderView = null;

    // Cleared last; this is what makes a repeated unbind() fail.
    this.target = null;
  }
}
