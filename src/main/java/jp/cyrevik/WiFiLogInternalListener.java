package jp.cyrevik;

import java.util.List;

/**
 * ライブラリ内部の結果通知リスナー<br>
 */
public interface WiFiLogInternalListener {
    /**
     * 削除結果通知<br>
     */
    interface DeleteResultListener {
        /**
         * 削除結果通知<br>
         * @param result 結果<br>
         * 0：成功<br>
         * -99：失敗<br>
         * -3：タスクキャンセル
         * @param deletedLogIDList 削除済みID<br>
         * 対象データの削除に失敗した場合はnullで返す
         */
        void onDeleteResult(int result, List<String> deletedLogIDList);
    }

    /**
     * 読み込み結果通知<br>
     */
    interface ReadResultListener {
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

    /**
    * 要求結果通知．<br>
    */
    interface WifiLogManagerResultListener {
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
}
