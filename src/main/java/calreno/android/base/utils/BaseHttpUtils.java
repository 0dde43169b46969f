/*
 * Runs HTTP GET and POST requests on a new background thread per call and hands the response body,
 * as a string, to an HttpBackFun callback posted to the caller's Handler. The public
 * excuteHttpPost and excuteHttpGet overloads differ only in the client, lock, timeout and cache
 * flag they pass to makePost or makeGet, which do the work. Both attach the static header and
 * cookie maps, which every request shares. When caching is on and a Context is given, they first
 * post any stored body for the URL, then store the fresh body in private SharedPreferences after
 * the callback has run.
 */
package calreno.android.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BaseHttpUtils {

	/**
	 * Maps header name to value and is added to every request built after the put. LinkedHashMap
	 * keeps insertion order, so headers go out in that order, and a repeated key replaces its
	 * value.
	 */
	static Map<String,String> headers = new LinkedHashMap<String,String>() ;
	
	/**
	 * Joined into one cookie header per request, in insertion order. For example, a=1 then b=2
	 * gives a=1;b=2; with a trailing semicolon, and an empty map sends no cookie header.
	 */
	static Map<String,String> cookies = new LinkedHashMap<String,String>() ;
	
	static HttpClient client = new DefaultHttpClient() ;
	
	public static void addHttpHeader(String key,String value) {
		headers.put(key, value) ;
	}
	
	public static void removeHttpHeader(String key) {
		headers.remove(key) ;
	}
	
	public static void addHttpCookie(String key,String value) {
		cookies.put(key, value) ;
	}
	
	public static void clearCookie() {
		cookies.clear() ;
	}
	
	/**
	 * Returns a new client on each call, so the overloads that use it share no connection state
	 * between requests.
	 */
	public static DefaultHttpClient getHttpClient() {
		return new DefaultHttpClient() ;
	}
	
	/**
	 * Runs on the worker thread and blocks on the network. handler must be non-null because every
	 * outcome, failures included, is delivered through handler.post, so backFun runs on the
	 * handler's thread.
	 */
	private static void makePost(final HttpClient client,final Context context , final Handler handler , final String url , HttpEntity paramsEntity 
									, final HttpBackFun backFun , final boolean isCache , final int timeout) {
		try {
			// With caching on, a stored body is posted before the request is sent. backFun may
			// then be called twice with success: once with the cached text and once with the fresh
			// response.
			if (isCache && context != null) {
				final SharedPreferences cacheData = context.getSharedPreferences("CatchData",Context.MODE_PRIVATE);
				// The key is MD5Encrypt.MD5 of the URL alone. The POST body is not part of it, so
				// posts with different bodies to one URL share an entry.
				final String data = cacheData.getString(MD5Encrypt.MD5(url),null);
				handler.post(new Runnable(){
					@Override
					public void run() {
						if (data != null && backFun != null) {
							backFun.excuteResult(true, data);
						}
					}
				});
			}
			HttpPost post = new HttpPost(url) ;
			for (String key : headers.keySet()) {
				post.addHeader(key, headers.get(key));
			}
			StringBuilder cookieValue = new StringBuilder() ;
			for (String key : cookies.keySet()) {
				cookieValue.append(key).append("=").append(cookies.get(key)).append(";") ;
			}
			if(cookieValue.length() != 0) post.addHeader("cookie", cookieValue.toString()) ;
			if(paramsEntity != null) post.setEntity(paramsEntity) ;
			// Sets only the connection timeout, in milliseconds, on the given client's params. A
			// client reused across calls keeps the last value set.
			client.getParams().setIntParameter("http.connection.timeout", timeout) ; 
			HttpResponse response = client.execute(post);
			// utf-8 is the fallback charset when the response names none. Success here means a
			// body was read; the status code plays no part.
			final String html = EntityUtils.toString(response.getEntity(), "utf-8");
			handler.post(new Runnable(){
				@Override
				public void run() {
					if (backFun != null) {
						backFun.excuteResult(true, html);
						// The cache is written on the handler thread, after backFun has handled
						// the text and only when backFun is non-null. commit writes synchronously.
						if (isCache && context != null) {
							SharedPreferences cacheData = context.getSharedPreferences("CatchData",Context.MODE_PRIVATE);
							SharedPreferences.Editor ed = cacheData.edit() ;
							ed.putString(MD5Encrypt.MD5(url), html) ;
							ed.commit() ;
						}
					}
				}
			});
		} catch (ClientProtocolException e) {
			// Protocol errors and unknown hosts each get their own fixed message. Any other
			// exception falls to the generic case, which also prints the stack trace.
			handler.post(new Runnable(){
				@Override
				public void run() {
					if (backFun != null) {
						backFun.excuteResult(false, "请求超时，请稍后重试！");
					}
				}
			});
		} catch (UnknownHostException e) {
			handler.post(new Runnable(){
				@Override
				public void run() {
					if (backFun != null) {
						backFun.excuteResult(false, "网络连接失败！");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace() ;
			handler.post(new Runnable(){
				@Override
				public void run() {
					if (backFun != null) {
						backFun.excuteResult(false, "请求错误，请稍后重试！");
					}
				}
			});
		}
	}
	
	/**
	 * All overloads without a timeout use 30000 ms, and only the isCache overloads can enable
	 * caching.
	 */
	public static void excuteHttpPost(final Handler handler , final Context context , final String url , final HttpEntity paramsEntity
			, final HttpBackFun backFun ) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				makePost(getHttpClient(), context, handler, url, paramsEntity, backFun, false, 30000);
			}

			
		}).start() ;
	}
	public static void excuteHttpPost(final HttpClient client, final Handler handler , final Context context , final String url , final HttpEntity paramsEntity
			, final HttpBackFun backFun ) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				makePost(client, context, handler, url, paramsEntity, backFun, false, 30000);
			}

			
		}).start() ;
	}
	public static void excuteHttpPost(final Object locker , final Handler handler , final Context context , final String url , final HttpEntity paramsEntity
			, final HttpBackFun backFun ) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Holding locker for the whole request serialises calls that pass the same lock
				// object. Callbacks are only posted inside the lock, so they may run after the
				// next request has started.
				synchronized (locker) {
					makePost(getHttpClient(), context, handler, url, paramsEntity, backFun, false, 30000);
				}
			}

			
		}).start() ;
	}
	
	public static void excuteHttpPost(final Handler handler , final Context context , final String url , final HttpEntity paramsEntity
			, final HttpBackFun backFun , final int timeout) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				makePost(getHttpClient(), context, handler, url, paramsEntity, backFun, false, timeout);
			}

			
		}).start() ;
	}
	
	public static void excuteHttpPost(final Handler handler , final Context context , final String url , final HttpEntity paramsEntity
			, final HttpBackFun backFun , final boolean isCache) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				makePost(getHttpClient(), context, handler, url, paramsEntity, backFun, isCache, 30000);
			}
		}).start() ;
	}
	
	public static void excuteHttpGet(final Handler handler , final String url , final HttpBackFun backFun) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				makeGet(getHttpClient(), null, handler, url, backFun, false, 30000);
			}
		}).start() ;
	}
	public static void excuteHttpGet(final Handler handler , final Context context , final String url , final HttpBackFun backFun , final boolean isCache) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				makeGet(getHttpClient(), context, handler, url, backFun, isCache, 30000);
			}
		}).start() ;
	}
	public static void excuteHttpGet(final Object locker ,final Handler handler , final String url , final HttpBackFun backFun) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				synchronized (locker) {
					makeGet(getHttpClient(), null, handler, url, backFun, false, 30000);
				}
			}

			
		}).start() ;
	}
	public static void excuteHttpGet(final HttpClient client ,final Handler handler ,final Context context , final String url ,final HttpBackFun backFun) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				makeGet(client, context, handler, url, backFun, false, 30000);
			}

		}).start() ;
	}
	private static void makeGet(HttpClient client,final Context context , final Handler handler , final String url ,
			final HttpBackFun backFun , final boolean isCache , final int timeout) {
		try {
			if (isCache && context != null) {
				final SharedPreferences cacheData = context.getSharedPreferences("CatchData",Context.MODE_PRIVATE);
				final String data = cacheData.getString(MD5Encrypt.MD5(url),null);
				handler.post(new Runnable(){
					@Override
					public void run() {
						if (data != null && backFun != null) {
							backFun.excuteResult(true, data);
						}
					}
				});
			}
			HttpGet get = new HttpGet(url) ;
			for (String key : headers.keySet()) {
				get.addHeader(key, headers.get(key));
			}
			StringBuilder cookieValue = new StringBuilder() ;
			for (String key : cookies.keySet()) {
				cookieValue.append(key).append("=").append(cookies.get(key)).append(";") ;
			}
			if(cookieValue.length() != 0)get.addHeader("cookie", cookieValue.toString()) ;
			
			// A null client is replaced here, so the client overload of excuteHttpGet accepts
			// null.
			if(client == null) client = new DefaultHttpClient();
			client.getParams().setIntParameter("http.connection.timeout", timeout) ; 
			HttpResponse response = client.execute(get);
			
			final String html = EntityUtils.toString(response.getEntity(), "utf-8");
			handler.post(new Runnable(){
				@Override
				public void run() {
					if (backFun != null) {
						backFun.excuteResult(true, html);
						if (isCache && context != null) {
							SharedPreferences cacheData = context.getSharedPreferences("CatchData",Context.MODE_PRIVATE);
							SharedPreferences.Editor ed = cacheData.edit() ;
							ed.putString(MD5Encrypt.MD5(url), html) ;
							ed.commit() ;
						}
					}
				}
			});
		} 
		catch (HttpHostConnectException e) {
			// Only a failed connection to the host gets this message. Unknown hosts and every
			// other error take the generic case below, unlike in makePost.
			handler.post(new Runnable(){
				@Override
				public void run() {
					if (backFun != null) {
						backFun.excuteResult(false, "请求超时，请稍后重试！");
					}
				}
			});
		}catch (Exception e) {
			e.printStackTrace() ;
			handler.post(new Runnable(){
				@Override
				public void run() {
					if (backFun != null) {
						backFun.excuteResult(false, "请求错误，请稍后重试！");
					}
				}
			});
		}
	}
	
	/**
	 * Called on the handler's thread. isSuccess is true for both cached and fresh bodies, and
	 * false with a fixed message text on failure.
	 */
	public interface HttpBackFun {
		public void excuteResult(boolean isSuccess , String html) ;
	}

}
