/*
 * Stand-in for the outside crypto toolkit (not its real code): asymmetric encryption with the
 * mechanism's cipher. encrypt gives Base64 text; decrypt takes Base64 text and gives the plain bytes.
 */
package cfca.sadk.util;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.Session;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

public class EncryptUtil {

	public static byte[] encrypt(Mechanism mechanism, PublicKey publicKey, byte[] data, Session session)
			throws PKIException {
		return Base64.encode(run(Cipher.ENCRYPT_MODE, mechanism, publicKey, data, session));
	}

	public static byte[] decrypt(Mechanism mechanism, PrivateKey privateKey, byte[] base64Data, Session session)
			throws PKIException {
		try {
			return run(Cipher.DECRYPT_MODE, mechanism, privateKey, Base64.decode(base64Data), session);
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException(PKIException.CIPHER, PKIException.CIPHER_DES, e);
		}
	}

	private static byte[] run(int mode, Mechanism mechanism, Key key, byte[] data, Session session)
			throws PKIException {
		try {
			Cipher cipher = Cipher.getInstance(mechanism.getMechanismType(), session.getProvider());
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new PKIException(PKIException.CIPHER, PKIException.CIPHER_DES, e);
		}
	}
}
