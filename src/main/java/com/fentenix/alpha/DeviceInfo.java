/*
 * Process-wide holder of an application Context that reports device and network details: model, OS
 * release, telephony device id, Android ID, a Wi-Fi IPv4 address and the account user's name.
 * Model, OS version, device id and IP address are kept in fields after the first successful
 * lookup, so later calls return the stored value. attachContext must run first; until then the
 * Context-backed calls return null or an empty string. getUniqueId chooses between the Wi-Fi
 * address and the mobile network address from AlphaHelper's connection state.
 */
package com.fentenix.alpha;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fentenix.alpha.log.ErrorLogger;
import com.fentenix.alpha.utils.AccountInfo;
import com.fentenix.alpha.utils.AlphaHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class DeviceInfo {
  public final static String logTag = "a";
  public String label = "";
  private static DeviceInfo instance;
  private Context context;

  private String deviceId;
  private String ipAddress;
  private String model;
  private String osVersion;
  private String androidIdCache = null;

  /**
   * The second null check inside the class lock stops a thread that waited on the lock from
   * building another instance after one was already made.
   */
  public static DeviceInfo getInstance() {
    if (instance == null) {
      synchronized (DeviceInfo.class) {
        if (instance == null) {
          instance = new DeviceInfo();
        }
      }
    }
    return instance;
  }

  public static String getDeviceKey() {
    return AlphaHelper.instance.getDeviceKey();
  }
  
  /**
   * Returns null and registers nothing while no Context is attached.
   */
  public final Intent registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter){
    if(context != null){
    	return context.registerReceiver(broadcastReceiver, intentFilter);
    }
    return null;
  }
  
  public final Object getSystemService(String name) {
    if(context != null){
    	return context.getSystemService(name);
    }
    return null;
  }

  public void attachContext(Context ctx) {
    // Keeps the application Context rather than the caller's, so the singleton does not hold an
    // Activity; a null ctx throws here.
    context = ctx.getApplicationContext();
  }

  public Context getContext() {
    return context;
  }

  //imei
  public String getDeviceId(){
    if(deviceId != null){
      return deviceId;
    }
    // With no Context the manager is null and the call below throws; the catch turns that, like
    // any other exception, into a cached "N/A".
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    try {
      deviceId = telephonyManager.getDeviceId();
    }catch (Exception e){
      deviceId = "N/A";
      ErrorLogger.logError(logTag, "get device id fail"+e.toString());
    }
    return deviceId;

  }

  /**
   * Returns the first IPv4 address of the interface whose display name is wlan0, as dotted text.
   * Only a found address is cached; when none exists or enumeration fails it returns null and the
   * next call scans again.
   */
  public String getIpAddress() {
    if (ipAddress != null) {
      return ipAddress;
    }
    try {
      List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
      for (NetworkInterface networkInterface : networkInterfaceList) {
        if (networkInterface.getDisplayName().equals("wlan0")) {
          List<InetAddress> inetAddressList = Collections.list(networkInterface.getInetAddresses());
          for (InetAddress inetAddress : inetAddressList) {
            if (inetAddress instanceof Inet4Address) {
              ipAddress = inetAddress.getHostAddress();
              return ipAddress;
            }
          }
        }
      }
    }catch (SocketException e){
      android.util.Log.e(logTag, "getHardwareAddress fail", e);
    }
    return null;
  }

  /**
   * Returns "" when disconnected, the Wi-Fi IPv4 address (possibly null) on a non-mobile
   * connection, and otherwise the mobile network's address.
   */
  public String getUniqueId(){
    if(!AlphaHelper.instance.isConnected()){
      return "";
    }
    if(!AlphaHelper.instance.isMobile()){
      return getIpAddress();
    }
    return AlphaHelper.instance.mobileNetwork.getAddress();
  }

  public String getUserName(){
    AccountInfo account = AlphaHelper.instance.getAccount();
    if(account != null){
      return account.getUser().getName();
    }
    return "";
  }

  public String getModel(){
    if(model != null){
      return model;
    }
    model = Build.MODEL;
    return model;
  }

  public String getOsVersion(){
    if(this.osVersion != null){
      return this.osVersion;
    }
    this.osVersion = Build.VERSION.RELEASE;
    return this.osVersion;
  }

  public String getAndroidId(){
    if (context != null){
      // A missing setting becomes "", so both branches return a non-null string.
      String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      return androidId != null ? androidId : "";
    }
    return "";
  }

}
