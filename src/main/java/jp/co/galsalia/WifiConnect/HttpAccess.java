/*
 * Runs HTTP and HTTPS requests for a Wi-Fi login flow on an AsyncTask, using one WLANControlParam
 * that the caller and the background task both read and write. The public start methods set
 * request flags on that param (method, followRedirect, noRedirect, isRoaming, cookies, certificate
 * mode) and then execute a new HttpThreadClass with it. doInBackground calls mainThread and
 * retries it on DNS, socket and I/O errors. mainThread installs an SSL socket factory, connects
 * and sends any POST body. It then returns a redirect Location, follows redirects, reads the body
 * into a string or streams it to a file, and merges Set-Cookie headers into param.cookies.
 * Progress and results reach the caller on the UI thread through ProgressHandler and
 * CallbackHandler, and release restores the http.keepAlive property that the constructor changed.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import jp.co.galsalia.WifiConnect.WLANControl.ERROR_CODE;
import jp.co.galsalia.WifiConnect.WLANControl.LoginSubType;
import jp.co.galsalia.WifiConnect.WLANControl.LoginType;
import jp.co.galsalia.WifiConnect.WLANControl.WLANControlParam;
import jp.co.galsalia.WifiConnect.WLANControl.WLANControlParam.CERT_FLAG;

public class HttpAccess {
	/**
	 * Called on the UI thread with the executed param when the task completes. It is also called
	 * from onCancelled with errorCode ERROR_CANCEL, but only if the cancel was not silent.
	 */
	public static interface CallbackHandler 
	{
		void handle(WLANControlParam param);
	}
	
	/**
	 * Values the task sends: -1 once the connection is set up, 0 once the status code is known, 5
	 * to 95 in steps of 5 during a download of known length, and 100 at the end. Each exception
	 * type gets its own value from -100 to -105, and a cancel sends -999.
	 */
	public static interface ProgressHandler
	{
		void onProgress(Integer progress);
	}
	
	/**
	 * Every request reuses this object. Flags, cookies, timeout, ifModifiedSince and wisprResponse
	 * left by one request carry into the next unless a start method resets them.
	 */
	private WLANControlParam param;
	/**
	 * Kept per instance. Each start method sets it to false and cancel() sets it to its argument.
	 * onCancelled fires the callback only while it is false.
	 */
	private boolean cancelled;
	/**
	 * Set by every start method and read by the task's UI-thread callbacks. release sets it to
	 * null so that nothing more is delivered.
	 */
	private CallbackHandler callback = null;
	/**
	 * Only the download path assigns it. Other requests keep whatever handler an earlier download
	 * left, until release clears it.
	 */
	private ProgressHandler progressHandler = null;
	/**
	 * The http.keepAlive value seen at construction, or "true" when the property was unset.
	 * release writes it back.
	 */
	private final String keepAliveSetting;
	/**
	 * The most recently started task. onPostExecute, onCancelled and cancel set it back to null.
	 */
	private HttpThreadClass task;
	
	public HttpAccess(WLANControlParam param)
	{
		this.param = param;
		task = null;
		cancelled = false;
		// System properties are process-wide, so this turns off keep-alive for every
		// HttpURLConnection in the app, not just these requests. A value other than "true" is left
		// unchanged.
		keepAliveSetting = System.getProperty("http.keepAlive", "true");
		 if ( keepAliveSetting.equals("true")){
		       System.setProperty("http.keepAlive", "false");
			}
	}
	
	/**
	 * Holds its HttpAccess only through a WeakReference, so a pending task does not keep it alive.
	 * Each callback returns early once it has been collected. The connection field is shared with
	 * the UI-thread callbacks so that they can disconnect it.
	 */
	private static class HttpThreadClass extends AsyncTask<WLANControlParam, Integer, WLANControlParam>
	{
		private final WeakReference<HttpAccess> accessRef;
		HttpURLConnection connection = null;
		HttpThreadClass(HttpAccess r)
		{
			accessRef = new WeakReference<>(r);
			connection = null;
		}

		/**
		 * Performs one attempt. Every failure is rethrown as an IOException subtype, and
		 * doInBackground turns that subtype into an error code or a retry.
		 */
		private void mainThread(WLANControlParam...params) throws IOException
		{
			InputStream is = null;
			OutputStream os = null;
			BufferedReader br = null;
			
			// doInBackground passes acc.param here, so this is the shared object and every write
			// below is visible to the caller's callback.
			WLANControlParam param = params[0]; //User Param
			
			// The 60 s value is stored in param, so it also applies to later requests.
			// doInBackground has already computed its retry deadline from the old timeout.
			if (param.loginType == LoginType.NARITA) {
				param.timeout = 60000;
			}
			
			// delay carries a one-shot delay in milliseconds from setDelay(). It is zeroed
			// after the sleep so a retry does not wait again.
			if (param.delay != 0){
				try {
					Thread.sleep(param.delay);
				} catch (InterruptedException e) {
					DebugLog.error(this, "mainThread()," + "delay canceled," + e);
				}
				param.delay = 0;
			}
			
			// setDefaultSSLSocketFactory changes the factory for all later HTTPS connections in
			// the process. "SSL" is tried first and "TLS" second. If neither exists, the
			// ProtocolException is caught and only printed, and the previous default factory stays
			// in place. init with null managers uses the platform's default key and trust
			// managers.
			if(param.useCustomSslFactory){
				try{
					SSLContext sslContext = null;
					try{
						sslContext = SSLContext.getInstance("SSL");
					}catch(NoSuchAlgorithmException nsae){
						try{
							sslContext = SSLContext.getInstance("TLS");
						}catch(NoSuchAlgorithmException ne){
							throw new ProtocolException();
						}
					}
					sslContext.init(null, null, new SecureRandom() );
					HttpsURLConnection.setDefaultSSLSocketFactory(new MySSLSocketFactory(sslContext.getSocketFactory()) );
				}catch(KeyManagementException ke){
					ke.printStackTrace();
				}catch(ProtocolException pr){
					pr.printStackTrace();
				}
			}else{
				// This branch installs the platform factory of a fresh context, which replaces any
				// MySSLSocketFactory left by an earlier USE_BUILD_IN_CERT request.
				try{
					SSLContext sslContext = null;
					try{
						sslContext = SSLContext.getInstance("SSL");
					}catch(NoSuchAlgorithmException nsae){
						try{
							sslContext = SSLContext.getInstance("TLS");
						}catch(NoSuchAlgorithmException ne){
							throw new ProtocolException();
						}
					}
					sslContext.init(null, null, null);
					HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
				}catch(KeyManagementException ke){
					ke.printStackTrace();
				}catch(ProtocolException pr){
					pr.printStackTrace();
				}
			}
		
			try
			{
   			 // A malformed param.url throws here, before any connection exists, and is reported as
   			 // ERROR_URL.
   			 URL url = new URL(param.url);
   			 // originalUrl holds the URL being requested. followRedirects updates it on each hop,
   			 // and the TULLYS branch uses it as the base for a Location that does not start with
   			 // "https".
   			 param.originalUrl = param.url;
   			 connection = (HttpURLConnection) url.openConnection();
   			 setupConnection(connection, param.method, param.timeout, param.loginType, url.getProtocol().equals("https"));
   			   // Only startDownloadWithCert sets this value, and nothing in this class resets it.
   			   // Once a download has used it, later requests also send If-Modified-Since.
   			   if (param.ifModifiedSince != 0)
	       		{
		           connection.setIfModifiedSince(param.ifModifiedSince);
	       		}
				// Signals that the connection is configured but no request has been sent yet.
				publishProgress(-1);

			// setupConnection has already applied the timeout to this connection. The 25 s value
			// therefore takes effect only for redirect hops and later requests, which read
			// param.timeout again.
			if ( param.method.equals("POST") && param.loginType == LoginType.AU) {
				param.timeout = 1000 * 25;
			}
		
			// 接続
			connection.connect();
	
			// POSTの場合は入力時は入力データ送信
			if ( param.method.equals("POST") && param.postData != null )
			{
				// The body comes from param.postData, which the post methods fill with the data
				// argument. It is written in the platform default charset.
				OutputStream postStream = connection.getOutputStream();
				// The writer is closed before getResponseCode, so the whole body has been sent
				// when the status is read.
				if (postStream != null)
				{
					OutputStreamWriter osw = new OutputStreamWriter(postStream);
					osw.write(param.postData);
					osw.flush();
					osw.close();
				}
			}

			// レスポンスコード取得	
			param.httpCode = connection.getResponseCode();

			// Reports that the server has answered. Later values depend on the branch taken below.
			publishProgress(0);

			// Manual mode covers 3xx codes 300 to 307, except 304 and 306. These are not followed:
			// Location is handed back in param.redirectUrl. A 200 body goes to body, and any
			// other status gives ERROR_HTTP_ERROR.
			if (param.noRedirect && !param.followRedirect) {
				// リダイレクト処理
				if (param.httpCode >= HttpURLConnection.HTTP_MULT_CHOICE && param.httpCode <= 307 && param.httpCode != 306 && param.httpCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
					param.redirectUrl = connection.getHeaderField("Location");
					if (param.loginType == LoginType.TULLYS ) {
						if ( param.redirectUrl != null && !param.redirectUrl.startsWith("https") ) {
							URI lastUri = null;
							try {
								lastUri = new URI(param.originalUrl);
							} catch(URISyntaxException e) {
								lastUri = null;
								DebugLog.debug(this, "mainThread: lastUri=" + e);
							}

							if (lastUri != null) {
								param.redirectUrl = lastUri.getScheme()+"://"+lastUri.getHost()+param.redirectUrl;
							}
						}
					}
					// In this manual mode ERROR_NO_REDIRECT means a 3xx arrived without a
					// Location. ERROR_NO_ERROR means redirectUrl holds the target.
					if ( param.redirectUrl == null ) {
						param.errorCode = ERROR_CODE.ERROR_NO_REDIRECT;
					}
					else {
						param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
						// For AU, when wisprResponse is still null, the redirect body is read and
						// CustomizeBase.extractWispParam's result is stored in wisprResponse.
						if (param.loginType == LoginType.AU && param.wisprResponse == null) {
							// The body is read only while wisprResponse is null, so a value kept
							// from an earlier request stops it from being read again.
							InputStream input = connection.getInputStream();
							if (input != null)
							{
								param.wisprResponse = readResponse(input);
								input.close();
							}
						}
					}

					// Starbucks 対応
					if( param.loginType == LoginType.STARBUCKS || param.loginType == LoginType.WI2_FREE) {
						for(Map.Entry<String,List<String> > entry : connection.getHeaderFields().entrySet()){
							if(entry == null)continue;
							String key = entry.getKey();
							if(key == null)continue;
							if (key.compareToIgnoreCase("set-cookie") ==0 ){
								List<String> values = entry.getValue();
								if (values != null){
									for (String value:values){
										// replace a stored cookie of the same name, else add it
										int index = value.indexOf("=");
										String cookieName = "";
										if( index >= 0){
											cookieName = value.substring(0,index);
										}else{
											cookieName = value;
										}
										boolean found = false;
										int idx = 0;
										for(String header : param.cookies){
											index = header.indexOf(cookieName);
											if (index >= 0){
												found = true;
												break;
											}
											idx++;
										}
										if (found){
											param.cookies.set(idx, value);
										}else{
											param.cookies.add(value);
										}
									}
								}
								// Only the first header key equal to set-cookie, ignoring case, is
								// merged.
								break;
							}
						}
					}
				}
				else if (param.httpCode == HttpURLConnection.HTTP_OK) {
					// A plain 200 in manual mode also sets ERROR_NO_REDIRECT. Callers tell it
					// apart from a 3xx with no Location by httpCode or body.
					param.errorCode = ERROR_CODE.ERROR_NO_REDIRECT;
					InputStream input = connection.getInputStream();
					if (input != null)
					{
						// The body is decoded with the platform default charset and read through
						// an 8 KB buffer.
						br = new BufferedReader(new InputStreamReader(input), 8192); //response of webpage
						StringBuffer sb = new StringBuffer();
						String line = null;
						
						while ((line = br.readLine()) != null) {
							sb.append(line);
							// Lines are joined with "\n" when keepLineBreaks is set and with one space
							// otherwise; the original line endings are lost.
							if (param.keepLineBreaks)
							sb.append("\n");
							else
							sb.append(" ");
						}
			
						param.body = new String(sb);
						br.close();
						br = null;
					}
				}
				else {
					// Codes 304, 306 and everything outside 300–307 other than 200 end here, and
					// no body is read.
					param.errorCode = ERROR_CODE.ERROR_HTTP_ERROR;
				}
			}
			else {
				//Other condition of redirection 
				if(!param.noRedirect && (param.httpCode >= HttpURLConnection.HTTP_MULT_CHOICE && param.httpCode <= 307 && param.httpCode != 306 && param.httpCode != HttpURLConnection.HTTP_NOT_MODIFIED)) {
					// followRedirects disconnects each connection it leaves. The returned
					// connection is the final hop, and its status code replaces httpCode.
					final HttpURLConnection redirectConnection = followRedirects(connection, param);
					if(redirectConnection != null) {
						connection.disconnect();
						connection = null;
						param.httpCode = redirectConnection.getResponseCode();
						connection = redirectConnection;
					}
				}
				// With noRedirect true, a non-200 keeps the errorCode that doInBackground set at
				// the start. With no reader or stream opened, a download then writes nothing.
				if ( param.httpCode != HttpURLConnection.HTTP_OK ) {
					if ( !param.noRedirect ) {
						param.errorCode = ERROR_CODE.ERROR_HTTP_ERROR;
					}
				}
				else if ( !param.followRedirect )
				{
			    		// Text mode: the body of the final 200 response is read in the platform
			    		// default charset.
			    		br = new BufferedReader(new InputStreamReader(connection.getInputStream()), 8192);
				}
				else {
					// Download mode writes to the path in param.downloadPath. With convertShiftJis set, the body
					// is read as Shift_JIS and written as UTF-8 lines ending in CRLF. Otherwise
					// raw bytes are copied in 8 KB chunks.
					if (param.convertShiftJis) {
						// Shift_JIS text is decoded here and re-encoded as UTF-8 line by line in
						// the copy loop below.
						br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "SJIS"), 8192);
					}
					else {
						is = new BufferedInputStream(connection.getInputStream(), 8192);
					}
					
					// Opening the FileOutputStream creates or truncates the file at downloadPath.
					// This happens only for a 200, so a 304 leaves an existing file untouched.
					os = new BufferedOutputStream(new FileOutputStream(param.downloadPath));
				}

				int totalReadBytes = 0, readLen = 0;
				// Progress starts at the first 5 % step. Values of 100 or more are not published
				// inside the loop.
				int progress = 5;
				// In Shift_JIS mode this array is replaced each line by that line's UTF-8 bytes,
				// so readLen always matches the array that was just filled.
				byte[] buffer = new byte[ 8192 ];

				// レスポンス処理
				if ( !param.followRedirect )
				{
					if (br != null) {
						
						StringBuffer sb = new StringBuffer();
						String line = null;
						
						while ((line = br.readLine()) != null) {
							sb.append(line);
							if (param.keepLineBreaks)
							sb.append("\n");
							else
							sb.append(" ");
						}
			
						param.body = new String(sb);
						br.close();
						br = null;
					}
				}
				else{
					// This is -1 when the server sends no Content-Length. The progress check then
					// never passes, and only 0 and 100 are reported.
					int totalLen = connection.getContentLength();
		
					if ((!param.convertShiftJis && is != null
							|| param.convertShiftJis && br != null) && os != null) {
						do {
							if (param.convertShiftJis) {
								String line = null;
								if ((line = br.readLine()) == null) {
									break;
								}
								line = line + "\r\n";
								try {
									buffer = line.getBytes("UTF-8");
									readLen = buffer.length;
								} catch (UnsupportedEncodingException e) {
									totalReadBytes--;
									continue;
								}
							} else {
								readLen = is.read(buffer);
							}
		
							if (readLen < 0) {
								break;
							} else {
								os.write(buffer, 0, readLen);
								totalReadBytes += readLen;
							}
		
							// The 100L makes the product a long, so large downloads do not
							// overflow an int. For example, with totalLen 1000 and 120 bytes read,
							// 120*100/1000 = 12 ≥ 5, so 5 is published and the next step becomes
							// 10. Each chunk advances at most one step, so the reported value can
							// lag behind the bytes actually read.
							if (totalLen > 0 && progress <= ((totalReadBytes * 100L) / totalLen)) {
								if (progress < 100) {
									publishProgress(progress);
								}
								progress += 5;
							}
						} while (true);
					} else if (param.httpCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
						// A 304 is the expected way to end up with no streams when
						// If-Modified-Since was sent, so it is not logged.
						DebugLog.error(this, "mainThread()",
								"inputstream or outputstream open error");
					}
		
					if (is != null) {
						is.close();
						is = null;
					}
		
					if (os != null) {
						os.close();
						os = null;
						File file = new File(param.downloadPath);
						if (file.exists()) {
							// getLastModified returns 0 when the response has no Last-Modified
							// header, and that value is still written to the file.
							file.setLastModified(connection.getLastModified());
						}
					}
				}

				// For these login types, every response that ends this branch merges its
				// Set-Cookie headers into param.cookies. The matching is the same as in the manual
				// branch, and it runs whatever the status code.
				if (param.loginType == LoginType.LIVEDOOR || param.loginType == LoginType.FON || param.loginType == LoginType.LIVEDOOR_FON || param.loginType == LoginType.WI2 || (param.loginType == LoginType.FLETS_EAST && param.loginSubType == LoginSubType.NTT_EAST2) || param.loginType == LoginType.FREE_WIFI || param.loginType == LoginType.LAWSON_FREE_WIFI || param.loginType == LoginType.FLETS_PORTAL || param.loginType == LoginType.PLUSPOT || param.loginType == LoginType.STARBUCKS || param.loginType == LoginType.FREE_NEXCO || param.loginType == LoginType.WI2_FREE || param.loginType == LoginType.TULLYS) {
					for(Map.Entry<String,List<String> > entry : connection.getHeaderFields().entrySet()){
						if(entry == null)continue;
						String key = entry.getKey();
						if(key == null)continue;
						if (key.compareToIgnoreCase("set-cookie") ==0 ){
							List<String> values = entry.getValue();
							if (values != null){
								for (String value:values){
									int index = value.indexOf("=");
									String cookieName = "";
									if( index >= 0){
										cookieName = value.substring(0,index);
									}else{
										cookieName = value;
									}
									boolean found = false;
									int idx = 0;
									for(String header : param.cookies){
										index = header.indexOf(cookieName);
										if (index >= 0){
											found = true;
											break;
										}
										idx++;
									}
									if (found){
										param.cookies.set(idx, value);
									}else{
										param.cookies.add(value);
									}
								}
							}
							break;
						}
					}
				}
			}

			// On success the connection is disconnected and set to null here, so onPostExecute
			// finds nothing left to close.
			publishProgress(100);

			connection.disconnect();
			connection = null;
			}
			catch (MalformedURLException e)
			{
				// Each catch logs, publishes its own negative progress value, closes whatever
				// reader, streams and connection are open, and rethrows, so doInBackground can map
				// the exception type to an error code.
				DebugLog.error(this, "mainThread()", "MalformedURLException=" + e);
				publishProgress(-100);
				if (connection != null) {
					if (br != null) {
						try {
							br.close();
						} catch (IOException ex) {
							DebugLog.error(this, "mainThread(),reader.Close error=" + ex);
						}
						connection.disconnect();
						connection = null;
					}
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				}
				throw e;
			}
			catch (ProtocolException e)
			{
				DebugLog.error(this, "mainThread()", "ProtocolException=" + e);
				publishProgress(-101);
				if (connection != null) {
					if (br != null) {
						try {
							br.close();
						} catch (IOException ex) {
							DebugLog.error(this, "mainThread(),reader.Close error=" + ex);
						}
					}
					connection.disconnect();
					connection = null;
				}
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				throw e;
			}
			catch (SSLException e)
			{
				DebugLog.error(this, "mainThread()", "SSLException=" + e);
				publishProgress(-102);
				if (connection != null) {
					if (br != null) {
						try {
							br.close();
						} catch (IOException ex) {
							DebugLog.error(this, "mainThread(),reader.Close error=" + ex);
						}
					}
					connection.disconnect();
					connection = null;
				}
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				throw e;
			}
			catch (SocketTimeoutException e)
			{
				DebugLog.error(this, "mainThread()", "SocketTimeoutException=" + e);
				publishProgress(-103);
				if (connection != null) {
					if (br != null) {
						try {
							br.close();
						} catch (IOException ex) {
							DebugLog.error(this, "mainThread(),reader.Close error=" + ex);
						}
					}
					connection.disconnect();
					connection = null;
				}
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				throw e;
			}
			catch (SocketException e)
			{
				DebugLog.error(this, "mainThread()", "SocketException=" + e);
				publishProgress(-104);
				if (connection != null) {
					if (br != null) {
						try {
							br.close();
						} catch (IOException ex) {
							DebugLog.error(this, "mainThread(),reader.Close error=" + ex);
						}
					}
					connection.disconnect();
					connection = null;
				}
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				throw e;
			}
			catch (IOException e)
			{
				// Listed after its subclasses, so this catch sees only the remaining I/O errors.
				// HttpURLConnection.getInputStream throws for 4xx and 5xx responses, so
				// getResponseCode stores the real status and the error stream is drained before
				// disconnecting.
				DebugLog.error(this, "mainThread()", "IOException=" + e);
				publishProgress(-105);
				if (connection != null) {
					if (br != null) {
						try {
							br.close();
						} catch (IOException ex) {
							DebugLog.error(this, "mainThread(),reader.Close error=" + ex);
						} catch (Exception ex) {
							DebugLog.error(this, "mainThread(),reader.Close error=" + ex);
						}
					}
					// drain the error stream so the connection can be released
					try {
						param.httpCode = connection.getResponseCode();
						InputStream errorStream = connection.getErrorStream();
						if (errorStream != null) {
							BufferedReader errorReader = new BufferedReader(new InputStreamReader(errorStream), 8192);
							while (errorReader.readLine() != null) {
							}
							errorReader.close();
						}
					} catch (IOException ex) {
						DebugLog.error(this, "mainThread(),reader.Close error=" + ex);
					}
					connection.disconnect();
					connection = null;
				}
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				// An IOException whose message ends with "was not verified" is rethrown as
				// SSLPeerUnverifiedException, an SSLException subtype, so doInBackground reports
				// ERROR_SSL instead of retrying. A null message is rethrown unchanged.
				String message = e.getMessage();
				if (message == null) {
					throw e;
				}
				if (message.endsWith("was not verified")) {
					throw new SSLPeerUnverifiedException(null);
				}
				throw e;
			}
	}
		/**
		 * Returns true only when the active network is connected and is Wi-Fi. doInBackground
		 * retries only while this holds, so losing Wi-Fi ends the retries at once. It requires
		 * param.context to be non-null.
		 */
		private boolean isNetworkAvailable() {
			WeakReference<HttpAccess> r;
			r = accessRef;
			if (r == null) return false;
			HttpAccess acc = r.get();
			if (acc == null) return false;
	        Context context = acc.param.context;
	        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(manager == null) return false;
	        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
	        if(networkInfo == null) return false;
	        if(networkInfo.isConnected() == false) return false;
	        if(networkInfo.getType() != ConnectivityManager.TYPE_WIFI) return false;
	        return true;
	    }

		/**
		 * Follows at most 15 hops, each as a GET with the same timeout. A missing Location, a
		 * scheme other than http or https, or a 16th redirect throws ProtocolException, which
		 * doInBackground reports as ERROR_PARAMETER. The hop count is stored in redirectHops.
		 */
		private HttpURLConnection followRedirects(HttpURLConnection connection, WLANControlParam param) throws IOException
		{
			// The loop continues only while the current response is 300–307, excluding 304 and
			// 306. The first other status ends it and that connection is returned.
			int redirectionAttempt = 0;
			boolean retry = false;
			InputStream is = null;
			do {
			    retry = false;
				int responseCode = connection.getResponseCode();
				if(responseCode >= HttpURLConnection.HTTP_MULT_CHOICE && responseCode <= 307 && responseCode != 306 && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED)
				{
					// The body of the first redirect that is read fills wisprResponse. Later hops,
					// or a value left by an earlier request, skip the read.
					if (param.wisprResponse == null) {
						is = connection.getInputStream();
						if (is != null)
						{
							param.wisprResponse = readResponse(is);
							is.close();
							is = null;
						}
					}
					URL currentUrl = connection.getURL();
					String location = connection.getHeaderField("Location");
					final URL redirectedUrl = location != null ? new URL(currentUrl, location) : null;
					// The connection passed in is disconnected here on the first hop. The caller's
					// later disconnect of the same object is a second call.
					connection.disconnect();
					if(redirectedUrl != null && (redirectedUrl.getProtocol().equals("http") || redirectedUrl.getProtocol().equals("https")) && redirectionAttempt < 15)
					{
						param.originalUrl = redirectedUrl.toString();
						
						connection = (HttpURLConnection)redirectedUrl.openConnection();
						if(connection == null) {
							break;
						}
						// Each hop is a GET, so a POST body is sent only to the first URL.
						// setupConnection adds the stored cookies again on every hop.
						setupConnection(connection, "GET", param.timeout, param.loginType, redirectedUrl.getProtocol().equals("https"));
						connection.connect();
						++redirectionAttempt;
						retry =true;
					} else{
						throw new ProtocolException("illegal URL redirect");
					}
				}
			}while(retry);
			// Stores the number of hops followed. The value is 0 when the first response ended the
			// loop.
			param.redirectHops  = redirectionAttempt;
				
			return connection;
		}
		/**
		 * Joins the lines with no separator, passes the text to CustomizeBase.extractWispParam and
		 * returns its result. An IOException during reading counts as the end of input, and a null
		 * stream gives null.
		 */
		private String readResponse(InputStream is){
			BufferedReader reader = null;

			String locationUrl = null;
			if (is != null) {
				reader = new BufferedReader(new InputStreamReader(is), 8192);//8KB

				String line = null;
				StringBuffer  sb = new StringBuffer();
				do {
					try {
						line = reader.readLine();
					} catch (IOException e) {
						DebugLog.error(this, "readWISPrData(),IOException,"+e);
						line = null;
					}
					
					if (line == null) {
						break;
					}
					sb.append(line);
				} while (true);
			
				locationUrl = CustomizeBase.extractWispParam(new String(sb));
				try{
					reader.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			return locationUrl;
		}
		
		/**
		 * The request method is set first. If the HttpAccess has been collected, the method
		 * returns without adding headers, timeouts or the redirect setting.
		 */
		private void setupConnection(HttpURLConnection urlconn, String method, int timeout, LoginType type, boolean isHttps) throws ProtocolException
		{		    		 
			if (urlconn == null) {
				DebugLog.error(this, "setupConnection()," + "urlconn=null"); 
				return;
			}

			urlconn.setRequestMethod(method);
	   		HttpAccess access = null;
	   		WeakReference<HttpAccess> r = accessRef;
	   		if(r == null) return;
	   		access = r.get();
	   		
			// doOutput is enabled only for POST, so getOutputStream in mainThread is used only
			// then.
			if (!method.equals("POST")) {
				urlconn.setDoInput(true);
				urlconn.setDoOutput(false);
			}else{
				urlconn.setDoInput(true);
				urlconn.setDoOutput(true);
				HttpAccess accesstmp = null;
		   		WeakReference<HttpAccess> rtmp = accessRef;
		   		if (rtmp != null) {

					accesstmp = rtmp.get();
					if (accesstmp != null) {
						if (accesstmp.param.contentType != null) {
							// A non-null contentType is sent as the POST Content-Type and overrides
							// every per-type default below.
							urlconn.addRequestProperty("Content-Type", accesstmp.param.contentType);
						}
						else if (type == LoginType.FLETS_EAST && accesstmp.param.loginSubType == LoginSubType.NTT_EAST2) {
							urlconn.addRequestProperty("X-Requested-With" ,"XMLHttpRequest");
							urlconn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
						}
						else if (type == LoginType.FLETS_PORTAL && accesstmp.param.url.contains("ajax_")) {
							urlconn.addRequestProperty("X-Requested-With" ,"XMLHttpRequest");
						}
						else if (type == LoginType.STARBUCKS || type == LoginType.WI2_FREE ) {
							urlconn.addRequestProperty("X-Requested-With" ,"XMLHttpRequest");
							urlconn.addRequestProperty("Content-Type", "application/json");
						}
						else {
							// Form encoding is the default POST body type when no contentType and
							// no login-type rule applies.
							urlconn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						}
					}
				}
			}
			// These two headers are added to every configured connection, including each redirect
			// hop.
			urlconn.addRequestProperty("Accept-Language", "ja");
			urlconn.addRequestProperty("Connection", "close");
			
			if (access !=null){
				// Stored cookies are sent only when redirects are followed automatically or in
				// roaming mode (postRedirect). Each goes in its own Cookie header with
				// everything from the first ";" removed, so "sid=1; Path=/" sends "sid=1".
				if (access.param.cookies.isEmpty() == false && (!access.param.noRedirect || access.param.isRoaming) ){
					for( String cookie : access.param.cookies){
						int index = cookie.indexOf(";");
						if (index >= 0){
							cookie = cookie.substring(0, index);
						}
		    			urlconn.addRequestProperty("Cookie", cookie );
		    		}
				}
				// The same fixed User-Agent goes with every request. A Referer is added only when
				// param.referer is non-null.
				urlconn.addRequestProperty("User-Agent", "ExampleAgent");
				if (access.param.referer != null)
					urlconn.addRequestProperty("Referer", access.param.referer);

				// Both values come from param.timeout in milliseconds and apply separately to
				// connecting and to each blocking read.
				urlconn.setConnectTimeout(timeout);
				urlconn.setReadTimeout(timeout);			
				urlconn.setUseCaches(false);

			    //リダイレクトを自動でしない
			    urlconn.setAllowUserInteraction(false);
			    // Turning off automatic following lets mainThread see the 3xx and its Location. It
			    // also lets followRedirects apply its hop limit and scheme check and re-add
			    // cookies on each hop.
			    urlconn.setInstanceFollowRedirects(false);

			}
		}
		
		/**
		 * Makes up to 10 attempts of mainThread with a 2 s sleep between them. URL, protocol, SSL
		 * and timeout errors stop at once. DNS, socket and other I/O errors are retried until the
		 * deadline (start time plus param.timeout) passes, Wi-Fi is lost, or the 10th attempt
		 * fails. For example, with a 30000 ms timeout, retries stop once about 30 s have passed
		 * since the start.
		 */
		@Override
		protected WLANControlParam doInBackground(WLANControlParam... params) 
		{
			if ( params.length < 1 ){
				DebugLog.error(this, "doInBackground():No Param");
				return null;
			}
			// errorCode is reset before the first attempt, and mainThread only overwrites it, so a
			// successful request reports ERROR_NO_ERROR unless a branch sets another code.
			params[0].errorCode = ERROR_CODE.ERROR_NO_ERROR;
			long timeLimit = System.currentTimeMillis() + params[0].timeout;
			int i = 1;
			// retry on network errors until the time limit or 10 attempts
			do{
				WeakReference<HttpAccess> r;
				r = accessRef;
				if (r == null) break;
				HttpAccess acc = r.get();
				if (acc == null) break;
				try
				{
					mainThread( acc.param );
					break;
				}
				catch(MalformedURLException e)
				{
					DebugLog.error(this, "doInBackground()", "MalformedURLException=" + e);
					params[0].errorCode = ERROR_CODE.ERROR_URL;
					break;
				}
				catch(ProtocolException e)
				{
					DebugLog.error(this, "doInBackground()", "ProtocolException=" + e);
					params[0].errorCode = ERROR_CODE.ERROR_PARAMETER;
					break;
				}
				catch(SSLException ex) {
					DebugLog.error(this, "doInBackground()", "SSLException=" + ex);
					params[0].errorCode = ERROR_CODE.ERROR_SSL;
					break;
				}
				catch(SocketTimeoutException e)
				{
					DebugLog.error(this, "doInBackground()", "SocketTimeoutException=" + e);
					params[0].errorCode = ERROR_CODE.ERROR_TIMEOUT;
					break;
				}
				catch(UnknownHostException e)
				{
					DebugLog.error(this, "doInBackground()", "UnknownHostException=" + e);
					if (timeLimit < System.currentTimeMillis() || !isNetworkAvailable() || i >= 10) {
						params[0].errorCode = ERROR_CODE.ERROR_DNS;
						break;
					}
				}
				catch(SocketException e)
				{
					long now = System.currentTimeMillis();
					DebugLog.error(this, "doInBackground()", "SocketException=" + e, 
							"now=" + now, "max=" + timeLimit);
					if (timeLimit < now || !isNetworkAvailable() || i >= 10) {
						params[0].errorCode = ERROR_CODE.ERROR_NETWORK;
						break;
					}
				}
				catch(IOException e)
				{
					long now = System.currentTimeMillis();
					DebugLog.error(this, "doInBackground()", "IOException=" + e,
							"now=" + now, "max=" + timeLimit);
					
					if (timeLimit < now || !isNetworkAvailable() || i >= 10) {
						params[0].errorCode = ERROR_CODE.ERROR_NETWORK;
						break;
					}
				}

				DebugLog.error(this, "doInBackground()", "retry connect count=" + i);

				try {
					// cancel(true) interrupts this sleep, which ends the retry loop.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}

			}while(++i <= 10);

			return params[0];
		}

		/**
		 * AsyncTask does not call this after the task has been cancelled; onCancelled handles that
		 * case. Any connection still open is disconnected first.
		 */
		@Override
		protected void onPostExecute(WLANControlParam result) {
			super.onPostExecute(result); //Run on UI thread
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			
			WeakReference<HttpAccess> r;
			r = accessRef;
			if (r == null) return;
			HttpAccess acc = r.get();
			if (acc == null) return;
			acc.task = null;
			if (acc.callback != null) {
				acc.callback.handle(result);
			}
			else {
				DebugLog.error(this,  "onPostExecute():No Callback!");
			}
 		}

		@Override
		protected void onProgressUpdate(Integer... values){
			super.onProgressUpdate(values); //Run on UI thread
			WeakReference<HttpAccess> r;
			r = accessRef;
			if (r == null) return;
			HttpAccess acc = r.get();
			if (acc == null) return;
			if (acc.progressHandler!=null){
				acc.progressHandler.onProgress(values[0]);
			}			
		}
		
		@Override
		protected void onCancelled(){
			// Called directly rather than through publishProgress, because it already runs on the
			// UI thread. It tells the progress handler about the cancel before the callback runs.
			onProgressUpdate(-999);
			super.onCancelled();
			
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			WeakReference<HttpAccess> r;
			r = accessRef;
			if (r == null) return;
			HttpAccess acc = r.get();
			if (acc == null) return;
			// The shared param gets ERROR_CANCEL even for a silent cancel. The callback just does
			// not receive it then.
			acc.param.errorCode = ERROR_CODE.ERROR_CANCEL;
			// onPostExecute と同じく、コールバック内で始めた要求のtaskを残すため先にクリアする
			acc.task = null;
			if (acc.callback != null) {
			    if (!acc.cancelled && acc.callback != null) {
			        acc.callback.handle(acc.param);
			    }
			}
			else {
				DebugLog.error(this,  "onPostExecute():No Callback!");
			}
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
	}
	
	/**
	 * Uses the platform SSL factory and sends no certificate handling flag.
	 */
	private void startDownload(String url, String downloadPath, CallbackHandler handler, ProgressHandler progress,long ifModifiedSince) {
		startDownloadWithCert(url, downloadPath, CERT_FLAG.NONE, handler, progress, ifModifiedSince);
	}

	

	/**
	 * followRedirect true switches mainThread to file streaming. An ifModifiedSince of 0 sends no
	 * If-Modified-Since header.
	 */
	private void startDownloadWithCert(String url, String downloadPath, CERT_FLAG cert, CallbackHandler handler, ProgressHandler progress, long ifModifiedSince) {
		param.followRedirect = true;
		param.downloadPath = downloadPath;
		progressHandler = progress;
		param.ifModifiedSince = ifModifiedSince;
			
		startGet(url, null, cert, handler);
	}
	
	/**
	 * Cookies are replaced only when a list is given. This class sets followRedirect only in
	 * startDownloadWithCert, and every other request method but this one clears it. noRedirect is
	 * reset to false only while followRedirect is false.
	 */
	public void startGet(String url, ArrayList cookies, CERT_FLAG cert, CallbackHandler handler) {
		callback = handler;
		cancelled = false;
		if ( cookies != null ){
			// The list is copied before param.cookies is cleared, so passing param.cookies itself
			// still keeps its entries.
			ArrayList<String> copy = new ArrayList<String>(cookies);
			param.cookies.clear();
			param.cookies = copy;
		}
		param.url = url;
		if (!param.followRedirect) {
			param.noRedirect = false;
		}
		param.isRoaming = false;
		param.method = "GET";
		param.certFlag = cert;
		// Only USE_BUILD_IN_CERT selects the custom socket factory. Every other flag installs the
		// platform factory.
		param.useCustomSslFactory = cert == CERT_FLAG.USE_BUILD_IN_CERT;
		// Each call makes a new task. An earlier task still running is not cancelled, only
		// replaced in this field.
		task = new HttpThreadClass(this);
		task.execute(param);
	}

	/**
	 * A full download with no If-Modified-Since header.
	 */
	public void download(String url, String downloadPath, CallbackHandler handler, ProgressHandler progress) {
		startDownload(url, downloadPath, handler, progress,0);
	}

	/**
	 * Keeps the stored cookies and follows redirects automatically.
	 */
	public void get(String url, CallbackHandler handler) {
		getWithCookies(url, null, handler);
	}

	/**
	 * Manual mode: the result is param.redirectUrl and errorCode, and stored cookies are not sent.
	 */
	public void checkRedirect(String url, CallbackHandler handler) {
		startGetNoCookie(url, CERT_FLAG.NONE, handler);
	}

	public void getWithCookies(String url, ArrayList cookies, CallbackHandler handler) {
		param.followRedirect = false;
		startGet(url, cookies, CERT_FLAG.NONE, handler);
	}
	public void getWithCert(String url, CERT_FLAG cert, CallbackHandler handler) {
		param.followRedirect = false;
		startGet(url, null, cert, handler);
	}
	

	public void post(String url, String data, ArrayList cookies, CallbackHandler handler) {
		startPost(url, data, cookies, CERT_FLAG.NONE, handler);
	}

	/**
	 * Stored cookies are kept but not sent: with noRedirect true and isRoaming false,
	 * setupConnection skips them.
	 */
	public void startGetNoCookie(String url, CERT_FLAG cert, CallbackHandler handler) {
		callback = handler;
		cancelled = false;
		param.url = url;
		param.followRedirect = false;
		param.noRedirect = true;
		param.isRoaming = false;
		param.method = "GET";
		param.certFlag = cert;
		param.useCustomSslFactory = cert == CERT_FLAG.USE_BUILD_IN_CERT;
		task = new HttpThreadClass(this);
		task.execute(param);
	}
	/**
	 * The body travels in param.postData, and redirects are followed automatically with stored
	 * cookies sent on each hop.
	 */
	public void startPost(String url, String data, ArrayList cookies, CERT_FLAG cert, CallbackHandler handler) {
		if ( cookies != null ){
			ArrayList<String> copy = new ArrayList<String>(cookies);
			param.cookies.clear();
			param.cookies = copy;
		}
		callback = handler;
		cancelled = false;
		param.url = url;
		param.followRedirect = false;
		param.noRedirect = false;
		param.isRoaming = false;
		param.method = "POST";
		param.certFlag = cert;
		param.useCustomSslFactory = cert == CERT_FLAG.USE_BUILD_IN_CERT;
		// postData stays in param after this request. mainThread writes it only when the method is
		// POST.
		param.postData = data;
		task = new HttpThreadClass(this);
		task.execute(param);
		
	}

	/**
	 * Manual redirect mode like checkRedirect, but isRoaming true makes setupConnection send the
	 * stored cookies. The Location is returned in redirectUrl and is not followed.
	 */
	private void startPostWithFlag(String url, String data, ArrayList cookies, CERT_FLAG cert, CallbackHandler handler) {
		if ( cookies != null ){
			ArrayList<String> copy = new ArrayList<String>(cookies);
			param.cookies.clear();
			param.cookies = copy;
		}
		callback = handler;
		cancelled = false;
		param.url = url;
		param.followRedirect = false;
		param.noRedirect = true;
		param.isRoaming = true;
		param.method = "POST";
		param.postData = data;
		param.certFlag = cert;
		param.useCustomSslFactory = cert == CERT_FLAG.USE_BUILD_IN_CERT;
		task = new HttpThreadClass(this);
		task.execute(param);
		
	}

	/**
	 * Passes no cookie list, so the stored cookies are kept and sent.
	 */
	public void postSimple(String url, String data, CallbackHandler handler) {
		post(url, data, null, handler);
	}
	public void postRedirect(String url, String data, ArrayList cookies, CallbackHandler handler) {
		startPostWithFlag(url, data, cookies, CERT_FLAG.NONE, handler);
	}

	/**
	 * With silent true, nothing is reported; with false, the callback receives ERROR_CANCEL. Only
	 * a running task is interrupted, and the task reference is dropped either way.
	 */
	public void cancel(boolean silent) {
		cancelled = silent;
		if (task != null) {
			if(task.getStatus() ==  AsyncTask.Status.RUNNING && !task.isCancelled()) {
				// cancel(true) interrupts the worker thread, which can cut short a delay or retry
				// sleep. onCancelled runs on the UI thread after doInBackground returns.
				task.cancel(true);
			}
			task = null;
		}
	}

	public void  release(){
		// The handlers are cleared before the silent cancel, so no callback or progress reaches
		// the caller after release. The keep-alive property then goes back to its value from
		// construction.
		callback = null;
		progressHandler = null;
		cancel(true);
		System.setProperty("http.keepAlive", keepAliveSetting);
	}

	public void setDelay(int delay)
	{
		// In milliseconds. It is used once by the next mainThread run, including when that run is
		// a retry of a request already in progress.
		param.delay = delay;
	}

	
}
