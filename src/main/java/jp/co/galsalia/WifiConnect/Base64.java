package jp.co.galsalia.WifiConnect;

import java.io.IOException;

/**
 * Base64 for CryptUtil, on top of android.util.Base64.
 */
class Base64
{
	private Base64()
	{
	}

	/**
	 * Malformed input is reported as IOException.
	 */
	static byte[] decode(String s) throws IOException
	{
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}

	/**
	 * One line, without line breaks.
	 */
	static String encode(byte[] data)
	{
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
