/*
 * Exercises the JavaScript bridge of WebViewActivity. openScreen grants phone state, marks the
 * welcome pager as already seen, launches the activity and takes the object the page calls. answer
 * sends one action, with an optional parameter, and returns the last evaluated script. When an
 * action replies with nothing, the tests make that visible by sending getNotifySetting just
 * before. Notify settings persist under notifyStatus and switch JPush's default notification
 * builder. The push-receiver test sends JPush broadcasts to the app's own package.
 */
package com.brarator.heavy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.CookieManager;

import com.brarator.heavy.AppTest;
import com.brarator.heavy.CITICHeavyApp;
import com.brarator.heavy.X5.brige.JSBrigeInterface;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import prirazo.utils.PreferencesUtils;

/** The page's side is the object registered as "citicHeavy"; the app's answer is the script last run. */
public class ScriptBridgeTest extends AppTest {
    ActivityController<WebViewActivity> controller;
    WebViewActivity activity;
    ShadowWebView page;
    JSBrigeInterface bridge;

    @Before
    public void openScreen() {
        grantPhoneState();
        // With isfirst false, the activity does not open the welcome pager at launch.
        PreferencesUtils.putBoolean(app, "isfirst", false);
        controller = launch(WebViewActivity.class);
        activity = controller.get();
        page = shadowOf(activity.webview);
        bridge = (JSBrigeInterface) page.getJavascriptInterface("citicHeavy");
    }

    /**
     * Only param[0] is forwarded; any further parameters are ignored.
     */
    String answer(String action, String... param) {
        if (param.length == 0) bridge.sendMessage(action);
        else bridge.sendMessage(action, param[0]);
        later(0);
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void notifySettingIsStoredAndSwitchesThePushStyle() {
        // With nothing stored, the setting reads as '1'.
        assertEquals("javascript:getNotifySetting('1')", answer("getNotifySetting"));
        // '0' stores false and switches the default builder to lights only, with auto-cancel and
        // show-lights flags.
        answer("setNotifySetting", "0");
        assertFalse(PreferencesUtils.getBoolean(app, "notifyStatus", true));
        BasicPushNotificationBuilder lightsOnly = JPushInterface.getDefaultPushNotificationBuilder();
        assertEquals(Notification.DEFAULT_LIGHTS, lightsOnly.notificationDefaults);
        assertEquals(Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS, lightsOnly.notificationFlags);
        assertEquals("javascript:getNotifySetting('0')", answer("getNotifySetting"));

        // A value other than 0 or 1, such as 2, leaves the current builder instance in place.
        answer("setNotifySetting", "2");
        assertSame(lightsOnly, JPushInterface.getDefaultPushNotificationBuilder());
        // '1' stores true and switches the defaults back to sound plus vibration.
        answer("setNotifySetting", "1");
        assertTrue(PreferencesUtils.getBoolean(app, "notifyStatus", false));
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, JPushInterface.getDefaultPushNotificationBuilder().notificationDefaults);
    }

    @Test
    public void registrationIdOpenedNotificationAndCookiesAreAnswered() {
        String id = JPushInterface.getRegistrationID(app);
        assertEquals("javascript:registartionId('" + id + "')", answer("registartionId"));
        // With jspushId empty, registartionId evaluates nothing, so the last script stays the
        // getNotifySetting reply.
        activity.jspushId = "";
        answer("getNotifySetting");
        assertEquals("javascript:getNotifySetting('1')", answer("registartionId"));

        // The single quote in the payload is escaped with a backslash so it stays inside the
        // quoted argument. clickNotify is cleared once delivered, so the next callMeMessage
        // evaluates nothing.
        CITICHeavyApp.clickNotify = "{\"title\":\"it's\"}";
        assertEquals("javascript:callMeMessage('{\"title\":\"it\\'s\"}')", answer("callMeMessage"));
        assertNull(CITICHeavyApp.clickNotify);
        answer("getNotifySetting");
        assertEquals("javascript:getNotifySetting('1')", answer("callMeMessage"));

        CookieManager.getInstance().setCookie(WebViewActivityTest.PORTAL, "session=1");
        answer("clearCookies");
        assertNull(CookieManager.getInstance().getCookie(WebViewActivityTest.PORTAL));
    }

    @Test
    public void screenLandscapeTurnsAndAnswersAfterHalfASecond() {
        // The orientation changes at once, but the reply is delayed. Right after the call, the
        // last script is still the one answer returned.
        String before = answer("screenLandscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(before, page.getLastEvaluatedJavascript());
        later(500);
        assertEquals("javascript:screenLandscape()", page.getLastEvaluatedJavascript());
        turn(controller);
        answer("screenLandscape");
        later(500);
        assertEquals("javascript:screenPortrait()", page.getLastEvaluatedJavascript());
    }

    @Test
    public void pushReceiverHandsOnTheIdAndTheOpenedNotification() {
        // At launch the app has already sent a REGISTRATION broadcast carrying the current JPush
        // id. It is the first broadcast recorded.
        Intent registration = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("cn.jpush.android.intent.REGISTRATION", registration.getAction());
        assertEquals(JPushInterface.getRegistrationID(app), registration.getStringExtra("cn.jpush.android.REGISTRATION_ID"));
        // A new id arriving through the receiver updates jspushId on the open activity.
        app.sendBroadcast(push("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", "new-id"));
        until(() -> "new-id".equals(activity.jspushId));

        // A custom message starts no activity.
        app.sendBroadcast(push("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", "hi"));
        later(0);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Opening a notification stores the EXTRA payload in clickNotify and starts
        // WebViewActivity with exactly NEW_TASK and CLEAR_TOP as flags. The open page receives the
        // payload as callMeMessage.
        app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", "{\"id\":7}"));
        until(() -> CITICHeavyApp.clickNotify != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags());
        assertEquals("{\"id\":7}", CITICHeavyApp.clickNotify);
        assertEquals("javascript:callMeMessage('{\"id\":7}')", page.getLastEvaluatedJavascript());
    }

    Intent push(String action) {
        return new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
    }
}
