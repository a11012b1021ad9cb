/*
 * Stand-in for the JPush Android SDK's BasicPushNotificationBuilder (not served by any package
 * registry): the flags and defaults that notifications shown by the push service get.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
