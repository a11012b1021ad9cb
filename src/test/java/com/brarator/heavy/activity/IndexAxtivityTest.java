/*
 * Checks the four-page welcome pager. Each page must show its own drawable, the enter button must
 * be visible only on the last page, and entering must start WebViewActivity, store isfirst as
 * false and finish. Pressing back must post an EventExitApp on the default EventBus and finish.
 */
package com.brarator.heavy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.brarator.heavy.AppTest;
import com.brarator.heavy.R;
import com.brarator.heavy.broadcast.EventExitApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import prirazo.utils.PreferencesUtils;

public class IndexAxtivityTest extends AppTest {

    @Test
    public void fourPagesAndTheLastOneEntersThePortalOnce() {
        IndexAxtivity pager = launch(IndexAxtivity.class).get();
        int[] images = {R.drawable.welcome_index_one, R.drawable.welcome_index_two, R.drawable.welcome_index_three, R.drawable.welcome_index_four};
        assertEquals(4, pager.mvpViewpager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            ImageView image = pager.views.get(page).findViewById(R.id.mimg_img);
            // getCreatedFromResId reports which drawable each page's ImageView was built from.
            assertEquals(images[page], shadowOf(image.getDrawable()).getCreatedFromResId());
            pager.mvpViewpager.setCurrentItem(page, false);
            // Only page index 3 shows the enter button; pages 0 to 2 keep it INVISIBLE.
            assertEquals(page == 3 ? View.VISIBLE : View.INVISIBLE, pager.mtv_toWeb.getVisibility());
        }
        pager.mtv_toWeb.performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        // The default here is true, so the assertion passes only if the key was written as false.
        assertFalse(PreferencesUtils.getBoolean(app, "isfirst", true));
        assertTrue(pager.isFinishing());
    }

    @Test
    public void backClosesThePagerAndAsksTheAppToExit() {
        IndexAxtivity pager = launch(IndexAxtivity.class).get();
        ExitWatcher watcher = new ExitWatcher();
        EventBus.getDefault().register(watcher);
        // Unregistering in finally keeps the watcher off the process-wide default bus even if
        // onBackPressed throws.
        try {
            pager.onBackPressed();
        } finally {
            EventBus.getDefault().unregister(watcher);
        }
        assertNotNull(watcher.exit);
        assertTrue(pager.isFinishing());
    }

    public static class ExitWatcher {
        EventExitApp exit;

        @Subscribe
        public void onExit(EventExitApp exitApp) {
            exit = exitApp;
        }
    }
}
