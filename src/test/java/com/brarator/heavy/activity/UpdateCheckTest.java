/*
 * Checks the update check that WebViewActivity runs at launch against a local server that answers
 * with a chosen version XML. A newer versioncode shows a dialog whose confirm button opens the
 * download link. A must update closes the activity even when cancelled. Versioncode 1 shows
 * nothing. VersionXmlChecker reports onErro for a non-numeric versioncode and for an address that
 * cannot be reached.
 */
package com.brarator.heavy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brarator.heavy.AppTest;
import com.brarator.heavy.R;
import com.brarator.heavy.broadcast.VersionXmlChecker;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import prirazo.utils.PreferencesUtils;

/** versions.example points at this machine through the hosts file that surefire's argLine names; the check takes HTTPS. */
public class UpdateCheckTest extends AppTest {
    static final String DOWNLOAD = "http://versions.example/heavy/app.apk";

    /**
     * Builds the version reply. versionname is the code followed by ".0", so 2 gives "2.0", and
     * must is written as true or false.
     */
    static String versionXml(int code, boolean must) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><info><versioncode>" + code + "</versioncode><versionname>" + code
                + ".0</versionname><downurl>" + DOWNLOAD + "</downurl><ismust>" + must + "</ismust></info>";
    }

    /**
     * Sets up the server reply, the permission and isfirst before launching. It then waits for
     * exactly one hit, so assertions run only after the check has reached the server.
     */
    WebViewActivity launchWith(String xml) throws Exception {
        Server server = serveTls(443);
        server.reply(xml);
        grantPhoneState();
        PreferencesUtils.putBoolean(app, "isfirst", false);
        WebViewActivity activity = launch(WebViewActivity.class).get();
        until(() -> server.hits.get() == 1);
        return activity;
    }

    @Test
    public void newerVersionOffersTheDownload() throws Exception {
        WebViewActivity activity = launchWith(versionXml(2, false));
        until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.update_title), ((TextView) dialog.findViewById(R.id.mtv_title)).getText().toString());
        assertEquals(app.getString(R.string.update_message), ((TextView) dialog.findViewById(R.id.mtv_content)).getText().toString());
        // Confirming starts ACTION_VIEW on DOWNLOAD and closes the dialog. For a non-must update,
        // the activity stays open.
        dialog.findViewById(R.id.mbtn_sure).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(DOWNLOAD, browser.getDataString());
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mustUpdateClosesTheScreenEvenOnCancel() throws Exception {
        WebViewActivity activity = launchWith(versionXml(3, true));
        until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On a must update, cancelling still finishes the activity and starts nothing.
        dialog.findViewById(R.id.mbtn_cancle).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        launchWith(versionXml(1, true));
        // No dialog is awaited here, so the sleep gives the reply time to be handled before
        // later(0) and the check that no dialog appeared.
        Thread.sleep(300);
        later(0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreachableOrMalformedVersionInfoReportsAnError() throws Exception {
        Server server = serve(0);
        server.reply("<info><versioncode>two</versioncode></info>");
        // The first URL reaches the server but its body cannot be parsed as a number. The second
        // targets port 1 on loopback. Each must end in onErro before the loop moves on.
        for (String url : new String[]{server.url + "/versionInfo.xml", "http://127.0.0.1:1/versionInfo.xml"}) {
            AtomicReference<Exception> error = new AtomicReference<>();
            // newVersionInfo is left empty because only the error path is checked.
            new VersionXmlChecker(new VersionXmlChecker.CheckVersionCallBack() {
                @Override
                public void newVersionInfo(String versionName, int versionCode, String versionDownUrl, boolean isMustDown) {
                }

                @Override
                public void onErro(Exception e) {
                    error.set(e);
                }
            }).parserNetXml(url);
            until(() -> error.get() != null);
        }
    }
}
