package com.tencent.gpc.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
  private static Context sContext = null;
  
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
    Iterator<ActivityManager.RunningServiceInfo> iterator = ((ActivityManager)context.getSystemService("activity")).getRunningServices(Integer.MAX_VALUE).iterator();
    while (iterator.hasNext()) {
      if (serviceClass.getName().equals(iterator.next().service.getClassName())) {
        return true;
      }
    }
    return false;
  }
  
  public static String getTopPackage()
  {
    ActivityManager activityManager = (ActivityManager)sContext.getSystemService("activity");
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
    Toast.makeText(sContext, msg, 0).show();
  }
  
  public static int getRotation()
  {
    return ((WindowManager)sContext.getSystemService("window")).getDefaultDisplay().getRotation();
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
    ActivityCompat.requestPermissions(activity, permissions, requestCode);
  }
  
  public static void requestPermission(Activity activity, String permission, int requestCode)
  {
    requestPermission(activity, new String[] { permission }, requestCode);
  }
  
  public static boolean permissionGranted(Context context, String permission)
  {
    return ContextCompat.checkSelfPermission(context, permission) == 0;
  }
  
  public static boolean permissionGranted(String permission)
  {
    return permissionGranted(sContext, permission);
  }
  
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
  
  public static int getResId(String name, String type)
  {
    return getResId(name, type, sContext.getPackageName());
  }
  
  public static int getResId(String name, String type, String packageName)
  {
    return sContext.getResources().getIdentifier(name, type, packageName);
  }
  
  public static int dp2px(int dp)
  {
    float value = dp;
    DisplayMetrics displayMetrics = sContext.getResources().getDisplayMetrics();
    // Unit 1 is dip. Example: 16dp at density 2.0 gives 32px.
    return (int)TypedValue.applyDimension(1, value, displayMetrics);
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
    return sContext.getSharedPreferences(name, 0);
  }
  
  /**
   * UNKNOWN means the state could not be read; NONE means nothing is connected or the mobile
   * subtype is not listed. Wi-Fi is checked first, so it wins when both are connected.
   */
  public static NetworkType getNetworkType()
  {
    if (!permissionGranted("android.permission.ACCESS_NETWORK_STATE")) {
      return NetworkType.UNKNOWN;
    }
    ConnectivityManager connectivityManager = (ConnectivityManager)sContext.getSystemService("connectivity");
    if (connectivityManager == null) {
      return NetworkType.UNKNOWN;
    }
    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
    if ((wifiInfo != null) && (wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
      return NetworkType.WIFI;
    }
    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
    if ((mobileInfo != null) && (mobileInfo.getState() == NetworkInfo.State.CONNECTED)) {
      // Subtypes are TelephonyManager network type codes; 13 is LTE.
      switch (mobileInfo.getSubtype())
      {
      default: 
        return NetworkType.NONE;
      case 2: 
      case 1: 
      case 4: 
      case 7: 
      case 11: 
        return NetworkType.MOBILE_2G;
      case 5: 
      case 6: 
      case 12: 
      case 14: 
      case 15: 
      case 8: 
      case 10: 
      case 9: 
      case 3: 
        return NetworkType.MOBILE_3G;
      case 13: 
        return NetworkType.MOBILE_4G;
      }
    }
    return NetworkType.NONE;
  }
  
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
