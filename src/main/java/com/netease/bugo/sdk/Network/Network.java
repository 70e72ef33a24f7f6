/*
 * Lets Lua code make HTTP requests without blocking the calling thread and reports the current
 * network type. Each *Async method funnels into connect, which checks the URL and the headers JSON
 * at once and returns {-1, message} if either is bad. Otherwise it queues the request on a shared
 * thread pool and returns {0, null}. The worker performs the request and collects the body bytes.
 * callbackLua then posts to the main looper, where the callback, the caller's argument and {code,
 * message, body bytes} are handed to BugoManager.callFunction.
 */
package com.netease.bugo.sdk.Network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.INetwork;
import com.netease.bugo.sdk.util.CommonUtils;
import com.netease.bugo.sdk.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

public class Network implements INetwork{
	/**
	 * Shared by every request from this instance; callbackLua posts results through handler, which
	 * is bound to the main looper.
	 */
	private ThreadPoolExecutor threadPool;
	private Handler handler;
	
	public Network(){
		int corePoolSize = 2;
		int maximumPoolSize = 60;
		long keepAliveTime = 30000;
		TimeUnit unit = TimeUnit.MILLISECONDS;
		int taskCount = 5;
		// With a bounded queue of 5, threads beyond the 2 core ones are created only once the
		// queue is full. With 2 requests running and 5 waiting, an 8th starts a third thread. With
		// 60 threads busy and 5 queued, execute throws and connect returns {-1, message}. Idle
		// extra threads end after 30 seconds.
		threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>(taskCount));
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public Object[] getAsync(LuaObject callback, Object arg, String url,
			String headers) {
		return connect(callback, arg, "GET", url, headers, null);
	}

	@Override
	public Object[] postAsync(LuaObject callback, Object arg, String url,
	 String headers, String content) {
		return connect(callback, arg, "POST", url, headers, content);
	}

	@Override
	public Object[] patchAsync(LuaObject callback, Object arg, String url,
			String headers, String content) {
		return connect(callback, arg, "PATCH", url, headers, content);
	}

	@Override
	public Object[] deleteAsync(LuaObject callback, Object arg, String url,
			String headers, String content) {
		return connect(callback, arg, "DELETE", url, headers, content);
	}

	@Override
	public Object[] putAsync(LuaObject callback, Object arg, String url,
			String headers, String content) {
		return connect(callback, arg, "PUT", url, headers, content);
	}

	private Object[] connect(final LuaObject callback, final Object _arg, final String method, final String _url,
			final String headers, final String content) {
		final URL url;
		try {
			url = new URL(_url);
		} catch (MalformedURLException e) {
			return new Object[]{-1, e.getMessage()};
		}
		final JSONObject _headers;
		// A blank headers string means no extra headers. Otherwise it must parse as a JSON object,
		// whose keys and values become request headers.
		if(!CommonUtils.isBlank(headers)){
			try {
				_headers = new JSONObject(headers);
			} catch (JSONException e) {
				return new Object[]{-1, e.getMessage()};
			}
		}else{
			_headers = null;
		}
		Log.v("network", "current task:"+threadPool.getActiveCount()+"/"+threadPool.getTaskCount());
		try{
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection conn = null;
					int errorCode=0;
					String errorMessage=null;
					byte[] data=null;
					
					try {
						long time = System.currentTimeMillis();
						Log.i("network", "send:"+method+" to url "+url+" with headers: "+headers+" content: "+content);
						conn = (HttpURLConnection) url.openConnection();
						conn.setInstanceFollowRedirects(true);
						conn.setRequestMethod(method);
						conn.setRequestProperty("Accept-Charset", "utf-8");
						// Channel is set before the caller's headers, so a header of the same name
						// in headers replaces it.
						conn.setRequestProperty("Channel", BugoSDK.getInstance().getChannel());
						if(_headers!=null) for (Iterator<String> itk = _headers.keys(); itk.hasNext();) {
							String key = itk.next();
							conn.setRequestProperty(key, _headers.getString(key));
						}
						// Only a non-null content opens a request body. GET passes null, and the
						// other methods send no body when content is null.
						if(content!=null){
							conn.setDoOutput(true);
							OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
							os.write(content);
							os.flush();
						}
						
						// At this point errorCode holds the HTTP status. A status below 400 reads
						// the normal body; otherwise the status message becomes errorMessage and
						// the error body is read.
						errorCode = conn.getResponseCode();
						InputStream is;
						if(errorCode<400) is = conn.getInputStream();
						else{
							errorMessage = conn.getResponseMessage();
							is = conn.getErrorStream();
							// An error answer with no body has no error stream.
							if(is==null) is = new ByteArrayInputStream(new byte[0]);
						}
						BufferedInputStream bis = new BufferedInputStream(is);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The body is read in 1 KB chunks until read reports no more bytes.
						byte[] buffer = new byte[1024];
						int len = 0;
						while((len=bis.read(buffer))>0) baos.write(buffer,0,len);
						bis.close();
						baos.flush();
						data = baos.toByteArray();
						baos.close();
						Log.i("network", "response("+(System.currentTimeMillis()-time)+"):"+url+" =>"+new String(data));
					} catch (JSONException e) {
						errorCode = -1;
						errorMessage = e.getMessage();
						e.printStackTrace();
					} catch (IOException e) {
						// I/O failures are split by what getNetworkType reports. When it returns
						// 0, the code is -2002 with a fixed message; otherwise the code is -2001
						// with the exception's message. Without a context, the -2001 branch is
						// taken.
						Context context = BugoSDK.getInstance().getContext();
						if(context!=null && NetworkUtil.getNetworkType(context)==0){
							//无网络
							errorCode = -2002;
							errorMessage = "当前网络异常";
						}else{
							errorCode = -2001;
							errorMessage = e.getMessage();
						}
						e.printStackTrace();
					} finally{
						if(conn!=null) conn.disconnect();
						// This runs in finally, so the callback gets one reply per request whether
						// it succeeded or hit a caught failure. data stays null unless the body
						// was fully read.
						if(callback!=null){
							callbackLua(callback, _arg, errorCode, errorMessage, data);
						}
					}
				}
			});
		}catch(Exception e){
			return new Object[]{-1, e.getMessage()};
		}
		return new Object[]{0, null};
	}
	
	private void callbackLua(final LuaObject callback, final Object _arg, final int code, final String message, final byte[] data){
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Values reach Lua in the order code, message, body bytes. On success message is
				// null; for a status of 400 or above, both the status message and the error body
				// are present.
				Object[] arg = new Object[]{code, message, data};
				BugoManager.getInstance().callFunction(callback, _arg, arg);
			}
		});
	}
	
	@Override
	public Object[] getCurrentNetworkState() {
		// Returns {0, null, network type} when the SDK has a context, or {-5, message} when it has
		// none.
		Context context = BugoSDK.getInstance().getContext();
		if(context!=null){
			int netType = NetworkUtil.getNetworkType(context);
			Log.d("Network", String.valueOf(netType));
			return new Object[]{0, null, netType};
		}else{
			return new Object[]{-5, "没有context"};
		}
	}
	
	
}
