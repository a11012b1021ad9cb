/*
 * Hosts the app's web page in a UnionWebView and connects it to native features. initData asks for
 * the phone-state permission, and both permission callbacks load the page and start the update
 * check, so nothing is loaded until that result arrives. Page script sends named actions through
 * jsBrigeCallBack, and the activity answers with jsBrigeAdapter.postJS; push events arrive through
 * EventBus subscribers on the main thread. Orientation is flipped on request and tracked in
 * isLandScape, which the back button reads to leave landscape before it navigates back.
 */
package com.brarator.heavy.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.brarator.heavy.CITICHeavyApp;
import com.brarator.heavy.Constants;
import com.brarator.heavy.R;
import com.brarator.heavy.X5.brige.X5JSBrigeCallBack;
import com.brarator.heavy.broadcast.EventExitApp;
import com.brarator.heavy.broadcast.EventJPushNotify;
import com.brarator.heavy.broadcast.EventRegistIDinit;
import com.brarator.heavy.broadcast.NotifycationStayleUtil;
import com.brarator.heavy.broadcast.VersionXmlChecker;
import com.brarator.heavy.dialog.ContentDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import prirazo.utils.GlideDownImgHelper;
import prirazo.utils.PreferencesUtils;
import prirazo.utils.ToastUtils;
import prirazo.primalnet.InvokeLater;
import prirazo.webview.JSBrigeAdapter;
import prirazo.webview.UnionWebView;

public class WebViewActivity extends BaseActivity  {


    @BindView(R.id.mpro_webProgress)
    ProgressBar mproWebProgress;
    @BindView(R.id.webview)
    UnionWebView webview;
    @BindView(R.id.mtv_reloade)
    TextView mtvReloade;
    @BindView(R.id.mrl_webErro)
    RelativeLayout mrlWebErro;
    @BindView(R.id.mfl_mwebview_video)
    FrameLayout mflMwebviewVideo;

    /**
     * Created at the end of initWebview; the bridge callback, the push subscriber and the
     * back-button handler all send script through it, so it must exist before any of them runs.
     */
    JSBrigeAdapter jsBrigeAdapter;

    /**
     * Records the last orientation requested by screenRotate, not the actual configuration; the
     * landscape bridge action and onBackPressed read it.
     */
    boolean isLandScape=false;//是否横屏

    /**
     * Set after the start-up permission succeeds or later by onRegistIdinit; while it is null or
     * empty the registration-ID action sends nothing.
     */
    String jspushId;//注册极光ID


    @Override
    protected int getLayout() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initData() {
        // The result comes back to onPermissonSuccess or onPermissonFail with CODE_INIT_PERMISSON,
        // and the page load waits for it.
        checkPermission(CODE_INIT_PERMISSON, Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    protected void initView() {
        initWebview();
    }


    /**
     * Skipped when the fixed server address starts with a beta or test prefix. Otherwise reads the
     * remote version XML and shows an update dialog if its versionCode beats the installed one;
     * for a mandatory update either button closes the activity.
     */
    private void initVersion() {
        if (!"https://iotapp.example:7443/iotsso".startsWith("https://beta") && !"https://iotapp.example:7443/iotsso".startsWith("https://test")) {//非测试环境时 检查更新
            // Captured by the anonymous callback below, hence final.
            final int  int_appVersion= CITICHeavyApp.getAppVersionCode(this);
            VersionXmlChecker versionXmlChecker=new VersionXmlChecker(new VersionXmlChecker.CheckVersionCallBack() {
                                                                          @Override
                                                                          public void newVersionInfo(final String versionName, int versionCode, final String downUrl, final boolean isMustUpdate) {
                                                                              // Example: installed code 5 and remote code 6 show
                                                                              // the dialog; a remote code of 5 or lower shows
                                                                              // nothing.
                                                                              if(versionCode>int_appVersion){
                                                                                  InvokeLater.post(new Runnable() {
                                                                                      @Override
                                                                                      public void run() {
                                                                                          ContentDialog contentDialog=new ContentDialog(WebViewActivity.this);
                                                                                          contentDialog.setOnButtonClick(new ContentDialog.OnButtonClick() {
                                                                                              @Override
                                                                                              public void onCancle() {
                                                                                                  if(isMustUpdate){
                                                                                                      finish();
                                                                                                  }
                                                                                              }

                                                                                              @Override
                                                                                              public void onSure() {
                                                                                                  // Hands the download address to whatever app handles
                                                                                                  // ACTION_VIEW, usually a browser.
                                                                                                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl));
                                                                                                  startActivity(intent);
                                                                                                  if(isMustUpdate){
                                                                                                      finish();
                                                                                                  }
                                                                                              }
                                                                                          });
                                                                                          contentDialog.show();
                                                                                          contentDialog.setTitle(WebViewActivity.this.getResources().getString(R.string.update_title));
                                                                                          contentDialog.setContent(WebViewActivity.this.getResources().getString(R.string.update_message));
                                                                                          // Outside taps cannot dismiss the dialog, so the
                                                                                          // user must pick a button; with a mandatory update
                                                                                          // both buttons end in finish.
                                                                                          contentDialog.setCanceledOnTouchOutside(false);
                                                                                      }
                                                                                  });
                                                                              }

                                                                          }

                                                                          // A failed check is ignored and the app carries on
                                                                          // with no prompt.
                                                                          @Override
                                                                          public void onErro(Exception e) {

                                                                          }
                                                                      }
            );
            versionXmlChecker.parserNetXml("https://versions.example/heavy/versionInfo.xml");
        }
    }

    /**
     * Routes page, progress, fullscreen-video and file-chooser events to the layout views and
     * image pickers, then binds the JavaScript bridge under Constants.JS_BRIGENAME.
     */
    private void initWebview(){
        webview.setUnionWebViewInterface(new UnionWebView.UnionWebViewInterface() {

            @Override
            public void onReceiveTitle(String webTitle) {

            }


            @Override
            public void lodingProgress(int progress) {
                // The bar hides only at exactly 100 and shows again for any lower value, so each
                // new load brings it back.
                if(progress==100){
                    mproWebProgress.setVisibility(View.GONE);
                }else{
                    mproWebProgress.setVisibility(View.VISIBLE);
                }
                mproWebProgress.setProgress(progress);
            }

            @Override
            public void onPageStart(WebView view, String url, Bitmap favicon) {
                // The web view stays hidden while loading and is shown again only in onPageFinish,
                // so neither a half-drawn page nor an error page flashes up.
                mrlWebErro.setVisibility(View.GONE);
                webview.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinish(boolean isErro,WebView view, String url) {
                if(isErro){
                    // INVISIBLE keeps the web view's layout space while the error panel with the
                    // reload button is visible.
                    webview.setVisibility(View.INVISIBLE);
                    mrlWebErro.setVisibility(View.VISIBLE);
                }else{
                    webview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onShowCustomView(View customView) {
                // Fullscreen video flips the orientation and swaps the web view for the video
                // container; onHideCustomView flips it back, so the two must stay paired or the
                // screen stays rotated.
                screenRotate();//横竖屏切换
                webview.setVisibility(View.GONE);
                mflMwebviewVideo.setVisibility(View.VISIBLE);
                mflMwebviewVideo.addView(customView);
            }

            @Override
            public void onHideCustomView(View customView) {
                screenRotate();
                customView.setVisibility(View.GONE);
                mflMwebviewVideo.removeView(customView);
                mflMwebviewVideo.setVisibility(View.GONE);
                webview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onShowFileChooser5(ValueCallback<Uri[]> filePathCallback) {
                onenFileChooseImpleForAndroid(filePathCallback);
            }

            @Override
            public void onShowFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserImpl(uploadMsg);
            }
        });
        // jsBrigeCallBack is a field initializer, so it already exists when the bridge is built
        // here.
        jsBrigeAdapter= new JSBrigeAdapter(webview, Constants.JS_BRIGENAME,jsBrigeCallBack);
    }

    /**
     * Decides from the current configuration, not isLandScape: portrait requests landscape and any
     * other orientation requests portrait. isLandScape is updated at once, before the rotation has
     * actually happened.
     */
    private  void screenRotate(){
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏--》横屏
            WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isLandScape=true;
        }else {//横向
            WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isLandScape=false;
        }
    }

    @OnClick(R.id.mtv_reloade)
    public void onReloade() {
        // The error panel's reload button reloads the current page rather than loading the start
        // address again.
        webLoade(true);
    }

    /**
     * true reloads whatever page is current and false loads the fixed start address; an empty
     * address shows a toast instead.
     */
    private void webLoade(boolean isRefresh){
        if(TextUtils.isEmpty("https://iotapp.example:7443/iotsso")){
            ToastUtils.showToastSingle(this,"地址为空");
        }else{
            if(isRefresh){
                webview.reload();
            }else {
                webview.loadUrl("https://iotapp.example:7443/iotsso");
            }
        }
    }


    /**
     * Answers page script. The one-argument form answers queries through jsBrigeAdapter, and the
     * two-argument form only stores the voice-notification setting.
     */
    X5JSBrigeCallBack jsBrigeCallBack=new X5JSBrigeCallBack(){

        @Override
        public void onAction(String action) {
            Log.e("acition:",action);
            if(action.equals(Constants.JS_ACTION_SCREENLANDSCAPE)){//请求横屏
                screenRotate();
                // Waits 500 ms after rotating, then reports landscape or portrait from
                // isLandScape, so the same action both enters and leaves landscape.
                InvokeLater.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isLandScape){
                            jsBrigeAdapter.postJS(Constants.JS_ACTION_SCREENLANDSCAPE);
                        }else {
                            jsBrigeAdapter.postJS(Constants.JS_ACTION_SCREENPORTRAIT);
                        }
                    }
                },500);
            }else if(action.equals(Constants.JS_METHED_CALLMEMESSAGE)){
                // The pending notification payload held on the application class is sent once and
                // then cleared, so later requests get nothing until a new payload is stored.
                if(CITICHeavyApp.clickNotify!=null){
                    jsBrigeAdapter.postJS(Constants.JS_METHED_CALLMEMESSAGE,CITICHeavyApp.clickNotify);
                    CITICHeavyApp.clickNotify=null;//只处理一次
                }
            }else if(action.equals(Constants.JS_METHED_REGISTARTIONID)){
                if(!TextUtils.isEmpty(jspushId)){
                    jsBrigeAdapter.postJS(Constants.JS_METHED_REGISTARTIONID,jspushId);
                }
            }else if(action.equals(Constants.JS_ACTION_CLEARCOOKIES)){
                webview.clearCookies(WebViewActivity.this);
            }else if(action.equals(Constants.JS_METHED_GET_NOTIFISTATUS)){
                // Defaults to true when the preference was never written, so a fresh install
                // reports "1".
                boolean isVoice = PreferencesUtils.getBoolean(WebViewActivity.this, Constants.SHARE_KEY_NOTIFI_STATUS, true);//是否是语音播报
                if(isVoice){
                    jsBrigeAdapter.postJS(Constants.JS_METHED_GET_NOTIFISTATUS,"1");
                }else{
                    jsBrigeAdapter.postJS(Constants.JS_METHED_GET_NOTIFISTATUS,"0");
                }
            }
        }

        @Override
        public void onAction(String action, String params) {
            Log.e("acition:",action+"   params:"+params);
            // Only the exact strings "0" and "1" change the preference and the notification style;
            // any other value is ignored.
            if(action.equals(Constants.JS_ACTION_SET_NOTIFISTATUS)){
                if (params.equals("0")) {
                    PreferencesUtils.putBoolean(WebViewActivity.this, Constants.SHARE_KEY_NOTIFI_STATUS, false);
                    NotifycationStayleUtil.builderStyle(WebViewActivity.this, false);
                }else if(params.equals("1")){
                    PreferencesUtils.putBoolean(WebViewActivity.this, Constants.SHARE_KEY_NOTIFI_STATUS, true);
                    NotifycationStayleUtil.builderStyle(WebViewActivity.this, true);
                }
            }
        }

        @Override
        public void onDoJsResult(String result) {

        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers the web view field that unbind sets to null.
        if (webview!=null)
            webview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webview!=null)
            webview.onResume();
    }


    /**
     * Request codes given to checkPermission and matched in onPermissonSuccess; they must stay
     * distinct.
     */
    final int CODE_INIT_PERMISSON=1000;
    final int CODE_SAVEIMAGE_PERMISSON=2000;
    @Override
    protected void onPermissonSuccess(int requestCode) {
        super.onPermissonSuccess(requestCode);
        switch (requestCode){
            case CODE_INIT_PERMISSON:
                // On first launch IndexAxtivity is started on top while this activity keeps
                // loading beneath it.
                boolean isFrist = PreferencesUtils.getBoolean(WebViewActivity.this, Constants.SHARE_KEY_ISFIRST, true);//是否是第一次打开
                if(isFrist){
                    Intent intent = new Intent(WebViewActivity.this, IndexAxtivity.class);
                    WebViewActivity.this.startActivity(intent);
                }
                // If this comes back empty, the registration-ID action sends nothing until
                // onRegistIdinit supplies the ID.
                jspushId = JPushInterface.getRegistrationID(this);
                //初始化Loade页后  开始请求服务器
                webLoade(false);
                initVersion();
                break;
            case CODE_SAVEIMAGE_PERMISSON:
                GlideDownImgHelper glideDownImgHelper= new GlideDownImgHelper(this);
                glideDownImgHelper.savePicture("mydown.jpg","http://img.zcool.cn/community/0117e2571b8b246ac72538120dd8a4.jpg@1280w_1l_2o_100sh.jpg");
                break;
        }

    }

    @Override
    protected void onPermissonFail(int requestCode) {
        super.onPermissonFail(requestCode);
        Toast.makeText(this, "权限申请失败", Toast.LENGTH_LONG).show();
        // A refusal still loads the page and checks for updates; only the first-launch screen and
        // the registration-ID lookup are skipped.
        if (requestCode == CODE_INIT_PERMISSON) {//未授权时仍加载页面并检查更新
            webLoade(false);
            initVersion();
        }
    }

    /**
     * 上传图片逻辑
     * @param uploadMsg
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Saves the page's callback and opens an image picker; onActivityResult answers it once and
     * clears it.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage=uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Same flow for the Uri[] callback, wrapped in an explicit ACTION_CHOOSER that carries the
     * content intent as EXTRA_INTENT.
     */
    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
    }

    /**
     * Keep these two distinct so onActivityResult can tell which pending callback to answer.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 1;
    public final static int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick or a missing intent becomes null. Each pending callback gets one answer
        // and is then cleared, and on cancel the array callback gets an empty array instead of
        // null.
        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
        switch (requestCode){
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
                        mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                    }
                    mUploadMessageForAndroid5 = null;
                }
                break;
        }

    }


    /**
     * 注册的id
     * @param eventRegistIDinit
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegistIdinit(EventRegistIDinit eventRegistIDinit){
        // Keeps the latest ID for the registration-ID bridge action; it is not pushed to the page
        // here.
        jspushId=eventRegistIDinit.getId();
    }

    /**
     * 消息推送
     * @param eventJPushEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJPushReceive(EventJPushNotify eventJPushEvent){
        // Sends each push's extras JSON to the page at once, through the same script method used
        // for the stored notification payload.
        jsBrigeAdapter.postJS(Constants.JS_METHED_CALLMEMESSAGE,eventJPushEvent.getExtrasJson());
    }

    /**
     * 退出应用
     * @param exitApp
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitApp(EventExitApp exitApp){
        finish();
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first returns to portrait and tells the page after 500 ms; only in
        // portrait does it go back in history or finish.
        if(isLandScape){
            screenRotate();
            InvokeLater.postDelayed(new Runnable() {
                @Override
                public void run() {
                    jsBrigeAdapter.postJS(Constants.JS_ACTION_SCREENPORTRAIT);
                }
            },500);
        }else{
            if(webview.canGoBack()){
                webview.goBack();
            }else {
                finish();
            }
        }
    }

    @Override
    public void finish() {
        // The cleanup runs on every finish call, including the mandatory-update paths and
        // onExitApp, and wipes cache, history, form data, find matches and SSL choices.
        super.finish();
        webview.clearCache(true);
        webview.clearHistory();
        webview.clearFormData();
        webview.clearMatches();
        webview.clearSslPreferences();
    }
}
