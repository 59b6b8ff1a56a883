/*
 * Downloads a file over HTTPS on an AsyncTask worker thread, authenticating with a client
 * certificate, and reports the outcome with timing and traffic figures to a listener. The owner
 * constructs the object, registers a listener with setResultListener, calls execute, and may call
 * cancel. On the worker thread, doInBackground builds an SSLContext from a PKCS12 keystore
 * supplied by UtilModel. download then fetches the URL from UtilModel, reads the body, and stores
 * its size, duration and traffic deltas in task fields. onPostExecute turns the raw outcome into a
 * compact result code and hands it, with those figures, to the listener.
 */
package jp.cyrevik;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Each instance wraps a single DownloadFileTask, and an AsyncTask can be executed only once, so
 * each object performs at most one download.
 */
class WiFiLogDownload {

    /**
     * Created in the constructor, so execute and cancel can rely on it being non-null once
     * construction succeeds.
     */
    private DownloadFileTask mTask = null;

    WiFiLogDownload(
            Context context
    ) {
        DebugLog.debugLog("WiFiLogDownload", "start - WiFiLogDownload(Context)");

        if (null == context) {
            DebugLog.errorLog("WiFiLogDownload", "end1 - WiFiLogDownload(Context)");
            throw new IllegalArgumentException("Null is context.");
        }

        // Looper.prepare throws a RuntimeException if the calling thread already has a Looper, so
        // the constructor can run only on a thread that has none.
        Looper.prepare();
        mTask = new DownloadFileTask();

        DebugLog.debugLog("WiFiLogDownload", "end2 - WiFiLogDownload(Context)");
    }

    void execute() {
        DebugLog.debugLog("WiFiLogDownload", "start - execute(String)");
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them. A second call on the same object throws IllegalStateException, because the
        // task has already been started.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        DebugLog.debugLog("WiFiLogDownload", "end2 - execute(String)");
    }

    void cancel() {
        DebugLog.debugLog("WiFiLogDownload", "start - cancel");
        // Passing true interrupts the worker thread if it is running. Once cancelled, AsyncTask
        // runs onCancelled instead of onPostExecute, so the listener receives no result.
        mTask.cancel(true);
        DebugLog.debugLog("WiFiLogDownload", "end2 - cancel");
    }

    interface OnResultListener {
        /**
         * result is the converted code from onPostExecute. downloadTime is in milliseconds, and
         * the three sizes are in bytes. Any figure the download did not reach stays at zero.
         */
        void onDownloaded(int result, long downloadTime, long rxDataSize, long txDataSize, long downloadSize);
    }

    // 転送ファイルレスポンスコード
    private static enum HTTPS_RESPONSE_VALUE {
        /**
         * Statuses 400 to 415 become code minus 390, giving 10 to 25, and 500 to 505 become code
         * minus 450, giving 50 to 55. For example, 413 gives 23 and 503 gives 53. The codes 3 and
         * -1, which onPostExecute also emits, are not members.
         */
        HTTP_OK(0),
        HTTP_BAD_REQUEST(10),
        HTTP_UNAUTHORIZED(11),
        HTTP_PAYMENT_REQUIRED(12),
        HTTP_FORBIDDEN(13),
        HTTP_NOT_FOUND(14),
        HTTP_BAD_METHOD(15),
        HTTP_NOT_ACCEPTABLE(16),
        HTTP_PROXY_AUTH(17),
        HTTP_CLIENT_TIMEOUT(18),
        HTTP_CONFLICT(19),
        HTTP_GONE(20),
        HTTP_LENGTH_REQUIRED(21),
        HTTP_PRECON_FAILED(22),
        HTTP_ENTITY_TOO_LARGE(23),
        HTTP_REQ_TOO_LONG(24),
        HTTP_UNSUPPORTED_TYPE(25),
        HTTP_INTERNAL_ERROR(50),
        HTTP_NOT_IMPLEMENTED(51),
        HTTP_BAD_GATEWAY(52),
        HTTP_UNAVAILABLE(53),
        HTTP_GATEWAY_TIMEOUT(54),
        HTTP_VERSION(55);

        private final int mNumber;


        HTTPS_RESPONSE_VALUE(int number) {
            this.mNumber = number;
        }

        int number() {
            return mNumber;
        }
    }
    /**
     * This is 0, the result the listener receives when the server answered 200 and the body was
     * read.
     */
    static final int CONTENTS_DL_OK = HTTPS_RESPONSE_VALUE.HTTP_OK.number();

    /**
     * Its long fields are written in doInBackground and read in onPostExecute. AsyncTask makes
     * those worker-thread writes visible to onPostExecute.
     */
    private class DownloadFileTask extends AsyncTask<String, Void, Integer> {
        /**
         * Set only at the end of a fully read 200 response, measured from the first body read
         * until after the connection is closed.
         */
        private long mDownloadTime = 0;
        private long mRxDataSize = 0;
        private long mTxDataSize = 0;
        /**
         * Added to during the read loop, so a read that fails partway leaves the partial byte
         * count here.
         */
        private long mDownloadSize = 0;

        /**
         * Built separately for each task through an instance initializer. Keys are HTTP status
         * codes and values are the enum numbers; any status absent from the table makes get return
         * null.
         */
        private final Map<Integer, Integer> RESPONSE = new HashMap<Integer, Integer>(){
            {
                put(HttpURLConnection.HTTP_OK, HTTPS_RESPONSE_VALUE.HTTP_OK.number());
                put(HttpURLConnection.HTTP_BAD_REQUEST, HTTPS_RESPONSE_VALUE.HTTP_BAD_REQUEST.number());
                put(HttpURLConnection.HTTP_UNAUTHORIZED, HTTPS_RESPONSE_VALUE.HTTP_UNAUTHORIZED.number());
                put(HttpURLConnection.HTTP_PAYMENT_REQUIRED, HTTPS_RESPONSE_VALUE.HTTP_PAYMENT_REQUIRED.number());
                put(HttpURLConnection.HTTP_FORBIDDEN, HTTPS_RESPONSE_VALUE.HTTP_FORBIDDEN.number());
                put(HttpURLConnection.HTTP_NOT_FOUND, HTTPS_RESPONSE_VALUE.HTTP_NOT_FOUND.number());
                put(HttpURLConnection.HTTP_BAD_METHOD, HTTPS_RESPONSE_VALUE.HTTP_BAD_METHOD.number());
                put(HttpURLConnection.HTTP_NOT_ACCEPTABLE, HTTPS_RESPONSE_VALUE.HTTP_NOT_ACCEPTABLE.number());
                put(HttpURLConnection.HTTP_PROXY_AUTH, HTTPS_RESPONSE_VALUE.HTTP_PROXY_AUTH.number());
                put(HttpURLConnection.HTTP_CLIENT_TIMEOUT, HTTPS_RESPONSE_VALUE.HTTP_CLIENT_TIMEOUT.number());
                put(HttpURLConnection.HTTP_CONFLICT, HTTPS_RESPONSE_VALUE.HTTP_CONFLICT.number());
                put(HttpURLConnection.HTTP_GONE, HTTPS_RESPONSE_VALUE.HTTP_GONE.number());
                put(HttpURLConnection.HTTP_LENGTH_REQUIRED, HTTPS_RESPONSE_VALUE.HTTP_LENGTH_REQUIRED.number());
                put(HttpURLConnection.HTTP_PRECON_FAILED, HTTPS_RESPONSE_VALUE.HTTP_PRECON_FAILED.number());
                put(HttpURLConnection.HTTP_ENTITY_TOO_LARGE, HTTPS_RESPONSE_VALUE.HTTP_ENTITY_TOO_LARGE.number());
                put(HttpURLConnection.HTTP_REQ_TOO_LONG, HTTPS_RESPONSE_VALUE.HTTP_REQ_TOO_LONG.number());
                put(HttpURLConnection.HTTP_UNSUPPORTED_TYPE, HTTPS_RESPONSE_VALUE.HTTP_UNSUPPORTED_TYPE.number());
                put(HttpURLConnection.HTTP_INTERNAL_ERROR, HTTPS_RESPONSE_VALUE.HTTP_INTERNAL_ERROR.number());
                put(HttpURLConnection.HTTP_NOT_IMPLEMENTED, HTTPS_RESPONSE_VALUE.HTTP_NOT_IMPLEMENTED.number());
                put(HttpURLConnection.HTTP_BAD_GATEWAY, HTTPS_RESPONSE_VALUE.HTTP_BAD_GATEWAY.number());
                put(HttpURLConnection.HTTP_UNAVAILABLE, HTTPS_RESPONSE_VALUE.HTTP_UNAVAILABLE.number());
                put(HttpURLConnection.HTTP_GATEWAY_TIMEOUT, HTTPS_RESPONSE_VALUE.HTTP_GATEWAY_TIMEOUT.number());
                put(HttpURLConnection.HTTP_VERSION, HTTPS_RESPONSE_VALUE.HTTP_VERSION.number());
            }
        };

        @Override
        protected Integer doInBackground(String... params) {
            int retVal;

            DebugLog.debugLog("WiFiLogDownload", "start - DownloadFileTask::doInBAckground(String...)");
            DebugLog.infoLog("WiFiLogDownload", "ファイルダウンロード開始");

            // The context is built before any network access, so a keystore or password problem
            // never opens a connection.
            SSLContext context = createSSLContext();
            if (null == context) {
                retVal = -1;
                DebugLog.infoLog("WiFiLogDownload", "doInBackground retVal : " + retVal);
                DebugLog.errorLog("WiFiLogDownload", "end1 - DownloadFileTask::doInBAckground(String...)");
                return retVal;
            }

            retVal = download(context);

            DebugLog.infoLog("WiFiLogDownload", "doInBackground retVal : " + retVal);
            DebugLog.debugLog("WiFiLogDownload", "end2 - DownloadFileTask::doInBAckground(String...)");

            return retVal;
        }

        @Override
        protected void onPostExecute(Integer result) {
            DebugLog.debugLog("WiFiLogDownload", "start - DownloadFileTask::onPostExecute(String)");
            DebugLog.infoLog("WiFiLogDownload", "---------- onPostExecute result : " + result);

            // With no listener registered, the result is computed for nothing and only logged.
            if (null != mResultListener) {
                Integer ret;

                // Result codes passed to the listener: -1 for setup or URL failures;
                // -2 (an I/O error while connecting or reading) becomes 3; an HTTP status is
                // mapped through RESPONSE, so 200 gives 0 and 404 gives 14. Any status not in the
                // table, such as 302, also becomes 3.
                if (-1 == result) {
                    ret = -1;
                } else if (-2 == result) {
                    // 失敗
                    ret = 3;
                } else {
                    ret = RESPONSE.get(result);
                    if (null == ret) {
                        ret = 3;
                    }
                }
                DebugLog.infoLog("WiFiLogDownload", "---------- onPostExecute ret(convert) : " + ret);

                // The listener is notified only if the task was not cancelled.
                if (!isCancelled()) {
                    mResultListener.onDownloaded(ret, mDownloadTime, mRxDataSize, mTxDataSize, mDownloadSize);
                } else {
                    DebugLog.infoLog("WiFiLogDownload", "Canceld onPostExecute(String)");
                }
            }

            DebugLog.debugLog("WiFiLogDownload", "end1 - DownloadFileTask::onPostExecute(String)");
        }

        @Override
        protected void onCancelled() {
            DebugLog.debugLog("WiFiLogDownload", "start - DownloadFileTask::onCancelled()");
            DebugLog.debugLog("WiFiLogDownload", "end1 - DownloadFileTask::onCancelled()");
        }

        /**
         * Loads a PKCS12 keystore from UtilModel and uses it twice: once as the client key
         * material, and again inside MyX509TrustManager as extra trust anchors. Any failure along
         * the way returns null, which doInBackground reports as -1.
         */
        private SSLContext createSSLContext() {
            DebugLog.debugLog("WiFiLogDownload", "start - DownloadFileTask::createSSLContext()");

            String pass = UtilModel.getDecFileDLAuthPassword();
            if (null == pass) {
                DebugLog.errorLog("WiFiLogDownload", "end1 - DownloadFileTask::createSSLContext()");
                return null;
            }

            // The same password opens the keystore and, at the factory.init call below, recovers
            // its private key.
            char[] password = pass.toCharArray();

            KeyStore keyStoreAuth;
            try {
                keyStoreAuth = KeyStore.getInstance("PKCS12");
            } catch (KeyStoreException e) {
                DebugLog.exceptionInformation("WiFiLogDownload", e);
                DebugLog.errorLog("WiFiLogDownload", "end2 - DownloadFileTask::createSSLContext()");
                return null;
            }

            InputStream keyAuth = UtilModel.getDecFileDLAuth();
            if (null == keyAuth) {
                DebugLog.debugLog("WiFiLogDownload", "end3 - DownloadFileTask::createSSLContext()");
                return null;
            }

            try {
                // KeyStore.load reports a wrong password or an unreadable stream as IOException.
                // That branch below also returns null.
                keyStoreAuth.load(keyAuth, password);
            } catch (NoSuchAlgorithmException e) {
                DebugLog.exceptionInformation("WiFiLogDownload", e);
                DebugLog.errorLog("WiFiLogDownload", "end4 - DownloadFileTask::createSSLContext()");
                return null;
            } catch (CertificateException e) {
                DebugLog.exceptionInformation("WiFiLogDownload", e);
                DebugLog.errorLog("WiFiLogDownload", "end5 - DownloadFileTask::createSSLContext()");
                return null;
            } catch (IOException e) {
                return null;
            }

            KeyManagerFactory factory;
            try {
                factory = KeyManagerFactory.getInstance("X509");
            } catch (NoSuchAlgorithmException e) {
                DebugLog.exceptionInformation("WiFiLogDownload", e);
                DebugLog.errorLog("WiFiLogDownload", "end6 - DownloadFileTask::createSSLContext()");
                return null;
            }

            try {
                // Every private key in the store must be protected by the store password, or init
                // throws UnrecoverableKeyException.
                factory.init(keyStoreAuth, password);
            } catch (UnrecoverableKeyException e) {
                DebugLog.exceptionInformation("WiFiLogDownload", e);
                DebugLog.errorLog("WiFiLogDownload", "end7 - DownloadFileTask::createSSLContext()");
                return null;
            } catch (KeyStoreException e) {
                DebugLog.exceptionInformation("WiFiLogDownload", e);
                DebugLog.errorLog("WiFiLogDownload", "end8 - DownloadFileTask::createSSLContext()");
                return null;
            } catch (NoSuchAlgorithmException e) {
                DebugLog.exceptionInformation("WiFiLogDownload", e);
                DebugLog.errorLog("WiFiLogDownload", "end9 - DownloadFileTask::createSSLContext()");
                return null;
            }

            SSLContext context;
            try {
                context = SSLContext.getInstance("SSL");
            } catch (NoSuchAlgorithmException e) {
                DebugLog.exceptionInformation("WiFiLogDownload", e);
                DebugLog.errorLog("WiFiLogDownload", "end10 - DownloadFileTask::createSSLContext()");
                return null;
            }

            try {
                // The password and a second stream are fetched again for the trust manager,
                // because the first stream has already been read by load.
                String pass2 = UtilModel.getDecFileDLAuthPassword();
                if (null == pass2) {
                    DebugLog.errorLog("WiFiLogDownload", "end11 - DownloadFileTask::createSSLContext()");
                    return null;
                }

                context.init(
                        factory.getKeyManagers(),
                        new X509TrustManager[]{
                                new MyX509TrustManager(
                                        UtilModel.getDecFileDLAuth(),
                                        pass2.toCharArray())
                        },
                        new SecureRandom());
            } catch (KeyManagementException e) {
                DebugLog.exceptionInformation("WiFiLogDownload", e);
                DebugLog.errorLog("WiFiLogDownload", "end12 - DownloadFileTask::createSSLContext()");
                return null;
            } catch(Exception e) {
                DebugLog.exceptionInformation("WiFiLogDownload", e);
                DebugLog.errorLog("WiFiLogDownload", "end13 - DownloadFileTask::createSSLContext()");
                return null;
            }

            DebugLog.debugLog("WiFiLogDownload", "end14 - DownloadFileTask::createSSLContext()");

            return context;
        }

        /**
         * Returns -1 for a missing or malformed URL or connection setup failure, -2 for an I/O
         * error while requesting or reading, and otherwise the HTTP status code.
         */
        private int download(SSLContext context) {
            DebugLog.debugLog("WiFiLogDownload", "start - DownloadFileTask::download(SSLContext)");

            // Counters are reset first, so every exit that skips the final measurement leaves
            // zeros, except for a partial mDownloadSize.
            mDownloadTime = 0;
            mRxDataSize = 0;
            mTxDataSize = 0;
            mDownloadSize = 0;

            URL url;
            try {
                String urlStr = UtilModel.getDecFileDLUrl();
                if (null == urlStr) {
                    DebugLog.debugLog("WiFiLogDownload", "end1 - DownloadFileTask::download(SSLContext)");
                    return -1;
                }
                url = new URL(urlStr);
            } catch (MalformedURLException e) {
                DebugLog.exceptionInformation("WiFiLogDownload", e);
                DebugLog.errorLog("WiFiLogDownload", "end2 - DownloadFileTask::download(SSLContext)");
                return -1;
            }

            HttpsURLConnection connection;
            try {
                // The URL must use https, because the result of openConnection is cast to
                // HttpsURLConnection.
                connection = (HttpsURLConnection) url.openConnection();
                // コンテキストを設定してファイルダウンロードを行います
                connection.setSSLSocketFactory(context.getSocketFactory());
            } catch (IOException e) {
                DebugLog.exceptionInformation("WiFiLogDownload", e);
                DebugLog.errorLog("WiFiLogDownload", "end3 - DownloadFileTask::download(SSLContext)");
                return -1;
            }

            try {
                connection.setRequestMethod("GET");
            } catch (ProtocolException e) {
                connection.disconnect();
                DebugLog.exceptionInformation("WiFiLogDownload", e);
                DebugLog.errorLog("WiFiLogDownload", "end4 - DownloadFileTask::download(SSLContext)");
                return -1;
            }

            // The connect and read timeouts are 10 and 20 seconds, which bound how long a stalled
            // server can hold the worker thread.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(20 * 1000);
            // Asks the server to close the connection after this response instead of keeping it
            // open for reuse.
            connection.setRequestProperty("Connection", "close");

            InputStream inputStream = null;

            int responseCode;
            try {
                // getResponseCode sends the request and performs the TLS handshake, where the
                // trust manager runs. A rejected certificate or a timeout surfaces here as
                // IOException, returns -2, and the listener receives 3.
                responseCode = connection.getResponseCode();
                // Only a 200 response opens the body stream. Any other status leaves inputStream
                // null, and the method then returns that status at the null-stream branch, so
                // onPostExecute maps it through RESPONSE.
                if (HttpURLConnection.HTTP_OK == responseCode) {
                    inputStream = connection.getInputStream();
                } else {
                    DebugLog.infoLog("WiFiLogDownload", "Response code : " + responseCode);
                }
            } catch (IOException e) {
                connection.disconnect();
                DebugLog.exceptionInformation("WiFiLogDownload", e);
                DebugLog.errorLog("WiFiLogDownload", "end5 - DownloadFileTask::download(SSLContext)");
                return -2;
            }


            // A 10 KiB buffer; only the count returned by each read is used, not the bytes
            // themselves.
            byte[] data = new byte[1024 * 10];

            // Timing starts after the response headers arrive, so connection and handshake time
            // are excluded from mDownloadTime.
            long startTime = System.currentTimeMillis();
            // TrafficStats totals cover the whole device, so the deltas include any other traffic
            // in the same window. On a device that lacks the counters, both readings are the
            // unsupported value and the delta is 0.
            long startRxBytes = TrafficStats.getTotalRxBytes();
            long startTxBytes = TrafficStats.getTotalTxBytes();

            try {
                if (null != inputStream) {
                    int read;
                    // read returns -1 only at end of stream, so mDownloadSize ends equal to the
                    // body length. For example, a 25,000-byte body sums to 25,000 however the
                    // reads split it.
                    while (-1 != (read = inputStream.read(data))) {
                        mDownloadSize += read;
                    }
                    DebugLog.infoLog("WiFiLogDownload",
                            "contents size(complete) : " + Long.toString(mDownloadSize));

                    long downloadTime = System.currentTimeMillis() - startTime;
                    DebugLog.infoLog("WiFiLogDownload",
                            "download time(complete) : " + Long.toString(downloadTime));
                } else {
                    DebugLog.errorLog("WiFiLogDownload", "end6 - DownloadFileTask::download(SSLContext)");
                    // Returning from inside try still runs the finally block, so the connection is
                    // disconnected and the statistics stay at zero.
                    return responseCode;
                }
            } catch (IOException e) {
                DebugLog.exceptionInformation("WiFiLogDownload", e);
                DebugLog.errorLog("WiFiLogDownload", "end7 - DownloadFileTask::download(SSLContext)");
                // A mid-body failure returns -2, and onPostExecute reports it as 3 along with the
                // partial mDownloadSize.
                return -2;
            } finally {
                // ストリームとコネクションを閉じる
                try {
                    if (null != inputStream) {
                        inputStream.close();
                    }

                    // Every exit after the response code is read passes through here, so the
                    // connection is always disconnected. An IOException from close is logged, and
                    // the method still goes on to measure and return 200.
                    connection.disconnect();
                } catch (IOException e) {
                    DebugLog.exceptionInformation("WiFiLogDownload", e);
                    DebugLog.errorLog("WiFiLogDownload", "end8 - DownloadFileTask::download(SSLContext)");
                }
            }

            // The end readings are taken after close and disconnect, so teardown time and traffic
            // are included.
            long endTime = System.currentTimeMillis();
            long endRxBytes = TrafficStats.getTotalRxBytes();
            long endTxBytes = TrafficStats.getTotalTxBytes();

            // For example, a start of 1,000 ms and an end of 3,500 ms give 2,500. The logged
            // downloadTime above stops before close, so it can be smaller.
            mDownloadTime = endTime - startTime;
            mRxDataSize = endRxBytes - startRxBytes;
            mTxDataSize = endTxBytes - startTxBytes;

            DebugLog.debugLog("WiFiLogDownload", "end9 - DownloadFileTask::download(SSLContext)");

            return responseCode;
        }
    }


    /**
     * Read in onPostExecute; it is null until setResultListener supplies a value.
     */
    private OnResultListener mResultListener;

    void setResultListener(OnResultListener listener) {
        DebugLog.debugLog("WiFiLogDownload", "start - setResultListener(OnResultListener)");
        // Only the first non-null listener is kept. Later calls are ignored, while a null argument
        // leaves the slot open for a later call.
        if (null == mResultListener) {
            mResultListener = listener;
        }
        DebugLog.debugLog("WiFiLogDownload", "end1 - setResultListener(OnResultListener)");
    }


    /**
     * Combines the platform trust store with the certificates in the download keystore when
     * checking the server.
     */
    private class MyX509TrustManager implements X509TrustManager {
        private X509TrustManager pkixTrustManager;
        private X509TrustManager defaultTrustManager;

        /**
         * Throws Exception when either source yields no X509TrustManager. createSSLContext catches
         * it and returns null.
         */
        MyX509TrustManager(InputStream cert, char[] password) throws Exception {
            DebugLog.debugLog("DownLoadFile$MyX509TrustManager", "start - MyX509TrustManager::MyX509TrustManager(InputStream, char[])");

            // Initialising with a null KeyStore makes the factory use the platform's default CA
            // certificates. The first X509TrustManager it offers is kept.
            TrustManagerFactory defaultTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            defaultTmf.init((KeyStore) null);
            for (TrustManager tm : defaultTmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (null == defaultTrustManager) {
                DebugLog.errorLog("DownLoadFile$MyX509TrustManager", "end3 - MyX509TrustManager::MyX509TrustManager(InputStream, char[])");
                throw new Exception("Couldn't initialize");
            }

            // The certificates in this PKCS12 store become the trust anchors of the second
            // manager.
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(cert, password);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(ks);

            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    pkixTrustManager = (X509TrustManager) tm;
                    DebugLog.debugLog("DownLoadFile$MyX509TrustManager", "end1 - MyX509TrustManager::MyX509TrustManager(InputStream, char[])");
                    return;
                }
            }
            DebugLog.errorLog("DownLoadFile$MyX509TrustManager", "end2 - MyX509TrustManager::MyX509TrustManager(InputStream, char[])");
            throw new Exception("Couldn't initialize");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            DebugLog.debugLog("DownLoadFile$MyX509TrustManager", "start - MyX509TrustManager::checkClientTrusted(X509Certificate[], String)");
            try {
                pkixTrustManager.checkClientTrusted(chain, authType);
            } catch (CertificateException e) {
                DebugLog.exceptionInformation("DownLoadFile$MyX509TrustManager", e);
                DebugLog.errorLog("DownLoadFile$MyX509TrustManager", "MyX509TrustManager::checkClientTrusted(X509Certificate[], String)");
            }
            DebugLog.debugLog("DownLoadFile$MyX509TrustManager", "end2 - MyX509TrustManager::checkClientTrusted(X509Certificate[], String)");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // 端末既定の信頼ストア、次に読み込んだキーストアで検証します
            DebugLog.debugLog("DownLoadFile$MyX509TrustManager", "start - MyX509TrustManager::checkServerTrusted(X509Certificate[], String)");
            try {
                // The keystore-based manager is consulted only when the default one rejects the
                // chain. If both reject it, the exception rethrown and logged is the one from the
                // default manager, not e2.
                defaultTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                try {
                    pkixTrustManager.checkServerTrusted(chain, authType);
                } catch (CertificateException e2) {
                    DebugLog.exceptionInformation("DownLoadFile$MyX509TrustManager", e);
                    DebugLog.errorLog("DownLoadFile$MyX509TrustManager", "MyX509TrustManager::checkServerTrusted(X509Certificate[], String)");
                    throw e;
                }
            }
            DebugLog.debugLog("DownLoadFile$MyX509TrustManager", "end - MyX509TrustManager::checkServerTrusted(X509Certificate[], String)");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            DebugLog.debugLog("DownLoadFile$MyX509TrustManager", "start - MyX509TrustManager::getAcceptedIssuers()");
            DebugLog.debugLog("DownLoadFile$MyX509TrustManager", "end - MyX509TrustManager::getAcceptedIssuers()");
            return null;
        }
    }
}
