/*
 * Static helpers built around one application Context held in sContext: package and service
 * queries, app launching, resource lookup by name, dp and px conversion, permission checks and
 * network classification. init must run before any method that reads sContext. isServiceRunning,
 * requestPermission, permissionGranted with a Context argument and permissionDenied take their
 * context or activity as a parameter and don't need it. Resource lookups go through getResId,
 * which getString, getDp and statusBarHeight build on. getNetworkType checks permissionGranted
 * before it reads connectivity state.
 */
package com.tencent.gpc.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

public class Utils
{
  /**
   * Set once by init to the application context and null until then.
   */
  private static Context sContext = null;
  
  /**
   * Not instantiable; every member is static.
   */
  private Utils() {}
  
  public static Context getContext()
  {
    return sContext;
  }
  
  /**
   * Only the first call counts, and it keeps the application context. Every method that uses
   * sContext needs this to have run first.
   */
  public static void init(Context context)
  {
    if (sContext == null) {
      sContext = context.getApplicationContext();
    }
  }
  
  /**
   * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
   * exception becomes false. Flag 0 asks for no extra package details.
   */
  public static boolean isPackageInstalled(String packageName)
  {
    try
    {
      sContext.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    }
    catch (PackageManager.NameNotFoundException e) {}
    return false;
  }
  
  public static boolean isServiceRunning(Context context, Class<?> serviceClass)
  {
    // Integer.MAX_VALUE asks for every running service rather than a capped list.
    Iterator<ActivityManager.RunningServiceInfo> iterator = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE).iterator();
    while (iterator.hasNext()) {
      // Only fully qualified class names are compared, not packages, so a service with the same
      // class name in another app also matches.
      if (serviceClass.getName().equals(iterator.next().service.getClassName())) {
        return true;
      }
    }
    return false;
  }
  
  public static String getTopPackage()
  {
    // Asks for one task, the most recent, and returns the package of that task's top activity.
    ActivityManager activityManager = (ActivityManager)sContext.getSystemService(Context.ACTIVITY_SERVICE);
    // Throws if no running task is reported.
    return activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
  }
  
  /**
   * Does nothing when the package is already in front.
   */
  public static void launchApp(String packageName)
  {
    if (packageName.equals(getTopPackage())) {
      return;
    }
    // The intent comes from the package's launcher entry and is started from the application
    // context.
    Intent intent = sContext.getPackageManager().getLaunchIntentForPackage(packageName);
    sContext.startActivity(intent);
  }
  
  public static String getApplicationName()
  {
    ApplicationInfo applicationInfo = sContext.getApplicationInfo();
    int stringId = applicationInfo.labelRes;
    // A labelRes of 0 means the label is a literal string, not a resource.
    if (stringId == 0) {
      return applicationInfo.nonLocalizedLabel.toString();
    }
    return sContext.getString(stringId);
  }
  
  public static void toast(String msg)
  {
    // Uses the application context, so it can be called without an Activity at hand.
    Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
  }
  
  public static int getRotation()
  {
    // Returns one of the Surface.ROTATION_* constants, 0 through 3.
    return ((WindowManager)sContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
  }
  
  public static String readStream(InputStream stream)
  {
    if (stream == null) {
      return null;
    }
    // Closing the scanner also closes the stream. A null stream gives null and an empty stream
    // gives "".
    Scanner scanner = new Scanner(stream, "UTF-8");
    // "\\A" makes the whole stream a single token
    scanner.useDelimiter("\\A");
    String result;
    if (scanner.hasNext()) {
      result = scanner.next();
    } else {
      result = "";
    }
    scanner.close();
    return result;
  }
  
  public static void requestPermission(Activity activity, String[] permissions, int requestCode)
  {
    // The outcome arrives later in the activity's onRequestPermissionsResult, tagged with
    // requestCode.
    ActivityCompat.requestPermissions(activity, permissions, requestCode);
  }
  
  public static void requestPermission(Activity activity, String permission, int requestCode)
  {
    // Wraps the single permission in an array and forwards it to the array form.
    requestPermission(activity, new String[] { permission }, requestCode);
  }
  
  public static boolean permissionGranted(Context context, String permission)
  {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }
  
  public static boolean permissionGranted(String permission)
  {
    return permissionGranted(sContext, permission);
  }
  
  /**
   * Returns the rationale flag. It is true after the user has denied once, and false both when the
   * permission was never requested and when further prompts were turned off.
   */
  public static boolean permissionDenied(Activity activity, String permission)
  {
    return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
  }
  
  /**
   * Returns null when no string resource has that name.
   */
  public static String getString(String name)
  {
    int resId = getResId(name, "string");
    if (resId == 0) {
      return null;
    }
    return sContext.getString(resId);
  }
  
  public static int getDp(String name)
  {
    // Returns pixels, truncated. An unknown name resolves to id 0, and getDimension then throws.
    return (int)sContext.getResources().getDimension(getResId(name, "dimen"));
  }
  
  /**
   * Looks the name up in this app's own package. Example: ("app_name", "string") resolves against
   * R.string of this package.
   */
  public static int getResId(String name, String type)
  {
    return getResId(name, type, sContext.getPackageName());
  }
  
  /**
   * Returns 0 when no resource of that name and type exists. statusBarHeight passes "android" here
   * to read a platform dimension.
   */
  public static int getResId(String name, String type, String packageName)
  {
    return sContext.getResources().getIdentifier(name, type, packageName);
  }
  
  public static int dp2px(int dp)
  {
    DisplayMetrics displayMetrics = sContext.getResources().getDisplayMetrics();
    // Example: 16dp at density 2.0 gives 32px.
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
  }
  
  public static int px2dp(int px)
  {
    // Truncates: 33px at density 2.0 gives 16.
    return (int)(px / sContext.getResources().getDisplayMetrics().density);
  }
  
  public static int statusBarHeight()
  {
    int resourceId = getResId("status_bar_height", "dimen", "android");
    // Returns 0 when the platform has no such resource.
    if (resourceId > 0) {
      return sContext.getResources().getDimensionPixelSize(resourceId);
    }
    return 0;
  }
  
  public static SharedPreferences getSharedPreferences(String name)
  {
    // MODE_PRIVATE keeps the preferences file readable only by this app.
    return sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
  }
  
  /**
   * UNKNOWN means the state could not be read; NONE means nothing is connected or the mobile
   * subtype is not listed. Wi-Fi is checked first, so it wins when both are connected.
   */
  public static NetworkType getNetworkType()
  {
    // Without ACCESS_NETWORK_STATE the connectivity calls below cannot be made, so the state is
    // reported as unknown.
    if (!permissionGranted(Manifest.permission.ACCESS_NETWORK_STATE)) {
      return NetworkType.UNKNOWN;
    }
    ConnectivityManager connectivityManager = (ConnectivityManager)sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) {
      return NetworkType.UNKNOWN;
    }
    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if ((wifiInfo != null) && (wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
      return NetworkType.WIFI;
    }
    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    if ((mobileInfo != null) && (mobileInfo.getState() == NetworkInfo.State.CONNECTED)) {
      // The subtype picks the generation. Example: NETWORK_TYPE_LTE gives MOBILE_4G,
      // NETWORK_TYPE_HSPAP gives MOBILE_3G and NETWORK_TYPE_GPRS gives MOBILE_2G. A subtype not
      // listed falls to default and gives NONE, even though a mobile link is connected.
      switch (mobileInfo.getSubtype())
      {
      default: 
        return NetworkType.NONE;
      case TelephonyManager.NETWORK_TYPE_EDGE: 
      case TelephonyManager.NETWORK_TYPE_GPRS: 
      case TelephonyManager.NETWORK_TYPE_CDMA: 
      case TelephonyManager.NETWORK_TYPE_1xRTT: 
      case TelephonyManager.NETWORK_TYPE_IDEN: 
        return NetworkType.MOBILE_2G;
      case TelephonyManager.NETWORK_TYPE_EVDO_0: 
      case TelephonyManager.NETWORK_TYPE_EVDO_A: 
      case TelephonyManager.NETWORK_TYPE_EVDO_B: 
      case TelephonyManager.NETWORK_TYPE_EHRPD: 
      case TelephonyManager.NETWORK_TYPE_HSPAP: 
      case TelephonyManager.NETWORK_TYPE_HSDPA: 
      case TelephonyManager.NETWORK_TYPE_HSPA: 
      case TelephonyManager.NETWORK_TYPE_HSUPA: 
      case TelephonyManager.NETWORK_TYPE_UMTS: 
        return NetworkType.MOBILE_3G;
      case TelephonyManager.NETWORK_TYPE_LTE: 
        return NetworkType.MOBILE_4G;
      }
    }
    // Reached when neither Wi-Fi nor mobile reports CONNECTED, including when either NetworkInfo
    // is null.
    return NetworkType.NONE;
  }
  
  /**
   * The constants are not ordered by speed, so ordinals must not be compared to rank connections.
   */
  public static enum NetworkType
  {
    UNKNOWN,
    NONE,
    WIFI,
    MOBILE_4G,
    MOBILE_3G,
    MOBILE_2G
  }
}
