/*
 * Builds names for log files and opens HTTPS PUT connections that upload them. The target URL and
 * the Basic-auth user name and password are not held as text: each is decrypted from
 * WiFiLogEncData by UtilEncryption.decrypt, using the MD5 digest of DEC_KEY as key and a shared
 * IV. The same steps yield the download URL, the download password and raw download auth bytes for
 * other callers. On devices below Android 5.0 the connection gets LocalSSLSocketFactory, which
 * limits every socket it creates to TLSv1.2 and to a preferred cipher-suite list filtered by what
 * the platform supports. Every lookup returns null on failure instead of throwing, so callers must
 * check each result.
 */
package jp.cyrevik;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Holds only static helpers and one nested factory class, with no instance state, so calls need no
 * set-up order and each decryption is done again on every call.
 */
class UtilModel {

    private static final String TAG = "UtilModel";

    // 復号鍵生成用の文字列
    private static final String DEC_KEY = "YOUR_DECRYPTION_KEY";

    /**
     * ファイル名取得.
     *
     * @param	context  コンテキスト
     * @return	取得ファイル名
     */
    static String getLogFileName(Context context) {

        // The name is a 17-digit timestamp, a hyphen and a 5-digit number, 23 characters in all,
        // or null when that number cannot be produced.
        Calendar calendar = Calendar.getInstance();

        // Locale.JAPAN fixes the digit forms whatever the device locale is; the pattern runs from
        // year to milliseconds, so names made later sort after earlier ones as plain strings.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS", Locale.JAPAN);
        String strDate = simpleDateFormat.format(calendar.getTime());

        String strUUID = getRandomLogSendName();
        // getRandomLogSendName signals a missing UUID with an empty string, not null, so the empty
        // check is the one that actually catches that case; the null check only guards the call.
        if(null == strUUID || "".equals(strUUID)) {
            DebugLog.debugLog(TAG, "Log File Name Error ");
            return null;
        }
        // For a number of 42 the result is the timestamp, then "-", then "00042".
        StringBuilder sbRet = new StringBuilder();
        sbRet.append(strDate);
        sbRet.append("-");
        sbRet.append(strUUID);
        return sbRet.toString();

    }

    /**
     * ランダム名(UUID)取得.
     *  ・GUIDからランダム5桁を取得
     * @return	取得ランダム
     */
    private static String getRandomLogSendName() {
        DebugLog.debugLog(TAG , "start - getRandomLogSendName()");

        // A null UUID ends here with an empty string, which getLogFileName turns into a null file
        // name.
        UUID uuid = UtilSystem.getUuid();
        if(null == uuid){
            DebugLog.debugLog(TAG ,"end - uuid null - getRandomLogSendName() ");
            return "";
        }
        // The UUID hash seeds java.util.Random, whose output is fixed by its seed, so an equal
        // UUID always gives the same number; the value is not new on each call.
        long uuidHash = uuid.hashCode();
        Random random = new Random(uuidHash);
        // nextInt(100000) yields 0 through 99999, which always fits in the five digits below.
        int ret = random.nextInt(100000);

        DebugLog.debugLog(TAG , "end - getRandomLogSendName() ret="+ret);
        // %05d left-pads with zeros, so 42 becomes "00042" and 99999 stays "99999".
        return String.format(Locale.JAPAN, "%05d",ret);
    }

    /**
     * HTTPクライアント取得(PUT).
     *
     * @param	context  コンテキスト
     * @param   fileName 送信ログファイル名
     * @param   connectTimeOut 接続タイムアウト
     * @return	HttpsURLConnection
     */
    static HttpsURLConnection getHttpsURLConnection(
            Context context,
            String fileName,
            int connectTimeOut) {

        // Returns a configured but unconnected connection, because openConnection does not
        // connect; the caller writes the PUT body and reads the response. Any failure along the
        // way returns null.
        DebugLog.debugLog(TAG , "start - getHttpsURLConnection(Context,String,int)");
        URL url;
        try {
            // Decrypted afresh on each call; a null here covers every failure inside
            // getDecServerInfo, including a failed decryption.
            String serverInfo = getDecServerInfo();
            if(null == serverInfo){
                DebugLog.debugLog(TAG
                        , "end - URL null - getHttpsURLConnection(Context,String,int)");

                return null;
            }
            // The file name is appended with no separator, so any slash must already end the
            // decrypted base, and the file name goes into the URL unescaped.
            String ret = serverInfo
                    + fileName;
            url = new URL(ret);
            DebugLog.debugLog(TAG , "url = " + url.toString());
        } catch (MalformedURLException e) {
            DebugLog.exceptionInformation(TAG ,e);
            DebugLog.debugLog(TAG
                    , "end - MalformedURLException - getHttpsURLConnection(Context,String,int)");

            return null;
        }

        HttpsURLConnection connection;
        try {

            // The cast assumes the decrypted URL uses the https scheme; any other scheme yields a
            // connection that is not an HttpsURLConnection, and the cast throws a
            // ClassCastException that none of the catches below handles.
            connection = (HttpsURLConnection)url.openConnection();

            // LOLLIPOP is API level 21, so only older platforms use the local factory. Its
            // constructor can throw NoSuchAlgorithmException or KeyManagementException, which the
            // catches below turn into a null return.
            if(Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT){
                DebugLog.debugLog(TAG , "set LocalSSLSocketFactory");
                connection.setSSLSocketFactory(new LocalSSLSocketFactory());
            }

            // The value is in milliseconds, as HttpURLConnection defines it; zero means no connect
            // timeout.
            connection.setConnectTimeout(connectTimeOut); //タイムアウト：接続
            //ヘッダ設定
            connection.setRequestProperty("Translate", "f");
            connection.setRequestProperty("Content-Encoding", "zip");
            connection.setRequestProperty("User-Agent", "android_wifilogsdk");
            // Asks the server to close the connection after its response instead of keeping it
            // open for reuse.
            connection.setRequestProperty("Connection", "close");

            // Output must be enabled before the caller asks for the output stream, or no body can
            // be sent with the PUT.
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            // A chunk length of 0 lets the platform pick its default chunk size, so the body
            // streams without its length being known beforehand and without being buffered whole
            // in memory.
            connection.setChunkedStreamingMode(0);
            //ウェブサーバーに対して提供する認証ユーザー名やパスワード
            String userName = getDecUserName();
            String password = getDecPassword();
            // Both credentials must decrypt; if either is null, no Authorization header is set and
            // the caller gets null.
            if(null == userName || null == password){
                DebugLog.debugLog(TAG
                        , "end - User or Pass Error - getHttpsURLConnection(Context,String,int)");

                return null;
            }
            // The header value is "Basic " followed by Base64 of "user:password"; for user a and
            // password b, "a:b" encodes to "YTpi", giving "Basic YTpi".
            StringBuilder headerStr = new StringBuilder();
            headerStr.append("Basic ");
            String targetStr = userName
                    + ":"
                    + password;

            // NO_WRAP keeps the Base64 output on one line, since a line break inside a header
            // value would break the request. getBytes("UTF-8") can throw
            // UnsupportedEncodingException, which is an IOException and lands in the first catch.
            String nameAndPwdPara = Base64.encodeToString(
                    targetStr.getBytes("UTF-8"), Base64.NO_WRAP);
            headerStr.append(nameAndPwdPara);
            connection.setRequestProperty("Authorization", headerStr.toString());
        } catch (IOException e) {
            DebugLog.exceptionInformation(TAG ,e);
            DebugLog.debugLog(TAG , "end - IOException - getHttpsURLConnection(Context,String,int)");
            return null;
        } catch (NoSuchAlgorithmException e) {
            DebugLog.exceptionInformation(TAG ,e);
            DebugLog.debugLog(TAG , "end - NoSuchAlgorithmException - getHttpsURLConnection(Context,String,int)");
            return null;
        } catch (KeyManagementException e) {
            DebugLog.exceptionInformation(TAG ,e);
            DebugLog.debugLog(TAG , "end - KeyManagementException - getHttpsURLConnection(Context,String,int)");
            return null;
        }

        DebugLog.debugLog(TAG , "end - getHttpsURLConnection(Context,String,int)");
        return connection;
    }

    /**
     * Wraps an SSLContext fixed to TLSv1.2, and every createSocket overload enables only
     * mProtocols and mCiphers on the socket it returns. The protocol and cipher lists are computed
     * once in the constructor and reused for every socket.
     */
    static class LocalSSLSocketFactory extends SSLSocketFactory {
        private static final String TAG = "LocalSSLSocketFactory";

        /**
         * Set once during construction; every socket this factory returns comes from this
         * context's own factory.
         */
        private SSLContext mSSLContext;
        /**
         * Protocols to enable on each new socket, in the order getProtocolList chose them.
         */
        private String[] mProtocols;
        /**
         * Cipher suites to enable on each new socket; also what both cipher-suite getters report.
         */
        private String[] mCiphers;

        LocalSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException{
            DebugLog.debugLog(TAG , "start - LocalSSLSocketFactory()");

            // SSLContext.init with null managers and a null random source uses the platform
            // defaults for each.
            initLocalSSLSocketFactory(null, null, null);

            DebugLog.debugLog(TAG , "end - LocalSSLSocketFactory()");
        }
        /**
         * Reports the filtered list, not the platform's full default set, so code that queries
         * this factory sees exactly what its sockets will enable.
         */
        @Override
        public String[] getDefaultCipherSuites() {
            DebugLog.debugLog(TAG , "start - getDefaultCipherSuites()");

            DebugLog.debugLog(TAG , "end - getDefaultCipherSuites()");

            return mCiphers;
        }

        /**
         * Returns the same array as getDefaultCipherSuites, so supported and default suites are
         * reported identically.
         */
        @Override
        public String[] getSupportedCipherSuites() {
            DebugLog.debugLog(TAG , "start - getSupportedCipherSuites()");

            DebugLog.debugLog(TAG , "end - getSupportedCipherSuites()");

            return mCiphers;
        }

        /**
         * Layers TLS over an already connected socket, for example one opened through a proxy;
         * autoClose decides whether closing the TLS socket also closes s.
         */
        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            DebugLog.debugLog(TAG , "start - createSocket(Socket,String,int,boolean)");

            // The cast holds because mSSLContext's own factory produces SSLSocket instances; the
            // enabled lists are applied before the socket is returned, so the handshake runs with
            // them.
            SSLSocket socket = (SSLSocket)mSSLContext.getSocketFactory().createSocket(
                    s, host, port, autoClose);
            socket.setEnabledProtocols(mProtocols);
            socket.setEnabledCipherSuites(mCiphers);

            DebugLog.debugLog(TAG , "end - createSocket(Socket,String,int,boolean)");

            return socket;
        }

        /**
         * Connects to address:port from the given local address and port, then applies the same
         * protocol and cipher limits as every other overload.
         */
        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            DebugLog.debugLog(TAG , "start - createSocket(InetAddress,int,InetAddress,int)");

            SSLSocket socket = (SSLSocket)mSSLContext.getSocketFactory().createSocket(
                    address, port, localAddress, localPort);
            socket.setEnabledProtocols(mProtocols);
            socket.setEnabledCipherSuites(mCiphers);

            DebugLog.debugLog(TAG , "end - createSocket(InetAddress,int,InetAddress,int)");

            return socket;
        }

        /**
         * Resolves host by name, binds locally to localHost:localPort, then applies the same
         * limits.
         */
        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            DebugLog.debugLog(TAG , "start - createSocket(String,int,InetAddress,int)");

            SSLSocket socket = (SSLSocket)mSSLContext.getSocketFactory().createSocket(
                    host, port, localHost, localPort);
            socket.setEnabledProtocols(mProtocols);
            socket.setEnabledCipherSuites(mCiphers);

            DebugLog.debugLog(TAG , "end - createSocket(String,int,InetAddress,int)");

            return socket;
        }

        /**
         * Same steps as the other overloads, with no local binding.
         */
        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            DebugLog.debugLog(TAG , "start - createSocket(InetAddress,int)");

            SSLSocket socket = (SSLSocket)mSSLContext.getSocketFactory().createSocket(host, port);
            socket.setEnabledProtocols(mProtocols);
            socket.setEnabledCipherSuites(mCiphers);

            DebugLog.debugLog(TAG , "end - createSocket(InetAddress,int)");

            return socket;
        }

        /**
         * The host-and-port form; as with the others, the protocol and cipher limits are set on
         * the socket before it is returned.
         */
        @Override
        public Socket createSocket(String host, int port) throws IOException {
            DebugLog.debugLog(TAG , "start - createSocket(String,int)");

            SSLSocket socket = (SSLSocket)mSSLContext.getSocketFactory().createSocket(host, port);
            socket.setEnabledProtocols(mProtocols);
            socket.setEnabledCipherSuites(mCiphers);

            DebugLog.debugLog(TAG , "end - createSocket(String,int)");

            return socket;
        }

        /**
         * Takes key managers, trust managers and a random source so that init can receive them;
         * the constructor passes null for all three.
         */
        private void initLocalSSLSocketFactory(
                KeyManager[] kms,
                TrustManager[] tms,
                SecureRandom sr)
                throws NoSuchAlgorithmException, KeyManagementException {
            DebugLog.debugLog(TAG , "start - initLocalSSLSocketFactory(KeyManager[],TrustManager[],SecureRandom)");

            // The context must be initialized before getProtocolList and getCipherList run,
            // because both query sockets or factories made from mSSLContext.
            mSSLContext = SSLContext.getInstance("TLSv1.2");
            mSSLContext.init(kms, tms, sr);

            // Override "available" protocols
            mProtocols = getProtocolList();
            // Logs only; the count and each protocol go to the debug log.
            DebugLog.debugLog(TAG  , "Protocols: "+mProtocols.length);
            for( String p: mProtocols){
                DebugLog.debugLog(TAG  , "  "+p);
            }

            // Override "available" cipher suites
            mCiphers = getCipherList();
            DebugLog.debugLog(TAG  , "Ciphers: "+mCiphers.length);
            for( String i: mCiphers){
                DebugLog.debugLog(TAG  , "  "+i);
            }

            DebugLog.debugLog(TAG , "end - initLocalSSLSocketFactory(KeyManager[],TrustManager[],SecureRandom)");
        }

        /**
         * Keeps each entry of orderedList that the platform supports, in orderedList's order. With
         * one entry the result is either ["TLSv1.2"] or an empty array; if the query throws,
         * ["TLSv1"] is returned instead.
         */
        String[] getProtocolList() {
            DebugLog.debugLog(TAG , "start - getProtocolList()");

            // Starts as null; it is only read after the try succeeds, because the catch returns
            // early.
            String[] availableProtocols = null;
            String[] rlt;
            String[] orderedList = new String[] {
                    "TLSv1.2"
            };

            SSLSocket s = null;
            try{
                // An unconnected socket is enough to read the supported protocols; it is closed in
                // the finally block.
                s = (SSLSocket) mSSLContext.getSocketFactory().createSocket();
                availableProtocols = s.getSupportedProtocols();
                // Arrays.binarySearch needs a sorted array; on unsorted input its result is
                // undefined, and supported protocols could be missed.
                Arrays.sort(availableProtocols);
            }catch(Exception e){
                DebugLog.errorLog(TAG, "Exception", e);
                DebugLog.debugLog(TAG , "end - getProtocolList()");
                rlt = new String[] {
                        "TLSv1"
                };
                return rlt;
            }finally{
                if(null != s){
                    try {
                        s.close();
                    } catch (IOException e) {
                        DebugLog.errorLog(TAG, "IOException", e);
                    }
                }
            }

            List<String> rltList = new ArrayList<>();

            DebugLog.debugLog(TAG  , "Protocols: ");
            for (String el: orderedList) {
                // A non-negative index means the name is present; a miss returns a negative
                // insertion point.
                if( 0 <= Arrays.binarySearch(availableProtocols, el)){
                    rltList.add(el);
                    DebugLog.debugLog(TAG  , "  "+el+"    : support");
                } else {
                    DebugLog.debugLog(TAG  , "  "+el);
                }
            }
            // A zero-length String array lets toArray allocate a correctly sized String[] rather
            // than an Object[].
            String[] arrayType = new String[0];
            rlt = rltList.toArray(arrayType);

            DebugLog.debugLog(TAG , "end - getProtocolList()");

            return rlt;
        }

        /**
         * Filters a preference list against the platform's supported suites and keeps the
         * preference order, so 128-bit suites come before 256-bit ones.
         * TLS_EMPTY_RENEGOTIATION_INFO_SCSV is always appended last, so the result is never empty.
         * If the query throws, a fixed fallback list is returned instead.
         */
        String[] getCipherList() {
            DebugLog.debugLog(TAG , "start - getCipherList()");

            String[] orderedList = new String[] {
                    // ---------- AES 128-bit ----------
                    "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256",
                    "TLS_DHE_RSA_WITH_CAMELLIA_128_GCM_SHA256",
                    "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256",
                    "TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA256",
                    "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
                    "TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA",
                    "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
                    "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
                    "TLS_ECDHE_ECDSA_WITH_CAMELLIA_128_GCM_SHA256",
                    "TLS_ECDHE_RSA_WITH_CAMELLIA_128_GCM_SHA256",
                    "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
                    "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
                    "TLS_ECDHE_ECDSA_WITH_CAMELLIA_128_CBC_SHA256",
                    "TLS_ECDHE_RSA_WITH_CAMELLIA_128_CBC_SHA256",
                    "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
                    "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
                    "TLS_RSA_WITH_AES_128_GCM_SHA256",
                    "TLS_RSA_WITH_CAMELLIA_128_GCM_SHA256",
                    "TLS_RSA_WITH_AES_128_CBC_SHA256",
                    "TLS_RSA_WITH_CAMELLIA_128_CBC_SHA256",
                    "TLS_RSA_WITH_AES_128_CBC_SHA",
                    "TLS_RSA_WITH_CAMELLIA_128_CBC_SHA",
                    "TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256",
                    "TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256",
                    "TLS_ECDH_ECDSA_WITH_CAMELLIA_128_GCM_SHA256",
                    "TLS_ECDH_RSA_WITH_CAMELLIA_128_GCM_SHA256",
                    "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256",
                    "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256",
                    "TLS_ECDH_ECDSA_WITH_CAMELLIA_128_CBC_SHA256",
                    "TLS_ECDH_RSA_WITH_CAMELLIA_128_CBC_SHA256",
                    "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA",
                    "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA",

                    // ---------- AES 256-bit ----------
                    "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
                    "TLS_DHE_RSA_WITH_CAMELLIA_256_GCM_SHA384",
                    "TLS_DHE_RSA_WITH_AES_256_CBC_SHA256",
                    "TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA256",
                    "TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
                    "TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA",
                    "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
                    "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
                    "TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_GCM_SHA384",
                    "TLS_ECDHE_RSA_WITH_CAMELLIA_256_GCM_SHA384",
                    "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
                    "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
                    "TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_CBC_SHA384",
                    "TLS_ECDHE_RSA_WITH_CAMELLIA_256_CBC_SHA384",
                    "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
                    "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
                    "TLS_RSA_WITH_AES_256_GCM_SHA384",
                    "TLS_RSA_WITH_CAMELLIA_256_GCM_SHA384",
                    "TLS_RSA_WITH_AES_256_CBC_SHA256",
                    "TLS_RSA_WITH_CAMELLIA_256_CBC_SHA256",
                    "TLS_RSA_WITH_CAMELLIA_256_CBC_SHA",
                    "TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384",
                    "TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384",
                    "TLS_ECDH_ECDSA_WITH_CAMELLIA_256_GCM_SHA384",
                    "TLS_ECDH_RSA_WITH_CAMELLIA_256_GCM_SHA384",
                    "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384",
                    "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384",
                    "TLS_ECDH_ECDSA_WITH_CAMELLIA_256_CBC_SHA384",
                    "TLS_ECDH_RSA_WITH_CAMELLIA_256_CBC_SHA384",
                    "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA",
                    "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA",

            };

            String[] availableCiphers = null;
            // Either the fallback array from the catch or the filtered list built below.
            String[] rlt;
            try{
                // Unlike getProtocolList, this asks the context's socket factory directly, so no
                // socket has to be created or closed.
                availableCiphers = mSSLContext.getSocketFactory().getSupportedCipherSuites();
                // Sorted for the binarySearch in the filter loop, just as in getProtocolList.
                Arrays.sort(availableCiphers);
            }catch(Exception e){
                DebugLog.errorLog(TAG, "Exception", e);
                DebugLog.debugLog(TAG , "end - getCipherList()");

                // If error, put the fall back cipher suite
                rlt = new String[] {
                        "TLS_DHE_DSS_WITH_AES_128_CBC_SHA",
                        "TLS_DHE_DSS_WITH_AES_256_CBC_SHA",
                        "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
                        "TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
                        "TLS_RSA_WITH_AES_256_CBC_SHA256",
                        "TLS_RSA_WITH_AES_256_CBC_SHA",
                        "TLS_RSA_WITH_AES_128_CBC_SHA256",
                        "TLS_RSA_WITH_AES_128_CBC_SHA",
                        // ---------- Empty Renegotiation Info ----------
                        "TLS_EMPTY_RENEGOTIATION_INFO_SCSV",
                };
                return rlt;
            }

            // Logs the full supported set before filtering, so the log can be compared with the
            // selected suites.
            DebugLog.debugLog(TAG  , "Available Ciphers: "+availableCiphers.length);
            for( String i: availableCiphers){
                DebugLog.debugLog(TAG  , "  "+i);
            }

            List<String> rltList = new ArrayList<>();

            DebugLog.debugLog(TAG  , "Ciphers: ");
            for( String el: orderedList){
                // Relies on the sort above; each preferred name costs one binary search over the
                // supported set.
                if( 0 <= Arrays.binarySearch(availableCiphers, el)){
                    rltList.add(el);
                    DebugLog.debugLog(TAG  , "  "+el+"    : support");
                }else{
                    DebugLog.debugLog(TAG  , "  "+el);
                }
            }
            // Added after filtering and without checking it against the supported list, so it is
            // present on both the normal and the fallback path.
            rltList.add("TLS_EMPTY_RENEGOTIATION_INFO_SCSV");
            // Same typed-array conversion as in getProtocolList.
            String[] arrayType = new String[0];
            rlt = rltList.toArray(arrayType);

            DebugLog.debugLog(TAG , "end - getCipherList()");

            return rlt;
        }
    }

    /**
     * サーバー情報復号化.
     *
     * @return	復号化後URL
     */
    private static String getDecServerInfo() {
        // The key is the 16-byte MD5 digest of DEC_KEY's UTF-8 bytes, and the IV is
        // WiFiLogEncData.IV_DATA; the result is the decrypted LOG_SEND_URL_DATA read as UTF-8, or
        // null when any step fails or decrypt returns null.
        DebugLog.debugLog(TAG , "start - getDecServerInfo()");

        byte[] decUrl;

        String ret = null;

        MessageDigest md;
        try {
            // A new MessageDigest is made on each call, so concurrent callers share no digest
            // state.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            DebugLog.exceptionInformation(TAG, e);
            DebugLog.debugLog(TAG , "end - NoSuchAlgorithmException - getDecServerInfo()");

            return ret;
        }
        try {
            // digest() below both finishes and resets the digest, so this single update is the
            // whole key input.
            md.update(DEC_KEY.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            DebugLog.exceptionInformation(TAG, e);
            DebugLog.debugLog(TAG , "end - UnsupportedEncodingException - getDecServerInfo()");

            return ret;
        }
        //URL取得
        decUrl = UtilEncryption.decrypt(
                WiFiLogEncData.LOG_SEND_URL_DATA,
                md.digest(),
                WiFiLogEncData.IV_DATA);
        try {
            // A null from decrypt leaves ret null, which getHttpsURLConnection treats as a missing
            // server URL.
            if(null != decUrl) {
                ret = new String(decUrl , "UTF-8");
            }

        } catch (UnsupportedEncodingException e) {
            DebugLog.exceptionInformation(TAG, e);
            DebugLog.debugLog(TAG , "end - UnsupportedEncodingException - getDecServerInfo()");

            // Returns null directly; ret is still null here anyway, because the failed constructor
            // never assigned it.
            return null;
        }


        DebugLog.debugLog(TAG , "end - getDecServerInfo()");

        return ret;

    }

    /**
     * サーバー認証ID取得.
     *
     * @return	復号化後サーバー認証ID
     */
    private static String getDecUserName() {
        // Same key and IV steps as getDecServerInfo, applied to LOG_SEND_ID_DATA. A charset
        // failure after decryption only logs, but ret is still null then, so the caller still gets
        // null.
        DebugLog.debugLog(TAG , "start - getDecUserName()");

        byte[] decUserName;
        String ret = null;

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            DebugLog.exceptionInformation(TAG, e);
            DebugLog.debugLog(TAG , "end - NoSuchAlgorithmException - getDecUserName()");

            return ret;
        }
        try {
            md.update(DEC_KEY.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            DebugLog.exceptionInformation(TAG, e);
            DebugLog.debugLog(TAG , "end - UnsupportedEncodingException - getDecUserName()");

            return ret;
        }
        //ID取得
        decUserName = UtilEncryption.decrypt(
                WiFiLogEncData.LOG_SEND_ID_DATA,
                md.digest(),
                WiFiLogEncData.IV_DATA);

        try {
            // Without this check, a null decrypt result would reach the String constructor;
            // instead it leaves ret null.
            if(null != decUserName){
                ret = new String(decUserName,"UTF-8");
            }

        } catch (UnsupportedEncodingException e) {
            DebugLog.exceptionInformation(TAG, e);
            DebugLog.debugLog(TAG , "end - UnsupportedEncodingException - getDecUserName()");
        }

        DebugLog.debugLog(TAG , "end - getDecUserName()");

        return ret;

    }

    /**
     * サーバー認証PASS取得.
     *
     * @return	復号化後サーバー認証PASS
     */
    private static String getDecPassword() {
        // Same pattern again, on LOG_SEND_PASS_DATA; the result becomes the password half of the
        // Basic-auth header.
        DebugLog.debugLog(TAG , "start - getDecPassword()");

        byte[] decPassword;
        String ret = null;

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            DebugLog.exceptionInformation(TAG, e);
            DebugLog.debugLog(TAG , "end - NoSuchAlgorithmException - getDecPassword()");

            return ret;
        }
        try {
            md.update(DEC_KEY.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            DebugLog.exceptionInformation(TAG, e);
            DebugLog.debugLog(TAG , "end - UnsupportedEncodingException - getDecPassword()");

            return ret;
        }
        //PASS取得
        decPassword = UtilEncryption.decrypt(
                WiFiLogEncData.LOG_SEND_PASS_DATA,
                md.digest(),
                WiFiLogEncData.IV_DATA);
        try {
            // A null decrypt result leaves ret null, which makes getHttpsURLConnection return
            // null.
            if(null != decPassword){
                ret = new String(decPassword,"UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            DebugLog.exceptionInformation(TAG, e);
            DebugLog.debugLog(TAG , "end - UnsupportedEncodingException - getDecPassword()");
        }

        DebugLog.debugLog(TAG , "end - getDecPassword()");

        return ret;

    }

    /*FileDL*/

    /**
     * ダウンロードURL復号化.
     *
     * @return	復号化後のダウンロードURL
     */
    static String getDecFileDLUrl() {
        // Decrypts DOWNLOAD_URL_DATA with the same key and IV. Unlike the upload getters it is
        // visible in the package, and it writes the resulting URL to the debug log.
        DebugLog.debugLog(TAG , "start - getDecFileDLUrl()");

        //復号化後ダウンロードURL
        byte[] decDLUrl;

        String ret = null;

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Logs only the exception name, without the exception object.
            DebugLog.errorLog(TAG, "NoSuchAlgorithmException");
            DebugLog.debugLog(TAG , "end - NoSuchAlgorithmException - getDecFileDLUrl()");

            return ret;
        }
        try {
            md.update(DEC_KEY.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            DebugLog.errorLog(TAG, "UnsupportedEncodingException" , e);
            DebugLog.debugLog(TAG , "end - UnsupportedEncodingException - getDecFileDLUrl()");

            return ret;
        }
        //復号化後ダウンロードURL
        decDLUrl = UtilEncryption.decrypt(
                WiFiLogEncData.DOWNLOAD_URL_DATA,
                md.digest(),
                WiFiLogEncData.IV_DATA);
        //ダウンロードURL
        try {
            if(null != decDLUrl ){
                ret = new String(decDLUrl,"UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // Prints the stack trace rather than using DebugLog; ret stays null, so the method
            // returns null.
            e.printStackTrace();
        }

        DebugLog.debugLog(TAG , "end - getDecFileDLUrl() ret:"+ret);

        return ret;
    }

    /**	ファイルDL認証PASS取得
     *
     * @return	復号化後ファイルDL認証PASS
     */
    static String getDecFileDLAuthPassword() {
        // Decrypts DOWNLOAD_AUTH_PASS_DATA with the same key and IV, and returns null on any
        // failure, like the other string getters.
        DebugLog.debugLog(TAG , "start - getDecFileDLAuthPassword()");

        byte[] decPassword;
        String ret = null;

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            DebugLog.exceptionInformation(TAG, e);
            DebugLog.debugLog(TAG , "end - NoSuchAlgorithmException - getDecFileDLAuthPassword()");

            return ret;
        }
        try {
            md.update(DEC_KEY.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            DebugLog.exceptionInformation(TAG, e);
            DebugLog.debugLog(TAG , "end - UnsupportedEncodingException - getDecFileDLAuthPassword()");

            return ret;
        }
        //PASS取得
        decPassword = UtilEncryption.decrypt(
                WiFiLogEncData.DOWNLOAD_AUTH_PASS_DATA,
                md.digest(),
                WiFiLogEncData.IV_DATA);

        try {
            // A null decrypt result leaves ret null for the caller.
            if(null != decPassword){
                ret = new String(decPassword,"UTF-8");
            }

        } catch (UnsupportedEncodingException e) {
            DebugLog.exceptionInformation(TAG, e);
            DebugLog.debugLog(TAG , "end - UnsupportedEncodingException - getDecFileDLAuthPassword()");
        }

        DebugLog.debugLog(TAG , "end - getDecFileDLAuthPassword()");

        return ret;

    }

    /**
     * ファイルDL認証byte配列取得
     *
     * @return	認証用byte配列
     */
    static InputStream getDecFileDLAuth() {
        // Returns the decrypted DOWNLOAD_AUTH_DATA as raw bytes wrapped in a stream, with no
        // charset conversion, for callers that need binary auth data rather than text. It returns
        // null only if the digest cannot be created or DEC_KEY cannot be encoded.
        DebugLog.debugLog(TAG , "start - getDecFileDLAuth()");

        byte[] decAuth;

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            DebugLog.exceptionInformation(TAG, e);
            DebugLog.debugLog(TAG , "end - NoSuchAlgorithmException - getDecFileDLAuth()");

            return null;
        }
        try {
            md.update(DEC_KEY.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            DebugLog.exceptionInformation(TAG, e);
            DebugLog.debugLog(TAG , "end - UnsupportedEncodingException - getDecFileDLAuth()");

            return null;
        }
        //認証データ取得
        decAuth = UtilEncryption.decrypt(
                WiFiLogEncData.DOWNLOAD_AUTH_DATA,
                md.digest(),
                WiFiLogEncData.IV_DATA);

        DebugLog.debugLog(TAG , "end - getDecFileDLAuth()");

        // ByteArrayInputStream reads straight from decAuth, and closing it has no effect, so the
        // caller may leave it open.
        ByteArrayInputStream retStream = new ByteArrayInputStream(decAuth);

        return retStream;

    }

}
