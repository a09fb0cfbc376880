/*
 * Drives the setup screen and the screens it opens. setup() adds a recently connected TV to the
 * core service, launches the main screen, taps away its help overlay and opens setup. open()
 * builds each recorded intent into an activity and keeps every controller in screens, so teardown
 * closes them newest first. The tests cover the local server's start, rename and stop behind a
 * wait dialog, a wait that ends while setup is paused, a failed start with 1 MB free, the
 * slideshow interval, TV renaming and reading back, and the region list with the location switch.
 */
package com.bellatra.android.apps.tvremote.myremote;

import static com.bellatra.android.apps.tvremote.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.Host;
import com.bellatra.android.apps.tvremote.MyRemoteApplication;
import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.RemoteDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.telvofen.dms.MediaServerManager;
import org.telvofen.dms.UPnPMSService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** The setup screens as the main screen's setup button opens them. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    /**
     * Holds every built controller in start order, the main screen first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ServiceController<UPnPMSService> wifi;

    @After
    public void stop() {
        Host.clearSettings();
        // Closes screens in reverse order, so a screen opened later is closed before the one that
        // opened it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // The DLNA implementation is released only when a test connected Wi-Fi.
        if (wifi != null) {
            wifi.destroy();
            shadowOf(Looper.getMainLooper()).idle();
            ((MyRemoteApplication) RuntimeEnvironment.getApplication()).releaseDlnaImpl();
        }
        SimplyShareData.releaseInstance();
    }

    /** Taps the button and starts the screen that it asks for, as Android would. */
    private Activity open(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Loads the class named in the intent; asSubclass throws when that class is not an
        // Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.add(Robolectric.buildActivity(screen, intent).setup());
        return (Activity) screens.get(screens.size() - 1).get();
    }

    /** The main screen with a TV that the connection manager knows, then its setup button. */
    private Activity setup() throws Exception {
        // One TV at loopback port 9551 is registered, so the setup's TV list has a row, and its
        // MAC is the key the rename stores under.
        Host.bindCoreService().getRecentlyConnected().add(new RemoteDevice("Test TV",
                InetAddress.getLoopbackAddress(), 9551, "1", "00:11:22:33:44:55"));
        ActivityController<? extends Activity> main = Host.launch();
        screens.add(main);
        main.get().findViewById(R.id.main_help_view).performClick();
        return open(main.get(), R.id.setup);
    }

    private static View row(ListView list, int position) {
        // populateItems lays out the adapter's rows; without it getChildAt finds no row.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Taps the view; the wait dialog stays until the server's action ends. */
    private static void tapAndWait(View view) throws InterruptedException {
        view.performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // The dialog must be a showing ProgressDialog straight after the tap, before any waiting.
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        waitFor(() -> !wait.isShowing());
    }

    private static int shown(Activity setup) {
        // Answers the resource the check box's drawable came from: setup_select while the server
        // is off and setup_pressed while it is on.
        return shadowOf(((ImageView) setup.findViewById(R.id.chk_box_server)).getDrawable()).getCreatedFromResId();
    }

    /** The host's Wi-Fi, with this much free storage; the local server answers on a free SSDP port. */
    private void connectWifi(int freeMegabytes) throws Exception {
        Host.ssdpOnFreePorts(1);
        wifi = Host.connectWifi(freeMegabytes);
    }

    @Test
    public void theLocalServerIsTurnedOnRenamedAndTurnedOff() throws Exception {
        Activity setup = setup();
        connectWifi(100);
        waitFor(() -> MediaServerManager.getInstance().isMSStarted());
        // The manager is already running, but the box still shows off: it follows the user's
        // setting, not the manager.
        assertEquals(R.drawable.setup_select, shown(setup));

        tapAndWait(setup.findViewById(R.id.server));
        assertEquals(R.drawable.setup_pressed, shown(setup));
        assertTrue(MediaServerManager.getInstance().isMSStarted());

        setup.findViewById(R.id.setup_serverName).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(R.id.dialog_text);
        // The rename dialog opens with the current name, "MyDevice", filled in.
        assertEquals("MyDevice", name.getText().toString());
        name.setText("Phone");
        tapAndWait(rename.findViewById(R.id.set_button));
        assertEquals("Phone", MediaServerManager.getInstance().getMediaServerName());

        tapAndWait(setup.findViewById(R.id.server));
        assertEquals(R.drawable.setup_select, shown(setup));
        assertFalse(MediaServerManager.getInstance().isMSStarted());
        // The default of true makes the DmsState check fail if the stop never stored the key.
        SharedPreferences info = setup.getSharedPreferences("SimplyShare_info", Context.MODE_PRIVATE);
        assertEquals("Phone", info.getString("ServerName", null));
        assertFalse(info.getBoolean("DmsState", true));
    }

    @Test
    public void anActionThatEndedWhileAwayHidesTheWaitOnReturn() throws Exception {
        Activity setup = setup();
        connectWifi(100);
        waitFor(() -> MediaServerManager.getInstance().isMSStarted());
        setup.findViewById(R.id.server).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // Setup is paused right after the tap. The wait ends when localServerOptionDisabled turns
        // false, and resume must then find the action over and hide the dialog.
        ActivityController<?> screen = screens.get(screens.size() - 1).pause();
        waitFor(() -> !SimplyShareData.getInstance(setup).localServerOptionDisabled);
        screen.resume();
        assertFalse(wait.isShowing());
        assertEquals(R.drawable.setup_pressed, shown(setup));
    }

    @Test
    public void aFailedStartIsShown() throws Exception {
        Activity setup = setup();
        // With 1 MB free the start fails: the box stays off and an alert with the error title
        // shows.
        connectWifi(1);
        tapAndWait(setup.findViewById(R.id.server));
        assertEquals(R.drawable.setup_select, shown(setup));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(setup.getString(R.string.local_server_error_title), shadowOf(error).getTitle());
    }

    @Test
    public void theSlideshowIntervalIsStored() throws Exception {
        Activity setup = setup();
        SeekBar bar = (SeekBar) setup.findViewById(R.id.seekbar_setup);
        // With a maximum of 25, a progress of 10 shows 15 s, so the interval is the progress plus
        // 5 and runs from 5 to 30 s.
        assertEquals(25, bar.getMax());
        bar.setProgress(10);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("15s", ((TextView) setup.findViewById(R.id.interval)).getText().toString());
        // The interval is stored both in SimplyShare_info and in the singleton's field.
        assertEquals(15, setup.getSharedPreferences("SimplyShare_info", Context.MODE_PRIVATE).getInt("PicturePlayInterval", 0));
        assertEquals(15, SimplyShareData.getInstance(setup).slideShowInterval);
    }

    @Test
    public void aTvIsRenamedAndReadBack() throws Exception {
        Activity setup = setup();
        assertTrue(setup.findViewById(R.id.setup_TVName).isEnabled());
        Activity names = open(setup, R.id.setup_TVName);
        ListView list = (ListView) names.findViewById(R.id.setup_tv_list);
        // Before any rename, the only TV row shows the rc_title string.
        assertEquals(names.getString(R.string.rc_title), ((TextView) row(list, 0).findViewById(R.id.tvName)).getText().toString());
        shadowOf(list).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_text)).setText("Bedroom");
        dialog.findViewById(R.id.set_button).performClick();
        // The new name is stored in RemoteControl_info under the TV's MAC, and the row shows it
        // afterwards.
        assertEquals("Bedroom", names.getSharedPreferences("RemoteControl_info", Context.MODE_PRIVATE).getString("00:11:22:33:44:55", null));
        assertEquals("Bedroom", ((TextView) row(list, 0).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void aRegionIsStoredAndTheSwitchShowsWhereThePhoneIs() throws Exception {
        Activity location = open(setup(), R.id.change_location_field);
        ListView list = (ListView) location.findViewById(R.id.proviences_list);
        // The rows are laid out before the click so that performItemClick finds them.
        row(list, 0);
        shadowOf(list).performItemClick(2);
        // The third row stores the code "44".
        assertEquals("44", location.getSharedPreferences("locationSharePre", Context.MODE_PRIVATE).getString("locationCode", null));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.location_selected_icon).getVisibility());
        // Only the picked row shows the selected icon.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.location_selected_icon).getVisibility());

        LocationManager manager = (LocationManager) location.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before the switch is turned on.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        location.findViewById(R.id.slide_switch).performClick();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.5);
        here.setLongitude(121.25);
        // The simulated fix goes to the listener the switch registered, and idling the looper lets
        // the alert show the coordinates.
        shadowOf(manager).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        TextView shown = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.location_data);
        assertEquals("Latitude:31.5\nLongitude:121.25", shown.getText().toString());
        location.findViewById(R.id.slide_switch).performClick();
        // Turning the switch off leaves no location listener registered.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
