/*
 * Dialog button listener that, for any button, marks the copy-settings checkbox of its loginType
 * as checked through the fragment's static helper. Both fields are set by the creator before the
 * dialog is shown.
 */
package jp.co.galsalia.WifiConnect;

import android.content.DialogInterface;

//===============================================================================
//
// カスタム・クリック・リスナ
//
//===============================================================================
//---------------------------------------------------------------------------
class WifiConnectPrefApLoginTypeClickListener implements android.content.DialogInterface.OnClickListener {
	/**
	 * Null by default. onClick uses both fields, so a null fragment makes the call fail.
	 */
	WLANControl.LoginType loginType = null;
	WifiConnectPrefAp.WifiConnectPrefApFragment fragment = null;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// チェックボックスを直接設定する
		WifiConnectPrefAp.WifiConnectPrefApFragment.setLoginTypeCheckedFor(fragment, loginType, true);
	}
}
