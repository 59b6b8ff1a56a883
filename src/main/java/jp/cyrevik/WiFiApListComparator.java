package jp.cyrevik;

import java.util.Comparator;

/**
 * Orders ascending by timestamp. Null entries sort after non-null ones, and two nulls compare
 * equal.
 */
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

		long g1 = Long.valueOf(lhs.getTimestamp()).longValue();
		long g2 = Long.valueOf(rhs.getTimestamp()).longValue();
		return Long.valueOf(g1).compareTo(Long.valueOf(g2));
	}
}
