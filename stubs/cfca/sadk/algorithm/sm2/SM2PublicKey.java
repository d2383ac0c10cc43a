/*
 * Stand-in for the outside crypto toolkit (not its real code): an SM2 public key (curve
 * sm2p256v1), read from its X.509 SubjectPublicKeyInfo encoding, which getEncoded gives back.
 */
package cfca.sadk.algorithm.sm2;

import cfca.sadk.algorithm.common.PKIException;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SM2PublicKey extends BCECPublicKey {

	private static final long serialVersionUID = 1L;

	public SM2PublicKey(byte[] encoded) throws PKIException {
		super("EC", read(encoded));
	}

	private static BCECPublicKey read(byte[] encoded) throws PKIException {
		try {
			SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(encoded);
			if (!GMObjectIdentifiers.sm2p256v1.equals(info.getAlgorithm().getParameters())) {
				throw new IllegalArgumentException("not a key on the SM2 curve");
			}
			KeyFactory factory = KeyFactory.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
			return (BCECPublicKey) factory.generatePublic(new X509EncodedKeySpec(encoded));
		} catch (Exception e) {
			throw new PKIException(PKIException.SPKI_KEY, PKIException.SPKI_KEY_DES, e);
		}
	}
}
