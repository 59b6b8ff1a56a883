/*
 * Creates a NotificationChannelGroup from the given id and display name; the class holds no state.
 */
package jp.co.galsalia.WifiConnect;

import android.app.NotificationChannelGroup;

abstract public class NotificationChannelGroupFactory {

	public static NotificationChannelGroup create(String groupId, CharSequence groupName)
	{
        return new NotificationChannelGroup(groupId, groupName);
	}

}
