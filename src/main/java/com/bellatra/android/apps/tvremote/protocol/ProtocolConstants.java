/*
 * Shared string constants: a device name, sensor status strings, command action names and the key
 * names for system information. The class holds only constants and cannot be instantiated.
 */
package com.bellatra.android.apps.tvremote.protocol;

public final class ProtocolConstants {
  private ProtocolConstants() {}

  public static final String DEVICE_NAME = "android";

  public static final String ENABLE_MYREMOTE_SENSOR_FAIL = "enableMyremoteSensorFail";
  public static final String ENABLE_MYREMOTE_SENSOR_SUC = "enableMyremoteSensorSuc";
  public static final String NOT_NEED_SENSOR_DATA = "notNeedSensorData"; 
  public static final String NEED_SENSOR_DATA = "needSensorData";
  
  /**
   * The first value names a data type; the five after it are command action names that share one
   * prefix.
   */
  public static final String DATA_TYPE_STRING = "com.google.tv.string";
  public static final String COMMAND_PULL_URL = "com.tpvaoc.smarttv.pullurl";
  public static final String COMMAND_GET_EPGACCOUNT = "com.tpvaoc.smarttv.getepgaccount";
  public static final String COMMAND_ENABLE_SENSOR = "com.tpvaoc.smarttv.enable.sensor";
  public static final String COMMAND_DISABLE_SENSOR = "com.tpvaoc.smarttv.disable.sensor";
  public static final String COMMAND_GET_TVINFO = "com.tpvaoc.smarttv.gettvinfo";


  /**
   * Public label for the system information group; the key names below are private and reach
   * callers only through SYSTEM_INFO_KEYS.
   */
  public static final String EXTRA_SYSTEM_INFO = "SystemInfo";
  private static final String EXTRA_SYSTEM_NAME = "Name";
  private static final String EXTRA_SYSTEM_MODEL = "ModelName";
  private static final String EXTRA_SYSTEM_KERNEL = "Kernel";
  private static final String EXTRA_SYSTEM_APPVERSION = "AppVersion";
  private static final String EXTRA_SYSTEM_MAC = "MacAddress";
  private static final String EXTRA_SYSTEM_PLATFORM = "Platform";
  private static final String EXTRA_SYSTEM_VERSION = "SysVersion";
  /**
   * Holds all seven private key names in a fixed order, from name first to system version last,
   * and callers that iterate it see them in that order.
   */
  public static String SYSTEM_INFO_KEYS[] =  
  {
	 EXTRA_SYSTEM_NAME,
	 EXTRA_SYSTEM_MODEL,
	 EXTRA_SYSTEM_KERNEL,
	 EXTRA_SYSTEM_APPVERSION,
	 EXTRA_SYSTEM_MAC,
	 EXTRA_SYSTEM_PLATFORM,
	 EXTRA_SYSTEM_VERSION
  };  	
}
