/*
 * Calls CustomizeBase.initialize and WifiConnectService.startServiceNoAction from onCreate, then
 * finishes in that same call, so no screen is shown.
 */
package jp.co.galsalia.WifiConnect;

import android.content.ServiceConnection;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// 初期化とサービス起動だけを行い、すぐに終了するActivity
public class DummyActivity extends AppCompatActivity {

	private WifiConnectService connectedService = null;
	private ServiceConnection serviceConnection = null;

	@Override
	public void finish()
	{
		super.finish();
		// 画面遷移アニメーションを無効にする
		overridePendingTransition(0, 0);
	}

	// --- アクティビティオーバーライドメソッド ---

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		CustomizeBase.initialize(this);
		WifiConnectService.startServiceNoAction(this);
		// Finishing inside onCreate goes through the overridden finish, so the transition is
		// replaced by 0, 0.
		finish();
	}

}
