/*
 * RSA PKCS#1 v1.5 encryption and decryption with results returned as JSON. Encryption takes a
 * Base64 public key from the caller, while decryption uses a private key already registered in
 * KeyKit and found by its index. Both use the shared session from BaseKit and report failures
 * through exceptionToJson.
 */
package cfca.sadk.api;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.constants.Constant;
import cfca.sadk.exception.CodeException;
import cfca.sadk.util.EncryptUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * <p>
 * 类描述：<em>加解密类,类代码 <code>04</code></em>
 * </p>
 * 
 */

public final class EncryptKit extends BaseKit {

	/**
	 * Static API only; the private constructor prevents instances.
	 */
	private EncryptKit() {
	}

	/**
	 * <p>
	 * API说明：RSA PKCS1加密
	 * </p>
	 * 方法参数：
	 * 
	 * <pre>
	 * UserPubKey:公钥
	 * Message:原文
	 * </pre>
	 * 
	 * 方法返回值：
	 * 
	 * <pre>
	 * Message:密文
	 * </pre>
	 * 
	 * @param userPubKey
	 * @param message
	 */
	public final static String encryptMessageByRSA_PKCS(String userPubKey,
			String message) {
		try {
			validParameters(userPubKey, message);
			// userPubKey is Base64 of an X.509 SubjectPublicKeyInfo structure, as
			// X509EncodedKeySpec in getRSAPublicKey expects. The message is encrypted as its UTF-8
			// bytes.
			byte[] publicKeyEncoded = base64Decode(userPubKey);
			Mechanism mechanism = new Mechanism("RSA/ECB/PKCS1PADDING");
			PublicKey publicKey = getRSAPublicKey(publicKeyEncoded);
			byte[] result = EncryptUtil.encrypt(mechanism,
					publicKey, message.getBytes("UTF-8"), session);
			return successToJson("Message", new String(result));
		} catch (Exception e) {
			return exceptionToJson(Constant.ENVELOPEKITERROR, Constant.METHODERROR_02, e);
		}
	}

	/**
	 * <p>
	 * API说明：RSA PKCS1解密(不支持sm2)<em><code>02</code></em>
	 * </p>
	 * 方法参数：
	 * 
	 * <pre>
	 * Message:密文
	 * PrivateKeyIndex:私钥索引
	 * </pre>
	 * 
	 * 方法返回值：
	 * 
	 * <pre>
	 * Message:原文
	 * </pre>
	 * 
	 * @param message
	 *            密文
	 * @param privateKeyIndex
	 *            私钥索引
	 */
	public final static String decryptMessageByRSA_PKCS(String message,
			String privateKeyIndex) {
		try {
			// The index comes from KeyKit's getPrivateKeyIndexFromPFX or
			// getPrivateKeyIndexFromSM2. An unknown or destroyed index yields null and the
			// private-key-not-found code.
			PrivateKey privateKey = KeyKit.getPrivateKeyObject(privateKeyIndex);
			if (privateKey == null) {
				throw new CodeException(Constant.METHODERROR_PRIVATENOFOUND, "privateKey is null!");
			}
			Mechanism mechanism = new Mechanism("RSA/ECB/PKCS1PADDING");
			byte[] encryptedData = message.getBytes("UTF-8");
			byte[] result = EncryptUtil.decrypt(mechanism, privateKey,
					encryptedData, session);
			return successToJson("Message", new String(result, "UTF-8"));
		} catch (Exception e) {
			return exceptionToJson(Constant.ENVELOPEKITERROR, Constant.METHODERROR_02, e);
		}
	}

	/**
	 * Any parsing failure, including malformed or non-RSA key data, is rethrown as a PKIException
	 * with the key error code. exceptionToJson then reports it through its PKIException branch
	 * with a SadkCode field.
	 */
	private static PublicKey getRSAPublicKey(byte[] publicKeyData)
			throws PKIException {
		try {
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyData);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(keySpec);
		} catch (Exception ex) {
			throw new PKIException(PKIException.SPKI_KEY,
					PKIException.SPKI_KEY_DES, ex);
		}
	}
}
