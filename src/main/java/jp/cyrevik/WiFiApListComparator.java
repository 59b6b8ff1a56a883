/*
 * Orders scan entries by ascending timestamp with nulls last; WiFiApInfo reverses the result to
 * get newest first.
 */
package jp.cyrevik;

import java.util.Comparator;

class WiFiApListComparator implements Comparator<WiFiApScanResult> {

	@Override
	public int compare(WiFiApScanResult lhs, WiFiApScanResult rhs) {

		if (null == lhs && null == rhs) {
			return 0;
		} else if (null == lhs) {
			return 1;
		} else if (null == rhs) {
			return -1;
		}

		return Long.compare(lhs.getTimestamp(), rhs.getTimestamp());
	}
}
