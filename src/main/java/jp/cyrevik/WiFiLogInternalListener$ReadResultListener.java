package jp.cyrevik;

/**
 * 読み込み結果通知<br>
 */
public interface WiFiLogInternalListener$ReadResultListener {
    /**
     * ログ読み込み通知<br>
     * @param result 結果<br>
     * 0: 成功<br>
     * -99：失敗<br>
     * -3：タスクキャンセル
     * @param info ログ出力インスタンス(失敗時はnullで返す)
     */
    void onReadResult(int result, WiFiLogReadLogs info);
}
