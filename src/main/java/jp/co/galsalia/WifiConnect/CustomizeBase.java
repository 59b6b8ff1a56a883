/*
 * Keeps a static registry of providers, each with its list of network entries, built once by
 * initialize and then looked up by login type or network name. Most lookups return an empty
 * string, false or an empty list until initialize has succeeded. Preference keys are a fixed
 * prefix plus the provider key. Notification channel ids are built from the provider key and its
 * position in loginTypeOrder. On Android O and later, sound, vibration and enablement come from
 * the system notification channel when it exists, and otherwise from default shared preferences.
 * It also wraps system checks: location, the running service, overlay and notification permission,
 * network suggestion state, and a gateway parameter block embedded in HTML comments.
 */
package jp.co.galsalia.WifiConnect;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.galsalia.WifiConnect.WLANControl.LoginSubType;
import jp.co.galsalia.WifiConnect.WLANControl.LoginType;

abstract class CustomizeBase
{
    /**
     * Fallback values for login type and subtype; INVALID is also what resolveWi2LoginType returns
     * for any name it does not match.
     */
    static final LoginType defaultLoginType = LoginType.INVALID;
    static final LoginSubType defaultLoginSubType = LoginSubType.NORMAL;
    static final String placeholderF = null;
    static final String placeholderG = null;
    static final String placeholderH = null;
    static final String placeholderI = null;
    static final String placeholderJ = null;
    static final String placeholderK = null;
    static final String placeholderL = null;
    static final String placeholderM = null;
    static final String placeholderN = null;
    static final String placeholderO = null;
    static final String placeholderP = null;
    /** Debug hook: when non-null, WifiControl.getCurrentSsid returns it instead of the real SSID. */
    static String ssidOverride = null;

    /**
     * Shared across all SSID_SET instances: each constructor increments it and copies the new
     * value into its sequence field. initialize resets it to 0, so the first entry it builds gets
     * 1.
     */
    private static int sequenceCounter = 0;
    /**
     * Mirrors providers in the same insertion order. getLoginTypes hands out this list itself
     * rather than a copy.
     */
    private static final ArrayList loginTypes = new ArrayList();
    /**
     * Set to true before any provider is added and never reset, so initialize runs its body at
     * most once per process. Nearly every lookup returns its empty result while this is false.
     */
    private static boolean initialized = false;
    /**
     * Searched front to back by findProvider and findProviderBySsid, so the first provider with a
     * given type or key wins.
     */
    private static final ArrayList providers = new ArrayList();

    private static final String[] ssidPrefixes = new String[]
        {
            "free_wifi_jr_central_",
            "free_wifi_jr_east_",
            "free_wifi_metro_",
            "free_wifi_toei_subway_",
            "free_wifi_toei_bus_",
            "free_wifi_msp_free_",
            "free_wifi_1st_avenue_",
            "free_wifi_matsuya_",
            "free_wifi_japan_",
            "free_wifi_dospot_",
            "free_wifi_tokyo_bigsight_",
            "free_wifi_premium_outlets_"
        };

    /**
     * The index of a type here becomes the two-digit number in getChannelPrefix; reordering the
     * array changes every derived channel group id. For example, UQ sits at index 3 and WI2 at
     * index 4.
     */
    private static final LoginType[] loginTypeOrder = new LoginType[]
        {
            LoginType.BBMOBILE,
            LoginType.DOCOMO,
            LoginType.HOTSPOT,
            LoginType.UQ,
            LoginType.WI2,
            LoginType.SQUARE,
            LoginType.EO_MOBILE,
            LoginType.LIVEDOOR,
            LoginType.LIVEDOOR_FON,
            LoginType.NARITA,
            LoginType.FON,
            LoginType.FLETS,
            LoginType.FLETS_EAST,
            LoginType.SEVENSPOT,
            LoginType.STARBUCKS,
            LoginType.FAMIMA,
            LoginType.CATV,
            LoginType.KATCH,
            LoginType.FC2,
            LoginType.PLUSPOT,
            LoginType.C_NEXCO,
            LoginType.E_NEXCO,
            LoginType.W_NEXCO,
            LoginType.FREE_NEXCO,
            LoginType.LAWSON_FREE_WIFI,
            LoginType.DONKI_FREE_WIFI,
            LoginType.FLETS_PORTAL,
            LoginType.FREE_WIFI,
            LoginType.TULLYS,
            LoginType.WI2_FREE,
    };

    /**
     * These three URLs stay null until initialize reaches its last lines, so getDefaultUrl returns
     * null before that.
     */
    private static String defaultUrl;
    private static String alternateUrl;
    private static String redirectUrl;

    /**
     * Returns WI2 only when the WI2 provider matches the name through matchesSsid (prefix mode
     * allowed); a null name or no match gives INVALID. Before initialize, matchesSsid is false, so
     * the result is INVALID.
     */
    static LoginType resolveWi2LoginType(String ssid, boolean requireHighlighted)
    {
        if (ssid == null) {
            return LoginType.INVALID;
        }
        WifiConnectApp.getDefaultPrefs();
        WifiConnectApp.getAppContext();
        if (matchesSsid(LoginType.WI2, ssid)) {
            return LoginType.WI2;
        }
        return LoginType.INVALID;
    }

    /**
     * Builds a fresh CompatibleWifiManager and re-adds its dummy network suggestion;
     * getCompatState calls this when a removal did not end in one of its two error codes.
     */
    public static void refreshCompatibleWifi(Context context)
    {
        CompatibleWifiManager compatible = new CompatibleWifiManager(context);
        compatible.addDummySuggestion();
    }

    /**
     * Works in two stages: extractXmlFromComment first isolates the XML text found inside an HTML
     * comment, then the gateway-parameter element is searched in it. A null or empty first-stage
     * result gives null.
     */
    static String extractWispParam(String input)
    {
        String extracted = extractXmlFromComment(input);
        if (extracted == null) {
            return null;
        }
        if (extracted.length() == 0) {
            return null;
        }
        // The capture (.*) is greedy and the first stage has already turned newlines into spaces,
        // so the body runs to the last closing tag in the text. For example,
        // "<WISPAccessGatewayParam x><R>a</R></WISPAccessGatewayParam>" yields "<R>a</R>".
        Pattern pattern = Pattern.compile(
            "<WISPAccessGatewayParam.*?>(.*)</WISPAccessGatewayParam>",
            Pattern.CASE_INSENSITIVE);
        int searchPos = 0;
        Matcher matcher = pattern.matcher(extracted);
        while (matcher.find(searchPos)) {
            String body = matcher.group(1);
            if (body != null) {
                return body;
            }
            searchPos = matcher.end();
        }
        return null;
    }

    protected static String getRoamingPrefix()
    {
        return "roaming_";
    }

    // Finds the first XML document embedded inside an HTML comment.
    private static String extractXmlFromComment(String input)
    {
        // Null and empty input both give null before any regex work.
        if (input == null) {
            return null;
        }
        if (input.length() == 0) {
            return null;
        }
        String result = null;
        // The lazy [\s\S]*? stops at the first "-->", so each comment is matched separately even
        // across line breaks.
        Pattern outer = Pattern.compile("<!--([\\s\\S]*?)-->", Pattern.CASE_INSENSITIVE);
        int searchPos = 0;
        Matcher matcher = outer.matcher(input);
        while (matcher.find(searchPos)) {
            String comment = matcher.group(1);
            if (comment != null) {
                // Newlines become spaces because '.' in the inner pattern does not cross line
                // terminators.
                String trimmed = comment.replaceAll("\n", " ");
                // The leading greedy .* pushes the capture to the last "<?xml" followed by
                // whitespace in the comment, and it runs to the comment's end. For example, the
                // comment " a <?xml v='1'?><X/> " gives "<?xml v='1'?><X/> ".
                Pattern innerPattern = Pattern.compile(".*(<\\?xml\\s.*)", Pattern.CASE_INSENSITIVE);
                int innerStart = 0;
                Matcher innerMatcher = innerPattern.matcher(trimmed);
                while (innerMatcher.find(innerStart)) {
                    result = innerMatcher.group(1);
                    if (result != null) {
                        break;
                    }
                    innerStart = innerMatcher.end();
                }
                if (result != null) {
                    return result;
                }
            }
            // No XML in this comment, so the search resumes after it; the first comment that
            // contains XML decides the result.
            searchPos = matcher.end();
        }
        return result;
    }

    static void notifyConfigChanged(Context context, boolean reschedule)
    {
        WifiConnectService.startServiceNoAction(context);
    }

    /**
     * Gathers the entries of every provider that have a non-null name and autoConnect set, then
     * orders them by creation sequence. With the registry from initialize, this gives the nine
     * auto-connect entries in the order they were built; the last entry of the third provider is
     * left out because its autoConnect is false. Before initialize, the provider list is empty and
     * so is the result.
     */
    static ArrayList getAutoConnectSsidSets()
    {
        ArrayList result = new ArrayList();
        Iterator providerIter = providers.iterator();
        while (providerIter.hasNext()) {
            PROVIDER provider = (PROVIDER) providerIter.next();
            if (provider == null) {
                continue;
            }
            ArrayList ssidList = provider.ssidSets;
            if (ssidList == null) {
                continue;
            }
            Iterator ssidIter = ssidList.iterator();
            while (ssidIter.hasNext()) {
                SSID_SET entry = (SSID_SET) ssidIter.next();
                if (entry != null && entry.ssid != null && entry.autoConnect) {
                    result.add(entry);
                }
            }
        }
        return sortSsidSets(result);
    }

    /**
     * Resolves the provider through findProviderBySsid, which matches on the text after the first
     * underscore. After initialize, an unmatched name still yields a key, "setssid_invalid", from
     * the placeholder provider.
     */
    static String getSetSsidKeyForSsid(String ssid)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProviderBySsid(ssid);
        if (provider != null) {
            return provider.getSetSsidKey();
        }
        return "";
    }

    /**
     * Builds a new list of types in provider order, unlike getLoginTypes, which returns the shared
     * list.
     */
    static ArrayList collectLoginTypes()
    {
        ArrayList types = new ArrayList();
        Iterator it = providers.iterator();
        while (it.hasNext()) {
            PROVIDER provider = (PROVIDER) it.next();
            types.add(provider.loginType);
        }
        return types;
    }

    /**
     * An unregistered type gets the placeholder provider from findProvider, so the result is
     * "setssid_invalid" rather than an empty string.
     */
    static String getSetSsidKey(LoginType type)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProvider(type);
        if (provider != null) {
            return provider.getSetSsidKey();
        }
        return "";
    }

    static void openNotificationSettings(Context context, String channelId)
    {
        Intent intent;
        // Below O there are no channels, so the app details screen for a fixed package is opened
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", "jp.co.galsalia.WifiConnectWI2", null));
        } else {
            intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // With a channel id, the screen for that single channel opens; without one, the
                // app-wide notification screen opens.
                if (channelId != null) {
                    intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
                } else {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                }
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", "jp.co.galsalia.WifiConnectWI2");
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
        }
        // NEW_TASK is required because the context passed in need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Sorts the given list in place by ascending sequence and returns that same list. Sequences
     * are small positive counters, so the subtraction in the comparator cannot overflow, and
     * Arrays.sort on objects keeps equal elements in their order.
     */
    private static ArrayList sortSsidSets(ArrayList input)
    {
        Object[] objects = input.toArray();
        input.clear();
        Arrays.sort(objects, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                SSID_SET first = (SSID_SET) a;
                SSID_SET second = (SSID_SET) b;
                return first.sequence - second.sequence;
            }
        });
        for (Object obj : objects) {
            SSID_SET item = (SSID_SET) obj;
            input.add(item);
        }
        return input;
    }

    static void initialize(Context context)
    {
        Context appContext;

        // Both early returns leave initialized false, so a later call can still build the
        // registry.
        if (context == null) {
            DebugLog.error(null, "init(),pcontext=null");
            return;
        }
        appContext = WifiConnectApp.getAppContext();
        if (appContext == null) {
            DebugLog.error(null, "init(),context=null");
            return;
        }
        if (initialized) {
            return;
        }
        // The flag is raised before the providers are added; any call arriving in between sees an
        // initialized but partly filled registry.
        initialized = true;
        // Restarting the counter makes the sequence numbers of this build run 1, 2, 3 and so on in
        // the order of the entries below.
        sequenceCounter = 0;

        {
            LoginType type = LoginType.UQ;
            // Each provider takes its display name from the first string resource and its
            // preference key from the second. Each block then adds the provider to both providers
            // and loginTypes, keeping the two lists aligned.
            PROVIDER provider = new PROVIDER(type,
                appContext.getString(R.string.m1),
                appContext.getString(R.string.n1));
            // The third argument is passed through CryptUtil.decrypt in the SSID_SET constructor;
            // the sort order and group index follow it.
            provider.ssidSets.add(new SSID_SET(type, "UQ_Wi-Fi",
                "0D3zvtx79acsw6o/pAwv4g==", true, 0, 0));
            providers.add(provider);
            loginTypes.add(provider.loginType);
        }
        {
            LoginType type = LoginType.BBMOBILE;
            PROVIDER provider = new PROVIDER(type,
                appContext.getString(R.string.t),
                appContext.getString(R.string.u));
            provider.ssidSets.add(new SSID_SET(type, "mobilepoint",
                "km2a2NP1KJapDdO3W1GONA==", true, 0, 0));
            provider.ssidSets.add(new SSID_SET(type, "mobilepoint2",
                "YufrChJv8/H7LiKGHak6Ng==", true, 1, 0));
            providers.add(provider);
            loginTypes.add(provider.loginType);
        }
        {
            LoginType type = LoginType.WI2;
            PROVIDER provider = new PROVIDER(type,
                appContext.getString(R.string.q1),
                appContext.getString(R.string.r1));
            // These two entries use the eight-argument constructor. The first sets special, which
            // isNoLogoutSsid reports as true; the second sets shared.
            provider.ssidSets.add(new SSID_SET(type, "wifi_square", "", true, 0, 0, true, false));
            provider.ssidSets.add(new SSID_SET(type, "Wi2", "", true, 0, 0, false, true));
            provider.ssidSets.add(new SSID_SET(type, "Wi2premium", "", true, 0, 0));
            provider.ssidSets.add(new SSID_SET(type, "Wi2_club", "yDrwtGdK98H8L/H1OWnYKg==", true, 1, 0));
            provider.ssidSets.add(new SSID_SET(type, "Wi2premium_club", "Z78OAg6GfKHAnEbzWCrhxA==", true, 1, 0));
            provider.ssidSets.add(new SSID_SET(type, "0000Wi2", "Feq882VZsVaZMJvXXMidEw==", true, 1, 0));
            // autoConnect false keeps this entry out of getAutoConnectSsidSets, but it still
            // counts for exact-name matching.
            provider.ssidSets.add(new SSID_SET(type, "[wi2]wpaeap",
                "KQ1E04jNSzty1m5SUAb0ZNA1V1UGjJfopTDRuFl4u2o=", false, 2, 0));
            providers.add(provider);
            loginTypes.add(provider.loginType);
        }
        defaultUrl = "http://www.google.co.jp";
        alternateUrl = "http://www.google.co.jp";
        redirectUrl = "http://portal.example/redir/";
    }

    /**
     * On O and later, a channel with a sound wins. Without a channel or without a sound, the
     * stored "soundname_" preference is used, falling back to the system default notification
     * sound.
     */
    static String getNotificationSoundUri(LoginType type)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getChannelForType(type);
            if (channel != null) {
                Uri soundUri = channel.getSound();
                if (soundUri != null) {
                    return soundUri.toString();
                }
            }
        }
        return getSoundUriOrDefault(getSoundNameKey(type));
    }

    static boolean requestNotificationPermission(Context context)
    {
        // On Android 13 and later, the context must be an AppCompatActivity because it is cast to
        // one; -1 is passed as the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ArrayList permissions = new ArrayList();
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            String[] permArray = (String[]) permissions.toArray(new String[permissions.size()]);
            boolean granted = WifiConnectApp.requestPermissionsIfNeeded((AppCompatActivity) context, -1, permArray);
            if (granted) {
                SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
                // After a grant, the flag is cleared so the request is not tried again.
                prefs.edit().putBoolean("TRY_NOTIFICATION_REQUEST_PERMISSION", false).apply();
            }
            return granted;
        } else {
            // Below 13 no permission exists to request, so this only reports whether the user has
            // notifications on.
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Same order as getNotificationSoundUri, but for the shared Wi-Fi channel and the fixed
     * "soundname_wifi" key.
     */
    static String getGlobalSoundUri(String ssid)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getWifiChannel();
            if (channel != null) {
                Uri soundUri = channel.getSound();
                if (soundUri != null) {
                    return soundUri.toString();
                }
            }
        }
        return getSoundUriOrDefault(getWifiSoundNameKey());
    }

    /**
     * IMPORTANCE_NONE means the user has blocked the channel.
     */
    private static boolean isChannelEnabled(NotificationChannel channel)
    {
        if (channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * Before initialize this returns "", which getPrefBoolean treats as false whatever default is
     * given. An unregistered type gives "sound_invalid".
     */
    static String getSoundKey(LoginType type)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProvider(type);
        if (provider == null) {
            return "";
        }
        return provider.getSoundKey();
    }

    static boolean isGeneralNotifyEnabled(boolean defaultValue)
    {
        // On O and later, the existence of the sticky channel alone gives true, whatever its
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getStickyChannel();
            if (channel != null) {
                return true;
            }
        }
        // The preference key itself comes from the string resource gen_notify_key; if that
        // resource is missing, the key is null and the result is false.
        return getPrefBoolean(getGeneralNotifyKey(), defaultValue);
    }

    private static String getSoundPrefix()
    {
        return "sound_";
    }

    static boolean isLocationEnabled(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On P and later the LocationManager answers directly; from M to O the secure
            // LOCATION_MODE setting is read; below M the result is always true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                return locationManager.isLocationEnabled();
            }
            try {
                int mode = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE);
                // A missing setting also counts as off.
                if (mode != Settings.Secure.LOCATION_MODE_OFF) {
                    return true;
                }
                return false;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Gives "sound_wifi" only after initialize; before it, "" makes every read under this key
     * return false.
     */
    private static String getWifiSoundKey()
    {
        if (!initialized) {
            return "";
        }
        return getSoundPrefix() + "wifi";
    }

    /**
     * Channel importance decides on O and later when the channel exists. Otherwise the result is
     * true if either the sound or the vibrate preference is true; with no stored values and a
     * default of true, that gives true.
     */
    static boolean isNotifyEnabled(LoginType type, boolean defaultValue)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getChannelForType(type);
            if (channel != null) {
                return isChannelEnabled(channel);
            }
        }
        if (getPrefBoolean(getSoundKey(type), defaultValue)) {
            return true;
        }
        if (getPrefBoolean(getVibeKey(type), defaultValue)) {
            return true;
        }
        return false;
    }

    static String getSoundNameKey(LoginType type)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProvider(type);
        if (provider == null) {
            return "";
        }
        return provider.getSoundNameKey();
    }

    /**
     * True only on Android R and later when the stored "is_restricted" flag is set; the flag is
     * ignored on older versions.
     */
    public static boolean isRestricted()
    {
        SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            && prefs.getBoolean("is_restricted", false)) {
            return true;
        }
        return false;
    }

    private static String getSoundNamePrefix()
    {
        return "soundname_";
    }

    /**
     * Reports the provider's enabled field, which the PROVIDER constructor starts at false.
     */
    static boolean isProviderEnabled(LoginType type)
    {
        if (!initialized) {
            return false;
        }
        PROVIDER provider = findProvider(type);
        if (provider != null) {
            return provider.enabled;
        }
        return false;
    }

    private static String getWifiSoundNameKey()
    {
        if (!initialized) {
            return "";
        }
        return getSoundNamePrefix() + "wifi";
    }

    @SuppressWarnings("deprecation")
    static boolean isServiceRunning(Context context)
    {
        // getRunningServices is deprecated; since O it lists only the caller's own services, which
        // is enough here because only this app's service class is compared.
        ActivityManager manager =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            Iterator it = manager.getRunningServices(Integer.MAX_VALUE).iterator();
            while (it.hasNext()) {
                ActivityManager.RunningServiceInfo info =
                    (ActivityManager.RunningServiceInfo) it.next();
                if (WifiConnectService.class.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the provider's own list, not a copy, so changes made by a caller change the
     * registry. An unregistered type after initialize gets the placeholder's empty list.
     */
    static ArrayList getSsidSets(LoginType type)
    {
        if (!initialized) {
            return new ArrayList();
        }
        PROVIDER provider = findProvider(type);
        if (provider != null) {
            return provider.ssidSets;
        }
        return new ArrayList();
    }

    /**
     * On O and later, an existing channel answers through whether it has a sound; otherwise the
     * per-provider sound preference does.
     */
    static boolean hasSound(LoginType type, boolean defaultValue)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getChannelForType(type);
            if (channel != null) {
                Uri soundUri = channel.getSound();
                if (soundUri != null) {
                    return true;
                }
                return false;
            }
        }
        return getPrefBoolean(getSoundKey(type), defaultValue);
    }

    /**
     * A null or empty key returns null, not the given default; getSoundUriOrDefault then falls
     * back to the system sound.
     */
    private static String getPrefString(String key, String defaultValue)
    {
        if (!TextUtils.isEmpty(key)) {
            return WifiConnectApp.getDefaultPrefs().getString(key, defaultValue);
        }
        return null;
    }

    static boolean hasWifiSound(boolean defaultValue)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getWifiChannel();
            if (channel != null) {
                Uri soundUri = channel.getSound();
                if (soundUri != null) {
                    return true;
                }
                return false;
            }
        }
        return getPrefBoolean(getWifiSoundKey(), defaultValue);
    }

    /**
     * Each position has its own key, "last_showed_ssid_" plus pos. apply writes asynchronously.
     */
    static void saveLastShowedSsid(String ssid, int pos)
    {
        SharedPreferences.Editor editor = WifiConnectApp.getDefaultPrefs().edit();
        editor.putString("last_showed_ssid_" + pos, ssid);
        editor.apply();
    }

    /**
     * The channel's vibration setting is authoritative on O and later when the channel exists.
     */
    static boolean shouldVibrate(LoginType type, boolean defaultValue)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getChannelForType(type);
            if (channel != null) {
                return channel.shouldVibrate();
            }
        }
        return getPrefBoolean(getVibeKey(type), defaultValue);
    }

    /**
     * Same resolution as the other ...ForSsid lookups, giving "userid_" plus the provider key.
     */
    static String getUserIdForSsid(String ssid)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProviderBySsid(ssid);
        if (provider != null) {
            return provider.getUserIdKey();
        }
        return "";
    }

    /**
     * Uses the Wi-Fi channel, or the "vibe_wifi" preference when no channel answers.
     */
    static boolean shouldVibrateWifi(boolean defaultValue)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getWifiChannel();
            if (channel != null) {
                return channel.shouldVibrate();
            }
        }
        return getPrefBoolean(getWifiVibeKey(), defaultValue);
    }

    static String getUserId(LoginType type)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProvider(type);
        if (provider != null) {
            return provider.getUserIdKey();
        }
        return "";
    }

    /**
     * A fixed set of eight types, independent of the registry; a type here need not have a
     * registered provider.
     */
    static boolean isAutoConnectType(LoginType type)
    {
        if (type == LoginType.BBMOBILE
            || type == LoginType.WI2
            || type == LoginType.FON
            || type == LoginType.AU
            || type == LoginType.UQ
            || type == LoginType.IPASS
            || type == LoginType.CATV
            || type == LoginType.SQUARE) {
            return true;
        }
        return false;
    }

    protected static String getUserIdPrefix()
    {
        return "userid_";
    }

    static boolean canShowOverlay(Context context)
    {
        // On Q only the overlay permission counts. On R and later, getCompatState must return 1,
        // which can remove and re-add the dummy suggestion as a side effect. Below Q the result is
        // true.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int compatState = getCompatState(context);
            if (compatState != 1) {
                return false;
            }
            return true;
        }
        return true;
    }

    static String getVibeKey(LoginType type)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProvider(type);
        if (provider == null) {
            return "";
        }
        return provider.getVibeKey();
    }

    // Returns -1 or 0 for the removal states APP_DISALLOWED and REMOVE_INVALID of the restricted
    // mode; otherwise refreshes the suggestion and returns 1.
    public static int getCompatState(Context context)
    {
        int result;
        result = 1;
        // When not restricted or below R, the result stays 1 and no suggestion is touched.
        boolean isRestricted = isRestricted();
        if (isRestricted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            CompatibleWifiManager compatible = new CompatibleWifiManager(context);
            int removeState = compatible.removeDummySuggestion();
            switch (removeState) {
                case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED:
                    result = -1;
                    break;
                case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_REMOVE_INVALID:
                    result = 0;
                    break;
                default:
                    refreshCompatibleWifi(context);
                    break;
            }
        }
        return result;
    }

    private static String getVibePrefix()
    {
        return "vibe_";
    }

    /**
     * Same decision as isNotifyEnabled, but for the shared Wi-Fi channel and the "sound_wifi" and
     * "vibe_wifi" preferences.
     */
    public static boolean isWifiNotifyEnabled(boolean defaultValue)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getWifiChannel();
            if (channel != null) {
                return isChannelEnabled(channel);
            }
        }
        if (getPrefBoolean(getWifiSoundKey(), defaultValue)) {
            return true;
        }
        if (getPrefBoolean(getWifiVibeKey(), defaultValue)) {
            return true;
        }
        return false;
    }

    private static String getWifiVibeKey()
    {
        if (!initialized) {
            return "";
        }
        return getVibePrefix() + "wifi";
    }

    /**
     * The first entry, across all providers, whose name equals the argument decides, and its
     * special flag is returned. The first entry of the third provider gives true; a name found
     * nowhere gives false, as does any name before initialize.
     */
    static boolean isNoLogoutSsid(String ssid)
    {
        if (ssid != null && providers != null) {
            Iterator providerIter = providers.iterator();
            while (providerIter.hasNext()) {
                PROVIDER provider = (PROVIDER) providerIter.next();
                if (provider != null) {
                    Iterator ssidIter = provider.ssidSets.iterator();
                    while (ssidIter.hasNext()) {
                        SSID_SET entry = (SSID_SET) ssidIter.next();
                        if (entry.ssid.equals(ssid)) {
                            return entry.special ? true : false;
                        }
                    }
                }
            }
        }
        return false;
    }

    static boolean isLastShowedSsid(String ssid, int pos)
    {
        SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
        // The placeholder default cannot equal a real stored name, so an absent key compares
        // false; a null name also gives false because equals(null) is false.
        String stored = prefs.getString("last_showed_ssid_" + pos, "????????");
        if (stored.equals(ssid)) {
            return true;
        }
        return false;
    }

    static boolean matchesSsid(LoginType type, String ssid)
    {
        // Prefix entries are allowed to match here; see PROVIDER.matchesSsid.
        return matchesSsidMode(type, ssid, false);
    }

    static int getSequenceCounter()
    {
        return sequenceCounter;
    }

    /**
     * Passing true forces exact comparison for every entry. Every entry built in initialize has
     * prefixMatch false, so both modes compare exactly for that registry.
     */
    static boolean matchesSsidMode(LoginType type, String ssid, boolean matchOnlyPrefix)
    {
        if (!initialized) {
            return false;
        }
        PROVIDER provider = findProvider(type);
        if (provider != null) {
            return provider.matchesSsid(ssid, matchOnlyPrefix);
        }
        return false;
    }

    static boolean isInitialized()
    {
        return initialized;
    }

    /**
     * True when the resolved provider has at least one auto-connect entry. After initialize, an
     * unmatched name reaches the placeholder provider, whose empty list gives false.
     */
    static boolean hasAutoConnectForSsid(String ssid)
    {
        if (!initialized) {
            return false;
        }
        PROVIDER provider = findProviderBySsid(ssid);
        if (provider != null) {
            return provider.hasAutoConnect();
        }
        return false;
    }

    static void setSequenceCounter(int value)
    {
        sequenceCounter = value;
    }

    static boolean hasAutoConnectForType(LoginType type)
    {
        if (!initialized) {
            return false;
        }
        PROVIDER provider = findProvider(type);
        if (provider != null) {
            return provider.hasAutoConnect();
        }
        return false;
    }

    /**
     * Two types get the alternate URL and one gets the redirect URL; every other type, and any
     * call before initialize, gets defaultUrl, which is null until initialize ends.
     */
    static String getDefaultUrl(LoginType type)
    {
        if (type == LoginType.NARITA || type == LoginType.UQ) {
            return alternateUrl;
        }
        if (type == LoginType.SEVENSPOT) {
            return redirectUrl;
        }
        return defaultUrl;
    }

    /**
     * The returned list is the registry's own, so adding to or removing from it changes what later
     * callers see.
     */
    static ArrayList getLoginTypes()
    {
        return loginTypes;
    }

    static String getAutoKeyForSsid(String ssid)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProviderBySsid(ssid);
        if (provider != null) {
            return provider.getAutoKey();
        }
        return "";
    }

    /**
     * Replaces the last segment of this class's name. "MainApp" gives
     * "jp.co.galsalia.WifiConnect.MainApp".
     */
    static String qualifyWithPackage(String className)
    {
        StringBuilder builder = new StringBuilder();
        String fullName = CustomizeBase.class.getName();
        String[] segments = fullName.split("\\.");
        for (int i = 0; i < segments.length - 1; i++) {
            builder.append(segments[i]);
            builder.append(".");
        }
        builder.append(className);
        return builder.toString();
    }

    static String getAutoKey(LoginType type)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProvider(type);
        if (provider != null) {
            return provider.getAutoKey();
        }
        return "";
    }

    static String getManualKeyForSsid(String ssid)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProviderBySsid(ssid);
        if (provider != null) {
            return provider.getManualKey();
        }
        return "";
    }

    protected static String getAutoPrefix()
    {
        return "auto_";
    }

    static String getManualKey(LoginType type)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProvider(type);
        if (provider != null) {
            return provider.getManualKey();
        }
        return "";
    }

    /**
     * An empty or null key returns false, not the given default. Key builders use that to turn
     * "not initialized" into false.
     */
    private static boolean getPrefBoolean(String key, boolean defaultValue)
    {
        if (!TextUtils.isEmpty(key)) {
            return WifiConnectApp.getDefaultPrefs().getBoolean(key, defaultValue);
        }
        return false;
    }

    protected static String getManualPrefix()
    {
        return "manual_";
    }

    /**
     * Returns the VIEW intent only if at least one activity resolves it, so startActivity in
     * openUrl is not called when nothing can handle the URL.
     */
    private static Intent resolveViewIntent(Context context, String url)
    {
        int count;

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List activities = pm.queryIntentActivities(intent, 0);
        count = activities.size();
        if (count > 0) {
            return intent;
        }
        return null;
    }

    /**
     * An unregistered type after initialize gives "invalid", the placeholder's display name.
     */
    static String getDisplayName(LoginType type)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProvider(type);
        if (provider != null) {
            return provider.displayName;
        }
        return "";
    }

    public static boolean isGoogleReachable()
    {
        // This only checks that some installed activity can view a fixed http URL; no network
        // request is made.
        return resolveViewIntent(WifiConnectApp.getAppContext(), "http://www.google.co.jp") != null;
    }

    static String getNameKeyForSsid(String ssid)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProviderBySsid(ssid);
        if (provider != null) {
            return provider.getNameKey();
        }
        return "";
    }

    static String getCopySettingsKey(LoginType type)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProvider(type);
        if (provider == null) {
            return "";
        }
        return provider.getCopySettingsKey();
    }

    static String getNameKey(LoginType type)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProvider(type);
        if (provider != null) {
            return provider.getNameKey();
        }
        return "";
    }

    /**
     * Falls back to the system default notification sound when the stored value is null or empty;
     * the result can still be null if the system has no default.
     */
    private static String getSoundUriOrDefault(String key)
    {
        String uri = getPrefString(key, null);
        if (TextUtils.isEmpty(uri)) {
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (defaultUri != null) {
                uri = defaultUri.toString();
            }
        }
        return uri;
    }

    protected static String getNamePrefix()
    {
        return "name_";
    }

    /**
     * Removes and applies on its own, unlike removeLastShowedSsid, which only stages the removal
     * in the caller's editor.
     */
    static void clearLastShowedSsid(int pos)
    {
        SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
        String key = "last_showed_ssid_" + pos;
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    static String getNotifyChannelId(LoginType type)
    {
        // Built from the provider key, so before initialize every type maps to the same id
        // "_notify".
        return getProviderKey(type) + "_notify";
    }

    /**
     * Only records the removal; nothing is saved until the caller commits or applies the editor.
     */
    static void removeLastShowedSsid(int pos, SharedPreferences.Editor editor)
    {
        editor.remove("last_showed_ssid_" + pos);
    }

    static String getErrorChannelId()
    {
        return "3_ERROR_NOTIFICATION";
    }

    static String getGeneralNotifyKey()
    {
        return getStringResource("gen_notify_key");
    }

    static String getGlobalGroupId()
    {
        return "00_GLOBAL_NOTIFICATION_GROUP";
    }

    private static PROVIDER findProviderBySsid(String ssid)
    {
        // Null is returned only before initialize. After it, an unmatched key returns the
        // placeholder provider, never null. The name must be non-null, since indexOf is called on
        // it.
        if (!initialized) {
            return null;
        }
        if (providers == null) {
            return null;
        }
        String key;
        // Without an underscore the whole string is used as the key.
        int sep = ssid.indexOf('_');
        if (sep < 0) {
            key = ssid;
        } else {
            // Only the first underscore splits; for example, "ab_cd_ef" is compared as "cd_ef".
            key = ssid.substring(sep + 1);
        }
        Iterator it = providers.iterator();
        while (it.hasNext()) {
            PROVIDER provider = (PROVIDER) it.next();
            if (provider.providerKey.equals(key)) {
                return provider;
            }
        }
        DebugLog.error(null, "get(),unkown key_pref_" + ssid);
        // The placeholder has type INVALID, key "invalid" and no entries, so derived keys end in
        // "invalid" and entry checks are false.
        return new PROVIDER(LoginType.INVALID, "invalid", "invalid");
    }

    static String getGroupId(LoginType type)
    {
        // For example, UQ at index 3 with provider key k gives "103_k_group".
        return getChannelPrefix(type) + "_group";
    }

    protected static PROVIDER findProvider(LoginType type)
    {
        // Same contract as findProviderBySsid: null only before initialize, otherwise a real
        // provider or a fresh placeholder.
        if (!initialized) {
            return null;
        }
        if (providers == null) {
            return null;
        }
        Iterator it = providers.iterator();
        while (it.hasNext()) {
            PROVIDER provider = (PROVIDER) it.next();
            if (provider.loginType == type) {
                return provider;
            }
        }
        DebugLog.error(null, "get(),unknown login type=" + type);
        return new PROVIDER(LoginType.INVALID, "invalid", "invalid");
    }

    static String getInfoChannelId()
    {
        return "4_INFO_NOTIFICATION";
    }

    static int getResourceId(String name)
    {
        Context context = WifiConnectApp.getAppContext();
        String packageName = context.getPackageName();
        // Looks up the "id" resource type, not "string"; a missing name is logged and 0 is still
        // returned to the caller.
        int resId = context.getResources().getIdentifier(name, "id", packageName);
        if (resId == 0) {
            DebugLog.error("getString", "getString(),res not found name=" + name);
        }
        return resId;
    }

    static String getChannelPrefix(LoginType type)
    {
        int i = 0;
        for (; i < loginTypeOrder.length; i++) {
            if (loginTypeOrder[i] == type) {
                // The fixed locale keeps the digits ASCII. For example, index 4 gives "104_"; the
                // array has 30 types, so the number always fits two digits. A type not in the
                // array gets "99_".
                String prefix = String.format(Locale.JAPANESE, "1%02d_", new Object[]{Integer.valueOf(i)});
                return prefix + getProviderKey(type);
            }
        }
        return "99_" + getProviderKey(type);
    }

    static String getMainAppClassName()
    {
        return "jp.co.galsalia.WifiConnect.MainApp";
    }

    static String getStickyChannelId()
    {
        return "1_STICKEY_NOTIFICATION";
    }

    private static NotificationChannel getChannel(String channelId)
    {
        Context context = WifiConnectApp.getAppContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when the channel has not been created. The NotificationManager call exists
        // only from O on, so callers check the SDK level first.
        return nm.getNotificationChannel(channelId);
    }

    static String getWifiChannelId()
    {
        return "2_WIFI_NOTIFICATION";
    }

    private static NotificationChannel getChannelForType(LoginType type)
    {
        String channelId = getNotifyChannelId(type);
        return getChannel(channelId);
    }

    protected static String getNoUseWepPrefix()
    {
        return "nouse_wep_";
    }

    private static NotificationChannel getWifiChannel()
    {
        String channelId = getWifiChannelId();
        return getChannel(channelId);
    }

    public static void openUrl(Context context, String url)
    {
        Intent intent = resolveViewIntent(context, url);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    private static NotificationChannel getStickyChannel()
    {
        Context context = WifiConnectApp.getAppContext();
        NotificationManager notifyManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The sticky channel id is fixed, so this reads the same channel as
        // getChannel(getStickyChannelId()).
        return notifyManager.getNotificationChannel(getStickyChannelId());
    }

    static String getPasswordKeyForSsid(String ssid)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProviderBySsid(ssid);
        if (provider != null) {
            return provider.getPasswordKey();
        }
        return "";
    }

    static String getStringResource(String name)
    {
        Context context = WifiConnectApp.getAppContext();
        String packageName = context.getPackageName();
        // Returns null and logs when no string resource has that name, which getGeneralNotifyKey
        // passes on as its key.
        int resId = context.getResources().getIdentifier(name, "string", packageName);
        if (resId == 0) {
            DebugLog.error("getString", "getString(),res not found name=" + name);
            return null;
        }
        return context.getResources().getString(resId);
    }

    static String getPasswordKey(LoginType type)
    {
        if (!initialized) {
            return "";
        }
        PROVIDER provider = findProvider(type);
        if (provider != null) {
            return provider.getPasswordKey();
        }
        return "";
    }

    static LoginSubType getLoginSubType(String ssid)
    {
        // The type comes from resolveLoginType, which gives WI2 or INVALID. INVALID reaches the
        // placeholder provider, whose empty list yields NORMAL; before initialize, findProvider
        // returns null, which also yields NORMAL.
        PROVIDER provider = findProvider(resolveLoginType(ssid));
        if (provider == null) {
            return LoginSubType.NORMAL;
        }
        return provider.getSubTypeForSsid(ssid);
    }

    protected static String getPasswordPrefix()
    {
        return "password_";
    }

    static LoginType resolveLoginType(String ssid)
    {
        // The second argument is false here.
        return resolveWi2LoginType(ssid, false);
    }

    static String getProviderKey(LoginType type)
    {
        if (!initialized) {
            return "";
        }
        // Unregistered types give "invalid" from the placeholder; that key then ends up in channel
        // ids built from it.
        PROVIDER provider = findProvider(type);
        if (provider != null) {
            return provider.providerKey;
        }
        return "";
    }

    /**
     * A provider's key is the suffix of every preference key and channel id built for it. Its
     * entry list keeps insertion order, which the lookups below scan from the front.
     */
    protected static class PROVIDER
    {
        protected final LoginType loginType;
        protected final String displayName;
        protected final String providerKey;
        protected final boolean flagged;
        protected boolean enabled;
        protected final ArrayList ssidSets = new ArrayList();

        /**
         * These literal prefixes equal the strings returned by the outer getAutoPrefix,
         * getSoundPrefix and similar methods; changing one side alone would make the two produce
         * different preference keys.
         */
        protected final String getAutoKey()
        {
            return "auto_" + providerKey;
        }

        protected final String getCopySettingsKey()
        {
            return "copy_settings_" + providerKey;
        }

        /**
         * The first entry whose name equals the argument supplies the subtype; no match gives
         * NORMAL.
         */
        protected final LoginSubType getSubTypeForSsid(String ssid)
        {
            if (!CustomizeBase.isInitialized()) {
                return LoginSubType.NORMAL;
            }
            if (ssidSets == null) {
                return LoginSubType.NORMAL;
            }
            Iterator it = ssidSets.iterator();
            while (it.hasNext()) {
                SSID_SET entry = (SSID_SET) it.next();
                if (entry.ssid.equals(ssid)) {
                    return entry.loginSubType;
                }
            }
            return LoginSubType.NORMAL;
        }

        protected final boolean matchesSsid(String ssid, boolean reverseMatch)
        {
            if (!CustomizeBase.isInitialized()) {
                return false;
            }
            if (ssidSets == null) {
                return false;
            }
            Iterator it = ssidSets.iterator();
            while (it.hasNext()) {
                SSID_SET entry = (SSID_SET) it.next();
                // A prefix entry matches only longer names that start with it, so a name equal to
                // the entry itself does not match in this branch. With reverseMatch true, or for
                // non-prefix entries, only exact equality counts.
                if (!reverseMatch && entry.prefixMatch) {
                    if (ssid.startsWith(entry.ssid) && !entry.ssid.equals(ssid)) {
                        return true;
                    }
                } else if (entry.ssid.equals(ssid)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True as soon as any entry has autoConnect set, regardless of its position.
         */
        protected final boolean hasAutoConnect()
        {
            if (!CustomizeBase.isInitialized()) {
                return false;
            }
            if (ssidSets == null) {
                return false;
            }
            Iterator it = ssidSets.iterator();
            while (it.hasNext()) {
                SSID_SET entry = (SSID_SET) it.next();
                if (entry.autoConnect) {
                    return true;
                }
            }
            return false;
        }

        protected final String getManualKey()
        {
            return "manual_" + providerKey;
        }

        protected final String getNameKey()
        {
            return "name_" + providerKey;
        }

        protected final String getPasswordKey()
        {
            return "password_" + providerKey;
        }

        protected final String getSetSsidKey()
        {
            return "setssid_" + providerKey;
        }

        protected final String getSoundKey()
        {
            return "sound_" + providerKey;
        }

        protected final String getSoundNameKey()
        {
            return "soundname_" + providerKey;
        }

        protected final String getUserIdKey()
        {
            return "userid_" + providerKey;
        }

        protected final String getVibeKey()
        {
            return "vibe_" + providerKey;
        }

        private PROVIDER(LoginType type, String displayName, String key, boolean flagged) {
            this.loginType = type;
            this.displayName = displayName;
            this.providerKey = key;
            this.flagged = flagged;
            // Providers start disabled; isProviderEnabled reports this field.
            this.enabled = false;
        }

        private PROVIDER(LoginType type, String displayName,
                String key) {
            this(type, displayName, key, false);
        }
    }

    /**
     * One network name with its password and connection flags. The sequence field records the
     * global construction order, which getAutoConnectSsidSets sorts by.
     */
    static class SSID_SET
    {
        final LoginType loginType;
        final LoginSubType loginSubType;
        final String ssid;
        String password;
        final boolean autoConnect;
        final int sortOrder;
        final int groupIndex;
        final boolean special;
        final boolean shared;
        final boolean prefixMatch;
        final int sequence;

        SSID_SET(LoginType type, String ssid, String encryptedPassword,
                boolean autoConnect, int sortOrder, int groupIndex) {
            // The six-argument form leaves special, shared and prefixMatch false and uses the
            // NORMAL subtype.
            this(type, ssid, encryptedPassword, autoConnect, sortOrder, groupIndex,
                false, false, false, LoginSubType.NORMAL);
        }

        SSID_SET(LoginType type, String ssid, String encryptedPassword,
                boolean autoConnect, int sortOrder, int groupIndex,
                boolean special, boolean shared) {
            this(type, ssid, encryptedPassword, autoConnect, sortOrder, groupIndex,
                special, shared, false, LoginSubType.NORMAL);
        }

        SSID_SET(LoginType type, String ssid, String encryptedPassword,
                boolean autoConnect, int sortOrder, int groupIndex,
                boolean special, boolean shared, boolean prefixMatch,
                LoginSubType subType) {
            loginType = type;
            loginSubType = subType;
            this.ssid = ssid;
            // When decryption returns null, the given text is kept as the password unchanged; a
            // null argument leaves the password null.
            if (encryptedPassword != null) {
                password = CryptUtil.decrypt(encryptedPassword);
                if (password == null) {
                    password = encryptedPassword;
                }
            } else {
                password = null;
            }
            this.autoConnect = autoConnect;
            this.sortOrder = sortOrder;
            this.groupIndex = groupIndex;
            this.special = special;
            this.shared = shared;
            this.prefixMatch = prefixMatch;
            // The counter is incremented first and then read, so the first entry built after
            // initialize resets it gets sequence 1.
            CustomizeBase.setSequenceCounter(CustomizeBase.getSequenceCounter() + 1);
            sequence = CustomizeBase.getSequenceCounter();
        }
    }

    interface CallbackHandler
    {
    }
}
