package jp.co.galsalia.WifiConnect;

import android.content.Context;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.util.ArrayList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WLANControl {
	
	// 呼び出し側にコールバックする際に用いるパラメータ
	public static class WLANControlParam {
	
		String httpMethod;
		String url;
		String cookies;
		String postData;
		String referer;
		String location;
		
		public ERROR_CODE errorCode; // エラーコード
		public int httpCode;
		boolean noRedirect; // リダイレクト禁止
		boolean useCertCheck;
		int timeout;
		int retryCount;
		String responseUrl;
		ArrayList headers = new ArrayList();
		public String responseBody;
		int statusCode;
		
		int id; // ユーザ指定のID
		LoginType type;
		LoginSubType subType;
		boolean nttRoaming;
		String loginString;
		
		final Context context;
		
		Phase phase;
		
		boolean followRedirect;
		boolean verifySsl;
		boolean keepAlive;
		
		String ssid;
		String macAddress;
		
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
			type = LoginType.INVALID;
			subType = LoginSubType.NORMAL;
			loginString = null;
			context = ctx;
			phase = Phase.REDIRECT;
			nttRoaming = false;
		};
		
		public void reset() {
			httpMethod = null;
			url = null;
			cookies = null;
			postData = null;
			referer = null;
			location = null;
			errorCode = ERROR_CODE.ERROR_UNKNOWN;
			httpCode = -1;
			noRedirect = false;
			useCertCheck = false;
			timeout = 30000;
			retryCount = 0;
			responseUrl = null;
			// headers is final-like and reused, so it is cleared rather than replaced.
			headers.clear();
			redirectCount = 0;
			responseBody = null;
			statusCode = 0;
			followRedirect = false;
			verifySsl = true;
			keepAlive = false;
			ssid = null;
			macAddress = null;
			logoutUrl = null;
			loginUrl = null;
			isRoaming = false;
			startTime = 0;
			certFlag = CERT_FLAG.NONE;
			sessionId = null;
			skipRedirect = false;
			redirectTarget = null;
			maxRetries = 0;
			authToken = null;
		};
		
		@Override
		public String toString() {
			return (new StringBuffer()).append("id=").append(id).append(",url=")
					.append(url).append(",method=").append(httpMethod)
					.append(",no_redirect=").append(noRedirect).append(",code=")
					.append(errorCode).append(",http_code=").append(httpCode)
					.append("}").toString();
		}
		
		String logoutUrl;
		String loginUrl;
		boolean isRoaming;
		long startTime;
		int redirectCount;
		enum CERT_FLAG {NONE, NO_CERT_CHECK, USE_BUILD_IN_CERT};
		CERT_FLAG certFlag;
		String sessionId;
		boolean skipRedirect;
		String redirectTarget;
		int maxRetries;
		String authToken;
		
	};
	
	// 呼び出し側へのコールバック
	public static interface CallbackHandler {
		public abstract void handle(WLANControlParam param);
	};
		
	private HttpAccess httpAccess = null;
	private CallbackHandler callback = null;
	private WLANControlParam param = null;
	private WifiControl wifiControl;
	private boolean authenticated;
	private String baseUrl = null;
	private String host = null;
	private String extraParam = null;
	private String lastUrl = null;
	private LoginType defaultLoginType, loginType;
	private LoginSubType loginSubType;

	private final HttpAccess.CallbackHandler getLoginPageHandler;
	private final HttpAccess.CallbackHandler loginCallback;
	private final HttpAccess.CallbackHandler connectCallback;

	public void startLogin(LoginType type, String idPass, String hostName,
			CallbackHandler handler, int id, LoginSubType subType, String ex) {
		// reset clears the per-request state but keeps id, type, subType, loginString, phase and
		// context. The new values for those are assigned below.
		param.reset();
		authenticated = true;
		// Releases any earlier request before a new HttpAccess is built on the same param.
		if (httpAccess != null) {
			httpAccess.release();
			httpAccess = null;
		}
		param.id = id;
		param.type = type;
		param.subType = subType;
		param.phase = WLANControlParam.Phase.REDIRECT;

		defaultLoginType = type;
		loginSubType = subType;
		// Switching login type discards the cached URL and type, so a later startConnect falls
		// back to defaultLoginType.
		if (type != loginType) {
			lastUrl = null;
			loginType = LoginType.INVALID;
		}

		if (idPass != null && hostName != null) {
			callback = handler;
			baseUrl = URLEncoder.encode(idPass);
			host = URLEncoder.encode(hostName);
			extraParam = URLEncoder.encode(ex);

			int ret = wifiControl.getConnectionState();

			// 1 means connected over Wi-Fi and the login goes ahead. A negative value means no
			// connection at all, and any other value means connected but not over Wi-Fi.
			if (ret == 1) {
				String login = wifiControl.getSsid();
				param.loginString = login;
				// AUTO is resolved from the current SSID. An SSID that maps to no known type
				// reports ERROR_PARAMETER.
				if (defaultLoginType == LoginType.AUTO && login != null) {
					defaultLoginType = CustomizeBase.resolveLoginType(login);
					if (defaultLoginType == LoginType.INVALID) {
						param.errorCode = ERROR_CODE.ERROR_PARAMETER;
						finishLogin(param);
					}
					param.type = defaultLoginType;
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
					httpAccess.request(CustomizeBase.getDefaultUrl(defaultLoginType), loginCallback);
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
	
	public void startConnect(CallbackHandler handler, int id) {
		param.reset();
		param.phase = WLANControlParam.Phase.REDIRECT;
		authenticated = true;
		if (httpAccess != null) {
			httpAccess.release();
			httpAccess = null;
		}
		param.id = id;

		// Uses the last resolved type first, then the type from startLogin. If both are INVALID,
		// param.type is left as it was and the sub type goes back to NORMAL.
		if (loginType != LoginType.INVALID) {
			param.type = loginType;
		}
		else {
			if (defaultLoginType != LoginType.INVALID) {
				param.type = defaultLoginType;
			}
			else {
				loginSubType = LoginSubType.NORMAL;
			}
		}
		// Only BBMOBILE carries the stored sub type into a connect request.
		if (param.type == LoginType.BBMOBILE) {
			param.subType = loginSubType;
		}
		callback = handler;
		param.loginString = wifiControl.getSsid();

		int ret = wifiControl.getConnectionState();
		if (ret == 1) {
			httpAccess = new HttpAccess(param);
			httpAccess
					.request(CustomizeBase.getDefaultUrl(param.type), connectCallback);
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
		param.skipRedirect = isLogout;
		// A request is cancelled only while one exists.
		if (authenticated && httpAccess != null) {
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
	
	// XML
	private static class XMLParser {
		private final ArrayList tagNames = new ArrayList();
		private final ArrayList tagValues = new ArrayList();
		XMLParser() {}
		/**
		 * Tag names match case-insensitively. With duplicate tags, the first value wins, and a
		 * missing tag gives null.
		 */
		final String getValue(String search) {
			for (int j = 0; j < tagNames.size(); ++j) {
				if (((String)tagNames.get(j)).equalsIgnoreCase(search)) {
					return (String)tagValues.get(j);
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
			} catch (XmlPullParserException e1) {
				DebugLog.error(this, "XmlPullParserException e=" + e1);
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
							String str = parser.getText();
							tagNames.add(tag);
							tagValues.add(str);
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
	
	public static enum LoginSubType {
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
		NTT_ROAMING,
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
	
	private static class URLDecoder {
		static String decode(String s) {
			try {
				// If decoding fails, the input is returned unchanged.
				return java.net.URLDecoder.decode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return s;
		}
	};

	private static class URLEncoder {
		static String encode(String s) {
			// Form encoding in UTF-8, for example "a b@c" becomes "a+b%40c". If the encoding
			// fails, the input is returned unchanged.
			try {
				return java.net.URLEncoder.encode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return s;
		}
	};
}
