/*
 * Stand-in for the JPush Android SDK's JPushInterface, which no package registry serves: it keeps
 * the members this app calls. init gives this install a registration id once (kept in the app's
 * preferences) and sends the app the REGISTRATION broadcast, as the push service does after it
 * registers; no push server is reached.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class JPushInterface {
    private static final String PREFERENCE_NAME = "jpush_registration";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static BasicPushNotificationBuilder defaultPushNotificationBuilder;

    public static void init(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String registrationId = preferences.getString(KEY_REGISTRATION_ID, "");
        if (registrationId.isEmpty()) {
            registrationId = Long.toHexString(new SecureRandom().nextLong());
            preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
        }
        Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("cn.jpush.android.REGISTRATION_ID", registrationId);
        context.sendBroadcast(intent);
    }

    /**
     * The id init gave this install, or "" before it.
     */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultPushNotificationBuilder = builder;
    }

    /**
     * The builder the app set last, for tests to read.
     */
    public static BasicPushNotificationBuilder getDefaultPushNotificationBuilder() {
        return defaultPushNotificationBuilder;
    }
}
