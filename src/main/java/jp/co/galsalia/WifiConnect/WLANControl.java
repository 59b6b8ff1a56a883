package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.text.TextUtils;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WLANControl {

    // 呼び出し側へのコールバック
    /**
     * Called from finishLogin after the HTTP access has been released.
     */
    public interface CallbackHandler {
        void handle(WLANControlParam param);
    }

    public enum LoginSubType {
        NORMAL,
        NTT_EAST2,
        SEVENSPOT,
        NETSHOP,
        MANTA,
        NO_ERROR,
        FREE_WIFI_TYPE1,
        FREE_WIFI_TYPE2,
        FREE_WIFI_TYPE3,
        FREE_WIFI_TYPE4,
        FREE_WIFI_TYPE5,
        FREE_WIFI_DOSPOT,
        FREE_WIFI_LAWSON,
        NTT_ROAMING
    }

    private static class URLEncoder {
        static String encode(String s) {
            // Form encoding in UTF-8, for example "a b@c" becomes "a+b%40c". If the encoding
            // fails, the input is returned unchanged.
            try {
                return java.net.URLEncoder.encode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return s;
            }
        }
    }

    private static class URLDecoder {
        static String decode(String s) {
            try {
                // If decoding fails, the input is returned unchanged.
                return java.net.URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return s;
            }
        }
    }
    
    // 呼び出し側にコールバックする際に用いるパラメータ
    public static class WLANControlParam {
    
        String method;
        String url;
        String postData;
        String body;
        String wisprResponse;
        String redirectUrl;
        
        public ERROR_CODE errorCode; // エラーコード
        public int httpCode;
        boolean noRedirect; // リダイレクト禁止
        boolean useCertCheck;
        int timeout;
        int retryCount;
        String nextUrl;
        ArrayList<String> cookies = new ArrayList<>();
        public String replyMessage;
        int delay;
        
        int id; // ユーザ指定のID
        LoginType loginType;
        LoginSubType loginSubType;
        boolean nttRoaming;
        String loginString;
        
        final Context context;
        
        Phase phase;
        
        boolean followRedirect;
        boolean keepLineBreaks;
        boolean convertShiftJis;
        
        String downloadPath;
        String contentType;
        
        enum Phase {
            REDIRECT,
            GETPAGE,
            PREAUTH,
            AUTH,
            POSTAUTH,
            PREAUTH2,
            AUTH2,
            POSTACCEPT,
            REDIRECTAUTH,
            AUTH3,
            AUTH4,
            AUTH5,
        };
        
        public WLANControlParam(Context ctx) {
            reset();
            id = 0;
            loginType = LoginType.INVALID;
            loginSubType = LoginSubType.NORMAL;
            loginString = null;
            context = ctx;
            phase = Phase.REDIRECT;
            nttRoaming = false;
        };
        
        public void reset() {
            method = null;
            url = null;
            postData = null;
            body = null;
            wisprResponse = null;
            redirectUrl = null;
            errorCode = ERROR_CODE.ERROR_UNKNOWN;
            httpCode = -1;
            noRedirect = false;
            useCertCheck = false;
            timeout = 30000;
            retryCount = 0;
            nextUrl = null;
            // cookies is final-like and reused, so it is cleared rather than replaced.
            cookies.clear();
            redirectCount = 0;
            replyMessage = null;
            delay = 0;
            followRedirect = false;
            keepLineBreaks = true;
            convertShiftJis = false;
            downloadPath = null;
            contentType = null;
            logoutUrl = null;
            savedUrl = null;
            isRoaming = false;
            ifModifiedSince = 0;
            certFlag = CERT_FLAG.NONE;
            sessionId = null;
            isLogout = false;
            referer = null;
            redirectHops = 0;
            originalUrl = null;
        };
        
        @Override
        public String toString() {
            return (new StringBuffer()).append("id=").append(id).append(",url=")
                    .append(url).append(",method=").append(method)
                    .append(",no_redirect=").append(noRedirect).append(",code=")
                    .append(errorCode).append(",http_code=").append(httpCode)
                    .append("}").toString();
        }
        
        String logoutUrl;
        String savedUrl;
        boolean isRoaming;
        long ifModifiedSince;
        int redirectCount;
        enum CERT_FLAG {NONE, NO_CERT_CHECK, USE_BUILD_IN_CERT};
        CERT_FLAG certFlag;
        String sessionId;
        boolean isLogout;
        String referer;
        int redirectHops;
        String originalUrl;
        boolean useCustomSslFactory; // set from certFlag by the HttpAccess start methods
        public String stepCode; // step reached, e.g. "2.4.1"
        public String entryUrl; // page to open for ERROR_NO_CONNECT_ENTRY
        int pendingCount; // "isp subscription pending" retries, cleared by startLogin
        
    };
    
    // XML
    private static class XMLParser {
        private final ArrayList<String> tagNames = new ArrayList<>();
        private final ArrayList<String> tagValues = new ArrayList<>();
        XMLParser() {}
        /**
         * Tag names match case-insensitively. With duplicate tags, the first value wins, and a
         * missing tag gives null.
         */
        final String getValue(String search) {
            for (int j = 0; j < tagNames.size(); ++j) {
                if (tagNames.get(j).equalsIgnoreCase(search)) {
                    return tagValues.get(j);
                }
            }
            return null;
        };
        /**
         * Returns false for null input or any parse error. The lists are cleared first so values
         * from an earlier call never remain.
         */
        boolean parse(String html) {
            tagNames.clear();
            tagValues.clear();
            if (html == null) {
                return false;
            }
            XmlPullParser parser = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                parser = factory.newPullParser();
                parser.setInput(new StringReader(html));
            } catch (XmlPullParserException e) {
                DebugLog.error(this, "XmlPullParserException e=" + e);
            }
            if (parser == null) {
                return false;
            }
            try {
                int type;
                String tag = null;
                for (type = parser.getEventType();
                     type != XmlPullParser.END_DOCUMENT;
                     type = parser.next()) {
                    if (type == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                    }
                    else
                    if (type == XmlPullParser.TEXT) {
                        // Only the first text after each start tag is recorded. The tag is then
                        // cleared, so text after a child element or an end tag is ignored.
                        if (tag != null) {
                            String text = parser.getText();
                            tagNames.add(tag);
                            tagValues.add(text);
                            tag = null;
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                DebugLog.error(this, "XmlPullParserException e=" + e);
                return false;
            } catch (IOException e) {
                DebugLog.error(this, "IOException e=" + e);
                return false;
            }
            return true;
        };
    };
    
    public static enum LoginType {
        INVALID,
        AUTO,
        EO_MOBILE,
        BBMOBILE,
        WI2,
        DOCOMO,
        NARITA,
        UQ,
        LIVEDOOR,
        LIVEDOOR_FON,
        FON,
        HOTSPOT,
        WG,
        AU,
        IPASS,
        AICENT,
        CATV,
        FLETS,
        FLETS_EAST,
        KATCH,
        SEVENSPOT,
        STARBUCKS,
        FAMIMA,
        SQUARE,
        WG_RO,
        BIGLOBE_RO,
        LAWSON_LINK,
        NV_ACCESS,
        C_NEXCO,
        E_NEXCO,
        W_NEXCO,
        FC2,
        NIFTY,
        FREE_WIFI,
        LAWSON_FREE_WIFI,
        DONKI_FREE_WIFI,
        GEO_WIFI,
        FLETS_PORTAL,
        PLUSPOT,
        FREE_NEXCO,
        TULLYS,
        WI2_FREE,
    };
    
    public static enum ERROR_CODE {
        ERROR_UNKNOWN("", -1),
        ERROR_NO_ERROR("エラーなし", 0),
        ERROR_AUTH("ログインできない", 1),
        ERROR_NO_REDIRECT("リダイレクト先なし", 2),
        ERROR_TIMEOUT("ネットワークタイムアウト", 3),
        ERROR_SSL("証明書エラー", 4),
        ERROR_HTTP_ERROR("HTTPエラー", 5),
        ERROR_NETWORK("ネットワークエラー", 6),
        ERROR_PARAMETER("パラメタエラー", 7),
        ERROR_URL("URL不正", 8),
        ERROR_PROTOCOL("プロトコル不正", 9),
        ERROR_NO_LOGIN("ログインされていない", 10),
        ERROR_NO_CONNECTION("ネットワーク接続されていない", 11),
        ERROR_NO_WIFI("無線LANでネットーワーク接続されていない", 12),
        ERROR_SSID(" SSID不一致", 13),
        ERROR_CANCEL("キャンセル", 14),
        ERROR_ROAMING("ローミングエリアでは使用できないＩＤ", 15),
        ERROR_NO_LOGOUT_URL("ログアウトURLなし", 16),
        ERROR_LOGIN_SEQUENCE("ログインシーケンスエラー", 17),
        ERROR_SECURITY("セキュリティ範囲外", 18),
        ERROR_HOME_WAN_NO_CONNECT("宅内のWANが未接続", 19),
        ERROR_HOME_IP_FAIL("宅内のAPがIPを取得失敗", 20),
        ERROR_HOME_PPPOE_NONE("宅内のPPPoEが未入力", 21),
        ERROR_HOME_PPPOE_NO("宅内のPPPoEが入力ミス", 22),
        ERROR_HOME_PPPOE_ERROR("宅内のPPPoEがエラー", 23),
        ERROR_NOT_LOGOUT("このSSIDはログアウトできない", 24),
        ERROR_TIME_EXCEEDED("利用可能時間超過", 25),
        ERROR_DOUBLE_LOGIN("２重ログイン", 26),
        ERROR_NO_CONNECT_ENTRY("接続エントリーを行ってください", 27),
        
        ERROR_DNS("DNSエラー", 38),
        
        ERROR_VL_CHECK("VL CHECK", 1000),
        ;
        private final String message;
        private final int code;
        
        ERROR_CODE(String msg, int code) {
            message = msg;
            this.code = code;
        }
        public int getCode() {
            return code;
        }
        public String getMessage() {
            // Only ERROR_UNKNOWN has no message, so it falls back to its constant name.
            return message.length() > 0 ? message : name();
        }
        @Override
        public String toString() {
            // Drops the leading "ERROR_" (six characters), so ERROR_TIMEOUT prints as "TIMEOUT".
            // Every constant must keep that prefix.
            return name().substring(6);
        }
    };

    private HttpAccess httpAccess = null;
    private CallbackHandler callback = null;
    private WLANControlParam param = null;
    private String userId = null;
    private String password = null;
    private String userName = null;
    private String logoutUrl = null;
    private ArrayList cookieList = new ArrayList<>();
    private LoginType loginType;
    private LoginSubType loginSubType;
    private LoginType defaultLoginType;
    private WifiControl wifiControl;
    private boolean cancellable;
    private String location;
    private String loginUrl;
    private String pageTitle;
    private final HttpAccess.CallbackHandler checkRedirectHandler;
    private final HttpAccess.CallbackHandler postHandler;
    private final HttpAccess.CallbackHandler loginPageHandler;
    private final HttpAccess.CallbackHandler redirectLoginHandler;
    private final HttpAccess.CallbackHandler logoutHandler;
    private final HttpAccess.CallbackHandler hotspotLogoutHandler;
    private final HttpAccess.CallbackHandler redirectLogoutHandler;

    public WLANControl(Context context) {
        loginType = LoginType.INVALID;
        loginSubType = LoginSubType.NORMAL;
        defaultLoginType = LoginType.INVALID;
        wifiControl = null;
        cancellable = true;
        location = null;
        loginUrl = null;
        pageTitle = null;
        checkRedirectHandler = new HttpAccess.CallbackHandler() {
            @Override
            public void handle(WLANControlParam param) {
                param.stepCode = "1";
                if (WLANControl.getHttpAccess(WLANControl.this) == null) {
                    DebugLog.error(this, "completeCheckRedirect,httpAccess==null");
                }
                if (WLANControl.isGoogleRedirect(WLANControl.this, param)) {
                    param.errorCode = ERROR_CODE.ERROR_NO_REDIRECT;
                }
                ERROR_CODE result = param.errorCode;
                if (result == ERROR_CODE.ERROR_NO_ERROR) {
                    if (param.isLogout) {
                        WLANControl.setLoginType(WLANControl.this, LoginType.INVALID);
                        WLANControl.setLogoutUrl(WLANControl.this, null);
                        WLANControl.setPageTitle(WLANControl.this, null);
                        param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                    } else {
                        if (param.redirectUrl != null && !CustomizeBase.isAutoConnectType(param.loginType)) {
                            LoginType type = param.loginType;
                            if ((type == LoginType.NARITA || type == LoginType.UQ) && param.redirectUrl.contains(":2111/")) {
                                if (param.retryCount == 0) {
                                    param.reset();
                                    param.retryCount = 1;
                                    WLANControl.getHttpAccess(WLANControl.this)
                                            .checkRedirect(CustomizeBase.getDefaultUrl(param.loginType), WLANControl.getCheckRedirectHandler(WLANControl.this));
                                    return;
                                }
                                DebugLog.error(this, "completeCheckRedirect recursive call");
                            }
                        }
                        WLANControl.setLoginType(WLANControl.this, LoginType.INVALID);
                        WLANControl.setLogoutUrl(WLANControl.this, null);
                        WLANControl.setPageTitle(WLANControl.this, null);
                        LoginType type = param.loginType;
                        if (type == LoginType.FC2) {
                            if (param.retryCount >= 30) {
                                param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                            } else {
                                param.errorCode = ERROR_CODE.ERROR_AUTH;
                            }
                        } else {
                            param.errorCode = ERROR_CODE.ERROR_AUTH;
                        }
                        if (type == LoginType.FREE_WIFI) {
                            if (param.loginSubType != LoginSubType.FREE_WIFI_LAWSON) {
                                param.errorCode = ERROR_CODE.ERROR_TIME_EXCEEDED;
                            }
                            String redirect = param.redirectUrl;
                            if (redirect != null && redirect.startsWith("http://")) {
                                try {
                                    if (new URL(param.redirectUrl).getHost().indexOf("google.co.jp") > -1) {
                                        param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                                    }
                                } catch (Exception e) {
                                    DebugLog.error(this, "completeCheckRedirect err:" + e);
                                }
                            }
                        }
                    }
                } else if (result == ERROR_CODE.ERROR_NO_REDIRECT) {
                    if (!param.isLogout) {
                        param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                        LoginType type = param.loginType;
                        if (type == LoginType.LIVEDOOR || type == LoginType.LIVEDOOR_FON || type == LoginType.FC2) {
                            WLANControl.getCookieList(WLANControl.this).clear();
                            WLANControl.setCookieList(WLANControl.this, new ArrayList<>(param.cookies));
                        }
                        LoginType currentType = param.loginType;
                        if (currentType == LoginType.FC2) {
                            WLANControl.setLoginType(WLANControl.this, LoginType.FC2);
                        }
                    } else {
                        LoginType type = param.loginType;
                        if (type == LoginType.LIVEDOOR || type == LoginType.LIVEDOOR_FON) {
                            WLANControl.getWifiControl(WLANControl.this).clearState();
                            param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                        }
                        if (WLANControl.getActiveLoginType(WLANControl.this) == LoginType.WI2) {
                            WLANControl.setLoginType(WLANControl.this, LoginType.INVALID);
                            WLANControl.setLogoutUrl(WLANControl.this, null);
                            param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                        }
                    }
                    LoginType type = param.loginType;
                    if (type == LoginType.FREE_WIFI) {
                        if (param.loginSubType == LoginSubType.FREE_WIFI_LAWSON) {
                            String body = param.body;
                            if (body != null) {
                                int posStart = body.indexOf("<meta http-equiv=\"Refresh\" content=\"0;URL=");
                                if (posStart > 0) {
                                    posStart += 42;
                                    if (param.body.indexOf("\"", posStart) > 0) {
                                        param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                    }
                                }
                            }
                        }
                    } else if (type == LoginType.STARBUCKS) {
                        String body = param.body;
                        if (body != null && body.toLowerCase(Locale.US).indexOf("<meta http-equiv=\"refresh\" content=\"") > 0) {
                            param.errorCode = ERROR_CODE.ERROR_AUTH;
                        }
                    } else if (type == LoginType.TULLYS) {
                        String body = param.body;
                        if (body != null && body.toLowerCase(Locale.US).indexOf("<meta http-equiv=\"refresh\" content=\"") > 0) {
                            param.errorCode = ERROR_CODE.ERROR_AUTH;
                        }
                    } else if (type == LoginType.WI2_FREE) {
                        String body = param.body;
                        if (body != null && body.toLowerCase(Locale.US).indexOf("<meta http-equiv=\"refresh\" content=\"") > 0) {
                            param.errorCode = ERROR_CODE.ERROR_AUTH;
                        }
                    }
                }
                WLANControl.callFinishLogin(WLANControl.this, param);
            }
        };
        postHandler = new HttpAccess.CallbackHandler() {
            @Override
            public void handle(WLANControlParam param) {
                param.stepCode = "2";
                if (WLANControl.getHttpAccess(WLANControl.this) == null) {
                    DebugLog.error(this, "completePost,httpAccess==null");
                }
                ERROR_CODE result = param.errorCode;
                String postUrl = null;
                if (result == ERROR_CODE.ERROR_NO_ERROR) {
                    boolean autoConnect = CustomizeBase.isAutoConnectType(WLANControl.getLoginType(WLANControl.this));
                    if (!autoConnect && WLANControl.getLoginType(WLANControl.this) != LoginType.FREE_NEXCO) {
                        LoginType type = WLANControl.getLoginType(WLANControl.this);
                        if (type == LoginType.FLETS_EAST && param.loginSubType == LoginSubType.NTT_EAST2) {
                            if (param.body == null) {
                                param.errorCode = ERROR_CODE.ERROR_AUTH;
                            } else if (param.url.endsWith("/ajax_check_login/")) {
                                String taskIdPostData = param.body.trim();
                                if (taskIdPostData.startsWith("taskId-")) {
                                    String postData = URLEncoder.encode("data[Fspot][taskId]") + "="
                                            + URLEncoder.encode(taskIdPostData.substring(7));
                                    try {
                                        URI uri = new URI(param.url).resolve("/fspot/ajax_acl_login/");
                                        WLANControl.setLocation(WLANControl.this, uri.toString());
                                    } catch (URISyntaxException e) {
                                        DebugLog.error(this, "invalid acl_login url.force changed");
                                        WLANControl.setLocation(WLANControl.this, "https://int.e-flets.jp/fspot/ajax_acl_login/");
                                    }
                                    ArrayList cookies = new ArrayList<>(param.cookies);
                                    param.reset();
                                    WLANControl.setUserId(WLANControl.this, null);
                                    WLANControl.setPassword(WLANControl.this, null);
                                    WLANControl.setCancellable(WLANControl.this, false);
                                    WLANControl.getHttpAccess(WLANControl.this)
                                            .post(WLANControl.getLocation(WLANControl.this), postData, cookies,
                                            WLANControl.getPostHandler(WLANControl.this));
                                    return;
                                }
                                param.errorCode = ERROR_CODE.ERROR_AUTH;
                            } else if (param.url.endsWith("/ajax_acl_login/")) {
                                String resultPostData = param.body.trim().toUpperCase(Locale.US);
                                if (resultPostData.equals("OK")) {
                                    param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                                    try {
                                        URI uri = new URI(param.url).resolve("/fspot/logout");
                                        WLANControl.setLogoutUrl(WLANControl.this, uri.toString());
                                        WLANControl.setLoginType(WLANControl.this, WLANControl.getLoginType(WLANControl.this));
                                    } catch (URISyntaxException e) {
                                        DebugLog.error(this, "invalid logout url.force changed");
                                        WLANControl.setLogoutUrl(WLANControl.this, "https://int.e-flets.jp/fspot/logout");
                                    }
                                } else if (resultPostData.equals("TIMEOUT")) {
                                    param.errorCode = ERROR_CODE.ERROR_AUTH;
                                } else {
                                    if (!resultPostData.equals("ERROR")) {
                                        String postData = param.postData;
                                        WLANControl.setLocation(WLANControl.this, param.url);
                                        ArrayList cookies = new ArrayList<>(param.cookies);
                                        param.reset();
                                        WLANControl.setUserId(WLANControl.this, null);
                                        WLANControl.setPassword(WLANControl.this, null);
                                        WLANControl.setCancellable(WLANControl.this, false);
                                        WLANControl.getHttpAccess(WLANControl.this).setDelay(2000);
                                        WLANControl.getHttpAccess(WLANControl.this)
                                                .post(WLANControl.getLocation(WLANControl.this), postData, cookies,
                                                WLANControl.getPostHandler(WLANControl.this));
                                        return;
                                    }
                                    param.errorCode = ERROR_CODE.ERROR_AUTH;
                                }
                            }
                        } else if (WLANControl.getLoginType(WLANControl.this) != LoginType.FLETS
                                && WLANControl.getLoginType(WLANControl.this) != LoginType.FLETS_EAST) {
                            if (WLANControl.getLoginType(WLANControl.this) == LoginType.DOCOMO) {
                                String wispParam = CustomizeBase.extractWispParam(param.body);
                                XMLParser parser = new XMLParser();
                                if (parser.parse(wispParam)) {
                                    String messageTypeString = parser.getValue("MessageType");
                                    String responseCodeString = parser.getValue("ResponseCode");
                                    if (messageTypeString != null && responseCodeString != null) {
                                        int messageType;
                                        int responseCode;
                                        try {
                                            messageType = Integer.valueOf(messageTypeString);
                                            responseCode = Integer.valueOf(responseCodeString);
                                        } catch (NumberFormatException e) {
                                            param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                            param.stepCode = param.stepCode + ".1";
                                            return;
                                        }
                                        if (messageType != 120 && messageType != 140 || responseCode != 50) {
                                            if (messageType != 120 && messageType != 140 || responseCode != 100) {
                                                param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                param.stepCode = param.stepCode + ".2";
                                            } else {
                                                String[] messages = new String[1];
                                                String replyMessage = parser.getValue("ReplyMessage");
                                                messages[0] = replyMessage;
                                                DebugLog.error(this, messages);
                                                if (replyMessage != null) {
                                                    if (replyMessage.indexOf("Login Error") >= 0) {
                                                        param.errorCode = ERROR_CODE.ERROR_AUTH;
                                                    } else if (replyMessage.indexOf("E02V") >= 0) {
                                                        // E02V means the account is already logged in elsewhere
                                                        param.errorCode = ERROR_CODE.ERROR_DOUBLE_LOGIN;
                                                    } else {
                                                        param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                        param.stepCode = param.stepCode + ".5";
                                                    }
                                                } else {
                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    param.stepCode = param.stepCode + ".4";
                                                }
                                            }
                                        } else {
                                            param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                                        }
                                    }
                                } else {
                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                    param.stepCode = param.stepCode + ".3";
                                }
                            } else {
                                LoginType currentType = WLANControl.getLoginType(WLANControl.this);
                                if (currentType == LoginType.WI2_FREE && param.retryCount < 10) {
                                    if (param.body.contains("error")) {
                                        param.retryCount++;
                                        String url = param.url;
                                        if (url != null) {
                                            if (!url.startsWith("https://")) {
                                                param.stepCode = param.stepCode + ".8";
                                                param.errorCode = ERROR_CODE.ERROR_URL;
                                            }
                                            try {
                                                URI uri = new URI(param.url);
                                                postUrl = new URI(uri.getScheme() + "://" + uri.getHost()
                                                        + "/wi2free/login/auth_onetime").toString();
                                            } catch (URISyntaxException e) {
                                                param.errorCode = ERROR_CODE.ERROR_URL;
                                            }
                                        }
                                        String jsonData;
                                        try {
                                            JSONObject json = new JSONObject();
                                            json.put("agree", 1);
                                            jsonData = json.toString();
                                        } catch (JSONException e) {
                                            param.stepCode = param.stepCode + ".2.4";
                                            param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                            return;
                                        }
                                        ArrayList cookies = new ArrayList<>(param.cookies);
                                        WLANControl.getHttpAccess(WLANControl.this)
                                                .post(postUrl, jsonData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                    } else {
                                        WLANControl.getHttpAccess(WLANControl.this)
                                                .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                WLANControl.getCheckRedirectHandler(WLANControl.this));
                                    }
                                    return;
                                }
                                if (WLANControl.getLoginType(WLANControl.this) == LoginType.EO_MOBILE
                                        || WLANControl.getLoginType(WLANControl.this) == LoginType.HOTSPOT
                                        || WLANControl.getLoginType(WLANControl.this) == LoginType.LIVEDOOR
                                        || WLANControl.getLoginType(WLANControl.this) == LoginType.LIVEDOOR_FON
                                        || WLANControl.getLoginType(WLANControl.this) == LoginType.STARBUCKS
                                        || WLANControl.getLoginType(WLANControl.this) == LoginType.WI2_FREE) {
                                    WLANControl.getHttpAccess(WLANControl.this)
                                            .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                            WLANControl.getCheckRedirectHandler(WLANControl.this));
                                    return;
                                }
                                if (WLANControl.getLoginType(WLANControl.this) == LoginType.KATCH) {
                                    WLANControl.getHttpAccess(WLANControl.this).setDelay(1000);
                                    Matcher hrefMatcher = Pattern.compile("window.location.href='(.+?)'").matcher(param.body);
                                    if (hrefMatcher.find()) {
                                        String href = hrefMatcher.group(1);
                                        if (href.startsWith("/")) {
                                            try {
                                                URI uri = new URI(param.url);
                                                String host = uri.getHost();
                                                int port = uri.getPort();
                                                if (host != null) {
                                                    if (port == -1) {
                                                        href = "https://" + host + href;
                                                    } else {
                                                        href = "https://" + host + ":" + port + href;
                                                    }
                                                }
                                            } catch (URISyntaxException e) {
                                                param.errorCode = ERROR_CODE.ERROR_URL;
                                                return;
                                            }
                                        }
                                        param.nextUrl = href;
                                    }
                                    Matcher imageMatcher = Pattern.compile("img.src = \"(.+?)\"").matcher(param.body);
                                    String imageUrl;
                                    if (imageMatcher.find()) {
                                        imageUrl = imageMatcher.group(1);
                                        if (imageUrl.startsWith("/")) {
                                            try {
                                                URI uri = new URI(param.url);
                                                String host = uri.getHost();
                                                int port = uri.getPort();
                                                if (host != null) {
                                                    if (port == -1) {
                                                        imageUrl = "https://" + host + imageUrl;
                                                    } else {
                                                        imageUrl = "https://" + host + ":" + port + imageUrl;
                                                    }
                                                }
                                            } catch (URISyntaxException e) {
                                                param.errorCode = ERROR_CODE.ERROR_URL;
                                                return;
                                            }
                                        }
                                    } else {
                                        imageUrl = null;
                                    }
                                    if (imageUrl != null) {
                                        WLANControl.getHttpAccess(WLANControl.this).get(imageUrl, WLANControl.getPostHandler(WLANControl.this));
                                    } else if (param.nextUrl != null) {
                                        WLANControl.getHttpAccess(WLANControl.this).get(param.nextUrl, WLANControl.getPostHandler(WLANControl.this));
                                        param.nextUrl = null;
                                    } else {
                                        WLANControl.getHttpAccess(WLANControl.this)
                                                .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                WLANControl.getCheckRedirectHandler(WLANControl.this));
                                    }
                                    return;
                                }
                                if (!CustomizeBase.isAutoConnectType(WLANControl.getLoginType(WLANControl.this))
                                        && WLANControl.getLoginType(WLANControl.this) == LoginType.UQ
                                        || WLANControl.getLoginType(WLANControl.this) == LoginType.NARITA) {
                                    String lowerBody = param.body.toLowerCase(Locale.US);
                                    if (!lowerBody.contains("isp subscription declined")) {
                                        if (lowerBody.contains("isp subscription successful")) {
                                            if (WLANControl.getLoginType(WLANControl.this) == LoginType.UQ) {
                                                WLANControl.getHttpAccess(WLANControl.this)
                                                        .checkRedirect("http://tm.softbank.jp/business/wlan/set/welcome5.html",
                                                        WLANControl.getCheckRedirectHandler(WLANControl.this));
                                            } else {
                                                WLANControl.getHttpAccess(WLANControl.this)
                                                        .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                        WLANControl.getCheckRedirectHandler(WLANControl.this));
                                            }
                                            return;
                                        }
                                        if (lowerBody.contains("isp subscription pending")) {
                                            int pendingCount = param.pendingCount;
                                            if (pendingCount <= 3) {
                                                param.pendingCount = pendingCount + 1;
                                                int refreshPos = lowerBody.indexOf("http-equiv=\"refresh\"");
                                                int tagEnd;
                                                int urlPos;
                                                int queryPos;
                                                String path;
                                                if (refreshPos >= 0 && (tagEnd = lowerBody.indexOf(">", refreshPos)) >= 0
                                                        && (urlPos = lowerBody.indexOf("url=", refreshPos)) >= 0
                                                        && urlPos <= tagEnd
                                                        && (queryPos = lowerBody.indexOf("?", urlPos)) >= 0) {
                                                    String body = param.body;
                                                    urlPos += 4;
                                                    path = body.substring(urlPos, queryPos);
                                                } else {
                                                    path = null;
                                                }
                                                try {
                                                    URI uri = new URI(param.url);
                                                    String host = uri.getHost();
                                                    String scheme = uri.getScheme();
                                                    if (scheme == null) {
                                                        scheme = "http";
                                                    }
                                                    int port = uri.getPort();
                                                    if (port != -1) {
                                                        host = host + ":" + port;
                                                    }
                                                    if (host != null) {
                                                        if (path == null) {
                                                            path = "/usg/radius";
                                                        }
                                                        path = scheme + "://" + host + path;
                                                    }
                                                    postUrl = path;
                                                } catch (URISyntaxException e) {}
                                                if (postUrl == null) {
                                                    WLANControl.getHttpAccess(WLANControl.this)
                                                            .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                            WLANControl.getCheckRedirectHandler(WLANControl.this));
                                                    return;
                                                }
                                                WLANControl.getHttpAccess(WLANControl.this).setDelay(2000);
                                                WLANControl.getHttpAccess(WLANControl.this)
                                                        .postSimple(postUrl, "", WLANControl.getPostHandler(WLANControl.this));
                                                return;
                                            }
                                        }
                                        if (WLANControl.getLoginType(WLANControl.this) == LoginType.UQ) {
                                            WLANControl.getHttpAccess(WLANControl.this)
                                                    .checkRedirect("http://tm.softbank.jp/business/wlan/set/welcome5.html",
                                                    WLANControl.getCheckRedirectHandler(WLANControl.this));
                                        } else {
                                            WLANControl.getHttpAccess(WLANControl.this)
                                                    .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                    WLANControl.getCheckRedirectHandler(WLANControl.this));
                                        }
                                        WLANControl.getHttpAccess(WLANControl.this)
                                                .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                WLANControl.getCheckRedirectHandler(WLANControl.this));
                                        return;
                                    }
                                    if (!param.isLogout) {
                                        WLANControl.setLoginType(WLANControl.this, LoginType.INVALID);
                                        WLANControl.setLogoutUrl(WLANControl.this, null);
                                        param.errorCode = ERROR_CODE.ERROR_AUTH;
                                    }
                                } else {
                                    if (WLANControl.getLoginType(WLANControl.this) != LoginType.SEVENSPOT && WLANControl.getLoginType(WLANControl.this) != LoginType.FAMIMA) {
                                        if (WLANControl.getLoginType(WLANControl.this) != LoginType.C_NEXCO
                                                && WLANControl.getLoginType(WLANControl.this) != LoginType.E_NEXCO
                                                && WLANControl.getLoginType(WLANControl.this) != LoginType.W_NEXCO) {
                                            if (WLANControl.getLoginType(WLANControl.this) == LoginType.FC2) {
                                                String redirectTarget = "";
                                                String redirect = param.redirectUrl;
                                                if (redirect != null) {
                                                    redirectTarget = redirect;
                                                }
                                                if (redirectTarget.length() > 0) {
                                                    int retryCount = param.retryCount;
                                                    if (retryCount < 30) {
                                                        int nextRetryCount = retryCount + 1;
                                                        try {
                                                            new URI(redirectTarget);
                                                        } catch (URISyntaxException e) {
                                                            if (!redirectTarget.startsWith("https://") && !redirectTarget.startsWith("http://")) {
                                                                try {
                                                                    redirectTarget = WLANControl.resolveUrl(WLANControl.this, param.url, redirectTarget);
                                                                    new URI(redirectTarget);
                                                                } catch (URISyntaxException e1) {
                                                                    param.stepCode = param.stepCode + ".1";
                                                                    param.errorCode = ERROR_CODE.ERROR_URL;
                                                                    redirectTarget = null;
                                                                }
                                                            }
                                                            DebugLog.error(this, "completePost invalid redirect url:" + e);
                                                            param.stepCode = param.stepCode + ".1";
                                                            param.errorCode = ERROR_CODE.ERROR_URL;
                                                        }
                                                        ArrayList cookies = new ArrayList<>(param.cookies);
                                                        String postData = param.postData;
                                                        param.reset();
                                                        param.retryCount = nextRetryCount;
                                                        WLANControl.setCancellable(WLANControl.this, false);
                                                        WLANControl.setLocation(WLANControl.this, null);
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .postRedirect(redirectTarget, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                        return;
                                                    }
                                                }
                                                if (param.retryCount >= 30) {
                                                    WLANControl.getHttpAccess(WLANControl.this)
                                                            .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                            WLANControl.getCheckRedirectHandler(WLANControl.this));
                                                    return;
                                                }
                                            } else if (WLANControl.getLoginType(WLANControl.this) == LoginType.FREE_WIFI) {
                                                LoginSubType subType = param.loginSubType;
                                                if (subType == LoginSubType.FREE_WIFI_TYPE1
                                                        || subType == LoginSubType.FREE_WIFI_TYPE2
                                                        || subType == LoginSubType.FREE_WIFI_TYPE3
                                                        || subType == LoginSubType.FREE_WIFI_TYPE4) {
                                                    String action = WLANControl.findFormAction(WLANControl.this, param.body);
                                                    WLANControlParam.Phase phase = param.phase;
                                                    if (phase == WLANControlParam.Phase.AUTH) {
                                                        String sendType = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='send_type'");
                                                        String termType = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='term_type'");
                                                        String dispCode = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='disp_code'");
                                                        String agreement = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='agreement1'");
                                                        String postData = param.loginSubType == LoginSubType.FREE_WIFI_TYPE3
                                                                ? "send_type=" + sendType + "&term_type=" + termType + "&disp_code="
                                                                + dispCode
                                                                : "send_type=" + sendType + "&term_type=" + termType + "&disp_code="
                                                                + dispCode + "&Agreement1=" + agreement;
                                                        ArrayList cookies = new ArrayList<>(param.cookies);
                                                        param.reset();
                                                        param.phase = WLANControlParam.Phase.AUTH2;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .post(action, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    if (phase == WLANControlParam.Phase.AUTH2) {
                                                        String sendType = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='send_type'");
                                                        String dispCode = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='disp_code'");
                                                        String userName = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='user_name'");
                                                        WLANControl.findInputValueFallback(WLANControl.this, param.body, "name='user_email'");
                                                        String userAddress = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='user_address'");
                                                        String userPhone = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='user_phone'");
                                                        LoginSubType currentSubType = param.loginSubType;
                                                        String postData = currentSubType == LoginSubType.FREE_WIFI_TYPE2
                                                                ? "send_type=" + sendType + "&disp_code=" + dispCode + "&user_name="
                                                                + WLANControl.getUserName(WLANControl.this) + "&user_email="
                                                                + WLANControl.getUserId(WLANControl.this) + "&user_address="
                                                                + userAddress + "&user_phone=" + userPhone + "&x=80&y=29"
                                                                : currentSubType == LoginSubType.FREE_WIFI_TYPE3
                                                                ? "send_type=" + sendType + "&disp_code=" + dispCode + "&user_name="
                                                                + userName + "&user_email=" + WLANControl.getUserId(WLANControl.this)
                                                                + "&user_address=" + userAddress + "&user_phone=" + userPhone
                                                                : "send_type=" + sendType + "&disp_code=" + dispCode + "&user_name="
                                                                + userName + "&user_email=" + WLANControl.getUserId(WLANControl.this)
                                                                + "&user_address=" + userAddress + "&user_phone=" + userPhone
                                                                + "&x=80&y=29";
                                                        ArrayList cookies = new ArrayList<>(param.cookies);
                                                        param.reset();
                                                        param.phase = WLANControlParam.Phase.AUTH3;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .post(action, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    if (phase == WLANControlParam.Phase.AUTH3) {
                                                        String sendType = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='send_type'");
                                                        String dispCode = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='disp_code'");
                                                        String termType = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='term_type'");
                                                        String userName = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='user_name'");
                                                        String userEmail = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='user_email'");
                                                        String userAddress = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='user_address'");
                                                        String userPhone = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='user_phone'");
                                                        String postData = param.loginSubType == LoginSubType.FREE_WIFI_TYPE3
                                                                ? "send_type=" + sendType + "&disp_code=" + dispCode + "&term_type="
                                                                + termType + "&user_name=" + userName + "&user_email=" + userEmail
                                                                + "&user_address=" + userAddress + "&user_phone=" + userPhone
                                                                : "send_type=" + sendType + "&disp_code=" + dispCode + "&term_type="
                                                                + termType + "&user_name=" + userName + "&user_email=" + userEmail
                                                                + "&user_address=" + userAddress + "&user_phone=" + userPhone
                                                                + "&x=80&y=29";
                                                        ArrayList cookies = new ArrayList<>(param.cookies);
                                                        param.reset();
                                                        param.phase = WLANControlParam.Phase.AUTH4;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .post(action, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    if (phase == WLANControlParam.Phase.AUTH4) {
                                                        String postData = "send_type=" + WLANControl.findInputValueFallback(WLANControl.this,
                                                                param.body, "name='send_type'") + "&disp_code="
                                                                + WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='disp_code'") + "&term_type="
                                                                + WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='term_type'") + "&user_name="
                                                                + WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='user_name'") + "&user_email="
                                                                + WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='user_email'") + "&user_address="
                                                                + WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='user_address'") + "&user_phone="
                                                                + WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                "name='user_phone'");
                                                        ArrayList cookies = new ArrayList<>(param.cookies);
                                                        param.reset();
                                                        param.phase = WLANControlParam.Phase.AUTH5;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .post(action, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    WLANControl.getHttpAccess(WLANControl.this)
                                                            .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                            WLANControl.getCheckRedirectHandler(WLANControl.this));
                                                    return;
                                                }
                                                if (subType == LoginSubType.FREE_WIFI_DOSPOT) {
                                                    ArrayList cookies = new ArrayList<>(param.cookies);
                                                    String action = WLANControl.findFormAction(WLANControl.this, param.body);
                                                    if (action != null) {
                                                        URI uri;
                                                        try {
                                                            if (!action.startsWith("https://") && !action.startsWith("http://")) {
                                                                URI baseUri = new URI(param.url);
                                                                uri = new URI(baseUri.getScheme() + "://" + baseUri.getHost()
                                                                        + action);
                                                            } else {
                                                                uri = new URI(action);
                                                            }
                                                        } catch (URISyntaxException e) {
                                                            param.stepCode = param.stepCode + ".8";
                                                            param.errorCode = ERROR_CODE.ERROR_URL;
                                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                                            return;
                                                        }
                                                        action = uri.toString();
                                                    }
                                                    WLANControlParam.Phase phase = param.phase;
                                                    if (phase == WLANControlParam.Phase.PREAUTH) {
                                                        String postData = "areaCode=" + WLANControl.findInputValueByName(WLANControl.this,
                                                                param.body, "name=\"areacode\"");
                                                        param.phase = WLANControlParam.Phase.AUTH;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .post(action, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    if (phase == WLANControlParam.Phase.AUTH) {
                                                        String postData = "areaCode=" + WLANControl.findInputValueByName(WLANControl.this,
                                                                param.body, "name=\"areacode\"") + "&email="
                                                                + WLANControl.getUserId(WLANControl.this);
                                                        param.phase = WLANControlParam.Phase.AUTH2;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .post(action, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    if (phase == WLANControlParam.Phase.AUTH2) {
                                                        String username = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"username\"");
                                                        String passwd = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"passwd\"");
                                                        String postData = "username=" + URLEncoder.encode(username) + "&passwd="
                                                                + URLEncoder.encode(passwd);
                                                        param.phase = WLANControlParam.Phase.AUTH3;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .post(action, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    if (param.body.contains("AuthResult OK")) {
                                                        WLANControl.setPageTitle(WLANControl.this, WLANControl.findFormAction(WLANControl.this, param.body));
                                                    }
                                                    WLANControl.getHttpAccess(WLANControl.this)
                                                            .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                            WLANControl.getCheckRedirectHandler(WLANControl.this));
                                                    return;
                                                }
                                                if (subType == LoginSubType.FREE_WIFI_LAWSON) {
                                                    if (param.body != null) {
                                                        String status = "";
                                                        if (param.phase == WLANControlParam.Phase.AUTH) {
                                                            String url = WLANControl.normalizeUrlAlt(param.url, param.loginType);
                                                            try {
                                                                JSONObject json = new JSONObject(param.body);
                                                                if (json.has("status")) {
                                                                    status = json.getString("status");
                                                                }
                                                                if (json.has("error")) {
                                                                    json.getString("error");
                                                                }
                                                                if (status.equals("00000000")) {
                                                                    JSONObject request = new JSONObject();
                                                                    param.reset();
                                                                    param.phase = WLANControlParam.Phase.AUTH2;
                                                                    String jsonData = request.toString();
                                                                    WLANControl.getHttpAccess(WLANControl.this)
                                                                            .postSimple(url, jsonData, WLANControl.getPostHandler(WLANControl.this));
                                                                } else if (status.equals("10010002")) {
                                                                    param.errorCode = ERROR_CODE.ERROR_AUTH;
                                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                                } else if (!status.equals("10010004")
                                                                        && !status.equals("10020004")) {
                                                                    param.stepCode = param.stepCode + ".11.1";
                                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                                } else {
                                                                    param.errorCode = ERROR_CODE.ERROR_TIME_EXCEEDED;
                                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                                }
                                                            } catch (JSONException e) {
                                                                param.stepCode = param.stepCode + ".11.2";
                                                                param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                                WLANControl.callFinishLogin(WLANControl.this, param);
                                                            }
                                                        } else {
                                                            WLANControl.normalizeUrlAlt(param.url, param.loginType);
                                                            try {
                                                                JSONObject json = new JSONObject(param.body);
                                                                if (json.has("status")) {
                                                                    status = json.getString("status");
                                                                }
                                                                if (json.has("error")) {
                                                                    json.getString("error");
                                                                }
                                                                if (status.equals("10020004")) {
                                                                    param.errorCode = ERROR_CODE.ERROR_TIME_EXCEEDED;
                                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                                } else {
                                                                    WLANControl.getHttpAccess(WLANControl.this)
                                                                            .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                                            WLANControl.getCheckRedirectHandler(WLANControl.this));
                                                                }
                                                            } catch (JSONException e) {
                                                                param.stepCode = param.stepCode + ".12.2";
                                                                param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                                WLANControl.callFinishLogin(WLANControl.this, param);
                                                            }
                                                        }
                                                        return;
                                                    }
                                                } else {
                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                }
                                            } else {
                                                if (WLANControl.getLoginType(WLANControl.this) == LoginType.DONKI_FREE_WIFI) {
                                                    ArrayList cookies = new ArrayList<>(param.cookies);
                                                    String action = WLANControl.findFormAction(WLANControl.this, param.body);
                                                    if (action != null) {
                                                        URI uri;
                                                        try {
                                                            if (!action.startsWith("https://") && !action.startsWith("http://")) {
                                                                URI baseUri = new URI(param.url);
                                                                uri = new URI(baseUri.getScheme() + "://" + baseUri.getHost()
                                                                        + action);
                                                            } else {
                                                                uri = new URI(action);
                                                            }
                                                        } catch (URISyntaxException e) {
                                                            param.stepCode = param.stepCode + ".8";
                                                            param.errorCode = ERROR_CODE.ERROR_URL;
                                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                                            return;
                                                        }
                                                        action = uri.toString();
                                                    }
                                                    if (param.phase == WLANControlParam.Phase.AUTH) {
                                                        String postData = "postKey=" + WLANControl.findInputValueByName(WLANControl.this,
                                                                param.body, "name=\"postkey\"") + "&ocFlg="
                                                                + WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"ocflg\"");
                                                        param.phase = WLANControlParam.Phase.AUTH2;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .post(action, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    WLANControl.getHttpAccess(WLANControl.this)
                                                            .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                            WLANControl.getCheckRedirectHandler(WLANControl.this));
                                                    return;
                                                }
                                                if (WLANControl.getLoginType(WLANControl.this) == LoginType.TULLYS) {
                                                    ArrayList cookies = new ArrayList<>(param.cookies);
                                                    String action = WLANControl.findFormAction(WLANControl.this, param.body);
                                                    if (action != null) {
                                                        URI uri;
                                                        try {
                                                            if (!action.startsWith("https://") && !action.startsWith("http://")) {
                                                                URI baseUri = new URI(param.url);
                                                                uri = new URI(baseUri.getScheme() + "://" + baseUri.getHost()
                                                                        + action);
                                                            } else {
                                                                uri = new URI(action);
                                                            }
                                                        } catch (URISyntaxException e) {
                                                            param.stepCode = param.stepCode + ".8";
                                                            param.errorCode = ERROR_CODE.ERROR_URL;
                                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                                            return;
                                                        }
                                                        action = uri.toString();
                                                    }
                                                    if (param.phase != WLANControlParam.Phase.AUTH) {
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                                WLANControl.getCheckRedirectHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    if (action != null) {
                                                        String postData = "postKey=" + WLANControl.findInputValueByName(WLANControl.this,
                                                                param.body, "name=\"postkey\"") + "&ocFlg="
                                                                + WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"ocflg\"");
                                                        param.phase = WLANControlParam.Phase.AUTH2;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .post(action, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    DebugLog.error(this, "completePost no login_url");
                                                    param.stepCode = param.stepCode + ".5";
                                                    param.errorCode = ERROR_CODE.ERROR_URL;
                                                } else {
                                                    LoginType paramType = param.loginType;
                                                    if (paramType != LoginType.FLETS_PORTAL) {
                                                        if (paramType == LoginType.PLUSPOT) {
                                                            if (param.body.contains("\u30ed\u30b0\u30a4\u30f3ID\u307e\u305f\u306f\u30d1\u30b9\u30ef\u30fc\u30c9\u304c\u9055\u3044\u307e\u3059\u3002")) {
                                                                param.errorCode = ERROR_CODE.ERROR_AUTH;
                                                                WLANControl.callFinishLogin(WLANControl.this, param);
                                                                return;
                                                            }
                                                            String lowerBody = param.body.toLowerCase(Locale.US);
                                                            int posStart = lowerBody.indexOf("<meta http-equiv=\"refresh\" content=\"");
                                                            if (posStart > 0) {
                                                                posStart += 36;
                                                                int posEnd = lowerBody.indexOf("\"", posStart);
                                                                if (posEnd > 0) {
                                                                    String[] refreshParams = param.body.substring(posStart, posEnd)
                                                                            .replaceAll("&amp;", "&").split(";");
                                                                    if (refreshParams.length == 2) {
                                                                        try {
                                                                            URI uri = new URI(param.url);
                                                                            String path = uri.getPath();
                                                                            if (path != null) {
                                                                                int slashPos = path.lastIndexOf('/');
                                                                                String nextPath = (slashPos >= 0
                                                                                        ? path.substring(0, slashPos + 1)
                                                                                        : path + "/")
                                                                                        + refreshParams[1].substring(6).trim();
                                                                                URI nextUri = new URI(uri.getScheme() + "://"
                                                                                        + uri.getHost() + nextPath);
                                                                                param.reset();
                                                                                param.delay = Integer.parseInt(refreshParams[0]) * 1000;
                                                                                WLANControl.getHttpAccess(WLANControl.this)
                                                                                        .get(nextUri.toString(),
                                                                                        WLANControl.getPostHandler(WLANControl.this));
                                                                            }
                                                                        } catch (Exception e) {}
                                                                        return;
                                                                    }
                                                                }
                                                            }
                                                            WLANControl.getHttpAccess(WLANControl.this)
                                                                    .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                                    WLANControl.getCheckRedirectHandler(WLANControl.this));
                                                            return;
                                                        }
                                                        DebugLog.error(this, "UNKNOWN LOGIN SEQUENCE");
                                                        param.stepCode = param.stepCode + ".99";
                                                        param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                        WLANControl.callFinishLogin(WLANControl.this, param);
                                                        return;
                                                    }
                                                    WLANControlParam.Phase phase = param.phase;
                                                    if (phase == WLANControlParam.Phase.AUTH) {
                                                        if (param.body.contains("\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u4e0b\u3055\u3044\u3002")) {
                                                            param.phase = WLANControlParam.Phase.AUTH3;
                                                            WLANControl.getPostHandler(WLANControl.this).handle(param);
                                                            return;
                                                        }
                                                        ArrayList cookies = new ArrayList<>(param.cookies);
                                                        String action = WLANControl.findFormAction(WLANControl.this, param.body);
                                                        if (action != null) {
                                                            URI uri;
                                                            try {
                                                                if (!action.startsWith("https://")
                                                                        && !action.startsWith("http://")) {
                                                                    URI baseUri = new URI(param.originalUrl);
                                                                    uri = new URI(baseUri.getScheme() + "://"
                                                                            + baseUri.getHost() + action);
                                                                } else {
                                                                    uri = new URI(action);
                                                                }
                                                            } catch (URISyntaxException e) {
                                                                param.stepCode = param.stepCode + ".8";
                                                                param.errorCode = ERROR_CODE.ERROR_URL;
                                                                WLANControl.callFinishLogin(WLANControl.this, param);
                                                                return;
                                                            }
                                                            action = uri.toString();
                                                        }
                                                        String method = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"_method\"");
                                                        String pushFlg = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"data[authentication][push_flg]\"");
                                                        String rememberMe = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"data[authentication][remember_me]\"");
                                                        String postData = "_method=" + method + "&"
                                                                + URLEncoder.encode("data[Authentication][push_flg]") + "="
                                                                + pushFlg + "&" + URLEncoder.encode("data[Authentication][email]")
                                                                + "=" + URLDecoder.decode(WLANControl.getUserId(WLANControl.this))
                                                                + "&" + URLEncoder.encode("data[Authentication][password]")
                                                                + "=" + WLANControl.getPassword(WLANControl.this) + "&"
                                                                + URLEncoder.encode("data[Authentication][remember_me]")
                                                                + "=" + rememberMe;
                                                        param.phase = WLANControlParam.Phase.AUTH2;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .post(action, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    if (phase == WLANControlParam.Phase.AUTH2) {
                                                        if (param.body.contains("__LOGINSTATUS__[0000]__")) {
                                                            ArrayList cookies = new ArrayList<>(param.cookies);
                                                            URI uri;
                                                            try {
                                                                URI baseUri = new URI(param.url);
                                                                uri = new URI(baseUri.getScheme() + "://" + baseUri.getHost()
                                                                        + "/authentications/contents");
                                                            } catch (URISyntaxException e) {
                                                                param.stepCode = param.stepCode + ".9";
                                                                param.errorCode = ERROR_CODE.ERROR_URL;
                                                                WLANControl.callFinishLogin(WLANControl.this, param);
                                                                return;
                                                            }
                                                            String contentsUrl = uri.toString();
                                                            param.phase = WLANControlParam.Phase.AUTH3;
                                                            WLANControl.getHttpAccess(WLANControl.this)
                                                                    .getWithCookies(contentsUrl, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                            return;
                                                        }
                                                        param.errorCode = ERROR_CODE.ERROR_AUTH;
                                                        WLANControl.callFinishLogin(WLANControl.this, param);
                                                        return;
                                                    }
                                                    if (phase == WLANControlParam.Phase.AUTH3) {
                                                        if (param.body.contains("\u30a4\u30f3\u30bf\u30fc\u30cd\u30c3\u30c8\u63a5\u7d9a\u5b8c\u4e86")) {
                                                            WLANControl.getHttpAccess(WLANControl.this)
                                                                    .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                                    WLANControl.getCheckRedirectHandler(WLANControl.this));
                                                            return;
                                                        }
                                                        if (param.body.contains("\u30a4\u30f3\u30bf\u30fc\u30cd\u30c3\u30c8\u63a5\u7d9a\u30b5\u30fc\u30d3\u30b9\u7d42\u4e86")) {
                                                            param.errorCode = ERROR_CODE.ERROR_TIME_EXCEEDED;
                                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                                            return;
                                                        }
                                                        ArrayList cookies = new ArrayList<>(param.cookies);
                                                        URI uri;
                                                        try {
                                                            URI baseUri = new URI(param.originalUrl);
                                                            String path = baseUri.getPath();
                                                            if (path != null) {
                                                                int slashPos = path.lastIndexOf('/');
                                                                String checkPath = (slashPos >= 0
                                                                        ? path.substring(0, slashPos + 1)
                                                                        : path + "/") + "ajax_check_login";
                                                                uri = new URI(baseUri.getScheme() + "://" + baseUri.getHost()
                                                                        + checkPath);
                                                            } else {
                                                                uri = null;
                                                            }
                                                        } catch (URISyntaxException e) {
                                                            param.stepCode = param.stepCode + ".1";
                                                            param.errorCode = ERROR_CODE.ERROR_URL;
                                                            uri = null;
                                                        }
                                                        String checkUrl = uri.toString();
                                                        param.phase = WLANControlParam.Phase.AUTH4;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .post(checkUrl, "", cookies, WLANControl.getPostHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    if (phase == WLANControlParam.Phase.AUTH4) {
                                                        ArrayList cookies = new ArrayList<>(param.cookies);
                                                        URI uri;
                                                        try {
                                                            URI baseUri = new URI(param.originalUrl);
                                                            String path = baseUri.getPath();
                                                            if (path != null) {
                                                                int slashPos = path.lastIndexOf('/');
                                                                String aclPath = (slashPos >= 0
                                                                        ? path.substring(0, slashPos + 1)
                                                                        : path + "/") + "ajax_acl_login";
                                                                uri = new URI(baseUri.getScheme() + "://" + baseUri.getHost()
                                                                        + aclPath);
                                                            } else {
                                                                uri = null;
                                                            }
                                                        } catch (URISyntaxException e) {
                                                            param.stepCode = param.stepCode + ".1";
                                                            param.errorCode = ERROR_CODE.ERROR_URL;
                                                            uri = null;
                                                        }
                                                        String aclUrl = uri.toString();
                                                        param.phase = WLANControlParam.Phase.AUTH5;
                                                        String[] taskParts = param.body.replace("\n", "").split("-");
                                                        if (taskParts.length == 2) {
                                                            String taskId = taskParts[1];
                                                            String postData = param.url.contains("disaster")
                                                                    ? URLEncoder.encode("data[Disaster][taskId]") + "=" + taskId
                                                                    : URLEncoder.encode("data[Connection][taskId]") + "="
                                                                    + taskId;
                                                            param.retryCount = 0;
                                                            WLANControl.getHttpAccess(WLANControl.this).setDelay(3000);
                                                            WLANControl.getHttpAccess(WLANControl.this)
                                                                    .post(aclUrl, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                            return;
                                                        }
                                                        param.stepCode = param.stepCode + ".12";
                                                        param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                        WLANControl.callFinishLogin(WLANControl.this, param);
                                                        return;
                                                    }
                                                    if (phase == WLANControlParam.Phase.AUTH5) {
                                                        int retryCount = param.retryCount;
                                                        if (retryCount > 10) {
                                                            param.stepCode = param.stepCode + ".13";
                                                            param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                                            return;
                                                        }
                                                        param.retryCount = retryCount + 1;
                                                        if (param.body.contains("REPEAT")) {
                                                            ArrayList cookies = new ArrayList<>(param.cookies);
                                                            WLANControl.getHttpAccess(WLANControl.this).setDelay(3000);
                                                            WLANControl.getHttpAccess(WLANControl.this)
                                                                    .post(param.url, param.postData, cookies,
                                                                    WLANControl.getPostHandler(WLANControl.this));
                                                            return;
                                                        }
                                                        if (param.body.contains("ERROR")) {
                                                            param.errorCode = ERROR_CODE.ERROR_AUTH;
                                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                                            return;
                                                        }
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                                WLANControl.getCheckRedirectHandler(WLANControl.this));
                                                        return;
                                                    }
                                                }
                                            }
                                        } else {
                                            String referer = param.url;
                                            ArrayList cookies = new ArrayList<>(param.cookies);
                                            WLANControlParam.Phase phase = param.phase;
                                            if (phase == WLANControlParam.Phase.PREAUTH) {
                                                String actionUrl = WLANControl.resolveUrl(WLANControl.this, param.url,
                                                        WLANControl.findFormAction(WLANControl.this, param.body));
                                                if (actionUrl.length() <= 0) {
                                                    WLANControl.getHttpAccess(WLANControl.this)
                                                            .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                            WLANControl.getCheckRedirectHandler(WLANControl.this));
                                                    return;
                                                }
                                                String username = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                        "name=\"sei_login\""));
                                                String password = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                        "name=\"sei_passwd\""));
                                                String ssid = WLANControl.findInputValueByName(WLANControl.this, param.body, "name=\"ssid\"");
                                                String program = WLANControl.findInputValueByName(WLANControl.this, param.body, "name=\"program\"");
                                                String channel = WLANControl.findInputValueByName(WLANControl.this, param.body, "name=\"channel\"");
                                                String identifying = WLANControl.findInputValueByName(WLANControl.this, param.body, "name=\"i\"");
                                                String verify = WLANControl.findInputValueByName(WLANControl.this, param.body, "name=\"v\"");
                                                if (actionUrl.length() > 0 && username.length() > 0 && password.length() > 0
                                                        && ssid.length() > 0) {
                                                    param.reset();
                                                    param.phase = WLANControlParam.Phase.PREAUTH2;
                                                    param.referer = referer;
                                                    WLANControl.setUserId(WLANControl.this, null);
                                                    WLANControl.setPassword(WLANControl.this, null);
                                                    WLANControl.setCancellable(WLANControl.this, false);
                                                    String postData = "sei_login=" + username + "&sei_passwd=" + password + "&ssid=" + ssid
                                                            + "&program=" + program + "&channel=" + channel + "&i=" + identifying + "&v="
                                                            + verify;
                                                    WLANControl.getHttpAccess(WLANControl.this)
                                                            .post(actionUrl, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                    return;
                                                }
                                                param.stepCode = param.stepCode + ".2";
                                                param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                            } else if (phase == WLANControlParam.Phase.PREAUTH2) {
                                                String data = param.body;
                                                int pos1 = data.indexOf("class=\"SeiError\">");
                                                int pos2 = data.indexOf("</", pos1 + 17);
                                                if (pos1 > 0 && pos2 > 0) {
                                                    if (data.substring(pos1, pos2)
                                                            .indexOf(CustomizeBase.getStringResource("tmsg_timeexceeded_err_word")) > 0) {
                                                        param.errorCode = ERROR_CODE.ERROR_TIME_EXCEEDED;
                                                    } else {
                                                        param.errorCode = ERROR_CODE.ERROR_AUTH;
                                                    }
                                                } else {
                                                    int hrefStart = data.indexOf("location.href = '");
                                                    if (hrefStart > 0) {
                                                        hrefStart += 17;
                                                        int hrefEnd = data.indexOf("'", hrefStart);
                                                        String nextUrl = WLANControl.resolveUrl(WLANControl.this, param.url,
                                                                data.substring(hrefStart, hrefEnd));
                                                        if (nextUrl.length() > 0) {
                                                            param.reset();
                                                            param.phase = WLANControlParam.Phase.REDIRECTAUTH;
                                                            WLANControl.getHttpAccess(WLANControl.this)
                                                                    .getWithCookies(nextUrl, cookies, WLANControl.getLoginPageHandler(WLANControl.this));
                                                            return;
                                                        }
                                                        param.stepCode = param.stepCode + ".3";
                                                        param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    } else {
                                                        int actionStart = data.indexOf("indexForm.attr(\"action\", \"");
                                                        if (actionStart > 0) {
                                                            actionStart += 26;
                                                            int actionEnd = data.indexOf("\"", actionStart);
                                                            String nextUrl = WLANControl.resolveUrl(WLANControl.this, param.url,
                                                                    "/WISL/" + data.substring(actionStart, actionEnd));
                                                            if (nextUrl.length() > 0) {
                                                                String loginHex = URLEncoder.encode(WLANControl.findInputValueFallback(WLANControl.this,
                                                                        param.body, "name=\"seiloginhex\""));
                                                                String passwdHex = URLEncoder.encode(WLANControl.findInputValueFallback(WLANControl.this,
                                                                        param.body, "name=\"seipasswdhex\""));
                                                                String ssid = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                        "name=\"ssid\"");
                                                                String program = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                        "name=\"program\"");
                                                                String channel = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                        "name=\"channel\"");
                                                                String lang = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                        "name=\"lang\"");
                                                                String identifying = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                        "name=\"i\"");
                                                                String verify = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                        "name=\"v\"");
                                                                if (nextUrl.length() > 0 && loginHex.length() > 0
                                                                        && passwdHex.length() > 0 && ssid.length() > 0) {
                                                                    param.reset();
                                                                    param.phase = WLANControlParam.Phase.AUTH3;
                                                                    param.referer = referer;
                                                                    WLANControl.setUserId(WLANControl.this, null);
                                                                    WLANControl.setPassword(WLANControl.this, null);
                                                                    WLANControl.setCancellable(WLANControl.this, false);
                                                                    String postData = "seiLoginHex=" + loginHex + "&seiPasswdHex="
                                                                            + passwdHex + "&ssid=" + ssid + "&program=" + program
                                                                            + "&lang=" + lang + "&channel=" + channel + "&i="
                                                                            + identifying + "&v=" + verify;
                                                                    WLANControl.getHttpAccess(WLANControl.this)
                                                                            .post(nextUrl, postData, cookies,
                                                                            WLANControl.getPostHandler(WLANControl.this));
                                                                    return;
                                                                }
                                                                param.stepCode = param.stepCode + ".3.1";
                                                                param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                            } else {
                                                                param.stepCode = param.stepCode + ".3.2";
                                                                param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (phase == WLANControlParam.Phase.AUTH2) {
                                                String data = param.body;
                                                int pos1 = data.indexOf("form.setAttribute('action','");
                                                if (pos1 > 0 && WLANControl.getLoginUrl(WLANControl.this).length() > 0) {
                                                    pos1 += 28;
                                                    int pos2 = data.indexOf("'", pos1);
                                                    String nextUrl = WLANControl.resolveUrl(WLANControl.this, param.url,
                                                            data.substring(pos1, pos2));
                                                    if (nextUrl.length() > 0) {
                                                        param.reset();
                                                        WLANControl.setUserId(WLANControl.this, null);
                                                        WLANControl.setPassword(WLANControl.this, null);
                                                        WLANControl.setCancellable(WLANControl.this, false);
                                                        param.referer = referer;
                                                        param.phase = null;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .post(nextUrl, WLANControl.getLoginUrl(WLANControl.this), cookies,
                                                                WLANControl.getPostHandler(WLANControl.this));
                                                        return;
                                                    }
                                                }
                                                param.stepCode = param.stepCode + ".7";
                                                param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                            } else if (phase == WLANControlParam.Phase.AUTH3) {
                                                String data = param.body;
                                                int pos1 = data.indexOf("class=\"SeiError\">");
                                                int pos2 = data.indexOf("</", pos1 + 17);
                                                if (pos1 > 0 && pos2 > 0) {
                                                    if (data.substring(pos1, pos2)
                                                            .indexOf(CustomizeBase.getStringResource("tmsg_timeexceeded_err_word")) > 0) {
                                                        param.errorCode = ERROR_CODE.ERROR_TIME_EXCEEDED;
                                                    } else {
                                                        param.errorCode = ERROR_CODE.ERROR_AUTH;
                                                    }
                                                } else {
                                                    int actionStart = data.indexOf("$(\"#renewFrom\").attr(\"action\", \"");
                                                    if (actionStart > 0) {
                                                        actionStart += 32;
                                                        int actionEnd = data.indexOf("\"", actionStart);
                                                        String nextUrl = WLANControl.resolveUrl(WLANControl.this, param.url,
                                                                "/WISL/" + data.substring(actionStart, actionEnd));
                                                        if (nextUrl.length() > 0) {
                                                            String ferrywifitrialflg = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this,
                                                                    param.body, "name=\"ferrywifitrialflg\""));
                                                            String aboutidandpwurl = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this,
                                                                    param.body, "name=\"aboutidandpwurl\""));
                                                            String aboutidandpw = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this,
                                                                    param.body, "name=\"aboutidandpw\""));
                                                            String sitepolicyurl = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this,
                                                                    param.body, "name=\"sitepolicyurl\""));
                                                            String sitepolicy = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this,
                                                                    param.body, "name=\"sitepolicy\""));
                                                            String headerlogo = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this,
                                                                    param.body, "name=\"headerlogo\""));
                                                            String headerlogosp = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this,
                                                                    param.body, "name=\"headerlogosp\""));
                                                            String landmarkname = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this,
                                                                    param.body, "name=\"landmarkname\""));
                                                            String postUrlValue = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this,
                                                                    param.body, "name=\"posturl\""));
                                                            String checkErrMsg = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this,
                                                                    param.body, "name=\"checkerrmsg\""));
                                                            String dpishowflg = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                    "name=\"dpishowflg\"");
                                                            String dpimsg = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this,
                                                                    param.body, "name=\"dpimsg\""));
                                                            String vdagreementlmnn = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                    "name=\"vdagreementlmnn\"");
                                                            String checkbox_vdagreementlmnn = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                    "name=\"__checkbox_vdagreementlmnn\"");
                                                            param.reset();
                                                            param.phase = WLANControlParam.Phase.AUTH4;
                                                            param.referer = referer;
                                                            WLANControl.setUserId(WLANControl.this, null);
                                                            WLANControl.setPassword(WLANControl.this, null);
                                                            WLANControl.setCancellable(WLANControl.this, false);
                                                            String postData = "ferryWiFiTrialFlg=" + ferrywifitrialflg + "&aboutIdAndPwUrl=" + aboutidandpwurl
                                                                    + "&aboutIdAndPw=" + aboutidandpw + "&sitePolicyUrl=" + sitepolicyurl
                                                                    + "&sitePolicy=" + sitepolicy + "&headerLogo=" + headerlogo
                                                                    + "&headerLogoSp=" + headerlogosp + "&landmarkName=" + landmarkname
                                                                    + "&postUrl=" + postUrlValue + "&checkErrmsg=" + checkErrMsg
                                                                    + "&dpiShowFlg=" + dpishowflg + "&dpiMsg=" + dpimsg
                                                                    + "&vdAgreementLmNn=" + vdagreementlmnn
                                                                    + "&__checkbox_vdAgreementLmNn=" + checkbox_vdagreementlmnn;
                                                            WLANControl.getHttpAccess(WLANControl.this)
                                                                    .post(nextUrl, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                            return;
                                                        }
                                                        param.stepCode = param.stepCode + ".8";
                                                        param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    } else {
                                                        param.stepCode = param.stepCode + ".9";
                                                        param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    }
                                                }
                                            } else {
                                                if (phase != WLANControlParam.Phase.AUTH4) {
                                                    WLANControl.getHttpAccess(WLANControl.this)
                                                            .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                            WLANControl.getCheckRedirectHandler(WLANControl.this));
                                                    return;
                                                }
                                                String postUrlValue = WLANControl.findInputValueByName(WLANControl.this, param.body, "name=\"posturl\"");
                                                if (postUrlValue != null) {
                                                    String unescaped = postUrlValue.replaceAll("&amp;", "&");
                                                    String resolvedUrl = WLANControl.resolveUrl(WLANControl.this, param.url, unescaped);
                                                    if (resolvedUrl.length() > 0) {
                                                        String sws_username = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this,
                                                                param.body, "name=\"swsusername\""));
                                                        String sws_password = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this,
                                                                param.body, "name=\"swspassword\""));
                                                        String landmark_dedicated_realm = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this,
                                                                param.body, "name=\"landmark_dedicated_realm\""));
                                                        String realm_identifying_system = URLEncoder.encode(WLANControl.findInputValueByName(WLANControl.this,
                                                                param.body, "name=\"realm_identifying_system\""));
                                                        param.reset();
                                                        param.phase = null;
                                                        param.referer = referer;
                                                        WLANControl.setUserId(WLANControl.this, null);
                                                        WLANControl.setPassword(WLANControl.this, null);
                                                        WLANControl.setCancellable(WLANControl.this, false);
                                                        String postData = "SWSUserName=" + sws_username + "&SWSPassword=" + sws_password
                                                                + "&landmark_dedicated_realm=" + landmark_dedicated_realm
                                                                + "&realm_identifying_system=" + realm_identifying_system;
                                                        WLANControl.getHttpAccess(WLANControl.this).setDelay(3000);
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .post(resolvedUrl, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                        return;
                                                    }
                                                } else {
                                                    param.stepCode = param.stepCode + ".10";
                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                }
                                            }
                                        }
                                    } else {
                                        if (param.phase != WLANControlParam.Phase.AUTH) {
                                            if (WLANControl.getLoginType(WLANControl.this) == LoginType.FAMIMA
                                                    && param.phase == WLANControlParam.Phase.REDIRECTAUTH) {
                                                String url = param.url;
                                                param.reset();
                                                param.phase = WLANControlParam.Phase.REDIRECT;
                                                WLANControl.getHttpAccess(WLANControl.this).setDelay(1000);
                                                String urlTemp = WLANControl.formatForSubType(url, param.loginType, param.loginSubType);
                                                WLANControl.getHttpAccess(WLANControl.this).get(urlTemp, WLANControl.getLoginPageHandler(WLANControl.this));
                                                return;
                                            }
                                            WLANControl.getHttpAccess(WLANControl.this)
                                                    .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                    WLANControl.getCheckRedirectHandler(WLANControl.this));
                                            return;
                                        }
                                        if (WLANControl.getLoginType(WLANControl.this) == LoginType.SEVENSPOT) {
                                            String body = param.body;
                                            if (body != null
                                                    && body.indexOf("\u30ed\u30b0\u30a4\u30f3\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\uff08\u30aa\u30e0\u30cb\uff17\u30b5\u30fc\u30d3\u30b9\u5229\u7528\u898f\u7d04\u306b\u540c\u610f\u304c\u5fc5\u8981\u3067\u3059\uff09")
                                                    >= 0) {
                                                param.replyMessage = "\u30ed\u30b0\u30a4\u30f3\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u30aa\u30e0\u30cb\uff17\u30b5\u30fc\u30d3\u30b9\u5229\u7528\u898f\u7d04\u306b\u540c\u610f\u304c\u5fc5\u8981\u3067\u3059\u3002";
                                                param.errorCode = ERROR_CODE.ERROR_ROAMING;
                                                WLANControl.callFinishLogin(WLANControl.this, param);
                                                return;
                                            }
                                        }
                                        if (param.redirectHops != 0) {
                                            param.phase = WLANControlParam.Phase.POSTAUTH;
                                            String sevenSpotUrl = WLANControl.getLoginType(WLANControl.this) == LoginType.SEVENSPOT
                                                    ? WLANControl.getPostAuthUrl(param.url, param.loginType, param.loginSubType) : null;
                                            String nextUrl = WLANControl.getLoginType(WLANControl.this) == LoginType.FAMIMA
                                                    ? WLANControl.getFamimaUrl(param.url, param.loginType) : sevenSpotUrl;
                                            param.reset();
                                            WLANControl.getHttpAccess(WLANControl.this).get(nextUrl, WLANControl.getLoginPageHandler(WLANControl.this));
                                            return;
                                        }
                                        param.errorCode = ERROR_CODE.ERROR_AUTH;
                                    }
                                }
                            }
                        } else {
                            int analyzeType = new HTMLAnalyzer(param.body).analyzeType();
                            if (analyzeType == 1) {
                                param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                            } else if (analyzeType == 2) {
                                param.errorCode = ERROR_CODE.ERROR_AUTH;
                            } else {
                                if (analyzeType == 3) {
                                    WLANControl.getLoginPageHandler(WLANControl.this).handle(param);
                                    return;
                                }
                                if (WLANControl.getUserId(WLANControl.this) != null && WLANControl.getPassword(WLANControl.this) != null) {
                                    WLANControl.getLoginPageHandler(WLANControl.this).handle(param);
                                    return;
                                }
                                String wispParam = CustomizeBase.extractWispParam(param.body);
                                XMLParser parser = new XMLParser();
                                if (!parser.parse(wispParam)) {
                                    WLANControl.getHttpAccess(WLANControl.this)
                                            .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                            WLANControl.getCheckRedirectHandler(WLANControl.this));
                                    return;
                                }
                                String messageTypeString = parser.getValue("MessageType");
                                String responseCodeString = parser.getValue("ResponseCode");
                                if (messageTypeString != null && responseCodeString != null) {
                                    int messageType;
                                    int responseCode;
                                    try {
                                        messageType = Integer.valueOf(messageTypeString);
                                        responseCode = Integer.valueOf(responseCodeString);
                                    } catch (NumberFormatException e) {
                                        WLANControl.getHttpAccess(WLANControl.this)
                                                .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                WLANControl.getCheckRedirectHandler(WLANControl.this));
                                        return;
                                    }
                                    if (messageType != 120 && messageType != 140 || responseCode != 50) {
                                        if (messageType != 120 && messageType != 140 || responseCode != 100) {
                                            WLANControl.getHttpAccess(WLANControl.this)
                                                    .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                                    WLANControl.getCheckRedirectHandler(WLANControl.this));
                                        } else {
                                            param.errorCode = ERROR_CODE.ERROR_AUTH;
                                        }
                                    } else {
                                        param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                                    }
                                }
                            }
                        }
                    } else {
                        String wispParam = CustomizeBase.extractWispParam(param.body);
                        XMLParser parser = new XMLParser();
                        if (!parser.parse(wispParam)) {
                            if (param.body.length() == 0) {
                                DebugLog.error(this, "completePost no response");
                            } else {
                                DebugLog.error(this, "completePost no WISPr response");
                            }
                            WLANControl.getHttpAccess(WLANControl.this)
                                    .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                    WLANControl.getCheckRedirectHandler(WLANControl.this));
                            return;
                        }
                        String messageTypeString = parser.getValue("MessageType");
                        String responseCodeString = parser.getValue("ResponseCode");
                        if (messageTypeString != null && responseCodeString != null) {
                            int messageType;
                            int responseCode;
                            try {
                                messageType = Integer.valueOf(messageTypeString);
                                responseCode = Integer.valueOf(responseCodeString);
                            } catch (NumberFormatException e) {
                                WLANControl.getHttpAccess(WLANControl.this)
                                        .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                        WLANControl.getCheckRedirectHandler(WLANControl.this));
                                return;
                            }
                            if (messageType != 120 && messageType != 140 || responseCode != 50) {
                                if (messageType == 120 && responseCode == 201) {
                                    String resultsUrl = parser.getValue("LoginResultsURL");
                                    if (resultsUrl != null) {
                                        WLANControl.setLocation(WLANControl.this, resultsUrl);
                                        WLANControl.getHttpAccess(WLANControl.this).setDelay(1000);
                                        WLANControl.getHttpAccess(WLANControl.this)
                                                .get(WLANControl.getLocation(WLANControl.this), WLANControl.getPostHandler(WLANControl.this));
                                        return;
                                    }
                                } else if (messageType == 140 && responseCode == 201) {
                                    if (WLANControl.getLocation(WLANControl.this) != null) {
                                        String delayString = parser.getValue("Delay");
                                        int delay = delayString != null ? Integer.valueOf(delayString).intValue() * 1000 : 1000;
                                        WLANControl.getHttpAccess(WLANControl.this).setDelay(delay);
                                        String resultsUrl = parser.getValue("LoginResultsURL");
                                        if (resultsUrl != null && resultsUrl.length() > 0) {
                                            WLANControl.setLocation(WLANControl.this, resultsUrl);
                                        }
                                        WLANControl.getHttpAccess(WLANControl.this)
                                                .get(WLANControl.getLocation(WLANControl.this), WLANControl.getPostHandler(WLANControl.this));
                                        return;
                                    }
                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                } else {
                                    if (messageType == 130 && responseCode == 150) {
                                        WLANControl.setLoginType(WLANControl.this, LoginType.INVALID);
                                        WLANControl.setLogoutUrl(WLANControl.this, null);
                                        WLANControl.callFinishLogin(WLANControl.this, param);
                                        return;
                                    }
                                    if (messageType != 120 && messageType != 140 || responseCode != 100) {
                                        if (messageType != 120 && messageType != 140 || responseCode != 102) {
                                            DebugLog.error(this, "completePost unknown type | code,type" + messageType,
                                                    "code=" + responseCode);
                                            param.errorCode = ERROR_CODE.ERROR_AUTH;
                                        } else if (WLANControl.getLoginType(WLANControl.this) == LoginType.BBMOBILE) {
                                            param.errorCode = ERROR_CODE.ERROR_ROAMING;
                                        } else {
                                            DebugLog.error(this, "completePost radius error");
                                            param.errorCode = ERROR_CODE.ERROR_AUTH;
                                        }
                                    } else {
                                        param.errorCode = ERROR_CODE.ERROR_AUTH;
                                        DebugLog.error(this, "completePost AUTH Error");
                                        String[] messages = new String[1];
                                        String replyMessage = parser.getValue("ReplyMessage");
                                        messages[0] = replyMessage;
                                        DebugLog.error(this, messages);
                                        if (replyMessage != null) {
                                            String message = replyMessage.trim();
                                            if (message.startsWith("Wi2 Service not Apply")) {
                                                param.errorCode = ERROR_CODE.ERROR_ROAMING;
                                                message = message.substring(21).trim();
                                                if (message.startsWith("|")) {
                                                    message = message.substring(1).trim();
                                                }
                                            }
                                            param.replyMessage = message;
                                        }
                                    }
                                }
                            } else {
                                WLANControl.setLogoutUrl(WLANControl.this, parser.getValue("LogoffURL"));
                                WLANControl.setLoginType(WLANControl.this, WLANControl.getLoginType(WLANControl.this));
                            }
                        } else {
                            String typeString = messageTypeString == null ? "" : messageTypeString;
                            String codeString = responseCodeString != null ? responseCodeString : "";
                            param.errorCode = ERROR_CODE.ERROR_AUTH;
                            DebugLog.error(this, "completePost invalid response,type=" + typeString, "code=" + codeString);
                        }
                        if (WLANControl.getLoginType(WLANControl.this) != LoginType.WI2
                                && WLANControl.getLoginType(WLANControl.this) != LoginType.AU
                                && WLANControl.getLoginType(WLANControl.this) != LoginType.UQ
                                && WLANControl.getLoginType(WLANControl.this) != LoginType.SQUARE || param.errorCode != ERROR_CODE.ERROR_NO_ERROR) {
                            if (WLANControl.getLogoutUrl(WLANControl.this) == null && param.errorCode == ERROR_CODE.ERROR_NO_ERROR) {
                                DebugLog.error(this, "completePost invalid response,nologout");
                                param.errorCode = ERROR_CODE.ERROR_AUTH;
                            }
                        } else if (!CustomizeBase.isNoLogoutSsid(WLANControl.getWifiControl(WLANControl.this).getCurrentSsid())) {
                            if (WLANControl.getLogoutUrl(WLANControl.this) == null) {
                                DebugLog.error(this, "completePost invalid response,nologout");
                                param.errorCode = ERROR_CODE.ERROR_AUTH;
                            }
                        } else {
                            WLANControl.setLogoutUrl(WLANControl.this, null);
                        }
                    }
                } else if (result == ERROR_CODE.ERROR_NO_REDIRECT) {
                    if (WLANControl.getLoginType(WLANControl.this) == LoginType.FC2) {
                        int retryCount = param.retryCount;
                        if (retryCount == 0) {
                            param.errorCode = ERROR_CODE.ERROR_AUTH;
                        } else if (retryCount > 0) {
                            param.isLogout = false;
                            WLANControl.getHttpAccess(WLANControl.this)
                                    .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                    WLANControl.getCheckRedirectHandler(WLANControl.this));
                            return;
                        }
                    }
                } else if (result == ERROR_CODE.ERROR_SSL) {
                    if ((WLANControl.getLoginType(WLANControl.this) == LoginType.FLETS
                            || WLANControl.getLoginType(WLANControl.this) == LoginType.FLETS_EAST)
                            && param.certFlag == WLANControlParam.CERT_FLAG.NONE) {
                        WLANControl.getHttpAccess(WLANControl.this)
                                .startPost(param.url, param.postData, param.cookies, WLANControlParam.CERT_FLAG.USE_BUILD_IN_CERT,
                                WLANControl.getPostHandler(WLANControl.this));
                        return;
                    }
                    if (WLANControl.getLoginType(WLANControl.this) == LoginType.KATCH && param.certFlag == WLANControlParam.CERT_FLAG.NONE) {
                        if (param.method.equals("POST")) {
                            WLANControl.getHttpAccess(WLANControl.this)
                                    .startPost(param.url, param.postData, param.cookies, WLANControlParam.CERT_FLAG.USE_BUILD_IN_CERT,
                                    WLANControl.getPostHandler(WLANControl.this));
                        } else {
                            WLANControl.getHttpAccess(WLANControl.this)
                                    .startGet(param.url, param.cookies, WLANControlParam.CERT_FLAG.USE_BUILD_IN_CERT,
                                    WLANControl.getPostHandler(WLANControl.this));
                        }
                        return;
                    }
                } else if (!param.isLogout) {
                    WLANControl.setLoginType(WLANControl.this, LoginType.INVALID);
                    WLANControl.setLogoutUrl(WLANControl.this, null);
                }
                WLANControl.callFinishLogin(WLANControl.this, param);
            }
        };
        loginPageHandler = new HttpAccess.CallbackHandler() {
            @Override
            public void handle(WLANControlParam param) {
                param.stepCode = "3";
                if (WLANControl.getHttpAccess(WLANControl.this) == null) {
                    DebugLog.error(this, "completeGetLoginPage,httpAccess==null");
                }
                ERROR_CODE result = param.errorCode;
                if (result == ERROR_CODE.ERROR_NO_ERROR) {
                    boolean autoConnect = CustomizeBase.isAutoConnectType(WLANControl.getLoginType(WLANControl.this));
                    String postData = "";
                    String loginUrl;
                    boolean postLogin;
                    HTMLAnalyzer analyzer;
                    if (autoConnect) {
                        String wispParam;
                        if (WLANControl.getLoginType(WLANControl.this) != LoginType.AU || (wispParam = param.wisprResponse) == null) {
                            wispParam = null;
                        }
                        if (wispParam == null) {
                            wispParam = CustomizeBase.extractWispParam(param.body);
                        }
                        if (wispParam != null) {
                            XMLParser parser = new XMLParser();
                            if (!parser.parse(wispParam) && wispParam.contains("&")) {
                                parser.parse(wispParam.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;"));
                            }
                            loginUrl = parser.getValue("LoginURL");
                            if (loginUrl == null) {
                                String nextUrl = parser.getValue("NextURL");
                                if (nextUrl != null) {
                                    param.reset();
                                    WLANControl.getHttpAccess(WLANControl.this).setDelay(1000);
                                    WLANControl.getHttpAccess(WLANControl.this).get(nextUrl, WLANControl.getLoginPageHandler(WLANControl.this));
                                    return;
                                }
                            } else if (WLANControl.getLoginType(WLANControl.this) == LoginType.FON && param.retryCount <= 1
                                    && !param.cookies.isEmpty()) {
                                int pos1 = loginUrl.indexOf("/sec//");
                                String sscidCookie = param.cookies.get(0);
                                int pos2 = sscidCookie.indexOf("=");
                                int pos3;
                                if (pos2 >= 0) {
                                    pos3 = sscidCookie.indexOf(";", pos2);
                                } else {
                                    pos3 = -1;
                                }
                                if (pos1 >= 0 && pos2 >= 0 && pos3 >= 0) {
                                    String id = sscidCookie.substring(pos2 + 1, pos3 - 1);
                                    String prefix = loginUrl.substring(0, pos1 + 5);
                                    pos1 += 6;
                                    loginUrl = prefix + id + loginUrl.substring(pos1);
                                    int pos5 = loginUrl.indexOf("hash=");
                                    int pos6;
                                    if (pos5 >= 0) {
                                        pos6 = loginUrl.indexOf("&", pos5);
                                    } else {
                                        pos6 = -1;
                                    }
                                    if (pos5 >= 0 && pos6 >= 0) {
                                        loginUrl = loginUrl.substring(0, pos5 + 5) + id + loginUrl.substring(pos6);
                                    }
                                }
                            }
                        } else {
                            loginUrl = null;
                        }
                        analyzer = null;
                        postLogin = false;
                    } else if (WLANControl.getLoginType(WLANControl.this) == LoginType.EO_MOBILE) {
                        loginUrl = WLANControl.findFormAction(WLANControl.this, param.body);
                        analyzer = null;
                        postLogin = false;
                    } else if (WLANControl.getLoginType(WLANControl.this) == LoginType.DOCOMO) {
                        loginUrl = WLANControl.findFormAction(WLANControl.this, param.body);
                        if (loginUrl != null && !loginUrl.startsWith("/")) {
                            try {
                                String path = new URI(param.url).getPath();
                                if (path != null) {
                                    int pos1 = path.lastIndexOf('/');
                                    loginUrl = (pos1 >= 0 ? path.substring(0, pos1 + 1) : path + "/") + loginUrl;
                                }
                            } catch (URISyntaxException e) {
                                param.stepCode = param.stepCode + ".1";
                                param.errorCode = ERROR_CODE.ERROR_URL;
                                loginUrl = null;
                            }
                        }
                        analyzer = null;
                        postLogin = false;
                    } else if (CustomizeBase.isAutoConnectType(WLANControl.getLoginType(WLANControl.this))
                            || WLANControl.getLoginType(WLANControl.this) != LoginType.UQ) {
                        if (WLANControl.getLoginType(WLANControl.this) == LoginType.NARITA) {
                            loginUrl = "http://202.33.78.114:1111/usg/process";
                            analyzer = null;
                            postLogin = false;
                        } else if (WLANControl.getLoginType(WLANControl.this) != LoginType.LIVEDOOR
                                && WLANControl.getLoginType(WLANControl.this) != LoginType.LIVEDOOR_FON) {
                            LoginType type = WLANControl.getLoginType(WLANControl.this);
                            if (type == LoginType.FLETS_EAST && param.loginSubType == LoginSubType.NTT_EAST2) {
                                String url = param.url;
                                if (url != null) {
                                    if (!url.startsWith("https://")) {
                                        param.stepCode = param.stepCode + ".8";
                                        param.errorCode = ERROR_CODE.ERROR_URL;
                                    }
                                    try {
                                        loginUrl = new URI(url).resolve("/fspot/ajax_check_login/").toString();
                                    } catch (URISyntaxException e) {
                                        DebugLog.error(this, "invalid redirected login url.force changed");
                                        loginUrl = "https://int.e-flets.jp/fspot/ajax_check_login/";
                                    }
                                } else {
                                    loginUrl = null;
                                }
                                postLogin = false;
                                analyzer = null;
                            } else if (WLANControl.getLoginType(WLANControl.this) == LoginType.FLETS
                                    || WLANControl.getLoginType(WLANControl.this) == LoginType.FLETS_EAST) {
                                if (param.retryCount == 1) {
                                    String data = param.body.toLowerCase(Locale.US);
                                    int posStart = data.indexOf("http-equiv=\"refresh\"");
                                    String nextUrl;
                                    if (posStart >= 0) {
                                        posStart += 20;
                                        String lowerTail = data.substring(posStart);
                                        String tail = param.body.substring(posStart);
                                        int urlPos = lowerTail.indexOf("url=");
                                        if (urlPos >= 0) {
                                            int posEnd = lowerTail.indexOf("\"", urlPos);
                                            if (posEnd >= 0) {
                                                nextUrl = tail.substring(urlPos + 4, posEnd);
                                            } else {
                                                nextUrl = null;
                                            }
                                        } else {
                                            nextUrl = null;
                                        }
                                    } else {
                                        nextUrl = null;
                                    }
                                    if (nextUrl != null) {
                                        if (!nextUrl.startsWith("http://") && !nextUrl.startsWith("https://")) {
                                            try {
                                                nextUrl = new URI(param.url).resolve(nextUrl).toString();
                                            } catch (URISyntaxException e) {}
                                        }
                                        if (nextUrl.startsWith("https://")) {
                                            int nextRetryCount = param.retryCount + 1;
                                            param.reset();
                                            param.delay = 1000;
                                            param.retryCount = nextRetryCount;
                                            WLANControl.getHttpAccess(WLANControl.this).get(nextUrl, WLANControl.getLoginPageHandler(WLANControl.this));
                                            return;
                                        }
                                        param.stepCode = param.stepCode + ".8";
                                        param.errorCode = ERROR_CODE.ERROR_URL;
                                    }
                                }
                                analyzer = new HTMLAnalyzer(param.body);
                                int error = analyzer.analyze(true);
                                if (error == 1) {
                                    param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                                    loginUrl = null;
                                    postLogin = false;
                                } else if (error != 2) {
                                    if (error != 3 && error != 4) {
                                        analyzer.findFormByField(param.body, "name", "logon");
                                        HashMap formFields = analyzer.getFormFields();
                                        ArrayList inputFields = analyzer.getInputFields();
                                        if (formFields.size() == 0 && inputFields.size() == 0) {
                                            analyzer.findFormByField(param.body, "name", "login");
                                            formFields = analyzer.getFormFields();
                                            inputFields = analyzer.getInputFields();
                                            if (formFields.size() == 0 && inputFields.size() == 0) {
                                                analyzer.findFormByField(param.body, "controller", "fspot");
                                                formFields = analyzer.getFormFields();
                                                inputFields = analyzer.getInputFields();
                                            }
                                        }
                                        if (formFields.size() <= 0 || inputFields.size() <= 0) {
                                            loginUrl = null;
                                            postLogin = false;
                                        } else {
                                            String method = (String) formFields.get("method");
                                            if (method == null || !method.toLowerCase(Locale.US).equals("post")) {
                                                loginUrl = null;
                                                postLogin = false;
                                            } else {
                                                loginUrl = (String) formFields.get("action");
                                                if (loginUrl == null) {
                                                    postLogin = false;
                                                } else {
                                                    if (!loginUrl.startsWith("https://") && !loginUrl.startsWith("http://")) {
                                                        try {
                                                            String path = new URI(param.url).getPath();
                                                            if (path != null && !loginUrl.startsWith("/")) {
                                                                int pos1 = path.lastIndexOf('/');
                                                                String prefix;
                                                                if (pos1 >= 0) {
                                                                    pos1++;
                                                                    prefix = path.substring(0, pos1);
                                                                } else {
                                                                    prefix = path + "/";
                                                                }
                                                                loginUrl = prefix + loginUrl;
                                                            }
                                                        } catch (URISyntaxException e) {
                                                            param.stepCode = param.stepCode + ".1";
                                                            param.errorCode = ERROR_CODE.ERROR_URL;
                                                            loginUrl = null;
                                                        }
                                                    }
                                                    postLogin = true;
                                                    for (HashMap fields : (ArrayList<HashMap>) inputFields) {
                                                        String fieldType = (String) fields.get("type");
                                                        String name = (String) fields.get("name");
                                                        String value = (String) fields.get("value");
                                                        if (fieldType != null) {
                                                            Locale locale = Locale.US;
                                                            if (!fieldType.toLowerCase(locale).equals("text")
                                                                    && !fieldType.toLowerCase(locale).equals("password")) {
                                                                continue;
                                                            }
                                                        }
                                                        postLogin = false;
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        HashMap formFields = analyzer.getFormFields();
                                        ArrayList inputFields = analyzer.getInputFields();
                                        if (formFields != null && inputFields != null) {
                                            String method = (String) formFields.get("method");
                                            if (method != null && method.toLowerCase(Locale.US).equals("post")) {
                                                loginUrl = (String) formFields.get("action");
                                                if (loginUrl != null && !loginUrl.startsWith("https://")
                                                        && !loginUrl.startsWith("http://")) {
                                                    try {
                                                        String path = new URI(param.url).getPath();
                                                        if (path != null && !loginUrl.startsWith("/")) {
                                                            int pos1 = path.lastIndexOf('/');
                                                            String prefix;
                                                            if (pos1 >= 0) {
                                                                pos1++;
                                                                prefix = path.substring(0, pos1);
                                                            } else {
                                                                prefix = path + "/";
                                                            }
                                                            loginUrl = prefix + loginUrl;
                                                        }
                                                    } catch (URISyntaxException e) {
                                                        param.stepCode = param.stepCode + ".1";
                                                        param.errorCode = ERROR_CODE.ERROR_URL;
                                                        loginUrl = null;
                                                    }
                                                }
                                                postLogin = true;
                                                for (HashMap fields : (ArrayList<HashMap>) inputFields) {
                                                    String fieldType = (String) fields.get("type");
                                                    String name = (String) fields.get("name");
                                                    String value = (String) fields.get("value");
                                                    if (fieldType != null) {
                                                        Locale locale = Locale.US;
                                                        if (!fieldType.toLowerCase(locale).equals("text")
                                                                && !fieldType.toLowerCase(locale).equals("password")) {
                                                            continue;
                                                        }
                                                    }
                                                    postLogin = false;
                                                }
                                            } else {
                                                loginUrl = null;
                                                postLogin = false;
                                            }
                                        } else {
                                            loginUrl = null;
                                            postLogin = false;
                                        }
                                    }
                                } else {
                                    param.errorCode = ERROR_CODE.ERROR_AUTH;
                                    loginUrl = null;
                                    postLogin = false;
                                }
                            } else {
                                if (WLANControl.getLoginType(WLANControl.this) == LoginType.KATCH) {
                                    loginUrl = "https://" + new FormAnalyzer(param.body).getFormById("frm_login").getInputByName("dn").value + ":9998/login";
                                    postLogin = false;
                                } else {
                                    LoginType currentType = WLANControl.getLoginType(WLANControl.this);
                                    if (currentType != LoginType.SEVENSPOT && WLANControl.getLoginType(WLANControl.this) != LoginType.FAMIMA) {
                                        if (WLANControl.getLoginType(WLANControl.this) == LoginType.STARBUCKS) {
                                            String url = param.url;
                                            if (url != null) {
                                                if (!url.startsWith("https://")) {
                                                    param.stepCode = param.stepCode + ".8";
                                                    param.errorCode = ERROR_CODE.ERROR_URL;
                                                }
                                                try {
                                                    loginUrl = new URI(url).resolve("/wi2auth/xhr/login").toString();
                                                } catch (URISyntaxException e) {
                                                    param.errorCode = ERROR_CODE.ERROR_URL;
                                                    loginUrl = null;
                                                }
                                            } else {
                                                loginUrl = null;
                                            }
                                        } else if (WLANControl.getLoginType(WLANControl.this) == LoginType.TULLYS) {
                                            String url = param.url;
                                            if (url != null) {
                                                if (!url.startsWith("https://")) {
                                                    param.stepCode = param.stepCode + ".8";
                                                    param.errorCode = ERROR_CODE.ERROR_URL;
                                                }
                                                try {
                                                    URI uri = new URI(param.url);
                                                    loginUrl = new URI(uri.getScheme() + "://" + uri.getHost()
                                                            + WLANControl.findFormAction(WLANControl.this, param.body)).toString();
                                                } catch (URISyntaxException e) {
                                                    param.errorCode = ERROR_CODE.ERROR_URL;
                                                    loginUrl = null;
                                                }
                                            } else {
                                                loginUrl = null;
                                            }
                                        } else if (WLANControl.getLoginType(WLANControl.this) != LoginType.WI2_FREE) {
                                            if (WLANControl.getLoginType(WLANControl.this) != LoginType.C_NEXCO
                                                    && WLANControl.getLoginType(WLANControl.this) != LoginType.E_NEXCO
                                                    && WLANControl.getLoginType(WLANControl.this) != LoginType.W_NEXCO) {
                                                if (WLANControl.getLoginType(WLANControl.this) == LoginType.FREE_NEXCO) {
                                                    ArrayList cookies = new ArrayList<>(param.cookies);
                                                    String form = WLANControl.extractForm(WLANControl.this, param.body, "\"form2\"");
                                                    if (form != null) {
                                                        String actionUrl = WLANControl.resolveUrl(WLANControl.this, param.url,
                                                                WLANControl.findFormAction(WLANControl.this, form)).replaceAll("&amp;", "&");
                                                        if (actionUrl.length() > 0) {
                                                            String landmarkRealm = WLANControl.findInputValueByName(WLANControl.this, form,
                                                                    "name=\"landmark_dedicated_realm\"");
                                                            String realmSystem = WLANControl.findInputValueByName(WLANControl.this, form,
                                                                    "name=\"realm_identifying_system\"");
                                                            if (landmarkRealm.length() > 0 && realmSystem.length() > 0) {
                                                                WLANControl.setLoginUrl(WLANControl.this,
                                                                        "SWSUserName=" + WLANControl.getUserId(WLANControl.this)
                                                                        + "&SWSPassword="
                                                                        + WLANControl.getPassword(WLANControl.this)
                                                                        + "&landmark_dedicated_realm=" + landmarkRealm
                                                                        + "&realm_identifying_system=" + realmSystem);
                                                                param.reset();
                                                                WLANControl.getHttpAccess(WLANControl.this)
                                                                        .post(actionUrl, WLANControl.getLoginUrl(WLANControl.this), cookies,
                                                                        WLANControl.getPostHandler(WLANControl.this));
                                                                return;
                                                            }
                                                        }
                                                    }
                                                    param.stepCode = param.stepCode + ".1";
                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                    return;
                                                }
                                                if (WLANControl.getLoginType(WLANControl.this) == LoginType.FREE_WIFI) {
                                                    String body = param.body;
                                                    if (body != null) {
                                                        LoginSubType subType = param.loginSubType;
                                                        if (subType != LoginSubType.FREE_WIFI_TYPE1 && subType != LoginSubType.FREE_WIFI_TYPE2
                                                                && subType != LoginSubType.FREE_WIFI_TYPE3
                                                                && subType != LoginSubType.FREE_WIFI_TYPE4) {
                                                            if (subType == LoginSubType.FREE_WIFI_DOSPOT) {
                                                                String action = WLANControl.findFormAction(WLANControl.this, body);
                                                                if (TextUtils.isEmpty(action)) {
                                                                    param.stepCode = param.stepCode + ".8.1";
                                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                                    return;
                                                                }
                                                                URI uri;
                                                                try {
                                                                    if (!action.startsWith("https://")
                                                                            && !action.startsWith("http://")) {
                                                                        URI baseUri = new URI(param.url);
                                                                        uri = new URI(baseUri.getScheme() + "://"
                                                                                + baseUri.getHost() + action);
                                                                    } else {
                                                                        uri = new URI(action);
                                                                    }
                                                                } catch (URISyntaxException e) {
                                                                    param.stepCode = param.stepCode + ".8";
                                                                    param.errorCode = ERROR_CODE.ERROR_URL;
                                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                                    return;
                                                                }
                                                                String actionUrl = uri.toString();
                                                                String formData = "areaCode="
                                                                        + WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                        "name=\"areacode\"");
                                                                ArrayList cookies = new ArrayList<>(param.cookies);
                                                                param.phase = WLANControlParam.Phase.PREAUTH;
                                                                WLANControl.getHttpAccess(WLANControl.this)
                                                                        .post(actionUrl, formData, cookies,
                                                                        WLANControl.getPostHandler(WLANControl.this));
                                                                return;
                                                            }
                                                            if (subType == LoginSubType.FREE_WIFI_LAWSON) {
                                                                String url = param.url;
                                                                String authUrl = WLANControl.getLawsonAuthUrl(url, param.loginType);
                                                                String status = "";
                                                                try {
                                                                    JSONObject json = new JSONObject(param.body);
                                                                    if (json.has("status")) {
                                                                        status = json.getString("status");
                                                                    }
                                                                    if (json.has("error")) {
                                                                        json.getString("error");
                                                                    }
                                                                    if (status.equals("10010003")) {
                                                                        JSONObject request = new JSONObject();
                                                                        request.put("mail",
                                                                                URLDecoder.decode(WLANControl.getUserId(WLANControl.this)));
                                                                        param.reset();
                                                                        param.phase = WLANControlParam.Phase.AUTH;
                                                                        String jsonData = request.toString();
                                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                                .postSimple(authUrl, jsonData,
                                                                                WLANControl.getPostHandler(WLANControl.this));
                                                                    } else if (status.equals("00000000")) {
                                                                        String nextUrl = WLANControl.normalizeUrlAlt(url, param.loginType);
                                                                        JSONObject request = new JSONObject();
                                                                        param.reset();
                                                                        param.phase = WLANControlParam.Phase.AUTH2;
                                                                        String jsonData = request.toString();
                                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                                .postSimple(nextUrl, jsonData,
                                                                                WLANControl.getPostHandler(WLANControl.this));
                                                                    } else if (!status.equals("10010004")
                                                                            && !status.equals("10020004")) {
                                                                        param.stepCode = param.stepCode + ".7.1";
                                                                        param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                                        WLANControl.callFinishLogin(WLANControl.this, param);
                                                                    } else {
                                                                        param.errorCode = ERROR_CODE.ERROR_TIME_EXCEEDED;
                                                                        WLANControl.callFinishLogin(WLANControl.this, param);
                                                                    }
                                                                } catch (Exception e) {
                                                                    param.stepCode = param.stepCode + ".7.2";
                                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                                }
                                                                return;
                                                            }
                                                        } else {
                                                            WLANControlParam.Phase phase = param.phase;
                                                            if (phase == WLANControlParam.Phase.REDIRECT) {
                                                                if (subType == LoginSubType.FREE_WIFI_TYPE1) {
                                                                    if (body != null) {
                                                                        int pos = body.indexOf("<p class=\"agreement\"><a href=\"");
                                                                        if (pos > 0) {
                                                                            param.phase = WLANControlParam.Phase.GETPAGE;
                                                                            ArrayList cookies = new ArrayList<>(param.cookies);
                                                                            pos += 30;
                                                                            int pos2 = param.body.indexOf("\"", pos);
                                                                            String nextUrl = param.body.substring(pos, pos2);
                                                                            WLANControl.getHttpAccess(WLANControl.this)
                                                                                    .getWithCookies(nextUrl, cookies,
                                                                                    WLANControl.getLoginPageHandler(WLANControl.this));
                                                                            return;
                                                                        }
                                                                    }
                                                                } else {
                                                                    if ((subType == LoginSubType.FREE_WIFI_TYPE3 || subType == LoginSubType.FREE_WIFI_TYPE4)
                                                                            && body != null) {
                                                                        String data = body.replace("\r\n", "")
                                                                                .replace("\n", "").replace("\r", "");
                                                                        String key = "<p id=\"btn_connect\" class=\"btn\"><a href=\"";
                                                                        int pos = data.indexOf("<p id=\"btn_connect\" class=\"btn\"><a href=\"");
                                                                        if (pos < 0) {
                                                                            key = "<p id=\"btn_connect\"><a href=\"";
                                                                            pos = data.indexOf("<p id=\"btn_connect\"><a href=\"");
                                                                        }
                                                                        if (pos < 0) {
                                                                            key = "p id=\"btn_connect\" class=\"btn\"> <a href=\"";
                                                                            pos = data.indexOf("p id=\"btn_connect\" class=\"btn\"> <a href=\"");
                                                                        }
                                                                        if (pos > 0) {
                                                                            int pos1 = pos + key.length();
                                                                            int pos2 = data.indexOf("\"", pos1);
                                                                            LoginSubType currentSubType = param.loginSubType;
                                                                            if (currentSubType == LoginSubType.FREE_WIFI_TYPE3) {
                                                                                param.phase = WLANControlParam.Phase.REDIRECTAUTH;
                                                                                WLANControl.getHttpAccess(WLANControl.this)
                                                                                        .get(data.substring(pos1, pos2),
                                                                                        WLANControl.getLoginPageHandler(WLANControl.this));
                                                                                return;
                                                                            }
                                                                            if (currentSubType == LoginSubType.FREE_WIFI_TYPE4) {
                                                                                param.phase = WLANControlParam.Phase.REDIRECTAUTH;
                                                                                WLANControl.getHttpAccess(WLANControl.this)
                                                                                        .get(data.substring(pos1, pos2),
                                                                                        WLANControl.getLoginPageHandler(WLANControl.this));
                                                                                return;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            } else if (phase == WLANControlParam.Phase.REDIRECTAUTH) {
                                                                if ((subType == LoginSubType.FREE_WIFI_TYPE2
                                                                        || subType == LoginSubType.FREE_WIFI_TYPE3
                                                                        || subType == LoginSubType.FREE_WIFI_TYPE4)
                                                                        && body != null) {
                                                                    int pos = body.indexOf("location.href = \"");
                                                                    if (pos > 0) {
                                                                        pos += 17;
                                                                        int pos1 = param.body.indexOf("\"", pos);
                                                                        String nextUrl = WLANControl.resolveUrl(WLANControl.this,
                                                                                param.url,
                                                                                param.body.substring(pos, pos1));
                                                                        if (!nextUrl.startsWith("https://")
                                                                                && !nextUrl.startsWith("http://")) {
                                                                            try {
                                                                                URI nextUri = new URI(param.originalUrl);
                                                                                String path = nextUri.getPath();
                                                                                if (path != null && !nextUrl.startsWith("/")) {
                                                                                    int spos = path.lastIndexOf('/');
                                                                                    nextUrl = (spos >= 0
                                                                                            ? path.substring(0, spos + 1)
                                                                                            : path + "/") + nextUrl;
                                                                                }
                                                                                long epochSeconds = System.currentTimeMillis() / 1000L;
                                                                                nextUrl = nextUri.getScheme() + "://" + nextUri.getHost()
                                                                                        + nextUrl + epochSeconds;
                                                                            } catch (URISyntaxException e) {
                                                                                param.stepCode = param.stepCode + ".1";
                                                                                param.errorCode = ERROR_CODE.ERROR_URL;
                                                                                WLANControl.callFinishLogin(WLANControl.this, param);
                                                                                return;
                                                                            }
                                                                        }
                                                                        if (nextUrl.length() > 0) {
                                                                            param.phase = WLANControlParam.Phase.GETPAGE;
                                                                            WLANControl.getHttpAccess(WLANControl.this)
                                                                                    .get(nextUrl, WLANControl.getLoginPageHandler(WLANControl.this));
                                                                            return;
                                                                        }
                                                                        param.stepCode = param.stepCode + ".4";
                                                                        param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                                    }
                                                                }
                                                            } else if (phase == WLANControlParam.Phase.GETPAGE) {
                                                                if (subType == LoginSubType.FREE_WIFI_TYPE4
                                                                        && body.indexOf("\u63a5\u7d9a\u30a8\u30f3\u30c8\u30ea\u30fc\u30da\u30fc\u30b8\u3078")
                                                                        >= 0) {
                                                                    param.errorCode = ERROR_CODE.ERROR_NO_CONNECT_ENTRY;
                                                                    param.entryUrl = param.url;
                                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                                    return;
                                                                }
                                                                String action = WLANControl.findFormAction(WLANControl.this, param.body);
                                                                String send_type = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                        "name='send_type'");
                                                                String term_type = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                        "name='term_type'");
                                                                String disp_code = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                        "name='disp_code'");
                                                                String user_name = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                        "name='user_name'");
                                                                String user_email = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                        "name='user_email'");
                                                                String user_address = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                        "name='user_address'");
                                                                String user_phone = WLANControl.findInputValueFallback(WLANControl.this, param.body,
                                                                        "name='user_phone'");
                                                                ArrayList cookies = new ArrayList<>(param.cookies);
                                                                param.reset();
                                                                WLANControl.setCancellable(WLANControl.this, false);
                                                                WLANControl.setLocation(WLANControl.this, null);
                                                                String formData;
                                                                if (!send_type.equals("connect")) {
                                                                    param.phase = WLANControlParam.Phase.AUTH;
                                                                    formData = "send_type=tos&term_type=" + term_type
                                                                            + "&disp_code=" + disp_code;
                                                                } else {
                                                                    param.phase = WLANControlParam.Phase.AUTH5;
                                                                    formData = "send_type=" + send_type + "&term_type=" + term_type
                                                                            + "&disp_code=" + disp_code + "&user_name=" + user_name
                                                                            + "&user_email=" + user_email + "&user_address="
                                                                            + user_address + "&user_phone=" + user_phone;
                                                                }
                                                                WLANControl.getHttpAccess(WLANControl.this)
                                                                        .post(action, formData, cookies,
                                                                        WLANControl.getPostHandler(WLANControl.this));
                                                                return;
                                                            }
                                                        }
                                                    } else {
                                                        param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    }
                                                    loginUrl = null;
                                                } else if (WLANControl.getLoginType(WLANControl.this) == LoginType.DONKI_FREE_WIFI) {
                                                    loginUrl = WLANControl.findFormAction(WLANControl.this, param.body);
                                                } else {
                                                    if (WLANControl.getLoginType(WLANControl.this) != LoginType.FLETS_PORTAL) {
                                                        if (WLANControl.getLoginType(WLANControl.this) == LoginType.PLUSPOT) {
                                                            ArrayList cookies = new ArrayList<>(param.cookies);
                                                            String action = WLANControl.findFormAction(WLANControl.this, param.body);
                                                            if (TextUtils.isEmpty(action)) {
                                                                param.stepCode = param.stepCode + ".8.2";
                                                                param.errorCode = ERROR_CODE.ERROR_URL;
                                                                WLANControl.callFinishLogin(WLANControl.this, param);
                                                                return;
                                                            }
                                                            URI uri;
                                                            try {
                                                                if (!action.startsWith("https://")
                                                                        && !action.startsWith("http://")) {
                                                                    URI baseUri = new URI(param.url);
                                                                    String path = baseUri.getPath();
                                                                    if (path != null) {
                                                                        int pos1 = path.lastIndexOf('/');
                                                                        String actionPath = (pos1 >= 0
                                                                                ? path.substring(0, pos1 + 1)
                                                                                : path + "/") + action;
                                                                        uri = new URI(baseUri.getScheme() + "://"
                                                                                + baseUri.getHost() + actionPath);
                                                                    } else {
                                                                        uri = null;
                                                                    }
                                                                } else {
                                                                    uri = new URI(action);
                                                                }
                                                            } catch (URISyntaxException e) {
                                                                param.stepCode = param.stepCode + ".8";
                                                                param.errorCode = ERROR_CODE.ERROR_URL;
                                                                WLANControl.callFinishLogin(WLANControl.this, param);
                                                                return;
                                                            }
                                                            String actionUrl = uri.toString().replaceAll("&amp;", "&");
                                                            String formData = "id=" + WLANControl.getUserId(WLANControl.this)
                                                                    + "&passwd=" + WLANControl.getPassword(WLANControl.this)
                                                                    + "&reminder=1";
                                                            WLANControl.getHttpAccess(WLANControl.this)
                                                                    .post(actionUrl, formData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                            return;
                                                        }
                                                        DebugLog.error(this, "UNKNOWN LOGIN SEQUENCE");
                                                        param.stepCode = param.stepCode + ".99";
                                                        param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                        WLANControl.callFinishLogin(WLANControl.this, param);
                                                        return;
                                                    }
                                                    ArrayList cookies = new ArrayList<>(param.cookies);
                                                    WLANControlParam.Phase phase = param.phase;
                                                    if (phase == WLANControlParam.Phase.REDIRECT) {
                                                        String query = "?ts=" + System.currentTimeMillis();
                                                        URI uri;
                                                        try {
                                                            if (!query.startsWith("https://") && !query.startsWith("http://")) {
                                                                URI baseUri = new URI(param.url);
                                                                uri = new URI(baseUri.getScheme() + "://" + baseUri.getHost()
                                                                        + query);
                                                            } else {
                                                                uri = new URI(query);
                                                            }
                                                        } catch (URISyntaxException e) {
                                                            param.stepCode = param.stepCode + ".8";
                                                            param.errorCode = ERROR_CODE.ERROR_URL;
                                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                                            return;
                                                        }
                                                        String nextUrl = uri.toString();
                                                        param.phase = WLANControlParam.Phase.REDIRECTAUTH;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .getWithCookies(nextUrl, cookies, WLANControl.getLoginPageHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    if (phase == WLANControlParam.Phase.REDIRECTAUTH) {
                                                        URI uri;
                                                        try {
                                                            URI baseUri = new URI(param.url);
                                                            uri = new URI(baseUri.getScheme() + "://" + baseUri.getHost()
                                                                    + "/internet");
                                                        } catch (URISyntaxException e) {
                                                            param.stepCode = param.stepCode + ".8";
                                                            param.errorCode = ERROR_CODE.ERROR_URL;
                                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                                            return;
                                                        }
                                                        String nextUrl = uri.toString();
                                                        param.phase = WLANControlParam.Phase.PREAUTH;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .getWithCookies(nextUrl, cookies, WLANControl.getLoginPageHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    if (phase == WLANControlParam.Phase.PREAUTH) {
                                                        URI uri;
                                                        try {
                                                            URI baseUri = new URI(param.url);
                                                            uri = new URI(baseUri.getScheme() + "://" + baseUri.getHost()
                                                                    + "/internet/login");
                                                        } catch (URISyntaxException e) {
                                                            param.stepCode = param.stepCode + ".8";
                                                            param.errorCode = ERROR_CODE.ERROR_URL;
                                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                                            return;
                                                        }
                                                        String nextUrl = uri.toString();
                                                        param.phase = WLANControlParam.Phase.PREAUTH2;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .getWithCookies(nextUrl, cookies, WLANControl.getLoginPageHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    if (phase == WLANControlParam.Phase.PREAUTH2) {
                                                        String action = WLANControl.findFormAction(WLANControl.this, param.body);
                                                        if (TextUtils.isEmpty(action)) {
                                                            param.stepCode = param.stepCode + ".8.1";
                                                            param.errorCode = ERROR_CODE.ERROR_URL;
                                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                                            return;
                                                        }
                                                        URI uri;
                                                        try {
                                                            if (!action.startsWith("https://") && !action.startsWith("http://")) {
                                                                URI baseUri = new URI(param.url);
                                                                uri = new URI(baseUri.getScheme() + "://" + baseUri.getHost()
                                                                        + action);
                                                            } else {
                                                                uri = new URI(action);
                                                            }
                                                        } catch (URISyntaxException e) {
                                                            param.stepCode = param.stepCode + ".8";
                                                            param.errorCode = ERROR_CODE.ERROR_URL;
                                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                                            return;
                                                        }
                                                        String actionUrl = uri.toString();
                                                        String formData = "loginBtn=&read_me="
                                                                + WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"read_me\"");
                                                        param.phase = WLANControlParam.Phase.AUTH;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .post(actionUrl, formData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    loginUrl = null;
                                                }
                                            } else {
                                                String referer = param.url;
                                                ArrayList cookies = new ArrayList<>(param.cookies);
                                                if (param.body.length() <= 0) {
                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    param.stepCode = param.stepCode + ".0";
                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                    return;
                                                }
                                                WLANControlParam.Phase phase = param.phase;
                                                if (phase == WLANControlParam.Phase.REDIRECT) {
                                                    String actionUrl = WLANControl.resolveUrl(WLANControl.this, param.url,
                                                            WLANControl.findFormAction(WLANControl.this, param.body));
                                                    if (actionUrl.length() > 0) {
                                                        String landmarkRealm = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"landmark_dedicated_realm\"");
                                                        String realmSystem = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"realm_identifying_system\"");
                                                        if (landmarkRealm.length() > 0 && realmSystem.length() > 0) {
                                                            WLANControl.setLoginUrl(WLANControl.this,
                                                                    "SWSUserName=" + WLANControl.getUserId(WLANControl.this)
                                                                    + "&SWSPassword=" + WLANControl.getPassword(WLANControl.this)
                                                                    + "&landmark_dedicated_realm=" + landmarkRealm
                                                                    + "&realm_identifying_system=" + realmSystem
                                                                    + "&doLogin.x=30&doLogin.y=30");
                                                            param.reset();
                                                            WLANControl.setUserId(WLANControl.this, null);
                                                            WLANControl.setPassword(WLANControl.this, null);
                                                            WLANControl.setCancellable(WLANControl.this, false);
                                                            param.phase = WLANControlParam.Phase.PREAUTH;
                                                            param.referer = referer;
                                                            WLANControl.getHttpAccess(WLANControl.this)
                                                                    .post(actionUrl, WLANControl.getLoginUrl(WLANControl.this), cookies,
                                                                    WLANControl.getPostHandler(WLANControl.this));
                                                            return;
                                                        }
                                                    }
                                                    param.stepCode = param.stepCode + ".1";
                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                    return;
                                                }
                                                if (phase == WLANControlParam.Phase.REDIRECTAUTH) {
                                                    String mainUrl = WLANControl.resolveUrl(WLANControl.this, param.url,
                                                            WLANControl.findTaggedValue(WLANControl.this, param.body, "frame", "fr_main", "src"));
                                                    String dmyUrl = WLANControl.resolveUrl(WLANControl.this, param.url,
                                                            WLANControl.findTaggedValue(WLANControl.this, param.body, "frame", "fr_dmy", "src"));
                                                    if (dmyUrl.length() > 0 && mainUrl.length() > 0) {
                                                        param.reset();
                                                        param.phase = WLANControlParam.Phase.GETPAGE;
                                                        param.nextUrl = mainUrl;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .getWithCookies(dmyUrl, cookies, WLANControl.getLoginPageHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    param.stepCode = param.stepCode + ".4";
                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                    return;
                                                }
                                                if (phase == WLANControlParam.Phase.GETPAGE) {
                                                    String nextUrl = param.nextUrl;
                                                    if (nextUrl.length() > 0) {
                                                        param.reset();
                                                        param.phase = WLANControlParam.Phase.AUTH;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .getWithCookies(nextUrl, cookies, WLANControl.getLoginPageHandler(WLANControl.this));
                                                        return;
                                                    }
                                                    param.stepCode = param.stepCode + ".5";
                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                    return;
                                                }
                                                if (phase == WLANControlParam.Phase.AUTH) {
                                                    String actionUrl = WLANControl.resolveUrl(WLANControl.this, param.url,
                                                            WLANControl.findFormAction(WLANControl.this, param.body));
                                                    if (actionUrl.length() > 0) {
                                                        String agreement1 = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"vd_agreement_lm_nn\"");
                                                        String cp = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"cp\"");
                                                        String pg = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"pg\"");
                                                        String np = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"np\"");
                                                        String ss = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"ss\"");
                                                        String submit = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"sei_submit\"");
                                                        String pageno = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"sei_pageno\"");
                                                        String savesql = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"rak_savesql\"");
                                                        String savesql2 = WLANControl.findInputValueByName(WLANControl.this, param.body,
                                                                "name=\"rak_savesql2\"");
                                                        if (cp.length() > 0 && np.length() > 0 && pageno.length() > 0) {
                                                            String formData = "vd_agreement_lm_nn=" + agreement1 + "&cp=" + cp
                                                                    + "&pg=" + pg + "&np=" + np + "&ss=" + ss
                                                                    + "&sei_submit=" + submit + "&sei_pageno=" + pageno
                                                                    + "&sei_btntype=btn_submit&btn_submit=%8D%A1%82%B7%82%AE%97%98%97p&rak_savesql="
                                                                    + savesql + "&rak_savesql2=" + savesql2;
                                                            param.reset();
                                                            WLANControl.setUserId(WLANControl.this, null);
                                                            WLANControl.setPassword(WLANControl.this, null);
                                                            WLANControl.setCancellable(WLANControl.this, false);
                                                            param.phase = WLANControlParam.Phase.AUTH2;
                                                            param.referer = referer;
                                                            WLANControl.getHttpAccess(WLANControl.this)
                                                                    .post(actionUrl, formData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                                            return;
                                                        }
                                                    }
                                                    param.stepCode = param.stepCode + ".6";
                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                    return;
                                                }
                                                loginUrl = null;
                                            }
                                        } else {
                                            String url = param.url;
                                            if (url != null) {
                                                if (!url.startsWith("https://")) {
                                                    param.stepCode = param.stepCode + ".8";
                                                    param.errorCode = ERROR_CODE.ERROR_URL;
                                                }
                                                try {
                                                    URI uri = new URI(param.url);
                                                    loginUrl = new URI(uri.getScheme() + "://" + uri.getHost()
                                                            + "/wi2free/login/auth_onetime").toString();
                                                } catch (URISyntaxException e) {
                                                    param.errorCode = ERROR_CODE.ERROR_URL;
                                                    loginUrl = null;
                                                }
                                            } else {
                                                loginUrl = null;
                                            }
                                        }
                                        postLogin = false;
                                    } else if (param.body != null) {
                                        String url = param.url;
                                        WLANControlParam.Phase phase = param.phase;
                                        switch (phase) {
                                            case REDIRECT:
                                                {
                                                    LoginType paramType = param.loginType;
                                                    String nextUrl = paramType == LoginType.SEVENSPOT ? WLANControl.getPageUrl(url, paramType) : null;
                                                    if (param.loginType == LoginType.FAMIMA) {
                                                        String action = WLANControl.findFormAction(WLANControl.this, param.body);
                                                        if (action != null) {
                                                            if (action.indexOf("tops/introduction") >= 0) {
                                                                String introductionUrl = WLANControl.getIntroductionUrl(param.url, param.loginType);
                                                                ArrayList cookies = new ArrayList<>(param.cookies);
                                                                param.reset();
                                                                param.phase = WLANControlParam.Phase.REDIRECTAUTH;
                                                                WLANControl.getHttpAccess(WLANControl.this)
                                                                        .post(introductionUrl,
                                                                        "_method=POST&data%5BTop%5D%5BagrFlg%5D=1&data%5BTop%5D%5BskipFlg%5D=0",
                                                                        cookies, WLANControl.getPostHandler(WLANControl.this));
                                                                return;
                                                            }
                                                            DebugLog.error(this,
                                                                    "completeGetLoginPage invalid phase=" + phase);
                                                            param.stepCode = param.stepCode + ".4.7";
                                                            param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                                            return;
                                                        }
                                                        nextUrl = WLANControl.getFamimaUrl(url, param.loginType);
                                                    }
                                                    param.reset();
                                                    param.phase = WLANControlParam.Phase.GETPAGE;
                                                    param.referer = url;
                                                    WLANControl.getHttpAccess(WLANControl.this)
                                                            .get(nextUrl, WLANControl.getLoginPageHandler(WLANControl.this));
                                                    return;
                                                }
                                            case GETPAGE:
                                                {
                                                    LoginType paramType = param.loginType;
                                                    String sevenSpotUrl = paramType == LoginType.SEVENSPOT ? WLANControl.getPreAuthUrl(url, paramType, param.loginSubType) : null;
                                                    String nextUrl = paramType == LoginType.FAMIMA ? WLANControl.getPageUrl(url, paramType) : sevenSpotUrl;
                                                    param.reset();
                                                    param.phase = WLANControlParam.Phase.PREAUTH;
                                                    param.referer = url;
                                                    WLANControl.getHttpAccess(WLANControl.this)
                                                            .get(nextUrl, WLANControl.getLoginPageHandler(WLANControl.this));
                                                    return;
                                                }
                                            case PREAUTH:
                                                loginUrl = WLANControl.getAuthUrl(url, param.loginType, param.loginSubType);
                                                param.phase = WLANControlParam.Phase.AUTH;
                                                param.referer = url;
                                                postLogin = false;
                                                break;
                                            case POSTAUTH:
                                                {
                                                    String action = WLANControl.findFormAction(WLANControl.this, param.body);
                                                    if (action == null) {
                                                        DebugLog.error(this, "completeGetLoginPage invalid phase=" + phase);
                                                        param.stepCode = param.stepCode + ".4.8";
                                                        param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                        WLANControl.callFinishLogin(WLANControl.this, param);
                                                    } else {
                                                        String nextUrl = WLANControl.getPreAuth2Url(url, param.loginType, param.loginSubType);
                                                        param.reset();
                                                        param.phase = WLANControlParam.Phase.PREAUTH2;
                                                        param.referer = url;
                                                        param.savedUrl = action;
                                                        WLANControl.getHttpAccess(WLANControl.this)
                                                                .get(nextUrl, WLANControl.getLoginPageHandler(WLANControl.this));
                                                    }
                                                    return;
                                                }
                                            case PREAUTH2:
                                                param.phase = WLANControlParam.Phase.AUTH2;
                                                param.referer = url;
                                                loginUrl = param.savedUrl;
                                                postLogin = true;
                                                break;
                                            default:
                                                DebugLog.error(this, "completeGetLoginPage invalid phase=" + phase);
                                                param.stepCode = param.stepCode + ".4.7";
                                                param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                WLANControl.callFinishLogin(WLANControl.this, param);
                                                return;
                                        }
                                    } else {
                                        loginUrl = null;
                                        postLogin = false;
                                    }
                                }
                                analyzer = null;
                            }
                        } else {
                            loginUrl = param.savedUrl;
                            if (loginUrl == null) {
                                loginUrl = "https://vauth.lw.livedoor.com/auth/index";
                            }
                            postLogin = false;
                            analyzer = null;
                        }
                    } else {
                        loginUrl = WLANControl.findFormAction(WLANControl.this, param.body);
                        if (loginUrl == null) {
                            try {
                                URI uri = new URI(param.url);
                                String host = uri.getHost();
                                int port = uri.getPort();
                                if (host != null) {
                                    if (port == -1) {
                                        loginUrl = "https://" + host + "/usg/process";
                                    } else {
                                        loginUrl = "https://" + host + ":" + port + "/usr/process";
                                    }
                                }
                            } catch (URISyntaxException e) {
                                param.stepCode = param.stepCode + ".2";
                                param.errorCode = ERROR_CODE.ERROR_URL;
                                loginUrl = null;
                            }
                        }
                        analyzer = null;
                        postLogin = false;
                    }
                    if (loginUrl != null) {
                        URI uri;
                        try {
                            if (!loginUrl.startsWith("https://") && !loginUrl.startsWith("http://")) {
                                URI baseUri = new URI(param.url);
                                LoginType paramType = param.loginType;
                                if (paramType != LoginType.FLETS && paramType != LoginType.FLETS_EAST) {
                                    uri = new URI(baseUri.getScheme() + "://" + baseUri.getHost() + loginUrl);
                                } else {
                                    uri = new URI("https://" + baseUri.getHost() + loginUrl);
                                }
                            } else {
                                uri = new URI(loginUrl);
                            }
                        } catch (URISyntaxException e) {
                            param.stepCode = param.stepCode + ".3";
                            param.errorCode = ERROR_CODE.ERROR_URL;
                            uri = null;
                        }
                        if (uri != null) {
                            if (uri.getScheme().equals("https") || param.loginType == LoginType.NARITA || postLogin) {
                                String postUrl = uri.toString();
                                if (WLANControl.getLoginType(WLANControl.this) == LoginType.EO_MOBILE) {
                                    WLANControl.setLogoutUrl(WLANControl.this, postUrl.replaceFirst("Login", "Logout"));
                                    WLANControl.setLoginType(WLANControl.this, WLANControl.getLoginType(WLANControl.this));
                                    postData = "uid=" + WLANControl.getUserId(WLANControl.this) + "&pwd="
                                            + WLANControl.getPassword(WLANControl.this);
                                } else if (WLANControl.getLoginType(WLANControl.this) == LoginType.DOCOMO) {
                                    WLANControl.setLogoutUrl(WLANControl.this, "http://logout.m-zone.jp");
                                    String mode = WLANControl.findInputValueByName(WLANControl.this, param.body, "name=\"mode\"");
                                    String lang = WLANControl.findInputValueByName(WLANControl.this, param.body, "name=\"lang\"");
                                    if (mode.length() == 0 || lang.length() == 0) {
                                        param.stepCode = param.stepCode + ".2";
                                        param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                        WLANControl.callFinishLogin(WLANControl.this, param);
                                        return;
                                    }
                                    postData = "user=" + WLANControl.getUserId(WLANControl.this) + "&password="
                                            + WLANControl.getPassword(WLANControl.this) + "&mode=" + mode + "&lang=" + lang;
                                } else if (CustomizeBase.isAutoConnectType(WLANControl.getLoginType(WLANControl.this))) {
                                    postData = "UserName=" + WLANControl.getUserId(WLANControl.this) + "&Password="
                                            + WLANControl.getPassword(WLANControl.this);
                                } else if (!CustomizeBase.isAutoConnectType(WLANControl.getLoginType(WLANControl.this))
                                        && WLANControl.getLoginType(WLANControl.this) == LoginType.UQ) {
                                    WLANControl.setUserId(WLANControl.this,
                                            URLEncoder.encode("{") + WLANControl.getUserId(WLANControl.this) + URLEncoder.encode("@wi2"));
                                    URLEncoder.encode("http://tm.softbank.jp/business/wlan/set/welcome5.html");
                                    if (!WLANControl.getUserId(WLANControl.this).contains("@")) {
                                        WLANControl.setUserId(WLANControl.this,
                                                WLANControl.getUserId(WLANControl.this) + URLEncoder.encode("@uqc.ne.jp"));
                                    }
                                    postData = "OS=" + URLEncoder.encode(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)))
                                            + "&username=" + WLANControl.getUserId(WLANControl.this) + "&password="
                                            + WLANControl.getPassword(WLANControl.this);
                                    WLANControl.setLogoutUrl(WLANControl.this, "http://logout.uqc.ne.jp");
                                } else if (WLANControl.getLoginType(WLANControl.this) == LoginType.NARITA) {
                                    WLANControl.setUserId(WLANControl.this,
                                            URLEncoder.encode("MP/") + WLANControl.getUserId(WLANControl.this) + URLEncoder.encode("@wi2"));
                                    postData = "OS=" + URLEncoder.encode(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)))
                                            + "&FNAME=0&prefix=&username=" + WLANControl.getUserId(WLANControl.this)
                                            + "&password=" + WLANControl.getPassword(WLANControl.this);
                                    WLANControl.setLogoutUrl(WLANControl.this, "http://1.1.1.1");
                                } else if (WLANControl.getLoginType(WLANControl.this) != LoginType.LIVEDOOR
                                        && WLANControl.getLoginType(WLANControl.this) != LoginType.LIVEDOOR_FON) {
                                    LoginType type = WLANControl.getLoginType(WLANControl.this);
                                    if (type == LoginType.FLETS_EAST && param.loginSubType == LoginSubType.NTT_EAST2) {
                                        postData = URLEncoder.encode("data[Login][userId]") + "=" + WLANControl.getUserId(WLANControl.this)
                                                + "&" + URLEncoder.encode("data[Login][password]") + "="
                                                + WLANControl.getPassword(WLANControl.this);
                                    } else if (WLANControl.getLoginType(WLANControl.this) != LoginType.FLETS
                                            && WLANControl.getLoginType(WLANControl.this) != LoginType.FLETS_EAST) {
                                        if (WLANControl.getLoginType(WLANControl.this) == LoginType.KATCH) {
                                            postData = "username=" + WLANControl.getUserId(WLANControl.this) + "&password="
                                                    + WLANControl.getPassword(WLANControl.this);
                                        } else if (WLANControl.getLoginType(WLANControl.this) != LoginType.SEVENSPOT
                                                && WLANControl.getLoginType(WLANControl.this) != LoginType.FAMIMA) {
                                            if (WLANControl.getLoginType(WLANControl.this) == LoginType.STARBUCKS) {
                                                if (WLANControl.findFormAction(WLANControl.this, param.body) == null) {
                                                    param.stepCode = param.stepCode + ".2.5";
                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                    return;
                                                }
                                                try {
                                                    JSONObject json = new JSONObject();
                                                    json.put("login_method", "onetap");
                                                    JSONObject login_params = new JSONObject();
                                                    login_params.put("agree", "1");
                                                    json.put("login_params", login_params);
                                                    postData = json.toString();
                                                } catch (JSONException e) {
                                                    param.stepCode = param.stepCode + ".2.4";
                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                    return;
                                                }
                                            } else if (WLANControl.getLoginType(WLANControl.this) == LoginType.TULLYS) {
                                                postData = "postKey="
                                                        + WLANControl.findInputValueByName(WLANControl.this, param.body, "name=\"postkey\"");
                                                param.phase = WLANControlParam.Phase.AUTH;
                                            } else if (WLANControl.getLoginType(WLANControl.this) == LoginType.WI2_FREE) {
                                                if (WLANControl.findFormAction(WLANControl.this, param.body) == null) {
                                                    param.stepCode = param.stepCode + ".2.5";
                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                    return;
                                                }
                                                try {
                                                    JSONObject json = new JSONObject();
                                                    json.put("agree", 1);
                                                    postData = json.toString();
                                                } catch (JSONException e) {
                                                    param.stepCode = param.stepCode + ".2.4";
                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                    return;
                                                }
                                            } else {
                                                if (WLANControl.getLoginType(WLANControl.this) != LoginType.DONKI_FREE_WIFI) {
                                                    DebugLog.error(this, "UNKNOWN LOGIN SEQUENCE");
                                                    param.stepCode = param.stepCode + ".99";
                                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                                    return;
                                                }
                                                postData = "postKey="
                                                        + WLANControl.findInputValueByName(WLANControl.this, param.body, "name=\"postkey\"");
                                                param.phase = WLANControlParam.Phase.AUTH;
                                            }
                                        } else if (param.phase == WLANControlParam.Phase.AUTH2) {
                                            postData = WLANControl.normalizeUrl(param.body);
                                            if (postData == null) {
                                                param.stepCode = param.stepCode + ".4.10";
                                                param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                WLANControl.callFinishLogin(WLANControl.this, param);
                                                return;
                                            }
                                        } else {
                                            postData = WLANControl.formatWithExtra(WLANControl.getUserId(WLANControl.this),
                                                    WLANControl.getPassword(WLANControl.this), param.loginType, param.loginSubType);
                                        }
                                    } else {
                                        if (analyzer == null) {
                                            param.stepCode = param.stepCode + ".4.2";
                                            param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                            return;
                                        }
                                        HashMap formFields = analyzer.getFormFields();
                                        ArrayList inputFields = analyzer.getInputFields();
                                        if (formFields.size() <= 0 || inputFields.size() <= 0) {
                                            param.stepCode = param.stepCode + ".4.1";
                                            param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                            return;
                                        }
                                        for (HashMap fields : (ArrayList<HashMap>) inputFields) {
                                            String fieldType = (String) fields.get("type");
                                            String name = (String) fields.get("name");
                                            String value = (String) fields.get("value");
                                            String addValue;
                                            if (fieldType == null) {
                                                addValue = WLANControl.getUserId(WLANControl.this);
                                            } else {
                                                Locale locale = Locale.US;
                                                if (fieldType.toLowerCase(locale).equals("submit")) {
                                                    continue;
                                                }
                                                addValue = fieldType.toLowerCase(locale).equals("text")
                                                        ? WLANControl.getUserId(WLANControl.this)
                                                        : fieldType.toLowerCase(locale).equals("password")
                                                        ? WLANControl.getPassword(WLANControl.this) : URLEncoder.encode(value);
                                            }
                                            if (postData.length() > 0) {
                                                postData = postData + "&";
                                            }
                                            postData = postData + name + "=" + addValue;
                                        }
                                        if (postLogin) {
                                            ArrayList cookies = new ArrayList<>(param.cookies);
                                            param.reset();
                                            WLANControl.setCancellable(WLANControl.this, false);
                                            WLANControl.setLocation(WLANControl.this, null);
                                            WLANControl.getHttpAccess(WLANControl.this)
                                                    .post(postUrl, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                            return;
                                        }
                                    }
                                } else {
                                    if (WLANControl.getLoginType(WLANControl.this) == LoginType.LIVEDOOR_FON) {
                                        if (!WLANControl.getUserId(WLANControl.this).endsWith(URLEncoder.encode("@fon"))) {
                                            WLANControl.setUserId(WLANControl.this,
                                                    WLANControl.getUserId(WLANControl.this) + URLEncoder.encode(URLEncoder.encode("@fon")));
                                        }
                                    } else {
                                        WLANControl.setUserId(WLANControl.this,
                                                WLANControl.getUserId(WLANControl.this) + URLEncoder.encode("@wi2"));
                                    }
                                    String body = param.body;
                                    String sn;
                                    if (body != null) {
                                        sn = WLANControl.findInputValueByName(WLANControl.this, body, "sn");
                                    } else {
                                        sn = null;
                                    }
                                    if (sn == null) {
                                        sn = "009";
                                    }
                                    postData = "original_url=" + URLEncoder.encode(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)))
                                            + "&sn=" + sn + "&name=" + WLANControl.getUserId(WLANControl.this) + "&password="
                                            + WLANControl.getPassword(WLANControl.this);
                                    WLANControl.setLogoutUrl(WLANControl.this,
                                            "https://vauth.lw.livedoor.com/logout/?original_url="
                                            + URLEncoder.encode(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this))) + "&sn="
                                            + sn);
                                }
                                ArrayList cookies = new ArrayList<>(param.cookies);
                                param.reset();
                                WLANControl.setUserId(WLANControl.this, null);
                                WLANControl.setPassword(WLANControl.this, null);
                                WLANControl.setCancellable(WLANControl.this, false);
                                WLANControl.setLocation(WLANControl.this, null);
                                WLANControl.getHttpAccess(WLANControl.this).post(postUrl, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                return;
                            }
                            param.stepCode = param.stepCode + ".4";
                            param.errorCode = ERROR_CODE.ERROR_URL;
                        }
                    } else {
                        if (WLANControl.getLoginType(WLANControl.this) == LoginType.WI2) {
                            if (param.retryCount == 1) {
                                String body = param.body;
                                if (body == null || body.length() == 0) {
                                    param.reset();
                                    // counter value that keeps the recheck from looping
                                    param.retryCount = 100;
                                    WLANControl.getHttpAccess(WLANControl.this).setDelay(1000);
                                    WLANControl.getHttpAccess(WLANControl.this)
                                            .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                            WLANControl.getRedirectLoginHandler(WLANControl.this));
                                    return;
                                }
                            }
                            if (param.retryCount == 101) {
                                param.reset();
                                param.retryCount = 102;
                                WLANControl.getHttpAccess(WLANControl.this).setDelay(1000);
                                WLANControl.getHttpAccess(WLANControl.this)
                                        .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                        WLANControl.getRedirectLoginHandler(WLANControl.this));
                                return;
                            }
                        }
                        DebugLog.error(this, "completeGetLoginPage no login_url");
                        param.stepCode = param.stepCode + ".5";
                        param.errorCode = ERROR_CODE.ERROR_URL;
                    }
                } else if (result == ERROR_CODE.ERROR_SSL && (WLANControl.getLoginType(WLANControl.this) == LoginType.FLETS
                        || WLANControl.getLoginType(WLANControl.this) == LoginType.FLETS_EAST
                        || WLANControl.getLoginType(WLANControl.this) == LoginType.KATCH)
                        && param.certFlag == WLANControlParam.CERT_FLAG.NONE) {
                    WLANControl.getHttpAccess(WLANControl.this)
                            .getWithCert(param.url, WLANControlParam.CERT_FLAG.USE_BUILD_IN_CERT, WLANControl.getLoginPageHandler(WLANControl.this));
                    return;
                }
                WLANControl.callFinishLogin(WLANControl.this, param);
            }
        };
        redirectLoginHandler = new HttpAccess.CallbackHandler() {
            @Override
            public void handle(WLANControlParam param) {
                param.stepCode = "4";
                if (WLANControl.getHttpAccess(WLANControl.this) == null) {
                    DebugLog.error(this, "completeRedirectLogin,httpAccess==null");
                }
                if (WLANControl.isGoogleRedirect(WLANControl.this, param)) {
                    param.errorCode = ERROR_CODE.ERROR_NO_REDIRECT;
                }
                ERROR_CODE result = param.errorCode;
                if (result == ERROR_CODE.ERROR_NO_ERROR) {
                    if (param.redirectUrl.length() > 0) {
                        if (param.loginType == LoginType.NARITA && param.retryCount == 0 && param.redirectUrl.contains(":2111/")) {
                            param.reset();
                            param.retryCount = 1;
                            WLANControl.getHttpAccess(WLANControl.this).checkRedirect(CustomizeBase.getDefaultUrl(param.loginType), WLANControl.getRedirectLoginHandler(WLANControl.this));
                            return;
                        }
                        URI uri;
                        try {
                            uri = new URI(param.redirectUrl);
                        } catch (URISyntaxException e) {
                            DebugLog.error(this, "completeRedirectLogin invalid redirect url:" + e);
                            LoginType type = param.loginType;
                            if (type == LoginType.WI2 || type == LoginType.UQ || type == LoginType.AU || type == LoginType.CATV
                                    || type == LoginType.FLETS || type == LoginType.FLETS_EAST) {
                                // retry with spaces escaped, for redirect URLs that were not encoded
                                param.redirectUrl = param.redirectUrl.replaceAll(" ", "%20");
                                try {
                                    uri = new URI(param.redirectUrl);
                                } catch (URISyntaxException e1) {
                                    param.stepCode = param.stepCode + ".1";
                                    param.errorCode = ERROR_CODE.ERROR_URL;
                                    uri = null;
                                }
                            } else {
                                uri = null;
                            }
                            if (uri == null) {
                                param.stepCode = param.stepCode + ".1";
                                param.errorCode = ERROR_CODE.ERROR_URL;
                                uri = null;
                            }
                        }
                        if (uri != null) {
                            boolean notHttps = !uri.getScheme().equals("https");
                            schemeCheck: {
                                if (notHttps) {
                                    LoginType type = param.loginType;
                                    if (type == LoginType.NARITA || type == LoginType.LIVEDOOR || type == LoginType.LIVEDOOR_FON
                                            || type == LoginType.FC2 || type == LoginType.FLETS_PORTAL
                                            || type == LoginType.PLUSPOT
                                            || CustomizeBase.isAutoConnectType(WLANControl.getLoginType(WLANControl.this))) {
                                        break schemeCheck;
                                    }
                                    LoginType type1 = param.loginType;
                                    if (type1 != LoginType.FLETS && type1 != LoginType.FLETS_EAST) {
                                        if (type1 == LoginType.SEVENSPOT || type1 == LoginType.FAMIMA) {
                                            break schemeCheck;
                                        }
                                        if (type1 == LoginType.KATCH) {
                                            if (param.retryCount == 0) {
                                                break schemeCheck;
                                            }
                                        } else if (type1 == LoginType.FREE_WIFI) {
                                            LoginSubType subType = param.loginSubType;
                                            if (subType == LoginSubType.FREE_WIFI_TYPE1 || subType == LoginSubType.FREE_WIFI_TYPE2
                                                    || subType == LoginSubType.FREE_WIFI_TYPE3
                                                    || subType == LoginSubType.FREE_WIFI_TYPE4
                                                    || subType == LoginSubType.FREE_WIFI_DOSPOT) {
                                                break schemeCheck;
                                            }
                                        }
                                    } else if (param.retryCount == 0) {
                                        break schemeCheck;
                                    }
                                }
                                if (notHttps) {
                                    DebugLog.error(this, "completeRedirectLogin invalid https url");
                                    param.stepCode = param.stepCode + ".2";
                                    param.errorCode = ERROR_CODE.ERROR_URL;
                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                    return;
                                }
                            }
                            String url = param.redirectUrl;
                            int nextRetryCount = param.retryCount + 1;
                            ArrayList cookies = new ArrayList<>(param.cookies);
                            param.reset();
                            param.retryCount = nextRetryCount;
                            param.isLogout = false;
                            LoginType type = param.loginType;
                            if (type != LoginType.LIVEDOOR && type != LoginType.LIVEDOOR_FON) {
                                if (type == LoginType.AU) {
                                    param.savedUrl = url;
                                    WLANControl.getHttpAccess(WLANControl.this).get(url, WLANControl.getLoginPageHandler(WLANControl.this));
                                    return;
                                }
                                if (type == LoginType.HOTSPOT) {
                                    WLANControl.setLogoutUrl(WLANControl.this, null);
                                    String postData = "login_name=" + WLANControl.getUserId(WLANControl.this) + "&password="
                                            + WLANControl.getPassword(WLANControl.this);
                                    String query = uri.getQuery();
                                    if (query != null) {
                                        postData = postData + "&" + query;
                                    }
                                    URI tmpUri;
                                    try {
                                        tmpUri = new URI(uri.getScheme() + "://" + uri.getHost() + uri.getPath());
                                    } catch (URISyntaxException e) {
                                        param.stepCode = param.stepCode + ".3";
                                        param.errorCode = ERROR_CODE.ERROR_URL;
                                        tmpUri = null;
                                    }
                                    if (tmpUri != null) {
                                        String loginUrl = tmpUri.toString();
                                        ArrayList loginCookies = new ArrayList<>(param.cookies);
                                        param.reset();
                                        WLANControl.setUserId(WLANControl.this, null);
                                        WLANControl.setPassword(WLANControl.this, null);
                                        WLANControl.setCancellable(WLANControl.this, false);
                                        WLANControl.getHttpAccess(WLANControl.this).post(loginUrl, postData, loginCookies, WLANControl.getPostHandler(WLANControl.this));
                                        return;
                                    }
                                } else {
                                    if (type == LoginType.SEVENSPOT || type == LoginType.FAMIMA) {
                                        String nextUrl = WLANControl.addTrailingSlash(url, type);
                                        if (param.retryCount > 10) {
                                            DebugLog.error(this, "completeRedirectLogin,refresh max retry count url=" + nextUrl);
                                            param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                            WLANControl.callFinishLogin(WLANControl.this, param);
                                        } else {
                                            WLANControl.getHttpAccess(WLANControl.this).setDelay(250);
                                            WLANControl.getHttpAccess(WLANControl.this).checkRedirect(nextUrl, WLANControl.getRedirectLoginHandler(WLANControl.this));
                                        }
                                        return;
                                    }
                                    if (type != LoginType.C_NEXCO && WLANControl.getLoginType(WLANControl.this) != LoginType.E_NEXCO
                                            && WLANControl.getLoginType(WLANControl.this) != LoginType.W_NEXCO) {
                                        LoginType type1 = param.loginType;
                                        if (type1 == LoginType.FC2) {
                                            if (param.retryCount > 10) {
                                                DebugLog.error(this,
                                                        "completeRedirectLogin,Redirect max retry count url=" + url);
                                                param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                                WLANControl.callFinishLogin(WLANControl.this, param);
                                            } else {
                                                param.cookies = cookies;
                                                WLANControl.getHttpAccess(WLANControl.this).checkRedirect(url, WLANControl.getRedirectLoginHandler(WLANControl.this));
                                            }
                                        } else if (type1 == LoginType.FREE_WIFI) {
                                            if (url != null && url.startsWith("http://")) {
                                                try {
                                                    if (new URL(url).getHost().indexOf("google.co.jp") > -1) {
                                                        param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                                                        WLANControl.callFinishLogin(WLANControl.this, param);
                                                        return;
                                                    }
                                                } catch (Exception e) {
                                                    DebugLog.error(this, "completeRedirectLogin err:" + e);
                                                }
                                            }
                                            LoginSubType subType = param.loginSubType;
                                            if (subType == LoginSubType.FREE_WIFI_LAWSON) {
                                                String nextUrl = WLANControl.formatForTypeAlt(url, param.loginType);
                                                WLANControl.getHttpAccess(WLANControl.this).get(nextUrl, WLANControl.getLoginPageHandler(WLANControl.this));
                                                return;
                                            }
                                            if (subType == LoginSubType.FREE_WIFI_DOSPOT) {
                                                WLANControl.getHttpAccess(WLANControl.this)
                                                        .getWithCookies(url, cookies, WLANControl.getLoginPageHandler(WLANControl.this));
                                            } else {
                                                if (subType == LoginSubType.FREE_WIFI_TYPE2) {
                                                    param.phase = WLANControlParam.Phase.REDIRECTAUTH;
                                                } else {
                                                    param.phase = WLANControlParam.Phase.REDIRECT;
                                                }
                                                WLANControl.getHttpAccess(WLANControl.this)
                                                        .getWithCookies(url, cookies, WLANControl.getLoginPageHandler(WLANControl.this));
                                            }
                                        } else if (type1 == LoginType.FLETS_PORTAL) {
                                            param.phase = WLANControlParam.Phase.REDIRECT;
                                            WLANControl.getHttpAccess(WLANControl.this).getWithCookies(url, cookies, WLANControl.getLoginPageHandler(WLANControl.this));
                                        } else if (type1 == LoginType.STARBUCKS) {
                                            if (param.retryCount > 1) {
                                                WLANControl.getHttpAccess(WLANControl.this)
                                                        .getWithCookies(url, cookies, WLANControl.getLoginPageHandler(WLANControl.this));
                                            } else {
                                                param.cookies = cookies;
                                                WLANControl.getHttpAccess(WLANControl.this).checkRedirect(url, WLANControl.getRedirectLoginHandler(WLANControl.this));
                                            }
                                        } else if (type1 == LoginType.TULLYS) {
                                            if (param.retryCount > 1) {
                                                WLANControl.getHttpAccess(WLANControl.this)
                                                        .getWithCookies(url, cookies, WLANControl.getLoginPageHandler(WLANControl.this));
                                            } else {
                                                param.cookies = cookies;
                                                WLANControl.getHttpAccess(WLANControl.this).checkRedirect(url, WLANControl.getRedirectLoginHandler(WLANControl.this));
                                            }
                                        } else if (type1 == LoginType.WI2_FREE) {
                                            if (param.retryCount > 1) {
                                                WLANControl.getHttpAccess(WLANControl.this)
                                                        .getWithCookies(url, cookies, WLANControl.getLoginPageHandler(WLANControl.this));
                                            } else {
                                                param.cookies = cookies;
                                                WLANControl.getHttpAccess(WLANControl.this).checkRedirect(url, WLANControl.getRedirectLoginHandler(WLANControl.this));
                                            }
                                        } else {
                                            WLANControl.getHttpAccess(WLANControl.this).get(url, WLANControl.getLoginPageHandler(WLANControl.this));
                                        }
                                    } else {
                                        param.phase = WLANControlParam.Phase.REDIRECT;
                                        WLANControl.getHttpAccess(WLANControl.this).get(url, WLANControl.getLoginPageHandler(WLANControl.this));
                                    }
                                }
                                return;
                            }
                            if (nextRetryCount == 1) {
                                WLANControl.getHttpAccess(WLANControl.this).checkRedirect(url, WLANControl.getRedirectLoginHandler(WLANControl.this));
                            } else {
                                param.savedUrl = url;
                                WLANControl.getHttpAccess(WLANControl.this).get(url, WLANControl.getLoginPageHandler(WLANControl.this));
                            }
                            return;
                        }
                    } else {
                        DebugLog.error(this, "completeRedirectLogin no redirect URL");
                        param.errorCode = ERROR_CODE.ERROR_NO_REDIRECT;
                    }
                } else if (result == ERROR_CODE.ERROR_NO_REDIRECT) {
                    if ((WLANControl.getLoginType(WLANControl.this) == LoginType.NARITA
                            || !CustomizeBase.isAutoConnectType(WLANControl.getLoginType(WLANControl.this))
                            && WLANControl.getLoginType(WLANControl.this) == LoginType.UQ) && param.retryCount <= 2) {
                        String body = param.body;
                        if (body != null && body.toLowerCase(Locale.US).contains("http-equiv=\"refresh\"")) {
                            int nextRetryCount = param.retryCount + 1;
                            param.reset();
                            param.delay = 2000;
                            param.retryCount = nextRetryCount;
                            WLANControl.getHttpAccess(WLANControl.this)
                                    .checkRedirect(CustomizeBase.getDefaultUrl(WLANControl.getLoginType(WLANControl.this)),
                                    WLANControl.getRedirectLoginHandler(WLANControl.this));
                            return;
                        }
                        param.reset();
                        param.retryCount = 2;
                        param.delay = 1000;
                        WLANControl.getHttpAccess(WLANControl.this).get("http://1.1.1.1", WLANControl.getLoginPageHandler(WLANControl.this));
                        return;
                    }
                    LoginType type = WLANControl.getLoginType(WLANControl.this);
                    if (type == LoginType.SEVENSPOT && param.retryCount >= 0
                            || WLANControl.getLoginType(WLANControl.this) == LoginType.FAMIMA && param.retryCount > 0) {
                        String body = param.body;
                        if (body != null) {
                            String data = body.toLowerCase(Locale.US);
                            int posStart = data.indexOf("http-equiv=\"refresh\"");
                            if (posStart == -1) {
                                posStart = data.indexOf("http-equiv='refresh'");
                            }
                            if (posStart >= 0) {
                                posStart += 20;
                                String lowerTail = data.substring(posStart);
                                String tail = param.body.substring(posStart);
                                int urlPos = lowerTail.indexOf("url=");
                                String nextUrl;
                                if (urlPos >= 0) {
                                    int posEnd = lowerTail.indexOf("\"", urlPos);
                                    if (posEnd == -1) {
                                        posEnd = lowerTail.indexOf("'", urlPos);
                                    }
                                    if (posEnd >= 0) {
                                        urlPos += 4;
                                        nextUrl = tail.substring(urlPos, posEnd);
                                    } else {
                                        nextUrl = null;
                                    }
                                } else {
                                    nextUrl = null;
                                }
                                if (nextUrl != null) {
                                    int nextRetryCount = param.retryCount + 1;
                                    param.reset();
                                    param.retryCount = nextRetryCount;
                                    if (nextRetryCount > 10) {
                                        DebugLog.error(this, "completeRedirectLogin,refresh max retry count url=" + nextUrl);
                                        param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                        WLANControl.callFinishLogin(WLANControl.this, param);
                                        return;
                                    }
                                    WLANControl.getHttpAccess(WLANControl.this).checkRedirect(nextUrl, WLANControl.getRedirectLoginHandler(WLANControl.this));
                                    return;
                                }
                            } else if (WLANControl.getLoginType(WLANControl.this) == LoginType.SEVENSPOT && param.retryCount == 0) {
                                param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                                WLANControl.callFinishLogin(WLANControl.this, param);
                                return;
                            }
                        }
                        String url = param.url;
                        param.reset();
                        param.referer = url;
                        WLANControl.getHttpAccess(WLANControl.this).setDelay(1000);
                        String nextUrl = WLANControl.formatForSubType(url, param.loginType, param.loginSubType);
                        WLANControl.getHttpAccess(WLANControl.this).get(nextUrl, WLANControl.getLoginPageHandler(WLANControl.this));
                        return;
                    }
                    if (WLANControl.getLoginType(WLANControl.this) == LoginType.FC2 && param.retryCount > 0) {
                        HTMLAnalyzer analyzer = new HTMLAnalyzer(param.body);
                        if (analyzer.findFormByField(param.body, "id", "js_signin")) {
                            HashMap formFields = analyzer.getFormFields();
                            ArrayList inputFields = analyzer.getInputFields();
                            if (formFields.size() > 0 && inputFields.size() > 0) {
                                String method = (String) formFields.get("method");
                                if (method != null && method.toLowerCase(Locale.US).equals("post")) {
                                    String loginUrl = (String) formFields.get("action");
                                    if (loginUrl != null) {
                                        if (!loginUrl.startsWith("https://") && !loginUrl.startsWith("http://")) {
                                            try {
                                                loginUrl = WLANControl.resolveUrl(WLANControl.this, param.url, loginUrl);
                                                new URI(loginUrl).getPath();
                                            } catch (URISyntaxException e) {
                                                param.stepCode = param.stepCode + ".1";
                                                param.errorCode = ERROR_CODE.ERROR_URL;
                                                WLANControl.callFinishLogin(WLANControl.this, param);
                                                return;
                                            }
                                        }
                                        String postData = "";
                                        for (HashMap fields : (ArrayList<HashMap>) inputFields) {
                                            String fieldType = (String) fields.get("type");
                                            String name = (String) fields.get("name");
                                            String value = (String) fields.get("value");
                                            Locale locale = Locale.US;
                                            String addValue = fieldType.toLowerCase(locale).equals("text")
                                                    ? WLANControl.getUserId(WLANControl.this)
                                                    : fieldType.toLowerCase(locale).equals("password")
                                                    ? WLANControl.getPassword(WLANControl.this)
                                                    : name.toLowerCase(locale).equals("keep_login") ? "on"
                                                    : URLEncoder.encode(value);
                                            if (postData.length() > 0) {
                                                postData = postData + "&";
                                            }
                                            postData = postData + name + "=" + addValue;
                                        }
                                        ArrayList cookies = new ArrayList<>(param.cookies);
                                        param.reset();
                                        WLANControl.setCancellable(WLANControl.this, false);
                                        WLANControl.setLocation(WLANControl.this, null);
                                        param.retryCount = 0;
                                        WLANControl.getHttpAccess(WLANControl.this)
                                                .postRedirect(loginUrl, postData, cookies, WLANControl.getPostHandler(WLANControl.this));
                                        return;
                                    }
                                    DebugLog.error(this, "completeRedirectLogin,no login url");
                                    param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                    WLANControl.callFinishLogin(WLANControl.this, param);
                                    return;
                                }
                                DebugLog.error(this, "completeRedirectLogin,from method no post");
                                param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                WLANControl.callFinishLogin(WLANControl.this, param);
                                return;
                            }
                            DebugLog.error(this, "completeRedirectLogin,params or tags size 0");
                            param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                            WLANControl.callFinishLogin(WLANControl.this, param);
                            return;
                        }
                        DebugLog.error(this, "completeRedirectLogin,js_signin not found");
                        param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                        WLANControl.callFinishLogin(WLANControl.this, param);
                        return;
                    }
                    LoginType paramType = param.loginType;
                    if (paramType == LoginType.FREE_WIFI) {
                        if (param.loginSubType == LoginSubType.FREE_WIFI_LAWSON) {
                            String body = param.body;
                            if (body != null) {
                                int posStart = body.indexOf("<meta http-equiv=\"Refresh\" content=\"0;URL=");
                                if (posStart > 0) {
                                    posStart += 42;
                                    int posEnd = param.body.indexOf("\"", posStart);
                                    if (posEnd > 0) {
                                        String nextUrl = WLANControl.formatForTypeAlt(param.body.substring(posStart, posEnd), param.loginType);
                                        param.reset();
                                        WLANControl.getHttpAccess(WLANControl.this).get(nextUrl, WLANControl.getLoginPageHandler(WLANControl.this));
                                        return;
                                    }
                                }
                            }
                        }
                    } else if (paramType == LoginType.STARBUCKS) {
                        String body = param.body;
                        if (body != null) {
                            String data = body.toLowerCase(Locale.US);
                            int posStart = data.indexOf("<meta http-equiv=\"refresh\" content=\"");
                            if (posStart > 0) {
                                posStart += 36;
                                int posEnd = data.indexOf("\"", posStart);
                                if (posEnd > 0) {
                                    String[] nextParams = param.body.substring(posStart, posEnd).split(";");
                                    if (nextParams.length == 2) {
                                        param.reset();
                                        param.delay = Integer.parseInt(nextParams[0]) * 1000;
                                        WLANControl.getHttpAccess(WLANControl.this).get(nextParams[1].trim(), WLANControl.getLoginPageHandler(WLANControl.this));
                                        return;
                                    }
                                }
                                DebugLog.error(this, "completeRedirectLogin, refresh error");
                                param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                WLANControl.callFinishLogin(WLANControl.this, param);
                                return;
                            }
                        }
                    } else if (paramType == LoginType.TULLYS) {
                        String body = param.body;
                        if (body != null) {
                            String data = body.toLowerCase(Locale.US);
                            int posStart = data.indexOf("<meta http-equiv=\"refresh\" content=\"");
                            if (posStart > 0) {
                                posStart += 36;
                                int posEnd = data.indexOf("\"", posStart);
                                if (posEnd > 0) {
                                    String[] nextParams = param.body.substring(posStart, posEnd).split(";");
                                    if (nextParams.length == 2) {
                                        param.reset();
                                        param.delay = Integer.parseInt(nextParams[0]) * 1000;
                                        WLANControl.getHttpAccess(WLANControl.this).get(nextParams[1].trim(), WLANControl.getLoginPageHandler(WLANControl.this));
                                        return;
                                    }
                                }
                                DebugLog.error(this, "completeRedirectLogin, refresh error");
                                param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                WLANControl.callFinishLogin(WLANControl.this, param);
                                return;
                            }
                        }
                    } else if (paramType == LoginType.WI2_FREE) {
                        String body = param.body;
                        if (body != null) {
                            String data = body.toLowerCase(Locale.US);
                            int posStart = data.indexOf("<meta http-equiv=\"refresh\" content=\"");
                            if (posStart > 0) {
                                posStart += 36;
                                int posEnd = data.indexOf("\"", posStart);
                                if (posEnd > 0) {
                                    String[] nextParams = param.body.substring(posStart, posEnd).split(";");
                                    if (nextParams.length == 2) {
                                        param.reset();
                                        param.delay = Integer.parseInt(nextParams[0]) * 1000;
                                        WLANControl.getHttpAccess(WLANControl.this).get(nextParams[1].trim(), WLANControl.getLoginPageHandler(WLANControl.this));
                                        return;
                                    }
                                }
                                DebugLog.error(this, "completeRedirectLogin, refresh error");
                                param.errorCode = ERROR_CODE.ERROR_LOGIN_SEQUENCE;
                                WLANControl.callFinishLogin(WLANControl.this, param);
                                return;
                            }
                        }
                    }
                    if (paramType == LoginType.FLETS || paramType == LoginType.FLETS_EAST) {
                        String body = param.body;
                        if (body != null) {
                            String data = body.toLowerCase(Locale.US);
                            int posStart = data.indexOf("http-equiv='refresh'");
                            if (posStart >= 0) {
                                posStart += 20;
                                String lowerTail = data.substring(posStart);
                                String tail = param.body.substring(posStart);
                                int posRefresh = lowerTail.indexOf("url=");
                                int posEnd;
                                String nextParam;
                                if (posRefresh >= 0 && (posEnd = lowerTail.indexOf("'", posRefresh)) >= 0) {
                                    posRefresh += 4;
                                    nextParam = tail.substring(posRefresh, posEnd);
                                } else {
                                    nextParam = null;
                                }
                                if (nextParam != null) {
                                    param.reset();
                                    WLANControl.getHttpAccess(WLANControl.this).checkRedirect(nextParam, WLANControl.getRedirectLoginHandler(WLANControl.this));
                                    return;
                                }
                            }
                        }
                    }
                    param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                    if (WLANControl.getLoginType(WLANControl.this) != WLANControl.getActiveLoginType(WLANControl.this)) {
                        WLANControl.setLoginType(WLANControl.this, LoginType.INVALID);
                        WLANControl.setLogoutUrl(WLANControl.this, null);
                        if (param.loginType == LoginType.FC2) {
                            WLANControl.setLoginType(WLANControl.this, param.loginType);
                        }
                    }
                } else if (result == ERROR_CODE.ERROR_SSL && (WLANControl.getLoginType(WLANControl.this) == LoginType.FLETS
                        || WLANControl.getLoginType(WLANControl.this) == LoginType.FLETS_EAST
                        || WLANControl.getLoginType(WLANControl.this) == LoginType.KATCH)
                        && param.certFlag == WLANControlParam.CERT_FLAG.NONE) {
                    WLANControl.getHttpAccess(WLANControl.this)
                            .startGetNoCookie(CustomizeBase.getDefaultUrl(param.loginType), WLANControlParam.CERT_FLAG.USE_BUILD_IN_CERT,
                            WLANControl.getRedirectLoginHandler(WLANControl.this));
                    return;
                }
                WLANControl.callFinishLogin(WLANControl.this, param);
            }
        };
        logoutHandler = new HttpAccess.CallbackHandler() {
            @Override
            public void handle(WLANControlParam param) {
                param.stepCode = "5";
                if (WLANControl.getHttpAccess(WLANControl.this) == null) {
                    DebugLog.error(this, "completeLogout,httpAccess==null");
                }
                ERROR_CODE result = param.errorCode;
                if (result == ERROR_CODE.ERROR_NO_ERROR) {
                    if (WLANControl.getActiveLoginType(WLANControl.this) != LoginType.WI2
                            && WLANControl.getActiveLoginType(WLANControl.this) != LoginType.FLETS_EAST
                            && WLANControl.getActiveLoginType(WLANControl.this) != LoginType.FC2) {
                        WLANControl.getHttpAccess(WLANControl.this).checkRedirect(CustomizeBase.getDefaultUrl(param.loginType), WLANControl.getCheckRedirectHandler(WLANControl.this));
                        return;
                    }
                    WLANControl.setLoginType(WLANControl.this, LoginType.INVALID);
                    WLANControl.setLogoutUrl(WLANControl.this, null);
                    param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                } else if (WLANControl.getActiveLoginType(WLANControl.this) == LoginType.WI2 || WLANControl.getActiveLoginType(WLANControl.this)
                        == LoginType.BBMOBILE && WLANControl.getLoginSubType(WLANControl.this) == LoginSubType.NO_ERROR) {
                    WLANControl.setLoginType(WLANControl.this, LoginType.INVALID);
                    WLANControl.setLogoutUrl(WLANControl.this, null);
                    param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                }
                WLANControl.callFinishLogin(WLANControl.this, param);
            }
        };
        hotspotLogoutHandler = new HttpAccess.CallbackHandler() {
            @Override
            public void handle(WLANControlParam param) {
                param.stepCode = "7";
                if (WLANControl.getHttpAccess(WLANControl.this) == null) {
                    DebugLog.error(this, "CompleteRedirectLogout2,httpAccess==null");
                    return;
                }
                if (WLANControl.isGoogleRedirect(WLANControl.this, param)) {
                    param.errorCode = ERROR_CODE.ERROR_NO_REDIRECT;
                }
                ERROR_CODE result = param.errorCode;
                if (result == ERROR_CODE.ERROR_NO_ERROR) {
                    String redirect = param.redirectUrl;
                    if (redirect != null) {
                        // split the logout URL from its query parameters
                        String[] splitUrl = redirect.split("\\?");
                        String url = splitUrl[0];
                        String data = splitUrl.length < 2 ? "ok=1" : splitUrl[1] + "&ok=1";
                        WLANControl.getHttpAccess(WLANControl.this).postSimple(url, data, WLANControl.getLogoutHandler(WLANControl.this));
                        return;
                    }
                    WLANControl.setLogoutUrl(WLANControl.this, null);
                    WLANControl.setLoginType(WLANControl.this, LoginType.INVALID);
                    param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                } else if (result == ERROR_CODE.ERROR_NO_REDIRECT) {
                    WLANControl.setLogoutUrl(WLANControl.this, null);
                    WLANControl.setLoginType(WLANControl.this, LoginType.INVALID);
                    param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                }
                WLANControl.callFinishLogin(WLANControl.this, param);
            }
        };
        redirectLogoutHandler = new HttpAccess.CallbackHandler() {
            @Override
            public void handle(WLANControlParam param) {
                param.stepCode = "6";
                if (WLANControl.getHttpAccess(WLANControl.this) == null) {
                    DebugLog.error(this, "completeRedirectLogout,httpAccess==null");
                    return;
                }
                if (WLANControl.isGoogleRedirect(WLANControl.this, param)) {
                    param.errorCode = ERROR_CODE.ERROR_NO_REDIRECT;
                }
                ERROR_CODE result = param.errorCode;
                URI uri = null;
                if (result == ERROR_CODE.ERROR_NO_REDIRECT) {
                    try {
                        if (WLANControl.getLogoutUrl(WLANControl.this) != null) {
                            uri = new URI(WLANControl.getLogoutUrl(WLANControl.this));
                        } else {
                            LoginType type = param.loginType;
                            if (type == LoginType.NARITA) {
                                uri = new URI("http://1.1.1.1");
                            } else if (type == LoginType.DOCOMO) {
                                uri = new URI("http://logout.m-zone.jp");
                            } else if (type == LoginType.HOTSPOT) {
                                uri = new URI("http://logout.hotspot.ne.jp");
                            } else if (type != LoginType.FLETS && type != LoginType.FLETS_EAST) {
                                if (type == LoginType.FC2) {
                                    uri = new URI("http://wifi.fc2.com/signout/");
                                } else {
                                    WLANControl.setLogoutUrl(WLANControl.this, null);
                                    WLANControl.setLoginType(WLANControl.this, LoginType.INVALID);
                                    param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                                }
                            } else {
                                uri = new URI("https://login.ntt-bp.net/auth/logout.html");
                            }
                        }
                    } catch (URISyntaxException e) {
                        DebugLog.error(this, "completeRedirectLogout invalid redirect url:" + e);
                        param.stepCode = param.stepCode + ".1";
                        param.errorCode = ERROR_CODE.ERROR_URL;
                    }
                    if (uri != null) {
                        String url = uri.toString();
                        param.reset();
                        param.isLogout = true;
                        WLANControl.setCancellable(WLANControl.this, false);
                        if (CustomizeBase.isAutoConnectType(param.loginType)) {
                            WLANControl.getHttpAccess(WLANControl.this).get(url, WLANControl.getLogoutHandler(WLANControl.this));
                        } else {
                            LoginType type = param.loginType;
                            if (type != LoginType.LIVEDOOR && type != LoginType.LIVEDOOR_FON) {
                                if (type == LoginType.HOTSPOT) {
                                    WLANControl.getHttpAccess(WLANControl.this).checkRedirect(url, WLANControl.getHotspotLogoutHandler(WLANControl.this));
                                } else if (type == LoginType.FC2) {
                                    param.cookies = WLANControl.getCookieList(WLANControl.this);
                                    WLANControl.getHttpAccess(WLANControl.this).checkRedirect(url, WLANControl.getLogoutHandler(WLANControl.this));
                                } else {
                                    WLANControl.getHttpAccess(WLANControl.this).get(url, WLANControl.getLogoutHandler(WLANControl.this));
                                }
                            } else {
                                String data = "original_url=" + URLEncoder.encode(CustomizeBase.getDefaultUrl(param.loginType));
                                WLANControl.getHttpAccess(WLANControl.this)
                                        .post(url, data, WLANControl.getCookieList(WLANControl.this), WLANControl.getLogoutHandler(WLANControl.this));
                            }
                        }
                        return;
                    }
                    param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                } else {
                    if (result == ERROR_CODE.ERROR_NO_ERROR) {
                        if (param.loginType == LoginType.UQ && param.retryCount == 0) {
                            param.reset();
                            param.retryCount = 1;
                            WLANControl.getHttpAccess(WLANControl.this).checkRedirect(CustomizeBase.getDefaultUrl(param.loginType), WLANControl.getRedirectLogoutHandler(WLANControl.this));
                            return;
                        }
                        WLANControl.setLogoutUrl(WLANControl.this, null);
                        WLANControl.setLoginType(WLANControl.this, LoginType.INVALID);
                        param.errorCode = ERROR_CODE.ERROR_NO_ERROR;
                    } else {
                        DebugLog.error(this, "completeRedirectLogout error code=" + param.errorCode);
                    }
                }
                WLANControl.callFinishLogin(WLANControl.this, param);
            }
        };
        param = new WLANControlParam(context);
        wifiControl = new WifiControl(context, null);
        cancellable = true;
    }

    public void startLogin(LoginType type, String userId, String password,
            CallbackHandler handler, int id, LoginSubType subType, String userName) {
        // reset clears the per-request state but keeps id, type, subType, loginString, phase and
        // context. The new values for those are assigned below.
        param.reset();
        cancellable = true;
        // Releases any earlier request before a new HttpAccess is built on the same param.
        if (httpAccess != null) {
            httpAccess.release();
            httpAccess = null;
        }
        param.id = id;
        param.pendingCount = 0;
        param.loginType = type;
        param.loginSubType = subType;
        param.phase = WLANControlParam.Phase.REDIRECT;

        defaultLoginType = type;
        loginSubType = subType;
        // Switching login type discards the cached URL and type, so a later startLogout falls
        // back to defaultLoginType.
        if (type != loginType) {
            logoutUrl = null;
            loginType = LoginType.INVALID;
        }

        if (userId != null && password != null) {
            callback = handler;
            this.userId = URLEncoder.encode(userId);
            this.password = URLEncoder.encode(password);
            this.userName = URLEncoder.encode(userName);

            int ret = wifiControl.getConnectionType();

            // 1 means connected over Wi-Fi and the login goes ahead. A negative value means no
            // connection at all, and any other value means connected but not over Wi-Fi.
            if (ret == 1) {
                String login = wifiControl.getCurrentSsid();
                param.loginString = login;
                // AUTO is resolved from the current SSID. An SSID that maps to no known type
                // reports ERROR_PARAMETER.
                if (defaultLoginType == LoginType.AUTO && login != null) {
                    defaultLoginType = CustomizeBase.resolveLoginType(login);
                    if (defaultLoginType == LoginType.INVALID) {
                        param.errorCode = ERROR_CODE.ERROR_PARAMETER;
                        finishLogin(param);
                        return;
                    }
                    param.loginType = defaultLoginType;
                }
                param.nttRoaming = false;
                // Roaming is set only for the NTT_ROAMING sub type, and is cleared on every login.
                if (subType == LoginSubType.NTT_ROAMING) {
                    param.nttRoaming = true;
                }
                // The SSID must match the resolved type, otherwise the result is ERROR_SSID.
                if (wifiControl.checkSsid(login, defaultLoginType)) {
                    if (defaultLoginType == LoginType.SEVENSPOT || 
                            defaultLoginType == LoginType.FAMIMA || 
                            defaultLoginType == LoginType.C_NEXCO || 
                            defaultLoginType == LoginType.E_NEXCO || 
                            defaultLoginType == LoginType.W_NEXCO ||
                            defaultLoginType == LoginType.FREE_NEXCO ||
                            defaultLoginType == LoginType.FC2 ||
                            defaultLoginType == LoginType.FREE_WIFI ||
                            defaultLoginType == LoginType.FLETS_PORTAL ||
                            defaultLoginType == LoginType.PLUSPOT || 
                            defaultLoginType == LoginType.STARBUCKS || 
                            defaultLoginType == LoginType.TULLYS || 
                            defaultLoginType == LoginType.WI2_FREE) {
                        // The cookie manager is process-wide. An existing MyCookieManager is kept
                        // so its cookies survive between attempts.
                        CookieHandler c = CookieHandler.getDefault();
                        if (c != null && c instanceof MyCookieManager) {
                            // 既になってたらそのまま
                        }
                        else {
                            MyCookieManager cm = new MyCookieManager();
                            CookieHandler.setDefault(cm);
                            // init runs only when a new manager is created, and only for these two
                            // types.
                            if (defaultLoginType == LoginType.FAMIMA ||
                                    defaultLoginType == LoginType.SEVENSPOT) {
                                cm.init();
                            }
                        }
                    }
                    else {
                        // 独自のCookie管理は使わない
                        CookieHandler c = CookieHandler.getDefault();
                        if (c != null && c instanceof MyCookieManager) {
                            CookieHandler.setDefault(null);
                        }
                    }
                    httpAccess = new HttpAccess(param);
                    httpAccess.checkRedirect(CustomizeBase.getDefaultUrl(defaultLoginType), redirectLoginHandler);
                } else {
                    param.errorCode = ERROR_CODE.ERROR_SSID;
                    finishLogin(param);
                }
            } else if (ret < 0) {
                param.errorCode = ERROR_CODE.ERROR_NO_CONNECTION;
                finishLogin(param);
            } else {
                param.errorCode = ERROR_CODE.ERROR_NO_WIFI;
                finishLogin(param);
            }
        } else {
            // パラメータエラー
            param.errorCode = ERROR_CODE.ERROR_PARAMETER;
            finishLogin(param);
        }
    };
    
    public void startLogout(CallbackHandler handler, int id) {
        param.reset();
        param.phase = WLANControlParam.Phase.REDIRECT;
        cancellable = true;
        if (httpAccess != null) {
            httpAccess.release();
            httpAccess = null;
        }
        param.id = id;

        // Uses the last resolved type first, then the type from startLogin. If both are INVALID,
        // param.loginType is left as it was and the sub type goes back to NORMAL.
        if (loginType != LoginType.INVALID) {
            param.loginType = loginType;
        }
        else {
            if (defaultLoginType != LoginType.INVALID) {
                param.loginType = defaultLoginType;
            }
            else {
                loginSubType = LoginSubType.NORMAL;
            }
        }
        // Only BBMOBILE carries the stored sub type into a logout request.
        if (param.loginType == LoginType.BBMOBILE) {
            param.loginSubType = loginSubType;
        }
        callback = handler;
        param.loginString = wifiControl.getCurrentSsid();

        int ret = wifiControl.getConnectionType();
        if (ret == 1) {
            httpAccess = new HttpAccess(param);
            httpAccess
                    .checkRedirect(CustomizeBase.getDefaultUrl(param.loginType), redirectLogoutHandler);
        } else if (ret < 0) {
            param.errorCode = ERROR_CODE.ERROR_NO_CONNECTION;
            finishLogin(param);
        } else {
            param.errorCode = ERROR_CODE.ERROR_NO_WIFI;
            finishLogin(param);
        };
    };
    
    public void stop(int id) {
        stopWithFlag(id, false);
    }
    
    public void stopWithFlag(int id, boolean isLogout) {
        // The flag is recorded even when no request is in flight.
        param.isLogout = isLogout;
        // A request is cancelled only while one exists.
        if (cancellable && httpAccess != null) {
            httpAccess.cancel(false);
        }
    }

    public void destroy() {
        wifiControl.release();
        wifiControl = null;
        if (httpAccess != null) {
            httpAccess.release();
            httpAccess = null;
        }
        // Nothing may be called after destroy, because param and wifiControl are now null.
        param = null;
    };

    static void setLocation(WLANControl control, String value) {
        control.location = value;
    }

    static void setUserId(WLANControl control, String value) {
        control.userId = value;
    }

    static String resolveUrl(WLANControl control, String base, String relative) {
        return control.resolveRelativeUrl(base, relative);
    }

    static String extractForm(WLANControl control, String html, String formName) {
        return control.extractFormHtml(html, formName);
    }

    static String findFormAction(WLANControl control, String formHtml) {
        return control.extractFormAction(formHtml);
    }

    static String findInputValueByName(WLANControl control, String html, String name) {
        return control.findInputValue(html, name);
    }

    /**
     * The third argument is text the tag must contain and the fourth is the attribute whose value
     * is returned, matching findTagAttribute's parameter order.
     */
    static String findTaggedValue(WLANControl control, String html, String tag, String attr, String value) {
        return control.findTagAttribute(html, tag, attr, value);
    }

    static String findInputValueFallback(WLANControl control, String html, String name) {
        return control.findInputValueOrFallback(html, name);
    }

    static boolean isGoogleRedirect(WLANControl control, WLANControlParam param) {
        return control.checkGoogleRedirect(param);
    }

    static void callFinishLogin(WLANControl control, WLANControlParam param) {
        control.finishLogin(param);
    }

    static String normalizeUrl(String url) {
        return nullUrl(url);
    }

    static String getPreAuthUrl(String url, LoginType loginType, LoginSubType subType) {
        return keepUrl(url, loginType, subType);
    }

    static String normalizeUrlAlt(String url, LoginType loginType) {
        return keepUrlForType(url, loginType);
    }

    static String formatForSubType(String url, LoginType loginType, LoginSubType subType) {
        return keepUrlForSubType(url, loginType, subType);
    }

    static String formatForTypeAlt(String url, LoginType loginType) {
        return keepUrlForTypeAlt(url, loginType);
    }

    static String getPreAuth2Url(String url, LoginType loginType, LoginSubType subType) {
        return keepUrlPlain(url, loginType, subType);
    }

    static String getPostAuthUrl(String url, LoginType loginType, LoginSubType subType) {
        return keepUrlFull(url, loginType, subType);
    }

    static String getAuthUrl(String url, LoginType loginType, LoginSubType subType) {
        return keepUrlExtra(url, loginType, subType);
    }

    static String formatWithExtra(String url, String extra, LoginType loginType, LoginSubType subType) {
        return emptyUrlWithExtra(url, extra, loginType, subType);
    }

    static String getPageUrl(String url, LoginType loginType) {
        return keepUrlTwo(url, loginType);
    }

    static String getFamimaUrl(String url, LoginType loginType) {
        return keepUrlThree(url, loginType);
    }

    static String addTrailingSlash(String url, LoginType loginType) {
        return addTrailingSlashAlt(url, loginType);
    }

    static String getLawsonAuthUrl(String url, LoginType loginType) {
        return keepUrlFour(url, loginType);
    }

    static String getIntroductionUrl(String url, LoginType loginType) {
        return keepUrlFive(url, loginType);
    }

    static WifiControl getWifiControl(WLANControl control) {
        return control.wifiControl;
    }

    static void setLoginUrl(WLANControl control, String value) {
        control.loginUrl = value;
    }

    static String getLoginUrl(WLANControl control) {
        return control.loginUrl;
    }

    /**
     * Keeps the caller's list object itself, so later changes made through either reference are
     * shared.
     */
    static void setCookieList(WLANControl control, ArrayList list) {
        control.cookieList = list;
    }

    static ArrayList getCookieList(WLANControl control) {
        return control.cookieList;
    }

    static void setPageTitle(WLANControl control, String value) {
        control.pageTitle = value;
    }

    static void setPassword(WLANControl control, String value) {
        control.password = value;
    }

    static String getPassword(WLANControl control) {
        return control.password;
    }

    static String getUserId(WLANControl control) {
        return control.userId;
    }

    static HttpAccess getHttpAccess(WLANControl control) {
        return control.httpAccess;
    }

    static String getLocation(WLANControl control) {
        return control.location;
    }

    static HttpAccess.CallbackHandler getPostHandler(WLANControl control) {
        return control.postHandler;
    }

    static HttpAccess.CallbackHandler getLoginPageHandler(WLANControl control) {
        return control.loginPageHandler;
    }

    static HttpAccess.CallbackHandler getRedirectLoginHandler(WLANControl control) {
        return control.redirectLoginHandler;
    }

    static HttpAccess.CallbackHandler getHotspotLogoutHandler(WLANControl control) {
        return control.hotspotLogoutHandler;
    }

    static HttpAccess.CallbackHandler getCheckRedirectHandler(WLANControl control) {
        return control.checkRedirectHandler;
    }

    static HttpAccess.CallbackHandler getLogoutHandler(WLANControl control) {
        return control.logoutHandler;
    }

    static HttpAccess.CallbackHandler getRedirectLogoutHandler(WLANControl control) {
        return control.redirectLogoutHandler;
    }

    static void setCancellable(WLANControl control, boolean value) {
        control.cancellable = value;
    }

    static void setLogoutUrl(WLANControl control, String value) {
        control.logoutUrl = value;
    }

    static void setLoginType(WLANControl control, LoginType value) {
        control.loginType = value;
    }

    static LoginType getActiveLoginType(WLANControl control) {
        return control.loginType;
    }

    static LoginSubType getLoginSubType(WLANControl control) {
        return control.loginSubType;
    }

    static String getUserName(WLANControl control) {
        return control.userName;
    }

    static String getLogoutUrl(WLANControl control) {
        return control.logoutUrl;
    }

    static LoginType getLoginType(WLANControl control) {
        return control.defaultLoginType;
    }

    private static String nullUrl(String url) {
        return null;
    }

    private static String keepUrl(String url, LoginType loginType, LoginSubType subType) {
        return url;
    }

    private static String keepUrlForType(String url, LoginType loginType) {
        return url;
    }

    private static String keepUrlForSubType(String url, LoginType loginType, LoginSubType subType) {
        return url;
    }

    private static String keepUrlForTypeAlt(String url, LoginType loginType) {
        return url;
    }

    private static String keepUrlPlain(String url, LoginType loginType, LoginSubType subType) {
        return url;
    }

    private static String loginHost(String url, LoginType loginType) {
        return null;
    }

    private static String keepUrlFull(String url, LoginType loginType, LoginSubType subType) {
        return url;
    }

    private static String keepUrlExtra(String url, LoginType loginType, LoginSubType subType) {
        return url;
    }

    private static String emptyUrlWithExtra(String url, String extra, LoginType loginType, LoginSubType subType) {
        return "";
    }

    private static String keepUrlTwo(String url, LoginType loginType) {
        return url;
    }

    private static String keepUrlThree(String url, LoginType loginType) {
        return url;
    }

    // Inserts a "/" between the login host and a query string that follows it directly
    private static String addTrailingSlashAlt(String url, LoginType loginType) {
        String httpPrefix = "http://" + loginHost(url, loginType);
        if (url.startsWith(httpPrefix + "?")) {
            // The "+ 1" skips the "?" because "/?" puts it back, so prefix + "?a=1" becomes prefix
            // + "/?a=1".
            url = httpPrefix + "/?" + url.substring(httpPrefix.length() + 1);
        }
        String httpsPrefix = "https://" + loginHost(url, loginType);
        return url.startsWith(httpsPrefix + "?") ? httpsPrefix + "/?" + url.substring(httpsPrefix.length() + 1) : url;
    }

    private static String keepUrlFour(String url, LoginType loginType) {
        return url;
    }

    private static String keepUrlFive(String url, LoginType loginType) {
        return url;
    }

    /**
     * The scheme checks are case-sensitive, so any other scheme or casing gives false. A host
     * matches when it contains the text anywhere. https accepts google.co.jp or google.com, while
     * http accepts only google.com. An unparseable URL is logged and gives false.
     */
    private boolean checkGoogleRedirect(WLANControlParam controlParam) {
        String url = controlParam.url;
        if (url == null) {
            return false;
        }
        if (url.startsWith("https://")) {
            try {
                final String host = new URL(url).getHost();
                if (host.indexOf("google.co.jp") > -1) {
                    return true;
                }
                if (host.indexOf("google.com") > -1) {
                    return true;
                }
            }
            catch (Exception ex) {
                DebugLog.debug(this, "isRedirectGoogle err:" + ex);
            }
            return false;
        }
        if (url.startsWith("http://")) {
            try {
                if (new URL(url).getHost().indexOf("google.com") > -1) {
                    return true;
                }
            }
            catch (Exception ex) {
                DebugLog.debug(this, "isRedirectGoogle err:" + ex);
            }
            return false;
        }
        return false;
    }

    /**
     * Order matters: the cookie handler and the HTTP access are torn down before the callback
     * runs, so the callback sees httpAccess as null. The default handler is cleared only when it
     * is a MyCookieManager, so any other installed handler is left in place.
     */
    private void finishLogin(WLANControlParam controlParam) {
        final CookieHandler handler = CookieHandler.getDefault();
        if (handler != null && handler instanceof MyCookieManager) {
            CookieHandler.setDefault(null);
        }
        if (this.httpAccess != null) {
            this.httpAccess.release();
            this.httpAccess = null;
        }
        if (this.callback != null) {
            this.callback.handle(controlParam);
        }
    }
    private String resolveRelativeUrl(final String base, final String relative) {
        if (base == null || relative == null) {
            return "";
        }
        String result = relative;
        if (relative.startsWith("/")) {
            try {
                final URI uri = new URI(base);
                result = uri.getScheme() + "://" + uri.getRawAuthority() + relative;
            }
            catch (URISyntaxException ex) {
                return "";
            }
        }
        return result;
    }
    /**
     * Returns the first form whose opening tag contains "name=" + formName, from "<form " through
     * "</form>" inclusive. Returns null when no form matches or the matching form has no
     * "</form>". Matching runs on a lowercased copy, so formName must be lowercase and include any
     * quote exactly as the page writes it, for example "\"login\"".
     */
    private String extractFormHtml(String html, String formName) {
        // form を探す
        String lowerPage = html.toLowerCase(Locale.US);

        int formIndex = lowerPage.indexOf("<form ");
        while (formIndex >= 0) {
            // 終了の > を探す
            int formTagEndIndex = lowerPage.indexOf(">", formIndex);
            if (formTagEndIndex < 0) {
                // これ以上は無い
                break;
            }

            // <FORM ...> の間に name=<formName> があるか
            int idx = lowerPage.indexOf("name=" + formName, formIndex);
            // The name must fall inside the opening tag itself. A "name=" on an inner input of the
            // same form does not count.
            if (idx >= 0 && idx < formTagEndIndex) {
                // この form 全体を返す
                int endIndex = lowerPage.indexOf("</form>", formIndex);
                if (endIndex >= 0) {
                    int nextFormIndex = endIndex + "</form>".length();
                    return html.substring(formIndex, nextFormIndex);
                }
                break;
            }

            // 次を探す
            formIndex = lowerPage.indexOf("<form ", formIndex + 1);
        }

        return null;
    }
    /**
     * Returns null when there is no "<form ", no "</form>" after it, or no "action=" before the
     * close. The text passed on runs from just after "action=" to "</form>". unquoteAttribute
     * therefore needs a '>' in it to read a bare value.
     */
    private String extractFormAction(String formHtml) {
        String lowerForm = formHtml.toLowerCase(Locale.US);
        int startIndex = lowerForm.indexOf("<form ");
        if (startIndex < 0) {
            return null;
        }
        int endIndex = lowerForm.indexOf("</form>", startIndex);
        if (endIndex < 0) {
            return null;
        }
        int idx = lowerForm.indexOf("action=", startIndex);
        if (idx >= 0 && idx < endIndex) {
            // form から action を探す
            String params = formHtml.substring(idx + "action=".length(), endIndex);
            return unquoteAttribute(params);
        }
        return null;
    }
    /**
     * Skips leading spaces, tabs, CR and LF, then reads one attribute value. A quoted value ends
     * at the matching quote; with no closing quote the result is null. A bare value ends at the
     * first space or '>', whichever comes first, and is null if no '>' follows. All-whitespace
     * input gives null. For example, " x.php method=post>" gives "x.php".
     */
    private String unquoteAttribute(String value) {

        int i = 0;
        final int length = value.length();
        // skip leading whitespace, then read a quoted or bare value
        while (i < length) {
            final char ch = value.charAt(i);
            if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
                if (ch == '\"') {
                    final int start = i + 1;
                    final int closeIndex = value.indexOf('"', start);
                    if (closeIndex < 0) {
                        return null;
                    }
                    return value.substring(start, closeIndex);
                } else {
                    if (ch == '\'') {
                        final int start = i + 1;
                        final int closeIndex = value.indexOf('\'', start);
                        if (closeIndex < 0) {
                            return null;
                        }
                        return value.substring(start, closeIndex);
                    }
                    final int tagEndIndex = value.indexOf('>', i);
                    if (tagEndIndex < 0) {
                        return null;
                    }
                    // Only a space ends a bare value here; a tab or newline before '>' stays in
                    // the result.
                    final int spaceIndex = value.indexOf(' ', i);
                    int endIndex = tagEndIndex;
                    if (spaceIndex >= 0) {
                        endIndex = tagEndIndex;
                        if (spaceIndex < tagEndIndex) {
                            endIndex = spaceIndex;
                        }
                    }
                    return value.substring(i, endIndex);
                }
            } else {
                ++i;
            }
        }
        return null;
    }
    /**
     * Scans each "<input ...>" tag (text before its '>') and returns the value of the first tag
     * whose text contains fieldName anywhere, not only in its name. Returns "" rather than null
     * when nothing matches or a tag is unterminated.
     */
    private String findInputValue(String formHtml, final String fieldName) {
        final String lowerCase = formHtml.toLowerCase(Locale.US);
        int tagEnd = 0;
        int tagStart = lowerCase.indexOf("<input ");
    while (tagStart >= 0) {
        tagEnd = lowerCase.indexOf(">", tagStart);
        if (tagEnd < 0) {
            break;
        }
        String value = this.parseInputValue(formHtml.substring(tagStart, tagEnd), fieldName);
        if (value != null) {
            return value;

        }
        tagStart = lowerCase.indexOf("<input ", tagEnd);
    }
        return "";
    }
    private String findTagAttribute(String formHtml, final String tagName, final String matchText, final String attrName) {
        final String lowerCase = formHtml.toLowerCase(Locale.US);
        final String lowerName = tagName.toLowerCase(Locale.US);
        int tagEnd = 0;
        int tagStart = lowerCase.indexOf("<" + lowerName + " ");
    while (tagStart >= 0) {
        tagEnd = lowerCase.indexOf(">", tagStart);
        if (tagEnd < 0) {
            break;
        }
        final String value = this.parseAttributeValue(formHtml.substring(tagStart, tagEnd), matchText, attrName);
        if (value != null) {
            return value;
        }
        tagStart = lowerCase.indexOf("<" + lowerName + " ", tagEnd);
    }
        return "";
    }
    /**
     * Tries single-quoted values first, then repeats the scan with the double-quote rule, so the
     * result is "" rather than null when nothing matches.
     */
    private String findInputValueOrFallback(String formHtml, final String fieldName) {
        final String lowerCase = formHtml.toLowerCase(Locale.US);
        int tagEnd = 0;
        int tagStart = lowerCase.indexOf("<input ");
    while (tagStart >= 0) {
        tagEnd = lowerCase.indexOf(">", tagStart);
        if (tagEnd < 0) {
            break;
        }
        String value = this.parseSingleQuotedInputValue(formHtml.substring(tagStart, tagEnd), fieldName);
        if (value != null) {
            return value;

        }
        tagStart = lowerCase.indexOf("<input ", tagEnd);
    }
        return this.findInputValue(formHtml, fieldName);
    }
    /**
     * fieldName is compared with the lowercased tag and must itself be lowercase. The value ends
     * at the first space after "value=". Only when there is none does it end at the first '/', so
     * a last-position value like value="a/b" is cut to "\"a". Quotes are stripped only when both
     * ends are '"'.
     */
    private String parseInputValue(String inputHtml, final String fieldName) {
        final String lowerCase = inputHtml.toLowerCase(Locale.US);
        if (lowerCase.indexOf(fieldName) >= 0) {
            int index = lowerCase.indexOf("value=");
            if (index >= 0) {
                int valueStart = index + "value=".length();
                index = lowerCase.indexOf(" ", valueStart);
                // valueStart is always above 0, so "<= 0" acts as "not found".
                if (index <= 0) {
                    index = lowerCase.indexOf("/", valueStart);
                }

                String rawValue;
                if (index >= 0) {
                    rawValue = inputHtml.substring(valueStart, index);
                } else {
                    rawValue = inputHtml.substring(valueStart);
                }
                String value;
                if (rawValue.startsWith("\"") && rawValue.endsWith("\"")) {
                    value = rawValue.substring(1, rawValue.length() - 1);
                } else {
                    value = rawValue;
                }
                return value;
            }
        }
        return null;
    }
    private String parseSingleQuotedInputValue(String inputHtml, final String fieldName) {
        final String lowerCase = inputHtml.toLowerCase(Locale.US);
        if (lowerCase.indexOf(fieldName) >= 0) {
            int index = lowerCase.indexOf("value=");
            if (index >= 0) {
                int valueStart = index + "value=".length();
                index = lowerCase.indexOf(" ", valueStart);
                if (index <= 0) {
                    index = lowerCase.indexOf("/", valueStart);
                }

                String rawValue;
                if (index >= 0) {
                    rawValue = inputHtml.substring(valueStart, index);
                } else {
                    rawValue = inputHtml.substring(valueStart);
                }
                String value;
                if (rawValue.startsWith("'") && rawValue.endsWith("'")) {
                    value = rawValue.substring(1, rawValue.length() - 1);
                } else {
                    // 単引用符でない値は二重引用符の規則で読み直す
                    return null;
                }
                return value;
            }
        }
        return null;
    }
    /**
     * matchText must be lowercase, while attrName may be any case because it is lowercased here.
     * Unlike the input parsers, the value ends only at a space, and otherwise runs to the end of
     * the tag text.
     */
    private String parseAttributeValue(String formHtml, final String matchText, final String attrName) {
        final String lowerCase = formHtml.toLowerCase(Locale.US);
        final String lowerName = attrName.toLowerCase(Locale.US);
        if (lowerCase.indexOf(matchText) >= 0) {
            final int index = lowerCase.indexOf(lowerName + "=");
            if (index >= 0) {
                final int valueStart = index + (lowerName.length() + 1);
                final int valueEnd = lowerCase.indexOf(" ", valueStart);
                String rawValue;
                if (valueEnd >= 0) {
                    rawValue = formHtml.substring(valueStart, valueEnd);
                } else {
                    rawValue = formHtml.substring(valueStart);
                }
                String value;
                if (rawValue.startsWith("\"") && rawValue.endsWith("\"")) {
                    value = rawValue.substring(1, rawValue.length() - 1);
                } else {
                    value = rawValue;
                }
                return value;
            }
        }
        return null;
    }
}
