package jp.cyrevik;

import java.util.List;

/**
 * 削除結果通知<br>
 */
public interface WiFiLogInternalListener$DeleteResultListener {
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
