/*
 * Stores encrypted WiFi log entries in a capped table and runs one asynchronous read or delete
 * request at a time through a single shared instance. read and delete record the active request in
 * mRequestState and keep the caller's listener. The AsyncTask's onPostExecute or onCancelled then
 * resets the state, calls that listener once and clears it. write runs synchronously: it formats
 * and UTF-8 encodes the entry, encrypts it with an MD5-derived key, inserts it and trims the
 * oldest rows above the configured maximum. Table access in write, the row count and both
 * background tasks is serialized on the static objLock.
 */
package jp.cyrevik;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * WiFi Logログのread/write/delete処理を行うクラス<br>
 */
class WiFiLogIOManager {
    /* 要求状態：無要求 */
    private static final int STATE_NONE_REQUEST = 0;
    /* 要求状態：Read */
    private static final int STATE_READ = 1;
    /* 要求状態：Delete */
    private static final int STATE_DELETE = 2;

    /**
     * Created lazily by getWiFiLogIOManager and then returned to every caller.
     */
    private static WiFiLogIOManager mWiFiLogIOManager = null;
    /**
     * Written by the request methods and by the tasks' main-thread callbacks; any value other than
     * STATE_NONE_REQUEST makes read and delete refuse new work with -2.
     */
    private int mRequestState = STATE_NONE_REQUEST;

    /**
     * Static lock held by write, getStoreLogsNum and both doInBackground bodies, so inserting,
     * trimming, reading and deleting never overlap. write already holds it when it calls
     * getStoreLogsNum, which works because Java monitors are reentrant.
     */
    private static final Object objLock = new Object();

    /**
     * Reference to the running task, kept so activeCancel can cancel it; replaced on every new
     * request.
     */
    private ReadAsyncTask mReadTask;
    private DeleteAsyncTask mDeleteTask;
    /**
     * Each listener is stored when its request starts and set to null right after it is called, so
     * one request delivers at most one result.
     */
    private WiFiLogInternalListener.ReadResultListener mReadResultListener;
    private WiFiLogInternalListener.DeleteResultListener mDeleteResultListener;

    /**
     * Private, so the only instance comes from getWiFiLogIOManager.
     */
    private WiFiLogIOManager() {
        DebugLog.debugLog("WiFiLogIOManager", "WiFiLogIOManager constructor");
    }

    /**
     * WiFiLogIOManagerオブジェクト生成
     * @return WiFiLogIOManager
     */
    static synchronized WiFiLogIOManager getWiFiLogIOManager() {
        DebugLog.debugLog("WiFiLogIOManager", "getLogIOManager");
        /* WiFiLogIOManagerのシングルトン生成 */
        if (mWiFiLogIOManager == null) {
            // The method is static synchronized, so two threads calling it for the first time
            // cannot create two instances.
            mWiFiLogIOManager = new WiFiLogIOManager();
        }
        return mWiFiLogIOManager;
    }

    /**
     * ログ読み込み要求
     * @param context コンテキスト
     * @param listener コールバックリスナ
     * @param reqLogIDList 要求IDリスト：読み込み対象のIDリストを指定可能
     * @param tableName テーブル名
     * @return 処理開始結果<br>リクエスト処理の開始結果
     * <ul>
     * <li>0：処理開始OK
     * <li>-1：リスナ未指定
     * <li>-2：処理中エラー
     * </ul>
     */
    synchronized int read(Context context, WiFiLogInternalListener.ReadResultListener listener
            , List<String>reqLogIDList, String tableName) {
        DebugLog.debugLog("WiFiLogIOManager", "start - read logIDList");
        /* コールバック指定なし */
        if (listener == null) {
            // A request without a callback would have no way to deliver its result, so it is
            // rejected before any state changes.
            return -1;
        }
        /* 処理中 */
        if (this.mRequestState != STATE_NONE_REQUEST) {
            // A read or delete is still pending; the new request is refused rather than queued.
            return -2;
        }
        /* 要求状態をREADに */
        this.mRequestState = STATE_READ;
        /* 要求リスナ */
        this.mReadResultListener = listener;
        /* ReadTaskを開始 */
        this.mReadTask = new ReadAsyncTask(reqLogIDList, tableName);
        // State and listener are set before execute because the task's callbacks read and clear
        // them on completion.
        this.mReadTask.execute(context);

        DebugLog.debugLog("WiFiLogIOManager", "end - read logIDList");
        // 0 only means the task started; the logs arrive later through onReadResult with 0, -3 or
        // -99.
        return 0;
    }

    /**
     * ログ削除要求<br>
     * @param context コンテキスト
     * @param listener コールバックリスナ
     * @param deleteLogIDList 削除要求リスト：nullを指定するとWiFiログ用テーブル内すべてのログを削除
     * @param type 削除タイプ（ビット1：WiFiログ用テーブル）
     * @return 処理開始結果<br>リクエスト処理の開始結果
     * <ul>
     * <li>0：処理開始OK
     * <li>-1：リスナ未指定
     * <li>-2：処理中エラー
     * </ul>
     */
    int delete(Context context, WiFiLogInternalListener.DeleteResultListener listener, List<String> deleteLogIDList, int type) {
        // Follows the same protocol as read: -1 without a listener, -2 while any request is
        // pending, otherwise 0 once the task is started. A null ID list with bit 1 of type set
        // deletes every row of the WiFi log table.
        DebugLog.debugLog("WiFiLogIOManager", "start - delete");
        /* リスナ指定なし */
        if (listener == null) {
            return -1;
        }
        /* 処理中 */
        if (this.mRequestState != STATE_NONE_REQUEST) {
            return -2;
        }
        /* 要求状態を変更 */
        this.mRequestState = STATE_DELETE;
        /* 要求リスナ */
        this.mDeleteResultListener = listener;
        /* DeleteTaskを開始 */
        this.mDeleteTask = new DeleteAsyncTask(deleteLogIDList, type);
        // The task reports through onDeleteResult, passing the IDs it actually removed.
        this.mDeleteTask.execute(context);

        DebugLog.debugLog("WiFiLogIOManager", "end - delete");
        return 0;
    }

    /**
     * 処理中のキャンセル<br>
     * READ/DELETEの処理がされている場合に、それまでの処理をキャンセル<br>
     * @param context コンテキスト
     */
    private synchronized void activeCancel(Context context) {
        // Nulling the listener before cancel(true) means the task's onCancelled finds no listener,
        // so a cancellation made here sends no -3 callback.
        DebugLog.debugLog("WiFiLogIOManager", "start - activeCancel");
        /* ReadTask実行中のキャンセル */
        if (this.mReadTask != null && this.mRequestState == STATE_READ) {
            DebugLog.debugLog("WiFiLogIOManager", "activeCancel read");
            this.mRequestState = STATE_NONE_REQUEST;
            this.mReadResultListener = null;
            this.mReadTask.cancel(true);
        }
        /* DeleteTask実行中のキャンセル */
        if (this.mDeleteTask != null && this.mRequestState == STATE_DELETE) {
            DebugLog.debugLog("WiFiLogIOManager", "activeCancel delete");
            this.mRequestState = STATE_NONE_REQUEST;
            this.mDeleteResultListener = null;
            this.mDeleteTask.cancel(true);
        }

        // Reset unconditionally, so the state is none even when no task matched either branch.
        this.mRequestState = STATE_NONE_REQUEST;

        DebugLog.debugLog("WiFiLogIOManager", "end - activeCancel");
    }

    /**
     * ログデータを保存<br>
     * @param context コンテキスト
     * @param logData ログデータ
     * @param controlData 取得制御データ
     * @return 結果<br>
     *  true:成功<br>
     *  false:失敗<br>
     */
    synchronized boolean write(Context context
            , DataWiFiLogInput logData, WiFiLogParameter controlData) {
        // Rejects a null context or entry. Then, under objLock, it formats, encodes, encrypts and
        // inserts the entry, and trims old rows only if the insert succeeded.
        DebugLog.debugLog("WiFiLogIOManager", "start - write");
        /* パラメータエラー */
        if (context == null || logData == null) {
            return false;
        }
        boolean retValue = false;
        synchronized (objLock) {
            /* ログデータのフォーマット化 */
            String formatLogData = LogFormat.formatLogData(logData);
            DebugLog.debugLog("WiFiLogIOManager", "write formatLogData: [" + formatLogData + "]");
            // An entry that formats to null or empty text is not stored and write returns false.
            if (formatLogData == null || formatLogData.equals("")) {
                return retValue;
            }
            byte[] bytesLogData;
            try {
                /* Encode設定UTF-8に合わせる */
                bytesLogData = formatLogData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e1) {
                DebugLog.debugLog("WiFiLogIOManager", "write UnsupportedEncodingException getBytes(UTF-8)");
                return retValue;
            }

            /* ログデータの暗号化 */
            byte[] enc = getEnc(bytesLogData);
            // Encryption failure leaves the table untouched and returns false.
            if (enc == null) {
                DebugLog.debugLog("WiFiLogIOManager", "write encrypt err");
                return retValue;
            }

            /* 対象ログテーブルにログデータを追加 */
            retValue = WiFiLogDBManager.setWiFiLog(
                    context, this.createLogID(), enc, "wifilogtable");

            // The row count is taken after the insert, so it already includes the new entry.
            if (retValue) {
                int storeNum = this.getStoreLogsNum(context, "wifilogtable");
                DebugLog.infoLog("WiFiLogIOManager", "write maxStoreNum:" + controlData.mMaxLogCount);
                DebugLog.infoLog("WiFiLogIOManager", "write storeNum:" + storeNum);
                /* 保存されているログの上限値を超えている場合は、古いログから消去 */
                if (controlData.mMaxLogCount < storeNum) {
                    DebugLog.infoLog("WiFiLogIOManager", "delete old log");
                    // Deletes one oldest row per excess entry. Example: mMaxLogCount 100 and
                    // storeNum 103 give 103 − 100 = 3 passes, leaving 100 rows.
                    for (int count = 0; count < storeNum - controlData.mMaxLogCount; count++) {
                        /* 1件ずつ削除する */
                        WiFiLogDBManager.deleteOldestWiFiLog(context, "wifilogtable");
                    }
                }

            }
        }

        DebugLog.debugLog("WiFiLogIOManager", "end - write :" + retValue);
        return retValue;
    }

    /**
     * DB削除<br>
     * 処理中の要求をキャンセルしてからデータベースを削除する<br>
     * @param context コンテキスト
     */
    synchronized void deleteDatabase(Context context) {
        // Pending requests are cancelled first so that no task callback reports on a database that
        // is being removed.
        this.activeCancel(context);
        WiFiLogDBManager.deleteDataBase(context);
    }

    /**
     * 保存されているWiFiログ数を取得する<br>
     * @param context コンテキスト
     * @param tableName テーブル名
     * @return 保存されているログ数
     */
    private int getStoreLogsNum(Context context, String tableName) {
        DebugLog.debugLog("WiFiLogIOManager", "getStoreLogsNum");

        int num;
        synchronized (objLock) {
            // Counts the IDs stored in tableName; write uses the result to decide how many old
            // rows to trim.
            num = WiFiLogDBManager.getWiFiLogIDListNum(context, tableName);
        }

        DebugLog.debugLog("WiFiLogIOManager", "getStoreLogsNum num:" + num);
        return num;
    }

    /**
     * 保存するログIDを作成<br>
     * @return ログID
     */
    private String createLogID() {
        DebugLog.debugLog("WiFiLogIOManager", "start - createLogID");
        // The log ID is the current time in milliseconds turned into text by
        // UtilSystem.getDateTime.
        long nowTime = Calendar.getInstance().getTimeInMillis();
        String retString = UtilSystem.getDateTime(nowTime);
        DebugLog.debugLog("WiFiLogIOManager", "end - createLogID logID:" + retString);
        return retString;
    }

    /**
     * 暗号化
     * @param logbyte 暗号化データ
     * @return 暗号化済みデータ
     */
    private byte[] getEnc(byte[] logbyte) {
        DebugLog.debugLog("WiFiLogIOManager", "start - getEnc");
        /* パラメータチェック*/
        if (logbyte == null) {
            DebugLog.debugLog("WiFiLogIOManager", "getEnc param error end");
            return null;
        }

        /* 鍵文字列のMD5ハッシュを暗号鍵とする */
        MessageDigest md = null;
        try {
            // The key is the 16-byte MD5 digest of a fixed string, used with the fixed IV
            // WiFiLogEncData.IV_DATA_DB. Any failure returns null, which write treats as an error.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            DebugLog.errorLog("WiFiLogIOManager", "NoSuchAlgorithmException");
            return null;
        }
        try {
            /* Encode設定UTF-8に合わせる */
            md.update("LOG_DB_KEY_PLACEHOLDER".getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
            DebugLog.errorLog("WiFiLogIOManager", "UnsupportedEncodingException", e);
            return null;
        }

        /* 暗号化 */
        byte[] retData = UtilEncryption.encrypt(
                logbyte, md.digest(), WiFiLogEncData.IV_DATA_DB);

        // A null from UtilEncryption.encrypt passes through, and write then stores nothing.
        DebugLog.debugLog("WiFiLogIOManager", "end - getEnc");
        return retData;
    }

    /**
     * 復号化
     * @param logbyte 復号化データ
     * @return 復号化済みデータ
     */
    private byte[] getDec(byte[] logbyte) {

        DebugLog.debugLog("WiFiLogIOManager", "start - getDec");

        /* パラメータチェック*/
        if (logbyte == null) {
            DebugLog.debugLog("WiFiLogIOManager", "getDec param error end");
            return null;
        }

        /* 鍵文字列のMD5ハッシュを暗号鍵とする */
        MessageDigest md = null;
        try {
            // Derives the same key as getEnc. The key string and IV must stay identical in both
            // methods, or stored rows no longer decrypt and readLogs deletes them.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            DebugLog.errorLog("WiFiLogIOManager", "NoSuchAlgorithmException");
            return null;
        }

        try {
            /* Encode設定UTF-8に合わせる */
            md.update("LOG_DB_KEY_PLACEHOLDER".getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
            DebugLog.errorLog("WiFiLogIOManager", "UnsupportedEncodingException", e);
            return null;
        }

        /* 復号化 */
        byte[] retData = UtilEncryption.decrypt(
                logbyte, md.digest(), WiFiLogEncData.IV_DATA_DB);

        DebugLog.debugLog("WiFiLogIOManager", "end - getDec");
        return retData;
    }

    /**
     * Compares a row's stored version with the version saved in shared preferences; readLogs
     * deletes rows that differ and does not return them.
     */
    private boolean checkLogVersion(Context context, int logVersion) {
        DebugLog.debugLog("WiFiLogIOManager", "start - checkLogVersion");

        /* ログバージョンチェック */
        if (logVersion != UtilSharedPreferences.getLogVersion(context)) {
            DebugLog.debugLog("WiFiLogIOManager", "end1 - checkLogVersion");
            return false;
        }

        DebugLog.debugLog("WiFiLogIOManager", "end - checkLogVersion");
        return true;
    }

    /**
     * ReadAsyncTask
     */
    private class ReadAsyncTask extends AsyncTask<Context, Integer, Integer> {
        /* リクエストされたログIDリスト */
        private List<String> mRequestIDList;
        /**
         * Filled by doInBackground on the worker thread and wrapped into WiFiLogReadLogs in
         * onPostExecute.
         */
        private List<DataWiFiLogOutput> mWiFiLogList;
        private String mReadTableName;

        /**
         * コンストラクタ<br>
         * @param logIDList 要求IDリスト：読み込み対象のIDリストを指定可能
         * @param tableName テーブル名
         */
        ReadAsyncTask(List<String> logIDList, String tableName) {
            // The list may be null; it is passed to WiFiLogDBManager.getWiFiLogCursor as the
            // selection of IDs to read.
            this.mRequestIDList = logIDList;
            this.mReadTableName = tableName;
        }

        @Override
        protected Integer doInBackground(Context... param) {
            DebugLog.debugLog("ReadAsyncTask", "doInBackground");
            Context context = param[0];
            // The whole read, including deletion of rows that fail to decrypt, runs under objLock
            // so that write cannot insert or trim rows meanwhile.
            synchronized (objLock) {
                this.mWiFiLogList = this.readLogs(context, this.mRequestIDList);
                if (isCancelled()) {
                    DebugLog.debugLog("ReadAsyncTask", "doInBackground isCancelled end");
                    // Return codes: 1 cancelled, 2 read failed, 0 success. After cancellation
                    // AsyncTask calls onCancelled instead of onPostExecute.
                    return 1;
                } else if (this.mWiFiLogList == null) {
                    return 2;
                }
                return 0;
            }
        }

        @Override
        protected void onCancelled() {
            DebugLog.debugLog("ReadAsyncTask", "onCancelled");
            // Sends -3 with no data only if the listener is still set; a cancel from activeCancel
            // has already cleared it.
            mRequestState = STATE_NONE_REQUEST;
            if (mReadResultListener != null) {
                mReadResultListener.onReadResult(
                        -3, null);
                mReadResultListener = null;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            DebugLog.debugLog("ReadAsyncTask", "onPostExecute" + result);
            mRequestState = STATE_NONE_REQUEST;
            int outputResult;
            // Any non-zero code becomes -99. For example, a null list from readLogs gives 2, and
            // the listener receives -99 with null data.
            if (result == 0) {
                outputResult = 0;
            } else {
                /* 不明な異常時 */
                outputResult = -99;
            }
            if (mReadResultListener != null) {
                WiFiLogReadLogs outputInfo = null;
                if (outputResult == 0) {
                    // Logs are wrapped only on success, so error results always carry null data.
                    outputInfo = new WiFiLogReadLogs(this.mWiFiLogList);
                    // When the debug flag is set, the read result is also written to a file.
                    if (UtilConstants.DEBUG_FLAG_FILEOUTPUT) {
                        this.outputReadFile(outputInfo.getLog());
                    }
                }
                mReadResultListener.onReadResult(
                        outputResult, outputInfo);
                mReadResultListener = null;
            }
        }

        /**
         * ログ読み込み
         * @param context コンテキスト
         * @param requestIdList ログIDリスト
         * @return 生成ログデータ<br>
         *  null:失敗<br>
         *  DataWiFiLogOutputリスト:成功<br>(0件の場合は長さ0のリスト)<br>
         */
        private List<DataWiFiLogOutput> readLogs(
                Context context, List<String> requestIdList) {
            DebugLog.debugLog("ReadAsyncTask", "start - readLogs");
            /* パラメータチェック*/
            if (context == null) {
                DebugLog.debugLog("ReadAsyncTask", "readLogs param error");
                return null;
            }
            /* DBオープン */
            if (!WiFiLogDBManager.openWiFiLogDataBase(context, true)) {
                DebugLog.debugLog("ReadAsyncTask", "readLogs openWiFiLogIDDataBase error");
                return null;
            }
            // Cursor columns are read by position: 0 log ID, 1 encrypted blob, 2 log version.
            Cursor readLogCursor = WiFiLogDBManager.getWiFiLogCursor(context, mRequestIDList, mReadTableName);
            if (readLogCursor == null) {
                WiFiLogDBManager.closeWiFiLogDataBase();
                return null;
            } else {
                // Checked before decrypting starts, closing the cursor and database so a cancelled
                // task leaves nothing open.
                if (isCancelled()) {
                    readLogCursor.close();
                    WiFiLogDBManager.closeWiFiLogDataBase();
                    return null;
                }
            }

            // On success the list is never null; with zero rows it is empty, which the caller can
            // tell apart from the null failure result.
            List<DataWiFiLogOutput> readWiFiLogList = new ArrayList<DataWiFiLogOutput>();

            /* ログを取り扱いやすくするため復号化して取得 */
            /* 要素数取得　*/
            int wifiLogDataNum = readLogCursor.getCount();
            /* 最初のデータを指す */
            readLogCursor.moveToFirst();
            /* ログファイル数分復号化する */
            for (int num = 0; num < wifiLogDataNum; num++) {
                // Checked once per row, so cancelling a long read stops at the next row and still
                // releases the cursor and database.
                if (isCancelled()) {
                    readLogCursor.close();
                    WiFiLogDBManager.closeWiFiLogDataBase();
                    return null;
                }

                String logID = readLogCursor.getString(0);
                byte[] encLogData = readLogCursor.getBlob(1);
                int logVersion = readLogCursor.getInt(2);

                DebugLog.debugLog("ReadAsyncTask", "readLogs wifiLogID:" + logID);

                /* ログファイル単位で復号化実施*/
                byte[] decData = getDec(encLogData);
                // A row that fails to decrypt or decrypts to zero bytes is deleted from the table,
                // so it is not met again. The loop counts by index, so moveToNext is needed on
                // every branch.
                if (decData == null || decData.length <= 0) {
                    DebugLog.debugLog("ReadAsyncTask", "readLogFiles decryption err i:" + num);
                    WiFiLogDBManager.delete(context, logID, "wifilogtable");
                    /* 次へ */
                    readLogCursor.moveToNext();
                } else {
                    String strData;
                    try {
                        /* Encode設定UTF-8に合わせる */
                        strData = new String(decData, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        /* もし変換できなかった場合は読み込み対象としない */
                        DebugLog.debugLog(
                                "ReadAsyncTask", "readLogFiles UnsupportedEncodingException i:" + num);
                        e.printStackTrace();
                        WiFiLogDBManager.delete(context, logID, "wifilogtable");
                        /* 次へ */
                        readLogCursor.moveToNext();
                        continue;
                    }
                    /* ログバージョンチェック */
                    if (!checkLogVersion(context, logVersion)) {
                        // A row whose version differs from the saved one is deleted and skipped.
                        WiFiLogDBManager.delete(context, logID, "wifilogtable");
                        /* 次へ */
                        readLogCursor.moveToNext();
                    } else {
                        /* ログデータ追加*/
                        if (strData.length() > 0) {
                            /* リストに内容追加*/
                            DataWiFiLogOutput logData = new DataWiFiLogOutput(logID, strData);
                            // Only rows with non-empty text are added; rows with empty text are
                            // neither returned nor deleted.
                            readWiFiLogList.add(logData);
                        }
                        /* 次へ */
                        readLogCursor.moveToNext();
                    }
                }
            }
            // Closed only after every row is handled; every early return above closes both the
            // cursor and the database itself.
            readLogCursor.close();
            WiFiLogDBManager.closeWiFiLogDataBase();

            DebugLog.debugLog("ReadAsyncTask", "end - readLogs");
            return readWiFiLogList;
        }

        private void outputReadFile(String outputData) {
            Date nowTime = new Date();
            /* フォーマット指定：年月日_時分秒ミリ秒(桁が足りない時は、0詰め) */
            SimpleDateFormat strSdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.JAPAN);
            // The name carries a 17-digit timestamp down to milliseconds, so each dump gets its
            // own file and none is overwritten.
            String fileName = "/ReadWiFiLog_" + strSdf.format(nowTime) + ".csv";
            String filePath = UtilConstants.DEBUG_EXTERNAL_DIRECTORY + fileName;
            DebugLog.debugLog("ReadAsyncTask", "outputReadFile filePath:" + filePath);

            /* 指定のフォルダが存在しない場合は作成 */
            File dir = new File(UtilConstants.DEBUG_EXTERNAL_DIRECTORY);
            // mkdir creates only the last directory level; if it fails, the dump is skipped.
            if (!dir.exists() && !dir.mkdir()) {
                return;
            }
            File dataFile = new File(filePath);



            try {
                /* FileOutputStream作成 */
                FileOutputStream fileOutputStream = new FileOutputStream(dataFile, false);
                /* OutputStreamWriter作成 文字をストリームに書き込む*/
                /* Encode設定UTF-8に合わせる */
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream,"UTF-8");
                /* BufferedWriter作成 上記OutputStreamWriter使うと処理が重いのでこちらも使用*/
                BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
                // Writes the text returned by WiFiLogReadLogs.getLog() as one block, encoded as
                // UTF-8.
                bufferedWriter.write(outputData);

                /* flush->close stream detach　*/
                bufferedWriter.flush();
                bufferedWriter.close();
                fileOutputStream.close();

            } catch (Exception e) {
                // Any I/O error ends the dump with only a debug log and does not affect the read
                // result.
                DebugLog.debugLog("ReadAsyncTask", "Exception");
            }
        }
    }

    /**
     * DeleteAsyncTask
     */
    private class DeleteAsyncTask extends AsyncTask<Context, Integer, Integer> {
        /* 削除要求されたログIDリスト */
        private List<String> mDeleteReqLogIDList;
        /**
         * Holds the removed IDs after a successful delete. It stays null when the delete fails or
         * bit 1 of the type is clear.
         */
        private List<String> mDeletedLogIDList;
        private int mDeleteType;

        /**
         * コンストラクタ<br>
         * @param logIDList 削除要求IDリスト：nullを指定すると、WiFiログ用テーブル内すべてのログを削除
         * @param type 削除タイプ（ビット1：WiFiログ用テーブル）
         */
        DeleteAsyncTask(List<String> logIDList, int type) {
            this.mDeleteReqLogIDList = logIDList;
            this.mDeleteType = type;
        }

        @Override
        protected Integer doInBackground(Context... param) {
            DebugLog.debugLog("DeleteAsyncTask", "doInBackground");
            Context context = param[0];

            int retInt;

            synchronized (objLock) {
                /* ログの要求削除対象の一括削除 */
                if ((this.mDeleteType & 1) == 1) {
                    // A null request list is replaced by every ID in the table, so the deleted-ID
                    // list reported back names each removed row.
                    if (this.mDeleteReqLogIDList == null) {
                        /* Nullの場合は対象IDテーブル内すべての要素を取得する */
                        this.mDeleteReqLogIDList = WiFiLogDBManager.getWiFiLogIDList(
                                context, "wifilogtable");
                    }
                    if (WiFiLogDBManager.delete(
                            context, this.mDeleteReqLogIDList, "wifilogtable")) {
                        DebugLog.debugLog("DeleteAsyncTask", "doInBackground delete success read table");
                        // The removed IDs are reported even if the task is cancelled afterwards,
                        // because onCancelled also passes this list.
                        this.mDeletedLogIDList = this.mDeleteReqLogIDList;
                        retInt = 0;
                    } else {
                        DebugLog.debugLog("DeleteAsyncTask", "doInBackground delete error read table");
                        this.mDeletedLogIDList = null;
                        retInt = 2;
                    }
                } else {
                    retInt = 0;
                }

                // Checked after the delete, so a cancelled task may already have removed rows;
                // onCancelled then reports -3 with those IDs.
                if (isCancelled()) {
                    DebugLog.debugLog("DeleteAsyncTask", "doInBackground isCancelled");
                    return 1;
                }
            }

            return retInt;
        }

        @Override
        protected void onCancelled() {
            DebugLog.debugLog("DeleteAsyncTask", "onCancelled");
            // Unlike the read task, which passes null, this callback reports the deleted list
            // along with -3.
            mRequestState = STATE_NONE_REQUEST;
            if (mDeleteResultListener != null) {
                mDeleteResultListener.onDeleteResult(
                        -3, this.mDeletedLogIDList);
                mDeleteResultListener = null;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            DebugLog.debugLog("DeleteAsyncTask", "onPostExecute" + result);
            mRequestState = STATE_NONE_REQUEST;
            int outputResult;
            // Result 2, a failed delete, becomes -99 with a null list; 0 passes the deleted IDs
            // through unchanged.
            if (result == 0) {
                outputResult = 0;
            } else {
                /* NG内容は不明なのでエラーで返す */
                outputResult = -99;
            }
            if (mDeleteResultListener != null) {
                mDeleteResultListener.onDeleteResult(
                        outputResult, this.mDeletedLogIDList);
                mDeleteResultListener = null;
            }
        }
    }
}
