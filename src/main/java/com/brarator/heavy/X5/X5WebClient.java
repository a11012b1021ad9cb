/*
 * X5 WebViewClient that tracks one error flag per page load: onPageStarted clears it,
 * onReceivedError sets it for main-frame failures, and onPageFinished passes it on. The listener
 * comes from setUnionWebViewInterface and may be absent, in which case start and finish are not
 * reported.
 */
package com.brarator.heavy.X5;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Reports page start and finish to the UnionWebViewInterface; finish says whether the main frame
 * failed to load since the page started.
 */
public class X5WebClient extends WebViewClient {

    private X5Webview.UnionWebViewInterface unionWebViewInterface;
    /**
     * Only main-frame errors set this, so a page whose image or script failed still finishes as a
     * success.
     */
    private boolean isErro;

    public X5WebClient(Context context) {
    }

    public void setUnionWebViewInterface(X5Webview.UnionWebViewInterface unionWebViewInterface) {
        this.unionWebViewInterface = unionWebViewInterface;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // Cleared before start is reported, so an error from the previous load is not carried into
        // this one's finish.
        isErro = false;
        if (unionWebViewInterface != null)
            unionWebViewInterface.onPageStart(webView, url, favicon);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        if (request != null && request.isForMainFrame())
            isErro = true;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (unionWebViewInterface != null)
            unionWebViewInterface.onPageFinish(isErro, webView, url);
    }
}
