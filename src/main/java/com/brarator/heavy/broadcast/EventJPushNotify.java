/*
 * Event object holding the extras JSON string of an opened push notification, posted on EventBus
 * for subscribers to read.
 */
package com.brarator.heavy.broadcast;

/**
 * 功能：接收到JPUSH的通知消息
 */

public class EventJPushNotify {

    String extrasJson;

    public EventJPushNotify(String extrasJson) {
        this.extrasJson = extrasJson;
    }

    public String getExtrasJson() {
        return extrasJson;
    }

    public void setExtrasJson(String extrasJson) {
        this.extrasJson = extrasJson;
    }
}
