package com.fenvimex.microcar.rent;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.navi.AMapNaviView;
import com.fenvimex.microcar.R;

/**
 * Binds aMapNaviView into the activity and clears it again on unbind.
 */
public class NaviActivity_ViewBinding<T extends NaviActivity> implements Unbinder {
  protected T target;

  @UiThread
  public NaviActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.aMapNaviView = Utils.findRequiredViewAsType(source, R.id.aMapNaviView, "field 'aMapNaviView'", AMapNaviView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() fails here, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.aMapNaviView = null;

    this.target = null;
  }
}
