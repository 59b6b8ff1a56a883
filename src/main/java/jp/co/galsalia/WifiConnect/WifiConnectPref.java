/*
 * Hosts the settings screen for a home-screen Wi-Fi widget and walks the user through a first-run
 * chain of dialogs before the background service may run. The order is location permission
 * (request code 1000), then background location, then the overlay permission (overlayRequestCode,
 * via the system settings screen), then notification permission (request code 2000), then the
 * initial setup dialog; each step's OK button or result callback starts the next one. The "Inited"
 * preference, set by the OK button or onClick, decides whether onCreate just starts the service
 * and finishes or stays open. The activity's result intent always carries the widget id, and a
 * RESULT_OK result also broadcasts a widget update. The nested fragment builds the preference
 * screen, binds to WifiConnectService and listens for Wi-Fi state changes to keep the preference
 * summaries current.
 */
package jp.co.galsalia.WifiConnect;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

/**
 * Acts as the click listener for a view-based OK action (see onClick) and as a dialog dismiss
 * listener whose callback does nothing.
 */
public class WifiConnectPref extends MyPreferenceActivity
	implements View.OnClickListener, DialogInterface.OnDismissListener
{
	/**
	 * Starts invalid and is replaced in onCreate from the launching intent's EXTRA_APPWIDGET_ID;
	 * it is sent back in the result intent, handed to the service and copied into the fragment's
	 * preference intents.
	 */
	private int							widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * True when the launching intent has no action or the CONFIG action; when false and setup is
	 * already done, onCreate finishes at once instead of showing the screen.
	 */
	private boolean						configMode = false;
	/**
	 * Request code for the overlay permission settings screen; onActivityResult matches on it to
	 * continue the setup chain.
	 */
	private final int					overlayRequestCode = 2;
	/**
	 * Holds the most recent AppCompat dialog so onActivityResult and onDestroy can dismiss it; the
	 * android.app dialogs built by the exit, setup-permission (API 30+) and location helpers are
	 * not stored here.
	 */
	private AlertDialog 				dialog	   = null;
	private VLCheck						loginCheck = null;

	/**
	 * Static accessor used by the nested fragment and by anonymous callbacks to reach the private
	 * widget id.
	 */
	static int getAppWidgetId( WifiConnectPref p ) {
		return p.widgetId;
	}

	// MARK: - Prefererence Utility methods

	private void setResultAndUpdateWidget( int result ) {
		// The widget id is put into the result for both outcomes, since the widget host reads
		// EXTRA_APPWIDGET_ID from a configuration activity's result.
		Intent intentResult = new Intent();
		intentResult.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
		setResult( result, intentResult );

		// Only a successful result sends an explicit ACTION_APPWIDGET_UPDATE to WifiConnectWidget,
		// so the widget redraws with the new settings.
		if( result == RESULT_OK ) {
			// Update the widget
			Intent intent = new Intent(this, WifiConnectWidget.class);
			intent.setAction( AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			sendBroadcast(intent);
		}
	}

	/**
	 * Static wrapper so the fragment can set the activity result on its host.
	 */
	static void setResultAndUpdateWidgetFor( WifiConnectPref p, int result ) {
		p.setResultAndUpdateWidget( result );
	}
	
	/**
	 * Shown when setup cannot go on (overlay still missing, or a nonzero compat state); its single
	 * button finishes the activity.
	 */
	private void showExitDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(  getString( R.string.L0 ) );
		builder.setMessage(getString(R.string.Q0));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// Not cancelable, so Back cannot leave the activity open with setup unfinished; OK is the
		// only way out.
		builder.setCancelable(false);
		builder.show();
	}

	static void showExitDialogFor( WifiConnectPref p ) {
		p.showExitDialog();
	}
	 
	/**
	 * Uses message H0, or G0 on API 33+; OK requests POST_NOTIFICATIONS on 33+ (result handled
	 * under code 2000) and opens the notification settings below that.
	 */
	private void showNotificationPermissionDialog(Context context)
	{
		String msg = context.getString( R.string.H0 );
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
			msg = context.getString( R.string.G0 );
		}
		dialog = new AlertDialog.Builder(context)
		.setTitle( R.string.I0 )
		.setMessage( msg )
		.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					String[] permissions = { Manifest.permission.POST_NOTIFICATIONS };
					// The cast needs context to be an AppCompatActivity; every caller passes this
					// activity.
					WifiConnectApp.requestPermissionsIfNeeded( (AppCompatActivity)context, 2000, permissions );
				} else {
					CustomizeBase.openNotificationSettings( context, null );
				}
			}
		})
		.setCancelable( false )
		.show();
	}

	static void promptNotificationPermission(WifiConnectPref p, Context context) {
		p.showNotificationPermissionDialog( context );
	}
	
	/**
	 * On API 30+ this only re-checks notification permission on API 33+ before setup is done;
	 * below API 30 it shows the agreement dialog until both "Inited" and "Qc_Inited" are true.
	 */
	public static void showInitialSetupDialog( Context context ) {
		SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();

		// MARK: 通知設定ダイアログ表示
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
				if( !prefs.getBoolean("Inited", false) ) {
					// The cast on the next line requires the context to be a WifiConnectPref, so
					// this branch must only be reached from this activity.
					if( CustomizeBase.requestNotificationPermission(context) == false ) {
						WifiConnectPref p = (WifiConnectPref) context;
						p.showNotificationPermissionDialog( context );
					}
				}
			}
			// API 30+ never reaches the agreement dialog below, whatever the flags hold.
			return;
		}

		if( !prefs.getBoolean("Inited", false)
		|| !prefs.getBoolean("Qc_Inited", false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder( context );
			builder.setTitle( CustomizeBase.getStringResource( "qc_setting_dialog_title" ) );
			builder.setMessage( CustomizeBase.getStringResource("qc_setting_dialog_agreement" ) );
			builder.setCancelable( false );

			// Add the buttons
			builder.setPositiveButton(CustomizeBase.getStringResource( "qc_setting_dialog_button_ok"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					 // commit writes synchronously, so both flags are stored before
					 // notifyConfigChanged runs.
					 SharedPreferences.Editor editor = prefs.edit();
					 editor.putBoolean("pref_qc_setting", true);
					 // Both buttons set "Qc_Inited" and differ only in "pref_qc_setting", so after
					 // either choice the dialog is not shown again once "Inited" is also set.
					 editor.putBoolean("Qc_Inited", true );
					 editor.commit();
					 CustomizeBase.notifyConfigChanged( context, true );
					 dialog.cancel();
				}
			});
			builder.setNegativeButton(CustomizeBase.getStringResource("qc_setting_dialog_button_cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("pref_qc_setting", false );
					editor.putBoolean( "Qc_Inited", true );
					editor.commit();
					CustomizeBase.notifyConfigChanged( context, false );
					dialog.cancel();
				}
			});
			// Create the AlertDialog
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	static void showSetupPermissionDialogFor(WifiConnectPref p ) {
		p.showSetupPermissionDialog();
	}
	
	/**
	 * On API 30+, a nonzero compat state ends setup through the exit dialog; otherwise OK
	 * refreshes the compatible Wi-Fi list, flags "need_reset_ssid" and shows the location dialog
	 * 500 ms later. Below API 30, OK opens the overlay permission screen for this package and
	 * onActivityResult picks up the result.
	 */
	private void showSetupPermissionDialog() {
		// 設定確認ダイアログの表示
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
			// Android 11 以降の時
			if( CustomizeBase.getCompatState( this ) != 0 ) {
				showExitDialog();
			} else {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
				builder.setTitle(  getString( R.string.L0 ) );
				builder.setMessage(getString( R.string.R0 ) );
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						CustomizeBase.refreshCompatibleWifi( getApplicationContext() );
						PreferenceManager.getDefaultSharedPreferences(WifiConnectPref.this.getApplicationContext() )
							.edit()
							.putBoolean( "need_reset_ssid", true  )
							.apply();
						// A Handler made with no looper binds to the current thread's looper, here
						// the main thread since this runs in a dialog click callback.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								showLocationPermissionDialogFor( WifiConnectPref.this );
							}
						}, 500 );
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		} else {
			String msg = getString( R.string.J0 );
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
				msg = getString(R.string.K0, getString( R.string.appName ) );
			}
			dialog = new AlertDialog.Builder(this)
			.setTitle( R.string.L0 )
			.setMessage( msg )
			.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					// The "package:" URI opens the overlay settings entry for this app alone
					// instead of the full app list.
					String packName = "package:" + getPackageName();
					Uri packUri = Uri.parse(packName);
					Intent intent =  new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packUri );
					startActivityForResult(intent, overlayRequestCode);
				}
			})
			.setCancelable( false )
			.show();
		}
	}
	
	/**
	 * OK re-checks the overlay permission; if granted it flags "need_reset_ssid", starts the
	 * service 500 ms later with the widget id, then moves on to notification permission or the
	 * initial setup dialog; if not, it shows the exit dialog.
	 */
	private void showLocationPermissionDialog() {
		// 位置情報の許可の確認ダイアログの表示
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(  getString( R.string.e ) );
		builder.setMessage(getString( R.string.d ) );
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				if(CustomizeBase.canShowOverlay(getApplicationContext()) )  {
					// WIFI設定の再確認
					PreferenceManager.getDefaultSharedPreferences(
							WifiConnectPref.this.getApplicationContext() )
						.edit()
						.putBoolean( "need_reset_ssid", true  )
						.apply();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						  @Override
						  public void run() {
							  // The service is started from the delayed runnable, after the
							  // preference edit above has been applied.
							  WifiConnectService.startServiceWithAction(getApplicationContext(), null, getAppWidgetId(WifiConnectPref.this), false );
						  }
					  }, 500 );
					if( CustomizeBase.requestNotificationPermission( WifiConnectPref.this ) == false ) {
						WifiConnectPref.promptNotificationPermission( WifiConnectPref.this, WifiConnectPref.this );
					} else {
						showInitialSetupDialog( WifiConnectPref.this );
					}
				} else {
					showExitDialogFor( WifiConnectPref.this );
				}
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	static void showLocationPermissionDialogFor( WifiConnectPref p ) {
		p.showLocationPermissionDialog();
	}
	
	// MARK: - Activity Override methods
	@Override
	public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults) {
		// Code 1000 is used by the location request in onCreate and by the background-location
		// follow-up below, so both results arrive here.
		if( requestCode == 1000 ) {
			// Marks that a location permission result has been received, whatever its outcome.
			WifiConnectApp.getDefaultPrefs().edit()
				.putBoolean( "TRY_REQUEST_PERMISSION", true )
				.apply();

			// permissions に該当するパーミッションが全て付与されたか、
			// permissionsにしていされたパーミッションと、付与状況を表す
			// grantResultsの配列を検査する。
			boolean anyDenied = grantResults.length == 0;
			for( int nResult : grantResults ) {
				if( nResult != PackageManager.PERMISSION_GRANTED ) {
					anyDenied = true;
					break;
				}
			}
			if( !anyDenied ) {
				// 許可が下りたら、スキャンを開始
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
					String[] backgroundPermissions = { Manifest.permission.ACCESS_BACKGROUND_LOCATION };
					if(!WifiConnectApp.requestPermissionsIfNeeded(this, -1, backgroundPermissions))	{
						WifiConnectApp.requestPermissionsIfNeeded(this, 1000, backgroundPermissions);
						return;
					}
				}
				// A scan is started as soon as location access is granted so SSID lookups have
				// fresh results.
				WifiManager wifi = (WifiManager) WifiConnectApp.getAppContext().getSystemService(WIFI_SERVICE);
				if (wifi != null) {
					wifi.startScan();
				}

				// オーバーレイ表示の許可を確認する
				if( !CustomizeBase.canShowOverlay(this) ) {
					showSetupPermissionDialog();
					return;
				} else {
					if( !CustomizeBase.requestNotificationPermission( this ) ) {
						// notification permission denied (request and open the Settings)
						showNotificationPermissionDialog( this );
						return;
					} else {
						showInitialSetupDialog(this);
					}
				}
			} else if( WifiConnectApp.isPermissionPermanentlyDenied( this ) ) {
				// 「今後表示しない」を選択された。。
				int resourceId = R.string.C0;

				// The message depends on the API level: above S it is E0, from Q through S it is
				// D0, and below Q it is C0. For example, API 31 gets D0 and API 33 gets E0.
				if( Build.VERSION.SDK_INT > Build.VERSION_CODES.S ) {
					resourceId = R.string.E0;
				} else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
					resourceId = R.string.D0;
				}
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.appName)
					.setMessage( resourceId )
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens this app's details page in system settings.
							// FLAG_ACTIVITY_NEW_TASK is needed because the application context,
							// not the activity, starts it; the activity then finishes.
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
							intent.setData(uri);
							getApplicationContext().startActivity(intent);
							finish();
						}})
					.setCancelable(false)
					.show();
			} else {
				// まだ、許可されていない
				dialog =  new AlertDialog.Builder(this)
					.setTitle(R.string.appName)
					.setMessage(R.string.B0)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}})
					.setCancelable(false)
					.show();
			}
			return;
		} else if( requestCode == 2000 ) {
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)  {
				// Android 13 以降の場合のみ通知に関する権限を確認する
				boolean anyDenied = grantResults.length == 0;
				for( int nResult : grantResults ) {
					if( nResult != PackageManager.PERMISSION_GRANTED ) {
						anyDenied = true;
						break;
					}
				}
				// A grant clears the retry flag so a later denial starts the count again.
				if( !anyDenied ) {
					// 許可されている場合
					WifiConnectApp.getDefaultPrefs().edit().putBoolean("TRY_NOTIFICATION_REQUEST_PERMISSION", false ).apply();
				} else if( !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS) ) {
					boolean tryRequest = WifiConnectApp.getDefaultPrefs().getBoolean("TRY_NOTIFICATION_REQUEST_PERMISSION", false);
					if(tryRequest)
					{
						// 要求済みでも許可されない場合は、設定画面に遷移させる
						CustomizeBase.openNotificationSettings( this, null );
					}
					WifiConnectApp.getDefaultPrefs().edit().putBoolean("TRY_NOTIFICATION_REQUEST_PERMISSION", true ).apply();
				}
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
			}
		}
		// Any other request code, including 2000 below API 33, is left to the superclass.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	
	// onAcitivityResult ->
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 100 from request 1002 queues showing WifiConnectPrefSns through
		// setPendingAction instead of showing it at once.
		if( requestCode == 1002 ) {
			if( resultCode == 100 ) {
				setPendingAction( new Runnable() {
					@Override
					public void run() {
						showFragmentClass( WifiConnectPrefSns.class, true );
					}
				});
			}
		} else if( requestCode == overlayRequestCode ) {
			// The overlay permission is still missing, so any showing dialog is replaced by one
			// whose OK opens the app details page and finishes the activity.
			if(!CustomizeBase.canShowOverlay(this) ) {
				if( dialog != null && dialog.isShowing() ) {
					dialog.dismiss();
					dialog = null;
				}
				dialog = new AlertDialog.Builder( this )
					.setTitle( R.string.appName )
					.setMessage( R.string.g1 )
					.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int which ) {
							Intent intent = new Intent( );
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
							intent.setData( Uri.fromParts( "package", getApplicationContext().getPackageName(), null ) );
							getApplicationContext().startActivity(intent);
							finish();
					}})
					.setCancelable(false)
					.show();
				return;
			}
			// The overlay permission is granted, so setup continues with the initial setup dialog.
			showInitialSetupDialog( this );

			SharedPreferences prefs	= WifiConnectApp.getDefaultPrefs();
			// One-time migration marker: values 1 and 3 clear the WI2 set-SSID flag, and any
			// positive value is reset to 0 and followed by a service restart. For example, a
			// stored 2 is only reset to 0, with the flag left as is.
			int wi2upgradeVersion = prefs.getInt( "update_wi2", 0 );
			if( wi2upgradeVersion > 0 ) {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				switch( wi2upgradeVersion ) {
					case 1:
						prefsEditor.putBoolean( CustomizeBase.getSetSsidKey( WLANControl.LoginType.WI2 ), false );
						break;
					case 3:
						prefsEditor.putBoolean( CustomizeBase.getSetSsidKey( WLANControl.LoginType.WI2 ), false );
						break;
				}
				prefsEditor.putInt( "update_wi2", 0 );
				prefsEditor.apply();

				//設定情報が更新されたので、サービスに伝播させる
				WifiConnectService.startServiceNoAction(this);
			}
			
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	// onAcitivityResult <-

	@Override
	public void onClick( View v ) {
		// Marks setup as done, stores the installed versionName, returns RESULT_OK with a widget
		// update and closes the screen.
		SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean( "Inited", true );
		String ver = null;
		try {
			 PackageManager pm = getPackageManager();
             PackageInfo pi = pm.getPackageInfo( getPackageName(), 0 );
             ver = pi.versionName;
		} catch( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
		// If the package lookup fails, ver stays null and is stored as null.
		prefsEditor.putString( "config_version", ver );
		prefsEditor.apply();

		setResultAndUpdateWidget( RESULT_OK );
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomizeBase.initialize(this);
		final SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
		boolean mustRequestPermission = false;
		// Below API 23 permissions are granted at install, so only the one-time intro dialog is
		// shown, and its OK goes straight to the initial setup dialog.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) 
		{
			if( !prefs.getBoolean( "key_view_location_permission_alert", false ) ) {
				// アプリ許可を与える ...
				String msg = getString( R.string.a, getString( R.string.appName ) );
				dialog = new AlertDialog.Builder(this)
					.setTitle( R.string.b )
					.setMessage( msg )
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit()
								.putBoolean( "key_view_location_permission_alert", true )
								.apply();
							showInitialSetupDialog(WifiConnectPref.this);
						} })
					.setCancelable(false)
					.show();
				// Tells the checks below that a dialog is pending, so the activity must stay open
				// even if it would otherwise finish.
				mustRequestPermission = true;
			}
		} else if( WifiConnectApp.requestPermissionsIfNeeded( this, -1, WifiConnectApp.getRequiredPermissions( true ) ) )
		{
			if( !prefs.getBoolean( "key_view_location_permission_alert", false ) ) {
				// アプリ許可を与える ...
				String msg = getString( R.string.a, getString( R.string.appName ) );
				dialog = new AlertDialog.Builder(this)
					.setTitle( R.string.b )
					.setMessage( msg )
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit()
								.putBoolean( "key_view_location_permission_alert", true  )
								.apply();

							// MARK: 位置情報の許可シーケンス開始
							if( CustomizeBase.canShowOverlay( WifiConnectPref.this ) == false ) {
								showSetupPermissionDialogFor( WifiConnectPref.this );
							} else if (CustomizeBase.requestNotificationPermission( WifiConnectPref.this ) == false) {
								WifiConnectPref.promptNotificationPermission( WifiConnectPref.this, WifiConnectPref.this );
							} else {
								showInitialSetupDialog( WifiConnectPref.this );
							}
						} })
					.setCancelable(false)
					.show();
				mustRequestPermission = true;
			}
		} else {
			// The permission dialogs are only built on a fresh start, not after recreation, but
			// mustRequestPermission is still set below in both cases.
			if( savedInstanceState == null ) {
				if( WifiConnectApp.isPermissionPermanentlyDenied( this ) ) {
					// 「今後表示しない」を選択された場合は、アプリの設定画面へ誘導する
					int resourceId = R.string.C0;
					if( Build.VERSION.SDK_INT > Build.VERSION_CODES.S ) {
						resourceId = R.string.E0;
					} else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
						resourceId = R.string.D0;
					}
					dialog = new AlertDialog.Builder( this )
						.setTitle( R.string.appName )
						.setMessage( resourceId )
						.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which ) {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setData( Uri.fromParts( "package", getApplicationContext().getPackageName(), null ) );
								getApplicationContext().startActivity(intent);
								finish();
							} })
						.setCancelable(false)
						.show();
				} else {
					// このアプリ用に許可が与えられているか。許可を求められるメッセージを表示する
					String msg = getString( R.string.M0 );
					// Message choice by API level: S and up gets P0, R gets O0, Q gets N0, and
					// older versions get M0; each is prefixed with string a formatted with the app
					// name.
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
						msg = getString( R.string.P0 );
					} else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
						msg = getString( R.string.O0 );
					} else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
						msg = getString( R.string.N0 );
					}
					msg = getString( R.string.a, getString( R.string.appName ) ) + msg;

					dialog = new AlertDialog.Builder( this )
						.setTitle( R.string.b )
						.setMessage( msg )
						.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which ) {
								// アプリ許可を与える ...
								prefs.edit().putBoolean( "key_view_location_permission_alert", true  )
									.apply();
								// 全パーミッションの取得。バックグラウンド位置情報の許可も取得する場合。
								boolean backgroundGranted = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q;
								WifiConnectApp.requestPermissionsIfNeeded( WifiConnectPref.this, 1000, WifiConnectApp.getRequiredPermissions( backgroundGranted ) );
							} })
						.setCancelable(false)
						.show();
				}
			}
			mustRequestPermission = true;
		}

		// If the extra is absent, the current value, INVALID_APPWIDGET_ID, is kept.
		widgetId = getIntent().getIntExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

		if( getIntent() == null ) {
			DebugLog.error(this, "onCreate", "getIntent=null");
			finish();
			return;
		}
		getIntent().getBooleanExtra("OnlineMode", false);
		if( getIntent().getAction() == null ) {
			configMode = true;
		} else if( getIntent().getAction().equals("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG")) {
			configMode = true;
		} else {
			configMode = false;
		}

		// With no widget id and no pending permission dialog, an activity that has never completed
		// setup finishes; a finished setup falls through to the checks below.
		if( widgetId == AppWidgetManager.INVALID_APPWIDGET_ID  )
		{
			// 必要な、許可を求められるメッセージで表示済みの場合は、この処理をスキップする
			if( !mustRequestPermission ) {
				DebugLog.error( this, "onCreate", "appWidgetId=invalid" );
				if( !prefs.getBoolean("Inited", false) ) {
					finish();
					return;
				}
			}
		}

		// Three outcomes: not config mode, set up, and nothing pending starts the service if
		// needed and finishes with RESULT_OK; set up with a dialog pending returns RESULT_OK but
		// stays open; anything else is RESULT_CANCELED until onClick or the OK button sets
		// RESULT_OK.
		if( !configMode && prefs.getBoolean( "Inited", false ) && !mustRequestPermission ) {
			// 初期化済みなら、本体を起動してない場合は、起動して完了
			if( !CustomizeBase.isServiceRunning(getApplicationContext()) ) {
				WifiConnectService.startServiceWithActionNoId(getApplicationContext(), null, true);
			}
			setResultAndUpdateWidget( RESULT_OK );
			finish();
			return;
		} else if( !configMode && prefs.getBoolean( "Inited", false ) && mustRequestPermission ) {
			// 案内を出した状態で、初回起動シーケンスを完了している場合
			setResultAndUpdateWidget( RESULT_OK );
		} else {
			setResultAndUpdateWidget( RESULT_CANCELED);
		}

		showFragmentClass( WifiConnectPref.WifiConnectPrefFragment.class, false );
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		loginCheck = null;
		if( dialog != null && dialog.isShowing() ) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// サービスに伝播させる
		SharedPreferences prefs	= WifiConnectApp.getDefaultPrefs();
		if( prefs.getBoolean( "Inited", false ) && 
			!CustomizeBase.isServiceRunning(this) ) {
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
				boolean permissionMissed = !WifiConnectApp.requestPermissionsIfNeeded( this, -1, WifiConnectApp.getRequiredPermissions( true )  );
				if( permissionMissed ) {
					return;
				}
				boolean overlayMissed = CustomizeBase.canShowOverlay(getApplicationContext()) == false;
				if(overlayMissed) {
					return;
				}
			}
			WifiConnectService.startServiceWithAction(
				this, null, widgetId, false);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	// MARK: - show various alert dialogs
	
	public void showLocationAlertDialog(Context context) {
		String msg = context.getString( R.string.a, context.getString( R.string.appName ) );
		dialog = new AlertDialog.Builder(context)
		.setTitle(R.string.G)
		.setMessage( msg )
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			} })
		.setCancelable(false)
		.show();
	}
	
	/**
	 * The activity field must be set before a click, since it is handed to openUrl as the context.
	 */
	static class ProductPageClickListener implements View.OnClickListener
	{
		WifiConnectPref activity;
		@Override
		public void onClick( View v ) {
			CustomizeBase.openUrl( activity, "http://www.vendor.example/products/index.html" );
		}
	}

	public static class WifiConnectPrefFragment extends MyPreferenceFragment
	{
		private WifiControl wifiControl = null;
		/**
		 * SCANNING states are ignored; other states post a summary refresh to the UI thread, and
		 * getActivity is checked again inside the runnable because the fragment may detach before
		 * it runs.
		 */
		private final WifiControl.NetworkStatusChangeHandler networkStatusHandler = new WifiControl.NetworkStatusChangeHandler() {
			@Override
			public void onStatusChanged( String SSID, SupplicantState supState ) {
				if( supState == SupplicantState.SCANNING )
					return;
				Activity activity = WifiConnectPrefFragment.this.getActivity();
				if( activity != null ) {
					activity.runOnUiThread( new Runnable() {
						@Override
						public void run() {
							if( WifiConnectPrefFragment.this.getActivity() != null ) {
								WifiConnectPrefFragment.this.refreshSummaries();
							}
						}
					});
				}
			}
		};
		/**
		 * For user-id and password keys, once both values are non-empty and the SSID has
		 * auto-connect, its set-SSID flag is cleared. Returning true lets the preference save the
		 * new value.
		 */
		private final Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
			@Override 
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
				String key = preference.getKey();
				if( key.startsWith( CustomizeBase.getUserIdPrefix() ) ) {
					// UserID 更新の場合
					String userId = newValue.toString();
					// The stored password for the same SSID is looked up with an empty default, so
					// a missing password counts as incomplete.
					String password = prefs.getString( CustomizeBase.getPasswordKeyForSsid( key ), "" );
					if( userId.length() > 0 && password.length() > 0 ) {
						if( CustomizeBase.hasAutoConnectForSsid( key ) ) {
							prefs.edit()
								.putBoolean( CustomizeBase.getSetSsidKeyForSsid( key ), false )
								.apply();
						}
					}
					preference.setSummary( userId );
				} else if( key.startsWith( CustomizeBase.getPasswordPrefix() ) ) {
					// passwd 更新の場合
					String password = newValue.toString();
					String userId = prefs.getString( CustomizeBase.getUserIdForSsid( key ), "" );
					if( userId.length() > 0 && password.length() > 0 ) {
						if( CustomizeBase.hasAutoConnectForSsid( key ) ) {
							prefs.edit()
								.putBoolean( CustomizeBase.getSetSsidKeyForSsid( key ), false )
								.apply();
						}
					}
					// Any non-empty password is shown as "***" so its length is not revealed; an
					// empty one clears the summary.
					if( newValue.toString().length() > 0) { 
						preference.setSummary( "***" );
					} else {
						preference.setSummary( "" );
					}
				}
				
				return true;
			}
		};
		/**
		 * Set by the ServiceConnection callbacks and null while unbound; updateWi2Summary skips
		 * the running-mode check while it is null.
		 */
		private WifiConnectService	service = null;
		private ServiceConnection	serviceConnection = null;
		
		static void setService( WifiConnectPrefFragment f, WifiConnectService s ) {
			f.service = s;
		}

		static void updateVpnStatus( WifiConnectPrefFragment f, String status ) {
			f.setVpnStatus( status );
		}
		
		static void refreshFragmentSummaries( WifiConnectPrefFragment f ) {
			f.refreshSummaries();
		}
		
		/**
		 * Only before setup is done is the R.xml.f button block added; its click does what the
		 * activity's onClick does and also starts the service.
		 */
		private void setupOkButton() {
			// 未設定の場合、OKボタンを表示
			// それ以外の場合は、XMLから何も追加されていないので、何も表示されない。
			final SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
			boolean bInited = prefs.getBoolean( "Inited", false );
			if( !bInited )
			{
				addPreferencesFromResource( R.xml.f );
				
				PreferenceSetButton button = (PreferenceSetButton)findPreference( "set_ok_button" );
				if( button != null ) {
					// The click listener is attached in onBind, that is, each time the button
					// preference's view is bound.
					button.setBindViewListener(new PreferenceSetButton.OnBindViewListener() {
						@Override
						public void onBind() {
							button.setClickListener(new PreferenceSetButton.OnClickListener() {
								public void onButtonClick()
								{
									SharedPreferences.Editor prefsEditor = prefs.edit();
									prefsEditor.putBoolean("Inited", true );
									WifiConnectService.startServiceWithAction(getActivity(), null, WifiConnectPref.getAppWidgetId((WifiConnectPref)getActivity() ), false);
									String ver = null;
									try {
										PackageManager pm = getAppPackageManager();
										PackageInfo pi = pm.getPackageInfo( getActivity().getPackageName(), 0 );
										ver = pi.versionName;
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
									prefsEditor.putString( "config_version", ver );
									prefsEditor.apply();

									WifiConnectPref.setResultAndUpdateWidgetFor( (WifiConnectPref)getActivity(), RESULT_OK );
									finishActivity();
								}
							});
						}
					});
				}
			}
		}

		/**
		 * Rebuilds each top-level preference intent as an explicit intent to the same class, with
		 * the widget id added and data and action kept; other extras of the original intent are
		 * not copied, and nested preferences are not visited.
		 */
		private void updateIntentExtras( PreferenceScreen preferenceScreen ) {
			if( preferenceScreen == null ) {
				return;
			}
			int n = preferenceScreen.getPreferenceCount();
			
			
			for( int i = 0 ; i < n ; i++ )
			{
				Preference preference = preferenceScreen.getPreference( i );
				Intent intent = preference.getIntent();
				if(intent == null){
					continue;
				}
				String act = intent.getComponent().getClassName();
				if( act == null ) {
					continue;					
				}
				
				Intent newIntent = new Intent();
				newIntent.setClassName( getActivity(), act );
				newIntent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, WifiConnectPref.getAppWidgetId((WifiConnectPref)getActivity()) );
				newIntent.setData( intent.getData() );
				newIntent.setAction( intent.getAction() );
				preference.setIntent( newIntent );
			}
		}

		/**
		 * Summary example: manual off and auto on gives H, " / ", s, a newline, b0, and then f0
		 * for sound and vibration both on, e0 for sound only, g0 for vibration only, or d0 for
		 * neither. Sound and vibration default to on.
		 */
		private void updateWi2Summary(WLANControl.LoginType loginType) {
			PreferenceGroup preferenceScreen = getPreferenceScreen();
			SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
			Preference pref = preferenceScreen.findPreference( CustomizeBase.getProviderKey( loginType ) );
			if( pref != null ) {
				String summary = prefs.getBoolean( CustomizeBase.getManualKey( loginType ), false ) ? getString(R.string.I) : getString(R.string.H);
				summary += " / ";
				summary += prefs.getBoolean( CustomizeBase.getAutoKey( loginType ), false ) ? getString(R.string.s) : getString(R.string.r);
				summary += "\n";
				summary += getString(R.string.b0);
				if( prefs.getBoolean( CustomizeBase.getSoundKey( loginType ), true ) ) {
					if( prefs.getBoolean( CustomizeBase.getVibeKey( loginType ), true ) ) {
						summary += getString(R.string.f0);
					} else {
						summary += getString(R.string.e0);
					}
				} else {
					if( prefs.getBoolean( CustomizeBase.getVibeKey( loginType ), true ) ) {
						summary += getString(R.string.g0);
					} else {
						summary += getString( R.string.d0 );
					}
				}
				// While the bound service reports a mode other than UNKNOWN or DISCONNECT, a0 is
				// prefixed and the preference is disabled so its settings cannot change during a
				// connection.
				if( service != null ) {
					WifiConnectService.CurrentMode mode = service.getMode();
					if( mode != WifiConnectService.CurrentMode.UNKNOWN
							&& mode != WifiConnectService.CurrentMode.DISCONNECT ) {
						summary = getString(R.string.a0) + "\n" + summary;
						pref.setEnabled( false );
					} else {
						pref.setEnabled( true );
					}
				}
				pref.setSummary( summary );
			}
		}
		
		private void setVpnStatus( String status ) {
		}

		/**
		 * Maps the three VPN broadcast actions to status strings for the fragment; a null action
		 * becomes "" so equals is never called on null, and the fragment field must be set before
		 * any broadcast arrives.
		 */
		static class VpnStatusReceiver extends BroadcastReceiver
		{
			WifiConnectPref.WifiConnectPrefFragment fragment;
			@Override
			public void onReceive( Context context, Intent intent ) {
				String action = intent.getAction();
				if( action == null ) {
					action = "";
				}
				if( action.equals( "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_VPN_DISCONNECT") ) {
					WifiConnectPref.WifiConnectPrefFragment.updateVpnStatus( fragment, CustomizeBase.getStringResource( "vpn_manual_status_disconnect" ) );
				} else if( action.equals( "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_VPN_CONNECT" ) ) {
					WifiConnectPref.WifiConnectPrefFragment.updateVpnStatus( fragment, CustomizeBase.getStringResource( "vpn_manual_status_connect" ) );
				} else if( action .equals(  "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_VPN_CONNECTING" ) ) {
					WifiConnectPref.WifiConnectPrefFragment.updateVpnStatus( fragment, CustomizeBase.getStringResource( "vpn_manual_status_connecting" ) );
				}
			}
		}
		
		/**
		 * Updates the version title, the Wi-Fi state summary and the WI2 summary, in that order; a
		 * missing screen or "wifi_setting" entry ends it early.
		 */
		private void refreshSummaries()
		{
			PreferenceGroup preferenceScreen = getPreferenceScreen();
			if( preferenceScreen == null ) {
				return;
			}
			
			String version = null;
			try {
				PackageManager pm = getAppPackageManager();
				PackageInfo pi = pm.getPackageInfo( getActivity().getPackageName(), 0 );
				version = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if( version != null ) {
				Preference versionPref = preferenceScreen.findPreference( "version_screen" );
				if( versionPref != null ) {
					String versionTitle = getString( R.string.o, version );
					versionPref.setTitle(versionTitle);
				}
			}
			
			// WIFI状態
			Preference wifiStatePref = preferenceScreen.findPreference( "wifi_setting" );
			if( wifiStatePref == null ) {
				return;
			}
			
			// Stays -1 while wifiControl is null (between pause or stop and the next resume),
			// which the code below treats as not connected.
			int connectionType = -1;	// unknown
			String ssid = null;
			if( wifiControl != null ) {
				connectionType = wifiControl.getConnectionType();
				if( connectionType == ConnectivityManager.TYPE_WIFI ) {
					ssid = wifiControl.getCurrentSsid();
				}
			}
			
			// TYPE_WIFI is connected. Connected without a readable SSID shows z; not connected shows
			// A.
			if( ssid == null  )	{
				if( connectionType != ConnectivityManager.TYPE_WIFI ) {
					wifiStatePref.setSummary( R.string.A );
				} else {
					wifiStatePref.setSummary( R.string.z );	
				}
			} else {
				wifiStatePref.setSummary( getString( R.string.y, ssid ) );
			}
			
			updateWi2Summary( WLANControl.LoginType.WI2 );
		}
		
		/**
		 * The order of the calls below sets the order of preferences on screen: g, the WI2 login
		 * entries, the OK button (only before setup), c, a bottom block chosen by API level, then
		 * d.
		 */
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey ) {
			super.onCreatePreferences( savedInstanceState, rootKey );
			wifiControl = new WifiControl( WifiConnectApp.getAppContext(), networkStatusHandler );
			
			addPreferencesFromResource( R.xml.g );

 			addLoginPreferences( WLANControl.LoginType.WI2 );

			setupOkButton();
			
			addPreferencesFromResource( R.xml.c );
			
			if( Build.VERSION.SDK_INT < Build.VERSION_CODES.R ) {
				// 旧設定を利用する
				addPreferencesFromResourceName( "pref_bottom_qc" );
			} else {
				addPreferencesFromResourceName( "pref_bottom_location" );
			}

			addPreferencesFromResource( R.xml.d );

			// When the intro has already been seen and the permissions are granted, the setup
			// chain resumes at the overlay step, as it does from the intro dialog's OK button.
			if(WifiConnectApp.getDefaultPrefs().getBoolean( "key_view_location_permission_alert", false ) 
			&& WifiConnectApp.requestPermissionsIfNeeded((AppCompatActivity) getActivity(), -1, WifiConnectApp.getRequiredPermissions(true))) {
				WifiConnectPref activity = (WifiConnectPref) getActivity();
				// 位置情報の許可シーケンス開始
				if (CustomizeBase.canShowOverlay(getActivity()) == false) {
					WifiConnectPref.showSetupPermissionDialogFor(activity);
				} else if (CustomizeBase.requestNotificationPermission(getActivity()) == false) {
					WifiConnectPref.promptNotificationPermission(activity, getActivity());
				} else {
					WifiConnectPref.showInitialSetupDialog(getActivity());
				}
			}
			// Runs after all XML blocks are added so that every top-level intent gets the widget
			// id.
			updateIntentExtras( getPreferenceScreen() );
			refreshSummaries();
		}
		
		@Override
		public void onDestroy() {
			// Releases the Wi-Fi listener and unbinds from the service if a connection is still
			// held.
			super.onDestroy();
			if( wifiControl != null ) {
				wifiControl.release();
				wifiControl = null;
			}

			if( serviceConnection != null)
				unbindActivityService( serviceConnection );
		}

		@Override
		public void onPause() {
			// The listener and service binding are dropped while paused; clearing
			// serviceConnection lets onResume bind again.
			super.onPause();

			if( wifiControl != null ) {
				wifiControl.release();
				wifiControl = null;
			}
			if( serviceConnection != null )
				unbindActivityService( serviceConnection );
			
			serviceConnection = null;
		}

		@Override
		public boolean onPreferenceTreeClick( Preference preference )
		{
			// Superclass handling takes priority; only clicks it leaves unhandled are checked
			// against the keys below.
			boolean handled = super.onPreferenceTreeClick(preference);

			if( handled ) {
				return handled;
			} else if( preference == null ) {
				return false;
			} else if( preference.getKey() == null ) {
				return false;
			} else if( preference.getKey().equals("wifi_setting" ) ){
				Intent intent = new Intent( Settings.ACTION_WIFI_SETTINGS );
				intent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
				startActivityForResult( intent, 1001 );
				return true;
			} 
			
			// Notification channels exist from API 26, so these two keys open either the app's
			// general notification settings or the Wi-Fi channel's settings.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
			{
				// プリファレンスが通知設定の画面を表示する
				if( preference.getKey().equals( CustomizeBase.getStringResource( "generic_notification_setting_key" ) ) ) {
					CustomizeBase.openNotificationSettings( getActivity(), null );
					return true;
				} else if( preference.getKey().equals( CustomizeBase.getStringResource( "wifi_notification_setting_key" ) ) ) {
					CustomizeBase.openNotificationSettings( getActivity(), CustomizeBase.getWifiChannelId() );
					return true;
				}
			}
			
			// The location and privacy-policy keys act here but do not return true; control falls
			// through to return the superclass result.
			if( preference.getKey().equals("ap_location_permission" ) ){
				((WifiConnectPref) getActivity()).showLocationAlertDialog( getActivity() );
			}
			if( preference.getKey().equals("ap_privacy_policy" ) )
			{
				// The browser is opened only if the reachability check passes; otherwise a toast
				// reports the error.
				if( CustomizeBase.isGoogleReachable() ) {
					Uri uri = Uri.parse("https://www.provider.example/jp/personal/300/appprivacypolicy");
					Intent intentBrowser = new Intent(Intent.ACTION_VIEW,uri);
					startActivity(intentBrowser);
				} else {
					Toast.makeText( getActivity(), CustomizeBase.getStringResource( "tmsg_err_no_url_activity" ), Toast.LENGTH_LONG ).show();
				}
			}
			return handled;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Binds only when no connection is held; on connect it stores the service and
			// refreshes the summaries so the running-mode check takes effect.
			if( serviceConnection == null) {
				serviceConnection = new ServiceConnection() {
					@Override
					public void onServiceConnected( ComponentName name, IBinder service ) {
						WifiConnectPrefFragment.setService( WifiConnectPrefFragment.this, ((WifiConnectService.MyBinder)service).getService());
						WifiConnectPrefFragment.refreshFragmentSummaries( WifiConnectPrefFragment.this );
					}
					@Override
					public void onServiceDisconnected(ComponentName name) {
						WifiConnectPrefFragment.setService( WifiConnectPrefFragment.this, null );
					}
				};
				// コンテキスト.バインドサービス()
				Intent intentService = new Intent( getActivity(), WifiConnectService.class );

				// サービス側でも、どのクラスかを判断を有効にする一意に有効にするための処理
				intentService.setData(Uri.parse("content://" + (getClass().getName()) + System.currentTimeMillis() ) );

				if( !bindActivityService( intentService, serviceConnection, 0 ) )
				{
					DebugLog.error( this, "onResume(),bindService fail" );
					// Clearing the connection after a failed bind makes the next onResume try
					// again.
					serviceConnection = null;
				}
			}
			if( wifiControl == null ) {
				// Rebuilt here because onPause and onStop release it.
				wifiControl = new WifiControl( WifiConnectApp.getAppContext(), networkStatusHandler );
			}
			refreshSummaries();
		}
		
		@Override
		public void onStop() {
			super.onStop();
			if( wifiControl != null ) {
				wifiControl.release();
				wifiControl = null;
			}
		}
	}
}
