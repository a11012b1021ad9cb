/*
 * Wraps the SDK's WebView with one fixed configuration and forwards page events to a single
 * listener. Every constructor calls the matching base constructor and then init, which stores the
 * context, installs the chrome client held in a field and a new X5WebClient, applies the settings
 * and finally clears cookies through syncCookie. The listener given to setUnionWebViewInterface is
 * shared by the chrome client here and handed on to the X5WebClient; until it is set, the chrome
 * callbacks skip forwarding. clearWebViewCache can be called later to drop stored databases, the
 * cache and cookies.
 */
package com.brarator.heavy.X5;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

import prirazo.webview.UnionWebView;

public class X5Webview extends WebView {

    private  X5WebClient myWebClient;
    private  Context mContext;
    /**
     * Null until setUnionWebViewInterface is called, so each chrome callback checks it before
     * forwarding.
     */
    private  UnionWebViewInterface unionWebViewInterface;

    public X5Webview(Context context) {
        super(context);
        init(context);
    }

    public X5Webview(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
        init(context);
    }

    /**
     * The extra arguments go straight to the base constructor; this class keeps no copy of
     * jsInterfaces or the private flag.
     */
    public X5Webview(Context context, AttributeSet attributeSet, int intAttr, Map<String, Object> jsInterfaces, boolean inPrivate) {
        super(context, attributeSet, intAttr, jsInterfaces, inPrivate);
        init(context);
    }

    public X5Webview(Context context, AttributeSet attributeSet, int intAttr, boolean b) {
        super(context, attributeSet, intAttr, b);
        init(context);
    }

    public X5Webview(Context context, AttributeSet attributeSet, int intAttr) {
        super(context, attributeSet, intAttr);
        init(context);
    }

    /**
     * mContext must be assigned first, because initWebViewClients passes it to X5WebClient and the
     * settings step passes it to syncCookie.
     */
    private void init(Context context){
        mContext = context;
        initWebViewClients();
        initWebViewSettings();
    }

    //初始化X5浏览器
    private void initWebViewSettings() {
        WebSettings webSetting = getSettings();
        // Password saving is turned off only on API 18 and below; newer levels leave that setting
        // untouched.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSetting.setSavePassword(false);
        }
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true on API 16 and above consumes the long press, so no default
                // long-press action runs; on older levels it returns false and the event passes
                // on.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN; // 去掉长按事件
            }
        });
        //支持 JavaScript
        webSetting.setJavaScriptEnabled(true);
        //自动打开窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //适应屏幕大小以适应窗口
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //不支持缩放
        webSetting.setSupportZoom(false);
        //关闭内置缩放
        webSetting.setBuiltInZoomControls(false);
        //不显示缩放控件
        webSetting.setDisplayZoomControls(false);
        //使用宽视口
        webSetting.setUseWideViewPort(true);
        //以概览模式加载页面
        webSetting.setLoadWithOverviewMode(true);
        //支持通过JS打开新窗口
        webSetting.setSupportMultipleWindows(true);
        //开启插件
        webSetting.setPluginState(WebSettings.PluginState.ON);
        //自动加载图片
        webSetting.setBlockNetworkImage(false);
        //默认缓存模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The cache mode is set explicitly only from API 21 up; below that the engine's own
            // default applies.
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        //支持文件
        webSetting.setAllowFileAccess(true);
        //开启 DOM storage API 功能
        webSetting.setDomStorageEnabled(true);
        //开启 application 缓存功能
        webSetting.setAppCacheEnabled(true);
        //应用缓存最大空间
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        //应用缓存路径
        webSetting.setAppCachePath(getContext().getDir(APPCECHE_PATH, Context.MODE_PRIVATE).getPath());

        //开启 database storage API 功能
        webSetting.setDatabaseEnabled(true);
        // getDir creates the named private app directory if it is missing and returns it, so the
        // database, app cache and geolocation stores each get their own directory.
        webSetting.setDatabasePath(getContext().getDir(DATABASE_PATH,Context.MODE_PRIVATE).getPath());

        webSetting.setGeolocationEnabled(true);
        webSetting.setGeolocationDatabasePath(getContext().getDir(GEOLOCATION_PATH, Context.MODE_PRIVATE).getPath());

        // Runs last: cookies are accepted, then session and all other cookies are removed, so
        // every new view starts with an empty cookie store in the shared CookieManager.
        syncCookie(mContext);
    }

    private void initWebViewClients() {
        //WebViewClient客户端事件监听
        setWebChromeClient(webChromeClient);
        // The client is kept in myWebClient so setUnionWebViewInterface can pass the listener to
        // it later.
        setWebViewClient(myWebClient = new X5WebClient(mContext));
    }

    /**
     * clearWebViewCache reuses these names so it targets the same directories the settings point
     * at.
     */
    private final String DATABASE_PATH = "databases";
    private final String APPCECHE_PATH = "appcache";
    private final String GEOLOCATION_PATH = "geolocation";

    /**
     * As an instance initializer this runs after the base constructor returns and before init, so
     * setWebChromeClient receives a non-null client.
     */
    WebChromeClient webChromeClient = new WebChromeClient(){
        //接收标题
        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            if (unionWebViewInterface !=null)
                unionWebViewInterface.onReceiveTitle(s);
        }
        //接收进度
        @Override
        public void onProgressChanged(WebView webView, int i) {
            // Forwards the load progress reported by the engine, for example 100 once the page has
            // fully loaded.
            super.onProgressChanged(webView, i);
            if (unionWebViewInterface !=null)
                unionWebViewInterface.lodingProgress(i);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String s,
                                                       final GeolocationPermissionsCallback geolocationPermissionsCallback) {
            // 一定要通知回调对象修改地理位置权限状态，否则该Web页面始终无法获取地位位置权限。由用户决定是否允许（父类会直接允许并记住）。
            DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button grants access and any other button denies it; the last
                    // argument false asks the engine not to remember the answer, so the prompt
                    // comes back on a later request.
                    geolocationPermissionsCallback.invoke(s, which == DialogInterface.BUTTON_POSITIVE, false);
                }
            };
            // The prompt and its buttons are left to UnionWebView.askLocation, which gets the
            // origin and the answer listener.
            UnionWebView.askLocation(getContext(), s, answer);
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            // The listener sees the full-screen view and its callback before the base handler
            // runs.
            if (unionWebViewInterface !=null)
                unionWebViewInterface.onShowCustomView(view, customViewCallback);
            super.onShowCustomView(view, customViewCallback);
        }

        @Override
        public void onHideCustomView() {
            if (unionWebViewInterface !=null)
                unionWebViewInterface.onHideCustomView();
            super.onHideCustomView();
        }

        // These three overloads cover older chooser entry points; each ignores the accept type and
        // capture arguments and forwards only the single-Uri callback.
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            if (unionWebViewInterface != null)
                unionWebViewInterface.onShowFileChooser(valueCallback);
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            if (unionWebViewInterface != null)
                unionWebViewInterface.onShowFileChooser(valueCallback);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String s1) {
            if (unionWebViewInterface !=null)
                unionWebViewInterface.onShowFileChooser(valueCallback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                                         FileChooserParams fileChooserParams) {
            if (unionWebViewInterface !=null)
                unionWebViewInterface.onShowFileChooser5(valueCallback);
            // Returns true even when no listener is set, telling the engine the chooser request
            // has been taken.
            return true;
        }

    };

    public void setUnionWebViewInterface(UnionWebViewInterface unionWebViewInterface){
        this.unionWebViewInterface = unionWebViewInterface;
        // myWebClient is always non-null here, since every constructor runs init before returning.
        myWebClient.setUnionWebViewInterface(unionWebViewInterface);
    }

    /***
     * 同步一下cookie
     */
    public static void syncCookie(Context context) {
        // createInstance must come before CookieSyncManager.getInstance, which sync relies on.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie(); //移除
        CookieSyncManager.getInstance().sync(); // 同步
    }

    /**
     * 清除缓存
     */
    public void clearWebViewCache() {
        // Any exception from the three deletes is printed and ignored, so clearCache and cookie
        // removal still run.
        try {
            mContext.deleteDatabase(getContext().getDir(DATABASE_PATH, Context.MODE_PRIVATE).getPath());
            mContext.deleteDatabase(getContext().getDir(GEOLOCATION_PATH,Context.MODE_PRIVATE).getPath());
            mContext.deleteDatabase(getContext().getDir(APPCECHE_PATH,Context.MODE_PRIVATE).getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The true argument also removes cached files on disk, not only the in-memory cache.
        clearCache(true);

        // 这里是清除cookie的
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * The chrome client above calls every method except onPageFinish and onPageStart; the listener
     * is also handed to X5WebClient through setUnionWebViewInterface.
     */
    public interface UnionWebViewInterface{
        void onPageFinish(boolean isErro,WebView view, String url);

        void onPageStart(WebView view, String url, Bitmap bitmap);

        void onReceiveTitle(String title);

        void lodingProgress(int progress);

        //全屏时视频 加载view
        void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();

        //文件相关
        void onShowFileChooser(ValueCallback<Uri> valueCallback);

        /**
         * Receives the multi-Uri callback from onShowFileChooser, while onShowFileChooser takes
         * the single-Uri form from the openFileChooser overloads.
         */
        void onShowFileChooser5(ValueCallback<Uri[]> valueCallback);

    }
}
