/*
 * Installs the default push notification style. Each notification auto-cancels when tapped and
 * carries the lights flag, while isOpen chooses either sound plus vibration or lights alone as the
 * defaults.
 */
package com.brarator.heavy.broadcast;

import android.app.Notification;
import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

public class NotifycationStayleUtil {
    public static void builderStyle(Context context, boolean isOpen){
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL |          //设置自动清除通知
                Notification.FLAG_SHOW_LIGHTS;     //设置呼吸灯闪烁的方式
        // With isOpen false, neither sound nor vibration is set as a default.
        if(isOpen){
            builder.notificationDefaults = Notification.DEFAULT_SOUND |      //设置声音
                    Notification.DEFAULT_VIBRATE;  //设置震动
        }else {
            builder.notificationDefaults = Notification.DEFAULT_LIGHTS;   //设置灯效果
        }

        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }
}
