/*
 * Loads private keys from PFX or SM2 files and keeps them in a process-wide synchronized map,
 * giving callers an index string instead of the key itself. The index is the hex MD5 digest of the
 * raw decoded file bytes, so importing the same file again yields the same index and replaces the
 * stored key. Other kits in the package fetch keys through getPrivateKeyObject. Keys stay in
 * memory until destroyKey or destroyAllKey removes them, and getPrivateKey can export one as
 * Base64.
 */
package cfca.sadk.api;

import cfca.sadk.algorithm.sm2.SM2PrivateKey;
import cfca.sadk.constants.Constant;
import cfca.sadk.exception.CodeException;
import cfca.sadk.org.bouncycastle.util.encoders.Hex;
import cfca.sadk.util.KeyUtil;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 类描述：<em> 密钥操作类,类代码 <code>02</code></em>
 * </p>
 * 
 */
public final class KeyKit extends BaseKit {

	/**
	 * Wrapped with synchronizedMap, so single put, get and remove calls from different threads are
	 * serialized. Its keys are the hex MD5 indexes.
	 */
	private static Map<String, PrivateKey> privateKeyMap = Collections.synchronizedMap(new HashMap<String, PrivateKey>());

	private KeyKit() {
	}

	/**
	 * <p>
	 * API说明：获取带密钥的pfx私钥索引<em>01</em>
	 * </p>
	 * 方法参数：
	 * 
	 * <pre>
	 * Base64PFXString：经base64编码的pfx密钥
	 * Password:pfx密码
	 * </pre>
	 * 
	 * 方法返回值：
	 * 
	 * <pre>
	 * PrivateKeyIndex:索引
	 * </pre>
	 * 
	 * @param base64PFXString
	 * @param password
	 */
	public final static String getPrivateKeyIndexFromPFX(
			String base64PFXString, String password) {
		try {
			validParameters(base64PFXString, password);
			byte[] pfx = base64Decode(base64PFXString);
			// The key is loaded before the index is computed, so a wrong password fails here and
			// nothing is stored.
			PrivateKey privateKey = KeyUtil.getPrivateKeyFromPFX(pfx, password);
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The digest covers only the file bytes, not the password. Its 16 MD5 bytes become a
			// 32-character hex index, and the same PFX always gives the same index.
			byte[] key = md.digest(pfx);
			String keyStr = new String(Hex.encode(key));

			privateKeyMap.put(keyStr, privateKey);

			String result = successToJson("privateKeyIndex", keyStr);
			debugLog(Constant.KEYKITERROR, Constant.METHODERROR_01, result);
			return result;
		} catch (Exception e) {
			return exceptionToJson(Constant.KEYKITERROR, Constant.METHODERROR_01, e);
		}
	}

	/**
	 * <p>
	 * API说明：获取sm2私钥索引<em>02</em>
	 * </p>
	 * 方法参数：
	 * 
	 * <pre>
	 * Base64SM2String：经base64编码的sm2密钥
	 * Password:sm2密码
	 * </pre>
	 * 
	 * 方法返回值：
	 * 
	 * <pre>
	 * PrivateKeyIndex:索引
	 * </pre>
	 * 
	 * @param base64SM2String
	 * @param password
	 */
	public final static String getPrivateKeyIndexFromSM2(
			String base64SM2String, String password) {
		try {
			validParameters(base64SM2String, password);
			byte[] sm2 = base64Decode(base64SM2String);
			// As with PFX, the SM2 key must load successfully before the map is touched, and the
			// index is derived from the file bytes alone.
			SM2PrivateKey privateKey = KeyUtil.getPrivateKeyFromSM2(sm2,
					password);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] key = md.digest(sm2);
			String keyStr = new String(Hex.encode(key));
			privateKeyMap.put(keyStr, privateKey);
			String result = successToJson("privateKeyIndex", keyStr);
			debugLog(Constant.KEYKITERROR, Constant.METHODERROR_02, result);
			return result;
		} catch (Exception e) {
			return exceptionToJson(Constant.KEYKITERROR, Constant.METHODERROR_02, e);
		}
	}

	/**
	 * <p>
	 * API说明：获取私钥值<em>03</em>
	 * </p>
	 * 方法参数：
	 * 
	 * <pre>
	 * PrivateKeyIndex:私钥索引
	 * </pre>
	 * 
	 * 方法返回值：
	 * 
	 * <pre>
	 * Base64PrivateKeyString:私钥base64
	 * </pre>
	 * 
	 * @param privateKeyIndex
	 */
	public final static String getPrivateKey(String privateKeyIndex) {
		try {
			validParameters(privateKeyIndex);
			// Reads the stored key object directly. Its getEncoded form is what gets
			// Base64-encoded for the reply.
			PrivateKey privateKey = privateKeyMap.get(privateKeyIndex);
			if (privateKey == null) {
				throw new CodeException(Constant.METHODERROR_PRIVATENOFOUND, "privateKey is null!");
			}
			byte[] encoded = privateKey.getEncoded();
			String resultBase64 = base64Encode(encoded);
			String result = successToJson("base64PrivateKeyString", resultBase64);
			// the result holds the private key, so it is not written to the log
			debugLog(Constant.KEYKITERROR, Constant.METHODERROR_03, "private key exported");
			return result;
		} catch (Exception e) {
			return exceptionToJson(Constant.KEYKITERROR, Constant.METHODERROR_03, e);
		}
	}

	/**
	 * <p>
	 * API说明：销毁某一私钥索引<em>04</em>
	 * </p>
	 * 方法参数：
	 * 
	 * <pre>
	 * PrivateKeyIndex:私钥索引
	 * </pre>
	 * 
	 * 方法返回值：
	 * 
	 * <pre>
	 * Result:True
	 * </pre>
	 * 
	 * @param privateKeyIndex
	 */
	public final static String destroyKey(String privateKeyIndex) {
		try {
			validParameters(privateKeyIndex);
			// Removing an unknown index is not an error; the call still reports True.
			privateKeyMap.remove(privateKeyIndex);
			String result = successToJson("Result", "True");
			debugLog(Constant.KEYKITERROR, Constant.METHODERROR_04, result);
			return result;
		} catch (Exception e) {
			return exceptionToJson(Constant.KEYKITERROR, Constant.METHODERROR_04, e);
		}
	}

	/**
	 * 销毁所有私钥索引
	 */
	public final static String destroyAllKey() {
		try {
			privateKeyMap.clear();
			String result = successToJson("Result", "True");
			debugLog(Constant.KEYKITERROR, Constant.METHODERROR_05, result);
			return result;
		} catch (Exception e) {
			return exceptionToJson(Constant.KEYKITERROR, Constant.METHODERROR_05, e);
		}
	}

	/**
	 * Package access point used by EncryptKit and EnvelopeKit. It returns null for an unknown
	 * index, and callers raise the not-found code themselves. Unlike the public methods, it
	 * neither validates the index nor wraps the result in JSON.
	 */
	protected final static PrivateKey getPrivateKeyObject(String privateKeyIndex) {
		return privateKeyMap.get(privateKeyIndex);
	}

}
