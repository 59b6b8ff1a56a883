/*
 * Writes log lines of the form [Name],text,... to Log.e for errors or Log.d otherwise, using the
 * second-to-last dotted segment of the source as the tag. A String source becomes
 * WifiConnect.<string>, any other object is named by its class, and null is logged as
 * WifiConnect.Static.
 */
package jp.co.galsalia.WifiConnect;

import android.util.Log;

class DebugLog
{

	public static void debug(Object o, String... custom)
	{
		log(false, o, custom);
	}

	public static void error(Object o, String... custom)
	{
		log(true, o, custom);
	}

	private static void log(boolean bError, Object o, String... custom)
	{
		StringBuffer output = new StringBuffer();
		String src = "WifiConnect.Static";
		if(o != null)
			if(o.getClass() == String.class)
				src = (new StringBuilder("WifiConnect.")).append(o).toString();
			else
				src = o.getClass().toString();
		// For example, class jp.co.galsalia.WifiConnect.CompatibleWifiManager$1 gives tag
		// WifiConnect and name CompatibleWifiManager$1, cut to CompatibleWifiManager at the $.
		String parts[] = src.split("\\.");
		String packageName = "";
		String className = "";
		int len = parts.length;
		if(len >= 2)
		{
			packageName = parts[len - 2];
			className = parts[len - 1];
		} else
		if(len > 1)
		{
			packageName = parts[0];
			className = parts[1];
		} else
		{
			if(len > 0)
				packageName = parts[0];
			className = "???";
		}
		int inner = className.indexOf('$');
		if(inner > 0)
			className = className.substring(0, inner);
		output.append("[");
		output.append(className);
		output.append("]");
		for(String text : custom) {
			output.append(",");
			output.append(text);
		}
		if(bError)
			Log.e(packageName, output.toString());
		else
			Log.d(packageName, output.toString());
	}

	DebugLog()
	{
	}		
}
