/*
 * Static helpers for the plugin system. They check the API level, find and create the install and
 * download directories under the app's internal files dir, check connectivity, and save or read
 * one cached config file. Each helper that touches files or the system catches its exceptions and
 * returns "", null or false instead, so callers must check for these fallback values.
 */
package com.qihoo.sdkplugging.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.FileUtils;

import java.io.File;

public class PluggingUtils {
  // 判断API 版本是否大于或等于14
  public static boolean isApiAtLeast14() {
    if (Build.VERSION.SDK_INT >= 14) {
      return true;
    }
    return false;
  }

  // 判断Api版本是否小于或等于20
  public static boolean isApiAtMost20() {
    if (Build.VERSION.SDK_INT > 20) {
      return false;
    }
    return true;
  }

  // 获取插件的安装目录，以/结尾
  public static String getPluginDir(Context context) {
    if (context == null) {
      return "";
    }
    try {
      // The path ends with a separator so callers can append a file name directly, as the
      // downloader does with its "_<id>_<version>.zip" names.
      String dir            = context.getFilesDir().getAbsolutePath() + File.separator +
                                              "qihoo_plugin_apk" + File.separator;
      File   file           = new File(dir);
      if (!file.exists()) {
        file.mkdirs();
      }
      return dir;
    } catch (Exception e) {
    }
    return "";
  }

  // 获取插件的下载目录，以/结尾
  public static String getPluginDownloadDir(Context context) {
    if (context == null) {
      return "";
    }
    try {
      // Keeps in-progress downloads in a separate folder from the install directory, so a
      // half-written file never sits beside installed packages.
      String dir = context.getFilesDir().getAbsolutePath() + File.separator + "qihoo_plugin_apk_down" + File.separator;
      File file = new File(dir);
      if (!file.exists()) {
        file.mkdirs();
      }
      return dir;
    } catch (Exception e) {
    }
    return "";
  }

  // 判断网络是否连接
  public static boolean isNetworkAvailable(Context context) {
    try {
      // A null context throws inside the try and is caught, so it yields false rather than
      // crashing.
      ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (manager == null) {
        return false;
      }
      NetworkInfo[] infos = manager.getAllNetworkInfo();
      if (infos == null) {
        return false;
      }
      for (NetworkInfo item : infos) {
        // Connecting counts as available, so a network that is still coming up already returns
        // true.
        if (item.isConnectedOrConnecting()) {
          return true;
        }
      }
      return false;
    } catch (Throwable e) {
    }
    return false;
  }

  // 保存其他配置到本地文件
  public static void saveOtherData(Context context, String content) {
    if (context == null || TextUtils.isEmpty(content)) {
      return;
    }
    try {
      String filePath   = context.getFilesDir().getAbsolutePath() + File.separator
          + "qihoo_plugin_other" + File.separator + "pnd620.data";
      File file         = new File(filePath);
      // 先建出目录（连同文件名），再删掉文件名那一级，只留下父目录
      file.mkdirs();
      file.delete();

      FileUtils.writeString(file, content);
    } catch (Exception e) {
      CommonLog.error("PluggingUtils", e.toString());
    }
  }

  // 从本地文件加载Other的配置
  public static String loadOtherData(Context context) {
    if (context == null) {
      return null;
    }
    try {
      String filePath   = context.getFilesDir().getAbsolutePath() + File.separator
          + "qihoo_plugin_other" + File.separator + "pnd620.data";
      File file         = new File(filePath);
      // A missing file returns null, the same as a null context or a read error, so callers cannot
      // tell these cases apart.
      if (!file.exists()) {
        return null;
      }
      return FileUtils.readString(file);
    } catch (Exception e) {
      CommonLog.error("PluggingUtils", e.toString());
    }
    return null;
  }
}
