/*
 * Stand-in for the outside crypto toolkit (not its real code): the certificate out of a PFX and
 * out of an SM2 key file (format: see KeyUtil).
 */
package cfca.sadk.util;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.x509.certificate.X509Cert;

public class CertUtil {

	public static X509Cert getCertFromPFX(byte[] pfx, String password) throws PKIException {
		try {
			return new X509Cert(KeyUtil.loadPFX(pfx, password).getCertificate().getEncoded());
		} catch (java.security.cert.CertificateEncodingException e) {
			throw new PKIException(PKIException.X509_CERT, PKIException.X509_CERT_DES, e);
		}
	}

	/** Needs no password: the certificate is not encrypted. */
	public static X509Cert getCertFromSM2(byte[] sm2) throws PKIException {
		try {
			return new X509Cert(KeyUtil.readSM2(sm2).getObjectAt(1).toASN1Primitive().getEncoded());
		} catch (java.io.IOException e) {
			throw new PKIException(PKIException.KEY_FILE, PKIException.KEY_FILE_DES, e);
		}
	}
}
