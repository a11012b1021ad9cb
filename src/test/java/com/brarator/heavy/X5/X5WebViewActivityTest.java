/*
 * Drives X5WebViewActivity under Robolectric and checks what the page side can observe: the URL
 * loaded, the scripts evaluated in reply to bridge messages, the visibility of the web view,
 * progress bar and error panel, and the values handed to the full-screen and file-chooser
 * callbacks. Each test grants or answers the phone-state permission around open(). open() builds
 * the activity and reaches the platform WebView inside the X5 wrapper, so its shadow can report
 * loads, clients and scripts. answer() sends one bridge message and reads back only the most
 * recent evaluated script.
 */
package com.brarator.heavy.X5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarator.heavy.AppTest;
import com.brarator.heavy.CITICHeavyApp;
import com.brarator.heavy.Constants;
import com.brarator.heavy.R;
import com.brarator.heavy.X5.brige.JSBrigeInterface;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** With no X5 core here tbssdk runs a platform WebView inside, which Robolectric's shadow shows. */
public class X5WebViewActivityTest extends AppTest {
    /**
     * Set by open(); startAsksForPhoneStateAndLoadsOnceAnswered calls open() twice, and these four
     * fields then refer to the latest launch.
     */
    ActivityController<X5WebViewActivity> controller;
    X5WebViewActivity activity;
    WebView inner;
    ShadowWebView page;

    void open() {
        controller = launch(X5WebViewActivity.class);
        activity = controller.get();
        // The cast to android.webkit.WebView relies on the platform fallback. page is that view's
        // shadow, which records loads, reloads, evaluated scripts and the registered clients.
        inner = (WebView) activity.webview.getView();
        page = shadowOf(inner);
    }

    /**
     * Calls sendMessage on the object registered under Constants.JS_BRIGENAME, as the page would,
     * then calls later(0) before reading the result. If the action evaluates no script, the
     * returned value is whatever script ran before it.
     */
    String answer(String action) {
        ((JSBrigeInterface) page.getJavascriptInterface(Constants.JS_BRIGENAME)).sendMessage(action);
        later(0);
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void grantedStartLoadsThePageAndChecksForUpdates() throws Exception {
        // The update check uses HTTPS, so the reply is served on port 443. Its versioncode of 2 is
        // expected to lead to the update dialog.
        Server server = serveTls(443);
        server.reply("<info><versioncode>2</versioncode><downurl>http://updates.example/app.apk</downurl><ismust>false</ismust></info>");
        grantPhoneState();
        open();
        assertEquals(Constants.BASE_URL, page.getLastLoadedUrl());
        // The dialog appears only after the version reply arrives, so the test polls with until.
        // The recorded request path then shows which file was fetched.
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("/app/versionInfo.xml", server.path);
    }

    @Test
    public void startAsksForPhoneStateAndLoadsOnceAnswered() {
        // Runs the flow twice, first denied and then granted. In both cases BASE_URL must load
        // once the answer comes, so the load does not depend on the result.
        for (boolean granted : new boolean[]{false, true}) {
            open();
            // Until the permission is answered, nothing is loaded.
            assertNull(page.getLastLoadedUrl());
            AtomicReference<Intent> ask = new AtomicReference<>();
            // getNextStartedActivity consumes the intent it returns, so compareAndSet keeps the
            // first non-null intent across polls. That intent starts the permission library's
            // BridgeActivity.
            until(() -> ask.get() != null || ask.compareAndSet(null, shadowOf(activity).getNextStartedActivity()) && ask.get() != null);
            BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, ask.get()).setup().get();
            // Granting in the shadow before the callback makes the system state match the reported
            // result, where 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
            if (granted) grantPhoneState();
            bridge.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_PHONE_STATE}, new int[]{granted ? 0 : -1});
            until(() -> Constants.BASE_URL.equals(page.getLastLoadedUrl()));
        }
    }

    @Test
    public void pageStatusProgressErrorAndReload() {
        grantPhoneState();
        open();
        WebViewClient client = page.getWebViewClient();
        // While a page is loading, the web view is GONE, and any progress below 100, such as 30,
        // shows the bar.
        client.onPageStarted(inner, Constants.BASE_URL, null);
        assertEquals(View.GONE, activity.webview.getVisibility());
        page.getWebChromeClient().onProgressChanged(inner, 30);
        assertEquals(View.VISIBLE, activity.mproWebProgress.getVisibility());
        // An error reported with request(true) turns the finished page into the error panel: the
        // web view becomes INVISIBLE and mrlWebErro becomes VISIBLE.
        client.onReceivedError(inner, request(true), null);
        client.onPageFinished(inner, Constants.BASE_URL);
        assertEquals(View.INVISIBLE, activity.webview.getVisibility());
        assertEquals(View.VISIBLE, activity.mrlWebErro.getVisibility());
        page.getWebChromeClient().onProgressChanged(inner, 100);
        assertEquals(View.GONE, activity.mproWebProgress.getVisibility());

        // Reload goes through the WebView's reload(). The next page start hides the error panel
        // and a clean finish shows the page again, so the earlier error does not carry over.
        activity.mtvReloade.performClick();
        assertEquals(1, page.getReloadInvocations());
        client.onPageStarted(inner, Constants.BASE_URL, null);
        assertEquals(View.GONE, activity.mrlWebErro.getVisibility());
        client.onPageFinished(inner, Constants.BASE_URL);
        assertEquals(View.VISIBLE, activity.webview.getVisibility());
    }

    @Test
    public void bridgeAnswersRotationPushIdAndOpenedNotification() {
        grantPhoneState();
        open();
        // screenLandscape asks for landscape at once, and 500 ms later it answers
        // screenLandscape(). After turn(controller) applies the rotation, the same action answers
        // screenPortrait().
        answer(Constants.JS_ACTION_SCREENLANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        later(500);
        assertEquals("javascript:screenLandscape()", page.getLastEvaluatedJavascript());
        turn(controller);
        answer(Constants.JS_ACTION_SCREENLANDSCAPE);
        later(500);
        assertEquals("javascript:screenPortrait()", page.getLastEvaluatedJavascript());

        // The JPush registration id is sent back wrapped as registartionId('...').
        assertEquals("javascript:registartionId('" + JPushInterface.getRegistrationID(app) + "')", answer(Constants.JS_METHED_REGISTARTIONID));
        // A stored clickNotify is handed over as callMeMessage. Once it has been delivered, asking
        // again evaluates nothing new, so the last script is still the registartionId reply sent
        // just before.
        CITICHeavyApp.clickNotify = "{\"id\":1}";
        assertEquals("javascript:callMeMessage('{\"id\":1}')", answer(Constants.JS_METHED_CALLMEMESSAGE));
        answer(Constants.JS_METHED_REGISTARTIONID);
        assertTrue(answer(Constants.JS_METHED_CALLMEMESSAGE).startsWith("javascript:registartionId"));

        // The broadcast targets the app's package with its package name as category. The receiver
        // must pass the EXTRA payload to the open page as callMeMessage.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", "{\"id\":2}"));
        until(() -> "javascript:callMeMessage('{\"id\":2}')".equals(page.getLastEvaluatedJavascript()));
    }

    @Test
    public void fullScreenVideoTakesThePlaceOfThePage() {
        grantPhoneState();
        open();
        View pageFrame = activity.findViewById(R.id.web_filechooser);
        ViewGroup parent = (ViewGroup) pageFrame.getParent();
        View video = new View(activity);
        AtomicBoolean hidden = new AtomicBoolean();
        WebChromeClient chrome = page.getWebChromeClient();

        // onShowCustomView puts the video into the parent of the web_filechooser frame in place of
        // that frame. onHideCustomView swaps them back and runs the custom-view callback.
        chrome.onShowCustomView(video, () -> hidden.set(true));
        assertSame(parent, video.getParent());
        assertNull(pageFrame.getParent());
        chrome.onHideCustomView();
        assertTrue(hidden.get());
        assertNull(video.getParent());
        assertSame(parent, pageFrame.getParent());
    }

    @Test
    public void fileChooserHandsThePickedImageOrNothingToThePage() {
        grantPhoneState();
        open();
        Uri picked = Uri.parse("content://media/external/images/2");
        AtomicReference<Uri[]> files = new AtomicReference<>();
        // A picked image arrives as a one-element array. A cancel delivers an empty array, not
        // null.
        page.getWebChromeClient().onShowFileChooser(inner, files::set, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, files.get());
        page.getWebChromeClient().onShowFileChooser(inner, files::set, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, files.get().length);

        List<Uri> file = new ArrayList<>();
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // The older openFileChooser, reached through the webview's webChromeClient field, uses
            // single-Uri callbacks. RESULT_OK delivers the data, and RESULT_CANCELED delivers null
            // even though data is attached.
            activity.webview.webChromeClient.openFileChooser(file::add, "image/*", "");
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, new Intent().setData(picked));
        }
        assertEquals(Arrays.asList(picked, null), file);
    }

    @Test
    public void pageGetsTheLocationOnlyWhenTheUserAllows() {
        grantPhoneState();
        open();
        // Each entry is the origin followed by two booleans. Only the first boolean changes, from
        // false when the user refuses to true when the user allows.
        assertEquals(Arrays.asList(Constants.BASE_URL + "falsefalse", Constants.BASE_URL + "truefalse"),
                refuseThenAllowLocation(page.getWebChromeClient(), Constants.BASE_URL));
    }

    @Test
    public void backTurnsToPortraitThenGoesBackThenClosesAndClearsCookies() {
        grantPhoneState();
        open();
        answer(Constants.JS_ACTION_SCREENLANDSCAPE);
        turn(controller);
        // The shared helper covers the presses that restore portrait and then go back in history.
        // The press after that, with no history left, finishes the activity.
        backTurnsToPortraitThenGoesBack(controller, page, Constants.BASE_URL);
        // The cookie is set just before the last back press, so its removal shows that closing
        // clears cookies as well as the cache.
        CookieManager.getInstance().setCookie(Constants.BASE_URL, "session=1");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(page.wasClearCacheCalled());
        assertNull(CookieManager.getInstance().getCookie(Constants.BASE_URL));
    }
}
