package com.qihoo.pushsdk.volley.toolbox;

import android.content.Context;

import com.qihoo.pushsdk.volley.RequestQueue;

import java.io.File;

/**
 * Stand-in for the push SDK's build of Volley's toolbox.Volley, whose newHttpsRequestQueue no
 * served Volley has (libs/ leaves the served class out). It builds the queue the way Volley's
 * newRequestQueue does, on HurlStack, which opens https URLs with the platform's TLS.
 */
public class Volley {
	public static RequestQueue newHttpsRequestQueue(Context context) {
		File cacheDir = new File(context.getCacheDir(), "volley");
		return new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
	}
}
