/*
 * Stand-in for the outside crypto toolkit (not its real code): an X.509 certificate read from DER
 * with BouncyCastle. Subject and issuer come in one form (BouncyCastle's X500Name text), so that a
 * certificate's issuer equals its issuer's subject.
 */
package cfca.sadk.x509.certificate;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import cfca.sadk.org.bouncycastle.asn1.x509.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class X509Cert {

	private final X509Certificate certificate;

	private final Certificate structure;

	public X509Cert(byte[] der) throws PKIException {
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509",
					BouncyCastleProvider.PROVIDER_NAME);
			certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
			structure = Certificate.getInstance(certificate.getEncoded());
		} catch (Exception e) {
			throw new PKIException(PKIException.X509_CERT, PKIException.X509_CERT_DES, e);
		}
	}

	public byte[] getEncoded() throws PKIException {
		try {
			return certificate.getEncoded();
		} catch (Exception e) {
			throw new PKIException(PKIException.X509_CERT, PKIException.X509_CERT_DES, e);
		}
	}

	public BigInteger getSerialNumber() {
		return certificate.getSerialNumber();
	}

	/** The serial number in upper-case hexadecimal. */
	public String getStringSerialNumber() {
		return certificate.getSerialNumber().toString(16).toUpperCase();
	}

	public PublicKey getPublicKey() {
		return certificate.getPublicKey();
	}

	/** The bits of the subjectPublicKey BIT STRING. */
	public byte[] getPublicKeyData() {
		return structure.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
	}

	public Date getNotBefore() {
		return certificate.getNotBefore();
	}

	public Date getNotAfter() {
		return certificate.getNotAfter();
	}

	public String getSubject() {
		return structure.getSubject().toString();
	}

	public String getIssuer() {
		return structure.getIssuer().toString();
	}

	public SubjectKeyIdentifier getSubjectKeyIdentifier() {
		Extension extension = extension(Extension.subjectKeyIdentifier);
		return extension == null ? null : new SubjectKeyIdentifier(
				ASN1OctetString.getInstance(extension.getParsedValue()).getOctets());
	}

	public AuthorityKeyIdentifier getAuthorityKeyIdentifier() {
		Extension extension = extension(Extension.authorityKeyIdentifier);
		return extension == null ? null : new AuthorityKeyIdentifier(
				ASN1Sequence.getInstance(extension.getParsedValue()));
	}

	/** True when the key given signed this certificate. */
	public boolean verify(PublicKey publicKey) {
		try {
			certificate.verify(publicKey, BouncyCastleProvider.PROVIDER_NAME);
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	private Extension extension(ASN1ObjectIdentifier oid) {
		Extensions extensions = structure.getTBSCertificate().getExtensions();
		return extensions == null ? null : extensions.getExtension(oid);
	}
}
