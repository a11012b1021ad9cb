/*
 * Runs a common startup sequence for activities. onCreate hides the title, makes the status bar
 * transparent in light mode, inflates getLayout, binds ButterKnife views, calls initView then
 * initData, and registers with EventBus; onDestroy undoes the registration. The class also keeps
 * one lazily created loading dialog that every showLoding call reuses. It wraps AndPermission so
 * that a request code comes back through onPermissonSuccess or onPermissonFail.
 */
package com.brarator.heavy.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.Window;

import butterknife.ButterKnife;

import com.brarator.heavy.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import prirazo.dialog.LoadingProgressBar;
import prirazo.utils.StatusBarUtil;

public abstract class BaseActivity extends Activity {
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView below, because requesting a feature
        // after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 全透明实现
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);

        setContentView(getLayout());
        // Binding runs after setContentView so the annotated views exist, and before initView so
        // subclasses can use them there.
        ButterKnife.bind(this);
        initView();
        initData();
        // EventBus throws at registration if the subclass declares no @Subscribe method.
        EventBus.getDefault().register(this);
    }

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    LoadingProgressBar myProgressDialog;

    protected void showLoding(String msg) {
        if (myProgressDialog == null) {
            myProgressDialog = new LoadingProgressBar(this, R.style.NoTittledialog);
        }
        // A call while the dialog is already visible only replaces its text, so the single
        // instance is never shown twice.
        if (!myProgressDialog.isShowing()) {
            myProgressDialog.show(msg);
        } else {
            myProgressDialog.setContent(msg);
        }
    }

    protected void dismissLoding() {
        if (myProgressDialog != null && myProgressDialog.isShowing())
            myProgressDialog.dismiss();

    }


    protected void checkPermission(final int code, String... permissons) {

        // When all permissions are already held, success is reported right away with no prompt.
        // Otherwise the granted or denied action reports the outcome later with the same code.
        if (AndPermission.hasPermissions(this, permissons)) {
            onPermissonSuccess(code);
        } else {
            AndPermission.with(this)
                    .runtime()
                    .permission(permissons)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            onPermissonSuccess(code);
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            onPermissonFail(code);
                        }
                    }).start();
        }
    }

    /**
     * Does nothing by default; subclasses override it to act on the code passed to
     * checkPermission.
     */
    protected void onPermissonSuccess(int code) {

    }

    protected void onPermissonFail(int code) {

    }
}
