/*
 * Robolectric tests of BookmarkActivity. They add a bookmark through its dialog, see it listed
 * again from the database on a later start, get a tapped row's URL back as the activity's result,
 * delete the row in delete mode, and check that an empty address adds nothing. Every start builds
 * a new activity over the same database, so within one test a row added by one start is seen by
 * the next.
 */
package com.bellatra.android.apps.tvremote.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

    /**
     * mIsDeleteState is static and outlives the activity, so a test that turns on delete mode
     * would otherwise leave the next activity starting in it.
     */
    @After
    public void leaveDeleteState() {
        BookmarkActivity.mIsDeleteState = false;
    }

    private static ActivityController<BookmarkActivity> start(Intent intent) {
        // setup() runs the activity through create, start and resume, so its views and list are
        // ready on return.
        return Robolectric.buildActivity(BookmarkActivity.class, intent).setup();
    }

    /**
     * Clicks the dialog's positive button, then runs the work it posted to the main looper so the
     * new row or database entry is visible.
     */
    private static void yes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measured and laid out at 480x800 because an unlaid ListView has no child views, and
     * getChildAt and performItemClick need the rows.
     */
    private static ListView list(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.url_list_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void addListOpenAndDeleteABookmark() {
        // The page's URL and title are given as extras; the add dialog starts with the title
        // filled in.
        Intent page = new Intent().putExtra("current_url", "http://127.0.0.1/news")
                .putExtra("current_title", "News");
        BookmarkActivity activity = start(page).get();

        activity.findViewById(R.id.bm_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText title = (EditText) dialog.findViewById(R.id.web_title_et);
        assertEquals("News", title.getText().toString());
        assertEquals(activity.getString(R.string.add_new_url_to_bookmark),
                shadowOf(dialog).getTitle().toString());
        // Confirming stores the bookmark, and the list then shows it by its title.
        yes(dialog);

        ListView list = list(activity);
        assertEquals(1, list.getCount());
        TextView row = (TextView) list.getChildAt(0).findViewById(R.id.bm_item_text);
        assertEquals("News", row.getText().toString());

        // a second start lists it from the database; a tap answers with its URL
        BookmarkActivity again = start(new Intent()).get();
        ListView rows = list(again);
        // Outside delete mode, tapping row 0 finishes the activity with RESULT_OK and returns the
        // stored URL under BOOKMARK_SELECT_URL.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("http://127.0.0.1/news", shadowOf(again).getResultIntent()
                .getStringExtra(BookmarkActivity.BOOKMARK_SELECT_URL));

        // delete mode: a tap removes the row
        BookmarkActivity third = start(new Intent()).get();
        // Turns on delete mode; the static flag is reset by leaveDeleteState.
        third.findViewById(R.id.bm_delete).performClick();
        ListView left = list(third);
        left.performItemClick(left.getChildAt(0), 0, 0);
        assertEquals(0, list(third).getCount());
        // The row is removed from the database as well as from the list.
        assertEquals(0, new BookmarkDataBase(third).getAllAddrs().size());
    }

    @Test
    public void anEmptyTypedAddressAddsNothing() {
        BookmarkActivity activity = start(new Intent()).get();

        activity.findViewById(R.id.bm_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Without a current_url extra the address field starts empty, and confirming it stores
        // nothing.
        assertEquals("", ((EditText) dialog.findViewById(R.id.web_addr_et)).getText().toString());
        yes(dialog);
        assertEquals(0, new BookmarkDataBase(activity).getAllAddrs().size());

        activity.findViewById(R.id.bm_add).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.web_addr_et)).setText("http://127.0.0.1/typed");
        // With an address typed in, the same dialog stores it as the first and only entry.
        yes(dialog);
        assertEquals("http://127.0.0.1/typed",
                new BookmarkDataBase(activity).getAllAddrs().get(0).getmAddrUrl());
    }
}
