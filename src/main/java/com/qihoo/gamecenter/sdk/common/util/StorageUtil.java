/*
 * Reports whether external storage is mounted and how many bytes are free on it.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

public final class StorageUtil
{
    
    public static boolean isExternalStorageMounted()
    {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals("mounted");
    }
    
    /**
     * Returns 0 when the path is empty or StatFs fails.
     */
    public static long getAvailableStorageSize()
    {
        long length = 0;
        long storageBlockSize = 0;
        int availableBlocks = 0;
        
        String externalStoreDirPath = Environment.getExternalStorageDirectory().getPath();
        if (TextUtils.isEmpty(externalStoreDirPath))
        {
            return length;
        }
        
        try
        {
            StatFs statFs = new StatFs(externalStoreDirPath);
            storageBlockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return length;
        }
        
        // The int is widened to long before multiplying, so e.g. 1,000,000 blocks of 4096 bytes
        // give 4,096,000,000 without overflow.
        length = availableBlocks * storageBlockSize;
        
        return length;
    }
    
}
