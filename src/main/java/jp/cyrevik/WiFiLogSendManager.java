/*
 * Reads stored wireless log records, writes them to a temporary CSV, zips it and uploads the zip
 * over HTTPS, then reports success or failure to one registered result listener. Starting the
 * thread runs run(), which asks WiFiLogIOManager to read "wifilogtable" with this object as the
 * read listener. onReadResult stores the next allowed send time and starts a SendLogTask. That
 * task prepares and uploads the file under two one-shot timers that cancel it, and it ends by
 * either requesting a delete or reporting false. The timer fields and mSendLogTask are shared by
 * the task callbacks, the timer threads and clearInstance.
 */
package jp.cyrevik;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * ログ送信マネージャークラス
 *
 */
class WiFiLogSendManager extends Thread implements WiFiLogInternalListener.WifiLogManagerResultListener ,WiFiLogInternalListener.ReadResultListener{

	/**
	 * ログ送信クラス
	 */
	private SendLogTask mSendLogTask = null;
	/**
	 * コンテキスト
	 */
	private Context mContext = null;
	/**
	 * 送信結果を通知するリスナー
	 */
	private WiFiLogInternalListener.WifiLogManagerResultListener mWiFiLogSendEndListener = null;
	/**
	 * ロックオブジェクト
	 */
	private final Object objLock = new Object();

	/**
	 * コンストラクタ
	 */
	WiFiLogSendManager(Context context) {
		mContext = context;
	}

	/**
	 * リスナーのセット
	 * @param l
	 */
	void setResultListener(WiFiLogInternalListener.WifiLogManagerResultListener l) {
		DebugLog.debugLog("WiFiLogSendManager", "start - setResultListener(WiFiLogSendEndListener)");
		// Only the first non-null listener is kept, and later calls are ignored until
		// clearResultListener empties the slot. Set and clear take objLock, but callSendResult
		// reads the field without it.
		synchronized(objLock) {
			if(mWiFiLogSendEndListener == null) {
				mWiFiLogSendEndListener = l;
			}
		}
		DebugLog.debugLog("WiFiLogSendManager", "end - setResultListener(WiFiLogSendEndListener)");
	}

	/**
	 * リスナーのクリア
	 */
	void clearResultListener() {
		DebugLog.debugLog("WiFiLogSendManager", "start - clearResultListener()");
		// Once cleared, results from a send still running are simply dropped by callSendResult.
		synchronized(objLock) {
			if(mWiFiLogSendEndListener != null) {
			    mWiFiLogSendEndListener = null;
			}
		}
		DebugLog.debugLog("WiFiLogSendManager", "end - clearResultListener()");
	}

	/**
	 * 送信結果を通知するリスナーへコールバックする
	 * @param bResult 送信結果
	 */
	private void callSendResult(boolean bResult) {
		DebugLog.debugLog("WiFiLogSendManager", "start - callSendResult()");
		try {
			// A missing listener is a silent no-op. Any exception the listener throws is caught
			// and logged, so it never reaches the task callback or onReadResult that reported the
			// result.
			if(mWiFiLogSendEndListener != null) {
				mWiFiLogSendEndListener.onSendResult(bResult);
			}
		}catch(Exception e) {
			DebugLog.exceptionInformation("WiFiLogSendManager", e);
		}
		DebugLog.debugLog("WiFiLogSendManager", "end - callSendResult()");
	}

	/***
	 * ログ送信処理を起動する
	 */
	public void run() {
		DebugLog.debugLog("WiFiLogSendManager", "start - run() thread name = " + Thread.currentThread().getName());
		
		// Attaches a Looper to this worker thread before the read is requested. Looper.prepare
		// throws if the thread already has one.
		Looper.prepare();

		// run() returns right after requesting the read. Everything after this point continues in
		// onReadResult, which is called with this object as the listener.
		WiFiLogIOManager.getWiFiLogIOManager().read(mContext, this, null, "wifilogtable");

		DebugLog.debugLog("WiFiLogSendManager", "end - run()");
	}

	/**
	 * 終了処理
	 */
	synchronized void clearInstance(){
		DebugLog.debugLog("WiFiLogSendManager", "start - clearInstance()");

		// The timers are cleared before the task is cancelled, so neither can fire on a task that
		// is being torn down. synchronized here locks this object, not objLock.
		clearUploadConnectionTimer();

		clearUploadSendTimer();

		clearSendLogTask();

		DebugLog.debugLog("WiFiLogSendManager", "end - clearInstance()");
	}

	/**
	 * SendlogTaskの終了処理
	 */
	private void clearSendLogTask() {
		if(null != mSendLogTask) {
			// cancel(true) may interrupt the background thread. AsyncTask then calls onCancelled
			// instead of onPostExecute, which leads to sendResult(false) and a false result for
			// the listener.
			mSendLogTask.cancel(true);
			mSendLogTask = null;
			DebugLog.debugLog("WiFiLogSendManager", "clearInstance - mSendLogTask");
		}
	}

	/**
	 * ログ読み込み完了
	 */
	@Override
	public void onReadResult(int resultCode, WiFiLogReadLogs readLogs) {
		// Each of the three early exits reports false and starts no send: a null result, a null ID
		// list, or an empty ID list.
		DebugLog.debugLog("WiFiLogSendManager", "onRead resultCode:" + resultCode);

		// データなし
		if(readLogs == null) {
			// ログ送信結果をリスナーで通知
			callSendResult(false);
			DebugLog.debugLog("WiFiLogSendManager", "onRead readLogs null");
			return;
		}
		List<String> logIdList = readLogs.getLogIDList();
		if(logIdList == null) {
			// ログ送信結果をリスナーで通知
			callSendResult(false);
			DebugLog.debugLog("WiFiLogSendManager", "onRead No send logs!!");
			return;
		}
		// ログIDリストのサイズが0の場合には送信しない
		if(logIdList.size() <= 0) {
			// ログ送信結果をリスナーで通知
			callSendResult(false);
			DebugLog.debugLog("WiFiLogSendManager", "onRead No send logs!!");
			return;
		}
		String log = readLogs.getLog();
		DebugLog.debugLog("WiFiLogSendManager", "onRead logs:" + log);
		for(int i = 0; i < logIdList.size(); i++) {
			DebugLog.debugLog("WiFiLogSendManager", "onRead logid:" + logIdList.get(i));
		}
		
		// 次回のログ送信時間の設定
		long nextLogSendTime = getNextSendLogTime();
		// The next send time is stored before the upload starts, so it is recorded even if the
		// upload later fails. If no UUID is available, the stored value is -1.
		UtilSharedPreferences.setLogSendNextTime(mContext, nextLogSendTime);

		// 読み込んだデータを送信
		mSendLogTask = new SendLogTask(log);
		// THREAD_POOL_EXECUTOR runs the task on the parallel pool rather than AsyncTask's default
		// serial executor.
		mSendLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Read-path log results need no action here.
	 */
	@Override
	public void onLogResult(boolean flag, int resultCode) {
	}

	@Override
	public void onSendResult(boolean flag) {
		DebugLog.debugLog("WiFiLogSendManager", "start - onSendResult()");
		// This object is itself a result listener, so any send result routed to it is passed on to
		// the registered listener.
		callSendResult(flag);
		DebugLog.debugLog("WiFiLogSendManager", "end - onSendResult()");
	}
	
	/**
	 * UploadConnectionTimeのインスタンスをクリア
	 */
	private void clearUploadConnectionTimer() {
		// Both the task and its executor must be present. shutdownNow drops the pending scheduled
		// run so the timer never fires, and nulling both fields makes a second call a no-op.
		if(null != mUploadConnectionTimer) {
			if(null != mScheduleUploadConnectionTimer) {
				mScheduleUploadConnectionTimer.shutdownNow();
				mScheduleUploadConnectionTimer = null;
				mUploadConnectionTimer = null;
				
				DebugLog.debugLog("WiFiLogSendManager", "clearInstance - mUploadConnectionTimer");
			}
		}
	}

	/**
	 * UploadSendTimeのインスタンスをクリア
	 */
	private void clearUploadSendTimer() {
		// Same as the connection timer: a cancelled send timer can no longer cancel the task after
		// the send has finished.
		if(null != mUploadSendTimer) {
			if(null != mScheduleUploadSendTimer) {
				mScheduleUploadSendTimer.shutdownNow();
				mScheduleUploadSendTimer = null;
				mUploadSendTimer = null;

				DebugLog.debugLog("WiFiLogSendManager", "clearInstance - mUploadSendTimer");
			}
		}
	}


	/**
	 * ログ送信クラス
	 */
	private class SendLogTask extends AsyncTask<String, Void, Integer> implements WiFiLogInternalListener.DeleteResultListener {

		/**
		 * 送信用ログ
		 */
		private String mSendLog = null;

		/**
		 * 送信する対象データを保存する一時ディレクトリ
		 */
		private String mTmpPath = null;


		/**
		 * コンストラクタ
		 */
		private SendLogTask(String sendLog) {
			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "start - SendLogTask");

			mSendLog = sendLog;

			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end - SendLogTask");
		}
		
		@Override
		protected void onPreExecute() {
			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "start - SendLogTask::onPreExcecute()");

			super.onPreExecute();

			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end - SendLogTask::onPreExcecute()");
		}

		/**
		 * ログ送信処理
		 */
		@Override
		protected Integer doInBackground(String... params){
			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "start - sendlogTask: doInBackground(Stirng...)");
			
			// sendData returns 0 on success and -1 on any failure. The params passed by
			// executeOnExecutor are unused, because the log text comes from mSendLog.
			int ret = sendData();
			if(ret == 0) {
				DebugLog.infoLog("WiFiLogSendManager#SendLogTask", "Log Send Success");
			} else {
				DebugLog.infoLog("WiFiLogSendManager#SendLogTask", "Log Send Error");
			}
	
			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end - sendlogTask: doInBackground(Stirng...)");

			return ret;
		}

		/**
		 * 送信済みログ削除完了時の処理
		 */
		@Override
		public void onDeleteResult(int resultCode, List<String> listLogId) {
			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "start - onDelete()");

			// Reports true whatever resultCode or ID list the delete returns, so a finished upload
			// counts as success even if the delete fails.
			WiFiLogSendManager.this.callSendResult(true);
			
			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end - onDelete()");
		}

		/**
		 * ログ送信結果処理
		 * @param result 送信結果　成功:true　失敗:false　
		 */
		private void sendResult(boolean result) {
			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "start - sendlogTask: sendResult(boolean) result=" + result);

			// Both timers are stopped first so neither cancels a task that has already finished.
			// Then the temp directory created by sendData is removed.
			clearUploadConnectionTimer();
			
			clearUploadSendTimer();
			
			// 一時フォルダを削除
			UtilFile.removeDirectoryAndFile(mTmpPath);

			if(result) {
				// On success, the final true result is reported only later, from onDeleteResult.
				// On failure, false is reported at once.
				WiFiLogIOManager.getWiFiLogIOManager().delete(mContext, this, null, 1);
			} else {
				WiFiLogSendManager.this.callSendResult(false);
			}
			
			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end   - sendlogTask: sendResult(boolean)");
		}
		
		/**
		 * Task終了後の処理
		 * @param integer 成功:0　失敗:-1
		 */
		@Override
		protected void onPostExecute(Integer integer) {
			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "start - sendlogTask: onPostExecute(Integer) result=" + integer);

			// sendData only ever returns 0 or -1, so 0 maps to true and everything else to false.
			sendResult(integer == 0);

			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "SendLogTask -> end result=" + integer);
			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "無線ログデータ送信完了契機 - ret=" + integer);

			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end - sendlogTask: onPostExecute(Integer)");
		}


		/**
		 * Task終了後の処理
		 */
		@Override
		protected void onCancelled() {
			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "start - sendlogTask::onCancelled()");

			// Reached after a timeout or clearInstance cancels the task, so every cancellation
			// reports false.
			sendResult(false);

			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "SendLogTask -> canceled");
			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "無線ログデータ送信完了契機 - ret=" + false);

			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end - sendlogTask::onCancelled()");
		}

		/**
		 * 指定したログに対して送信処理を実行する。
		 * @see UtilFile
		 * @see HttpsURLConnection
		 * @return 送信結果
		 */
		private int sendData(){
			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "start - sendData()");

			// Every early return below leaves ret at -1.
			int ret = -1;
			
			String logFileName = UtilModel.getLogFileName(mContext);
			if(TextUtils.isEmpty(logFileName)) {
				// ファイル名生成エラー
				DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "logFileName create Error");
				return ret;
			}

			// 送信用一時ディレクトリの取得
			mTmpPath = UtilFile.getLocalSendDir(mContext);
			// For example, with a send dir "/d/send" and log name "abc", the CSV is
			// "/d/send/abc.csv" and the zip is named "abc.zip".
			String sendLogPath = mTmpPath + "/" + logFileName + ".csv";
			String zipFileName = logFileName + ".zip";
			DebugLog.infoLog("WiFiLogSendManager#SendLogTask", "zipFileName = " + zipFileName);

			File folder = new File(mTmpPath);
			// mkdir returns false both when the directory cannot be created and when it already
			// exists. In either case the send is aborted with -1.
			boolean success = folder.mkdir();
			if(!success){
				DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "mkdirs exist ");
				return ret;
			}else{
				//ファイルの準備
				File sendLogFile = new File(sendLogPath);
				FileOutputStream fos = null;
				OutputStreamWriter osw = null;
				BufferedWriter bw = null;
				// The CSV is opened in overwrite mode (append false) and written as UTF-8. Any
				// write failure returns -1, but the finally block still runs first.
				try {
					//FileOutputStreamの生成
					fos = new FileOutputStream(sendLogFile , false);
					//OutputStreamWriterの生成
					osw = new OutputStreamWriter(fos, "UTF-8");
					//BufferedWriterの生成
					bw = new BufferedWriter(osw);
					//ログをテキストファイルに書き込み
					bw.write(mSendLog);
					bw.flush();
				} catch (FileNotFoundException e) {
					DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end1 - sendData() FileNotFoundException");
					return ret;
				} catch (UnsupportedEncodingException e) {
					DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end1 - sendData() UnsupportedEncodingException");
					return ret;
				} catch (IOException e) {
					DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end1 - sendData() IOException");
					return ret;
				} finally {
					// Each stream is closed in its own try, so a failing close does not skip the
					// others.
					try {
						if(bw != null)  bw.close();
					} catch (IOException e) {
						DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end2 - sendData() IOException");
					}
					try {
						if(osw != null)  osw.close();
					} catch (IOException e) {
						DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end3 - sendData() IOException");
					}
					try {
						if(fos != null)  fos.close();
					} catch (IOException e) {
						DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end4 - sendData() IOException");
					}
				}
	
				// csvファイルの圧縮
				String zipName = UtilFile.makeZipFile(mContext ,
						new String[]{sendLogPath} , new String[]{(logFileName + ".csv")} ,
						zipFileName , mTmpPath);
				// A null zip path means compression failed, and the send stops before any timer is
				// started.
				if(zipName == null){
					DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end5 - sendData()");
					return ret;
				}
	
				// デバッグ用に送信ファイルを外部ディレクトリへ複製
				if(UtilConstants.mDebugOutputSendLog) {
					// Runs only when the debug output flag is on. It copies both the zip and the
					// CSV to the debug directory.
					UtilFile.copyFile(zipName,UtilConstants.DEBUG_EXTERNAL_DIRECTORY + "/" + zipFileName);
					UtilFile.copyFile(sendLogPath,UtilConstants.DEBUG_EXTERNAL_DIRECTORY + "/" + logFileName + ".csv");
				}
	
				// セッション確立監視タイマ
				mUploadConnectionTimer = new UploadConnectionTimerTask();
				// The timers start only after the file is prepared, so they time only the
				// connection and upload. The 10000 ms timer cancels the task and also clears the
				// send timer. The 30000 ms timer cancels the task and is the only one left once
				// connect succeeds. Each runs on its own single-thread scheduled executor.
				mScheduleUploadConnectionTimer = Executors.newSingleThreadScheduledExecutor();
				mScheduleUploadConnectionTimer.schedule(mUploadConnectionTimer, 10000L, TimeUnit.MILLISECONDS);
	
				// ログ送信監視タイマ
				mUploadSendTimer = new UploadSendTimerTask();
				mScheduleUploadSendTimer = Executors.newSingleThreadScheduledExecutor();
				mScheduleUploadSendTimer.schedule(mUploadSendTimer, 30000L, TimeUnit.MILLISECONDS);
	
				// ログ送信
				ret = uploadLog(zipName, zipFileName);
			}

			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end - sendData()");

			return ret;
		}

		/**
		 * Returns 0 only when the connection opens, every byte of the zip is written without
		 * cancellation, and the response code is neither -1 nor 300 or above. Otherwise it returns
		 * -1.
		 */
		private int uploadLog(String zipPath, String postFile) {
			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "start - uploadLog(String, String)");
			
			HttpsURLConnection conn = null;
			try {
				// The value 10000 is passed to the connection factory along with the posted file
				// name. A null connection fails immediately, and sendResult then stops the timers.
				conn = UtilModel.getHttpsURLConnection(mContext, postFile, 10000);
				if(conn == null) {
					return -1;
				}
				
				// セッションスタート
				DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "connection start");
				
				conn.connect();
			
				DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "connection complete!");
			} catch(IOException e) {
				DebugLog.exceptionInformation("WiFiLogSendManager#SendLogTask", e);
				
				DebugLog.errorLog("WiFiLogSendManager#SendLogTask", "end3 - uploadLog(String, String)");
				return -1;
			}
			
			// 暗号スイート情報を出力
			DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "getCipherSuite() = " + conn.getCipherSuite());
			
			// Checked after connect returns, so a connection timer that fired during the handshake
			// turns the result into -1.
			if(isCancelled()) {
				// キャンセル処理終了
				DebugLog.errorLog("WiFiLogSendManager#SendLogTask", "end4 - uploadLog(String, String)");
				return -1;
			}

			// The connection is up, so only the 30 s send timer still guards the upload.
			clearUploadConnectionTimer();

			OutputStream os = null;
			int ret = 0;
			// The zip is streamed in 4096-byte chunks. For example, a 10000-byte file is written
			// as 4096, 4096 and 1808 bytes, then read returns -1.
			byte[] buffer = new byte[4096];
			int bufLen;
			FileInputStream in = null;
			try {
				os = conn.getOutputStream();

				in = new FileInputStream(zipPath);
				while (true) {
					bufLen = in.read(buffer);
					if (bufLen == -1) {
						break;
					}
					DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "write()");
					// Cancellation is checked after each chunk, so a timeout stops the upload
					// within one more write.
					os.write(buffer, 0, bufLen);

					// 送信途中のキャンセル検知
					if (isCancelled()) {
						// キャンセル処理終了
						DebugLog.errorLog("WiFiLogSendManager#SendLogTask", "end - send error - uploadLog(String, String)");
						ret = -1;
						break;
					}
				}

				int status = -1;
				// The response code is read only after a complete write. A status of -1 or any
				// code of 300 and above is a failure, so only codes below 300 succeed.
				if (ret == 0) {
					os.flush();
					// 送信が成功した場合のHTTPレスポンスコードを確認する
					status = conn.getResponseCode();
					DebugLog.infoLog("WiFiLogSendManager#SendLogTask", "send log result = " + status);
					if ((status == -1) || (status >= 300)) {
						DebugLog.errorLog("WiFiLogSendManager#SendLogTask", "end - uploadLog(String, String)");
						ret = -1;
					}
				}
			} catch (IOException e) {
				DebugLog.exceptionInformation("WiFiLogSendManager#SendLogTask", e);
				ret = -1;

				DebugLog.errorLog("WiFiLogSendManager#SendLogTask", "end6 - uploadLog(String, String)");
			} finally {
				// A failure while closing is only logged and leaves ret unchanged, so a completed
				// upload still counts as success.
				try {
					if (os != null) {
						os.close();
					}
					if (in != null) {
						in.close();
					}
					conn.disconnect();
				} catch (IOException e2) {
					DebugLog.exceptionInformation("WiFiLogSendManager#SendLogTask", e2);

					DebugLog.errorLog("WiFiLogSendManager#SendLogTask", "end7 - uploadLog(String, String)");
				}
			}
		
			if (ret == 0) {
				DebugLog.debugLog("WiFiLogSendManager#SendLogTask", "end - uploadLog(String, String)");
			}
			
			return ret;
		}
	}

	/**
	 * ログ送信タイムアウト処理
	 *
	 */
	private class UploadSendTimerTask implements Runnable{
		/**
		 * ログ送信タイムアウト時実行処理
		 */
		@Override
		public void run() {
			DebugLog.debugLog("WiFiLogSendManager", "start - UploadSendTimerTask:run() thread name = " + Thread.currentThread().getName());

			// Runs on the send timer's executor thread 30 s after sendData scheduled it. The
			// cancellation is reported through onCancelled.
			mSendLogTask.cancel(true);

			DebugLog.debugLog("WiFiLogSendManager", "end - UploadSendTimerTask:run()");
		}
	}

	/**
	 * ログ送信セッション確立タイムアウト処理
	 *
	 */
	private class UploadConnectionTimerTask implements Runnable{
		/**
		 * ログ送信セッションタイムアウト時実行処理
		 */
		@Override
		public void run() {
			DebugLog.debugLog("WiFiLogSendManager", "start - UploadConnectionTimerTask:run() thread name = " + Thread.currentThread().getName());

			// Once the task is cancelled, the send timer would be redundant, so this timer shuts
			// down that executor as well.
			mSendLogTask.cancel(true);

			clearUploadSendTimer();

			DebugLog.debugLog("WiFiLogSendManager", "end - UploadConnectionTimerTask:run()");
		}
	}

	/**
	 * ログ送信タイマ
	 */
	private UploadSendTimerTask mUploadSendTimer;
	/**
	 * ログ送信タイマスケジューラ
	 */
	private ScheduledExecutorService mScheduleUploadSendTimer;
	/**
	 * ログ送信セッションタイマ
	 */
	private UploadConnectionTimerTask mUploadConnectionTimer;
	/**
	 * スケジューラ
	 */
	private ScheduledExecutorService mScheduleUploadConnectionTimer;




	/**
	 * 次回ログ送信時間を取得する（82800秒 + UUIDから生成した0～10800秒の乱数）
	 * @return 次回実行時間
	 */
	private static long getNextSendLogTime() {
		DebugLog.debugLog("WiFiLogSendManager", "start - getNextSendLogTime()");

		long ret = -1;

		//-- UUIDが取得できなければ終了 --//
		UUID uuid = UtilSystem.getUuid();
		// Without a UUID, -1 is returned and stored by onReadResult as the next send time.
		if(uuid == null) {
			DebugLog.debugLog("WiFiLogSendManager", "end1 - getNextSendLogTime() ");
			return ret;
		}

		//-- 初期化(UUIDから生成) --//
		long seed = uuid.hashCode();
		// Seeding from the UUID's hash makes the first nextInt the same on every call for a given
		// UUID, so the offset is fixed per UUID.
		Random random = new Random(seed);

		//-- 次回ログ送信時間算出 --//
		ret = (random.nextInt(10801) + 82800) * 1000L;
		// nextInt(10801) yields 0 to 10800, so 82800 to 93600 seconds (23 to 26 hours) is added to
		// the current time. For example, a draw of 3600 gives 86400 s, which adds 86,400,000 ms.
		ret = System.currentTimeMillis() + ret;

		DebugLog.infoLog("WiFiLogSendManager", "次回ログ送信可能時刻：" + UtilSystem.getReadableDateTime(ret));

		DebugLog.debugLog("WiFiLogSendManager", "end - getNextSendLogTime()");

		return ret;
	}
}
