/*
 * Wires the annotated fields and the click handler of IndexAxtivity. The constructor finds the
 * pager and the button in source, casts them, and attaches a debounced listener that calls
 * onViewClicked. unbind nulls those fields and detaches the listener; a second call throws because
 * target is already null.
 */
package com.brarator.heavy.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarator.heavy.R;

public class IndexAxtivity_ViewBinding<T extends IndexAxtivity> implements Unbinder {
  protected T target;

  private View mtvToWebView;

  @UiThread
  public IndexAxtivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or has the wrong type, and names the field
    // in the message.
    target.mvpViewpager = Utils.findRequiredViewAsType(source, R.id.mvp_viewpager, "field 'mvpViewpager'", ViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.mtv_toWeb, "field 'mtv_toWeb' and method 'onViewClicked'");
    target.mtv_toWeb = Utils.castView(view, R.id.mtv_toWeb, "field 'mtv_toWeb'", TextView.class);
    // The button view is kept so that unbind can clear its click listener.
    mtvToWebView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mvpViewpager = null;
    target.mtv_toWeb = null;

    mtvToWebView.setOnClickListener(null);
    mtvToWebView = null;

    this.target = null;
  }
}
