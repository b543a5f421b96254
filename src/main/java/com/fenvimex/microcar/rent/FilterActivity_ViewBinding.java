package com.fenvimex.microcar.rent;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appyvet.rangebar.RangeBar;
import com.fenvimex.microcar.R;

/**
 * ButterKnife binding for FilterActivity. It looks up every annotated view in source and routes
 * back, rbt and chexing clicks to onClick.
 */
public class FilterActivity_ViewBinding<T extends FilterActivity> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept so that unbind can detach their listeners.
   */
  private View backView;

  private View rbtView;

  private View chexingView;

  @UiThread
  public FilterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout. The text names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    backView = view;
    // The debouncing listener ignores further clicks in quick succession, so a double tap on rbt
    // does not run onClick twice.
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
    target.rangebar = Utils.findRequiredViewAsType(source, R.id.rangebar, "field 'rangebar'", RangeBar.class);
    target.youhui1 = Utils.findRequiredViewAsType(source, R.id.youhui1, "field 'youhui1'", RadioButton.class);
    target.youhui2 = Utils.findRequiredViewAsType(source, R.id.youhui2, "field 'youhui2'", RadioButton.class);
    target.youhui3 = Utils.findRequiredViewAsType(source, R.id.youhui3, "field 'youhui3'", RadioButton.class);
    target.dang1 = Utils.findRequiredViewAsType(source, R.id.dang1, "field 'dang1'", RadioButton.class);
    target.dang2 = Utils.findRequiredViewAsType(source, R.id.dang2, "field 'dang2'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.chexing, "field 'chexing' and method 'onClick'");
    target.chexing = Utils.castView(view, R.id.chexing, "field 'chexing'", LinearLayout.class);
    chexingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.car1 = Utils.findRequiredViewAsType(source, R.id.car1, "field 'car1'", CheckBox.class);
    target.car2 = Utils.findRequiredViewAsType(source, R.id.car2, "field 'car2'", CheckBox.class);
    target.car3 = Utils.findRequiredViewAsType(source, R.id.car3, "field 'car3'", CheckBox.class);
    target.car4 = Utils.findRequiredViewAsType(source, R.id.car4, "field 'car4'", CheckBox.class);
    target.car5 = Utils.findRequiredViewAsType(source, R.id.car5, "field 'car5'", CheckBox.class);
    target.car6 = Utils.findRequiredViewAsType(source, R.id.car6, "field 'car6'", CheckBox.class);
    target.car7 = Utils.findRequiredViewAsType(source, R.id.car7, "field 'car7'", CheckBox.class);
    target.dang3 = Utils.findRequiredViewAsType(source, R.id.dang3, "field 'dang3'", RadioButton.class);
    target.CarModelName = Utils.findRequiredViewAsType(source, R.id.CarModelName, "field 'CarModelName'", TextView.class);
    target.rg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'rg'", RadioGroup.class);
    target.dang = Utils.findRequiredViewAsType(source, R.id.dang, "field 'dang'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back = null;
    target.title = null;
    target.rbt = null;
    target.rangebar = null;
    target.youhui1 = null;
    target.youhui2 = null;
    target.youhui3 = null;
    target.dang1 = null;
    target.dang2 = null;
    target.chexing = null;
    target.car1 = null;
    target.car2 = null;
    target.car3 = null;
    target.car4 = null;
    target.car5 = null;
    target.car6 = null;
    target.car7 = null;
    target.dang3 = null;
    target.CarModelName = null;
    target.rg = null;
    target.dang = null;

    // The listeners capture target. Removing them keeps the views from holding on to the activity.
    backView.setOnClickListener(null);
    backView = null;
    rbtView.setOnClickListener(null);
    rbtView = null;
    chexingView.setOnClickListener(null);
    chexingView = null;

    // A null target marks this binding as released for the check above.
    this.target = null;
  }
}
