/*
 * Measures how a Wi-Fi connection moves through association (L2), DHCP and an authentication step
 * (L3), then broadcasts timings, RSSI readings and result codes as an explicit intent. An
 * ACTION_SETTING request with switch "ON" and an identifier has to come first, because only that
 * request fetches the WifiManager and registers ApSwitchReceiver. The receiver passes each
 * broadcast to EventHandler, whose handlers drive the one shared QualityCheckParam state machine.
 * That machine moves from IDLE to L2, DHCP, L3_WAIT, L3 and END, and returns to IDLE after an
 * upload or a reset. Authentication start and end arrive as the two custom broadcasts, and each
 * one carries the identifier again.
 */
package jp.co.galsalia.wificonnectqclib;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.List;

/**
 * サービス開始方法
 * ACTION_SETTING のインテントをstartしてください。
 * putExtra("switch", "ON");
 * putExtra("identifier", "[ユーザーID]");
 * Build.VERSION.SDKが16未満の場合動作しません。
 *
 * サービス停止方法
 * ACTION_SETTING のインテントをstartしてください。
 * putExtra("switch", "OFF");
 *
 * L3認証開始は ACTION_AUTH_START のインテントをブロードキャストしてください。
 * putExtra("identifier", "[ユーザーID]");
 *
 * L3認証終了は ACTION_AUTH_END のインテントをブロードキャストしてください。
 * putExtra("result", [結果コード]);
 * putExtra("identifier", "[ユーザーID]");
 *
 */
public class WifiConnectQcService extends Service {
    /**
     * ACTION_SETTING is accepted in two ways: as a start intent through onStartCommand, and as a
     * broadcast through EventHandler once the receiver is registered. The two AUTH actions can
     * only arrive as broadcasts.
     */
    private static final String ACTION_SETTING = "jp.co.galsalia.wificonnectqclib.ACTION_SETTING";
    private static final String ACTION_AUTH_START = "jp.co.galsalia.wificonnectqclib.ACTION_AUTH_START";
    private static final String ACTION_AUTH_END = "jp.co.galsalia.wificonnectqclib.ACTION_AUTH_END";

    /**
     * WIFI関係
     */
    public ApSwitchReceiver apSwitchReceiver = null;
    /**
     * Stays null until an "ON" setting with a valid identifier arrives. Every QualityCheckParam
     * method that reads it checks for null first, so events that come earlier only use fallback
     * values such as -200.
     */
    public WifiManager wifiManager = null;
    /**
     * Holds the previous supplicant state so a move to DISCONNECTED can be judged by what came
     * before it. It starts null, so the first event can never count as an L2 failure.
     */
    public SupplicantState lastSupplicantState;
    /**
     * 品質チェックモード変数
     */
    public QualityCheckParam qcParam;

    /**
     * Runs on the Looper of the thread that constructs it. Each received intent is routed by
     * action to one handler. Screen on/off and scan-result broadcasts are in the filter but match
     * no branch here, so they are dropped.
     */
    private class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            if(intent != null) {
                if(true == intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){ // ACTION_WIFI_STATE_CHANGED
                    // WIFI のON,OFF
                    handleWifiState(intent);
                }
                else if(true == intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)){ // ACTION_SUPPLICANT_STATE_CHANGED
                    // 接続、切断
                    handleSupplicantState(intent);
                }
                else if(true == intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){ // ACTION_NETWORK_STATE_CHANGED
                    // DHCP完了
                    handleNetState(intent);
                }
                else if(true == intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)){ // ACTION_RSSI_CHANGED
                    // 強度変化
                    qcParam.updateRssi();
                }
                else if(true == intent.getAction().equals(ACTION_AUTH_START)){
                    // L3開始
                    String identifier = intent.getStringExtra("identifier");
                    // A missing identifier makes makeIdentifier return null, and handleAuthStart
                    // then does nothing, so the mode does not change.
                    handleAuthStart(identifier);
                }
                else if(true == intent.getAction().equals(ACTION_AUTH_END)){
                    // L3完了
                    handleAuthEnd(intent);
                }
                else if(true == intent.getAction().equals(ACTION_SETTING)) {
                    // 設定（スイッチの切り替え、ID設定）
                    String sw = intent.getStringExtra("switch");
                    String identifier = intent.getStringExtra("identifier");
                    // The same path that onStartCommand uses, so "OFF" sent as a broadcast also
                    // stops the service.
                    handleSettingAction(sw, identifier);
                }
            }
        }
    }

    /**
     * WIFIチェックモード動作パラメータクラス
     */
    private class QualityCheckParam {
        // 接続開始時間
        public long startTime;
        /**
         * startTime marks the start of the current phase (L2, DHCP or L3), while wifiStartTime
         * marks the start of the whole attempt. From these two, each phase time and the total
         * wifiConnectTime are derived.
         */
        public long wifiStartTime;

        // 接続結果・項目
        public String l2Result;
        /**
         * The time strings are seconds with one decimal, produced by makeUploadTime. The RSSI
         * strings are dBm levels, or "-200" when there is no matching scan result.
         */
        public String l2Time;
        public String l2Rssi;

        public String dhcpResult;
        public String dhcpTime;
        public String dhcpRssi;

        /**
         * l3Reason holds the mapped result code from endL3. l3Result is reduced to "0" when that
         * code is "0" and to "1" for any other code.
         */
        public String l3Result;
        public String l3Reason;
        public String l3Time;
        public String l3Rssi;

        /**
         * Total elapsed time since wifiStartTime. Each make*Result call overwrites it, so it
         * reflects the last phase that finished.
         */
        public String wifiConnectTime;
        public String connectSsid;
        public String connectBssid;

        /**
         * An SSID/BSSID pair that startL2 received while a measurement was running. endMode starts
         * it once the current run has been reset.
         */
        public String pendingSsid;
        public String pendingBssid;
        /**
         * When true, updateSsid leaves connectSsid and connectBssid alone, so an explicitly given
         * target is not replaced by the live connection info.
         */
        public boolean ssidPinned;
        // 各種測定RSSI項目
        public int connectRssi;

        // 品質チェックモード動作モード
        public final int MODE_IDLE		= -1;
        public final int MODE_L2		= 0;
        public final int MODE_DHCP		= 1;
        public final int MODE_L3		= 2;
        public final int MODE_L3_WAIT	= 3;
        public final int MODE_END		= 4;
        public final int MODE_FAIL		= 5;

        /**
         * One of the MODE_* values. Each transition method checks it first and quietly returns
         * when the event does not fit the current phase.
         */
        public int mode;
        /**
         * Built by makeIdentifier. resetState does not clear it, so it survives between
         * measurements until the next setting or auth event replaces it.
         */
        public String mobileIdentifier;

        /**
         * The identifier starts empty and resetState puts the machine in MODE_IDLE with every
         * result field cleared.
         */
        public QualityCheckParam(Context context) {
            mobileIdentifier = null;

            resetState();
        }

        /**
         * Ends the current measurement, whatever phase it is in. L2 and DHCP runs are uploaded as
         * failures, L3 runs go through endL3(-1), and END runs send a disconnect report. An IDLE
         * run is simply cancelled. It is called on Wi-Fi off, on a network disconnect, and on a
         * supplicant drop from associating.
         */
        public void endMode() {
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog end Mode:" + mode);
            DebugLog.logWithContext(WifiConnectQcService.this, "WifiConnectQcService,QualityCheckLog end Mode:" + mode);
            switch(mode) {
            case MODE_L2:
                handleL2Error();
                break;
            case MODE_DHCP:
                handleDhcpError();
                break;
            case MODE_L3:
            case MODE_L3_WAIT:
                endL3(-1);
                break;
            case MODE_FAIL:
            case MODE_END:
                uploadDisconnect();
                break;
            default:
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog end cancel");
                DebugLog.logWithContext(WifiConnectQcService.this, "WifiConnectQcService,QualityCheckLog end cancel");
                break;
            }
            // This reset comes after the upload calls, because those calls read the result fields
            // that resetState clears.
            resetState();
            // The pending pair is cleared after startL2 runs. startL2 sees mode IDLE at this
            // point, so it does not store the pair again as pending.
            if (null != pendingSsid && null != pendingBssid) {
                startL2(pendingSsid, pendingBssid);
                pendingSsid = null;
                pendingBssid = null;
            }
        }

        /**
         * Reports the attempt as L2 result "1", with the phase time measured up to now. No DHCP or
         * L3 fields are set, because resetState cleared them.
         */
        private void handleL2Error() {
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog errorL2");
            DebugLog.logWithContext(WifiConnectQcService.this, "WifiConnectQcService,QualityCheckLog errorL2");
            if(mode == MODE_L2) { // L2結果のみ
                makeL2Result("1");
                uploadConnect();
            }
            else
            {
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog errorL2 cancel");
                DebugLog.logWithContext(WifiConnectQcService.this, "WifiConnectQcService,QualityCheckLog errorL2 cancel");
            }
        }

        /**
         * L2 already succeeded in startDhcp, so the upload carries L2 "0" together with DHCP "1".
         */
        private void handleDhcpError() {
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog errorDhcp");
            DebugLog.logWithContext(WifiConnectQcService.this, "WifiConnectQcService,QualityCheckLog errorDhcp");
            if(mode == MODE_DHCP) { // DHCP,L2結果
                makeDhcpResult("1");
                uploadConnect();
            }
            else
            {
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog errorDhcp cancel");
                DebugLog.logWithContext(WifiConnectQcService.this, "WifiConnectQcService,QualityCheckLog errorDhcp cancel");
            }
        }


        /**
         * Begins a measurement only from IDLE. If it is called while busy with a non-null pair,
         * that pair is kept for endMode to start later. With null arguments it keeps whatever
         * connectSsid updateSsid last stored. handleSupplicantState calls updateSsid just before
         * this, so the RSSI lookup below targets the live connection.
         */
        public void startL2(String ssid, String bssid) { // L2開始＝WIFI接続
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog startL2");
            DebugLog.logWithContext(WifiConnectQcService.this, "WifiConnectQcService,QualityCheckLog startL2");
            if(mode != MODE_IDLE) {
                if (null != ssid && null != bssid) {
                    pendingSsid = ssid;
                    pendingBssid = bssid;
                }
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog startL2 cancel");
                DebugLog.logWithContext(WifiConnectQcService.this, "WifiConnectQcService,QualityCheckLog startL2 cancel");
                return;								// 品質チェックモードの動作（アイドル）でなければ返す
            }

            mode = MODE_L2;
            l2Result = null;
            l2Time = null;
            dhcpResult = null;
            dhcpTime = null;
            dhcpRssi = null;
            l3Result = null;
            l3Reason = null;
            l3Time = null;
            l3Rssi = null;
            wifiConnectTime = null;
            // A non-null pair pins the target for this run, so later updateSsid calls cannot
            // change it.
            if (null != ssid && null != bssid) {
                connectSsid = ssid;
                connectBssid = bssid;
                ssidPinned = true;
            } else {
                ssidPinned = false;
            }
            // Both timers start here. In a later phase only startTime moves, so wifiConnectTime
            // keeps counting from the association.
            wifiStartTime = startTime = System.currentTimeMillis();								// 開始時間保存
            l2Rssi = getConnectingRssi();
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog startL2 wifi_connect_ssid:"+connectSsid+ " wifi_connect_bssid:"+connectBssid+" StartTime:"+startTime+" l2_connect_rssi:"+l2Rssi);
        }

        /**
         * Called when the network reports CONNECTED with the supplicant COMPLETED. It records DHCP
         * "0" and then waits in L3_WAIT for the authentication start broadcast.
         */
        public void endDhcp() { // DHCP完了時に呼ばれる
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog endDhcp");
            DebugLog.logWithContext(WifiConnectQcService.this, "WifiConnectQcService,QualityCheckLog endDhcp");
            if(mode != MODE_DHCP) {
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog endDhcp cancel");
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog endDhcp cancel");
                return;								// 品質チェックモードの動作（DHCP中）でなければ返す
            }

            makeDhcpResult("0");
            mode = MODE_L3_WAIT;
        }

        /**
         * Accepts two starting points. From IDLE, DHCP was never observed, so both timers restart.
         * From L3_WAIT, only the phase timer restarts, which keeps the total from the association.
         * Any other mode ignores the event.
         */
        public void startL3() { // 認証開始時に呼ばれる
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog startL3");
            DebugLog.logWithContext(WifiConnectQcService.this, "WifiConnectQcService,QualityCheckLog startL3");
            if(mode == MODE_IDLE)
            {
                //DHCPを検出してからL3が発動する場合
                wifiStartTime = startTime = System.currentTimeMillis();								// 開始時間保存
                // The marker "none" tells uploadConnect to leave out dhcp_result but still include
                // the L3 fields.
                dhcpResult = "none";
            }
            else if(mode == MODE_L3_WAIT)
            {
                //L3が発動して検出した場合
                startTime = System.currentTimeMillis();								// 開始時間保存
            }
            else
            {
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog startL3 cancel");
                return;								// 品質チェックモードの動作（アイドル、L3待ち）でなければ返す
            }

            mode = MODE_L3;
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog startL3 StartTime:"+startTime);
            updateRssi();
        }

        /**
         * In L3_WAIT no L3 phase started, so the run is dropped without an upload. Otherwise the
         * external result code is mapped to an upload code. For example, 15 becomes "2", 38
         * becomes "4", and unknown codes such as the -1 from endMode become "9".
         */
        public void endL3(int result) { // 認証完了時に呼ばれる
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog endL3");
            DebugLog.logWithContext(WifiConnectQcService.this, "WifiConnectQcService,QualityCheckLog endL3");
            if(mode == MODE_L3_WAIT) {
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog endL3 L3_WAIT end");
                resetState();
                return;
            }
            if(mode != MODE_L3) {
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog endL3 cancel");
                DebugLog.logWithContext(WifiConnectQcService.this, "WifiConnectQcService,QualityCheckLog endL3 cancel");
                return;								// 品質チェックモードの動作（L3中）でなければ返す
            }

            // Mapping as written: 0→"0", 1→"1", 3→"5", 5→"3", 15→"2", 38→"4", and everything else
            // →"9".
            switch(result) {
            case 0:
                makeL3Result("0");
                break;
            case 1:
                makeL3Result("1");
                break;
            case 3:
                makeL3Result("5");
                break;
            case 5:
                makeL3Result("3");
                break;
            case 15:
                makeL3Result("2");
                break;
            case 38:
                makeL3Result("4");
                break;
            default:
                makeL3Result("9");
                break;
            }

            uploadConnect();
            // On success the run stays in MODE_END, so a later disconnect reaches uploadDisconnect
            // through endMode. On failure the state is cleared, and updateSsid reloads the current
            // connection's SSID while the mode is IDLE.
            if(result == 0) {
                mode = MODE_END;		// 切断があるまで計測終了しない
            } else {
                resetState();
                updateSsid();
            }
        }

        /**
         * Called when the supplicant reaches COMPLETED. This counts as L2 success, so L2 "0" is
         * recorded and the DHCP phase begins. Outside L2 it is ignored, which also covers
         * reconnects that skipped ASSOCIATING.
         */
        public void startDhcp() { // DHCP開始＝外部から呼び出される
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog startDhcp");
            DebugLog.logWithContext(WifiConnectQcService.this, "WifiConnectQcService,QualityCheckLog startDhcp");

            if(mode == MODE_L2){ // L2でDHCPに移行
                mode = MODE_DHCP;
                makeL2Result("0");
                // The RSSI is read from scan results for the SSID/BSSID that is current at this
                // point, not from the live connection info.
                dhcpRssi = getConnectingRssi();

                startTime = System.currentTimeMillis();							// DHCPの開始時間をセット
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog startDhcp StartTime:"+startTime);
            }
            else {
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog startDhcp cancel");
                DebugLog.logWithContext(WifiConnectQcService.this, "WifiConnectQcService,QualityCheckLog startDhcp cancel");
                return;
            }
        }

        public void setMobileIdentifier(String identifier) {
            mobileIdentifier = identifier;
        }

        /**
         * Copies the live SSID and BSSID into the measurement. It only does so in IDLE, L2 or DHCP
         * and only when the target is not pinned. Once in L3 or END the target stays fixed for the
         * upload. An SSID of "0x" or a missing value is skipped entirely, including the RSSI
         * refresh.
         */
        public void updateSsid() {
            String ssid = null;
            String bssid = null;
            if(wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if(wifiInfo != null) {
                    bssid = wifiInfo.getBSSID();
                    ssid = getSsid(wifiInfo);
                }
                if(ssid != null && bssid != null && !ssid.equals("0x")) {
                    switch(mode) {
                    case MODE_IDLE:
                    case MODE_L2:
                    case MODE_DHCP:
                        if (!ssidPinned) {
                            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog updateSsid ssid-" + ssid);
                            connectSsid = ssid;
                            connectBssid = bssid;
                        }
                        updateRssi();
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        /**
         * Reads the RSSI from the live connection. When the info is null it stores -200, the same
         * value used as "no reading" elsewhere. With no WifiManager the previous value is kept.
         */
        public void updateRssi() {
            if(wifiManager != null) {
                WifiInfo wifiInfo;
                wifiInfo = wifiManager.getConnectionInfo();		// 接続情報
                if(wifiInfo != null) {
                    connectRssi = wifiInfo.getRssi();
                } else {
                    connectRssi = -200;
                }
            }
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog setRssi ConnectRssi:"+connectRssi);
        }

        /**
         * Clears every per-run field and returns to IDLE. mobileIdentifier and the pending pair
         * are kept, so endMode can still start a queued run afterwards.
         */
        private void resetState() {
            mode			= MODE_IDLE;
            l2Result        = null;
            l2Time          = null;
            l2Rssi          = null;
            dhcpResult      = null;
            dhcpTime        = null;
            dhcpRssi        = null;
            l3Result        = null;
            l3Reason        = null;
            l3Time          = null;
            l3Rssi          = null;
            wifiConnectTime = null;
            connectSsid     = null;
            connectBssid     = null;
            ssidPinned		= false;
            connectRssi     = -200;
            startTime       = 0;
        }
        /**
         * Sends the disconnect report only for an SSID listed in the target resource and only when
         * an identifier is set. In every other case it only logs, and endMode's reset follows.
         */
        private void uploadDisconnect() {
            // SSIDが無い切断は除外
            if(connectSsid == null || connectSsid.length() <= 0) {
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog uploadDisconnect no wifi_connect_ssid");
                return;
            }
            if(isTargetSsid(connectSsid)) {						// 対象SSIDか
                if(mobileIdentifier == null || mobileIdentifier.length() <= 0) {
                    DebugLog.logDebug("WifiConnectQcService,QualityCheckLog uploadDisconnect no mobile_identifier");
                    return;
                }

                Intent intent = new Intent();
                intent.setClassName(WifiConnectQcService.this, "jp.cyrevik.StartReceiver");
                intent.setAction("jp.cyrevik.WIFI_DISCONNECT");
                intent.putExtra("mobile_identifier", mobileIdentifier);
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog uploadDisconnect mobile_identifier="+mobileIdentifier);
                if(connectSsid != null) {
                    // The disconnect report truncates the SSID to 100 characters, while
                    // uploadConnect allows only 20.
                    if(connectSsid.length() > 100) {
                        intent.putExtra("wifi_connect_ssid", connectSsid.substring(0, 100));
                    }
                    else {
                        intent.putExtra("wifi_connect_ssid", connectSsid);
                    }
                }
                if(connectBssid != null) {
                    intent.putExtra("wifi_connect_bssid", connectBssid);
                }
                intent.putExtra("wifi_disconnect_rssi", ""+connectRssi);

                sendBroadcast(intent);
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog uploadDisconnect");
                mode = MODE_IDLE;
            }
            else
            {
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog uploadDisconnect no Target");
            }
        }

        /**
         * Builds the connect report from whichever result fields are non-null, so the same method
         * serves L2 failure, DHCP failure and L3 completion. Every path except the
         * missing-identifier return sets MODE_IDLE.
         */
        private void uploadConnect() {
            int i;
            // SSIDが無い場合は送信しない
            if(connectSsid == null || connectSsid.length() <= 0) {
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog uploadConnect skip");
                mode = MODE_IDLE;
                return;
            }
            if(isTargetSsid(connectSsid)) {	// 対象SSIDか
                // 各結果より判断（L2,L3）
                if(mobileIdentifier == null || mobileIdentifier.length() <= 0) {
                    DebugLog.logDebug("WifiConnectQcService,QualityCheckLog uploadConnect no mobile_identifier");
                    // Returns without touching mode. endMode resets afterwards, and the success
                    // path of endL3 sets MODE_END right after this.
                    return;
                }

                Intent intent = new Intent();
                intent.setClassName(WifiConnectQcService.this, "jp.cyrevik.StartReceiver");
                intent.setAction("jp.cyrevik.WIFI_CONNECT");
                intent.putExtra("mobile_identifier", mobileIdentifier);
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog uploadConnect mobile_identifier="+mobileIdentifier);
                if(connectSsid != null) {
                    if(connectSsid.length() > 20) {
                        intent.putExtra("wifi_connect_ssid", connectSsid.substring(0, 20));
                    }
                    else {
                        intent.putExtra("wifi_connect_ssid", connectSsid);
                    }
                }
                // Normalises the BSSID to colon-separated pairs. For example "aabbccddeeff" (12
                // characters) and "aa-bb-cc-dd-ee-ff" (17 characters, pairs taken at every third
                // position) both become "aa:bb:cc:dd:ee:ff". Any other length sends an empty
                // string.
                if(connectBssid != null) {
                    StringBuffer fmBssid = new StringBuffer();
                    if(connectBssid.length() == 12){
                        for(i=0; i<12; i+=2) {
                            fmBssid.append(connectBssid.substring(i, i+2));
                            if(i<10) {
                                fmBssid.append(":");
                            }
                        }
                    }
                    else if(connectBssid.length() == 17){
                        for(i=0; i<17; i+=3) {
                            fmBssid.append(connectBssid.substring(i, i+2));
                            if(i<15) {
                                fmBssid.append(":");
                            }
                        }
                    }
                    intent.putExtra("wifi_connect_bssid", fmBssid.toString());
                }
                if(l2Result != null) {
                    intent.putExtra("l2_connect_result", l2Result);
                }
                if (l2Time != null) {
                    intent.putExtra("l2_connect_time", l2Time);
                }
                if (l2Rssi != null) {
                    intent.putExtra("l2_connect_rssi", l2Rssi);
                }
                // "none" means DHCP was not observed (set by startL3 from IDLE), so the key is
                // left out instead of sending the marker.
                if(dhcpResult != null && !dhcpResult.equals("none")) {
                    intent.putExtra("dhcp_result", dhcpResult);
                }
                if (dhcpTime != null) {
                    intent.putExtra("dhcp_time", dhcpTime);
                }
                if (dhcpRssi != null) {
                    intent.putExtra("dhcp_rssi", dhcpRssi);
                }
                // The L3 fields are sent only when DHCP succeeded or was not observed. When
                // makeL3Result has turned dhcpResult into "1" because of a link-local address, the
                // report shows a DHCP failure with no L3 part.
                if(dhcpResult != null && (dhcpResult.equals("0") || dhcpResult.equals("none"))) {
                    if (l3Result != null) {
                        intent.putExtra("l3_connect_result", l3Result);
                    }
                    if (l3Reason != null) {
                        intent.putExtra("l3_connect_reason", l3Reason);
                    }
                    if (l3Time != null) {
                        intent.putExtra("l3_connect_time", l3Time);
                    }
                    if (l3Rssi != null) {
                        intent.putExtra("l3_connect_rssi", l3Rssi);
                    }
                }
                if (wifiConnectTime != null)
                    intent.putExtra("wifi_connect_time", wifiConnectTime);

                sendBroadcast(intent);
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog uploadConnect");
                mode = MODE_IDLE;
            }
            else
            {
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog uploadConnect no Target");
                mode = MODE_IDLE;
            }
        }
        /**
         * Looks up a string-array resource named "target_ssid" by name at runtime and checks for
         * an exact, case-sensitive match. A missing or empty array makes every SSID a non-target.
         */
        private boolean isTargetSsid(String ssid) {
            boolean rc = false;
            int id = getResources().getIdentifier("target_ssid", "array", getPackageName());
            if (id <= 0) return rc;
            String[] target = getResources().getStringArray(id);
            if (target.length <= 0) return rc;
            for (int i=0; i<target.length; i++) {
                if (target[i].equals(ssid)) {
                    rc = true;
                    break;
                }
            }
            return rc;
        }
        /**
         * Uses one timestamp for both durations, so l2Time and wifiConnectTime end at the same
         * instant. In L2 the two start times are equal, so both strings are the same.
         */
        private void makeL2Result(String result) {
            long time = System.currentTimeMillis();
            l2Result = result;
            l2Time = makeUploadTime(startTime, time);
            wifiConnectTime = makeUploadTime(wifiStartTime, time);
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog makeL2Result time:"+ time);
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog makeL2Result wifi_connect_ssid:" + connectSsid);
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog makeL2Result wifi_connect_bssid:" + connectBssid);
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog makeL2Result wifi_connect_ssid:"+ connectSsid);
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog makeL2Result l2_connect_result:"+ l2Result +" l2_connect_time:"+ l2Time +" wifi_connect_time:"+wifiConnectTime+" l2_connect_rssi:"+ l2Rssi);
        }

        private void makeDhcpResult(String result) {
            long time = System.currentTimeMillis();
            dhcpResult = result;
            dhcpTime = makeUploadTime(startTime, time);
            wifiConnectTime = makeUploadTime(wifiStartTime, time);
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog makeDhcpResult wifi_connect_ssid:" + connectSsid);
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog makeDhcpResult wifi_connect_bssid:" + connectBssid);
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog makeDhcpResult dhcp_result:"+ dhcpResult +" dhcp_time:"+ dhcpTime +" wifi_connect_time:"+wifiConnectTime+" dhcp_rssi:"+ dhcpRssi);
        }

        /**
         * Also records the RSSI last read by updateRssi, which startL3 refreshes and RSSI_CHANGED
         * broadcasts update while L3 runs.
         */
        private void makeL3Result(String result) {
            long time = System.currentTimeMillis();
            l3Reason = result;
            if(l3Reason.equals("0"))
                l3Result = "0";
            else
                l3Result = "1";
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog makeL3Result time:"+ time);
            l3Time = makeUploadTime(startTime, time);
            wifiConnectTime = makeUploadTime(wifiStartTime, time);
            l3Rssi = ""+connectRssi;
            // AutoIPが有効である場合のエラー処理
            if(wifiManager != null){
                WifiInfo connectInfo = wifiManager.getConnectionInfo();
                if (connectInfo != null) {
                    int ipAddress = connectInfo.getIpAddress();
                    String strIp = formatIp(ipAddress);
                    // A failed L3 result with a 169.254.x.x address marks DHCP as failed.
                    // uploadConnect then sends dhcp_result "1" and leaves out the L3 fields.
                    if(strIp.startsWith("169.254.") && !result.equals("0")) {
                        DebugLog.logDebug("WifiConnectQcService,QualityCheckLog AutoIp error:"+strIp);
                        dhcpResult = "1";
                    }
                }
            }
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog makeL3Result wifi_connect_ssid:" + connectSsid);
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog makeL3Result wifi_connect_bssid:" + connectBssid);
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog makeL3Result l3_connect_result:"+ l3Result +" l3_connect_reason:"+ l3Reason+" l3_connect_time:"+ l3Time+" wifi_connect_time:"+wifiConnectTime +" l3_connect_rssi:"+ l3Rssi);
        }
        /*
		 *	IPアドレスの表示文字列をフォーマット
		 */
        private String formatIp(int ipAddress) {
            return ((ipAddress >> 0) & 0xFF) + "."
                    + ((ipAddress >> 8) & 0xFF) + "."
                    + ((ipAddress >> 16) & 0xFF) + "."
                    + ((ipAddress >> 24) & 0xFF);
        }
        /*
		 * 接続中のアクセスポイントの強さをスキャン結果から取り出す
		 */
        private String getConnectingRssi() {
            // Returns the level of the first scan result that matches connectSsid and connectBssid
            // as a string, accepting any BSSID when the stored one is the all-zero address. It
            // returns "-200" when nothing matches or no target is known yet.
            String rssi = "-200";
            if(wifiManager != null) {
                List<ScanResult> scanResults = wifiManager.getScanResults();
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog getConnectingRssi scanResults.size=" + scanResults.size() + " wifi_connect_ssid=" + connectSsid + " wifi_connect_bssid=" + connectBssid);
                if (null != connectSsid && null != connectBssid) {
                    for (ScanResult result : scanResults) {
                        if (null != result && connectSsid.equals(result.SSID) && (connectBssid.equals(result.BSSID) || connectBssid.equals("00:00:00:00:00:00"))) {
                            rssi = "" + result.level;
                            break;
                        }
                    }
                }
            } else {
                DebugLog.logDebug("WifiConnectQcService,QualityCheckLog getConnectingRssi wifiManager=null");
            }
            return rssi;
        }


        /**
         * Turns a millisecond span into seconds with one decimal. For example 2456 ms gives "2."
         * from 2456/1000, then adds 2456/100 % 10 = 4, which is "2.4". The whole-second part is
         * capped at 999, so 1,234,567 ms gives "999.5". A negative span returns null and that
         * field is left out of the upload.
         */
        private String makeUploadTime(long start, long end) {
            long time = end-start, retTime = time;
            String str_time;
            // ms -> s
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog makeL2Result makeUploadTime time:"+ time);
            if(time < 0)
                return null;

            time = time / 1000;
            if(time > 999){
                time = 999;
                str_time = "999.";
            }
            else
                str_time = time+".";
            time = retTime / 100;
            time = time % 10;
            str_time += time;
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog makeL2Result makeUploadTime str_time:"+ str_time);
            return str_time;
        }
    }

    /**
     * Joins the device's ANDROID_ID and the caller's id with "_". It returns null for a null id or
     * when the UTF-8 result is longer than 512 bytes, and callers treat null as "ignore this
     * request".
     */
    private String makeIdentifier(String id) {
        String identifier = null;
        String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if(id != null) {
            StringBuilder builder = (new StringBuilder()).append(androidID);
            builder.append("_").append(id);
            identifier = builder.toString();
            if(identifier.getBytes(Charset.forName("UTF-8")).length > 512) {	// 512バイトを超える場合は無効
                identifier = null;
            }
        }
        return identifier;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported, so the service works only through start intents and
        // broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        DebugLog.logEnter("WifiConnectQcService onCreate");
        super.onCreate();
        // qcParam exists from creation, but it has no WifiManager and no identifier until an "ON"
        // setting arrives.
        qcParam = new QualityCheckParam(this);
        lastSupplicantState = null;
        DebugLog.logExit("WifiConnectQcService onCreate");
    }

    @Override
    public void onDestroy() {
        DebugLog.logEnter("WifiConnectQcService onDestroy");
        // The receiver exists only after an "ON" setting, so a service stopped before that has
        // nothing to unregister.
        if(apSwitchReceiver != null){
            unregisterReceiver(apSwitchReceiver);
        }
        super.onDestroy();
        DebugLog.logExit("WifiConnectQcService onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logEnter("WifiConnectQcService onStartCommand");
        if(intent != null) {
            // On Android 8 and later the caller may pass a Notification extra. It is shown in the
            // foreground with the start id as its notification id, or 1 when the start id is not
            // positive.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {	// android8
                Notification notification = intent.getParcelableExtra("notification");
                if(null == notification) {
                    DebugLog.logDebug("WifiConnectQcService onStartCommand foregroundNotify=null");
                } else {
                    DebugLog.logDebug("WifiConnectQcService onStartCommand foregroundNotify come");
                    startForeground(startId > 0 ? startId : 1, notification);
                }
            }
            DebugLog.logDebug("WifiConnectQcService onStart receive:"+intent.getAction());
            if(true == ACTION_SETTING.equals(intent.getAction())) { // スイッチの切り替え、ID設定
                String sw = intent.getStringExtra("switch");
                String identifier = intent.getStringExtra("identifier");
                DebugLog.logDebug("WifiConnectQcService onStart receive ACTION_SETTING:sw="+sw +",id="+identifier);
                handleSettingAction(sw, identifier);
            }
            DebugLog.logExit("WifiConnectQcService onStartCommand");
        }
        // The result comes from the base Service implementation, so the restart behaviour after
        // the process is killed is the platform default.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 設定反映
     */
    private void handleSettingAction(String sw, String identifier) {
        DebugLog.logEnter("WifiConnectQcService EventStateAction ACTION_SETTING:flag="+sw+",id="+identifier);
        if(sw == null || sw.length() <= 0) {
            return;
        }
        // "OFF" and API levels below 16 both just stop the service, and the receiver is
        // unregistered in onDestroy. Values other than "ON" and "OFF" do nothing.
        if("OFF".equals(sw) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            stopSelf();								// Serviceを止めるだけ
        }
        else if("ON".equals(sw)){
            if(identifier != null && identifier.length() > 0) {
                if(qcParam != null) {
                    String mi = makeIdentifier(identifier);
                    if(mi != null) {
                        // wifi関連はクラス生成時にも行われない
                        qcParam.setMobileIdentifier(mi);
                        wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);		// WIFI関係はこのタイミングで取る
                        registerApSwitchReceiver();
                    }
                    else
                    {
                        DebugLog.logDebug("WifiConnectQcService,EventStateAction mobile_identifier length over!");
                    }
                }
            }
        }
        DebugLog.logExit("WifiConnectQcService EventStateAction");
    }
    /*
	 * wifi分岐処理
	 */
    private void handleWifiState(Intent intent) {
        DebugLog.logEnter("WifiConnectQcService EventWifiStateChaged");
        // Only WIFI_STATE_DISABLED acts. It ends the current measurement as an interrupted run,
        // and the other states are ignored.
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        DebugLog.logDebug("WifiConnectQcService,QualityCheckLog EventWifiStateChaged state-"+state);
        if(WifiManager.WIFI_STATE_DISABLED  == state){													// WifiがOFFに
            DebugLog.logDebug("WifiConnectQcService EventWifiStateChaged State DISABLED");
            qcParam.endMode();
        }
        DebugLog.logExit("WifiConnectQcService EventWifiStateChaged");
    }
    /*
	 * wifi接続状態変化
	 */
    private void handleSupplicantState(Intent intent) {
        DebugLog.logEnter("WifiConnectQcService EventSupplicantStateChaged");
        // The new supplicant state is read from the broadcast's "newState" extra. The steps below
        // run in a fixed order: the SSID is refreshed first, then COMPLETED moves L2 to DHCP, then
        // a failure check, and finally ASSOCIATING or ASSOCIATED starts L2.
        SupplicantState state = intent.getParcelableExtra("newState");
        DebugLog.logDebug("WifiConnectQcService EventSupplicantStateChaged SupplicantState-"+state.toString());
        DebugLog.logDebug("WifiConnectQcService,QualityCheckLog EventSupplicantStateChaged SupplicantState-"+state.toString());
        qcParam.updateSsid();
        if(true == state.equals(SupplicantState.COMPLETED)) {											// 接続完了
            qcParam.startDhcp();									// DHCP開始=L2成功とみなす
        }
        if(lastSupplicantState != null) {
            // Dropping to DISCONNECTED straight from associating is an L2 failure. It compares
            // against the previous state, so lastSupplicantState is only updated at the end.
            if(true == state.equals(SupplicantState.DISCONNECTED) && (lastSupplicantState.equals(SupplicantState.ASSOCIATING) || lastSupplicantState.equals(SupplicantState.ASSOCIATED))) {									// 接続失敗
                qcParam.endMode();
            }
        }
        // startL2 is called with null arguments, so the run is not pinned and keeps the SSID that
        // updateSsid just loaded. While a run is active this call is ignored.
        if(true == state.equals(SupplicantState.ASSOCIATING) || true == state.equals(SupplicantState.ASSOCIATED)) {								// 接続開始
            qcParam.startL2(null,null);										// l2開始
        }
        lastSupplicantState = state;
        DebugLog.logExit("WifiConnectQcService EventSupplicantStateChaged");
    }
    // WIFI接続切断時の動作
    private void handleNetState(Intent intent) {
        DebugLog.logEnter("WifiConnectQcService EventNetStateChaged");
        // The NetworkInfo comes from the "networkInfo" extra, and the handler returns early when
        // there is no extra, no WifiManager or no connection info.
        NetworkInfo net = intent.getParcelableExtra("networkInfo");
        if (net == null)
        {
            return;
        }
        if(wifiManager != null) {
            SupplicantState sc;
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();	// 前提：接続情報
            if(wifiInfo == null)
            {
                return;
            }
            sc = wifiInfo.getSupplicantState();
            DebugLog.logDebug("WifiConnectQcService EventNetStateChaged NetState-"+net.getState().toString()+" SupplicantState-"+sc.toString());
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog EventNetStateChaged NetState-"+net.getState().toString()+" SupplicantState-"+sc.toString());
            DebugLog.logDebug("WifiConnectQcService,QualityCheckLog EventNetStateChaged ssid-"+wifiInfo.getSSID());
            qcParam.updateSsid();
            // CONNECTED counts as DHCP done only when the supplicant is also COMPLETED.
            // DISCONNECTED ends the run in whatever phase it is in, including sending the
            // disconnect report from END.
            if(true == net.getState().equals(NetworkInfo.State.CONNECTED)) {						// CONNECTED
                if(sc.equals(SupplicantState.COMPLETED)) {													// DHCP完了
                    qcParam.endDhcp();
                }
            }
            else if(true == net.getState().equals(NetworkInfo.State.DISCONNECTED)) {			// DISCONNECTED
                qcParam.endMode();
            }
            DebugLog.logExit("WifiConnectQcService EventNetStateChaged");
        }
    }

    // SSIDを取得する（前後のダブルクォートは除去）
    private String getSsid(WifiInfo wifiInfo) {
        String ssid = wifiInfo.getSSID();

        if(null == ssid) {
            return null;
        }
        // From API 17 the platform returns UTF-8 SSIDs in double quotes, so the quotes are
        // stripped here to match the target list and scan results. Below API 17 the value is used
        // as is.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            ssid = ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1,ssid.length()-1) : ssid;
        }
        return ssid;
    }
    // アクセスポイント切り替えを受け取るレシーバー
    private class ApSwitchReceiver extends BroadcastReceiver{
        public Handler handler = null;

        public ApSwitchReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each intent is posted to the handler as the message object, so all events are
            // processed one at a time on the handler's thread and not inside onReceive.
            Message message = this.handler.obtainMessage(0, intent);
            this.handler.sendMessage(message);
        }
    }
    // WIFI検出用レシーバーを準備
    private void registerApSwitchReceiver() {
        DebugLog.logEnter("WifiConnectQcService registerBroadcast");
        // The receiver is created once and reused, so onDestroy has a single instance to
        // unregister. A repeated ON unregisters it first, so it is never registered twice.
        if (this.apSwitchReceiver == null) {
            // The no-argument Handler binds to the Looper of the current thread. Here that is the
            // thread running handleSettingAction, which is the main thread when called from
            // onStartCommand.
            this.apSwitchReceiver = new ApSwitchReceiver(new EventHandler());
        } else {
            unregisterReceiver(this.apSwitchReceiver);	// 二重登録しない
        }
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        iFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);// WIFI_STATE_CHANGED
        iFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);// SUPPLICANT_STATE_CHANGED
        iFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);// NETWORK_STATE_CHANGED
        iFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);// SCAN_RESULTS_AVAILABLE
        iFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);// RSSI_CHANGED
        iFilter.addAction(ACTION_AUTH_START);		//L3開始＝認証開始
        iFilter.addAction(ACTION_AUTH_END);		//L3完了＝認証完了
        iFilter.addAction(ACTION_SETTING);			//設定 OFF=動作停止,ON=動作開始（ユーザ有）
        // From API 33 the receiver is not exported; below that it takes only senders holding this
        // app's signature permission. Either way the three custom actions are accepted only from
        // this app. System Wi-Fi broadcasts still arrive.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.apSwitchReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.apSwitchReceiver, iFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        DebugLog.logExit("WifiConnectQcService registerBroadcast");
    }
    /**
     * Replaces the stored identifier with the one in the broadcast before startL3, so that value
     * is used in the report. An invalid identifier leaves the state untouched.
     */
    private void handleAuthStart(String identifier) {
        DebugLog.logEnter("WifiConnectQcService EventAuthStart");
        String mi = makeIdentifier(identifier);
        if(mi != null) {
            qcParam.setMobileIdentifier(mi);
            qcParam.startL3();
        }
        DebugLog.logExit("WifiConnectQcService EventAuthStart");
    }

    private void handleAuthEnd(Intent intent) {
        DebugLog.logEnter("WifiConnectQcService EventAuthEnd");
        // A missing "result" extra defaults to 1, which endL3 maps to the failure code "1".
        int result = intent.getIntExtra("result", 1);
        String identifier = intent.getStringExtra("identifier");
        String mi = makeIdentifier(identifier);
        if(mi != null) {
            qcParam.setMobileIdentifier(mi);
            qcParam.endL3(result);
        }
        DebugLog.logExit("WifiConnectQcService EventAuthEnd");
    }

    // ログ出力（出力なし）
    private static class DebugLog {
        /**
         * Every method has an empty body, so all logging calls in the service have no effect.
         */
        public DebugLog() {}

        public static void logWithContext(Context context, String message) {}

        public static void logExit(String message) {}

        public static void logDebug(String message) {}

        public static void logEnter(String message) {}
    }
}
