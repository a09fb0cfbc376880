package com.bellatra.android.apps.tvremote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.share.DlnaDeviceInfo;
import com.bellatra.android.apps.tvremote.share.SimplyShareImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telvofen.dms.MediaServerManager;
import org.telvofen.dms.UPnPMSService;

import standin.tv.DlnaTv;
import standin.tv.RemoteTv;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, not a test (the normal test run leaves it out by its name): the TV stand-in on
 * loopback, with its DLNA side over the folder given as -Dmedia=FOLDER, then the app from the
 * manifest's launcher under Robolectric, the host doing its part (CoreService, Wi-Fi connected for
 * the phone's local media server, the DLNA control point's services). Prints what the main screen
 * shows, the local media server's name, the DLNA devices the app found and what the TV stand-in
 * received.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        RemoteTv remote = new RemoteTv("TV stand-in", "3", 0, 0);
        remote.start();
        System.setProperty("tvremote.discovery.port", String.valueOf(remote.discoveryPort()));
        Host.ssdpOnFreePorts(2); // the TV stand-in's and the phone's media server
        DlnaTv dlna = null;
        if (System.getProperty("media") != null) {
            dlna = new DlnaTv(new File(System.getProperty("media")), "TV stand-in");
            dlna.start();
        }
        Host.bindCoreService();
        ServiceController<UPnPMSService> wifi = Host.connectWifi(100);
        Host.waitFor(() -> MediaServerManager.getInstance().isMSStarted()); // before the control point searches
        List<ServiceController<?>> controlPoint = Host.bootControlPoint();
        ActivityController<? extends Activity> app = Host.launch();
        SimplyShareImpl share = ((MyRemoteApplication) app.get().getApplication()).getDlnaImpl();
        // the phone's server, and with -Dmedia the TV stand-in's server and renderer
        int servers = dlna == null ? 1 : 2;
        Host.waitFor(() -> share.getDmsList().size() >= servers && share.getDmrList().size() >= servers - 1);

        System.out.println("The main screen shows:");
        print(app.get().getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView());
        }
        System.out.println("The phone's media server: " + MediaServerManager.getInstance().getMediaServerName());
        System.out.println("The app's DLNA control point found:");
        for (DlnaDeviceInfo device : new ArrayList<>(share.getDmsList())) {
            System.out.println("  media server " + device.Name);
        }
        for (DlnaDeviceInfo device : new ArrayList<>(share.getDmrList())) {
            System.out.println("  renderer " + device.Name);
        }
        System.out.println("The TV stand-in received:");
        for (String line : remote.received()) {
            System.out.println("  " + line);
        }
        app.pause().stop().destroy();
        wifi.destroy();
        for (ServiceController<?> service : controlPoint) {
            service.unbind().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Host.clearSettings();
        remote.stop();
        if (dlna != null) {
            dlna.stop();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
