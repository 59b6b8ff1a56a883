/*
 * Quality-check settings screen. The activity shows a fragment that loads R.xml.e. Clicks on
 * "pref_qc_explanation" go to the activity's onPreferenceClick, which shows an explanation dialog.
 * Changes to "pref_qc_setting" go to the shared static listener, which passes the new on or off
 * state to CustomizeBase.notifyConfigChanged. The fragment needs its host activity to implement
 * OnPreferenceClickListener.
 */
package jp.co.galsalia.WifiConnect;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceChangeListener;
import androidx.preference.Preference.OnPreferenceClickListener;

/**
 * 品質チェック設定アクティビティ
 */
public class WifiConnectQC extends MyPreferenceActivity
							implements OnPreferenceClickListener {
	/**
	 * Static, holding no activity reference. The context comes from the changed preference.
	 */
	private static OnPreferenceChangeListener changeListener = new OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String key = preference.getKey();
					/* 品質チェック On/Off判定 */
					if (key.equals("pref_qc_setting")) {
						// Comparing with == works because autoboxed booleans are the cached
						// Boolean.TRUE and Boolean.FALSE instances, so any value other than TRUE
						// counts as off.
						if (newValue == Boolean.TRUE) {
							/* 品質チェックの設定をオンにする */
							CustomizeBase.notifyConfigChanged(preference.getContext(), true);
						} else {
							/* 品質チェックの設定をオフにする */
							CustomizeBase.notifyConfigChanged(preference.getContext(), false);
						}
					}
					
					// Every change is accepted and saved by the framework.
					return true;
		}
	};
	/**
	 * Holds the last explanation dialog so onDestroy can dismiss it. Each click replaces it.
	 */
	private AlertDialog dialog = null;

	static OnPreferenceChangeListener getChangeListener() {
		return changeListener;
	}

	/**
	 * 品質チェックの設定を行うフラグメント
	 */
	public static class WifiConnectQCFragment extends MyPreferenceFragment {
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			super.onCreatePreferences(savedInstanceState, rootKey);
			/* リソースからxmlを読み込む */
			addPreferencesFromResource(R.xml.e);
			// 品質チェックの説明ダイアログ表示のリスナを登録
			findPreference("pref_qc_explanation").setOnPreferenceClickListener(
					(OnPreferenceClickListener)getActivity());
			// Only the quality-check switch notifies CustomizeBase. Other preferences in the XML
			// save without a listener.
			findPreference("pref_qc_setting").setOnPreferenceChangeListener(getChangeListener());
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFragmentClass(WifiConnectQCFragment.class, false);
	}
	
	public void onDestroy() {
		super.onDestroy();
		
		// 通知用ダイアログが残っていれば強制削除
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Every click returns true and is consumed, whatever the key.
		String key = preference.getKey();
		{
			/** 説明ダイアログ表示 */
			if (key.equals("pref_qc_explanation")) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				// アラートダイアログのタイトルを設定します
				alertDialogBuilder.setTitle(CustomizeBase.getStringResource("qc_setting_dialog_title"));
				// アラートダイアログのメッセージを設定します
				alertDialogBuilder.setMessage(CustomizeBase.getStringResource("qc_setting_dialog_explanation"));
				// アラートダイアログのキャンセルが可能かどうかを設定します
				alertDialogBuilder.setCancelable(true);
				// The close button only cancels the dialog. Nothing else happens on close.
				alertDialogBuilder.setNegativeButton(CustomizeBase.getStringResource("qc_setting_dialog_button_close"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// ダイアログをキャンセル
								dialog.cancel();
							}
				});
				// アラートダイアログオブジェクトを作成
				dialog = alertDialogBuilder.create();
				// アラートダイアログ表示
				dialog.show();
			}
		}
		
		return true;
	}
}
