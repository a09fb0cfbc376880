/*
 * Drives the info menu through Robolectric. The main screen is launched through Host, and its help
 * overlay and info tile are tapped. Because Robolectric only records started intents, each
 * recorded intent is built into a real InfoActivity and later an InfoStartActivity. Each menu
 * entry is tapped, the asset page its WebView loaded is checked, and infoBackPressed returns to
 * the menu before the next entry. The controllers are kept in fields so that teardown can close
 * whichever screens a test built and release the shared SimplyShareData singleton.
 */
package com.bellatra.android.apps.tvremote.myremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bellatra.android.apps.tvremote.Host;
import com.bellatra.android.apps.tvremote.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The info menu as the main screen's info button opens it. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    private ActivityController<? extends Activity> main;
    private ActivityController<InfoActivity> info;
    private ActivityController<InfoStartActivity> start;

    @After
    public void stop() {
        // Closes the newest screen first; a null entry is a screen that a failing test never
        // built.
        for (ActivityController<?> c : new ActivityController<?>[] {start, info, main}) {
            if (c != null) {
                c.pause().stop().destroy();
            }
        }
        // Drops the singleton so the next test starts from a freshly built SimplyShareData.
        SimplyShareData.releaseInstance();
    }

    /** The page that the screen's WebView loaded, one of the app's assets. */
    private static String page(Activity screen, int container) throws Exception {
        // The page's WebView is taken as the first child of the given container, so the container
        // must already hold it when this is called.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(container)).getChildAt(0);
        String name = shadowOf(web).getLastLoadedUrl().replace("file:///android_asset/", "");
        // Opening the asset makes the test fail with an exception when the page is not packaged in
        // the app, not only when the name differs.
        screen.getAssets().open(name).close();
        return name;
    }

    @Test
    public void eachMenuEntryLoadsItsPage() throws Exception {
        Host.bindCoreService();
        main = Host.launch();
        Activity home = main.get();
        home.findViewById(R.id.main_help_view).performClick();
        home.findViewById(R.id.infor).performClick();
        // The intent that the info tile recorded becomes the menu screen here, since Robolectric
        // does not start activities on its own.
        info = Robolectric.buildActivity(InfoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        InfoActivity menu = info.get();

        menu.findViewById(R.id.info_splShare).performClick();
        assertEquals("simply_share.html", page(menu, R.id.info));
        // Back returns to the menu between entries, so each tap hits a menu row rather than the
        // open page; the start row's visibility after the last back confirms this.
        menu.infoBackPressed(null);
        menu.findViewById(R.id.info_ctl).performClick();
        assertEquals("remote_control.html", page(menu, R.id.info));
        menu.infoBackPressed(null);
        menu.findViewById(R.id.info_support).performClick();
        assertEquals("support.html", page(menu, R.id.info));
        menu.infoBackPressed(null);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.info_start).getVisibility());
        // getUrl answers null for a title that no page belongs to.
        assertNull(InfoActivity.getUrl("no such entry"));

        menu.findViewById(R.id.info_start).performClick();
        // The start row's intent is built into its own screen in the same way as the menu, and
        // that screen is closed first in teardown.
        start = Robolectric.buildActivity(InfoStartActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        start.get().findViewById(R.id.pre).performClick();
        assertEquals("prerequisites.html", page(start.get(), R.id.start));
        start.get().infoBackPressed(null);
        start.get().findViewById(R.id.start_tv_switch).performClick();
        assertEquals("switch_on_tv.html", page(start.get(), R.id.start));
    }
}
