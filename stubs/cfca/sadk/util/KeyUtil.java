/*
 * Stand-in for the outside crypto toolkit (not its real code): private keys out of a PFX and out
 * of an SM2 key file.
 *
 * PFX: PKCS#12, as keytool -storetype PKCS12 and openssl pkcs12 write it; the first key entry.
 *
 * SM2 key file, this stand-in's own plain format (DER):
 *   SM2File ::= SEQUENCE {
 *     privateKey   EncryptedPrivateKeyInfo,  -- PKCS#8, the SM2 key encrypted under the file's password
 *     certificate  Certificate }             -- X.509, the certificate of that key
 */
package cfca.sadk.util;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.algorithm.sm2.SM2PrivateKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

public class KeyUtil {

	public static PrivateKey getPrivateKeyFromPFX(byte[] pfx, String password) throws PKIException {
		return loadPFX(pfx, password).getPrivateKey();
	}

	public static SM2PrivateKey getPrivateKeyFromSM2(byte[] sm2, String password) throws PKIException {
		PKCS8EncryptedPrivateKeyInfo encrypted;
		try {
			encrypted = new PKCS8EncryptedPrivateKeyInfo(
					EncryptedPrivateKeyInfo.getInstance(readSM2(sm2).getObjectAt(0)));
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException(PKIException.KEY_FILE, PKIException.KEY_FILE_DES, e);
		}
		PrivateKeyInfo info;
		try {
			info = encrypted.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder()
					.setProvider(BouncyCastleProvider.PROVIDER_NAME).build(password.toCharArray()));
		} catch (Exception e) {
			throw new PKIException(PKIException.PASSWORD, PKIException.PASSWORD_DES, e);
		}
		try {
			KeyFactory factory = KeyFactory.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
			return new SM2PrivateKey((BCECPrivateKey) factory.generatePrivate(new PKCS8EncodedKeySpec(info.getEncoded())));
		} catch (Exception e) {
			throw new PKIException(PKIException.KEY_FILE, PKIException.KEY_FILE_DES, e);
		}
	}

	/** The two elements of an SM2 key file. */
	static ASN1Sequence readSM2(byte[] sm2) throws PKIException {
		try {
			ASN1Sequence file = ASN1Sequence.getInstance(sm2);
			if (file.size() != 2) {
				throw new IllegalArgumentException("an SM2 key file holds two elements");
			}
			return file;
		} catch (Exception e) {
			throw new PKIException(PKIException.KEY_FILE, PKIException.KEY_FILE_DES, e);
		}
	}

	/** The first key entry of a PFX; a wrong password gives PKIException.PASSWORD. */
	static KeyStore.PrivateKeyEntry loadPFX(byte[] pfx, String password) throws PKIException {
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(new ByteArrayInputStream(pfx), password.toCharArray());
			for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
				if (store.isKeyEntry(alias)) {
					return (KeyStore.PrivateKeyEntry) store.getEntry(alias,
							new KeyStore.PasswordProtection(password.toCharArray()));
				}
			}
			throw new IllegalArgumentException("no private key in the PFX");
		} catch (IOException e) {
			if (e.getCause() instanceof UnrecoverableKeyException) {
				throw new PKIException(PKIException.PASSWORD, PKIException.PASSWORD_DES, e);
			}
			throw new PKIException(PKIException.KEY_FILE, PKIException.KEY_FILE_DES, e);
		} catch (UnrecoverableKeyException e) {
			throw new PKIException(PKIException.PASSWORD, PKIException.PASSWORD_DES, e);
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new PKIException(PKIException.KEY_FILE, PKIException.KEY_FILE_DES, e);
		}
	}
}
