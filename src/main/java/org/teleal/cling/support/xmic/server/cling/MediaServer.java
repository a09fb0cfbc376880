package org.teleal.cling.support.xmic.server.cling;

import android.os.Build;
import android.util.Log;

import java.net.InetAddress;

import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

/**
 * Represents UPnP::Media Server.
 * <br><br>
 * Gives access to the ContentDirectory service, as well as the embedded
 * web server.
 */
public class MediaServer
{
  private static final String LOGTAG = "MdiaServere";

  /**
   * Empty means not set, and the constructor then falls back to Build.MODEL. It is static, so
   * setServerName must be called before construction to affect the next device.
   */
  private static String friendlyName = "";

  private static final int version  = 1;
  private static final String deviceType = "MediaServer";
  private static InetAddress localAddress = null;

  /**
   * Fixed port, also reported by getAddress.
   */
  private static final int port = 8192; // The port the Http Server will listen to

  /**
   * Static, so all instances share one HttpServer. Each construction stops the previous one before
   * opening the port again.
   */
  private static HttpServer httpserver = null;
  
  private UDN udn;
  private LocalDevice localDevice;

  public MediaServer(InetAddress ia) throws ValidationException
    {

    // The same fixed string is passed on every construction.
    udn = UDN.uniqueSystemIdentifier("Philips-MediaServer");
    
    //Define the UPnP DeviceType
    DeviceType type = new UDADeviceType(deviceType, version);

    if (friendlyName.equals(""))
      friendlyName = Build.MODEL;

    //Create the device details
    DeviceDetails details = new DeviceDetails(
              friendlyName,
              new ManufacturerDetails(Build.MANUFACTURER),
              new ModelDetails("Philips", "Philips MediaServer for Android", "v1"));

    //The services that are supported by this device
    final LocalService ContentDirectoryservice = new AnnotationLocalServiceBinder().read(ContentDirectoryService.class);
    // The manager creates the ContentDirectoryService instance that handles the service's actions.
    ContentDirectoryservice.setManager(new DefaultServiceManager(ContentDirectoryservice, ContentDirectoryService.class));

    //The device itself
    localDevice =  new LocalDevice(new DeviceIdentity(udn), type, details, ContentDirectoryservice);

    // Static, so each new instance overwrites the address that getAddress returns for every
    // instance.
    localAddress = ia;

    //Log MediaServer Device creation
    Log.v(LOGTAG, "MediaServer device created: ");
    Log.v(LOGTAG, "friendly name: " + details.getFriendlyName());
    Log.v(LOGTAG, "manufacturer: " + details.getManufacturerDetails().getManufacturer());
    Log.v(LOGTAG, "model: " + details.getModelDetails().getModelName());


    //Create Http Server
    try
    {
      Log.v(LOGTAG, "httpserver");
      if (httpserver != null)
      {
        Log.v(LOGTAG, "httpserver stop start");
        // Stopping first frees port 8192, so the new server can bind it without an IOException.
        httpserver.stop();
        Log.v(LOGTAG, "httpserver stop end");
      }
      httpserver = new HttpServer(port);
    } catch (java.io.IOException ioe)
    {
      System.err.println("Couldn't start server:\n" + ioe);
      // A failed bind is logged and leaves this instance without a running server.
      Log.e(LOGTAG, "Couldn't start Http Server on port " + port, ioe);
      return;
    }
    Log.v(LOGTAG, "Started Http Server on port " + port);

  }
  
  /*
  * Getters / Setters
  */
  public LocalDevice getDevice()
  {
    return localDevice;
  }

  public String getAddress()
  {
    // Result is the host address followed by ":8192".
    return localAddress.getHostAddress() + ":" + port;
  }
  
  public static void setServerName(String servername) {
	  friendlyName = servername;
  }
  public static String getServerName(){
	  return friendlyName;
  }
}
