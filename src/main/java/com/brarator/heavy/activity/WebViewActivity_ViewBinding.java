/*
 * Assigns WebViewActivity's layout views to its fields and routes clicks on the reload text view
 * to onReloade, then undoes all of it in unbind. A missing view or one of the wrong type fails in
 * the constructor through the required-view lookups, and a second unbind throws
 * IllegalStateException.
 */
package com.brarator.heavy.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarator.heavy.R;

import prirazo.webview.UnionWebView;

public class WebViewActivity_ViewBinding<T extends WebViewActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the reload view so unbind can remove its click listener.
   */
  private View view2131165274;

  @UiThread
  public WebViewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mproWebProgress = Utils.findRequiredViewAsType(source, R.id.mpro_webProgress, "field 'mproWebProgress'", ProgressBar.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", UnionWebView.class);
    view = Utils.findRequiredView(source, R.id.mtv_reloade, "field 'mtvReloade' and method 'onReloade'");
    target.mtvReloade = Utils.castView(view, R.id.mtv_reloade, "field 'mtvReloade'", TextView.class);
    view2131165274 = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a quick double tap reloads once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReloade();
      }
    });
    target.mrlWebErro = Utils.findRequiredViewAsType(source, R.id.mrl_webErro, "field 'mrlWebErro'", RelativeLayout.class);
    target.mflMwebviewVideo = Utils.findRequiredViewAsType(source, R.id.mfl_mwebview_video, "field 'mflMwebviewVideo'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mproWebProgress = null;
    target.webview = null;
    target.mtvReloade = null;
    target.mrlWebErro = null;
    target.mflMwebviewVideo = null;

    // The listener is removed before the reference is dropped, so the view no longer calls into
    // the released activity.
    view2131165274.setOnClickListener(null);
    view2131165274 = null;

    this.target = null;
  }
}
