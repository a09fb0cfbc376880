package com.bellatra.android.apps.tvremote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.telvofen.dlna.UPnPCPService;
import org.telvofen.dlna.UPnPService;
import org.telvofen.dms.MediaServerManager;
import org.telvofen.dms.UPnPMSLocalService;
import org.telvofen.dms.UPnPMSService;

import standin.tv.RemoteTv;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The host's part in tests: the services Android would create, the settings that keep a run to
 * itself, waiting on the main looper; and the user's steps that several tests take.
 */
public final class Host {
    private Host() {}

    /**
     * SSDP on count free loopback ports in a row, so that parallel runs don't see each other's
     * devices; a search waits 1.5 s for answers, as a slow machine needs. clearSettings() ends it.
     */
    public static void ssdpOnFreePorts(int count) throws IOException {
        List<DatagramSocket> range = new ArrayList<>();
        try {
            while (range.size() < count) {
                try {
                    range.add(new DatagramSocket(range.isEmpty() ? 0 : range.get(0).getLocalPort() + range.size(),
                            InetAddress.getLoopbackAddress()));
                } catch (SocketException taken) {
                    range.forEach(DatagramSocket::close);
                    range.clear();
                }
            }
            System.setProperty("upnp.ssdp.port", "" + range.get(0).getLocalPort());
        } finally {
            range.forEach(DatagramSocket::close);
        }
        System.setProperty("upnp.ssdp.ports", "" + count);
        System.setProperty("upnp.ssdp.wait", "1500");
    }

    /** Clears what ssdpOnFreePorts and connectWifi set; all test classes share one JVM. */
    public static void clearSettings() {
        for (String name : new String[] {"upnp.ssdp.port", "upnp.ssdp.ports", "upnp.ssdp.wait", "robolectric.bindRealServices"}) {
            System.clearProperty(name);
        }
    }

    /** Creates the CoreService that the screens bind, as Android would. */
    public static CoreService bindCoreService() {
        Application app = RuntimeEnvironment.getApplication();
        CoreService service = Robolectric.setupService(CoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CoreService.class),
                new ComponentName(app, CoreService.class), service.onBind(null));
        return service;
    }

    /**
     * Creates the org.telvofen control point's services that the application binds (UPnPCPService)
     * and then starts (UPnPService), as Android would; returns them for the caller to end.
     */
    public static List<ServiceController<?>> bootControlPoint() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, UPnPCPService.class);
        ServiceController<UPnPCPService> cp = Robolectric.buildService(UPnPCPService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, UPnPCPService.class), cp.get().onBind(bind));
        waitFor(() -> started(UPnPService.class) != null);
        return Arrays.asList(cp, Robolectric.buildService(UPnPService.class,
                started(UPnPService.class)).create().startCommand(0, 1));
    }

    /**
     * The phone's part for the local media server: freeMegabytes of storage, the UPnPMSService that
     * the app started, Wi-Fi connected, and the UPnPMSLocalService that the app then binds (as any
     * service bound from now on, until clearSettings()).
     */
    public static ServiceController<UPnPMSService> connectWifi(int freeMegabytes) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), freeMegabytes * 256, freeMegabytes * 256, freeMegabytes * 256);
        System.setProperty("robolectric.bindRealServices", "true");
        waitFor(() -> started(UPnPMSService.class) != null);
        ServiceController<UPnPMSService> service = Robolectric.buildService(UPnPMSService.class,
                started(UPnPMSService.class)).create().startCommand(0, 1);
        // its thread registers for Wi-Fi changes, then takes the media server manager
        waitFor(() -> MediaServerManager.getInstance().getApplicationContext() == service.get());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        waitFor(() -> started(UPnPMSLocalService.class) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The intent that started or bound a service of this class, null if none did. */
    private static Intent started(Class<?> service) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Starts the manifest's launcher activity, as the phone's home screen does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent).setup();
    }

    /**
     * Points the CoreService at the TV stand-in on loopback and opens the screen, which pairs with
     * it: the PIN that the TV shows is typed in.
     */
    public static <T extends Activity> ActivityController<T> pair(RemoteTv tv, Class<T> screen) throws InterruptedException {
        bindCoreService().setTarget(new RemoteDevice("Test TV", InetAddress.getLoopbackAddress(), tv.remotePort(),
                tv.version(), tv.mac()));
        ActivityController<T> opened = Robolectric.buildActivity(screen).setup();
        enterPin(tv::pin);
        return opened;
    }

    /** Waits for the pairing dialog, types the PIN in (the TV's is known once it shows) and taps OK. */
    public static void enterPin(Supplier<String> pin) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pairing_pin_entry) != null);
        AlertDialog pairing = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pairing.findViewById(R.id.pairing_pin_entry)).setText(pin.get());
        pairing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the lines to reach the TV in this order (others may come between). */
    public static void waitForLines(RemoteTv tv, String... lines) throws InterruptedException {
        waitFor(() -> {
            int next = 0;
            for (String line : tv.received()) {
                next += next < lines.length && line.equals(lines[next]) ? 1 : 0;
            }
            return next == lines.length;
        });
    }

    public static void touch(View view, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the main looper until done holds, for up to ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
