package jp.co.galsalia.WifiConnect;

/**
 * A geographic location. Latitude and longitude are held as integers in
 * millionths of a degree (E6).
 */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;
	/**
	 * Computed once in the constructor. Both coordinates are final, so the value stays valid.
	 */
	private final int hashCodeValue;

	/**
	 * @param pLatitudeE6  latitude in millionths of a degree
	 * @param pLongitudeE6 longitude in millionths of a degree
	 */
	public GeoPoint(final int pLatitudeE6, final int pLongitudeE6) {
		// Clamping happens before hashing, so out-of-range inputs collapse: 90000000 and 95000000
		// both store 85051130 and compare equal.
		latitudeE6 = clampLatitude(pLatitudeE6);
		longitudeE6 = clampLongitude(pLongitudeE6);
		hashCodeValue = computeHash();
	}

	/**
	 * Returns the value used as the hashCode of this object.
	 */
	private int computeHash() {
		int result = 7;
		result = 31 * result + latitudeE6;
		result = 31 * result + longitudeE6;
		return result;
	}

	/**
	 * Clamps the latitude to the range of -85.05113 to 85.05113 degrees.
	 */
	private int clampLatitude(final int pLatitudeE6) {
		if (pLatitudeE6 < -85051130) {
			return -85051130;
		} else return Math.min(pLatitudeE6, 85051130);
	}

	/**
	 * Clamps the longitude to the range of -180 to 180 degrees.
	 */
	private int clampLongitude(final int pLongitudeE6) {
		if (pLongitudeE6 < -180000000) {
			return -180000000;
		} else return Math.min(pLongitudeE6, 180000000);
	}

	/**
	 * @return Gives the latitude of this geographic point in degrees.
	 */
	public double getLatitude() {
		// Converts E6 to degrees, e.g. 35681236 / 1E6 = 35.681236.
		return latitudeE6 / 1E6;
	}

	/**
	 * @return Gives the longitude of this geographic point in degrees.
	 */
	public double getLongitude() {
		return longitudeE6 / 1E6;
	}

	@Override
	public boolean equals(final Object pObject) {
		if (this == pObject) {
			return true;
		}

		if (pObject instanceof GeoPoint) {
			final GeoPoint g = (GeoPoint) pObject;
			if (latitudeE6 != g.latitudeE6) {
				return false;
			} else return longitudeE6 == g.longitudeE6;

		} else return false;
	}

	@Override
	public int hashCode() {
		return hashCodeValue;
	}

	@Override
	public String toString() {
		// Prints the raw E6 integers, e.g. "35681236,139767125", not degrees.
		return latitudeE6 + "," + longitudeE6;
	}
}
