/*
 * Builds the widget's RemoteViews from R.layout.widget and sends them to AppWidgetManager.
 * updateViewForMode and setSignalIcon only change the pending view state, and nothing reaches the
 * widget until bindClickIntents runs. That method attaches service PendingIntents to five click
 * targets and pushes the whole view for one widget id. setStatusText sets the status text, caches
 * it as the widget's SSID and then calls bindClickIntents, so it also performs the push.
 */
package jp.co.galsalia.WifiConnect;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

public class WifiConnectWidgetView extends RemoteViews {
	/**
	 * Base URI for the per-widget data URIs that createActionIntent builds.
	 */
	private static final Uri contentUri = Uri.parse("content://jp.co.galsalia.WifiConnect.WifiConnectService");

	public WifiConnectWidgetView(Context context) {
		super(context.getPackageName(), R.layout.widget);
	}

	/**
	 * Appending the widget id to the data URI makes intents for different widgets unequal under
	 * Intent.filterEquals, which extras alone would not do. Since request code 0 is used
	 * everywhere, this keeps one PendingIntent per widget and action. For widget 12 the data is
	 * the base URI followed by /12.
	 */
	private final Intent createActionIntent(Context context, String action, int widgetId)
	{
		Uri contentUriWithId = ContentUris.withAppendedId(contentUri, widgetId);
		Intent intent = new Intent(context, WifiConnectService.class);
		intent.setAction(action);
		intent.setData(contentUriWithId);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return intent;
	}

	/**
	 * The switch sets the spinner and texts, and only CONNECT writes the secondary button's text;
	 * other modes leave that text as it was. The second block picks which button shows: the
	 * secondary one only for CONNECT with the screen on, and the primary one in every other case,
	 * including modes the switch ignores.
	 */
	public void updateViewForMode(Context context, WifiConnectService.CurrentMode mode, boolean isScreenOn) {
		switch (mode)
		{
		case CONNECT:
			setViewVisibility(R.id.progress_indicator, View.INVISIBLE);
			setTextViewText(R.id.mode_text, context.getString(R.string.status_connected));
			setTextViewText(R.id.action_button, context.getString(R.string.button_text_connected));
			setTextViewText(R.id.action_button_secondary, context.getString(R.string.button_text_connected));
			break;

		case DISCONNECT:
			setViewVisibility(R.id.progress_indicator, View.INVISIBLE);
			setTextViewText(R.id.mode_text, "");
			setTextViewText(R.id.action_button, context.getString(R.string.button_text_disconnected));
			break;

		case CONNECTING:
			setViewVisibility(R.id.progress_indicator, View.VISIBLE);
			setTextViewText(R.id.mode_text, context.getString(R.string.status_connecting));
			setTextViewText(R.id.action_button, context.getString(R.string.button_text_busy));
			break;

		case DISCONNECTING:
			setViewVisibility(R.id.progress_indicator, View.VISIBLE);
			setTextViewText(R.id.mode_text, context.getString(R.string.status_disconnecting));
			setTextViewText(R.id.action_button, context.getString(R.string.button_text_busy));
			break;

		default:
			break;
		}

		if (mode == WifiConnectService.CurrentMode.CONNECT)
		{
			if (isScreenOn) {
				setViewVisibility(R.id.action_button, View.GONE);
				setViewVisibility(R.id.action_button_secondary, View.VISIBLE); 
			} 
			else
			{
				setViewVisibility(R.id.action_button, View.VISIBLE);
				setViewVisibility(R.id.action_button_secondary, View.GONE);
			}
		}
		else
		{
			setViewVisibility(R.id.action_button, View.VISIBLE);
			setViewVisibility(R.id.action_button_secondary, View.GONE);
		}
	}

	/**
	 * Levels 0 to 5 pick the matching antenna drawable, and any other value picks the none image.
	 * A negative level is negated and reduced by 100, so -103 becomes 3 and -100 becomes 0. By
	 * contrast, -99 becomes -1 and -200 becomes 100, and both fall to the none image. If decoding
	 * yields null, the previous image stays.
	 */
	public void setSignalIcon(Context context, int level, WifiConnectService.CurrentMode mode) {
		Bitmap bitmap = null;

		// Negative levels carry an offset of 100
		if (level < 0)
		{
			level = -level - 100;
		}

		switch (level)
		{
		case 0:
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.antenna_level_0);
			break;
		case 1:
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.antenna_level_1);
			break;
		case 2:
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.antenna_level_2);
			break;
		case 3:
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.antenna_level_3);
			break;
		case 4:
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.antenna_level_4);
			break;
		case 5:
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.antenna_level_5);
			break;
		default:
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.antenna_level_none);
			break;
		}

		if (bitmap != null)
		{
			setImageViewBitmap(R.id.antenna_image, bitmap);
		}
	}

	/**
	 * Without an AppWidgetManager it returns before binding or pushing anything. All five
	 * PendingIntents use request code 0 and differ by action, and the two action buttons share
	 * one. FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, and
	 * FLAG_IMMUTABLE stops the sender from filling in the intent.
	 */
	public void bindClickIntents(Context context, int widgetId) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		if (appWidgetManager == null)
			return;

		Intent actionIntent;
		PendingIntent pendingActionIntent;

		// Button click
		actionIntent = createActionIntent(context, "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_BUTTON_CLICK", widgetId);
		pendingActionIntent = PendingIntent.getService(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		setOnClickPendingIntent(R.id.action_button, pendingActionIntent);
		setOnClickPendingIntent(R.id.action_button_secondary, pendingActionIntent);

		// Progress click
		actionIntent = createActionIntent(context, "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_PROGRESS_CLICK", widgetId);
		pendingActionIntent = PendingIntent.getService(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		setOnClickPendingIntent(R.id.progress_area, pendingActionIntent);

		// Status text click
		actionIntent = createActionIntent(context, "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_STATUS_CLICK", widgetId);
		pendingActionIntent = PendingIntent.getService(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		setOnClickPendingIntent(R.id.status_text, pendingActionIntent);

		// Antenna image click
		actionIntent = createActionIntent(context, "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_ANT_CLICK", widgetId);
		pendingActionIntent = PendingIntent.getService(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		setOnClickPendingIntent(R.id.antenna_image, pendingActionIntent);

		// Setting click
		actionIntent = createActionIntent(context, "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_SETTING_CLICK", widgetId);
		pendingActionIntent = PendingIntent.getService(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		setOnClickPendingIntent(R.id.setting_button, pendingActionIntent);

		// Sends this whole view as a full replacement of the widget's layout, so every value set
		// earlier on this object goes with it.
		appWidgetManager.updateAppWidget(widgetId, this);
	}

	/**
	 * The text is set on every call, since the push below is a full update; the SSID cached for
	 * this widget is saved when it differs. Click intents are rebound and pushed on every call.
	 */
	public void setStatusText(Context context, int widgetId, String status) {
		setTextViewText(R.id.status_text, status);
		if (!CustomizeBase.isLastShowedSsid(status, widgetId)) {
			CustomizeBase.saveLastShowedSsid(status, widgetId);
		}
		bindClickIntents(context, widgetId);
	}
	
}
