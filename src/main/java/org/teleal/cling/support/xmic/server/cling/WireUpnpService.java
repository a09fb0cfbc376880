/*
 * This Android UPnP service builds its Cling UpnpService on a background thread started from
 * onCreate. When that thread finishes, it broadcasts the ServiceNotify action. The router comes
 * from createRouter, and outside the emulator its connectivity receiver is registered as the
 * router is created. onDestroy first waits for the creation thread, then unregisters that receiver
 * and shuts the service down. The nested Binder exposes upnpService with null-guarded accessors.
 */
package org.teleal.cling.support.xmic.server.cling;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.android.AndroidWifiSwitchableRouter;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public class WireUpnpService extends AndroidUpnpServiceImpl {

  // 此方法会在 --> runCreate 里面才调用到，而 runCreate 是在 onCreate 里面才运行
  // 创建 AndroidUpnpServiceConfiguration
  protected AndroidUpnpServiceConfiguration createConfiguration(
      WifiManager wifiManager) {
    return new AndroidUpnpServiceConfiguration(wifiManager) {
    };
  }

  /**
   * This is kept so onDestroy can join it before tearing down.
   */
  private Thread runCreate;

  /**
   * This is the broadcast action sent once the service has been built.
   */
  public static String ServiceNotify = "com.xmic.upnpservice.notify";

  @Override
  public void onCreate() {
    Log.v("ONCreate", "--> 001");
    // onCreate returns before upnpService is assigned, so callers should wait for the
    // ServiceNotify broadcast before using it.
    runCreate = new Thread() {
      public void run() {

        Log.v("runCreate", "--> 001");
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        Log.v("runCreate", "--> 002");
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        Log.v("runCreate", "--> 003");
        upnpService = new UpnpServiceImpl(
            createConfiguration(wifiManager)
        ) {

          // This routes router creation through the outer createRouter, so subclasses can change
          // the router type. It also registers the receiver right after the router is built.
          @Override
          protected Router createRouter(ProtocolFactory protocolFactory,
              Registry registry) {

           
            AndroidWifiSwitchableRouter router = WireUpnpService.this.createRouter(
                getConfiguration(),
                protocolFactory,
                wifiManager,
                connectivityManager
            );

            // onDestroy checks the same condition, so registering and unregistering stay paired.
            if (!ModelUtil.ANDROID_EMULATOR && isListeningForConnectivityChanges()) {
              registerReceiver(
                  router.getBroadcastReceiver(),
                  new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
              );
            }

            return router;
          }
        };
        // Reaching here means the constructor returned and upnpService is set. If construction
        // throws, no broadcast is sent.
        Log.v("runCreate", "--> 004");
        // 通知 Service 已经创建
        notifyMainThread();
        Log.v("runCreate", "--> 005");
      }
    };
    Log.v("ONCreate", "--> 002");
    runCreate.start();
    Log.v("ONCreate", "--> 003");
  }

  
  private void notifyMainThread(){
    Log.v("notifyMainThread", "--> 001");
    Intent notify = new Intent(ServiceNotify);
    sendBroadcast(notify);
    Log.v("notifyMainThread", "--> 002");
  }

  /**
   * This is an overridable factory hook. The default builds an AndroidWifiSwitchableRouter from
   * the configuration, protocol factory and both managers.
   */
  protected AndroidWifiSwitchableRouter createRouter(
      UpnpServiceConfiguration configuration,
      ProtocolFactory protocolFactory, 
      WifiManager wifiManager, 
      ConnectivityManager connectivityManager) {
    return new AndroidWifiSwitchableRouter(configuration, protocolFactory,
        wifiManager, connectivityManager);
  }

  @Override
  protected boolean isListeningForConnectivityChanges() {
    return true; // We want to register/unregister the default router
  }

  public void onDestroy() {
    if (runCreate != null) {
      try {
        // Joining prevents shutting down a service that is still being built. On interrupt, the
        // flag is restored and teardown continues, possibly with upnpService still null.
        runCreate.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    // Null if the background thread did not assign it. Then there is nothing to unregister
    // or shut down.
    if (upnpService != null) {
      if (!ModelUtil.ANDROID_EMULATOR && isListeningForConnectivityChanges()) {
        // The cast holds because the router came from createRouter above.
        unregisterReceiver(((AndroidWifiSwitchableRouter) upnpService
            .getRouter()).getBroadcastReceiver());
      }
      upnpService.shutdown();
    }
  }

  public IBinder onBind(Intent intent) {
    return binder;
  }

  /**
   * getConfiguration, getRegistry and getControlPoint return null until the background thread
   * assigns upnpService.
   */
  protected class Binder extends android.os.Binder implements
      AndroidUpnpService {

    public UpnpService get() {
      return upnpService;
    }

    public UpnpServiceConfiguration getConfiguration() {
      return upnpService == null ? null : upnpService.getConfiguration();
    }

    public Registry getRegistry() {
      return upnpService == null ? null : upnpService.getRegistry();
    }

    public ControlPoint getControlPoint() {
      return upnpService == null ? null : upnpService.getControlPoint();
    }

  }
}
