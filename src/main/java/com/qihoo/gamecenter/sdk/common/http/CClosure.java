/*
 * OkHttp callback that streams a successful response body into a local file and reports progress,
 * success or failure to an HttpExecutor.HttpCallback. Every callback call is posted to
 * HttpExecutor's main handler, so the owner receives it there rather than on the network thread.
 * The owner must set callback and either path or fallbackPath before the call is enqueued.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.text.TextUtils;

import com.fentenix.common.IoUtil;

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
    /**
     * Used as the target file only when path is null or empty.
     */
    String fallbackPath;
    CClosure()
    {
    }

    public void onFailure(Call call, final IOException e)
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

    public void onResponse(Call call, Response response)
    {
        String filePath = null;
        if (TextUtils.isEmpty(this.path))
            filePath = this.fallbackPath;
        else
            filePath = this.path;
        // A non-2xx status is turned into an IOException such as "HTTP 404" and routed through
        // onFailure, after the body is closed.
        if (!response.isSuccessful())
        {
            response.body().close();
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        InputStream inputStream = response.body().byteStream();
        FileOutputStream fileOutputStream = null;
        byte[] buffer = new byte[2048];
        try
        {
            final Call finalCall = call;
            fileOutputStream = new FileOutputStream(new File(filePath));
            
            final long contentLength = response.body().contentLength();
            int lastProgress = 0;
            long fileSize = 0;
            //write file
            for (;true;)
            {
                int i = inputStream.read(buffer);
                if (i == -1)
                    break;
                fileOutputStream.write(buffer, 0, i);
                fileSize += i;
                // Whole percent done, truncated: with contentLength 10000 and 2048 bytes written,
                // 2048/10000*100 = 20.48 gives 20.
                final int progress = (int) (1.0F * fileSize / contentLength * 100.0F);
                // Progress is posted only when the length is known and the whole percent has
                // changed, so there is one post per percent step rather than one per 2048-byte
                // read.
                if (contentLength > 0 && lastProgress != progress)
                {
                	lastProgress = progress;
                	// The running total is copied into a final local because the posted Runnable
                	// runs later, while fileSize keeps growing.
                	final long downloaded = fileSize;
                	HttpExecutor.getMainHandler().post(new Runnable() {
    							
    							@Override
    							public void run() {
    								 callback.onProgress(finalCall,contentLength, downloaded ,progress);
    								
    							}
    						});
                }
            }
             
            fileOutputStream.flush();
            inputStream.close();
            fileOutputStream.close();
            
            final String finalPath = filePath;
            HttpExecutor.getMainHandler().post(new Runnable() {
				
				@Override
				public void run() {
					callback.onSuccess(finalPath);
					
				}
			});
        }
        catch (IOException e)
        {
            e.printStackTrace();
            HttpExecutor.getMainHandler().post(new Runnable() {
				
				@Override
				public void run() {
					callback.onFailure(e);
					
				}
			});
        }
        finally
        {
            // Closing here also releases the streams when a read or write fails; on the success
            // path these are repeat closes.
            IoUtil.closeQuietly(fileOutputStream);
            IoUtil.closeQuietly(inputStream);
        }

    }
}
