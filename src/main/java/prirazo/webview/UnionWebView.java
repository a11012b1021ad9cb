/*
 * Platform WebView that configures itself on construction and forwards its events to one
 * UnionWebViewInterface. The WebViewClient reports page start and finish, with a flag for
 * main-frame errors in between, and the WebChromeClient reports title, progress, full-screen views
 * and file choosers. Geolocation prompts are answered by the user through askLocation. Every
 * listener call is skipped while no interface is set, so events that come before
 * setUnionWebViewInterface are lost.
 */
package prirazo.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The platform WebView with X5Webview's settings and clients: page start and finish, progress,
 * title, full-screen video and file choosers reach the UnionWebViewInterface.
 */
public class UnionWebView extends WebView {

    private UnionWebViewInterface unionWebViewInterface;
    /**
     * Error flag of the current load: cleared in onPageStarted, set by main-frame errors, read in
     * onPageFinished.
     */
    private boolean isErro;
    /**
     * The full-screen view being shown, kept so onHideCustomView can hand the same view back.
     */
    private View customView;

    public UnionWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Both clients are fields initialised before the constructor body runs, so they are
        // non-null here.
        setWebChromeClient(webChromeClient);
        setWebViewClient(webViewClient);
        initWebViewSettings(context);
    }

    private void initWebViewSettings(Context context) {
        WebSettings webSetting = getSettings();
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press keeps the WebView from starting its own text selection
                // or context menu.
                return true; // 去掉长按事件
            }
        });
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDisplayZoomControls(false);
        // Together with overview mode, the page is laid out at its viewport width and zoomed out
        // to fit the screen.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setBlockNetworkImage(false);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setAllowFileAccess(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setGeolocationEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // CookieManager is process-wide, so each new UnionWebView empties the cookie store for
        // every WebView in the app.
        clearCookies(context);
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            isErro = false;
            if (unionWebViewInterface != null)
                unionWebViewInterface.onPageStart(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload is called from API 23 on; failed images or scripts do not set the
            // flag.
            if (request.isForMainFrame())
                isErro = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (unionWebViewInterface != null)
                unionWebViewInterface.onPageFinish(isErro, view, url);
        }
    };

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (unionWebViewInterface != null)
                unionWebViewInterface.onReceiveTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100.
            if (unionWebViewInterface != null)
                unionWebViewInterface.lodingProgress(newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // 由用户决定是否允许该页面获取位置
            DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Allow is true only for the positive button; retain is false, so the page is
                    // asked again next time.
                    callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                }
            };
            askLocation(getContext(), origin, answer);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            customView = view;
            if (unionWebViewInterface != null)
                unionWebViewInterface.onShowCustomView(view);
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // A hide with no shown view is not reported, and the field is cleared either way.
            if (unionWebViewInterface != null && customView != null)
                unionWebViewInterface.onHideCustomView(customView);
            customView = null;
            super.onHideCustomView();
        }

        // Not part of the public WebChromeClient API, hence no @Override; older WebViews find
        // these three overloads by signature. acceptType and capture are not passed on.
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            if (unionWebViewInterface != null)
                unionWebViewInterface.onShowFileChooser(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            if (unionWebViewInterface != null)
                unionWebViewInterface.onShowFileChooser(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            if (unionWebViewInterface != null)
                unionWebViewInterface.onShowFileChooser(valueCallback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (unionWebViewInterface != null)
                unionWebViewInterface.onShowFileChooser5(filePathCallback);
            // Returning true claims the request, so filePathCallback has to receive a value later,
            // null to cancel.
            return true;
        }
    };

    public void setUnionWebViewInterface(UnionWebViewInterface unionWebViewInterface) {
        this.unionWebViewInterface = unionWebViewInterface;
    }

    /**
     * 清除cookie
     */
    public void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // With null callbacks the removals run without notifying anyone; flush then writes the
        // cookie store to storage.
        cookieManager.removeSessionCookies(null);
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * Listener for UnionWebView's page and chrome events; every method is called from the client
     * callbacks above.
     */
    public interface UnionWebViewInterface {
        /**
         * isErro is true when a main-frame error came in since the load started.
         */
        void onPageFinish(boolean isErro, WebView view, String url);

        void onPageStart(WebView view, String url, Bitmap favicon);

        void onReceiveTitle(String webTitle);

        void lodingProgress(int progress);

        //全屏时视频 加载view
        void onShowCustomView(View customView);

        void onHideCustomView(View customView);

        //文件相关
        void onShowFileChooser(ValueCallback<Uri> uploadMsg);

        /**
         * Called for the array-callback chooser; the single-Uri onShowFileChooser serves the
         * openFileChooser overloads.
         */
        void onShowFileChooser5(ValueCallback<Uri[]> filePathCallback);
    }

    /**
     * Asks the user whether origin may get the location; answer hears BUTTON_POSITIVE (allow) or
     * BUTTON_NEGATIVE. X5Webview asks the same way.
     */
    public static void askLocation(Context context, String origin, DialogInterface.OnClickListener answer) {
        // Not cancelable, so the dialog closes only through a button, and each button calls
        // answer.
        new AlertDialog.Builder(context).setMessage(origin + " 请求获取您的位置").setCancelable(false)
                .setPositiveButton("允许", answer).setNegativeButton("拒绝", answer).show();
    }
}
