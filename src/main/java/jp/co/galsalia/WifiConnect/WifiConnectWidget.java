/*
 * Receives app-widget broadcasts, routes them to update or delete handling, and asks
 * WifiConnectService to start for or unbind each widget id. All handlers share a static list of
 * ids that sent the ready broadcast and a flag that turns filtering on, and both are mirrored in
 * the default preferences. onReceive reloads them before dispatching, and the ready branch adds an
 * id and saves. onUpdate skips unlisted ids while the flag is on, and onDeleted removes ids and
 * unbinds every remaining widget once the list empties.
 */
package jp.co.galsalia.WifiConnect;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;

public class WifiConnectWidget extends AppWidgetProvider {
	/**
	 * Static state lasts only as long as the process; onReceive reloads it from prefs on every
	 * broadcast, so a restarted process works on the stored list.
	 */
	private static boolean checkValidClients = false;
	/**
	 * Widget ids in insertion order; when saved, each entry's index becomes its
	 * valid_client_<index> key.
	 */
	private static final ArrayList<Integer> validClients = new ArrayList<>();

	/**
	 * Lets onUpdate write isSetWidget only once per process; onDisabled resets both this flag and
	 * the stored value.
	 */
	private static boolean widgetSetFlag = false;

	/**
	 * Switches filtering on even when the id is already listed; the linear scan keeps each id at
	 * most once.
	 */
	private void addValidClient(int appWidgetId) {
		checkValidClients = true;
		for (int clientId : validClients) {
			if (clientId == appWidgetId) {
				return;
			}
		}
		validClients.add(appWidgetId);
	}

	/**
	 * Does nothing while filtering is off. remove(i) is given an int, so it removes by index, not
	 * by Integer value.
	 */
	private void removeValidClient(int appWidgetId) {
		if (!checkValidClients)
			return;

		for (int i = 0; i < validClients.size(); i++)
		{
			if (validClients.get(i) == appWidgetId)
			{
				validClients.remove(i);
				return;
			}
		}
	}

	/**
	 * When the stored flag is false it returns before touching the list; an id whose key is
	 * missing reads back as 0.
	 */
	private void loadValidClients() {
		SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
		if (prefs != null)
		{
			checkValidClients = prefs.getBoolean("check_valid_clients", false);

			if (!checkValidClients)
				return;

			int validClientsCount = prefs.getInt("valid_clients_count", 0);
			if (validClientsCount > 0)
			{
				validClients.clear();
				for (int i = 0; i < validClientsCount; i++)
				{
					int clientId = prefs.getInt("valid_client_" + i, 0);
					validClients.add(clientId);
				}
			}
		}
	}

	/**
	 * Writes the flag, the count and one key per index, and apply() commits in the background.
	 * Keys beyond the current count may remain, but they are never read because loading stops at
	 * the count.
	 */
	private void saveValidClients() {
		SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putBoolean("check_valid_clients", checkValidClients);
				editor.putInt("valid_clients_count", validClients.size());

				for (int i = 0; i < validClients.size(); i++)
				{
					int clientId = validClients.get(i);
					editor.putInt("valid_client_" + i, clientId);
				}

				editor.apply();
			}
		}
	}

	/**
	 * For each id it clears the cached SSID, asks a running service to unbind it and drops it from
	 * the list, then saves once after the loop.
	 */
	@Override
	public void onDeleted(final Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		for (int widgetId : appWidgetIds) {
			CustomizeBase.clearLastShowedSsid(widgetId);
			if (CustomizeBase.isServiceRunning(context)) {
				WifiConnectService.startServiceWithAction(context, "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_UNBIND", widgetId, true);
			}
			removeValidClient(widgetId);
		}
		saveValidClients();

		// No valid client is left: unbind every remaining widget
		if (checkValidClients && validClients.isEmpty()) {
			// Reached only when filtering is on and the last listed id was just removed; the
			// unbind then goes to every widget the manager still reports for this provider.
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisWidget = new ComponentName(context, getClass());
			int[] remainingIds = appWidgetManager.getAppWidgetIds(thisWidget);

			if (remainingIds.length > 0) {
				for (int widgetId : remainingIds) {
					if (CustomizeBase.isServiceRunning(context))
					{
						WifiConnectService.startServiceWithAction(context, "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_UNBIND", widgetId, true);
					}
				}
			}
		}
	}

	/**
	 * Sends a running service one unbind without an id, then turns filtering off and saves,
	 * leaving the stored ids in place.
	 */
	@Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        if (CustomizeBase.isServiceRunning(context))
        	WifiConnectService.startServiceWithActionNoId(context, "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_UNBIND", true);
        checkValidClients = false;
        saveValidClients();

        widgetSetFlag = false;
		WifiConnectApp.getDefaultPrefs().edit().putBoolean("isSetWidget", false).apply();
    }

	/**
	 * Restores the listed ids from preferences when the first widget is placed.
	 */
	@Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        loadValidClients();
    }

	/**
	 * Replaces AppWidgetProvider's own dispatch: the base onReceive runs only in the fall-through
	 * branches. A broadcast with a valid id and any action not matched above it or listed below is
	 * treated as an update of that single id.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		String action = intent.getAction();
		if (action == null)
			action = "";

		CustomizeBase.initialize(context);
		// プロセスが再起動した後も保存済みのリストで判定・保存します
		loadValidClients();

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, getClass());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		// Prefers the id array from the extras. With no extras or an empty array it falls back to
		// the single id, and with neither nothing is updated.
		if (action.equals(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			BaseBundle extras = intent.getExtras();
			if (extras != null) {
				int[] updatedIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if ((updatedIds != null) && (updatedIds.length > 0)) {
					onUpdate(context, appWidgetManager, updatedIds);
				} else {
					if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
						int[] ids = {appWidgetId};
						onUpdate(context, appWidgetManager, ids);
					}
				}
			} else {
				if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					int[] ids = {appWidgetId};
					onUpdate(context, appWidgetManager, ids);
				}
			}
		}
		else if (((appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) && (action.equals("mobi.intuitit.android.hpp.ACTION_READY")))) {
			// Registers and persists the id, then clears its cached SSID, then starts the service
			// for it.
			addValidClient(appWidgetId);
			saveValidClients();
			CustomizeBase.clearLastShowedSsid(appWidgetId);
			WifiConnectService.startServiceWithAction(context, null, appWidgetId, true);
		} 
		else if (action.equals(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			// Broadcasts marked internal are ignored; without an id array, the single id is passed
			// on as a one-element array.
			if (!intent.getBooleanExtra("internal", false)) {
				int[] deletedIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if (deletedIds != null) {
					onDeleted(context, deletedIds);	
				} else {
					int[] ids = {appWidgetId};
					onDeleted(context, ids);
				}
			}
		}
		else if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			// An empty action here stands for a null one, and the broadcast goes to the base class
			// unchanged.
			if (action.length() == 0) {
				super.onReceive(context, intent);
			} 
			else {
				if (action.equals(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE) ||
					action.equals(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_DISABLED) ||
					action.equals(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_ENABLED) ||
					action.equals(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_PICK))
				{
					super.onReceive(context, intent);
				} else {
					int[] ids = {appWidgetId};
					onUpdate(context, appWidgetManager, ids);
				}
			}
		}
		else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
		boolean initialized = prefs.getBoolean("Inited", false);
		// Until the Inited preference is set, only negative ids are handled, then a running
		// service gets a start without an id and the method returns; for example, id -7 deletes
		// widget 7.
		if (!initialized) {
			// Negative ids stand for widgets to delete
			for (int appWidgetId : appWidgetIds) {
				if (appWidgetId < 0) {
					int[] ids = {-appWidgetId};
					onDeleted(context, ids);
				}
			}
			if (CustomizeBase.isServiceRunning(context)) 
				WifiConnectService.startServiceWithActionNoId(context, null, true);
			return;
		}
		prefs.getBoolean("Inited_var2", false);

		for (final int appWidgetId : appWidgetIds) {
			// Clears the SSID cached for this widget.
			CustomizeBase.clearLastShowedSsid(appWidgetId);

			if (appWidgetId < 0) {
				int[] ids = { -appWidgetId };
				onDeleted(context, ids);
			} 
			else {
				// With filtering on, an unlisted id still gets its SSID cleared but no service
				// start.
				if (checkValidClients) {
					boolean isValidClient = false;
					for (int clientId : validClients) {
						if (clientId == appWidgetId)
						{
							isValidClient = true;
							break;
						}
					}
					if (!isValidClient)
						continue;
				}

				// Below API 34 each widget is scheduled; from API 34 on, only while the service is
				// already running. The start is posted 500 ms later on the calling thread's
				// looper, so it runs after this method has returned.
				if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) || CustomizeBase.isServiceRunning(context)) {
					(new Handler()).postDelayed(new Runnable() {
						@Override
						public void run() {
							WifiConnectService.startServiceWithAction(context, null, appWidgetId, true);
						}
					}, 500);
				}
			}
		}
		
		// Stores isSetWidget as true once per process after an update pass.
		if (!WifiConnectWidget.widgetSetFlag) {
			WifiConnectWidget.widgetSetFlag = true;
			prefs.edit().putBoolean("isSetWidget", true).apply();
		}
		// After the per-widget starts are scheduled, a running service also gets one start without
		// an id.
		if (CustomizeBase.isServiceRunning(context)) {
			WifiConnectService.startServiceWithActionNoId(context, null, true);
		}
	}
}
