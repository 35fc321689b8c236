/*
 * Runs one HTTP request on the calling thread and reports start, retry, success, failure, cancel
 * and finish through a RequestCallback. execute() builds a fresh ResilientHttpClient for each
 * attempt and asks RetryPolicy after each exception whether to try again. Once retries run out it
 * may switch an https URL to http. Two Timers and cancel() share the lock with the worker: each
 * sets canceled, wakes a paused wait and interrupts the worker, so whichever side takes the lock
 * first decides whether success or failure is reported. While paused, the worker blocks at each
 * shouldContinue() check until it is resumed or cancelled.
 */
package com.zentero.framework.http;

import android.content.Context;

import com.zentero.framework.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;

class HttpRequestTask implements Runnable {
	
	private static final String TAG = "PPHttpRequest";
	
	public static final int STATUS_CANCELLED = -1;
	
	private Context appContext;
	private HttpRequestBase request;
	private RequestCallback callback;
	private int connectTimeout;	
	private RetryPolicy retryPolicy;
	
	/**
	 * timeoutTimer limits the wait for the first response across all attempts; overallTimer is
	 * created only when totalTimeout is positive and limits the whole task.
	 */
	private Timer timeoutTimer, overallTimer;
	private Thread thread;
	private Object lock = new Object();
	
	/**
	 * finished and canceled are volatile because the timer threads and cancel() read them outside
	 * the lock.
	 */
	private volatile boolean finished;	
	private volatile boolean canceled;
	private boolean paused;
	private boolean allowDowngrade;
	private int totalTimeout;
	
	HttpRequestTask (Context context, HttpRequestBase request, RequestCallback callback,
			int connectTimeout, int retry, int retryInterval, boolean isAllowDowngrade, int isSetTimeOut) {
		appContext = context.getApplicationContext();
		this.request = request;
		this.callback = callback;
		this.connectTimeout = connectTimeout;
		this.retryPolicy = new RetryPolicy(retry, retryInterval);
		this.allowDowngrade = isAllowDowngrade;
		this.totalTimeout = isSetTimeOut;
	}
	
	boolean isFinished() {
		// A cancelled task also counts as finished, so cancel() and both timers do nothing once
		// either flag is set.
		return this.finished || this.canceled;
	}
	
	boolean isCanceled() {
		return canceled;
	}

	void cancel() {
		if (isCanceled() || isFinished())
			return;

		Logger.log(TAG, "request is canceled");
		canceled = true;

		callback.sendCancelMessage();
		
		if (thread != null) {
			// Interrupting breaks a blocking network call, and the notifyAll below wakes the
			// worker if it is parked in shouldContinue().
			thread.interrupt();
		}

		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	void setPaused(boolean paused) {
		synchronized (lock) {
			this.paused = paused;
			// Only resuming notifies; pausing takes effect at the worker's next shouldContinue()
			// check.
			if (!this.paused)
				lock.notifyAll();
		}		
	}
	
	@Override
	public void run() {
		try {
			execute();
		} catch (Exception e) {
			Logger.log(TAG, "unknow exception", e);
		}
	}
	
	TaskResult execute() {
		// Captured so cancel() and the timers can interrupt this thread while it blocks.
		thread = Thread.currentThread();
		
		TaskResult taskResult = new TaskResult();
		
		// If the task is cancelled before it starts, it returns status -1 without sending a start
		// message.
		if (!shouldContinue()) {
			taskResult.status = STATUS_CANCELLED;			
			return taskResult;
		}

		callback.sendStartMessage();
		Logger.log(TAG, "request is started");
		retryPolicy.start();
		
		// add connection/socket timeout
		timeoutTimer = new Timer();
		// Fires after connectTimeout ms unless cancelled when a response arrives; it marks the
		// task cancelled and reports failure code 3, so later shouldContinue() calls return false
		// and the loop sends no second failure.
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (lock) {
					if (isFinished())
						return;
					canceled = true;
					callback.sendFailedMessage(3);
					lock.notifyAll();
				}
				if (thread != null) {
					thread.interrupt();
				}
			}			
		}, connectTimeout);
		
		// add overall timeout
		if(totalTimeout >= -1 && totalTimeout > 0) {
			overallTimer = new Timer();
			overallTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (lock) {
						if (isFinished())
							return;
						canceled = true;
						callback.sendFailedMessage(3);
						lock.notifyAll();
					}
					if (thread != null) {
						thread.interrupt();
					}
				}			
			}, totalTimeout);
		}
		
		int status = 0;
		Object data = null;
		boolean canRetry = true;	
		while (canRetry) {
			ResilientHttpClient httpClient = null;
			try {
				// A new client is made for each attempt and closed in the finally block.
				httpClient = new ResilientHttpClient(appContext, request.getURI().toString(), connectTimeout);
				httpClient.addRequestInterceptor(new AcceptEncodingInterceptor());
				httpClient.addResponseInterceptor(new GzipResponseInterceptor());
				
				// execute method
				HttpResponse response;
				if (NetworkUtils.isNetworkAvailable(appContext)
						&& (response = httpClient.execute(request)) != null) {
					
					// A response arrived, so the connection timeout no longer applies, and it is
					// not restarted for later retries.
					timeoutTimer.cancel();
					if (!shouldContinue()) {
						taskResult.status = STATUS_CANCELLED;
						break;
					}
					
					int statusCode = response.getStatusLine().getStatusCode();
					Logger.log(TAG, "uri: " + request.getURI().toString() + " -- request status code "
							+ statusCode);					
					// Success needs status 200 or 206 and non-null data from processResponse; any
					// other status, a missing entity or null data leaves status 8.
					if (statusCode == HttpStatus.SC_OK
							|| statusCode == HttpStatus.SC_PARTIAL_CONTENT) {						
						Header[] headers = response.getAllHeaders();
						
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							taskResult.headers = headers;
							data = callback.processResponse(headers, entity);
						} else {
							data = null;
						}
						if (data != null) {
							// Checking canceled and setting finished under the lock means a timer
							// that fires now either sees finished and stays silent, or has already
							// cancelled and this success is not reported.
							synchronized (lock) {
								if (!canceled) {
									status = 1;
									finished = true;
									callback.sendSuccessMessage(headers, data);
								}
							}
							break;
						}
					}
					status = 8;
				} else {
					// No network, or a null response, gives status 7 without a retry.
					status = 7;
				}
				canRetry = false;				
			} catch (Exception e) {
				Logger.log(TAG, "uri: " + request.getURI().toString());
				Logger.log(TAG, e);
				RetryPolicy.RetryDecision retryDecision = retryPolicy.decide(e);
				status = retryDecision.errorCode;
	            canRetry = retryDecision.shouldRetry;
	            
	            // fall back to plain http when the https connection fails
	            if (!canRetry && allowDowngrade 
	            		&& ResilientHttpClient.UrlScheme.HTTPS == ResilientHttpClient.schemeOf(request.getURI().toString())
	            		&& status == 6) {
	            	String url = "http" + request.getURI().toString().substring(5);
	        		request.setURI(URI.create(url));
	        		canRetry = true;
	            }
	            
	            // shouldContinue() also blocks here while the task is paused.
	            if (canRetry && shouldContinue()) {
	            	callback.sendRetryMessage(retryDecision.retryDelay, e);
	            }
			} catch (OutOfMemoryError oom) {
				// Running out of memory gives status 5 and ends the loop without a retry.
				status = 5;
				canRetry = false;
			} finally {
				if (httpClient != null)
					httpClient.close();

				if (canRetry && data != null)
					break;

				// A failure is reported once, when retrying stops, and not after cancellation,
				// because the timers send their own failure.
				if (!canRetry && shouldContinue())
					callback.sendFailedMessage(status);
			}
		}
		
		timeoutTimer.cancel();
		if (overallTimer != null)
			overallTimer.cancel();
		
		// If the task was cancelled during the loop, including by a timer, it returns -1 and sends
		// no finish message.
		if (!shouldContinue()) {
			taskResult.status = STATUS_CANCELLED;		
			return taskResult;
		}

		finished = true;
		callback.sendFinishMessage();
		Logger.log(TAG, "request is finished");
		
		// status is 1 on success and otherwise the last error code; data is non-null only on
		// success.
		taskResult.status = status;
		taskResult.result = data;
		return taskResult;
	}
	
	/**
	 * Blocks while paused; an interrupt only loops back to check again, so only resuming or
	 * cancelling ends the wait, and the result is true while the task is still live.
	 */
	private boolean shouldContinue() {
		synchronized (lock) {
			while (paused && !canceled) {
		        try {
		        	lock.wait();
		        } catch (InterruptedException e) {
		        }				
			}					
		}
		return !canceled;
	}
	
	/**
	 * Asks for gzip only when the caller has not set Accept-Encoding itself.
	 */
	private class AcceptEncodingInterceptor implements HttpRequestInterceptor {

		public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
		
		// supported encoding
		public static final String GZIP_ENCODING = "gzip";

		public void process(HttpRequest request, HttpContext context) {
			if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
				request.addHeader(HEADER_ACCEPT_ENCODING, GZIP_ENCODING);
			}
		}
	}

	/**
	 * Wraps the entity when any Content-Encoding element is named gzip, compared
	 * case-insensitively, so readers get decompressed bytes.
	 */
	private class GzipResponseInterceptor implements HttpResponseInterceptor {

		private static final String GZIP = "gzip";
		
		public void process(HttpResponse response, HttpContext context) {
			HttpEntity entity = response.getEntity();
			if (entity == null) return;
			
			Header ceHeader = entity.getContentEncoding();
			if (ceHeader == null) {
				return;
			}

			HeaderElement[] codecs = ceHeader.getElements();
			for (HeaderElement codec : codecs) {
				if (codec.getName().equalsIgnoreCase(GZIP)) {
					response.setEntity(new GzipEntity(entity));
					return;
				}
			}
		}
		
		private class GzipEntity extends HttpEntityWrapper {

			public GzipEntity(HttpEntity wrapped) {
				super(wrapped);
			}

			@Override
			public InputStream getContent() throws IOException {
				return new GZIPInputStream(wrappedEntity.getContent());
			}

			@Override
			public long getContentLength() {
				// The decompressed size is not known in advance, so -1 (unknown length) is
				// reported instead of the compressed length.
				return -1;
			}
			
		}
		
	}
	
	/**
	 * status is 1, -1 or an error code; headers are set only when a 200 or 206 response had an
	 * entity.
	 */
	static class TaskResult {
		int status;
		Header[] headers;
		Object result;
	}
	
}
