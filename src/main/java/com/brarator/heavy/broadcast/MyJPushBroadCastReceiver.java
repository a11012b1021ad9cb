/*
 * Receives push-service broadcasts and routes them by intent action. A registration ID is wrapped
 * in an EventRegistIDinit and posted on the default EventBus. An opened notification starts
 * WebViewActivity with the same extras, stores the extras JSON in CITICHeavyApp.clickNotify and
 * posts an EventJPushNotify. The other actions are only logged. Each intent is first dumped to the
 * error log through printBundle, and any Exception raised in onReceive is printed rather than
 * thrown out of the receiver.
 */
package com.brarator.heavy.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brarator.heavy.CITICHeavyApp;
import com.brarator.heavy.activity.WebViewActivity;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：监听JPush消息
 */

public class MyJPushBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // If the intent carries no extras, bundle is null and its first use throws, which ends
            // the method in the catch block below.
            Bundle bundle = intent.getExtras();
            loggE("onReceive - "+intent.getAction()+", extras: " + printBundle(bundle));
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                loggE("[action] 接收Registration Id : " + regId);
                EventRegistIDinit eventRegistIDinit = new EventRegistIDinit(regId);
                EventBus.getDefault().post(eventRegistIDinit);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                loggE("[action] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                loggE("[action] 接收到推送下来的通知:" + bundle.getString("cn.jpush.android.ALERT")+"\nextra::"+bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                //跳转详情
                Intent i = new Intent(context, WebViewActivity.class);
                // Copying the whole bundle passes the notification extras to WebViewActivity under
                // their original keys.
                i.putExtras(bundle);
                // NEW_TASK lets an activity start from a receiver Context that is not an Activity;
                // CLEAR_TOP closes activities above an existing WebViewActivity in the task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
                // Stored statically as well as posted, so the extras stay readable after this
                // receiver returns.
                CITICHeavyApp.clickNotify = bundle.getString("cn.jpush.android.EXTRA");
                //eventbus 发出subscribe
                EventJPushNotify eventJPushEvent = new EventJPushNotify(bundle.getString("cn.jpush.android.EXTRA"));
                EventBus.getDefault().post(eventJPushEvent);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                loggE("[action] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Reads false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                loggE("[action]" + intent.getAction() + " connected state change to "+connected);
            } else {
                loggE("[action] Unhandled intent - " + intent.getAction());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one line per extra. NOTIFICATION_ID and CONNECTION_CHANGE use their typed
        // getters, and the EXTRA JSON is expanded per top-level key, e.g. {"a":1,"b":"x"} yields
        // value: [a - 1] and value: [b - x].
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // Missing or empty extras are logged and add no line for this key.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    loggE("This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // The JSONObject constructor throws before anything is appended, so extras
                    // that are not JSON only log and add no lines.
                    loggE("Get message extra JSON error!");
                }

            } else {
                // getString gives null for a value that is not a String, so such values print as
                // null.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * All receiver logging uses the error level under one fixed tag.
     */
    private static void loggE(String msg){
        Log.e("MyJPushBorad=========", msg);
    }
}
