/*
 * Builds and posts the app's notifications and toasts. On Android O and later, createChannels
 * registers a global channel group with sticky, error and info channels, plus one group and
 * channel per login type. The instance methods post onto those channels. The ongoing status
 * notification goes through notifyConnection, which picks a channel from the login type resolved
 * from the current SSID and from the caller's vibration pattern. Errors go through
 * showErrorNotification, which maps an error code to texts, a long toast and a dismissible
 * notification. The prebuilt intents are shared mutable state: extras are rewritten before each
 * PendingIntent is made, and reset nulls them.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//通知制御
public class WifiConnectNotify {

    /**
     * Used for resources, toasts and PendingIntent creation; the notification builders themselves
     * are created with the application context from WifiConnectApp.
     */
    private final Context context;

    /**
     * Supplies the current SSID, which decides the login type, and with it the channel and sound
     * settings, of status notifications.
     */
    private final WifiControl wifiControl;

    /**
     * Posts under fixed ids: 2 for alerting notifications, 100 and 1000 for silent dismissible
     * ones, 10 for the ongoing connection notification.
     */
    private final NotificationManagerCompat notificationManager;

    /**
     * Vibration used only by buildNotification when not silent; it stays null until
     * setVibratePattern is called.
     */
    private long[] vibratePattern;

    //設定画面のIntent
    private Intent configIntent = null;

    /**
     * Fallback content target for dismissible notifications when the caller passes no intent; its
     * widget-id extra is overwritten on every showDeletable call.
     */
    private Intent deletableIntent = null;

    /**
     * Opens the system Wi-Fi settings; showErrorNotification uses it as the target for Wi-Fi level
     * errors.
     */
    private Intent wifiSettingsIntent = null;

    /**
     * Raw list of ProviderConfigIntent entries; getConfigIntent reads index 0, so the entry added
     * in the constructor must stay first.
     */
    private ArrayList providerConfigs = null;

    /**
     * Connection id last posted by updateState; cancelDeletable and cancelStatus clear it so that
     * the next update posts again.
     */
    private String lastConnectionId;

    /**
     * コンストラクタ。
     *
     * @param context Context
     * @param wifiControl WifiControl
     */
    WifiConnectNotify(Context context, WifiControl wifiControl) {
        this.context = context;
        this.wifiControl = wifiControl;
        notificationManager = NotificationManagerCompat.from(context);
        //設定画面のIntentを生成
        configIntent = new Intent(context, WifiConnectPref.class);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        configIntent.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");

        // Same component and action as configIntent, so the two match under Intent.filterEquals,
        // which ignores extras. With request code 0 and FLAG_UPDATE_CURRENT, a PendingIntent made
        // from either one updates the same pending entry and replaces its extras.
        deletableIntent = new Intent(context, WifiConnectPref.class);
        deletableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        deletableIntent.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");

        wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        providerConfigs = new ArrayList();
        Intent intentWI2 = new Intent(context, WifiConnectPrefAp.class);
        intentWI2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The data URI comes from a string resource; it makes this intent differ from the other
        // two under filterEquals.
        intentWI2.setData(Uri.parse(context.getString(R.string.q1)));
        providerConfigs.add(new ProviderConfigIntent(WLANControl.LoginType.WI2,
                intentWI2));
    }

    /**
     * Does nothing below Android O. It initializes CustomizeBase before reading any of its
     * settings. Re-creating a channel whose id already exists mainly updates its name, keeping the
     * importance, sound and vibration it was first created with, so changed settings only take
     * hold on ids not yet registered.
     */
    static void createChannels(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CustomizeBase.initialize(context);

            //チャンネルを一旦削除
            List<String> oldChannelsList = new ArrayList<String>(Arrays.asList(
                    "1channel_stickey",
                    "2channel_error",
                    "3channel_info"
            ));
            // Removes channels registered under these fixed ids, leaving only the ids that
            // CustomizeBase supplies.
            deleteChannels(context, oldChannelsList);

            CustomizeBase.isGeneralNotifyEnabled(true);
            // Default notification ringtone as a string; it is the fallback for providers without
            // a sound of their own and is passed to getGlobalSoundUri for the error channel.
            String globalSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
            String groupName = context.getString(R.string.C);
            createChannelGroup(context, CustomizeBase.getGlobalGroupId(), groupName);

            boolean globalVibrate = true;
            // Sticky channel: default importance but no sound, vibration or lights, so its
            // notifications show without alerting.
            createChannel(context, true, CustomizeBase.getGlobalGroupId(),
                    CustomizeBase.getStickyChannelId(),
                    context.getString(R.string.h0),
                    null, false, false);

            // Of the three global channels, only the error channel gets sound, vibration and
            // lights; buildNotification posts onto it.
            createChannel(context, true, CustomizeBase.getGlobalGroupId(),
                    CustomizeBase.getErrorChannelId(),
                    context.getString(R.string.B),
                    CustomizeBase.getGlobalSoundUri(globalSound), globalVibrate, true);

            // Info channel has the same silent setup as the sticky channel.
            createChannel(context, true, CustomizeBase.getGlobalGroupId(),
                    CustomizeBase.getInfoChannelId(),
                    context.getString(R.string.z0),
                    null, false, false);

            ArrayList<WLANControl.LoginType> loginTypes = CustomizeBase.collectLoginTypes();
            for (WLANControl.LoginType loginType: loginTypes) {
                // Login types for which isProviderEnabled returns true get neither a channel nor a
                // deletion in this loop.
                if (CustomizeBase.isProviderEnabled(loginType)) {
                    continue;
                }
                boolean hasGlobalSound = CustomizeBase.hasSound(loginType, true);

                boolean vibrateEnabled = CustomizeBase.shouldVibrate(loginType, true);
                boolean errorEnabled = CustomizeBase.isNotifyEnabled(loginType, true);

                String providerSound = CustomizeBase.getNotificationSoundUri(loginType);
                // A null or empty provider sound falls back to the default ringtone, so a provider
                // with sound enabled is never left silent by a missing URI.
                if ((null == providerSound) || providerSound.isEmpty()) {
                    providerSound = globalSound;
                }

                String groupId = CustomizeBase.getGroupId(loginType);
                String channelId = CustomizeBase.getNotifyChannelId(loginType);

                // For UQ and BBMOBILE the channel and its group are deleted instead of created, so
                // any channel previously registered for them is removed.
                if (loginType == WLANControl.LoginType.UQ) {
                    //UQのチャンネル削除
                    List<String> channelsList = new ArrayList<String>(Arrays.asList(
                            channelId));
                    deleteChannels(context, channelsList);
                    deleteChannelGroup(context, groupId);
                } else if (loginType == WLANControl.LoginType.BBMOBILE) {
                    //BBモバイルのチャンネル削除
                    List<String> channelsList = new ArrayList<String>(Arrays.asList(
                            channelId));
                    deleteChannels(context, channelsList);
                    deleteChannelGroup(context, groupId);
                } else {
                    createChannelGroup(context, groupId, CustomizeBase.getDisplayName(loginType));
                    String sound = null;
                    // When hasSound is false, sound stays null and createChannel explicitly clears
                    // the channel sound.
                    if (hasGlobalSound) {
                        sound = providerSound;
                    }
                    String channelName = context.getString(R.string.c0);
                    // Example: a base name "Alerts" and display name "Foo" give "Alerts (Foo)".
                    channelName = String.format("%s (%s)",
                            channelName,
                            CustomizeBase.getDisplayName(loginType));
                    // With notifications disabled for the type, errorEnabled is false and the
                    // channel is created with IMPORTANCE_NONE, so it exists but its notifications
                    // are not shown.
                    createChannel(context,
                            errorEnabled,
                            groupId,
                            channelId,
                            channelName,
                            sound, vibrateEnabled, false);
                }
            }
        }
    }

    /**
     * Builds and registers one channel. The errorEnabled flag chooses between IMPORTANCE_DEFAULT
     * and IMPORTANCE_NONE. The sound string is parsed as a URI, and groupId is optional.
     */
    private static void createChannel(Context context, boolean errorEnabled,
                                      String groupId,
                                      String channelId,
                                      String channelName,
                                      String sound,
                                      boolean vibrateEnabled, boolean lightsEnabled) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(channelId,
                channelName,
                errorEnabled ? NotificationManager.IMPORTANCE_DEFAULT :
                        NotificationManager.IMPORTANCE_NONE);
        // A null or empty sound clears the channel sound explicitly; leaving it unset would give
        // the channel the platform default sound.
        if (!TextUtils.isEmpty(sound)) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            channel.setSound(Uri.parse(sound), audioAttributes);
        } else {
            channel.setSound(null, null);
        }
        channel.enableVibration(vibrateEnabled);
        channel.enableLights(lightsEnabled);
        if (lightsEnabled) {
            channel.setLightColor(0xFFFFFF);
        }
        // VISIBILITY_PRIVATE shows only basic information on a secure lock screen and hides the
        // content text.
        channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        channel.setShowBadge(false);
        // An empty group id leaves the channel outside any group instead of attaching it to a
        // blank id.
        if (!TextUtils.isEmpty(groupId)) {
            channel.setGroup(groupId);
        }
        mNotificationManager.createNotificationChannel(channel);
    }

    /**
     * NotificationChannelGroupFactory.create builds the group object from the id and display name.
     */
    private static void createChannelGroup(Context context, String groupId, String groupName) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannelGroup(
                NotificationChannelGroupFactory.create(groupId, groupName));
    }

    /**
     * A null list is a no-op. Each element is cast to String, so a non-String element throws
     * ClassCastException.
     */
    private static void deleteChannels(Context context, List channels) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (channels != null) {
            for (Object objChannelId: channels) {
                String channelId = (String)objChannelId;
                mNotificationManager.deleteNotificationChannel(channelId);
            }
        }
    }

    private static void deleteChannelGroup(Context context, String groupId) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Deleting a channel group also deletes every channel in it.
        mNotificationManager.deleteNotificationChannelGroup(groupId);
    }

    //通知のアイコンIDを取得
    private int getNotificationIcon() {
        return R.mipmap.b;
    }

    /**
     * IPネットワーク名を取得。
     *
     * @param loginType WLANControl.LoginType
     * @return String ネットワーク名
     */
    private String getNetworkName(WLANControl.LoginType loginType) {
        String networkName;

        // EO_MOBILE gets string E; every other type, AUTO and INVALID included, gets F.
        if (loginType == WLANControl.LoginType.EO_MOBILE) {
            // eoモバイル
            networkName = context.getString(R.string.E);
        } else {
            // それ以外
            networkName = context.getString(R.string.F);
        }

        return networkName;
    }

    /**
     * ネットワーク選択説明文を取得。
     *
     * @param loginType WLANControl.LoginType
     * @return String ネットワーク選択説明文
     */
    private String getNetworkNote(WLANControl.LoginType loginType) {
        if (loginType == WLANControl.LoginType.EO_MOBILE) {
            return context.getString(R.string.A0);
        }
        return context.getString(R.string.A0);
    }

    /**
     * ログインサービス名を取得。
     *
     * @param loginType WLANControl.LoginType
     * @param ssid 判定に使うSSID(nullの場合は接続中のSSID)
     * @return String ログインサービス名
     */
    private String getLoginLabel(WLANControl.LoginType loginType, final String ssid) {
        // The type is resolved from the current SSID, not from the ssid argument.
        final String currentSsid = wifiControl.getCurrentSsid();
        WLANControl.LoginType resolvedType = loginType;
        // Only AUTO is resolved, and only when an SSID is connected; an explicit type is used as
        // given. Example: AUTO while connected to an SSID that resolves to WI2 continues into the
        // WI2 case.
        if (resolvedType == WLANControl.LoginType.AUTO && currentSsid != null) {
            resolvedType = CustomizeBase.resolveLoginType(currentSsid);
        }

        switch(resolvedType) {
            case AUTO:
            {
                return this.context.getString(R.string.p);
            }

            case WI2:
                // A non-null ssid argument takes precedence; only when it is null is the current
                // SSID compared with the literal.
                if (ssid != null) {
                    if (ssid.equals("wifi_square")) {
                        return context.getString(R.string.s1);
                    }
                } else if (currentSsid != null && currentSsid.equals("wifi_square")) {
                    return context.getString(R.string.s1);
                }
                return this.context.getString(R.string.q1);

            default:
                // Types other than AUTO and WI2 yield null; the callers pass that value straight
                // into formatted strings.
                return null;

        }
    }

    // アラートアイコンを取得
    private int getAlertIcon() {
        return R.mipmap.a;
    }

    //通知を生成
    private Notification buildNotification(boolean silent, PendingIntent pending,
                                           String title, String content, boolean icon) {
        // Always posts on the error channel; from Android O on, that channel's sound, vibration
        // and lights override the builder settings below.
        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(WifiConnectApp.getAppContext(), CustomizeBase.getErrorChannelId());
        int flags = 0;

        // When silent, no vibration is set and the defaults stay 0, so on pre-O devices the
        // notification makes no sound.
        if (!silent) {
            builder.setVibrate(this.vibratePattern);
            flags = flags | Notification.DEFAULT_SOUND;
        }

        builder.setDefaults(flags);

        // Without the icon flag, a yellow light blinks at 100 ms on and 100 ms off.
        if (icon == false) {
            builder.setLights(Color.YELLOW, 100, 100);
        }

        builder.setWhen(System.currentTimeMillis());

        // The icon flag picks the app icon over the alert icon; the title is used only as ticker
        // text, never as the content title.
        if (icon && title == null) {
            builder.setSmallIcon(getNotificationIcon());
        } else if (icon && title != null) {
            builder.setTicker(title);
            builder.setSmallIcon(getNotificationIcon());
        } else {
            builder.setTicker(title);
            builder.setSmallIcon(getAlertIcon());
        }

        builder.setColor(0x80A0F0);
        // Dismissible: it is cancelled when tapped and is not ongoing, unlike the notifications
        // from createBuilder.
        builder.setAutoCancel(true);
        builder.setOngoing(false);

        builder.setContentIntent(pending);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        // setContentTitle,それの設定は通知パネルが長いテキストを小さい文字で表示する
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setContentTitle(context.getString(R.string.n));
            style.setBigContentTitle(context.getString(R.string.n));
        }

        // A null content leaves both the collapsed and expanded text unset.
        if (content != null) {
            builder.setContentText(content);
            style.bigText(content);
        }
        builder.setStyle(style);

        return builder.build();
    }

    //通知を生成 channelIdを設定
    private Notification buildChannelNotification(WifiConnectService.CurrentMode mode, String title,
                                           String content, boolean icon, long... vibratePattern) {
        // Stays INVALID when wifiControl is null or no SSID is connected.
        WLANControl.LoginType loginType = WLANControl.LoginType.INVALID;
        String ssid = null;

        if (this.wifiControl != null) {
            ssid = this.wifiControl.getCurrentSsid();

            if (!TextUtils.isEmpty(ssid)) {
                loginType = CustomizeBase.resolveLoginType(ssid);
            }
        }

        NotificationCompat.Builder builder =
                createBuilder(loginType, title, content, icon, vibratePattern);

        // Channel choice, in order: with no SSID, the sticky channel. With an SSID but an
        // unresolved type, the Wi-Fi channel when both the general and Wi-Fi switches are on, else
        // sticky. With a resolved type, the provider channel only if that provider's notifications
        // are on and a vibration pattern was given, else sticky.
        if (TextUtils.isEmpty(ssid)) {
            builder.setChannelId(CustomizeBase.getStickyChannelId());
        } else if (loginType == WLANControl.LoginType.INVALID) {
            if (CustomizeBase.isGeneralNotifyEnabled(true)) {
                if (CustomizeBase.isWifiNotifyEnabled(false)) {
                    builder.setChannelId(CustomizeBase.getWifiChannelId());
                } else {
                    builder.setChannelId(CustomizeBase.getStickyChannelId());
                }
            } else {
                builder.setChannelId(CustomizeBase.getStickyChannelId());
            }
        } else {
            if (!CustomizeBase.isNotifyEnabled(loginType,true)) {
                builder.setChannelId(CustomizeBase.getStickyChannelId());
            } else if (vibratePattern.length <= 0) {
                // サイレント通知の場合はStickyチャンネルに切り替え
                builder.setChannelId(CustomizeBase.getStickyChannelId());
            } else {
                builder.setChannelId(CustomizeBase.getNotifyChannelId(loginType));
            }
        }

        return builder.build();
    }


    //通知のBuilderを生成
    private NotificationCompat.Builder createBuilder(WLANControl.LoginType loginType, String title,
                                           String content, boolean icon, long... vibratePattern) {
        // Starts on the sticky channel; callers override the channel id afterwards.
        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(WifiConnectApp.getAppContext(), CustomizeBase.getStickyChannelId());
        int flags = 0;
        boolean vibrate = false;
        // A non-empty pattern marks the notification as alerting and provisionally adds
        // DEFAULT_SOUND.
        if (vibratePattern.length > 0) {
            vibrate = true;
            builder.setVibrate(vibratePattern);
            flags = flags | Notification.DEFAULT_SOUND;
        }

        boolean vibrateEnabled;
        boolean soundEnabled;
        String soundUri;
        // A resolved login type uses that provider's vibration and sound settings; INVALID uses
        // the Wi-Fi level settings and the global sound.
        if (loginType != WLANControl.LoginType.INVALID) {
            vibrateEnabled = CustomizeBase.shouldVibrate(loginType, true);
            soundEnabled = CustomizeBase.hasSound(loginType, true);
            soundUri = CustomizeBase.getNotificationSoundUri(loginType);
        } else {
            vibrateEnabled = CustomizeBase.shouldVibrateWifi(false);
            soundEnabled = CustomizeBase.hasWifiSound(false);
            soundUri = CustomizeBase.getGlobalSoundUri(null);
        }

        if (!vibrateEnabled) {
            flags = flags & ~Notification.DEFAULT_VIBRATE;
            builder.setVibrate(null);
        }
        // Trace: with pattern {0, 300}, vibration off and sound on with a non-empty URI, flags
        // start at DEFAULT_SOUND. setVibrate(null) drops the pattern, and setSound(uri) then
        // clears DEFAULT_SOUND, leaving flags at 0 and the explicit sound in place.
        if (vibrate) {
            if (!soundEnabled) {
                builder.setSound(null);
                flags = flags & ~Notification.DEFAULT_SOUND;
            } else if (TextUtils.isEmpty(soundUri)) {
                flags = flags | Notification.DEFAULT_SOUND;
            } else {
                Uri sound = Uri.parse(soundUri);
                builder.setSound(sound);
                flags = flags & ~Notification.DEFAULT_SOUND;
            }
        } else {
            // Without a pattern the notification is kept silent regardless of the provider
            // settings.
            builder.setSound(null);
        }
        // Builder sound, vibration and defaults only apply below Android O; later versions take
        // them from the channel chosen by the caller.
        builder.setDefaults(flags);

        builder.setWhen(System.currentTimeMillis());

        if (title != null) {
            builder.setTicker(title);
        }

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        // setContentTitle,それの設定は通知パネルが長いテキストを小さい文字で表示する
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setContentTitle(context.getString(R.string.n));
            style.setBigContentTitle(context.getString(R.string.n));
        }

        if (content != null) {
            builder.setContentText(content);
            style.bigText(content);
        }
        builder.setStyle(style);

        builder.setSmallIcon(getNotificationIcon());
        builder.setColor(0x80A0F0);
        // Ongoing and not auto-cancelled, so the user cannot swipe it away; it is removed through
        // cancel calls or replaced under the same id.
        builder.setAutoCancel(false);
        builder.setOngoing(true);

        // Mutates the shared configIntent: -1000 when the icon flag is set, otherwise
        // INVALID_APPWIDGET_ID, which is 0.
        if (icon) {
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1000);
        } else {
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT updates the same pending entry that
        // showDeletable uses for deletableIntent, so the latest extras win for both notifications.
        PendingIntent pending =
                PendingIntent.getActivity(context, 0, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(pending);
        return builder;
    }

    //削除可能な通知を表示
    private void showDeletable(String title, String content, int appWidgetId,
                               Intent deleteIntent, boolean silent, boolean icon) {

        // After reset, deletableIntent is null and nothing is posted.
        if (null == deletableIntent) {
            return;
        }
        // A widget id of -200 is rewritten to -1 before it is stored as the extra.
        if (appWidgetId == -200) {
            appWidgetId = -1;
        }

        deletableIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        PendingIntent pending = null;
        // A caller-supplied intent replaces deletableIntent as the tap target; only
        // deletableIntent carries the widget-id extra.
        if (deleteIntent == null) {
            pending = PendingIntent.getActivity(context, 0, deletableIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pending = PendingIntent.getActivity(context, 0, deleteIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Notification notification = null;

        try {

            // The silent flag is passed both as silent and as icon. A silent notification
            // therefore gets the app icon and no light, and an alerting one gets the alert icon
            // and the yellow light.
            notification = buildNotification(silent, pending, title, content, silent);

            if (notification != null) {
                // Ids: 100 for silent without icon, 1000 for silent with icon, and 2 for alerting
                // ones, so each kind replaces only its own previous notification.
                if (silent) {
                    if (icon == false) {
                        notificationManager.notify(100, notification);
                    } else {
                        notificationManager.notify(1000, notification);
                    }
                } else {
                    notificationManager.notify(2, notification);
                }
            } else {
                DebugLog.error(this, "showDeletableNotify()," +
                        "Notification err");
            }
        } catch (Exception e) {
            DebugLog.error(this, "showDeletableNotify()," +
                    "Notification err e=" + e);
        }
    }

    //Toastを表示
    void showShortToast(String msg, boolean needAll) {
        showToast(msg, needAll, false);
    }

    /**
     * needAll selects LENGTH_LONG over LENGTH_SHORT; centered moves the toast to the middle of the
     * screen.
     */
    void showToast(String msg, boolean needAll, boolean centered) {
        if (needAll) {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            if (centered) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        } else {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            if (centered) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        }
    }

    void updateState(WifiConnectService.CurrentMode mode, String content, String connectionId, long... vibratePattern) {
        // Skips posting when the connection id equals the last one posted; a null last id always
        // lets the call through.
        if (this.lastConnectionId != null) {
            if (this.lastConnectionId.equals(connectionId)) {
                return;
            }
        }
        notifyConnection(mode, content, connectionId, true, vibratePattern);
        // Recorded only after posting, so the first call for each new id posts once and later
        // calls with the same id are ignored.
        this.lastConnectionId = connectionId;
    }

    /*アラートキャンセルの表示
     */
    void cancelAlert() {
        // Removes the alerting notification posted under id 2 by showNotification.
        notificationManager.cancel(2);
    }

    /*削除可能な通知のキャンセルの表示
     */
    void cancelDeletable() {
        // Removes both silent dismissible ids and resets deduplication, so the next updateState
        // posts even for an unchanged id.
        notificationManager.cancel(100);
        notificationManager.cancel(1000);
        lastConnectionId = null;
    }

    //ステータスキャンセルの表示
    void cancelStatus() {
        // Removes id 1 and then the dismissible notifications; the ongoing notification under id
        // 10 and the alert under id 2 are not touched.
        notificationManager.cancel(1);
        cancelDeletable();
        lastConnectionId = null;
    }

    //設定画面のIntentを設定の取得
    final Intent getConfigIntent(WLANControl.LoginType loginType) {
        // Returns the intent of the first entry in providerConfigs.
        return ((ProviderConfigIntent) this.providerConfigs.get(0)).intent;
    }

    //ログインサービス名を取得
    final String getLoginName(WLANControl.LoginType loginType) {
        // A null SSID makes getLoginLabel use the current SSID for its check.
        return getLoginLabel(loginType, null);
    }

    /**
     * Builds without posting; the caller receives the notification.
     */
    Notification buildSilentNotification(String title, String content, boolean icon, long... vibratePattern) {
        // Passing INVALID makes createBuilder read the Wi-Fi level settings, but the lines below
        // then override sound, vibration and defaults.
        NotificationCompat.Builder builder = createBuilder(WLANControl.LoginType.INVALID, title, content, icon, vibratePattern);
        builder.setChannelId(CustomizeBase.getStickyChannelId());
        builder.setSound(null);
        builder.setVibrate(null);
        // Clears any flags computed by createBuilder, so the notification is silent on pre-O
        // devices too.
        builder.setDefaults(0);

        return (builder.build());
    }

    //設定を消す
    void reset() {
        // Cancels every notification of the app. Nulling the intents then makes notifyConnection
        // and showDeletable return without posting.
        notificationManager.cancelAll();
        this.configIntent = null;
        this.deletableIntent = null;
        this.wifiSettingsIntent = null;
        this.providerConfigs = null;
    }

    void setVibratePattern(long[] vibratePattern) {
        // Stores the array reference itself; later changes to the caller's array change later
        // vibrations.
        this.vibratePattern = vibratePattern;
    }

    //エラーの通知を表示
    void showError(WifiConnectService.CurrentMode mode, WLANControl.ERROR_CODE error, int appWidgetId,
                   WLANControl.LoginType loginType, String hint) {
        // Passing null for the label and SSID means ERROR_ROAMING takes the branch without a
        // provider label, and the default case checks the current SSID.
        showErrorNotification(mode, error, appWidgetId, loginType, hint, null, null);
    }

    //エラーの通知を表示
    void showErrorNotification(WifiConnectService.CurrentMode mode, WLANControl.ERROR_CODE error, int appWidgetId,
                               WLANControl.LoginType loginType, String msg,
                               String providerLabel, String loginSsid) {
        String title;
        String content;

        switch (error) {
            // These codes end the switch with neither a toast nor a notification.
            case ERROR_VL_CHECK:
            case ERROR_TIME_EXCEEDED:
            case ERROR_SECURITY:
            case ERROR_HOME_WAN_NO_CONNECT:
            case ERROR_HOME_IP_FAIL:
            case ERROR_HOME_PPPOE_NONE:
            case ERROR_HOME_PPPOE_NO:
            case ERROR_HOME_PPPOE_ERROR:
            case ERROR_NOT_LOGOUT:
                break;
            // Wi-Fi level errors point the notification at the system Wi-Fi settings; provider
            // errors below point it at the provider's config intent.
            case ERROR_NO_WIFI:
                title = this.context.getString(R.string.V);
                content = this.context.getString(R.string.w0);

                showShortToast(this.context.getString(R.string.f1), true);
                showNotification(title, content, appWidgetId, wifiSettingsIntent);
                break;

            case ERROR_NO_CONNECTION:
                title = this.context.getString(R.string.U);
                content = this.context.getString(R.string.v0);

                showShortToast(this.context.getString(R.string.d1), true);
                showNotification(title, content, appWidgetId, wifiSettingsIntent);
                break;

            case ERROR_SSID:
                title = this.context.getString(R.string.X);
                content = this.context.getString(R.string.y0);

                showShortToast(this.context.getString(R.string.i1), true);
                showNotification(title, content, appWidgetId, wifiSettingsIntent);
                break;

            case ERROR_AUTH:
                title = this.context.getString(R.string.O, getLoginName(loginType));
                content = this.context.getString(R.string.p0, getLoginName(loginType),
                        getNetworkName(loginType), getNetworkNote(loginType));
                showShortToast(this.context.getString(R.string.X0, getLoginName(loginType)), true);
                showNotification(title, content, appWidgetId, getConfigIntent(loginType));
                break;

            case ERROR_ROAMING:
                // BBMOBILE has its own roaming texts. Other types reuse the authentication texts,
                // unless a provider label is given, in which case the label is filled into the
                // content.
                if (loginType == WLANControl.LoginType.BBMOBILE) {
                    title = this.context.getString(R.string.W, getLoginName(loginType));
                    content = this.context.getString(R.string.x0);

                    showShortToast(this.context.getString(R.string.h1, getLoginName(loginType)), true);
                    showNotification(title, content, appWidgetId, getConfigIntent(loginType));

                } else {
                    if (providerLabel == null) {
                        title = this.context.getString(R.string.O, getLoginName(loginType));
                        content = this.context.getString(R.string.p0, getLoginName(loginType),
                                getNetworkName(loginType), getNetworkNote(loginType));
                        showShortToast(this.context.getString(R.string.X0, getLoginName(loginType)), true);
                        showNotification(title, content, appWidgetId, getConfigIntent(loginType));
                    } else {
                        title = this.context.getString(R.string.O, getLoginName(loginType));
                        content = this.context.getString(R.string.o0, getLoginName(loginType),
                                providerLabel);
                        showShortToast(this.context.getString(R.string.X0, getLoginName(loginType)), true);
                        showNotification(title, content, appWidgetId, getConfigIntent(loginType));
                    }
                }
                break;

            case ERROR_NO_LOGOUT_URL:
                title = this.context.getString(R.string.R, getLoginName(loginType));
                content = this.context.getString(R.string.s0, getLoginName(loginType),
                        getNetworkName(loginType), getNetworkNote(loginType));
                showShortToast(this.context.getString(R.string.a1, getLoginName(loginType)), true);
                showNotification(title, content, appWidgetId, getConfigIntent(loginType));
                break;

            case ERROR_DOUBLE_LOGIN:
                title = this.context.getString(R.string.P, getLoginName(loginType));
                content = this.context.getString(R.string.q0, getLoginName(loginType));
                showShortToast(this.context.getString(R.string.Y0, getLoginName(loginType)), true);
                showNotification(title, content, appWidgetId, getConfigIntent(loginType));
                break;
            default:
                // While disconnecting, the name comes from the login type through getLoginName;
                // otherwise the label is checked against loginSsid when one is given.
                if (mode == WifiConnectService.CurrentMode.DISCONNECTING) {
                    showShortToast(context.getString(R.string.Z0, getLoginName(loginType)), true);
                    // Example: message "timeout" with msg "503" gives the detail "timeout(503)"; a
                    // null msg leaves the message alone.
                    String errorDetail = error.getMessage();
                    if (msg != null) {
                        errorDetail = errorDetail + "(" + msg + ")";
                    }
                    title = context.getString(R.string.Q, getLoginName(loginType));
                    content = context.getString(R.string.r0, getLoginName(loginType), errorDetail);

                    showNotification(title, content, appWidgetId, wifiSettingsIntent);
                } else {
                    showShortToast(context.getString(R.string.c1, getLoginLabel(loginType, loginSsid)), true);
                    String errorDetail = error.getMessage();
                    if (msg != null) {
                        errorDetail = errorDetail + "(" + msg + ")";
                    }
                    title = context.getString(R.string.T, getLoginLabel(loginType, loginSsid));
                    content = context.getString(R.string.u0, getLoginLabel(loginType, loginSsid), errorDetail);

                    showNotification(title, content, appWidgetId, wifiSettingsIntent);
                }

        }
    }

    //通知を生成
    void showNotification(String title, String content, int appWidgetId, Intent intent) {
        // Always alerting and with no icon flag: id 2, the alert icon, the yellow light and,
        // before Android O, the vibratePattern field plus the default sound.
        showDeletable(title, content, appWidgetId, intent, false, false);
    }

    //接続を知らせる通知
    void notifyConnection(WifiConnectService.CurrentMode mode, String title, String content, boolean icon,
                          long... vibratePattern) {
        // After reset, configIntent is null, so nothing is posted.
        if (this.configIntent == null) {
            return;
        }

        Notification notification = buildChannelNotification(mode, title, content, icon, vibratePattern);
        // Uses the fixed id 10, so each call replaces the previous connection notification.
        notificationManager.notify(10, notification);
    }

    /**
     * Pairs a login type with the intent that opens its settings screen; getConfigIntent reads the
     * intent field.
     */
    private static class ProviderConfigIntent {
        ProviderConfigIntent(WLANControl.LoginType loginType, Intent intent) {
            this.loginType = loginType;
            this.intent = intent;
        }

        WLANControl.LoginType loginType = WLANControl.LoginType.INVALID;
        Intent intent = null;
    }
}
