/*
 * Shows an access-point settings screen for entering credentials, stored in the default
 * SharedPreferences. The activity reads the widget id and data string from its intent, then shows
 * the fragment. The fragment loads its XML only when the data string matches R.string.q1, puts one
 * change listener on every leaf preference, and fills summaries and checkbox states from storage.
 * The listener dispatches on the key's prefix. User id, password and name edits switch the SSID's
 * manual/auto checkbox pair on or off depending on whether both user id and password are
 * non-empty, and the manual and roaming checkboxes refuse to turn on while either is empty. The
 * fragment binds to WifiConnectService in onResume and unbinds in onPause, finishing the activity
 * unless it is in multi-window mode.
 */
package jp.co.galsalia.WifiConnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceChangeListener;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import java.io.File;
import java.util.ArrayList;

import jp.co.galsalia.WifiConnect.WLANControl.LoginType;

//===================================================================================

/**
 * アクセスポイント設定アクティビティ
 */
public class WifiConnectPrefAp extends MyPreferenceActivity implements View.OnClickListener {
	// アプリウィジェットからの設定の場合は指定されたウィジェットID
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * onCreate adds the overlay layout and wires its OK button to onClick only when this is true.
     */
    private boolean useOverlayLayout = false;

	//===============================================================================
	//
	// アクセスポイント設定フラグメント
	//
	//===============================================================================
	/**
	 * アクセスポイント設定フラグメント
	 */
	public static class WifiConnectPrefApFragment extends MyPreferenceFragment {
		// 通知用ダイアログ変数
		private AlertDialog alertDialog;

		//-------------------------------------------------------------------------------
		// 変更リスナ
		//-------------------------------------------------------------------------------
		private final OnPreferenceChangeListener preferenceChangeListener = new OnPreferenceChangeListener() {
			// Returning false rejects the change and leaves the stored value as it was. Returning
			// true lets the preference framework save newValue after this method returns, so any
			// read of this preference's own key from pref below still sees the old value.
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// 設定オブジェクト取得
				SharedPreferences pref = WifiConnectApp.getDefaultPrefs();
				// The CustomizeBase helpers below take this key and return the related keys of the
				// same SSID (user id, password, name, manual, auto, SSID flag).
				String key = preference.getKey();
				
				//---------------------------------------------------------------
				// ユーザID
				//---------------------------------------------------------------
				if (key.startsWith(CustomizeBase.getUserIdPrefix())) {
					// For LAWSON_FREE_WIFI the new user id is also encrypted into the password
					// key, so the password read just after is non-empty whenever the id is.
					final String userIdForSsid = newValue.toString();	// 新しいユーザID
					
					// フリーWi-Fi
					if (getLoginType(WifiConnectPrefApFragment.this) == 
						LoginType.LAWSON_FREE_WIFI) {
						// ユーザIDを暗号化してパスワードフィールドに保存
						String encryptedPassword = CryptUtil.encryptWithKey(userIdForSsid, "CRYPT_KEY_PLACEHOLDER");
						// アクセスポイント設定のパスワードフィールドに保存
						pref.edit().putString(CustomizeBase.getPasswordKeyForSsid(key), encryptedPassword)
								   .apply();
					}

					// パスワード読み込み
					String passwordForSsid = pref.getString(CustomizeBase.getPasswordKeyForSsid(key), "");
					
					// Here the user id is the new value and the password comes from storage. For
					// example, new id "abc" with stored password "" takes the else branch and
					// clears both checkboxes.
					if (userIdForSsid.length() > 0 &&
						passwordForSsid.length() > 0) {
						// ユーザIDがまだ保存されていない
						if ((pref.getString(CustomizeBase.getUserIdForSsid(key), "")).length() <= 0) {
							// 自動接続をオンにする
							setCheckBoxPair(key, true);

							// 設定表示を更新
							refreshPreferenceFlags(preference, true, true);
						}

						// チェックボックス状態のみを更新
						refreshPreferencePair(key, true);

						// Auto-connect being turned on clears the SSID's set-SSID flag, as in the
						// auto and manual branches below.
						if (CustomizeBase.hasAutoConnectForSsid(key)) {
							// SSID設定フラグをオフにする
							pref.edit().putBoolean(CustomizeBase.getSetSsidKeyForSsid(key), false)
									   .apply();
						}
					} else {
						// ユーザID OR パスワードがカラ

						// 自動接続をオフにする
						setCheckBoxPair(key, false);
						refreshPreferencePair(key, false);
					}
					
					// The user id is shown as typed.
					preference.setSummary(newValue.toString());
				//---------------------------------------------------------------
				// パスワード
				//---------------------------------------------------------------
				} else if (key.startsWith(CustomizeBase.getPasswordPrefix())) {
					// ユーザID、パスワード読み込み
					String userIdForSsid = pref.getString(CustomizeBase.getUserIdForSsid(key), "");
					// Mirrors the user id branch: the new password is checked against the stored
					// user id, and the inner test looks at the old stored password to detect a
					// first entry.
					String passwordForSsid = newValue.toString();	// 新しいパスワード
					
					// Example: stored id "abc" with new password "" takes the else branch and
					// unchecks manual and auto.
					if (userIdForSsid.length() > 0 &&
						passwordForSsid.length() > 0) {
						// パスワードがまだ設定されていない
						if ((pref.getString(CustomizeBase.getPasswordKeyForSsid(key), "")).length() <= 0) {
							// 自動接続をオンにする
							setCheckBoxPair(key, true);

							// 設定表示を更新
							refreshPreferenceFlags(preference, true, true);
						}

						// チェックボックス状態のみを更新
						refreshPreferencePair(key, true);

						if (CustomizeBase.hasAutoConnectForSsid(key)) {
							// SSID設定フラグをオフにする
							pref.edit().putBoolean(CustomizeBase.getSetSsidKeyForSsid(key), false)
									   .apply();
						}
					} else {
						// ユーザID OR パスワードがカラ

						// 自動接続をオフにする
						setCheckBoxPair(key, false);
						refreshPreferencePair(key, false);
					}
					
					// 新しいパスワード
					String newPassword = newValue.toString();
					// 長さが０のときは空を表示
					if (newPassword.length() > 0) {
						// The password itself is never shown; any non-empty value appears as a
						// mask.
						preference.setSummary("***");
					} else {
						preference.setSummary("");
					}
				//---------------------------------------------------------------
				//  ユーザ名
				//---------------------------------------------------------------
				} else if (key.startsWith(CustomizeBase.getNamePrefix())) {
					// 新しいユーザ名
					final String userNameForSsid = newValue.toString();
					// フリーWi-Fi
					if (getLoginType(WifiConnectPrefApFragment.this) == LoginType.FREE_WIFI) {
						// ユーザ名を暗号化してパスワードフィールドに保存
						String encryptedPassword = CryptUtil.encryptWithKey(userNameForSsid, "CRYPT_KEY_PLACEHOLDER");
						// アクセスポイント設定のパスワードフィールドに保存
						pref.edit().putString(CustomizeBase.getPasswordKeyForSsid(key), encryptedPassword)
								   .apply();
					}
					// パスワードフィールド名を取得
					String passwordKey = CustomizeBase.getPasswordKeyForSsid(key);

					// ユーザID、パスワード読み込み
					String userIdForSsid = pref.getString(CustomizeBase.getUserIdForSsid(key), "");
					// Unlike the two branches above, neither value comes from newValue. Both are
					// read from storage, and the password may have just been written by the
					// FREE_WIFI step.
					String passwordForSsid = pref.getString(passwordKey, "");
					
					// The inner test checks whether the stored name was empty before this edit, so
					// the pair is switched on only the first time a name is entered.
					if (userIdForSsid.length() > 0 &&
						passwordForSsid.length() > 0) {
						// ユーザ名がまだ設定されていない
						if ((pref.getString(CustomizeBase.getNameKeyForSsid(key), "")).length() <= 0) {
							// 自動接続をオンにする
							setCheckBoxPair(key, true);

							// 設定表示を更新
							refreshPreferenceFlags(preference, true, true);
						}

						// チェックボックス状態のみを更新
						refreshPreferencePair(key, true);

						if (CustomizeBase.hasAutoConnectForSsid(key)) {
							// SSID設定フラグをオフにする
							pref.edit().putBoolean(CustomizeBase.getSetSsidKeyForSsid(key), false)
									   .apply();
						}
					} else {
						// ユーザID OR パスワードがカラ

						// 自動接続をオフにする
						setCheckBoxPair(key, false);
						refreshPreferencePair(key, false);
					}
					
					// The name is shown as typed.
					preference.setSummary(newValue.toString());
				//---------------------------------------------------------------
				// 手動接続
				//---------------------------------------------------------------
				} else if (key.startsWith(CustomizeBase.getManualPrefix())) {
					// ON → OFFのときは何もしない
					if (newValue == Boolean.TRUE) {
						/* バリデーションチェック */
						if (!validateCredentialsFor(WifiConnectPrefApFragment.this, pref, key)) {
							// なにもせずに復帰
							return false;
						}
					
						// Comparing with == works because autoboxed booleans are the cached
						// Boolean.TRUE and Boolean.FALSE instances.
						if (CustomizeBase.hasAutoConnectForSsid(key) &&
							newValue == Boolean.TRUE) {
							// SSID設定フラグをオフにする
							pref.edit().putBoolean(CustomizeBase.getSetSsidKeyForSsid(key), false)
									   .apply();
						}
					}
				//---------------------------------------------------------------
				// 自動接続
				//---------------------------------------------------------------
				} else if (key.startsWith(CustomizeBase.getAutoPrefix())) {
					// もし自動接続がオンになったなら、SSID設定フラグをオフにする
					if (CustomizeBase.hasAutoConnectForSsid(key) &&
						newValue == Boolean.TRUE) {
						// Clearing the flag happens only when switching on. Switching auto off
						// changes nothing else here.
						pref.edit().putBoolean(CustomizeBase.getSetSsidKeyForSsid(key), false)
								   .apply();
					}
				} else if (key.startsWith(CustomizeBase.getNoUseWepPrefix())) {
					// 何もしない
				//---------------------------------------------------------------
				// オンのときはバリデーションチェックを行う
				//---------------------------------------------------------------
				} else if (key.startsWith(CustomizeBase.getRoamingPrefix())) {
					// Roaming can be switched on only when both credentials are stored.
					// validateCredentials shows the reason and the false return keeps the box
					// unchecked.
					if (newValue == Boolean.TRUE) {
						/* バリデーションチェック */
						if (!validateCredentialsFor(WifiConnectPrefApFragment.this, pref, key)) {
							// なにもせずに復帰
							return false;
						}
					}
                    // Both on and off reach this line, after validation has passed.
                    updatePreferenceCheckedFor(WifiConnectPrefApFragment.this, preference, newValue == Boolean.TRUE);
				}
				
				//----------------------------------------------------------------
				//
				// 手動接続がオフになったらチェックボックスペアもオフにする
				//
				//----------------------------------------------------------------
				if (key.startsWith(CustomizeBase.getManualPrefix()) && newValue == Boolean.FALSE) {
					// Turning manual off also unchecks auto, both in storage and on screen.
					setCheckBoxPair(key, false);
				}

				//---------------------------------------------------------------
				// 共通設定
				//---------------------------------------------------------------
				if (key.equals(CustomizeBase.getGeneralNotifyKey()) && newValue != null) {
					// The null test above guards this unboxing cast.
					boolean enabled = (Boolean)newValue;	// 新しい設定値
					
					// Stores the value at once, before the framework's own save after the true
					// return.
					SharedPreferences.Editor editor = preference.getSharedPreferences().edit();
					editor.putBoolean(key, enabled);
					editor.apply();
					
					// service is null until the bind in onResume completes and again after
					// onPause, so the notification is left alone then.
					if (getService(WifiConnectPrefApFragment.this) != null) {
						// 常駐通知の状態変化
						getService(WifiConnectPrefApFragment.this).updateNotification(enabled);
					}
				}
				
				// Every path not rejected by validation accepts the new value.
				return true;
			}
		};

		/**
		 * Set when a MyRingtonePreference is clicked. While it is set, onPause keeps the service
		 * bound and the activity open during the picker, and onStop clears it.
		 */
		private boolean ringtonePending = false;
		/**
		 * Set by clicks on "security" or "priority_setting". onPause then returns early, and the
		 * next onResume rereads all summaries.
		 */
		private boolean needsRefresh = false;
		// ログイン種類
		private LoginType loginType = null;
		// アプリのインタフェース
		private WifiConnectService service = null;
		/**
		 * Non-null from a successful bind in onResume until onPause.
		 */
		private ServiceConnection serviceConnection = null;
		private HttpGet httpGet = null;
		private ProgressDialog progressDialog = null;
		private File tempFile = null;

		//-------------------------------------------------------------------------------
		//
		// HttpGetコールバックハンドラ
		//
		//-------------------------------------------------------------------------------
		private final HttpGet.CallbackHandler callbackHandler = new HttpGet.CallbackHandler() {
			@Override
			public void onResult(WLANControl.WLANControlParam param) {
			}
		};

		//-------------------------------------------------------------------------------
		/**
		 * グループからPreferenceへタイトルを設定する
		 */
		private void formatTitleWithGroup(PreferenceGroup group, Preference preference) {
			// Replaces a format specifier in the preference's title and summaries with the parent
			// group's title. For example, a title "Connect to %s" in group "wi2" becomes "Connect
			// to wi2". A missing group or group title leaves everything unchanged.
			if (group == null) {
				return;
			}
			
			// グループのタイトル文字列を取得 (SSID名)
			CharSequence titleOfGroup = group.getTitle();
			if (titleOfGroup == null) {
				// タイトルがないのなら何もしない
				return;
			}
			// 文字列に変換
			String titleString = titleOfGroup.toString();
			
			{
				//
				// タイトルに書式が含まれているかをチェック
				//
				CharSequence oldTitle = preference.getTitle();
				// Once formatted, the text normally holds no '%' any more, so later refreshes
				// leave it alone.
				if (containsFormatSpecifier(oldTitle)) {
					// タイトルを再設定
					preference.setTitle(String.format(oldTitle.toString(), titleString));
				}
			}
			
			// Exact class match: subclasses of CheckBoxPreference get only the title and plain
			// summary formatted.
			if (preference.getClass().equals(CheckBoxPreference.class)) {
				CheckBoxPreference checkBox = (CheckBoxPreference)preference;

				// 書式が含まれているかチェック
				CharSequence summaryOn = checkBox.getSummaryOn();
				CharSequence summaryOff = checkBox.getSummaryOff();
                
                if (containsFormatSpecifier(summaryOn)) {
                    checkBox.setSummaryOn(String.format(summaryOn.toString(), titleString));
                }
                if (containsFormatSpecifier(summaryOff)) {
                    checkBox.setSummaryOff(String.format(summaryOff.toString(), titleString));
                }
			}
			
			{
				// The plain summary is handled for every preference type, including checkboxes.
				CharSequence summary = preference.getSummary();
				if (containsFormatSpecifier(summary)) {
					// 設定
					preference.setSummary(String.format(summary.toString(), titleString));
				}
			}
		}
		
		/**
		 * チェックボックス状態の読み込み
		 */
		private void loadCheckBoxState(Preference preference, String prefKey) {
			// A key absent from storage reads as unchecked. The cast requires a
			// CheckBoxPreference, and the null check covers only a null preference.
			SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
			// チェックボックス状態の読み込み
			boolean checked = prefs.getBoolean(prefKey, false);
			// チェックボックス設定
			TwoStatePreference	checkBox = (CheckBoxPreference)preference;
			if (checkBox != null) {
				checkBox.setChecked(checked);
			}
		}

	    //-------------------------------------------------------------------------------
		/**
		 * チェックボックスペアの設定
		 */
		private void setCheckBoxPair(String key, boolean checked) {
			// 設定読み込み
			SharedPreferences pref = WifiConnectApp.getDefaultPrefs();
			// Writes the manual and auto keys for the same SSID with one value, then mirrors it
			// onto the on-screen checkboxes.
			final PreferenceManager	prefManager = getPreferenceManager();
			// 手動接続のキーを作成
			String prefKeyManual = CustomizeBase.getManualKeyForSsid(key);
			// 自動接続のキーを作成
			String prefKeyAuto = CustomizeBase.getAutoKeyForSsid(key);

			//
			// 設定更新
			//
			// 手動接続
			pref.edit().putBoolean(prefKeyManual, checked)
					   .apply();
			// 自動接続
			pref.edit().putBoolean(prefKeyAuto, checked)
					   .apply();

			// 手動接続
			TwoStatePreference	checkBox = (CheckBoxPreference)prefManager.findPreference(prefKeyManual);
			// The manual checkbox may be missing from the current screen, and only storage is
			// changed then.
			if (checkBox != null) {
				checkBox.setChecked(checked);
			}
			
			// 自動接続
			((CheckBoxPreference)prefManager.findPreference(prefKeyAuto)).setChecked(checked);
		}
		
		/**
		 *
		 * チェックボックスを直接設定する
		 *
		 */
		private void setLoginTypeChecked(LoginType loginType, boolean checked) {
			// 設定読み込み
			SharedPreferences pref = WifiConnectApp.getDefaultPrefs();
			// Sets the copy-settings flag for loginType, in storage and on screen together.
			final PreferenceManager	prefManager = getPreferenceManager();
			// 共通設定のキーを作成
			String prefKeyCopySettings = CustomizeBase.getCopySettingsKey(loginType);

			// When the checkbox isn't on the current screen, storage is left unchanged as well.
			TwoStatePreference	checkBox = (CheckBoxPreference)prefManager.findPreference(prefKeyCopySettings);
			if (checkBox != null) {
				pref.edit().putBoolean(prefKeyCopySettings, checked)
						   .apply();
				checkBox.setChecked(checked);
			}
		}
		
		//-------------------------------------------------------------------------------
		/**
		 * チェックボックスを直接設定する
		 */
		private void updatePreferenceChecked(Preference preference, boolean checked) {
			refreshPreferenceFlags(preference, checked, false);
		}
		
		private void refreshPreferenceFlags(Preference preference, boolean checked, boolean flags) {
			return;
		}
		
		/**
		 * These static methods forward to the fragment's private members, so the anonymous
		 * listeners and WifiConnectPrefApLoginTypeClickListener can reach fragment state.
		 */
		static LoginType getLoginType(WifiConnectPrefApFragment fragment) {
			return fragment.loginType;
		}
		
		static WifiConnectService getService(WifiConnectPrefApFragment fragment) {
			return fragment.service;
		}
		
		static void setService(WifiConnectPrefApFragment fragment, WifiConnectService wifiConnectService) {
			fragment.service = wifiConnectService;
		}
		
		static boolean validateCredentialsFor(WifiConnectPrefApFragment fragment, SharedPreferences pref, String key) {
			return fragment.validateCredentials(pref, key);
		}

        static void refreshPreferencePairFor(WifiConnectPrefApFragment fragment, String key, boolean checked) {
            fragment.refreshPreferencePair(key, checked);
        }

        static void updateCheckBoxPair(WifiConnectPrefApFragment fragment, String prefKeyBase, boolean checked) {
            fragment.setCheckBoxPair(prefKeyBase, checked);
        }

        static void setLoginTypeCheckedFor(WifiConnectPrefApFragment fragment, LoginType loginType, boolean checked) {
            fragment.setLoginTypeChecked(loginType, checked);
        }

        static void updatePreferenceCheckedFor(WifiConnectPrefApFragment fragment,
                                       Preference preference, boolean checked) {
            fragment.updatePreferenceChecked(preference, checked);
        }

        static void refreshPreferenceFlagsFor(WifiConnectPrefApFragment fragment,
                                      Preference preference, boolean checked, boolean usePendingFlag) {
            fragment.refreshPreferenceFlags(preference, checked, usePendingFlag);
        }

        /**
		 * バリデーションチェック
		 */
		private boolean validateCredentials(SharedPreferences pref, String key) {
			// Both values come from storage, so the check sees what was saved before the current
			// click.
			String userIdForSsid = pref.getString(CustomizeBase.getUserIdForSsid(key), "");
			String passwordForSsid = pref.getString(CustomizeBase.getPasswordKeyForSsid(key), "");

			getString(R.string.D);
			final String CLICK_USER_ID = getString(R.string.A0);
			final String CLICK_NAME = getString(R.string.F);

			String message = null;

	        // Builds the message from which fields are empty. Both empty gives j1 with the name
	        // and user id labels. An empty user id gives k1 with the name label. An empty password
	        // gives k1 with the user id label. With both fields present, message stays null.
	        if (userIdForSsid.length() <= 0) {
	        	if (passwordForSsid.length() <= 0) {
	        		message = getString(R.string.j1, CLICK_NAME, CLICK_USER_ID);
	        	} else {
	        		message = getString(R.string.k1, CLICK_NAME);
	        	}
	        } else {
	        	if (passwordForSsid.length() <= 0) {
	        		message = getString(R.string.k1, CLICK_USER_ID);
	        	}
	        }

			// A missing field shows a modal dialog and returns false, so the caller rejects the
			// checkbox change.
			if (message != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setIcon(R.drawable.h); 
				builder.setTitle(R.string.n); 
				builder.setMessage(message);

				builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// なにもせずにクローズ
						}
					});

				// The dialog can close only through its OK button.
				builder.setCancelable(false);
				// Kept so onDestroy can dismiss a dialog still showing.
				alertDialog = builder.show();
				
				return false;
			}
			
			return true;
		}

		private void resetPendingState() {
			return;
		}

		/**
		 * 手動接続・自動接続のPreferenceを取得する
		 */
		private void refreshPreferencePair(String key, boolean checked) {
			final PreferenceManager	prefManager = getPreferenceManager();
			prefManager.findPreference(CustomizeBase.getManualKeyForSsid(key));
			prefManager.findPreference(CustomizeBase.getAutoKeyForSsid(key));
		}

		/**
		 * 書式指定子(%)が含まれているか
		 */
		private boolean containsFormatSpecifier(CharSequence text) {
			// Any '%' counts as a specifier. null gives false.
			return text != null && text.toString().contains("%");
		}
		
		/**
		 * The early returns keep the binding and the activity alive while the ringtone picker or a
		 * refresh-marked screen is in front. In every other case this method drops the binding and
		 * normally ends the activity.
		 */
		public void onPause() {
			super.onPause();
			
			// Ringtone編集中の場合は強制的に呼び出しを無視
			if (ringtonePending) {
				return;
			}
			
			if (needsRefresh) {
				return;
			}

			if (serviceConnection == null) {
				Intent i = new Intent(getActivity(), WifiConnectService.class);
	        	if (!stopActivityService(i)) {
					DebugLog.error(this, "onResume(),bindService fail");
					serviceConnection = null;
				}
			}
			
			if (serviceConnection != null) {
				// Calls resetFlags on the service before the reference is dropped. The unbind
				// follows.
				if (service != null) {
		        	service.resetFlags();
		        	service = null;
	        	}
				unbindActivityService(serviceConnection);
			}
			// Cleared so that onResume makes a fresh binding.
			serviceConnection = null;

			// 保留中の設定変更要求があればクリアする
			resetPendingState();

			// In multi-window mode the screen stays visible after losing focus, so the activity is
			// kept.
			if (!isInMultiWindow()) {
				// アクティビティ終了
				finishActivity();
			}
		}
		
		public boolean onPreferenceTreeClick(Preference preference) {
			// Each click first clears both pending flags, then sets the one that matches this
			// preference, so only the most recent click decides how onPause behaves.
			boolean handled = super.onPreferenceTreeClick(preference);
			
			ringtonePending = false;
			needsRefresh = false;
			
			if (preference == null) {
				return false;
			}
			
			String key = preference.getKey();
			if (key == null) {
				return false;
			}

			if (preference.getClass().equals(MyRingtonePreference.class)) {
				// Ringtone編集中
				ringtonePending = true;
			}
			
			// key is already known to be non-null at this point.
			if (preference.getKey().equals("security")) {
				needsRefresh = true;
			}
			
			// On API 26 and later, "notify_" keys open the system notification settings instead of
			// an in-app editor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				&& key.startsWith("notify_")) {
				ArrayList<LoginType> loginTypes = CustomizeBase.collectLoginTypes();
				int size = loginTypes.size();
				boolean channelOpened = false;
				for (int i = 0; i < size; i++) {
					LoginType loginType = loginTypes.get(i);
					// ログイン種類に対応するプロバイダ情報を取得
					CustomizeBase.PROVIDER provider = CustomizeBase.findProvider(loginType);
					// プロバイダ情報が取得できなかったら次へ
					if (provider == null) {
						continue;
					}

					// The first provider whose providerKey ends the key wins. For example,
					// "notify_abc" opens the channel of the login type whose providerKey is "abc".
					if (key.endsWith(provider.providerKey)) {
						// ログイン種類からNotificationChannelのIDを取得
						String channelId = CustomizeBase.getNotifyChannelId(loginType);
						// 取得したIDで通知チャネルの設定画面を開く
						CustomizeBase.openNotificationSettings(getActivity(), channelId);
						channelOpened = true;
						break;
					}
				}

				// No provider matched the key's suffix, so the app-wide notification settings open
				// instead.
				if (!channelOpened) {
					// notify_の後にIDの識別子が続いてない場合
					// 通知の設定画面を開く
					CustomizeBase.openNotificationSettings(getActivity(), null);
				}

				// The click is consumed, whatever super returned.
				return true;
			}
			
			if (preference.getKey().equals("priority_setting")) {
				needsRefresh = true;
			}
			
			return handled;
		}
		
		public void onResume() {
			super.onResume();
			
			// Coming back from a screen marked by onPreferenceTreeClick, every summary and
			// checkbox is reread because that screen may have changed stored values.
			if (needsRefresh) {
				resetPendingState();
				
				PreferenceScreen root = getPreferenceScreen();
				if (root != null) {
					updateSummariesRecursively(root);
				}
			}
			ringtonePending = false;
			needsRefresh = false;
			
			if (serviceConnection == null) {
				// 接続オブジェクト生成
				serviceConnection =  new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder service ) {
						setService( WifiConnectPrefApFragment.this, ( ( WifiConnectService.MyBinder )service ).getService() );
					}
					@Override
					public void onServiceDisconnected(ComponentName name) {
						setService( WifiConnectPrefApFragment.this, null );
					}
				};
				// アプリケーション使用開始
				Intent i = new Intent(getActivity(), WifiConnectService.class);
				// ServiceConnection毎にintentを一意にする
				i.setData(Uri.parse("content://" + getClass().getName() + System.currentTimeMillis()));
				// On failure the connection is dropped, so the next onResume tries again.
				if (!bindActivityService(i, serviceConnection, 0)) {
					DebugLog.error(this, "onResume(),bindService fail");
					serviceConnection = null;
				}
			}
		}
		
		private boolean isInMultiWindow() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// isInMultiWindowMode exists only from API 24, and older releases count as not in
				// multi-window.
				return getActivity().isInMultiWindowMode();
			}
			return false;
		}
		
		private void setChangeListenerRecursively(PreferenceGroup group, OnPreferenceChangeListener l) {
			// Only leaf preferences get the listener. Groups are only recursed into.
			for (int i = 0, n = group.getPreferenceCount(); i < n; i++) {
				Preference preference = group.getPreference(i);
				
				if (preference instanceof PreferenceGroup) {
					// 再帰的に設定
					setChangeListenerRecursively((PreferenceGroup)preference, l);
				} else {
					preference.setOnPreferenceChangeListener(l);
				}
			}
		}
		
		//---------------------------------------------------------------------------
		// 各設定のサマリ部を設定値に更新する
		//---------------------------------------------------------------------------
		private void updateSummariesRecursively(PreferenceGroup group) {
			// Reads each keyed preference's stored state back into its summary, text or checkbox.
			// A group is recursed into first and then checked against the prefixes like any other
			// preference.
			SharedPreferences pref = WifiConnectApp.getDefaultPrefs();
			
			for (int i = 0, n = group.getPreferenceCount(); i < n; i++) {
				Preference preference = group.getPreference(i);
				
				if (preference instanceof PreferenceGroup) {
					updateSummariesRecursively((PreferenceGroup)preference);
				}
				
				String key = preference.getKey();
				if (key == null) {
					continue;
				}
				
				// ユーザID
				if (key.startsWith(CustomizeBase.getUserIdPrefix())) {
					// User id preferences have to be MyEditTextPreference for this cast. The text
					// is set even when it is empty, which clears the summary.
					String value = pref.getString(key, "");
					preference.setSummary(value);
					
					MyEditTextPreference editText = (MyEditTextPreference)preference;
		            editText.setText(value);
				// パスワード
				} else if (key.startsWith(CustomizeBase.getPasswordPrefix())) {
					String value = pref.getString(key, "");
					
					// 値が無い場合は更新しない
					if (value.length() == 0) {
						continue;
					}
					
					if (value.length() > 0) {
						preference.setSummary("***");
						
						MyEditTextPreference editText = (MyEditTextPreference)preference;
			            editText.setText(value);
					}
				}
				
				// ユーザ名
				if (key.startsWith(CustomizeBase.getNamePrefix())) {
					String value = pref.getString(key, "");
					if (value.length() != 0) {
						preference.setSummary(value);
						
						EditTextPreference editText = (EditTextPreference)preference;
			            editText.setText(value);
					}
				// 手動接続
				} else if (key.startsWith(CustomizeBase.getManualPrefix())) {
					String userId = pref.getString(CustomizeBase.getUserIdForSsid(key), "");
					String password = pref.getString(CustomizeBase.getPasswordKeyForSsid(key), "");
					if (userId.length() > 0) {
						password.length();
					}

					// チェックボックスのタイトル部設定
					formatTitleWithGroup(group, preference);
					// チェックボックス表示部設定
					loadCheckBoxState(preference, key);
				// 自動接続
				} else if (key.startsWith(CustomizeBase.getAutoPrefix())) {
					String userId = pref.getString(CustomizeBase.getUserIdForSsid(key), "");
					String password = pref.getString(CustomizeBase.getPasswordKeyForSsid(key), "");
					if (userId.length() > 0) {
						password.length();
					}

					// チェックボックスのタイトル部設定
					formatTitleWithGroup(group, preference);
					// チェックボックス表示部設定
					loadCheckBoxState(preference, key);
				}
			}
		}
		
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			// 親を呼ぶ
			super.onCreatePreferences(savedInstanceState, rootKey);
			
			ringtonePending = false;
			needsRefresh = false;

			// The fragment rechecks the activity's data string because it can be created after the
			// activity's own check.
			Intent intent = getActivityIntent();
			// データストリングを取得
			String prefactivityName = intent.getDataString();
			// データがなければアクティビティを終了
			if (prefactivityName == null) {
				DebugLog.error(this, "onCreatePreferences(),Invalid Parameter!!");
				finishActivity();
				return;
			}
			
			// An empty or unrecognized string loads no XML. If that leaves no screen, the check
			// below finishes the activity.
			if (prefactivityName.length() > 0) {
				// XMLの内容を設定
				if (prefactivityName.equals(getString(R.string.q1))) {
					addPreferencesFromResourceName("prefap_wi2");
				} else {
					DebugLog.error(this, "unknown prefap=" + prefactivityName);
				}
			}

			//
			// 変更リスナを更新
			//
			PreferenceScreen root = getPreferenceScreen();
			if (root == null) {
				DebugLog.error(this, "onCreatePreferences(),getPreferenceScreen==null!!");
				finishActivity();
				return;
			}

			// 設定リスナをセット
			setChangeListenerRecursively(root, preferenceChangeListener);
			// サマリの表示を更新
			updateSummariesRecursively(root);
		}
		
		@Override
		public void onStop() {
			super.onStop();
			
			// The ringtone picker has closed without passing through the onPause path, so its
			// pending state is reset here.
			if (ringtonePending) {
				// Ringtone編集中状態をリセットする
				ringtonePending = false;
				// 保留中の設定変更要求をクリアする
				resetPendingState();
			}
		}

		public void onDestroy() {
			super.onDestroy();
			
			ringtonePending = false;
			needsRefresh = false;
			
			// 通知用ダイアログが残っていれば強制削除
			if (alertDialog != null) {
				// Dismisses the validation dialog if one is still showing.
				alertDialog.dismiss();
			}
		}
	}
	
	//===============================================================================
	//
	// アクティビティクラス
	//
	//===============================================================================
	//---------------------------------------------------------------------------
	// 結果をセットしアプリウィジェット設定にも通知する
	//---------------------------------------------------------------------------
	private void setResultAndNotifyWidget(int status) {
		// The result always carries the widget id, which is INVALID_APPWIDGET_ID when the intent
		// had none. Only RESULT_OK also broadcasts an APPWIDGET_UPDATE to WifiConnectWidget.
		Intent resultIntent = new Intent();
		resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(status, resultIntent);

		if (status == Activity.RESULT_OK) {
			// アプリウィジェットを更新
			Intent intent = new Intent(this, WifiConnectWidget.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			sendBroadcast(intent);
		}
	}
	
	//---------------------------------------------------------------------------
	@SuppressLint("StringFormatMatches")
	@Override
	public void onClick(View v) {
		// デフォルトプリファレンス取得
        SharedPreferences pref = WifiConnectApp.getDefaultPrefs();
        // Marks setup as done and records the installed version name in one editor.
        SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean("Inited", true);
                
        PackageInfo packageInfo = null;
        String versionName = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionName stays null if the package lookup throws, and null is then stored.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		editor.putString("config_version", versionName);

		editor.apply();

		// アプリウィジェットへの通知
		setResultAndNotifyWidget(Activity.RESULT_OK);
		// アクティビティ終了
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // CustomizeBase is initialized before the fragment is shown because the fragment's
        // callbacks call its helpers.
        CustomizeBase.initialize(this);

        // アプリウィジェットIDを取得
		appWidgetId = this.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // データストリングを取得
		String prefactivityName = this.getIntent().getDataString();
		// A missing data string ends the activity before any layout is added.
		if (prefactivityName == null) {
			DebugLog.error(this, "onCreate(),Invalid Parameter!!");
			finish();
			return;
		}

		if (useOverlayLayout) {
            View contentView = View.inflate(this, R.layout.f, null);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            addContentView(contentView, params);

            Button okButton = contentView.findViewById(R.id.n);
            okButton.setOnClickListener(this);
        }

        // データがあれば
		if (!TextUtils.isEmpty(prefactivityName)) {
			showFragmentClass(WifiConnectPrefApFragment.class, false);
		}
	}
}
