/*
 * Fetches a test address with a plain HttpURLConnection GET in the background, then reports the
 * outcome as an event through ModuleLauncher. The report carries the caller's parameter map plus
 * the address used, the active network name and a success or failure status; tag2 names the event.
 * Success means only that the server answered 200 and the body was read.
 */
package com.qihoo.gamecenter.sdk.common.net.check;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.NetworkTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 网络连接测试类.<br/>
 * 以GET方式请求测试地址，请求结束后将请求地址、网络类型和请求结果上报。
 */
public class NetConnectionTestTask extends AsyncTask<String, Object, String>
{
	/** 日志label */
	private final static String TAG = "TestNetConnAsyncTask";
	/** 测试请求的地址 */
	private String url = null;
	private Context context;
	/**
	 * Report parameters; reportResult adds its keys to this same map, so a map passed in is
	 * changed.
	 */
	private HashMap tag=null;
	private String tag2="";
	/**
	 * 构造网络连通性测试类<br/>
	 * 
	 * @param tag
	 *            上报参数
	 * @param url
	 *            测试地址，为空时使用默认地址
	 * @param tag2
	 *            上报事件
	 * @param context
	 *            上下文
	 */
	public NetConnectionTestTask(HashMap tag,String url,String tag2,Context context)
	{
		this.tag = tag;
		this.url = url;
		this.tag2 = tag2;
		this.context=context;

	}


	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection httpConn = null;
        String strRet = null;
        try 
        {
        	// An empty url is replaced by a built-in default before the request, and the field
        	// keeps that value so the report shows it.
        	if(TextUtils.isEmpty(url)){
        		url="http://connectivity.example/";
        	}
            URL url2 = new URL(url);
            httpConn = (HttpURLConnection) url2.openConnection();
            httpConn.setRequestMethod("GET");
            // Any status other than 200, or an IOException, leaves strRet null, which the report
            // treats as failure.
            if (200 == httpConn.getResponseCode()) {
                InputStream is = httpConn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] temp = new byte[1024];
                int len = -1;
                while ((len = is.read(temp)) != -1) {
                    bos.write(temp, 0, len);
                    bos.flush();
                }
                strRet = bos.toString("utf-8");
            }
        } catch (IOException e) {
        	CommonLog.debug(TAG, e.toString());
        } finally {
            if (null != httpConn) {
                httpConn.disconnect();
            }
        }
		
	    return strRet;
	}
	
	@Override
	protected void onPostExecute(String result) {
		reportResult(result);
	}
	
	protected void reportResult(String result) {
		super.onPostExecute(result);
		if (tag ==null) {
			tag = new HashMap();
		}
		tag.put("err_retry_url", url);
		tag.put("err_net_type", NetworkTools.getActiveNetworkName(context));
		// An empty 200 body still counts as success, because only null marks failure.
		if (result != null) {
			tag.put("err_retry_status", "网络请求成功");
			CommonLog.error(TAG, "err_retry_url:" + url+"," + "err_retry_status:网络请求成功");
		} else {
			tag.put("err_retry_status", "网络请求失败");
			CommonLog.error(TAG, "err_retry_url:" + url+"," + "err_retry_status:网络请求失败");
		}
		ModuleLauncher.reportEvent(null, tag2, tag);
	}
}
