/*
 * Declares the one- and two-argument sendMessage calls that page scripts make through the bridge.
 */
package com.brarator.heavy.X5.brige;

import android.webkit.JavascriptInterface;

/**
 * Description: JS交互接口
 */

public interface JSBrigeInterface {

    @JavascriptInterface
    public void sendMessage(String msg);

    @JavascriptInterface
    public void sendMessage(String msg, String msg2);
}
