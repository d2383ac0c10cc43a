/*
 * Stand-in for the outside crypto toolkit (not its real code): the certificates of a certs-only
 * PKCS#7 (P7B), DER.
 */
package cfca.sadk.algorithm.util;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.x509.certificate.X509Cert;

import java.util.Collection;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;

public class P7BParser {

	public static X509Cert[] parseP7B(byte[] p7b) throws PKIException {
		try {
			Collection<X509CertificateHolder> holders = new CMSSignedData(p7b).getCertificates().getMatches(null);
			X509Cert[] certs = new X509Cert[holders.size()];
			int i = 0;
			for (X509CertificateHolder holder : holders) {
				certs[i++] = new X509Cert(holder.getEncoded());
			}
			return certs;
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException(PKIException.P7B, PKIException.P7B_DES, e);
		}
	}
}
