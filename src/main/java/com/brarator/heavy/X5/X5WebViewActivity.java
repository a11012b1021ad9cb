/*
 * Hosts the app's X5 web page and links it to native features. initWebview builds the X5Webview
 * inside the layout frame and registers the JavaScript bridge. initPermisson then loads the base
 * URL and checks a remote version file once the phone-state permission request resolves, whichever
 * way it goes. Page callbacks drive the progress bar, the error overlay, the fullscreen video swap
 * and the image choosers, whose pending callbacks wait in fields until onActivityResult answers
 * them. Bridge actions and EventBus push events post JavaScript back to the page, and a back press
 * first undoes landscape before it walks web history.
 */
package com.brarator.heavy.X5;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.brarator.heavy.CITICHeavyApp;
import com.brarator.heavy.Constants;
import com.brarator.heavy.R;
import com.brarator.heavy.X5.brige.X5JSBrigeAdapter;
import com.brarator.heavy.X5.brige.X5JSBrigeCallBack;
import com.brarator.heavy.activity.BaseActivity;
import com.brarator.heavy.broadcast.EventJPushNotify;
import com.brarator.heavy.broadcast.VersionXmlChecker;
import com.brarator.heavy.dialog.ContentDialog;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import prirazo.utils.ToastUtils;
import prirazo.primalnet.InvokeLater;

public class X5WebViewActivity extends BaseActivity {

    @BindView(R.id.mpro_webProgress)
    ProgressBar mproWebProgress;
    @BindView(R.id.mfl_webview)
    FrameLayout webViewParent;
    @BindView(R.id.mtv_reloade)
    TextView mtvReloade;
    @BindView(R.id.mrl_webErro)
    RelativeLayout mrlWebErro;

    /**
     * Tracks the orientation this activity last requested, not the actual configuration.
     * screenRotate flips it, and the back press and the landscape reply read it.
     */
    boolean isLandScape = false;
    /**
     * Created in initWebview. webLoade, onBackPressed and finish use it without a null check, so
     * they need initWebview to have run first.
     */
    X5Webview webview;
    X5JSBrigeAdapter jSbrigeAdapter;
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    public static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;
    /**
     * Pending chooser callbacks, stored when the page opens a chooser and cleared once
     * onActivityResult answers them, so each is answered at most once.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * JPush registration ID read in initData. The bridge sends it to the page only when it is
     * non-empty.
     */
    String jspushId;

    @Override
    protected int getLayout() {
        return R.layout.activity_x5_webview;
    }

    @Override
    protected void initData() {
        jspushId = JPushInterface.getRegistrationID(this);
        initPermisson();
    }

    @Override
    protected void initView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initWebview();
    }

    private void initVersion() {
        // Installed version code. Only a strictly greater remote code shows the dialog: with 12
        // installed, a remote 12 shows nothing and a remote 13 shows it.
        final int int_appVersion = CITICHeavyApp.getAppVersionCode(this);
        VersionXmlChecker versionXmlChecker = new VersionXmlChecker(new VersionXmlChecker.CheckVersionCallBack() {
            @Override
            public void newVersionInfo(String versionName, int versionCode, final String downUrl, final boolean isMustUpdate) {
                if (versionCode > int_appVersion) {
                    InvokeLater.post(new Runnable() {
                        @Override
                        public void run() {
                            ContentDialog contentDialog = new ContentDialog(X5WebViewActivity.this);
                            contentDialog.setOnButtonClick(new ContentDialog.OnButtonClick() {
                                @Override
                                public void onCancle() {
                                    // A mandatory update finishes the activity on either button.
                                    // An optional one leaves it running after cancel or after
                                    // opening the link.
                                    if (isMustUpdate)
                                        finish();
                                }

                                @Override
                                public void onSure() {
                                    // Hands downUrl to the system with ACTION_VIEW, so whichever
                                    // installed app handles that URL opens it.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl));
                                    startActivity(intent);
                                    if (isMustUpdate)
                                        finish();
                                }
                            });
                            contentDialog.show();
                            contentDialog.setTitle(getResources().getString(R.string.update_title));
                            contentDialog.setContent(getResources().getString(R.string.update_message));
                            // Outside touches do not dismiss the update dialog.
                            contentDialog.setCanceledOnTouchOutside(false);
                        }
                    });
                }
            }

            @Override
            public void onErro(Exception erro) {

            }
        });
        versionXmlChecker.parserNetXml(Constants.APP_VERSIONINFO);
    }

    private void initWebview() {
        webview = new X5Webview(this, null);
        // Added at full size to the frame, so the frame's own bounds decide where the page is
        // drawn.
        webViewParent.addView(webview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webview.setUnionWebViewInterface(new X5Webview.UnionWebViewInterface() {

            // Fullscreen-video state: the callback to notify on exit, the video view shown and the
            // layout it replaced. onHideCustomView uses these to reverse onShowCustomView.
            IX5WebChromeClient.CustomViewCallback callback;
            View myVideoView;
            View myNormalView;

            @Override
            public void onReceiveTitle(String title) {
            }

            @Override
            public void lodingProgress(int progress) {
                // At 100 the bar hides. Any lower value, such as 40, shows it again, so a reload
                // or a new page brings it back.
                if (progress == 100) {
                    mproWebProgress.setVisibility(View.GONE);
                } else {
                    mproWebProgress.setVisibility(View.VISIBLE);
                }
                mproWebProgress.setProgress(progress);
            }

            @Override
            public void onPageStart(WebView v, String url, Bitmap bitmap) {
                mrlWebErro.setVisibility(View.GONE);
                // The web view hides while a page starts. onPageFinish shows it again, or keeps it
                // invisible behind the error overlay when loading failed.
                webview.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinish(boolean isError, WebView view, String url) {

                if (isError) {
                    webview.setVisibility(View.INVISIBLE);
                    mrlWebErro.setVisibility(View.VISIBLE);

                } else {
                    webview.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onShowCustomView(View video, IX5WebChromeClient.CustomViewCallback callback) {
                Log.e("x5:", "onShowCustomView");
                // Swaps the frame with id web_filechooser for the video inside the same parent.
                // That frame must be in the layout and have a ViewGroup parent, or these calls
                // fail.
                FrameLayout normalView = findViewById(R.id.web_filechooser);
                ViewGroup viewGroup = (ViewGroup) normalView.getParent();
                viewGroup.removeView(normalView);
                viewGroup.addView(video);
                myVideoView = video;
                myNormalView = normalView;
                this.callback = callback;
            }

            @Override
            public void onHideCustomView() {
                Log.e("x5:", "onHideCustomView");
                // The player is told the custom view is hidden once. The callback is then dropped,
                // so a repeated hide does not call it again.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }

                if (myVideoView != null) {
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    viewGroup.removeView(myVideoView);
                    // Puts the saved normal layout back in the video's place.
                    viewGroup.addView(myNormalView);
                }
            }

            // Android 5+ choosers pass an array callback and older ones a single-Uri callback.
            // Each uses its own request code so onActivityResult answers the right one.
            @Override
            public void onShowFileChooser5(ValueCallback<Uri[]> uploadMsg) {
                onenFileChooseImpleForAndroid(uploadMsg);
            }

            @Override
            public void onShowFileChooser(ValueCallback<Uri> valueCallback) {
                openFileChooserImpl(valueCallback);
            }
        });

        /**-----------------------js桥梁-----------------------------*/
        jSbrigeAdapter = new X5JSBrigeAdapter(webview, Constants.JS_BRIGENAME, jsBrigeCallBack);
    }

    /**
     * Handles single-argument actions from the page by posting JavaScript back through
     * jSbrigeAdapter. Unmatched actions do nothing.
     */
    X5JSBrigeCallBack jsBrigeCallBack = new X5JSBrigeCallBack() {
        @Override
        public void onAction(String action) {
            Log.e("acition:", action);
            if (action.equals(Constants.JS_ACTION_SCREENLANDSCAPE)) {
                screenRotate();
                // Waits 500 ms after requesting rotation before telling the page. isLandScape was
                // already flipped by screenRotate, so starting from portrait the page receives
                // screenLandscape.
                InvokeLater.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLandScape)
                            jSbrigeAdapter.postJS(Constants.JS_ACTION_SCREENLANDSCAPE);
                        else jSbrigeAdapter.postJS(Constants.JS_ACTION_SCREENPORTRAIT);
                    }
                }, 500);
            } else if (action.equals(Constants.JS_METHED_CALLMEMESSAGE)) {
                // The stored notification payload goes out once and is then cleared, so a later
                // request with nothing stored posts nothing.
                if (CITICHeavyApp.clickNotify != null) {
                    jSbrigeAdapter.postJS(Constants.JS_METHED_CALLMEMESSAGE, CITICHeavyApp.clickNotify);
                    CITICHeavyApp.clickNotify = null;
                }
            } else if (action.equals(Constants.JS_METHED_REGISTARTIONID) && !TextUtils.isEmpty(jspushId))
                jSbrigeAdapter.postJS(Constants.JS_METHED_REGISTARTIONID,jspushId);
        }

        // Two-argument actions and script results are ignored.
        @Override
        public void onAction(String action, String data) {

        }

        @Override
        public void onDoJsResult(String result) {

        }
    };

    private void screenRotate() {
        // Decides from the current configuration, not from isLandScape. Portrait requests
        // landscape, and any other orientation requests portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //切换 为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isLandScape = true;
        } else {
            //切换 为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isLandScape = false;
        }

    }



    @OnClick(R.id.mtv_reloade)
    public void onReloade() {
        webLoade(true);
    }

    /**
     * True reloads whatever page is current, and false loads BASE_URL from scratch. A blank
     * BASE_URL shows a toast instead of loading anything.
     */
    private void webLoade(boolean ifreload) {
        if (TextUtils.isEmpty(Constants.BASE_URL)) {
            ToastUtils.showToastSingle(this, "地址为空");
        } else {
            if (ifreload) {
                webview.reload();
            } else {
                webview.loadUrl(Constants.BASE_URL);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the web view's pause and resume in step with the activity. The null check covers
        // lifecycle calls that come before initWebview has built it.
        if (webview != null) {
            webview.onPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webview != null) {
            webview.onResume();
        }

    }

    /**
     * ----------------------------------------------------权限----------------------------------------------
     */

    private void initPermisson() {
        // Loading and the version check run whether the permission is already held, granted or
        // denied. The request only delays them until the user answers.
        if (AndPermission.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            webLoade(false);
            initVersion();
        } else {
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.READ_PHONE_STATE)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            webLoade(false);
                            initVersion();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            webLoade(false);
                            initVersion();
                        }
                    })
                    .start();
        }
    }

    /*             ==================file upload===============                 */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // Saves the callback so onActivityResult can hand the picked Uri to the page. Only image
        // types are offered.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        // Wraps the image picker in a titled ACTION_CHOOSER. The callback waits in this field
        // until the result comes back.
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A missing intent or any result other than RESULT_OK gives null. For example,
        // RESULT_CANCELED gives null even when an intent is present.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE:
                if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
                break;
            case FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5:
                if (null != mUploadMessageForAndroid5) {
                    if (result != null) {
                        mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
                    } else {
                        // The array callback receives an empty array, not null, when nothing was
                        // picked.
                        mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                    }
                    // Cleared after answering, so a later result with this code cannot call the
                    // same callback twice.
                    mUploadMessageForAndroid5 = null;
                }
                break;
            default:
                break;
        }
    }

    /*===================eventbus =========================*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJPushReceive(EventJPushNotify eventJPushEvent) {
        // Runs on the main thread when EventBus delivers a push event, and forwards its extras at
        // once. The stored clickNotify, by contrast, waits until the page asks for it.
        jSbrigeAdapter.postJS(Constants.JS_METHED_CALLMEMESSAGE, eventJPushEvent.getExtrasJson());
    }


    @Override
    public void onBackPressed() {
        // In landscape, back only rotates to portrait and tells the page after 500 ms. History
        // navigation waits for the next press.
        if (isLandScape) {
            screenRotate();
            InvokeLater.postDelayed(new Runnable() {
                @Override
                public void run() {
                    jSbrigeAdapter.postJS(Constants.JS_ACTION_SCREENPORTRAIT);
                }
            }, 500);
        } else {
            // Logs each history entry with the current index. Navigation itself depends only on
            // canGoBack: go back one page, or finish at the first entry.
            WebBackForwardList mWebBackForwardList = webview.copyBackForwardList();
            for (int i = 0; i < mWebBackForwardList.getSize(); i++) {
                Log.e("history::","index::"+mWebBackForwardList.getCurrentIndex()+"  url::"+mWebBackForwardList.getItemAtIndex(i).getUrl());
            }
            if (webview.canGoBack())
                webview.goBack();
            else
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            // Destroyed before super.onDestroy. If the activity closed through finish, its caches
            // were already cleared there.
            webview.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Caches, history, form data, find matches and SSL choices are cleared on every finish,
        // whether it comes from a back press or the update dialog.
        webview.clearWebViewCache();
        webview.clearCache(true);
        webview.clearHistory();
        webview.clearFormData();

        webview.clearMatches();
        webview.clearSslPreferences();
    }
}
