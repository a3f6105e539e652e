/*
 * Fetches game asset files on demand into an external cache directory and checks them against an
 * md5 list read from a packed asset. A game thread calls getMissingFile, which goes through
 * downloadMissing and downloadFileHttp, while PrefetchThread fetches the rest of the list in the
 * background with downloadFileHttpSimple. The two paths coordinate through downloadLock,
 * downloadingFile and requestedFile so that the same file is not fetched by both. Progress, retry
 * and prompt events reach the UI as broadcasts whose action is the package name plus a suffix,
 * some of them posted through ProgressHandler on the main looper. init must run first, because
 * every path reads the static context.
 */
package com.galtenor.kxqp.sdk.bwbx;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.util.Xml;

import com.galtenor.kxqp.sdk.GameUtilBuild;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class BwbxUtil {
	/**
	 * Application context set by init; every download, broadcast and preferences call reads it, so
	 * nothing here works before init.
	 */
	static Context context; 

	/**
	 * Opened by setFull; downloadFileHttp extracts entries from it before going to the network,
	 * but only while fullVer is non-null.
	 */
	private static ZipFile zipFile = null; 
	/**
	 * Non-null only after setFull has opened the zip. It makes downloadFileHttp try local
	 * extraction first, and it replaces the progress broadcast with the switch-full prompt.
	 */
	private static String fullVer = null;
	/**
	 * Cache path of the file the game thread last asked downloadMissing for; downloads whose path
	 * starts with it may show progress.
	 */
	private static String cachedPath = null;
	/**
	 * Key the prefetch thread is fetching right now, or null; it is read and written only under
	 * downloadLock.
	 */
	static String downloadingFile = null;
	/**
	 * Key the game thread last asked downloadMissing for; PrefetchThread skips it, under
	 * downloadLock, so that both do not fetch it.
	 */
	static String requestedFile = null;
	/**
	 * Monitor on which downloadMissing waits between attempts until userRetry notifies it.
	 */
	static Object retryLock = new Object();
	/**
	 * Guards downloadingFile and requestedFile; PrefetchThread calls notifyAll on it after each
	 * file.
	 */
	static Object downloadLock = new Object();

	/**
	 * Keys are normalised asset paths and values are the expected lowercase hex md5, or null when
	 * the list line had none; an empty map means no list was loaded.
	 */
	static Map fileMd5Map = new TreeMap();
	/**
	 * Same keys in list order, which is the order PrefetchThread walks them; a duplicate line
	 * stays here twice while the map keeps one entry.
	 */
	static List fileList = new ArrayList();

	private static boolean pendingInit = true;
	/**
	 * True while a game thread waits in downloadMissing for a file the prefetch thread is
	 * fetching; downloadFileHttp treats it as a reason to show progress.
	 */
	static boolean waitingForDownload = false;
	static boolean debugLogging = false;
	/**
	 * Set by downloadAll before it starts a PrefetchThread and cleared in that thread's finally
	 * block; while it is set, downloadAll starts no other thread.
	 */
	static boolean prefetching = false;

	/**
	 * App version code from GameUtilBuild, used in the base URL query and in the default base URL.
	 */
	private static int versionCode = 0;
	/**
	 * Cached base URL that getBaseUrl fills from preferences, from the server or from a built
	 * default.
	 */
	private static String baseUrl = null;


	/**
	 * Values carried in the ACTION_TYPE extra of QUERY_USER broadcasts; userAction also compares
	 * its type argument with these.
	 */
	public static int ACTION_TYPE_QUERY = 1;
	public static int ACTION_TYPE_PROGRESS = 2;
	public static int ACTION_TYPE_DOWNLOAD_FULL = 3;
	public static int ACTION_TYPE_CHECK_FOREGROUND = 4;
	public static int ACTION_TYPE_CANCEL_CHECK_FOREGROUND = 5;
	public static int ACTION_TYPE_CLEAN_EXIT = 6;
	public static int ACTION_TYPE_DOWNLOAD_MISSING = 7;
	public static int ACTION_TYPE_SWITCH_FULL = 8;
	public static int ACTION_TYPE_DOWNLOAD_ALL_WITHOUT_WIFI = 9;
	
	final public static String ACTION_TYPE = "type";
	final public static String ACTION_SIZE = "size";
	/**
	 * Suffixes appended to the package name to form the broadcast action strings.
	 */
	final public static String ACTION_USER_ACTION = ".action.USER_ACTION";
	final public static String ACTION_QUERY_USER = ".action.QUERY_USER";
	final public static String ACTION_PROGRESS = "progress";
	final public static String ACTION_USER_RETRY = ".action.USER_RETRY";
	final public static String ACTION_QUERY_RETRY = ".action.QUERY_RETRY";
	final public static String ACTION_DOWNLOAD_ALL = ".action.DOWNLOAD_ALL";
	final public static String ACTION_CANCEL_DOWNLOAD_ALL = ".action.CANCEL_DOWNLOAD_ALL";
	final public static String ACTION_PRE_FETCH = ".action.PRE_FETCH";
	final public static String ACTION_DATA = "data";
	final public static String ACTION_PLAT_DO = "com.galtenor.open.action.PLAT_DO";
	final public static String ACTION_FINISHED = ".action.FINISHED";
	/**
	 * Message codes for ProgressHandler; each is removed before it is posted again, so at most one
	 * of each is queued.
	 */
	final private static int PROGRESS_MSG_HIDE = 1;
	final private static int PROGRESS_MSG_DOWNLOAD_ALL = 2;
	final private static int PROGRESS_MSG_FULL = 3;

	private static int unusedZero = 0;
	private static int unusedOne = 1;
	private static int unusedTwo = 2;


	/**
	 * Total attempts downloadMissing makes, the first one included, before it gives up.
	 */
	static int maxRetryCount = 3;
	/**
	 * Time in milliseconds that a download burst must run before progress is shown.
	 */
	private static int progressDelayMs = 2000;
	/**
	 * Metered byte count, 2 MiB = 2097152, after which the download-all prompt is posted.
	 */
	private static int fullSizeThreshold = 2 * 1024 * 1024;
	static int unusedLimit = 10000;
	/**
	 * Sum of bytes fetched over non-WiFi networks during this process; it is never reset.
	 */
	static long downloadedBytes = 0;
	/**
	 * startTime marks the start of the current burst of downloads and lastTime the end of the last
	 * download; a gap of more than 3 s starts a new burst.
	 */
	private static long startTime = 0;
	private static long lastTime = 0;
	/**
	 * True from the progress=1 broadcast until ProgressHandler hides the progress.
	 */
	static boolean progressShown = false;

	private static boolean unusedTrue = true;
	/**
	 * Lets the switch-full message be posted only once per burst.
	 */
	private static boolean progressDirty = true;
	/**
	 * Set by ProgressHandler when it sends the download-all prompt; after that, downloadFileHttp
	 * no longer posts the prompt.
	 */
	private static boolean fullTriggered = false;
	/**
	 * userAction stores the user's answer in userInputCode and notifies this lock.
	 */
	private static Object userInputLock = new Object();
	private static int userInputCode = 0;
	/**
	 * Negative error codes returned by the download methods: no network or unknown host, not
	 * enough free space, and timeout.
	 */
	private static int errNetwork = -2;
	private static int errNoSpace = -3;
	private static int errConnect = -4;
	static boolean engineInitialized = false;
	
	/**
	 * Bound to the main looper, so broadcasts and delayed prompts are handled on the UI thread
	 * whichever thread is downloading.
	 */
	static Handler progressHandler = new ProgressHandler(Looper.getMainLooper());

	final static Runnable taskRunnable = new TaskRunnable();

	/**
	 * Downloads url to path for the game thread. It returns the number of bytes written, -1 on a
	 * non-200 reply or another error, or errNetwork, errNoSpace or errConnect. It tries the local
	 * full package first and HTTP second, and its finally block drives the progress, hide and
	 * download-all prompts through progressHandler using the burst timing fields.
	 */
	private static long downloadFileHttp(String path, String url) {
		Log.d("lbplatform BwbxUtil", "downloadFileHttp begin " + path);
		long ret = 0;
		long total = 0;
		boolean metered = false;
		try{
			HttpURLConnection connection;
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();		        
			// With no active connection it fails at once with errNetwork; the finally block still
			// runs and records lastTime.
			if (networkInfo == null || !networkInfo.isConnected() || !networkInfo.isAvailable()){
				ret = errNetwork;
				return ret;
			}else{
				int type = networkInfo.getType();
				// Only WiFi counts as unmetered; the bytes of every other network type are added
				// to downloadedBytes.
				if(type == ConnectivityManager.TYPE_WIFI){
					metered = false;
				}else{
					metered = true;
				}			        
			}

			long curTime = System.currentTimeMillis();
			// Example: a call 5000 ms after the last one ended starts a new burst and resets the
			// progress timer. A call 1000 ms after keeps the burst and cancels the pending hide,
			// so progress stays visible between files.
			if(curTime - lastTime > 3000){
				startTime = curTime;
				progressDirty = true;
				Log.d("lbplatform BwbxUtil", "startTime=" + startTime);
			}else{
				Log.d("lbplatform BwbxUtil", "remove hide progress");
				progressHandler.removeMessages(PROGRESS_MSG_HIDE);
			}
			// Within 500 ms of the last download, pending prompts are dropped, so they fire only
			// when downloads pause.
			if(curTime - lastTime < 500){
				Log.d("lbplatform BwbxUtil", "remove dload full");
				progressHandler.removeMessages(PROGRESS_MSG_DOWNLOAD_ALL);
				progressHandler.removeMessages(PROGRESS_MSG_FULL);
			}

			// Any earlier partial file is removed so the stream writes from the start.
			File file = new File(path);
			file.getParentFile().mkdirs();
			if (file.exists()) {
				Log.d("lbplatform BwbxUtil", "delete existed " + path);
				file.delete();
			} 
			if(fullVer != null){
				try{
					// The entry name keeps the part from assets/ and cuts the last extension:
					// .../cacheFiles/pkg/assets/a/b.png.dl gives assets/a/b.png, the same key
					// fileMd5Map uses.
					String entryName = path.substring(path.indexOf("/assets/") + 1, path.lastIndexOf('.'));
					Log.d("lbplatform BwbxUtil", "entryName=" + entryName);
					ZipEntry ze = zipFile.getEntry(entryName);
					File fparent = new File(path).getParentFile();
					fparent.mkdirs();
					OutputStream os = new BufferedOutputStream(new FileOutputStream(path));
					InputStream is = new BufferedInputStream(zipFile.getInputStream(ze));
					int readLen = 0;
					byte[] buf = new byte[1024];
					while ((readLen = is.read(buf, 0, 1024)) != -1) {
						os.write(buf, 0, readLen);
					}
					total = ze.getSize();

					is.close();
					os.flush();
					os.close();

					// A matching or unlisted md5 returns the extracted size; a mismatch deletes
					// the file and falls through to HTTP.
					if(verifyMd5(entryName, path)){
						// extracted from the local full package, so no traffic is counted
						metered = false;
						ret = total;
						return ret;
					}else{
						total = 0;
						new File(path).delete();
					}
				}catch(Exception e){
					Log.d("lbplatform BwbxUtil", "extract failed:" + zipFile.getName());
					e.printStackTrace();
				}
			}
			
			URL url_ = new URL(url);
			connection = (HttpURLConnection) url_.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Accept-Encoding",
			"gzip,deflate");
			// getContentLength is -1 when the server sends no length, so the space check then
			// passes; with gzip it is the compressed size.
			int contentByteCount = connection.getContentLength();
			long freeSpace = getFreeSpace(path);
			if(contentByteCount > freeSpace){
				connection.disconnect();
				ret = errNoSpace;
				return ret;
			}
			
			// Only status 200 counts as success; any other code yields -1.
			int retCode = connection.getResponseCode();  
			if(retCode == 200){
				byte[] buf = new byte[8192];
				InputStream is = new BufferedInputStream(connection.getInputStream());
				String encoding = connection.getContentEncoding();
				Log.d("lbplatform BwbxUtil","encoding:" + encoding);

	            // Gzip bodies are unwrapped, so the file and total hold the decompressed bytes.
	            if (encoding != null && encoding.contains("gzip")) {
	                Log.d("lbplatform BwbxUtil", "is gzip");
	                is = new GZIPInputStream(is);
	            }				
				OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
				int readLen = 0;
				while ((readLen = is.read(buf)) != -1) {
					 // Progress is shown only for a file the game thread is blocked on, either its
					 // own request path or a file it is waiting for, and only once the burst has
					 // lasted progressDelayMs.
					 if((waitingForDownload || path.startsWith(cachedPath)) && !progressShown){
	            		 if(System.currentTimeMillis() - startTime >= progressDelayMs){
	                		// When a full package is present, the user is asked once per burst to
	                		// switch to it instead of being shown progress; progressShown stays
	                		// false on this branch.
	                		if(fullVer != null){
	                			if(progressDirty){
		                			progressDirty = false;
		                			progressHandler.removeMessages(PROGRESS_MSG_FULL);
		                			
		            				Message msg = progressHandler.obtainMessage(PROGRESS_MSG_FULL);
		                			progressHandler.sendMessageDelayed(msg, 0);	                				
	                			}
	                		}else{
		                		progressHandler.removeMessages(PROGRESS_MSG_DOWNLOAD_ALL);
		                		
		                		// Without a full package, one progress=1 broadcast is sent, and
		                		// progressShown stops it repeating until ProgressHandler hides it.
		                		Intent intent = new Intent(context.getPackageName() + ACTION_QUERY_USER);
		                		intent.putExtra(ACTION_TYPE, ACTION_TYPE_PROGRESS);
		                		intent.putExtra(ACTION_PROGRESS, 1);
		                		context.sendBroadcast(intent);
		                		
		                		progressShown = true;
	                		}
	            		 }
	            	}
					total += readLen;
					os.write(buf, 0, readLen);
				}
				is.close();
				os.flush();
				os.close();
			}else{
				Log.d("lbplatform BwbxUtil", "retCode=" + retCode);
				total = -1;
			}
			connection.disconnect();
			ret = total;
			return ret;
		}catch(SocketTimeoutException e){
			ret = errConnect;
			total = ret;
			e.printStackTrace();
		}catch(UnknownHostException e){
			ret = errNetwork;
			total = ret;
			e.printStackTrace();			
		}catch(ConnectTimeoutException e){
			ret = errConnect;
			total = ret;
			e.printStackTrace();			
		}catch(Exception e){
			ret = -1;
			total = ret;
			e.printStackTrace();
		}finally {
			long curTime = System.currentTimeMillis();
			lastTime = curTime;
			// The hide is delayed 500 ms so that a next download starting in that time can cancel
			// it and keep progress visible.
			if(progressShown){
				progressHandler.removeMessages(PROGRESS_MSG_HIDE);
				
				Message msg = progressHandler.obtainMessage(PROGRESS_MSG_HIDE);
				progressHandler.sendMessageDelayed(msg, 500);	
			}
			
			// Negative totals are error codes and never count as traffic.
			if(metered && total > 0){
				downloadedBytes += total;
			}
			// Example: once downloadedBytes reaches 2097152, the download-all prompt is posted
			// with a 3 s delay; a download starting within 500 ms removes it, and that download's
			// finally block posts it again.
			if(metered && downloadedBytes >= fullSizeThreshold && !fullTriggered){
				progressHandler.removeMessages(PROGRESS_MSG_DOWNLOAD_ALL);
				
				Message msg = progressHandler.obtainMessage(PROGRESS_MSG_DOWNLOAD_ALL);
				progressHandler.sendMessageDelayed(msg, 3000L);	
			}
			
			if(debugLogging)
				Log.d("lbplatform BwbxUtil", "full=" + fullVer + ", time=" + (curTime - startTime));
			if(total < 0){
				Log.d("lbplatform BwbxUtil", "url=" + url);
			}
			Log.d("lbplatform BwbxUtil", "downloadFileHttp end " + path + ", total=" + total + ", progress=" + progressShown + ", full=" + fullVer);
		}
		// Reached only after a caught exception, with ret holding the mapped error code.
		return ret;
	}
	 
	/**
	 * Broadcasts QUERY_RETRY with the failed attempt's code; downloadMissing then blocks on
	 * retryLock until userRetry is called.
	 */
	static void sendRetryQuery(long errcode){
		Intent intent = new Intent(context.getPackageName() + ACTION_QUERY_RETRY);
		intent.putExtra(ACTION_ERRCODE, errcode);
		context.sendBroadcast(intent);		
	}
	
	final static String ACTION_ERRCODE = "errcode";
	/**
	 * Background variant used by PrefetchThread. It returns the same codes as downloadFileHttp,
	 * but does no full-package extraction, shows no progress or prompts and counts no traffic.
	 */
	static long downloadFileHttpSimple(String path, String url) {
		Log.d("lbplatform BwbxUtil", "downloadFileHttpSimple begin " + path);
		long ret = 0;
		long total = 0;
		try{
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo networkInfo = manager.getActiveNetworkInfo();		        
		    if (networkInfo == null || !networkInfo.isConnected() || !networkInfo.isAvailable()){
		        ret = errNetwork;
		        return ret;
		    }		

			File file = new File(path);
			file.getParentFile().mkdirs();
			if (file.exists()) {
				Log.d("lbplatform BwbxUtil", "delete existed " + path);
				file.delete();
			}

		    URL url_ = new URL(url);
			HttpURLConnection connection;
			connection = (HttpURLConnection) url_.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Accept-Encoding","gzip,deflate");
			int contentByteCount = connection.getContentLength();
			Log.d("lbplatform BwbxUtil", "length:" + contentByteCount);
			long freeSpace = getFreeSpace(path);
			// Same free-space guard as downloadFileHttp; an unknown length of -1 always passes.
			if(contentByteCount > freeSpace){
				connection.disconnect();
				ret = errNoSpace;
				return ret;
			}
			
			int retCode = connection.getResponseCode();

			if(retCode == 200){
				byte[] buf = new byte[8192];
				InputStream is = new BufferedInputStream(connection.getInputStream());
				String encoding = connection.getContentEncoding();
				Log.d("lbplatform BwbxUtil","encoding:" + encoding);

	            if (encoding != null && encoding.contains("gzip")) {
	                Log.d("lbplatform BwbxUtil", "is gzip");
	                is = new GZIPInputStream(is);
	            }
			
				OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
				int readLen = 0;
				while ((readLen = is.read(buf)) != -1) {
					total += readLen;
					os.write(buf, 0, readLen);
				}
				is.close();
				os.flush();
				os.close();
			}else{
				Log.d("lbplatform BwbxUtil", "retCode=" + retCode);
				total = -1;
			}
			connection.disconnect();
			ret = total;
			return ret;
		}catch(SocketTimeoutException e){
			ret = errConnect;
			total = ret;
			e.printStackTrace();
		}catch(UnknownHostException e){
			ret = errNetwork;
			total = ret;
			e.printStackTrace();			
		}catch(ConnectTimeoutException e){
			ret = errConnect;
			total = ret;
			e.printStackTrace();			
		}catch(Exception e){
			ret = -1;
			total = ret;
			e.printStackTrace();
		}finally {
			if(total < 0){
				Log.d("lbplatform BwbxUtil", "downloadFileHttpSimple url=" + url);			
			}
			Log.d("lbplatform BwbxUtil", "downloadFileHttpSimple end " + path + ", total=" + total + ", progress=" + progressShown + ", full=" + fullVer);
		}
		return ret;
	}

	/**
	 * Reads the first line of origSize.txt, two numbers separated by ';', and returns the first
	 * when b is true and the second otherwise; an IOException leaves 0.
	 */
	private static long readOrigSize(boolean b){
		long origSize = 0;
		AssetManager assetManager = context.getAssets();
		BufferedReader bufReader = null;
		try {
			InputStream is = assetManager.open("origSize.txt");
			InputStreamReader reader = new InputStreamReader(is,"UTF-8");
			bufReader = new BufferedReader(reader);
			String line = bufReader.readLine();
			String[] strArray = line.split(";");
			Log.d("lbplatform BwbxUtil", "strarray[0]:" + strArray[0] + " strarray[1]:" + strArray[1]);
			if(b)
				origSize = Long.parseLong(strArray[0]);
			else
				origSize = Long.parseLong(strArray[1]);
			reader.close();
			Log.d("lbplatform BwbxUtil", "size=" + origSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return origSize;
	}
	
	/**
	 * Blocks the calling game thread until fileKey is cached or the retries run out. It returns
	 * the cache path on success or after waiting for the prefetch thread, and an empty string
	 * after maxRetryCount failed attempts.
	 */
	private static String downloadMissing(String fileKey){
		String cachedPath = new StringBuffer(getCachePath()).append(fileKey).toString();
		// Published before any download so that downloadFileHttp recognises this path as the
		// game's own request.
		BwbxUtil.cachedPath = cachedPath;
		String downloadUrl = new StringBuffer(getBaseUrl()).append(encodeUrl(fileKey)).toString();

		Log.d("lbplatform BwbxUtil","before downloadMissing");
		synchronized(downloadLock){
			// The prefetch thread holds this file, so the game thread waits for its notifyAll
			// instead of downloading it again; the wait releases downloadLock, and the returned
			// path may not exist if that download failed.
			if(fileKey.equals(downloadingFile)){
				Log.d("lbplatform BwbxUtil","already downloading " + fileKey);
				waitingForDownload = true;
				try {
					downloadLock.wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
				waitingForDownload = false;
				Log.d("lbplatform BwbxUtil","download finished");
				return cachedPath;
			}else{
				// Marks the file as the game's own so that PrefetchThread skips it.
				requestedFile = fileKey;
			}
		}
		int retriesLeft = maxRetryCount; 
		String cachedDlPath = cachedPath + ".dl";
		Thread thread = Thread.currentThread();
		int oldPrio = thread.getPriority();
		Log.d("lbplatform BwbxUtil","current priority:" + oldPrio);
		// The game thread is blocked on this file, so it runs at top priority until the loop ends,
		// and its old priority is then restored.
		thread.setPriority(Thread.MAX_PRIORITY);
		Log.d("lbplatform BwbxUtil","max priority:" + thread.getPriority());
		while(true){
			long errCode = downloadFileHttp(cachedDlPath, downloadUrl);
			// Success needs a positive byte count, a matching or unlisted md5 and a rename from
			// .dl. Downloading to .dl keeps partial files off the cache path that existence checks
			// use.
			if(errCode <= 0 || !verifyMd5(fileKey, cachedDlPath) || !new File(cachedDlPath).renameTo(new File(cachedPath))){
				// Example with maxRetryCount 3: the first two failures leave 2 and then 1 retries,
				// each followed by a retry query and a wait; the third failure reaches 0 and gives
				// up.
				retriesLeft -= 1;
				if(retriesLeft > 0){
					sendRetryQuery(errCode);
					synchronized (retryLock) {
						try {
							Log.d("lbplatform BwbxUtil","before retry...");
							// Blocks until userRetry notifies, then waits 3 s before the next
							// attempt.
							retryLock.wait();
							Thread.sleep(3000);
							Log.d("lbplatform BwbxUtil","after retry...");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					Log.d("lbplatform BwbxUtil","downloadMissing hit MAX_RETRY_COUNT, ignore");
					// Only the local result is emptied; the static cachedPath keeps the requested
					// path.
					cachedPath = "";
					break;
				}
			}else{
				break;
			}
		}
		thread.setPriority(oldPrio);
		Log.d("lbplatform BwbxUtil","final priority:" + thread.getPriority());

		return cachedPath;
	}
	/**
	 * Percent-encodes each path segment separately so that the '/' separators survive. Example:
	 * assets/my file+1.png becomes assets/my%20file%2B1.png, because URLEncoder turns the space
	 * into '+', the final replace turns that '+' into %20, and the literal '+' was already %2B.
	 */
	static String encodeUrl(String url){
		// split drops trailing empty strings, so a trailing '/' is lost; a leading '/' gives an
		// empty first segment, so the result still starts with '/'.
		String[] encodeSplit = url.split("/");
		StringBuffer encodeURL = new StringBuffer();
		if(encodeSplit.length > 0){
			try{
				encodeURL.append(URLEncoder.encode(encodeSplit[0], "UTF-8"));
				for(int i=1;i<encodeSplit.length;i++){
					encodeURL.append("/");
					encodeURL.append(URLEncoder.encode(encodeSplit[i], "UTF-8"));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(debugLogging)
			Log.d("lbplatform BwbxUtil", "encodeURL=" + encodeURL.toString());
		return encodeURL.toString().replaceAll("\\+", "%20");
	}
	/**
	 * True when no md5 is recorded for key, which covers unlisted keys and lines without a hash.
	 * Otherwise it compares with fileMd5 of path, which is null for a missing file and so fails.
	 */
	private static boolean verifyMd5(String key, String path){
		boolean flag = true;
		String orig = (String) fileMd5Map.get(key);
		String real = null;
		if(orig != null){
			real = fileMd5(path);
			if(!orig.equals(real)){
				flag = false;
				Log.d("lbplatform BwbxUtil", "md5=" + orig + ", real=" + real);				
			}
		}
		return flag;
	}
	
	/**
	 * Appends a key that is absent from fileMd5Map to fileSet.txt on external storage. Keys are
	 * normalised as in getMissingFile, and calling it twice for one key appends it twice.
	 */
	public static void doRecord(String fileKey) {
		Log.d("lbplatform BwbxUtil", "doRecord enter");
		// Relative keys get the assets/ prefix; an empty key throws from charAt.
		if(fileKey.charAt(0) != '/' && !fileKey.startsWith("assets/"))
			fileKey = "assets/" + fileKey;
		if(!fileMd5Map.containsKey(fileKey)){
			Log.d("lbplatform BwbxUtil", "doRecord 1s");
			BufferedWriter bw = null;
			try {
				bw = new BufferedWriter(new FileWriter(getSdPath() +"/fileSet.txt", true));
				bw.write(fileKey);
				bw.newLine();
				bw.flush();
				bw.close();
			} catch (Exception e) {
				Log.d("lbplatform BwbxUtil", "doRecord exception");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts a PrefetchThread unless prefetching is already set; checkWifi limits that thread to
	 * WiFi.
	 */
	public static void downloadAll(boolean checkWifi){
      Log.d("lbplatform BwbxUtil","downloadAll prefetching:" + prefetching);
      if(!prefetching){
          prefetching = true;
          new PrefetchThread(checkWifi).start();
      }
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the file, or null for a null or empty path, a
	 * missing file or a read error.
	 */
	static String fileMd5(String path) {
		String value = null; 
		if(path == null || path.length() == 0) {
			return null;
		}
		File file = new File(path);
		if (file.exists()) {
			byte[] buffer = new byte[1024];
			int len = 0;
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				FileInputStream in = new FileInputStream(file);
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
				byte[] bt = digest.digest();
				StringBuffer buff = new StringBuffer();
				for (int i = 0; i < bt.length; i++) {
					// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1,
					// zero-padding each byte: 0x0a gives 10a and then 0a.
					buff.append(Integer.toString((bt[i] & 0xFF) + 0x100, 16).substring(1));
				}
				value = buff.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Cache root under external storage's Android/obb for the package; it ends in '/' so that a
	 * key such as assets/a.png is appended directly.
	 */
	public static String getCachePath(){
		String sdPath = getSdPath();
		StringBuffer path = new StringBuffer(sdPath)
				.append("/Android/obb/")
				.append(context.getPackageName())
				.append("/cacheFiles/")
				.append(context.getPackageName())
				.append("/");
		return path.toString();
	}
      
      /**
       * Free bytes on the volume holding cacheRoot. On API 8 and below it multiplies StatFs block
       * counts; later it uses File.getFreeSpace on cacheRoot, or on its parent when cacheRoot is
       * not a directory.
       */
      public static long getFreeSpace(String cacheRoot){
    	  long availableSpare = 0;
    	  if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO){
    		  StatFs stat = new StatFs(cacheRoot);
    		  long blockSize = stat.getBlockSize();
    		  long availableBlocks = stat.getAvailableBlocks();
    		  availableSpare = blockSize*availableBlocks;
    	  }else{
    		  File file = new File(cacheRoot);
    		  if(!file.isDirectory()){
    			  file = file.getParentFile();
    		  }
    		  availableSpare = file.getFreeSpace();
    	  }
    	  return availableSpare;
      }

	public static String getFullVer() {
		return fullVer;
	}

	/**
	 * Returns the cache path for fileKey, downloading the file first when it is absent; the path
	 * is returned even when the download failed, so the caller must check that the file exists.
	 */
	public static String getMissingFile(String fileKey) {
		String ret;
		if(fileKey.charAt(0) != '/' && !fileKey.startsWith("assets/"))
			fileKey = "assets/" + fileKey;
		StringBuffer fileName = new StringBuffer(getCachePath()).append(fileKey);
		if(!new File(fileName.toString()).exists()){
			downloadMissing(fileKey);
		}
		ret = fileName.toString();
		Log.d("lbplatform BwbxUtil", "getMissingFile=" + ret + ", exists=" + new File(ret).exists());
		return ret;
	}
	public static String getPlatfromPackageName(){
		return context.getPackageName();
	}
	
	public static String getSdPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String getThirdPackageName(){
		return context.getPackageName();
	}

	// deletes cached files whose md5 no longer matches and clears the download success flag once
	static void deleteInvalidCacheFiles(){
		// Entries without an md5 always pass verifyMd5, so only files with a recorded hash can be
		// deleted; clearing success records that the cache is no longer complete.
		if(!fileMd5Map.isEmpty()){
			boolean flagCleared = false;
			for(Map.Entry entry : (Set<Map.Entry>) fileMd5Map.entrySet()){
				String path = getCachePath() + (String) entry.getKey();
				if(new File(path).exists() && !verifyMd5((String) entry.getKey(), path)){
					new File(path).delete();
					if(!flagCleared){
						flagCleared = true;
						// Multi-process mode on Honeycomb and later lets other processes that read
						// excl_lb_dloadInfo see the change.
						int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
						SharedPreferences sp = context.getSharedPreferences("excl_lb_dloadInfo", mode);
						if(sp.getBoolean("success", false)){
							sp.edit().putBoolean("success", false).commit();
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the context first, then loads the md5 list, then sets up engine hooks, prefetch and the
	 * download receiver, in that order.
	 */
	public static void init(final Context ctx, boolean unity) {
		Log.d("lbplatform BwbxUtil", "bwbx init engine:" + (unity ? "unity" : "cocos"));
		
		context = ctx;
		engineInitialized = false;
		versionCode = GameUtilBuild.getVersionCode(ctx);
		// The list is loaded before setRecordMode and downloadAll, which both test whether it is
		// empty.
		loadLocalData();

		// Sends cancel=true to the package's bwbxdla service.
		Intent intent = new Intent("com.galtenor.open.action.bwbxdla");
		intent.setPackage(context.getPackageName());
		intent.putExtra("cancel", true);
		context.startService(intent);
		

		 // Record mode is on exactly when the md5 list is empty.
		 BwbxCocos.getInstance().setRecordMode(fileMd5Map.isEmpty());
		 	
		 if(GameUtilBuild.getInstance().getContext() == null)
			 GameUtilBuild.getInstance().setContext(ctx);
		 new InitThread().start();

		 if(unity){
			 BwbxUnity.getInstance().setRecordMode(fileMd5Map.isEmpty());

			 UnityAssetRedirector.getInstance().init(context);
		 }

		 // When a list is present, its files are prefetched in the background over WiFi only.
		 if( !fileMd5Map.isEmpty())
			 downloadAll(true);
	
		 // downloadReceiver receives the package-prefixed DOWNLOAD_ALL and CANCEL_DOWNLOAD_ALL
		 // actions.
		 IntentFilter filter = new IntentFilter();
	        filter.addAction(context.getPackageName() + ACTION_DOWNLOAD_ALL);
	        filter.addAction(context.getPackageName() + ACTION_CANCEL_DOWNLOAD_ALL);

	        
	        context.registerReceiver(downloadReceiver, filter);
    }

	/**
	 * True when the top task's top activity belongs to this package; getRunningTasks(1) returns at
	 * most that one task.
	 */
	public static boolean isForwardground(Context c){
		ActivityManager activityManager=(ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1); 
		boolean ret = false;
		if(!runningTaskInfos.isEmpty() && runningTaskInfos.get(0).topActivity.getPackageName().equals(c.getPackageName())){
			Log.d("lbplatform BwbxUtil", "is forwardground");
			ret = true;
		}else{
			Log.d("lbplatform BwbxUtil", "is not forwardground");
		}

		return ret;
	}

      // whether the file is listed in the local data set
      public static boolean missingHit(String key){
  		String fileKey = null;
  		// Normalised as in getMissingFile, but with startsWith, so an empty key becomes assets/
  		// instead of throwing.
  		if(!key.startsWith("/") && !key.startsWith("assets/"))
  			fileKey = "assets/" + key;
  		else
  			fileKey = key;
		return fileMd5Map.containsKey(fileKey);
      }
      
      /**
       * Opens the full package zip; fullVer is set only if opening succeeds, so a failure keeps
       * the earlier state.
       */
      public static void setFull(String versionCode, String fullPath){
    	  try{
    		  zipFile = new ZipFile(fullPath);
    		  fullVer = versionCode;
    	  }catch(Exception e){
    		  e.printStackTrace();
    	  }
      }

      /**
       * Reads the whole file into memory; a missing file throws FileNotFoundException, and read
       * errors are rethrown after the stream is closed.
       */
      public static byte[] toByteArray(String filename) throws IOException {  
  		File f = new File(filename);  
  		if (!f.exists()) {  
  			throw new FileNotFoundException(filename);  
  		}  
  		ByteArrayOutputStream bos = new ByteArrayOutputStream((int) f.length());  
  		BufferedInputStream in = null;  

  		try {  
  			in = new BufferedInputStream(new FileInputStream(f));  
  			int buf_size = 1024;  
  			byte[] buffer = new byte[buf_size];  
  			int len = 0;  
  			while (-1 != (len = in.read(buffer, 0, buf_size))) {  
  				bos.write(buffer, 0, len);  
  			}  
  			return bos.toByteArray();  
  		} catch (IOException e) {  
  			e.printStackTrace();
  			throw e;
  		} finally {  
  			try {  
  				if (in != null) {
  					in.close();  
  				}
  			} catch (IOException e) {  
  				e.printStackTrace();  
  			}  
  			bos.close();
  		}  
  	}  
      
      /**
       * Fills fileMd5Map and fileList only while the map is empty and the context is set. The list
       * asset has a 0x105-byte header followed by XOR-masked text, and any error leaves the map
       * empty, which init treats as record mode.
       */
      private static void loadLocalData(){
    	if(fileMd5Map.isEmpty()){
  	      	if(context != null){
  	                try{
  	                        InputStream is = context.getResources().getAssets().open("localData.png");
  	                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
  	                        byte[] secretkey = "{&$%!5(h^#$<!#c*?@6@".getBytes();
  	                        int secretLen = secretkey.length;
  	                        byte[] buffer = new byte[1024];
  	                        is.skip(0x105);
  	                        int ch,passCount = 0;
  	                        while((ch = is.read(buffer)) != -1){
  	                            for(int i = 0;i < ch;i++){
  	                                // The key index runs across buffers, so the unmasking does not
  	                                // depend on how the reads split the stream.
  	                                buffer[i] = (byte) (buffer[i] ^ secretkey[passCount++ % secretLen]);
  	                            }
  	                            baos.write(buffer, 0, ch);
  	                        }
  	                        baos.flush();
  	                        ByteArrayInputStream bis = new ByteArrayInputStream(baos.toByteArray());
  	                        InputStreamReader reader = new InputStreamReader(bis);
  	                        final BufferedReader br = new BufferedReader(reader);
  	                        int splitOfKey = 0;
  	                        int lengthOfLine = 0;
  	                        String line;
  	                        do{
  	                               line = br.readLine();
  	                               String md5 = null;
  	                               if(line != null){
  	                                    String key;
  	                                    lengthOfLine = line.length();
  	                                    splitOfKey = line.indexOf(' ');
  	                                    // a line is "<32 character md5> <path>" or just the path
  	                                    if((splitOfKey == 32) && (splitOfKey != (lengthOfLine-1))){
  	                                            key = line.substring(splitOfKey+1);
  	                                            md5 = line.substring(0,splitOfKey);
  	                                    }else{
  	                                            key = line;
  	                                    }
  	                                    // A repeated key replaces its md5 in the map but is added
  	                                    // to fileList again.
  	                                    fileMd5Map.put(key, md5);
  	                                    fileList.add(key);
  	                               }
  	                        }while(line != null);
  	                        
  	                        br.close();
  	                        baos.close();
  	                        Log.d("lbplatform BwbxUtil", "fileSet size:" + fileMd5Map.size());
  	                }catch(Exception e){
  	                        Log.d("lbplatform BwbxUtil", "no localData");
  	                }
  	        }
    	}
      }
      
      /**
       * Only ACTION_TYPE_QUERY is handled: the code is stored and one thread waiting on
       * userInputLock is woken.
       */
      public static void userAction(int type, int code){
    	  if(type == ACTION_TYPE_QUERY){
    		  synchronized(userInputLock){
    			  userInputCode = code;
    			  userInputLock.notify();
    		  }
    	  }
      }
      /**
       * Wakes the thread waiting in downloadMissing's retry loop; when no thread is waiting, the
       * notify has no effect.
       */
      public static void userRetry(){
		  synchronized (retryLock) {
			  retryLock.notify();
		  }    	  
      }
      /**
       * Resolves the base URL from the static cache, then the excl_lb_domain preferences, then the
       * server, and lastly a default built from the channel, versionCode and assets version. Only
       * a server answer is saved to preferences.
       */
      static String getBaseUrl() {

    	  if(baseUrl == null) {
    		  baseUrl = context.getSharedPreferences("excl_lb_domain", Context.MODE_PRIVATE).getString("baseUrl", null);
    	  }
		  if(baseUrl == null) {
			  fetchBaseUrl();
		  }


    	  if(baseUrl == null) {
    		  baseUrl = new StringBuffer("http://cdn.assets.example/gameres/").append(GameUtilBuild.getApkMainCh(context))
    		  .append("/").append(versionCode).append("/").append(readAssetsVersion()).append("/").toString();
			  Log.d("lbplatform BwbxUtil", "fallback to default baseUrl=" + baseUrl);
    	  }
    	  return baseUrl;
      }
      /**
       * Synchronized on the class, so concurrent callers run one at a time and later ones skip the
       * loop once baseUrl is set. It makes up to three requests while baseUrl stays null; an
       * exception ends only that attempt, while an empty 200 body returns at once.
       */
      synchronized static void fetchBaseUrl() {
    	  int retry = 0;
      	  while(retry++ < 3 && baseUrl == null) {
    	  try {
    		  GameUtilBuild build = GameUtilBuild.getInstance();
    		  // A spare domain from GameUtilBuild selects the host; without one, a fixed host is
    		  // used.
    		  String domain = build.getSpareDomain(build.getContext());
    		  String gurl = null;
    		  if(domain == null || domain.length() <= 0) {
    			  gurl = "http://sdk.assets.example/getsdkassetsurl.php";    				 
    		  }else {
    			  gurl = "http://sdk." + domain + "/getsdkassetsurl.php";
    		  }
    		  StringBuffer url = new StringBuffer(gurl)
    				  .append("?chid=" + GameUtilBuild.getApkMainCh(context))
    				  .append("&vercode=" + versionCode)
    				  .append("&cpmeta=" + build.getClientChId())
    				  .append("&assetsver=" + readAssetsVersion());
    		  HttpGet request = new HttpGet(url.toString());
    		  Log.d("lbplatform BwbxUtil","getResourceBase URL:" + url + ", retry=" + retry);
    		  HttpResponse response = new DefaultHttpClient().execute(request);
    		  int retCode = response.getStatusLine().getStatusCode();
    		  if (retCode == 200) {
    			  String xml = EntityUtils.toString(response.getEntity());
    			  if (xml == null || xml.length() == 0) {
    				  return;
    			  }
    			  XmlPullParser xmlPullParser = Xml.newPullParser(); 
    			  StringReader sr = new StringReader(xml);
    			  xmlPullParser.setInput(sr);
    			  int eventType = xmlPullParser.getEventType(); 
    			  while (eventType != XmlPullParser.END_DOCUMENT) {
    				  switch(eventType){
    				  case XmlPullParser.START_TAG:
    					  // Takes the url attribute of each uinfo start tag, matched ignoring
    					  // case; when there are several, the last one wins.
    					  if (xmlPullParser.getName().equalsIgnoreCase("uinfo")){
    						  baseUrl = xmlPullParser.getAttributeValue(null, "url");
    					  }
    					  break;
    				  }
    				  eventType = xmlPullParser.next();
    			  }
    		  }else{
    			  Log.d("lbplatform BwbxUtil", "retCode=" + retCode);
    		  }
    		  Log.d("lbplatform BwbxUtil", "baseUrl=" + baseUrl);
    		  // Saving the URL lets later processes skip the request.
    		  if(baseUrl != null && baseUrl.length() > 0) {
    			  int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
    			  SharedPreferences sp = context.getSharedPreferences("excl_lb_domain", mode);
    			  SharedPreferences.Editor editor = sp.edit();
    			  editor.putString("baseUrl", baseUrl);
    			  editor.commit();
    		  }
    	  } catch (Exception e) {
    		  e.printStackTrace();
    	  }
      	  }
      }  
      
      /**
       * Returns the first line of origFilesVer.txt, or "0" when the asset cannot be read.
       */
      private static String readAssetsVersion() {
  		AssetManager assetManager = context.getAssets();
  		BufferedReader bufReader = null;
        String assetsVersion = "0";
		try {
			InputStream is = assetManager.open("origFilesVer.txt");
			InputStreamReader reader = new InputStreamReader(is,"UTF-8");
			bufReader = new BufferedReader(reader);
			assetsVersion = bufReader.readLine();
			reader.close();
			Log.d("lbplatform BwbxUtil","assetsVersion=" + assetsVersion);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return assetsVersion;
      }
      
      private static BroadcastReceiver downloadReceiver = new DownloadActionReceiver();

	/**
	 * 把下载进度消息转为发给 QUERY_USER 的广播：隐藏进度、询问是否下载全部、询问是否切换完整包
	 */
	static class ProgressHandler extends Handler {
		ProgressHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Each handled case sends one QUERY_USER broadcast; unknown codes return without
			// sending anything.
			Intent intent = new Intent(context.getPackageName() + ACTION_QUERY_USER);
			switch (msg.what) {
			case PROGRESS_MSG_HIDE:
				// Clearing progressShown lets the next burst show progress again.
				progressShown = false;
				intent.putExtra(ACTION_TYPE, ACTION_TYPE_PROGRESS);
				intent.putExtra(ACTION_PROGRESS, 0);
				break;
			case PROGRESS_MSG_DOWNLOAD_ALL:
				// 流量下载已超过 fullSizeThreshold，只问一次
				fullTriggered = true;
				intent.putExtra(ACTION_TYPE, ACTION_TYPE_DOWNLOAD_ALL_WITHOUT_WIFI);
				// Carries the first size from origSize.txt.
				intent.putExtra(ACTION_SIZE, readOrigSize(true));
				break;
			case PROGRESS_MSG_FULL:
				// Posted by downloadFileHttp once per burst while fullVer is set.
				intent.putExtra(ACTION_TYPE, ACTION_TYPE_SWITCH_FULL);
				break;
			default:
				return;
			}
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 逐个预下载列表中尚未缓存的文件，checkWifi 时只在WiFi下载；全部缓存后置下载成功标志
	 */
	static class PrefetchThread extends Thread {
		/**
		 * Static and shared by every instance; the constructor resets it, so creating a new thread
		 * clears an earlier cancel.
		 */
		static volatile boolean cancelled = false;
		private final boolean checkWifi;

		PrefetchThread(boolean checkWifi) {
			super("bwbx-prefetch");
			this.checkWifi = checkWifi;
			cancelled = false;
		}

		@Override
		public void run() {
			try {
				boolean complete = true;
				// Walks a snapshot of fileList, so later changes to the list do not affect the
				// loop.
				for (Object key : fileList.toArray()) {
					String fileKey = (String) key;
					String path = getCachePath() + fileKey;
					// Files already cached are skipped, so a new run resumes where a stopped one
					// left off.
					if (new File(path).exists()) {
						continue;
					}
					// A cancel, or losing WiFi when checkWifi is set, ends the run without setting
					// success; prefetching is still reset in finally.
					if (cancelled || (checkWifi && !onWifi())) {
						Log.d("lbplatform BwbxUtil", "prefetch stopped, cancelled=" + cancelled);
						return;
					}
					synchronized (downloadLock) {
						if (fileKey.equals(requestedFile)) {
							// 游戏线程自己在下载
							complete = false;
							continue;
						}
						// Published so that downloadMissing waits for this download instead of
						// starting its own.
						downloadingFile = fileKey;
					}
					String dlPath = path + ".dl";
					// Same success rule as in downloadMissing (bytes, md5 and rename from .dl),
					// but with no retries here.
					boolean done = downloadFileHttpSimple(dlPath, getBaseUrl() + encodeUrl(fileKey)) > 0
							&& verifyMd5(fileKey, dlPath) && new File(dlPath).renameTo(new File(path));
					synchronized (downloadLock) {
						downloadingFile = null;
						// Wakes every game thread waiting on this file, whether the download
						// succeeded or not.
						downloadLock.notifyAll();
					}
					complete &= done;
				}
				// Set only when every listed file was cached beforehand or fetched in this run; a
				// file skipped for the game thread counts as incomplete.
				if (complete) {
					context.getSharedPreferences("excl_lb_dloadInfo", Context.MODE_MULTI_PROCESS).edit()
							.putBoolean("success", true).commit();
				}
			} finally {
				prefetching = false;
			}
		}

		/**
		 * True only for a connected WiFi network.
		 */
		private static boolean onWifi() {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		}
	}
}
