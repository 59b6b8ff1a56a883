/*
 * Encrypts and decrypts strings with AES/ECB/PKCS5Padding, using as key the MD5 digest of a key
 * string, and carries ciphertext as Base64 text through the package's Base64 class. decrypt uses a
 * key string fixed in the code; decryptWithKey and encryptWithKey take it from the caller, so
 * encryptWithKey output decrypts with decryptWithKey and the same key. Every failure is logged and
 * returns null, as does an empty input or key; a null argument throws NullPointerException from
 * length(). Strings are converted with the platform default charset on both sides.
 */
package jp.co.galsalia.WifiConnect;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class CryptUtil
{

	CryptUtil()
	{
	}

	public static String decrypt(String valueToDecrypt)
	{
		if(valueToDecrypt.length() <= 0)
			return null;
		String decryptedString;
		try
		{
			String key = "YOUR_CRYPT_KEY";
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(key.getBytes());
			// MD5 yields 16 bytes, so the cipher runs AES-128.
			SecretKeySpec keySpec = new SecretKeySpec(md.digest(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			// Base64.decode is the only call here that can throw the IOException caught below.
			byte results[] = cipher.doFinal(Base64.decode(valueToDecrypt));
			// Uses the default charset, which must match the one getBytes used when the value was
			// encrypted.
			decryptedString = new String(results);
		}
		catch(NoSuchAlgorithmException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"decrypt,NoSuchAlgorithmException=" + e
			});
			return null;
		}
		catch(InvalidKeyException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"decrypt,InvalidKeyException=" + e
			});
			return null;
		}
		catch(IllegalBlockSizeException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"decrypt,IllegalBlockSizeException=" + e
			});
			return null;
		}
		catch(NoSuchPaddingException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"decrypt,NoSuchPaddingException=" + e
			});
			return null;
		}
		catch(BadPaddingException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"decrypt,BadPaddingException=" + e
			});
			return null;
		}
		catch(IOException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"decrypt,IOException=" + e
			});
			return null;
		}
		return decryptedString;
	}

	public static String decryptWithKey(String valueToDecrypt, String key)
	{
		// Both the ciphertext and the key must be non-empty.
		if(valueToDecrypt.length() <= 0 || key.length() <= 0)
			return null;
		String decryptedString;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(key.getBytes());
			SecretKeySpec keySpec = new SecretKeySpec(md.digest(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			byte results[] = cipher.doFinal(Base64.decode(valueToDecrypt));
			decryptedString = new String(results);
		}
		catch(NoSuchAlgorithmException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"decrypt2,NoSuchAlgorithmException=" + e
			});
			return null;
		}
		catch(InvalidKeyException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"decrypt2,InvalidKeyException=" + e
			});
			return null;
		}
		catch(IllegalBlockSizeException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"decrypt2,IllegalBlockSizeException=" + e
			});
			return null;
		}
		catch(NoSuchPaddingException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"decrypt2,NoSuchPaddingException=" + e
			});
			return null;
		}
		catch(BadPaddingException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"decrypt2,BadPaddingException=" + e
			});
			return null;
		}
		catch(IOException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"decrypt2,IOException=" + e
			});
			return null;
		}
		return decryptedString;
	}

	public static String encryptWithKey(String valueToEnc, String key)
	{
		if(valueToEnc.length() <= 0 || key.length() <= 0)
			return null;
		String encryptedValue;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(key.getBytes());
			SecretKeySpec keySpec = new SecretKeySpec(md.digest(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			// PKCS5 padding always adds 1 to 16 bytes: a 5-byte value becomes one 16-byte block
			// (24 Base64 characters), and a 16-byte value becomes 32 bytes (44 characters).
			byte encryptedByteValue[] = cipher.doFinal(valueToEnc.getBytes());
			encryptedValue = Base64.encode(encryptedByteValue);
		}
		catch(NoSuchAlgorithmException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"encrypt2,NoSuchAlgorithmException=" + e
			});
			return null;
		}
		catch(InvalidKeyException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"encrypt2,InvalidKeyException=" + e
			});
			return null;
		}
		catch(IllegalBlockSizeException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"encrypt2,IllegalBlockSizeException=" + e
			});
			return null;
		}
		catch(NoSuchPaddingException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"encrypt2,NoSuchPaddingException=" + e
			});
			return null;
		}
		catch(BadPaddingException e)
		{
			DebugLog.error(CryptUtil.class, new String[] {
				"encrypt2,BadPaddingException=" + e
			});
			return null;
		}
		return encryptedValue;
	}
}
