/*
 * Bridge for the platform WebView. The constructor registers a JSbrige object under brigeName, and
 * page calls to sendMessage are posted through InvokeLater to the callback's onAction. postJS
 * builds a javascript: call that evaluate posts and runs, and the script's result goes to
 * onDoJsResult.
 */
package prirazo.webview;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.brarator.heavy.X5.brige.JSBrigeInterface;
import com.brarator.heavy.X5.brige.X5JSBrigeAdapter;
import com.brarator.heavy.X5.brige.X5JSBrigeCallBack;

import prirazo.primalnet.InvokeLater;

/**
 * X5JSBrigeAdapter for the platform WebView: registers the bridge on the page and passes calls
 * both ways through InvokeLater.post.
 */
public class JSBrigeAdapter {
    WebView webView;
    X5JSBrigeCallBack jsBrigeCallBack;

    public JSBrigeAdapter(WebView webView, String brigeName, X5JSBrigeCallBack jsBrigeCallBack) {
        this.webView = webView;
        // The callback must be non-null: the posted runnables and the result callback call it
        // without a check.
        this.jsBrigeCallBack = jsBrigeCallBack;
        this.webView.addJavascriptInterface(new JSbrige(), brigeName);
    }

    public class JSbrige implements JSBrigeInterface {
        /**
         * Only methods with this annotation are visible to the page's script.
         */
        @JavascriptInterface
        @Override
        public void sendMessage(final String msg) {
            // Posted instead of run directly, since the WebView calls bridge methods on a
            // background thread of its own.
            InvokeLater.post(new Runnable() {
                @Override
                public void run() {
                    jsBrigeCallBack.onAction(msg);
                }
            });
        }

        @JavascriptInterface
        @Override
        public void sendMessage(final String msg, final String msg2) {
            InvokeLater.post(new Runnable() {
                @Override
                public void run() {
                    jsBrigeCallBack.onAction(msg, msg2);
                }
            });
        }
    }

    /**
     * Runs javascript:jsMethod() in the page.
     */
    public void postJS(String jsMethod) {
        // For example, "refresh" becomes javascript:refresh(). jsMethod goes in unescaped.
        evaluate("javascript:" + jsMethod + "()");
    }

    /**
     * Runs javascript:jsMethod('params') in the page, params escaped as X5JSBrigeAdapter does.
     */
    public void postJS(String jsMethod, String params) {
        // For example, show with it's gives javascript:show('it\'s').
        evaluate("javascript:" + jsMethod + "('" + X5JSBrigeAdapter.escapeJs(params) + "')");
    }

    private void evaluate(final String dojs) {
        InvokeLater.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript is called on every API level, so this path needs API 19 or
                // later.
                webView.evaluateJavascript(dojs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        //返回 JavaScript 返回的结果
                        jsBrigeCallBack.onDoJsResult(value);
                    }
                });
            }
        });
    }
}
