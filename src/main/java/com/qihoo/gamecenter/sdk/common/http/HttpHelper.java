/*
 * Static helpers for OkHttp responses: opening a body stream with gzip unwrapping, reading a
 * stream fully as UTF-8, collecting Set-Cookie headers, and small string checks. IOExceptions are
 * rethrown unchecked, so callers see them without a throws clause.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import qihoohttp.okhttp3.Response;

public class HttpHelper
{
    private static String TAG = HttpHelper.class.getSimpleName();
   
    public static String readStreamToString(InputStream stream)
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte temp[] = new byte[1024];
            // Reads 1024-byte chunks until end of stream and decodes all collected bytes as UTF-8
            // at once, so multi-byte characters split across chunks still decode correctly.
            do
            {
                int len = stream.read(temp);
                if (len != -1)
                    out.write(temp, 0, len);
                else
                    return out.toString("UTF-8");
            } while (true);
        }
        catch (IOException ioexception)
        {
            throw rethrowUnchecked(ioexception);
        }
    }

    public static InputStream openResponseStream(Response response)
    {
        try
        {
            InputStream is = null;
            // A null response returns null; the gzip check matches any Content-Encoding value that
            // contains "gzip".
            if (response != null)
            {
                is = response.body().byteStream();
                String ceString = response.header("Content-Encoding");
                CommonLog.debug(TAG, "Content Encoding = ", ceString);
                if (!TextUtils.isEmpty(ceString) && ceString.contains("gzip"))
                {
                    is = new GZIPInputStream(is);
                }
            }
            
            return is;
        }
        catch (IOException ioexception)
        {
            throw rethrowUnchecked(ioexception);
        }
    }
    
    public static String[] getSetCookies(Response response)
    {
    	// Empty header values leave null at their index, so the array length always equals the
    	// header count.
    	List headers = response.headers("set-cookie");
    	int cookieCount = headers.size();
    	String cookies[] = new String[cookieCount];
    	for(int i=0;i<cookieCount;i++){
    		String ceString=(String)headers.get(i);
    		if(!TextUtils.isEmpty(ceString)){
    			cookies[i]=ceString;
    			CommonLog.debug(TAG, "getHttpCookie, cookie = ", ceString);
    		}
    	}
    	return cookies;
    }

    public static boolean isEmpty(Object value)
    {
        if (value == null)
        {
            return true;
        } else
        if (value instanceof String)
        {
            return TextUtils.isEmpty((String)value);
        } else
        {
            return false;
        }
    }

    public static boolean isHttps(String url)
    {
        return url.toLowerCase().startsWith("https");
    }

    /** 不声明受检异常而直接抛出 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original checked exception is thrown as
        // is.
        throw (T) thrown;
    }

}
