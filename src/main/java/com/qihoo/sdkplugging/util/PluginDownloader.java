/*
 * Talks to the plugin update server and fetches plugin packages. fetchPluginConfig reduces the
 * locally known plugins to one entry per id at the highest version and sends them as "id|version"
 * pairs. It parses the reply into a PluginConfig and caches both the raw reply and its
 * unusual-model list. downloadPluginItem then fetches one package into the download directory as a
 * .tmp file and checks its MD5. It calls moveDownloadedApk to rename the file into the install
 * directory. Progress and failures go out as host stat events, and the item's status records the
 * outcome: 1 updating, 2 success, 3 move failed, 4 download failed.
 */
package com.qihoo.sdkplugging.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.GeneralHttpTaskModel;
import com.qihoo.gamecenter.sdk.common.domain.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.https.request.ApiResponse;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.net.api.FileDownloader;
import com.qihoo.sdkplugging.biz.pluginconf.PluginConfig;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PluginDownloader {
  private static String logTag         = "DownLoadPlugin";
  private static String updateUrl      = "https://open.game-sdk.example/base/init?";

  // 获取插件信息
  public static PluginConfig fetchPluginConfig(Context context, ArrayList<ApkPluggingNameItem> pluginArray) {
    // Every failure path records a reason through setInitErrorInfo and returns null, so callers
    // read the reason from ApkPluggingManager rather than catching an exception.
    if (context == null || !PluggingUtils.isNetworkAvailable(context)) {
      ApkPluggingManager.setInitErrorInfo("网络不通");
      return null;
    }

    try {
      ArrayList<ApkPluggingNameItem> lastArray  = null;
      // 合并相同插件ID的项，只保留最高版本
      if (pluginArray != null && pluginArray.size() > 0) {
        for (int i=0; i<pluginArray.size(); i++) {
          ApkPluggingNameItem oldItem         = pluginArray.get(i);
          if (lastArray == null) {
            lastArray                         = new ArrayList<ApkPluggingNameItem>();
          }
          boolean find                        = false;
          // Each item is copied, so raising a version inside lastArray never changes the caller's
          // pluginArray entries.
          ApkPluggingNameItem thisItem        = new ApkPluggingNameItem();
          thisItem.mPluginId                  = oldItem.mPluginId;
          thisItem.mPluginVersion             = oldItem.mPluginVersion;
          thisItem.mApkPath                   = oldItem.mApkPath;
          for (int j=0; j<lastArray.size(); j++) {
            ApkPluggingNameItem lastItem      = lastArray.get(j);
            if (lastItem == null) {
              continue;
            }
            // Example: input [(1,100),(2,5),(1,120)] gives [(1,120),(2,5)]. A later equal or lower
            // version is dropped, and the id keeps the position of its first occurrence.
            if (lastItem.mPluginId == thisItem.mPluginId) {
              find                            = true;
              if (lastItem.mPluginVersion < thisItem.mPluginVersion) {
                lastItem.mPluginId            = thisItem.mPluginId;
                lastItem.mPluginVersion       = thisItem.mPluginVersion;
                lastItem.mApkPath             = thisItem.mApkPath;
              }
              break;
            }
          }
          if (!find) {
            lastArray.add(thisItem);
          }
        }
      }
      HashMap<String, String> args = new HashMap<>();
      args.put("appkey", AppInfo.getAppKey(context));
      args.put("appid", "" + AppInfo.getPlatformId(context));
      if (lastArray != null && lastArray.size() > 0) {
        // For the example above, the plugin argument becomes "1|120,2|5". Null entries are skipped
        // without leaving a stray comma.
        String pluginString           = "";
        for (int j=0; j<lastArray.size(); j++) {
          ApkPluggingNameItem pluginItem    = lastArray.get(j);
          if (pluginItem == null) {
            continue;
          }
          if (pluginString.length() > 0) {
            pluginString += ",";
          }
          pluginString                          += pluginItem.mPluginId;
          pluginString                          += "|";
          pluginString                          += pluginItem.mPluginVersion;
        }
        args.put("plugin", pluginString);
      } else {
        args.put("plugin", "1|100");   // 默认按插件1、版本100请求
      }
      GeneralHttpTaskModel generalHttpTaskModel     = new GeneralHttpTaskModel(context, null);
      generalHttpTaskModel.setEnabled(false);
      ApiResponse result                            = generalHttpTaskModel.request(updateUrl, args, null);
      if (result != null && result.errorCode == 0) {
        // 解析配置
        PluginConfig pluginConfig = PluginConfig.parse(result.data, 3);
        // A parse failure returns before anything is cached or stored. The previously saved reply
        // and model list therefore stay as they were.
        if (pluginConfig == null) {
          ApkPluggingManager.setInitErrorInfo("解析网络数据错误：" + result.data);
          return null;
        }
        // 缓存其他信息
        PluggingUtils.saveOtherData(context, result.data);
        // 保存机型数据到SharePrefernce
        PluginLibraryPrefUtils.putUnusualModels(context,pluginConfig.unusualModels);
        // 返回配置
        return pluginConfig;
      } else if (result == null) {
        // A null response records its reason and then falls through to the final return null.
        ApkPluggingManager.setInitErrorInfo("连接服务器失败");
      } else {
        ApkPluggingManager.setInitErrorInfo("网络请求错误：" + result.errorCode + ",UPDATE_PLUGIN_URL:" + updateUrl + ",result:" + (TextUtils.isEmpty(result.rawJson) ? "empty" : result.rawJson));
        return null;
      }
    } catch (Exception e) {
      ApkPluggingManager.setInitErrorInfo("网络加载或JSON解析异常：" + e.toString());
    }
    return null;
  }

  // 下载一个插件，md5校验通过后把下载的临时文件改名为正常文件名，并变更插件状态
  public static boolean downloadPluginItem(Context context, PluginConfig.PluginItem pluginItem) {
    // Rejects an item that lacks a URL or MD5, has an id outside 1..31 or a version of 0 or less,
    // or is not flagged needUpdate. These return false without touching status.
    if (context == null || pluginItem == null || pluginItem.url == null
            || pluginItem.url.length() <= 0 || pluginItem.md5 == null
            || pluginItem.md5.length() <= 0 || pluginItem.pluginId < 1
            || pluginItem.pluginId > 31 || pluginItem.pluginVersion <= 0 || !pluginItem.needUpdate) {
      return false;
    }
    try {
      // Status is changed only after validation. From here, every path ends with status 2, 3 or 4.
      pluginItem.status          = 1;   // 更新中
      HashMap hashmap = new HashMap();
      hashmap.put("pluginid", String.valueOf(pluginItem.pluginId));
      hashmap.put("pluginversion", String.valueOf(pluginItem.pluginVersion));
      hashmap.put("url", pluginItem.url);
      hashmap.put("md5", pluginItem.md5);
      hashmap.put("close", pluginItem.close ? "1" : "0");
      hashmap.put("preload", !pluginItem.preload ? "0" : "1");
      ApkPluggingManager.getInstance().eventToHostQHStat(context, "360sdk_new_plugin_download_start", hashmap);
      // For id 3 and version 120 the file name ends in "_3_120.zip.tmp". Any leftover from an
      // earlier attempt is deleted first, so the MD5 below sees only this download.
      String       apkPatn  = PluggingUtils.getPluginDownloadDir(context) + "360SDK_" + pluginItem.pluginId + "_" + pluginItem.pluginVersion + ".zip.tmp";
      CommonLog.debug(logTag, "downLoadPluginItemApk = " + apkPatn);
      File src              = new File(apkPatn);
      if (src.exists()) {
        src.delete();
      }
      // 下载失败时删除残留文件，改用HttpExecutor再次下载
      if (!FileDownloader.download(pluginItem.url, apkPatn)) {
        ApkPluggingManager.getInstance().eventToHostQHStat(context, "656_download_plugin_fail", hashmap);
        CommonLog.debug("654okhttp", "下载插件 ERROR："+"【"+pluginItem.url+"】会使用老的下载方式再次下载");
        File pluginFile = new File(apkPatn);
        if(pluginFile.exists()){
          pluginFile.delete();
        }
        // The result of this fallback is not checked. The MD5 comparison below decides whether
        // either download produced a usable file.
        HttpExecutor.getInstance(context).downloadFile(pluginItem.url, apkPatn);
      }else {
        CommonLog.debug("654okhttp", "下载插件 SUCCESS："+"【"+pluginItem.url+"】"+"【"+apkPatn+"】");
      }
      String downfilemd5    = HashUtil.getFileMd5(new File(apkPatn));
      CommonLog.debug(logTag, "downLoadPluginItemApk downfilemd5 = " + downfilemd5);
      // The comparison ignores case, so the expected digest matches whether it is written in
      // upper- or lower-case hex.
      if (pluginItem.md5.equalsIgnoreCase(downfilemd5)) {
        ApkPluggingManager.getInstance().eventToHostQHStat(context, "360sdk_new_plugin_download_success", hashmap);
        return moveDownloadedApk(context, pluginItem, apkPatn, hashmap);
      }
      // pluginItem was validated above, so errMsg always carries both the expected and the
      // computed MD5, with "null" when the computed one is empty.
      hashmap.put("errMsg", pluginItem != null ? "md5不匹配" + ".downloadInfo.md5:" + (TextUtils.isEmpty(pluginItem.md5) ? "null" : pluginItem.md5) + ",downfilemd5:" + (TextUtils.isEmpty(downfilemd5) ? "null" : downfilemd5) : "");
      ApkPluggingManager.getInstance().eventToHostQHStat(context, "360sdk_new_plugin_download_fail", hashmap);
    } catch (Exception e) {
      CommonLog.error(logTag, e.toString());
    }

    // Reached on an MD5 mismatch or on any exception, including one thrown by the fallback
    // download.
    pluginItem.status = 4;   // 下载失败

    return false;
  }

  /**
   * Renames the verified .tmp file to "<install dir>..._<id>_<version>.zip", replacing any
   * existing file of that name. Sets status 2 on success and 3 on every failure.
   */
  private static boolean moveDownloadedApk(Context context, PluginConfig.PluginItem pluginItem, String srcPath, HashMap hashmap) {
    if (context == null || pluginItem == null || pluginItem.url == null || pluginItem.url.length() <= 0
            || pluginItem.md5 == null || pluginItem.md5.length() <= 0) {
      pluginItem.status              = 3;    // 失败
      return false;
    }
    try {
      File src                  = new File(srcPath);
      if (!src.exists()) {
        pluginItem.status            = 3;    // 失败
        return false;
      }
      String       desPath              = PluggingUtils.getPluginDir(context) + "360SDK_" + pluginItem.pluginId + "_" + pluginItem.pluginVersion + ".zip";
      File des = new File(desPath);
      if (des.exists()) {
        des.delete();
      }
      // File.renameTo reports failure by returning false rather than throwing, so a false result
      // leads to the update_fail event below.
      boolean ret             = src.renameTo(des);
      CommonLog.debug(logTag, "srcF.renameTo = " + ret);
      if (ret) {
        ApkPluggingManager.getInstance().eventToHostQHStat(context, "360sdk_new_plugin_update_success", hashmap);
        pluginItem.status              = 2;    // 成功
        return true;
      }
      hashmap.put("errMsg", "客户端拷贝重命名失败，srcPath:" + srcPath + ",desPath:" + desPath);
      ApkPluggingManager.getInstance().eventToHostQHStat(context, "360sdk_new_plugin_update_fail", hashmap);
    } catch (Exception e) {
    }
    pluginItem.status = 3;    // 失败
    return false;
  }
}
