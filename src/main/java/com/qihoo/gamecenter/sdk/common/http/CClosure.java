package com.qihoo.gamecenter.sdk.common.http;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import qihoohttp.okhttp3.Call;
import qihoohttp.okhttp3.Callback;
import qihoohttp.okhttp3.Response;

final class CClosure
        implements Callback
{
    HttpExecutor.HttpCallback callback;
    String path;
    String fallbackPath;
    CClosure()
    {
    }

    public void onFailure(Call paramCall, final IOException e)
    {
        e.printStackTrace();
        HttpExecutor.getMainHandler().post(new Runnable()
        {
            public void run()
            {
                callback.onFailure(e);
            }
        });
    }

    public void onResponse(Call paramCall, Response paramResponse)
    {
        String str = null;
        if (TextUtils.isEmpty(this.path))
            str = this.fallbackPath;
        else
            str = this.path;
        if (!paramResponse.isSuccessful())
        {
            paramResponse.body().close();
            onFailure(paramCall, new IOException("HTTP " + paramResponse.code()));
            return;
        }
        InputStream inputStream = paramResponse.body().byteStream();
        FileOutputStream fileOutputStream = null;
        byte[] arrayOfByte = new byte[2048];
        try
        {
            final Call finalCall = paramCall;
            fileOutputStream = new FileOutputStream(new File(str));
            
            final long l1 = paramResponse.body().contentLength();
            int m = 0;
            long fileSize = 0;
            //write file
            for (;true;)
            {
                int i = inputStream.read(arrayOfByte);
                if (i == -1)
                    break;
                fileOutputStream.write(arrayOfByte, 0, i);
                fileSize += i;
                final int progress = (int) (1.0F * fileSize / l1 * 100.0F);
                if (l1 > 0 && m != progress)
                {
                	m = progress;
                	final long downloaded = fileSize;
                	HttpExecutor.getMainHandler().post(new Runnable() {
    							
    							@Override
    							public void run() {
    								 callback.onProgress(finalCall,l1, downloaded ,progress);
    								
    							}
    						});
                }
            }
             
            fileOutputStream.flush();
            inputStream.close();
            fileOutputStream.close();
            
            final String finalS = str;
            HttpExecutor.getMainHandler().post(new Runnable() {
				
				@Override
				public void run() {
					callback.onSuccess(finalS);
					
				}
			});
        }
        catch (IOException localIOException)
        {
            localIOException.printStackTrace();
            HttpExecutor.getMainHandler().post(new Runnable() {
				
				@Override
				public void run() {
					callback.onFailure(localIOException);
					
				}
			});
        }
        finally
        {
            closeQuietly(fileOutputStream);
            closeQuietly(inputStream);
        }

    }

    private static void closeQuietly(Closeable closeable)
    {
        if (closeable == null)
            return;
        try
        {
            closeable.close();
        }
        catch (IOException e)
        {
        }
    }
}
