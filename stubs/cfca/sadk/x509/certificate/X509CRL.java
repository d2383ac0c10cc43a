/*
 * Stand-in for the outside crypto toolkit (not its real code): a CRL read from a file, DER or PEM.
 */
package cfca.sadk.x509.certificate;

import cfca.sadk.algorithm.common.PKIException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class X509CRL {

	private final java.security.cert.X509CRL crl;

	public X509CRL(String path) throws PKIException {
		try (InputStream in = new FileInputStream(path)) {
			CertificateFactory factory = CertificateFactory.getInstance("X.509",
					BouncyCastleProvider.PROVIDER_NAME);
			crl = (java.security.cert.X509CRL) factory.generateCRL(in);
		} catch (Exception e) {
			throw new PKIException(PKIException.CRL, PKIException.CRL_DES, e);
		}
	}

	/** True when the CRL lists the serial number. */
	public boolean isRevoke(BigInteger serialNumber) {
		return crl.getRevokedCertificate(serialNumber) != null;
	}
}
