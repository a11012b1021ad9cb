/*
 * Receives messages from page scripts and results of scripts run by postJS.
 */
package com.brarator.heavy.X5.brige;

public interface X5JSBrigeCallBack {
    void onAction(String tag);

    void onAction(String tag, String msg);

    void onDoJsResult(String msg);
}
