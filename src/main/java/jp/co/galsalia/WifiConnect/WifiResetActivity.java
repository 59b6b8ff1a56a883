/*
 * Shows one confirmation dialog for the login type passed in the serializable extra "type", then
 * sends the user to the system Wi-Fi settings. Only the BBMOBILE and UQ types have message text. A
 * missing type or any other value finishes the activity before a dialog appears. Pressing OK opens
 * the settings screen and finishes this activity.
 */
package jp.co.galsalia.WifiConnect;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class WifiResetActivity extends AppCompatActivity {
	private ProgressDialog progressDialog = null;
	private WifiControl wifiControl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CustomizeBase.initialize(this);

		setContentView(R.layout.activity_wifi_reset);

		Intent newIntent = getIntent();
		// getSerializableExtra returns null when the extra is absent, and that case finishes at
		// once.
		WLANControl.LoginType loginType = (WLANControl.LoginType) newIntent.getSerializableExtra("type");
		if (loginType == null) {
			finish();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(CustomizeBase.getStringResource("app_name"));
		builder.setIcon(R.drawable.dialog_icon);

		String text = "";
		if (loginType == WLANControl.LoginType.BBMOBILE) {
			text = CustomizeBase.getStringResource("alert_bbmobile_del_text");
		} else if (loginType == WLANControl.LoginType.UQ) {
			text = CustomizeBase.getStringResource("alert_uq_del_text");
		} else {
			finish();
			return;
		}

		builder.setMessage(text);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
				// setFlags replaces any earlier flags; NO_HISTORY keeps the settings screen off
				// the back stack once the user leaves it.
				i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);	
				startActivity(i);

				WifiResetActivity.this.finish();
			}
		});
		builder.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
