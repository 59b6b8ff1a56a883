/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, given a raw key and
 * IV. encrypt and decrypt follow the same path: they wrap the key and IV, ask getCipher for a
 * cipher set up in the matching mode, then run doFinal over the whole input in one call. Every
 * failure is logged and returned to the caller as null rather than thrown, from a bad parameter to
 * a padding error.
 */
package jp.cyrevik;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * 暗号用のUtil
 *
 */
class UtilEncryption {

	/**
	 * 引数のデータを引数のKeyとVectorで暗号化し返します。
	 * @param rawData : 暗号対象のデータ
	 * @param key : AESKey
	 * @param initializationVector : AESVector
	 * @return encryptedData : 暗号化データ 
	 */
	static byte[] encrypt(byte[] rawData, byte[] key, byte[] initializationVector){
		DebugLog.debugLog("UtilEncryption", "start - encrypt");

		// Only key and IV are checked here. A null rawData reaches doFinal, which throws, and the
		// catch below turns that into null too.
		if (key==null || initializationVector==null){
			DebugLog.debugLog("UtilEncryption", "end1 - encrypt param error");
			return null;
		}

		try {

			// An empty key array makes SecretKeySpec throw, which the catch below handles. A key
			// whose length is not 16, 24 or 32 bytes is rejected later, when getCipher calls init.
			SecretKey aesKey = new SecretKeySpec(key, "AES");
			IvParameterSpec IV = new IvParameterSpec(initializationVector);			
			
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, aesKey, IV);
			if(cipher==null) {
				DebugLog.debugLog("UtilEncryption", "end2 - encrypt getCipher() error");
				return null;
			}
			
			// PKCS5 padding always adds 1 to 16 bytes, so the output is the next multiple of 16
			// above the input length. For example, 20 bytes become 32, and exactly 16 bytes also
			// become 32.
			byte[] encryptedData = cipher.doFinal(rawData);
			DebugLog.debugLog("UtilEncryption", "end - encrypt ");
			return encryptedData;

		} catch (Exception e) {
			DebugLog.errorLog("UtilEncryption", "exception", e );

			e.printStackTrace();
			return null;
		} 
	}
	
	/**
	 * 引数のデータを引数のKeyとVectorで復号し返します。
	 * @param encryptedData : 復号対象のデータ
	 * @param key : AESKey
	 * @param initializationVector : AESVector
	 * @return rawData : 復号データ 
	 */
	static byte[] decrypt(byte[] encryptedData, byte[] key, byte[] initializationVector){
		DebugLog.debugLog("UtilEncryption", "start - decrypt");
		
		if (key==null || initializationVector==null){
			DebugLog.debugLog("UtilEncryption", "end1 - decrypt param error ");
			return null;
		}

		try {

			SecretKey aesKey = new SecretKeySpec(key, "AES");
			IvParameterSpec IV = new IvParameterSpec(initializationVector);			
			
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, aesKey, IV);
			if(cipher==null) {
				DebugLog.debugLog("UtilEncryption", "end2 - decrypt getCipher() error");
				return null;
			}
			
			// A wrong key or IV, or input whose length is not a multiple of 16, normally fails
			// here and ends in the catch, returning null.
			byte[] rawData = cipher.doFinal(encryptedData);
			DebugLog.debugLog("UtilEncryption", "end - decrypt");
			return rawData;

		} catch (Exception e) {
			DebugLog.errorLog("UtilEncryption", "exception", e );

			e.printStackTrace();
			return null;
		} 
	}

	/**
	 * 引数から暗号化/復号の処理を行うCipherを返します。
	 * @param mode : Cipherの処理方法
	 * @param key : key
	 * @param iv : Vector
	 * @return cipher : 暗号化/復号処理を行うCipher
	 */
	private static Cipher getCipher(int mode, SecretKey key, IvParameterSpec iv){
		DebugLog.debugLog("UtilEncryption", "start - getCipher");
		
		if(mode != Cipher.ENCRYPT_MODE && mode != Cipher.DECRYPT_MODE){
			DebugLog.debugLog("UtilEncryption", "end1 - getCipher mode err");
			return null;
		}
		
		Cipher cipher;

		try {
			// Both encrypt and decrypt get their cipher from this one string, so they always agree
			// on mode and padding. The CBC IV must be exactly 16 bytes, or init below throws
			// InvalidAlgorithmParameterException.
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		} catch (NoSuchAlgorithmException e) {
			DebugLog.errorLog("UtilEncryption", "NoSuchAlgorithmException", e);
			return null;

		} catch (NoSuchPaddingException e) {
			DebugLog.errorLog("UtilEncryption", "NoSuchPaddingException", e);
			return null;
		}

		try {
			cipher.init(mode , key, iv);
			
		} catch (InvalidKeyException e) {
			DebugLog.errorLog("UtilEncryption", "InvalidKeyException", e);
			return null;

		} catch (InvalidAlgorithmParameterException e) {
			DebugLog.errorLog("UtilEncryption", "InvalidAlgorithmParameterException", e);
			return null;
		}
		
		DebugLog.debugLog("UtilEncryption", "end - getCipher");
		return cipher;
	}
}
