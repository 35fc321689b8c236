/*
 * Keeps the server's list of unusual device models in a private SharedPreferences file as one
 * '#'-joined string, and mirrors it into a static in-memory list. putUnusualModels writes the raw
 * string and getUnusualModels reads it back. saveUnusualModels joins a list, writes it, and then
 * calls loadUnusualModels to rebuild the static list from what was stored.
 */
package com.qihoo.sdkplugging.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 保存从服务器获取的机型数据到本地持久化存储，并加载到内存
 */
public class PluginLibraryPrefUtils {
    private static final String SHARE_PLUGIN_LIBRARY = "q_p2_plib_plugin_lib_sp";

    private static final String PUSH_UNUSUAL_MODELS = "q_p2_plib_push_unusual_models";

    // 用于保存sp文件中的机型数据
    private static ArrayList unusualModels = new ArrayList<String>();

    /**
     * 保存机型数据到持久化文件
     * @param context
     * @param unusualModels
     */
    public static void putUnusualModels(Context context, String unusualModels){
        if (context == null){
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_PLUGIN_LIBRARY, Context.MODE_PRIVATE);
        // commit writes synchronously and its boolean result is ignored. Storing a null string
        // removes the key, so getUnusualModels then returns its default "".
        sharedPreferences.edit().putString(PUSH_UNUSUAL_MODELS, unusualModels).commit();
    }

    /**
     * 获取持久化存储中保存的插件机型数据
     * @param context
     * @return
     */
    public static String getUnusualModels(Context context){
        if (context == null){
            return "";
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_PLUGIN_LIBRARY, Context.MODE_PRIVATE);

        // A missing key yields "", which loadUnusualModels treats as no stored list.
        String s = sharedPreferences.getString(PUSH_UNUSUAL_MODELS, "");

        CommonLog.debug("test----------", s);
        return s;
    }

    /**
     * 从本地sp文件中加载保存的机型列表数据存储在内存，内容为空时使用默认机型
     * @param context
     */
    private static void loadUnusualModels(Context context){
        if (context == null){
            return;
        }

        if (unusualModels == null){
            unusualModels = new ArrayList<String>();
        }
        // The list is cleared before it is refilled, so a reload replaces earlier entries instead
        // of adding to them.
        unusualModels.clear();

        String content = getUnusualModels(context);
        CommonLog.debug("PluginLibraryPrefUtils","content:",content == null? "":content);

        if (!TextUtils.isEmpty(content)) {
            // Example: "A#B#C" splits into A, B and C. An entry that itself contains '#' is split
            // apart, because saveUnusualModels joins with the same separator.
            String[] array = TextUtils.split(content, "#");
            Collections.addAll(unusualModels, array);
        }else {
            CommonLog.debug("PluginLibraryPrefUtils"," share preference content is empty,so take local default model:OPPO R9,mha-al00");
            unusualModels.add("OPPO R9");
            unusualModels.add("mha-al00");
        }
    }

    /**
     * 功能：保存机型数据到本地持久化存储，并重新加载到内存
     * @param context
     * @param unusualModels
     */
    public static void saveUnusualModels(Context context, ArrayList unusualModels){

        if (context == null){
            CommonLog.debug("PluginLibraryPrefUtils","params context is null.");
            return;
        }
        // A null or empty list stores "", which the reload below turns into the two built-in
        // default models.
        String content = "";

        if (unusualModels != null && unusualModels.size() > 0) {
            // toArray into a String[] throws ArrayStoreException if the list holds any element
            // that is not a String.
            String[] array = (String[]) unusualModels.toArray(new String[unusualModels.size()]);

            if (array != null && array.length > 0) {
                content = TextUtils.join("#", array);
            }
        }

        CommonLog.debug("PluginLibraryPrefUtils","saved content:" , content);
        // 将内容存入到sp文件
        putUnusualModels(context,content);

        // 加载内容
        loadUnusualModels(context);
    }
}
