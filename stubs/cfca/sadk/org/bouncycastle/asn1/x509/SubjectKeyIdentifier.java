/*
 * Stand-in for the outside crypto toolkit's copy of BouncyCastle: hands on to BouncyCastle's
 * SubjectKeyIdentifier.
 */
package cfca.sadk.org.bouncycastle.asn1.x509;

public class SubjectKeyIdentifier extends org.bouncycastle.asn1.x509.SubjectKeyIdentifier {

	public SubjectKeyIdentifier(byte[] keyid) {
		super(keyid);
	}
}
