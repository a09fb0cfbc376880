package com.bellatra.android.apps.tvremote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.telvofen.dms.MediaServerManager;
import org.telvofen.dms.UPnPMSLocalService;
import org.telvofen.dms.UPnPMSService;

import java.util.function.BooleanSupplier;

/** The host's part in tests: the services Android would create, and waiting on the main looper. */
public final class Host {
    private Host() {}

    /** Creates the CoreService that the screens bind, as Android would. */
    public static CoreService bindCoreService() {
        Application app = RuntimeEnvironment.getApplication();
        CoreService service = Robolectric.setupService(CoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CoreService.class),
                new ComponentName(app, CoreService.class), service.onBind(null));
        return service;
    }

    /**
     * The phone's part for the local media server: freeMegabytes of storage, the UPnPMSService that
     * the app started, Wi-Fi connected, and the UPnPMSLocalService that the app then binds (as any
     * service bound from now on, until the property robolectric.bindRealServices is cleared).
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

    /** Runs the main looper until done holds, for up to ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
