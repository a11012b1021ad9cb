/*
 * Covers WebViewActivity's startup and its web view handling. This includes which URL loads and
 * when the welcome pager opens, the phone-state request and its denied case, progress and error
 * display, full-screen video with orientation changes, both file-chooser callback forms, location
 * prompts, the back-button sequence and the loading dialog. launchGranted prepares the common
 * case, with the permission granted and the pager already seen. Tests drive the clients the
 * activity registered, through the shadow, then check views, requested orientation, started
 * intents and callback values.
 */
package com.brarator.heavy.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brarator.heavy.AppTest;
import com.brarator.heavy.R;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import prirazo.utils.PreferencesUtils;

public class WebViewActivityTest extends AppTest {
    /**
     * The portal URL the activity loads at launch. ScriptBridgeTest reuses it for its cookie
     * check.
     */
    static final String PORTAL = "https://iotapp.example:7443/iotsso";

    @Test
    public void grantedLaunchLoadsThePortalAndOpensThePagerOnlyTheFirstTime() {
        grantPhoneState();
        // On the first launch isfirst is unset, so the pager starts alongside the portal load, and
        // jspushId holds the non-empty JPush id.
        WebViewActivity first = launch(WebViewActivity.class).get();
        assertEquals(PORTAL, shadowOf(first.webview).getLastLoadedUrl());
        assertEquals(JPushInterface.getRegistrationID(app), first.jspushId);
        assertFalse(first.jspushId.isEmpty());
        assertEquals(IndexAxtivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        PreferencesUtils.putBoolean(app, "isfirst", false);
        // Once isfirst is false, the portal still loads but no activity is started.
        WebViewActivity next = launch(WebViewActivity.class).get();
        assertEquals(PORTAL, shadowOf(next.webview).getLastLoadedUrl());
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void deniedPhoneStateToastsAndStillLoadsThePortal() {
        // Nothing is granted here, so the activity asks through the permission library's
        // BridgeActivity.
        WebViewActivity activity = launch(WebViewActivity.class).get();
        AtomicReference<Intent> ask = new AtomicReference<>();
        // getNextStartedActivity consumes the intent it returns, so compareAndSet keeps the first
        // non-null intent across polls.
        until(() -> ask.get() != null || ask.compareAndSet(null, shadowOf(activity).getNextStartedActivity()) && ask.get() != null);
        assertEquals(BridgeActivity.class.getName(), ask.get().getComponent().getClassName());
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, ask.get()).setup().get();
        // -1 reports a denial. The activity must show the failure toast and still load the portal.
        bridge.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        until(() -> "权限申请失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PORTAL, shadowOf(activity.webview).getLastLoadedUrl());
    }

    @Test
    public void pageStatusShowsProgressAndTheErrorPanelAndReloads() {
        WebViewActivity activity = launchGranted().get();
        ShadowWebView page = shadowOf(activity.webview);
        WebViewClient client = page.getWebViewClient();
        WebChromeClient chrome = page.getWebChromeClient();

        // While loading, the web view is GONE, and the bar shows the given progress, here 40.
        client.onPageStarted(activity.webview, PORTAL, null);
        assertEquals(View.GONE, activity.webview.getVisibility());
        chrome.onProgressChanged(activity.webview, 40);
        assertEquals(View.VISIBLE, activity.mproWebProgress.getVisibility());
        assertEquals(40, activity.mproWebProgress.getProgress());
        // An error from request(false) leaves the page alone: after the finish, the web view is
        // VISIBLE again.
        client.onReceivedError(activity.webview, request(false), null);
        client.onPageFinished(activity.webview, PORTAL);
        assertEquals(View.VISIBLE, activity.webview.getVisibility());

        client.onPageStarted(activity.webview, PORTAL, null);
        // An error from request(true) switches to the error panel after the finish. The web view
        // becomes INVISIBLE rather than GONE, and progress 100 hides the bar.
        client.onReceivedError(activity.webview, request(true), null);
        chrome.onProgressChanged(activity.webview, 100);
        client.onPageFinished(activity.webview, PORTAL);
        assertEquals(View.GONE, activity.mproWebProgress.getVisibility());
        assertEquals(View.INVISIBLE, activity.webview.getVisibility());
        assertEquals(View.VISIBLE, activity.mrlWebErro.getVisibility());

        // Reload calls the WebView's reload() once. The next start hides the error panel, so the
        // error does not survive into the new load.
        activity.mtvReloade.performClick();
        assertEquals(1, page.getReloadInvocations());
        client.onPageStarted(activity.webview, PORTAL, null);
        assertEquals(View.GONE, activity.mrlWebErro.getVisibility());
        client.onPageFinished(activity.webview, PORTAL);
        assertEquals(View.VISIBLE, activity.webview.getVisibility());
    }

    @Test
    public void fullScreenVideoTurnsTheScreenAndComesBack() {
        ActivityController<WebViewActivity> controller = launchGranted();
        WebViewActivity activity = controller.get();
        WebChromeClient chrome = shadowOf(activity.webview).getWebChromeClient();
        View video = new View(activity);

        // Full screen places the video in mflMwebviewVideo, hides the web view and asks for
        // landscape. A null callback is accepted.
        chrome.onShowCustomView(video, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.webview.getVisibility());
        assertSame(activity.mflMwebviewVideo, video.getParent());
        // The rotation is applied before hiding, as it would be on a device.
        turn(controller);

        // Hiding reverses every step: it asks for portrait, removes the video, sets the container
        // to GONE and shows the page.
        chrome.onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertNull(video.getParent());
        assertEquals(View.GONE, activity.mflMwebviewVideo.getVisibility());
        assertEquals(View.VISIBLE, activity.webview.getVisibility());
    }

    @Test
    public void fileChooserHandsThePickedImageOrNothingToThePage() throws Exception {
        WebViewActivity activity = launchGranted().get();
        WebChromeClient chrome = shadowOf(activity.webview).getWebChromeClient();
        Uri picked = Uri.parse("content://media/external/images/1");
        AtomicReference<Uri[]> files = new AtomicReference<>();

        chrome.onShowFileChooser(activity.webview, files::set, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, files.get());

        chrome.onShowFileChooser(activity.webview, files::set, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, files.get().length);

        List<Uri> file = new ArrayList<>();
        // Found with getMethod on the client's runtime class and called with single-Uri callbacks.
        // RESULT_OK passes the data, and RESULT_CANCELED passes null even though data is attached.
        Method older = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
        older.setAccessible(true);
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            older.invoke(chrome, (ValueCallback<Uri>) file::add, "image/*", "");
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, new Intent().setData(picked));
        }
        assertEquals(Arrays.asList(picked, null), file);
    }

    @Test
    public void pageGetsTheLocationOnlyWhenTheUserAllows() {
        WebChromeClient chrome = shadowOf(launchGranted().get().webview).getWebChromeClient();
        // Each entry is the origin followed by two booleans. Only the first changes, from false on
        // refusal to true when the user allows.
        assertEquals(Arrays.asList(PORTAL + "falsefalse", PORTAL + "truefalse"), refuseThenAllowLocation(chrome, PORTAL));
    }

    @Test
    public void backTurnsToPortraitThenGoesBackInHistoryThenCloses() {
        ActivityController<WebViewActivity> controller = launchGranted();
        WebViewActivity activity = controller.get();
        ShadowWebView page = shadowOf(activity.webview);
        // Landscape is requested through the bridge callback directly and then applied by
        // turn(controller). The shared helper then checks the presses that restore portrait and go
        // back. The last press finishes the activity.
        activity.jsBrigeCallBack.onAction("screenLandscape");
        turn(controller);
        backTurnsToPortraitThenGoesBack(controller, page, PORTAL);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingDialogIsShownOnceAndUpdatedThenDismissed() {
        WebViewActivity activity = launchGranted().get();
        // A second showLoding reuses the dialog already shown and only replaces its message. The
        // shown-dialog count stays at one, and dismissLoding hides it.
        activity.showLoding("加载中");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        activity.showLoding("请稍候");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("请稍候", ((TextView) dialog.findViewById(R.id.mtv_loading_message)).getText().toString());
        activity.dismissLoding();
        assertFalse(dialog.isShowing());
    }

    /**
     * Grants phone state and marks the pager as already seen before launching, so the portal loads
     * without a permission prompt or a welcome screen.
     */
    ActivityController<WebViewActivity> launchGranted() {
        grantPhoneState();
        PreferencesUtils.putBoolean(app, "isfirst", false);
        return launch(WebViewActivity.class);
    }
}
