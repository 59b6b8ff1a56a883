package jp.cyrevik;

/**
* 要求結果通知．<br>
*/
public interface WiFiLogInternalListener$WifiLogManagerResultListener {
    /**
     * 要求処理結果を通知する。<br>
     * @param reqResult リクエスト受付OK/NG
     * @param requestId リクエストID
     */
    void onLogResult(boolean reqResult, int requestId);
    /**
     * WiFiログ送信要求結果通知<br>
     * @param reqResult リクエスト受付OK/NG
     */
    void onSendResult(boolean reqResult);
}
