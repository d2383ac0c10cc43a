/*
 * Stand-in for the outside crypto toolkit (not its real code): PKCS#1 signatures, and PKCS#7
 * signatures as CMS SignedData that carries the signer's certificate. What it signs comes back as
 * Base64 text; what it verifies goes in as DER or raw signature bytes. A signature that does not
 * match gives false.
 */
package cfca.sadk.util;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.x509.certificate.X509Cert;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class Signature {

	private X509Cert signerCert;

	private byte[] sourceData;

	public byte[] p1SignMessage(String signAlg, byte[] source, PrivateKey privateKey, Session session)
			throws PKIException {
		try {
			java.security.Signature signer = java.security.Signature.getInstance(jcaName(signAlg),
					session.getProvider());
			signer.initSign(privateKey);
			signer.update(source);
			return Base64.encode(signer.sign());
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException(PKIException.SIGN, PKIException.SIGN_DES, e);
		}
	}

	public boolean p1VerifyMessage(String signAlg, byte[] source, byte[] signature, PublicKey publicKey,
			Session session) throws PKIException {
		java.security.Signature verifier;
		try {
			verifier = java.security.Signature.getInstance(jcaName(signAlg), session.getProvider());
			verifier.initVerify(publicKey);
			verifier.update(source);
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException(PKIException.VERIFY, PKIException.VERIFY_DES, e);
		}
		try {
			return verifier.verify(signature);
		} catch (SignatureException e) {
			return false;
		}
	}

	public byte[] p7SignMessageDetach(String signAlg, byte[] source, PrivateKey privateKey, X509Cert cert,
			Session session) throws PKIException {
		return p7Sign(signAlg, source, privateKey, cert, session, false);
	}

	public byte[] p7SignMessageAttach(String signAlg, byte[] source, PrivateKey privateKey, X509Cert cert,
			Session session) throws PKIException {
		return p7Sign(signAlg, source, privateKey, cert, session, true);
	}

	public boolean p7VerifyMessageDetach(byte[] source, byte[] signature, Session session) throws PKIException {
		try {
			return p7Verify(new CMSSignedData(new CMSProcessableByteArray(source), signature), session);
		} catch (Exception e) {
			throw new PKIException(PKIException.VERIFY, PKIException.VERIFY_DES, e);
		}
	}

	/** The signed content is then given by getSourceData. */
	public boolean p7VerifyMessageAttach(byte[] signature, Session session) throws PKIException {
		try {
			CMSSignedData signedData = new CMSSignedData(signature);
			sourceData = (byte[]) signedData.getSignedContent().getContent();
			return p7Verify(signedData, session);
		} catch (Exception e) {
			throw new PKIException(PKIException.VERIFY, PKIException.VERIFY_DES, e);
		}
	}

	public X509Cert getSignerX509CertFromP7SignData(byte[] signature) throws PKIException {
		try {
			CMSSignedData signedData = new CMSSignedData(signature);
			return new X509Cert(signerHolder(signedData, firstSigner(signedData)).getEncoded());
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException(PKIException.VERIFY, PKIException.VERIFY_DES, e);
		}
	}

	/** The signer's certificate, after a P7 verify. */
	public X509Cert getSignerCert() {
		return signerCert;
	}

	/** The signed content, after an attached P7 verify. */
	public byte[] getSourceData() {
		return sourceData;
	}

	private byte[] p7Sign(String signAlg, byte[] source, PrivateKey privateKey, X509Cert cert, Session session,
			boolean attach) throws PKIException {
		try {
			X509CertificateHolder holder = new X509CertificateHolder(cert.getEncoded());
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider(session.getProvider()).build())
					.build(new JcaContentSignerBuilder(jcaName(signAlg)).setProvider(session.getProvider())
							.build(privateKey), holder));
			generator.addCertificate(holder);
			return Base64.encode(generator.generate(new CMSProcessableByteArray(source), attach).getEncoded());
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException(PKIException.SIGN, PKIException.SIGN_DES, e);
		}
	}

	private boolean p7Verify(CMSSignedData signedData, Session session) throws Exception {
		SignerInformation signer = firstSigner(signedData);
		X509CertificateHolder holder = signerHolder(signedData, signer);
		signerCert = new X509Cert(holder.getEncoded());
		try {
			return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(session.getProvider())
					.build(holder));
		} catch (CMSSignerDigestMismatchException e) {
			return false;
		}
	}

	private static SignerInformation firstSigner(CMSSignedData signedData) {
		return signedData.getSignerInfos().getSigners().iterator().next();
	}

	@SuppressWarnings("unchecked")
	private static X509CertificateHolder signerHolder(CMSSignedData signedData, SignerInformation signer) {
		return (X509CertificateHolder) signedData.getCertificates().getMatches(signer.getSID()).iterator().next();
	}

	private static String jcaName(String signAlg) throws PKIException {
		if ("sha1WithRSAEncryption".equals(signAlg)) {
			return "SHA1withRSA";
		} else if ("sha256WithRSAEncryption".equals(signAlg)) {
			return "SHA256withRSA";
		} else if ("sha512WithRSAEncryption".equals(signAlg)) {
			return "SHA512withRSA";
		} else if ("sm3WithSM2Encryption".equals(signAlg)) {
			return "SM3withSM2";
		}
		throw new PKIException(PKIException.SIGN, PKIException.SIGN_DES + ": " + signAlg, null);
	}
}
