package jp.co.galsalia.WifiConnect;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class WLANControl{
    private HttpAccess httpAccess = null;
    private CallbackHandler callbackHandler = null;
    private WLANControlParam controlParam = null;
    private String baseUrl = null;
    private String host = null;
    private String targetUrl = null;
    private String nextUrl = null;
    private ArrayList cookieList = new ArrayList();

    private LoginType loginType;
    private LoginSubType loginSubType;
    private LoginType defaultLoginType;

    private WifiControl wifiControl;
    private boolean authenticated;
    private String location;
    private String loginUrl;
    private String pageTitle;

    private final HttpAccess.CallbackHandler onSuccess;
    private final HttpAccess.CallbackHandler onError;
    private final HttpAccess.CallbackHandler onRedirect;
    private final HttpAccess.CallbackHandler onTimeout;
    private final HttpAccess.CallbackHandler onLogin;
    private final HttpAccess.CallbackHandler onStart;
    private final HttpAccess.CallbackHandler onFinish;

    static void setLocation(WLANControl control, String value) {
        control.location = value;
    }

    static void setBaseUrl(WLANControl control, String value) {
        control.baseUrl = value;
    }

    static String resolveUrl(WLANControl control, String base, String relative) {
        return control.resolveRelativeUrl(base, relative);
    }

    static String findFormHtml(WLANControl control, String html, String formName) {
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

    static String formatForLogin(String url, LoginType loginType, LoginSubType subType) {
        return keepUrl(url, loginType, subType);
    }

    static String formatForType(String url, LoginType loginType) {
        return keepUrlForType(url, loginType);
    }

    static String formatForSubType(String url, LoginType loginType, LoginSubType subType) {
        return keepUrlForSubType(url, loginType, subType);
    }

    static String formatForTypeAlt(String url, LoginType loginType) {
        return keepUrlForTypeAlt(url, loginType);
    }

    static String formatForLoginPlain(String url, LoginType loginType, LoginSubType subType) {
        return keepUrlPlain(url, loginType, subType);
    }

    static String formatForLoginFull(String url, LoginType loginType, LoginSubType subType) {
        return keepUrlFull(url, loginType, subType);
    }

    static String formatForLoginExtra(String url, LoginType loginType, LoginSubType subType) {
        return keepUrlExtra(url, loginType, subType);
    }

    static String formatWithExtra(String url, String extra, LoginType loginType, LoginSubType subType) {
        return emptyUrlWithExtra(url, extra, loginType, subType);
    }

    static String formatForTypeTwo(String url, LoginType loginType) {
        return keepUrlTwo(url, loginType);
    }

    static String formatForTypeThree(String url, LoginType loginType) {
        return keepUrlThree(url, loginType);
    }

    static String addTrailingSlash(String url, LoginType loginType) {
        return addTrailingSlashAlt(url, loginType);
    }

    static String formatForTypeFour(String url, LoginType loginType) {
        return keepUrlFour(url, loginType);
    }

    static String formatForTypeFive(String url, LoginType loginType) {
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

    static void setHost(WLANControl control, String value) {
        control.host = value;
    }

    static String getHost2(WLANControl control) {
        return control.host;
    }

    static String getBaseUrl(WLANControl control) {
        return control.baseUrl;
    }

    static HttpAccess getHttpAccess(WLANControl control) {
        return control.httpAccess;
    }

    static String getLocation(WLANControl control) {
        return control.location;
    }

    static HttpAccess.CallbackHandler getOnError(WLANControl control) {
        return control.onError;
    }

    static HttpAccess.CallbackHandler getOnRedirect(WLANControl control) {
        return control.onRedirect;
    }

    static HttpAccess.CallbackHandler getOnTimeout(WLANControl control) {
        return control.onTimeout;
    }

    static HttpAccess.CallbackHandler getOnStart(WLANControl control) {
        return control.onStart;
    }

    static HttpAccess.CallbackHandler getOnSuccess(WLANControl control) {
        return control.onSuccess;
    }

    static HttpAccess.CallbackHandler getOnLogin(WLANControl control) {
        return control.onLogin;
    }

    static HttpAccess.CallbackHandler getOnFinish(WLANControl control) {
        return control.onFinish;
    }

    static void setAuthenticated(WLANControl control, boolean value) {
        control.authenticated = value;
    }

    static void setNextUrl(WLANControl control, String value) {
        control.nextUrl = value;
    }

    static void setLoginType(WLANControl control, LoginType value) {
        control.loginType = value;
    }

    static LoginType getLoginType(WLANControl control) {
        return control.loginType;
    }

    static LoginSubType getLoginSubType(WLANControl control) {
        return control.loginSubType;
    }

    static String getNextUrl(WLANControl control) {
        return control.nextUrl;
    }

    static String getTargetUrl(WLANControl control) {
        return control.targetUrl;
    }

    static LoginType getDefaultLoginType(WLANControl control) {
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
        String str = controlParam.url;
        if (str == null) {
            return false;
        }
        if (str.startsWith("https://")) {
            try {
                final String host = new URL(controlParam.url).getHost();
                if (host.indexOf("google.co.jp") > -1) {
                    return true;
                }
                if (host.indexOf("google.com") > -1) {
                    return true;
                }
            }
            catch (Exception ex) {
                DebugLog.log(this, "isRedirectGoogle err:" + ex);
            }
            return false;
        }
        if (controlParam.url.startsWith("http://")) {
            try {
                if (new URL(controlParam.url).getHost().indexOf("google.com") > -1) {
                    return true;
                }
            }
            catch (Exception ex2) {
                DebugLog.log(this, "isRedirectGoogle err:" + ex2);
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
        if (this.callbackHandler != null) {
            this.callbackHandler.handle(controlParam);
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
                result = uri.getScheme() + "://" + uri.getHost() + relative;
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
        String upperPage = html.toLowerCase(Locale.US);

        int formIndex = upperPage.indexOf("<form ");
        while (formIndex >= 0) {
            // 終了の > を探す
            int formTagEndIndex = upperPage.indexOf(">", formIndex);
            if (formTagEndIndex < 0) {
                // これ以上は無い
                break;
            }

            // <FORM ...> の間に name=<formName> があるか
            int idx = upperPage.indexOf("name=" + formName, formIndex);
            // The name must fall inside the opening tag itself. A "name=" on an inner input of the
            // same form does not count.
            if (idx >= 0 && idx < formTagEndIndex) {
                // この form 全体を返す
                int endIndex = upperPage.indexOf("</form>", formIndex);
                if (endIndex >= 0) {
                    int nextFormIndex = endIndex + "</form>".length();
                    String formString = html.substring(formIndex, nextFormIndex);
                    return formString;
                }
                break;
            }

            // 次を探す
            formIndex = upperPage.indexOf("<form ", formIndex + 1);
        }

        return null;
    }
    /**
     * Returns null when there is no "<form ", no "</form>" after it, or no "action=" before the
     * close. The text passed on runs from just after "action=" to "</form>". unquoteAttribute
     * therefore needs a '>' in it to read a bare value.
     */
    private String extractFormAction(String formHtml) {
        String upperForm = formHtml.toLowerCase(Locale.US);
        int startIndex = upperForm.indexOf("<form ");
        if (startIndex < 0) {
            return null;
        }
        int endIndex = upperForm.indexOf("</form>", startIndex);
        if (endIndex < 0) {
            return null;
        }
        int idx = upperForm.indexOf("action=", startIndex);
        if (idx >= 0 && idx < endIndex) {
            // form から action を探す
            String params = formHtml.substring(idx + "action=".length(), endIndex);
            String actionValue = unquoteAttribute(params);
            return actionValue;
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
                    // indexOf(int) takes a char code: 34 is '"', 39 below is '\'', 62 is '>' and
                    // 32 is ' '.
                    final int closeIndex = value.indexOf(34, start);
                    if (closeIndex < 0) {
                        return null;
                    }
                    return value.substring(start, closeIndex);
                } else {
                    if (ch == '\'') {
                        final int start = i + 1;
                        final int closeIndex = value.indexOf(39, start);
                        if (closeIndex < 0) {
                            return null;
                        }
                        return value.substring(start, closeIndex);
                    }
                    final int tagEndIndex = value.indexOf(62, i);
                    if (tagEndIndex < 0) {
                        return null;
                    }
                    // Only a space ends a bare value here; a tab or newline before '>' stays in
                    // the result.
                    final int spaceIndex = value.indexOf(32, i);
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
        int index = 0;
        int index2 = lowerCase.indexOf("<input ");
    while (index2 >= 0) {
        index = lowerCase.indexOf(">", index2);
        if (index < 0) {
            break;
        }
        String parseInputValue = this.parseInputValue(formHtml.substring(index2, index), fieldName);
        if (parseInputValue != null) {
            return parseInputValue;

        }
        index2 = lowerCase.indexOf("<input ", index);
    }
        return "";
    }
    private String findTagAttribute(String formHtml, final String tagName, final String matchText, final String attrName) {
        final String lowerCase = formHtml.toLowerCase(Locale.US);
        final String lowerCase2 = tagName.toLowerCase(Locale.US);
        int index = 0;
        int index2 = lowerCase.indexOf("<" + lowerCase2 + " ");
    while (index2 >= 0) {
        index = lowerCase.indexOf(">", index2);
        if (index < 0) {
            break;
        }
        final String parseAttributeValue = this.parseAttributeValue(formHtml.substring(index2, index), matchText, attrName);
        if (parseAttributeValue != null) {
            return parseAttributeValue;
        }
        index2 = lowerCase.indexOf("<" + lowerCase2 + " ", index);
    }
        return "";
    }
    /**
     * Tries single-quoted values first, then repeats the scan with the double-quote rule, so the
     * result is "" rather than null when nothing matches.
     */
    private String findInputValueOrFallback(String formHtml, final String fieldName) {
        final String lowerCase = formHtml.toLowerCase(Locale.US);
        int index = 0;
        int index2 = lowerCase.indexOf("<input ");
    while (index2 >= 0) {
        index = lowerCase.indexOf(">", index2);
        if (index < 0) {
            break;
        }
        String parseSingleQuotedInputValue = this.parseSingleQuotedInputValue(formHtml.substring(index2, index), fieldName);
        if (parseSingleQuotedInputValue != null) {
            return parseSingleQuotedInputValue;

        }
        index2 = lowerCase.indexOf("<input ", index);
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
                int n = index + "value=".length();
                index = lowerCase.indexOf(" ", n);
                // n is always above 0, so "<= 0" acts as "not found".
                if (index <= 0) {
                    index = lowerCase.indexOf("/", n);
                }

                String substring2;
                if (index >= 0) {
                    substring2 = inputHtml.substring(n, index);
                } else {
                    substring2 = inputHtml.substring(n);
                }
                String substring;
                if (substring2.startsWith("\"") && substring2.endsWith("\"")) {
                    substring = substring2.substring(1, substring2.length() - 1);
                } else {
                    substring = substring2;
                }
                return substring;
            }
        }
        return null;
    }
    private String parseSingleQuotedInputValue(String inputHtml, final String fieldName) {
        final String lowerCase = inputHtml.toLowerCase(Locale.US);
        if (lowerCase.indexOf(fieldName) >= 0) {
            int index = lowerCase.indexOf("value=");
            if (index >= 0) {
                int n = index + "value=".length();
                index = lowerCase.indexOf(" ", n);
                if (index <= 0) {
                    index = lowerCase.indexOf("/", n);
                }

                String substring2;
                if (index >= 0) {
                    substring2 = inputHtml.substring(n, index);
                } else {
                    substring2 = inputHtml.substring(n);
                }
                String substring;
                if (substring2.startsWith("'") && substring2.endsWith("'")) {
                    substring = substring2.substring(1, substring2.length() - 1);
                } else {
                    substring = substring2;
                }
                return substring;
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
        final String lowerCase2 = attrName.toLowerCase(Locale.US);
        if (lowerCase.indexOf(matchText) >= 0) {
            final int index = lowerCase.indexOf(lowerCase2 + "=");
            if (index >= 0) {
                final int n = index + (lowerCase2.length() + 1);
                final int index2 = lowerCase.indexOf(" ", n);
                String substring2;
                if (index2 >= 0) {
                    substring2 = formHtml.substring(n, index2);
                } else {
                    substring2 = formHtml.substring(n);
                }
                String substring;
                if (substring2.startsWith("\"") && substring2.endsWith("\"")) {
                    substring = substring2.substring(1, substring2.length() - 1);
                } else {
                    substring = substring2;
                }
                return substring;
            }
        }
        return null;
    }

    public static enum LoginSubType
    {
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
        NTT_ROAMING;
    }
    /**
     * Called from finishLogin after the HTTP access has been released.
     */
    public interface CallbackHandler
    {
        void handle(WLANControlParam param);
    }

}
