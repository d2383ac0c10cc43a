/*
 * Stand-in for the outside crypto toolkit (not its real code): an SM2 private key (curve
 * sm2p256v1); getEncoded gives its PKCS#8 encoding.
 */
package cfca.sadk.algorithm.sm2;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;

public class SM2PrivateKey extends BCECPrivateKey {

	private static final long serialVersionUID = 1L;

	public SM2PrivateKey(BCECPrivateKey key) {
		super("EC", key);
	}
}
