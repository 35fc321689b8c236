/*
 * Resolves and caches the directories where report data is kept, and provides small file helpers
 * (copy, append, delete, read, write) built on them. getStorageDir picks external storage when it
 * is mounted and a one-time write probe succeeded, otherwise the app's files directory, and caches
 * that choice in storageRootDir. getCacheDir and getInternalCachePath append
 * GlobalConfig.persistenceDir and create the directory on each call. getAvailableSpace measures
 * the cached root, so writeFileBytes only enforces the minimum-free-space rule once getStorageDir
 * has set that root (or a preset value exists). All state is static and unsynchronized, shared by
 * every caller in the process.
 */
package com.qihoo.qpush.report.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.qpush.report.ReportConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.Random;

public class ReportFiles {
	/**
	 * Both roots start from the preset value; a null preset means the path is worked out lazily on
	 * first request and then cached.
	 */
	private static String internalCacheDir = ReportConfig.getPresetDir();
	private static String storageRootDir = ReportConfig.getPresetDir();
	
	public static String getInternalCachePath(Context context){
		// With no preset, the path becomes filesDir joined with persistenceDir, computed once;
		// both branches still call ensureDir so a deleted directory is recreated.
		if(internalCacheDir == null){
			internalCacheDir = ReportFiles.joinPath(context.getFilesDir().getAbsolutePath(), GlobalConfig.persistenceDir);
			ReportFiles.ensureDir(internalCacheDir);
		}else{
			ReportFiles.ensureDir(internalCacheDir);
		}
		return internalCacheDir;
	}
    
    public static String getCacheDir(Context context) {
		// The root is cached but the joined path is rebuilt and ensured on every call.
		String path = joinPath(getStorageDir(context), GlobalConfig.persistenceDir);
		ReportFiles.ensureDir(path);
        return path;
    }
    
    public static String getStorageDir(Context context) {
        if (storageRootDir == null) {
        	String path;
	        // External storage is used only when mounted and getSdCardPath returns non-null, which
	        // also requires the write probe not to have failed; any other case falls back to
	        // filesDir.
	        if(isSdCardWritable()){
	        	path = getSdCardPath();
	        	if(path == null){
	        		path = getFilesDirPath(context);
	        	}
	        }else{
	        	path = getFilesDirPath(context);
	        }
        	// Cached for the process, so a later change in storage state does not switch the root.
        	storageRootDir = path;
        }
        return storageRootDir;
    }

    private static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
    
    /**
     * 存储卡是否可写
     */
    
    static boolean sdWriteChecked = false;
	/**
	 * Starts true so getSdCardPath accepts the card until a probe has actually failed.
	 */
	private static boolean sdWritable = true;
	
	/**
	 * Returns whether external storage is mounted; the probe's outcome is recorded only in
	 * sdWritable, which getSdCardPath reads.
	 */
	public static boolean isSdCardWritable() {
		String state = Environment.getExternalStorageState();
		if(TextUtils.isEmpty(state)){
			return false;
		}
		// 判断sdcard是否存在
		boolean sdCardExist = state.equals(android.os.Environment.MEDIA_MOUNTED);
		// The probe runs at most once per process, on the first call that finds the card mounted.
		if (sdCardExist && !sdWriteChecked) {// 试写一次，检查SD卡是否可写
			FileOutputStream fos = null;
			try {
				File tempFile = null;
				// A random three-character name keeps the probe file from colliding with existing
				// files.
				String folderName=ReportFiles.randomString(3);
			    String filePath = ReportFiles.joinPath(Environment.getExternalStorageDirectory().getAbsolutePath(), GlobalConfig.persistenceDir);
				File folder=new File(filePath);
				if(!folder.exists()){
					folder.mkdirs();
				}
				tempFile=new File(filePath+folderName);
				if(!tempFile.exists()){
					tempFile.createNewFile();
				}
				fos = new FileOutputStream(tempFile);
				fos.write("a".getBytes());
				tempFile.delete();
			} catch (Throwable throwable) {
				CommonUtil.logDebug("ReportEnv", "SD卡存在但是，应用无法往SD卡里写数据"+throwable.toString());
				Log.w("ReportEnv", "SD卡存在但是，应用无法往SD卡里写数据"+throwable.toString());
				sdWritable = false;
			} finally {//随手关闭资源
				// Set in finally so a failed probe is not retried on later calls.
				sdWriteChecked=true;
				CommonUtil.closeQuietly(fos);
			}
		}
		return sdCardExist;
	}

	/**
	 * Each character is drawn uniformly from the 62 letters and digits in base.
	 */
	private static String randomString(int lenght) {// length表示生成字符串的长度
		String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lenght; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}
     
    /**
     * 获得sd卡路径
     * @return 路径
     */
	private static String getSdCardPath() {
		try {
			String sdCardPath = null; // 或许没有挂载/不存在，挂载读写失败
			String state = Environment.getExternalStorageState();
			if(TextUtils.isEmpty(state)){
				return null;
			}
			// 判断sdcard是否存在
			boolean sdCardExist = state.equals(android.os.Environment.MEDIA_MOUNTED);
			if (sdCardExist) {// 如果SD卡存在，则获取根目录
				File sdcardFile = Environment.getExternalStorageDirectory();
				// A card that is mounted but failed the write probe is treated as absent so
				// callers fall back to internal storage.
				if(!sdWritable ){
					return null;
				}
				sdCardPath = sdcardFile.toString();
			}
			return sdCardPath;
		} catch (Throwable throwable) {
		}
		return null;
	}
    
    /**
     * 拼接目录名
     */

    public static String joinPath(String base, String sub) {
        // Null parts become empty strings, so joinPath(null, "b") gives "/b".
        base = (base == null ? "" : base);
        sub = (sub == null ? "" : sub);
        StringBuffer sb = new StringBuffer(base);
        // A separator is added only when missing: ("a", "b") and ("a/", "b") both give "a/b".
        if (base.endsWith("/") == false) {
            sb.append('/');
        }
        sb.append(sub);
        return sb.toString();
    }

    /**
     * 确保文件夹存在
     */
    public static boolean ensureDir(String dirPath) {
        File dir = new File(dirPath);
        // Returns false when the path exists as a regular file, and also when mkdirs fails.
        if (dir.isDirectory()) {
            return true;
        } else if (!dir.exists()) {
            return dir.mkdirs();
        }
        return false;
    }
    
    /**
     * Returns free bytes on the cached storage root, or -1 when the root is not yet known or
     * StatFs fails.
     */
    public static long getAvailableSpace(){
            if(storageRootDir == null){
            	return -1;//空间未知
            }
            try {
                final StatFs stats = new StatFs(storageRootDir);
                // Widened to long before multiplying so large volumes do not overflow int.
                final long size = (long) stats.getBlockSize() * stats.getAvailableBlocks();
                return size;
            } catch (Throwable e) {
            	CommonUtil.logException("ReportEnv","",e);
            }
            return -1;
    }
    
    /*
     * 复制单个文件
     */
    public static boolean copyFile(String oldPath, String newPath) {
    	try {
    		File oldFile = new File(oldPath);
    		File dstFile = new File(newPath);
    		// Refuses to overwrite an existing destination and refuses to copy directories,
    		// returning false in those cases; exceptions are logged and also give false.
    		if(!oldFile.exists()) return false;//源文件不存在 
    		if(dstFile.exists()) return false;//目标存在，拒绝覆盖操作
    		File parentFile = dstFile.getParentFile();
    		if(!parentFile.exists()){
    			parentFile.mkdirs();
    		}
    		if (oldFile.isDirectory()){
    			return false;//拒绝复制文件夹
    		}
    		
    		copyFileContents(oldFile, dstFile, true);
            return true;
    	} catch (Throwable e) {
    		CommonUtil.logException("ReportEnv","",e);
          }
    	return false;
    }
    
    
    /**
     * Copies through file channels, then checks that both lengths match and optionally copies the
     * modification time.
     */
    private static void copyFileContents(File srcFile, File destFile, boolean preserveFileDate)throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }
 
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            input = fis.getChannel();
            output = fos.getChannel();
            long size = input.size();
            long pos = 0;
            long count = 0;
            while (pos < size) {
                // Transfers in chunks of at most 256 KiB; for a 600000-byte file the counts are
                // 262144, 262144 and 75712.
                count = size - pos > 1024 * 256 ? 1024 * 256: size - pos;
                // pos advances by the bytes actually transferred, so a short transfer is continued
                // on the next pass.
                pos += output.transferFrom(input, pos, count);
            }
        }finally {
	        // Channels are closed before their streams; closing runs even when the copy throws.
	        CommonUtil.closeQuietly(output);
            CommonUtil.closeQuietly(fos);
	        CommonUtil.closeQuietly(input);
	        CommonUtil.closeQuietly(fis);
        }
 
        // Checked after closing so the destination length reflects all written data.
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
        }
        if (preserveFileDate) {
            destFile.setLastModified(srcFile.lastModified());
        }
    }
    
    
    /**
     * Appends the source file's text line by line to an existing target, both read and written
     * with the platform default charset.
     */
    public static boolean  appendFile(String oldFilePath, String newFilePath) {
        FileOutputStream fos = null;
        OutputStreamWriter ow = null;
        BufferedWriter bw = null;
        FileInputStream fis = null;
        InputStreamReader ir = null;
        BufferedReader br = null;
    	try {
    		String elemTemp;  
    		File oldfile = new File(oldFilePath);
    		File newfile = new File(newFilePath);  
    		if(!oldfile.exists()) return false;//源文件不存在 
        	// Unlike copyFile, the target must already exist.
        	if(!newfile.exists()) return false;//目标文件不存在 
    		if (oldfile.isDirectory() || newfile.isDirectory()){
    			return false;
    		}	
    		fos = new FileOutputStream(newFilePath,true);
    		ow = new OutputStreamWriter(fos);  
    		bw = new BufferedWriter(ow);  
    		//InputStreamReader和BufferedReader是为了将原文件内容以行的形式输出  
    		fis = new FileInputStream(oldFilePath);  
    		ir = new InputStreamReader(fis);  
    		br = new BufferedReader(ir);  
    		// A target of 10 bytes or more gets a line break first so the appended text starts on
    		// a new line.
    		if(newfile.length() >= 10){
    			bw.newLine();
    		}
    		//将原文件内容输出的同时在前面加上空行到新文件中
    		while ((elemTemp = br.readLine())!= null) {
    			bw.append(elemTemp);
    			// Every appended line, including the last, ends with the platform line separator,
    			// whatever the source used.
    			bw.newLine();
    		} 
    		bw.flush();
        return true;
    	} catch (Throwable e) {
    		CommonUtil.logException("ReportEnv","",e);
    	}finally {
    		CommonUtil.closeQuietly(br);
    	    CommonUtil.closeQuietly(ir);
    	    CommonUtil.closeQuietly(fis);
    	    CommonUtil.closeQuietly(bw);
    	    CommonUtil.closeQuietly(ow);
    	    CommonUtil.closeQuietly(fos);
		}
    	return false;
    }
    
    /**
     * Returns false when the file is missing as well as when deletion fails.
     */
    public static boolean deleteFile(String filePath){
    	File deleteFile = new File(filePath);
    	CommonUtil.logDebug("ReportEnv","删除文件" + filePath);
    	if(deleteFile.exists()){
    		return deleteFile.delete();
    	}else{
    		return false;
    	}
    }
    
    
    /**
     * Decodes with the platform default charset; any failure yields an empty string rather than
     * null.
     */
    public static String readFileAsString(String path, long needSize) {
        try {
            byte[] bytes = readFileBytes(path,needSize);
            String str = new String(bytes);
            return str;
        } catch (Throwable e) {
        	CommonUtil.logException("ReportEnv","",e);
        }
        return "";
    }
    /**
     * 读取文件
     */
    protected static byte[] readFileBytes(String path,long needSize) {
    	if(TextUtils.isEmpty(path)){
    		return new byte[0];
    	}
        File file = new File(path);
        // A missing file is created empty, along with its parent directories, as a side effect of
        // reading.
        if(!(file.exists())){
            try {
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }catch (Throwable e){

            }
    		return new byte[0];
    	}
        long size = file.length();
        // Files larger than the backup limit are deleted and treated as empty.
        if (size > GlobalConfig.getMaxBackupSize()) {
        	CommonUtil.logDebug("ReportEnv","超出缓存大小限制:"+GlobalConfig.getMaxBackupSize());
        	file.delete();
        	return new byte[0];
        }
        FileInputStream fileInputStream = null;
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	byte[] bytes = null;
        try {
                fileInputStream = new FileInputStream(file);
		        int n = 0;
		        bytes = new byte[1024];
		        // 读到needSize字节时停止；needSize<=0时读完整个文件
		        do {
		            // With needSize 1500 the reads request 1024 and then 476 bytes; the third pass
		            // computes toRead 0 and stops without reading.
		            int toRead = needSize > 0 ? (int) Math.min(bytes.length, needSize - bos.size()) : bytes.length;
		            n = toRead > 0 ? fileInputStream.read(bytes, 0, toRead) : 0;
		            if (n <= 0) {
		                break;
		            }
		            bos.write(bytes, 0, n);
		        } while (true);
		        return bos.toByteArray();
        } catch (Throwable throwable) {
        	CommonUtil.logException("ReportEnv","",throwable);
            file.delete();//读取失败，数据不完整，直接删除
        }finally {
        	CommonUtil.closeQuietly(fileInputStream);
        	CommonUtil.closeQuietly(bos);
        }
        return new byte[0];
    }

    /**
     * Same as readFileAsString with an int size limit.
     */
    public static String readString(String path, int needSize) {
        return readFileAsString(path, needSize);
    }

    public static boolean writeString(String filePath, String content) {
        return writeFileString(filePath, content);
    }

    public static boolean makeDirs(String dirPath) {
        return ensureDir(dirPath);
    }

    public static String getRootPath(Context context) {
        return getStorageDir(context);
    }

    /**
     * 写文件
     */
    public static boolean writeFileString(String filePath, String content) {
        try {
            return writeFileBytes(filePath, content.getBytes());
        } catch (Throwable e) {
        	CommonUtil.logException("ReportEnv","",e);
        }
        return false;
    }

    /**
     * 写文件
     *  @param path 文件名
     * @param bytes 文件数据
     * @return 是否写入成功
     */
    protected static boolean writeFileBytes(String path, byte[] bytes) {
        // Parent directories and an empty file are created before the null check, so a null bytes
        // array still leaves an empty file behind.
        if(TextUtils.isEmpty(path)){
        	return false;
        }
        File file = new File(path);
        if (!file.getParentFile().exists()) {
        	file.getParentFile().mkdirs();
        }
        if(!(file.exists())){
        	CommonUtil.logDebug("ReportEnv","开始创建文件" + path);
            File dstFile = new File(path);
            try {
            	dstFile.createNewFile();
                CommonUtil.logDebug("ReportEnv","文件" + path + "创建成功");
            }catch (Throwable e){
            	CommonUtil.logException("ReportEnv","",e);
            }
        }
        if(bytes == null){
        	return false;
        }
        long available = getAvailableSpace();
        // The space limit applies only when free space is known; a -1 result skips the check.
        if (available >= 0 && available <= GlobalConfig.getMinStorageSize()) {
            return false;
        }
        FileOutputStream fileOutputStream = null;
    	try {
            // Opened with append false, so existing content is replaced.
            fileOutputStream = new FileOutputStream(path, false);
	        fileOutputStream.write(bytes);
	        fileOutputStream.flush();
	        return true;
    	} catch (Throwable e) {
	    	CommonUtil.logDebug("ReportEnv",e.toString());
	    } finally {
	    	CommonUtil.closeQuietly(fileOutputStream);
	    }
        return false;
    }
}
