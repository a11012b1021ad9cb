/*
 * Connects an X5 WebView to native code in both directions. The constructor registers a JSbrige
 * object under the given name. When page scripts call sendMessage, the arguments are reposted
 * through InvokeLater and handed to the X5JSBrigeCallBack. postJS builds a javascript: call string
 * and reposts it the same way. It runs the string with loadUrl below KitKat and with
 * evaluateJavascript otherwise, where the script's return value reaches onDoJsResult. Each
 * delivery reads the callback field again, so a null callback drops messages silently.
 */
package com.brarator.heavy.X5.brige;

import android.os.Build;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import prirazo.primalnet.InvokeLater;

public class X5JSBrigeAdapter {
    WebView webView;

    public X5JSBrigeAdapter(WebView webView, String brigeName, X5JSBrigeCallBack jsBrigeCallBack) {
        this.webView = webView;
        this.webView.addJavascriptInterface(new JSbrige(), brigeName);
        this.jsBrigeCallBack = jsBrigeCallBack;
    }

    public class JSbrige implements JSBrigeInterface {
        @JavascriptInterface
        @Override
        public void sendMessage(final String msg) {
            // The callback runs later from the posted Runnable, not on the thread that called
            // sendMessage.
            InvokeLater.post(new Runnable() {
                @Override
                public void run() {
                    if (jsBrigeCallBack != null)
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
                    if (jsBrigeCallBack != null)
                        jsBrigeCallBack.onAction(msg, msg2);
                }
            });
        }
    }


    X5JSBrigeCallBack jsBrigeCallBack;

    public void postJS(String jsMethod) {
        // With jsMethod "init", dojs is "javascript:init()", so the page function is called with
        // no arguments.
        final String dojs = "javascript:" + jsMethod + "()";

        InvokeLater.post(new Runnable() {
            @Override
            public void run() {
                // The loadUrl path has no result channel, so onDoJsResult is only called on the
                // evaluateJavascript path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webView.loadUrl(dojs);
                } else {
                    webView.evaluateJavascript(dojs, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //返回 JavaScript 返回的结果
                            if (jsBrigeCallBack != null)
                                jsBrigeCallBack.onDoJsResult(value);
                        }
                    });
                }
            }
        });

    }

    public void postJS(String jsMethod, String params) {


        // With jsMethod "show" and params a'b, dojs is javascript:show('a\'b'). A null params
        // makes escapeJs return null, which concatenation turns into show('null').
        final String dojs = "javascript:" + jsMethod + "('" + escapeJs(params) + "')";

        InvokeLater.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webView.loadUrl(dojs);
                } else {
                    webView.evaluateJavascript(dojs, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //返回 JavaScript 返回的结果
                            if (jsBrigeCallBack != null)
                                jsBrigeCallBack.onDoJsResult(value);
                        }
                    });
                }
            }
        });

    }

    // Escapes a value so it stays inside a single-quoted JS string literal
    public static String escapeJs(String value) {
        if (value == null) return null;
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example, the input a\b'c becomes a\\b\'c.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
