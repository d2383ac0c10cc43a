/*
 * Stand-in for the outside crypto toolkit (not its real code): CMS EnvelopedData. The content is
 * encrypted with SM4/CBC/PKCS7Padding, DESede/CBC/PKCS7Padding or RC4; its key is wrapped for each
 * receiver, with RSA (PKCS#1 v1.5) or with SM2 encryption. The envelope comes out as Base64 text
 * and goes back in as the bytes of that text.
 */
package cfca.sadk.util;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.x509.certificate.X509Cert;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

public class EnvelopeUtil {

	private static final ASN1ObjectIdentifier SM2_ENCRYPT = GMObjectIdentifiers.sm2encrypt;

	public static byte[] envelopeMessage(byte[] source, String symmetricAlgorithm, X509Cert[] receivers,
			Session session) throws PKIException {
		try {
			CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
			for (X509Cert receiver : receivers) {
				X509Certificate cert = new JcaX509CertificateConverter().setProvider(session.getProvider())
						.getCertificate(new X509CertificateHolder(receiver.getEncoded()));
				JceKeyTransRecipientInfoGenerator recipient = "RSA".equals(cert.getPublicKey().getAlgorithm())
						? new JceKeyTransRecipientInfoGenerator(cert)
						: new JceKeyTransRecipientInfoGenerator(cert, new AlgorithmIdentifier(SM2_ENCRYPT));
				generator.addRecipientInfoGenerator(
						recipient.setAlgorithmMapping(SM2_ENCRYPT, "SM2").setProvider(session.getProvider()));
			}
			JceCMSContentEncryptorBuilder encryptor;
			if ("SM4/CBC/PKCS7Padding".equals(symmetricAlgorithm)) {
				encryptor = new JceCMSContentEncryptorBuilder(CMSAlgorithm.SM4_CBC, 128);
			} else if ("DESede/CBC/PKCS7Padding".equals(symmetricAlgorithm)) {
				encryptor = new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC, 192);
			} else if ("RC4".equals(symmetricAlgorithm)) {
				encryptor = new JceCMSContentEncryptorBuilder(PKCSObjectIdentifiers.rc4, 128);
			} else {
				throw new IllegalArgumentException("symmetric algorithm not supported: " + symmetricAlgorithm);
			}
			return Base64.encode(generator.generate(new CMSProcessableByteArray(source),
					encryptor.setProvider(session.getProvider()).build()).getEncoded());
		} catch (Exception e) {
			throw new PKIException(PKIException.ENVELOPE, PKIException.ENVELOPE_DES, e);
		}
	}

	public static byte[] openEvelopedMessage(byte[] base64Envelope, PrivateKey privateKey, X509Cert receiver,
			Session session) throws PKIException {
		try {
			CMSEnvelopedData envelope = new CMSEnvelopedData(Base64.decode(base64Envelope));
			X509CertificateHolder holder = new X509CertificateHolder(receiver.getEncoded());
			RecipientInformation recipient = envelope.getRecipientInfos()
					.get(new KeyTransRecipientId(holder.getIssuer(), holder.getSerialNumber()));
			if (recipient == null) {
				throw new IllegalArgumentException("the envelope has no key for this receiver");
			}
			return recipient.getContent(new JceKeyTransEnvelopedRecipient(privateKey)
					.setAlgorithmMapping(SM2_ENCRYPT, "SM2").setProvider(session.getProvider()));
		} catch (Exception e) {
			throw new PKIException(PKIException.ENVELOPE, PKIException.ENVELOPE_DES, e);
		}
	}
}
