/*
 * Stand-in for the outside crypto toolkit's copy of BouncyCastle: hands on to BouncyCastle's
 * AuthorityKeyIdentifier.
 */
package cfca.sadk.org.bouncycastle.asn1.x509;

import org.bouncycastle.asn1.ASN1Sequence;

public class AuthorityKeyIdentifier extends org.bouncycastle.asn1.x509.AuthorityKeyIdentifier {

	public AuthorityKeyIdentifier(ASN1Sequence seq) {
		super(seq);
	}
}
