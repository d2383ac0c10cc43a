/*
 * Builds, once when the class is first used, every key, certificate and encoded file the kit tests
 * feed in: RSA and SM2 roots and users, RSA certificates each broken one way for verifyCert, a
 * PFX, an SM2 key file, a P7B and a CRL on disk. The helpers turn values into the Base64 strings
 * the kits take and read their JSON answers; field fails the test unless the answer carries the
 * success code.
 */
package cfca.sadk.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;

import com.alibaba.fastjson.JSONObject;

/**
 * Keys, certificates, a PFX, an SM2 key file, a P7B and a CRL, made once at test time.
 */
final class Fixtures {

	static final String PFX_PASSWORD = "pfx-pass";
	static final String SM2_PASSWORD = "sm2-pass";
	static final long DAY = 24L * 3600 * 1000;

	/**
	 * OTHER_KEY has no certificate; it only signs FORGED, which names the RSA root as issuer but
	 * fails that root's signature check.
	 */
	static final KeyPair RSA_ROOT_KEY, RSA_KEY, SM2_ROOT_KEY, SM2_KEY, OTHER_KEY;
	static final X509Certificate RSA_ROOT, RSA_CERT, EXPIRED, NOT_YET_VALID, REVOKED, FORGED, SM2_ROOT, SM2_CERT;
	/** Base64 of a PKCS#12 holding RSA_KEY and RSA_CERT, of an SM2 key file, of a P7B of RSA_ROOT. */
	static final String PFX, SM2_FILE, P7B;
	/** A CRL of RSA_ROOT that lists REVOKED. */
	static final String CRL_PATH;

	static {
		try {
			// Must come first: the SM2 key generator and the converters below ask for the BC
			// provider by name.
			Security.addProvider(new BouncyCastleProvider());
			RSA_ROOT_KEY = rsa();
			RSA_KEY = rsa();
			OTHER_KEY = rsa();
			SM2_ROOT_KEY = sm2();
			SM2_KEY = sm2();
			// All validity windows hang on this one instant: ordinary certificates run from a day
			// before to a day after, EXPIRED ended a day ago, NOT_YET_VALID starts in a day.
			long now = System.currentTimeMillis();
			RSA_ROOT = cert("CN=RSA Root,O=Test,C=CN", RSA_ROOT_KEY, "CN=RSA Root,O=Test,C=CN", RSA_ROOT_KEY, 1, now - DAY, now + DAY);
			RSA_CERT = cert("CN=RSA User,O=Test,C=CN", RSA_KEY, "CN=RSA Root,O=Test,C=CN", RSA_ROOT_KEY, 2, now - DAY, now + DAY);
			EXPIRED = cert("CN=Expired,O=Test,C=CN", RSA_KEY, "CN=RSA Root,O=Test,C=CN", RSA_ROOT_KEY, 3, now - 2 * DAY, now - DAY);
			NOT_YET_VALID = cert("CN=Later,O=Test,C=CN", RSA_KEY, "CN=RSA Root,O=Test,C=CN", RSA_ROOT_KEY, 4, now + DAY, now + 2 * DAY);
			REVOKED = cert("CN=Revoked,O=Test,C=CN", RSA_KEY, "CN=RSA Root,O=Test,C=CN", RSA_ROOT_KEY, 5, now - DAY, now + DAY);
			FORGED = cert("CN=Forged,O=Test,C=CN", RSA_KEY, "CN=RSA Root,O=Test,C=CN", OTHER_KEY, 6, now - DAY, now + DAY);
			SM2_ROOT = cert("CN=SM2 Root,O=Test,C=CN", SM2_ROOT_KEY, "CN=SM2 Root,O=Test,C=CN", SM2_ROOT_KEY, 7, now - DAY, now + DAY);
			SM2_CERT = cert("CN=SM2 User,O=Test,C=CN", SM2_KEY, "CN=SM2 Root,O=Test,C=CN", SM2_ROOT_KEY, 8, now - DAY, now + DAY);

			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(null, null);
			// The key entry carries the chain user then root; the same password guards the entry
			// and, below, the whole file.
			store.setKeyEntry("user", RSA_KEY.getPrivate(), PFX_PASSWORD.toCharArray(), new Certificate[] { RSA_CERT, RSA_ROOT });
			ByteArrayOutputStream pfx = new ByteArrayOutputStream();
			store.store(pfx, PFX_PASSWORD.toCharArray());
			PFX = b64(pfx.toByteArray());

			byte[] encryptedKey = new JcaPKCS8EncryptedPrivateKeyInfoBuilder(SM2_KEY.getPrivate())
					.build(new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setProvider("BC")
							.setPassword(SM2_PASSWORD.toCharArray()).build()).getEncoded();
			// The SM2 file is a DER SEQUENCE of the AES-256-CBC encrypted PKCS#8 key followed by
			// the unencrypted certificate, so the certificate needs no password.
			SM2_FILE = b64(new DERSequence(new ASN1Primitive[] { ASN1Primitive.fromByteArray(encryptedKey),
					ASN1Primitive.fromByteArray(SM2_CERT.getEncoded()) }).getEncoded());

			// A SignedData with one certificate and no signers or content is a certs-only P7B of
			// RSA_ROOT.
			CMSSignedDataGenerator p7b = new CMSSignedDataGenerator();
			p7b.addCertificate(new X509CertificateHolder(RSA_ROOT.getEncoded()));
			P7B = b64(p7b.generate(new CMSAbsentContent()).getEncoded());

			// Issued in the root's name and signed with its key, the CRL lists REVOKED's serial 5
			// with reason code 0, unspecified.
			X509v2CRLBuilder crl = new X509v2CRLBuilder(new X500Name("CN=RSA Root,O=Test,C=CN"), new Date(now));
			crl.addCRLEntry(REVOKED.getSerialNumber(), new Date(now), 0);
			// The kits take the CRL as a path, so it goes to a temporary file deleted when the JVM
			// exits.
			File crlFile = File.createTempFile("root", ".crl");
			crlFile.deleteOnExit();
			Files.write(crlFile.toPath(), crl.build(new JcaContentSignerBuilder("SHA256withRSA")
					.build(RSA_ROOT_KEY.getPrivate())).getEncoded());
			CRL_PATH = crlFile.getPath();
		} catch (Exception e) {
			// A failure here surfaces as ExceptionInInitializerError, and later uses of the class
			// in the same JVM fail with NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	private Fixtures() {
	}

	static String b64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	static String b64(Certificate cert) throws Exception {
		return b64(cert.getEncoded());
	}

	static JSONObject json(String answer) {
		return JSONObject.parseObject(answer);
	}

	/** The field of a successful answer; fails on any other Code. */
	static String field(String answer, String name) {
		// The whole answer is the assertion message, so a failure shows what the kit returned.
		org.junit.Assert.assertEquals(answer, "90000000", json(answer).getString("Code"));
		return json(answer).getString(name);
	}

	/** The KeyKit index of the PFX's key, and of the SM2 key file's. */
	static String pfxIndex() {
		// Each call imports the key afresh and returns a new lookup of its index.
		return field(KeyKit.getPrivateKeyIndexFromPFX(PFX, PFX_PASSWORD), "privateKeyIndex");
	}

	static String sm2Index() {
		return field(KeyKit.getPrivateKeyIndexFromSM2(SM2_FILE, SM2_PASSWORD), "privateKeyIndex");
	}

	private static KeyPair rsa() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static KeyPair sm2() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
		generator.initialize(new ECGenParameterSpec("sm2p256v1"));
		return generator.generateKeyPair();
	}

	private static X509Certificate cert(String subject, KeyPair subjectKey, String issuer, KeyPair issuerKey,
			long serial, long notBefore, long notAfter) throws Exception {
		PublicKey issuerPublic = issuerKey.getPublic();
		JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
				BigInteger.valueOf(serial), new Date(notBefore), new Date(notAfter), new X500Name(subject),
				subjectKey.getPublic());
		builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(subjectKey.getPublic()));
		// The authority identifier comes from the signing key, so FORGED carries OTHER_KEY's
		// identifier while naming the RSA root.
		builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(issuerPublic));
		// The signature algorithm follows the issuer's key, not the subject's: RSA issuers sign
		// with SHA256withRSA, any other key with SM3withSM2.
		String algorithm = "RSA".equals(issuerPublic.getAlgorithm()) ? "SHA256withRSA" : "SM3withSM2";
		return new JcaX509CertificateConverter().setProvider("BC").getCertificate(builder.build(
				new JcaContentSignerBuilder(algorithm).setProvider("BC").build(issuerKey.getPrivate())));
	}
}
