/*
 * Signs a fixed Base64 text and verifies it, expecting True for the original and False for text
 * with one character added. P1 signing takes a key index and P1 verifying the public key from
 * getCertInfo; P7 signatures, detached or attached, carry the signer certificate, which
 * verification hands back.
 */
package cfca.sadk.api;

import static cfca.sadk.api.Fixtures.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignatureKitTest {

	private static final String SOURCE = b64("signed text".getBytes());
	private static final String CHANGED = b64("signed text!".getBytes());

	@Test
	public void p1SignThenVerify() throws Exception {
		String sm2Index = sm2Index();
		String[][] cases = { { "sha256WithRSAEncryption", pfxIndex(), b64(RSA_CERT) },
				{ "sm3WithSM2Encryption", sm2Index, b64(SM2_CERT) } };
		for (String[] c : cases) {
			String publicKey = field(CertKit.getCertInfo(c[2]), "PublicKey");
			// Both families run: SHA-256 with RSA from the PFX key, SM3 with SM2 from the SM2
			// file, each checked against its own certificate's public key.
			String signature = field(SignatureKit.P1SignMessage(c[0], SOURCE, c[1]), "Base64SignatureString");
			assertEquals(c[0], "True", field(SignatureKit.P1VerifyMessage(c[0], SOURCE, publicKey, signature), "Result"));
			assertEquals(c[0], "False", field(SignatureKit.P1VerifyMessage(c[0], CHANGED, publicKey, signature), "Result"));
		}
	}

	@Test
	public void p7DetachedSignThenVerify() throws Exception {
		// The P7 signature comes back in a field named Base64CertString.
		String p7 = field(SignatureKit.P7SignMessageDetach("sha1WithRSAEncryption", SOURCE, pfxIndex(), b64(RSA_CERT)), "Base64CertString");
		String answer = SignatureKit.P7VerifyMessageDetach(SOURCE, p7);
		assertEquals("True", field(answer, "Result"));
		assertEquals(b64(RSA_CERT), field(answer, "Base64SignatureCert"));
		assertEquals("False", field(SignatureKit.P7VerifyMessageDetach(CHANGED, p7), "Result"));
	}

	@Test
	public void p7AttachedSignThenVerify() throws Exception {
		String p7 = field(SignatureKit.P7SignMessageAttach("sha512WithRSAEncryption", SOURCE, pfxIndex(), b64(RSA_CERT)), "Base64CertString");
		String answer = SignatureKit.P7VerifyMessageAttach(p7);
		assertEquals("True", field(answer, "Result"));
		// An attached P7 carries the signed text, which verification returns unchanged as
		// Base64Source.
		assertEquals(SOURCE, field(answer, "Base64Source"));
		assertEquals(b64(RSA_CERT), field(answer, "Base64SignatureCert"));
	}

	@Test
	public void certFromP7() throws Exception {
		String sm2Index = sm2Index();
		// SM2 keys work for attached P7 too, and getCertFromP7 reads back the signer certificate.
		String p7 = field(SignatureKit.P7SignMessageAttach("sm3WithSM2Encryption", SOURCE, sm2Index, b64(SM2_CERT)), "Base64CertString");
		assertEquals(b64(SM2_CERT), field(SignatureKit.getCertFromP7(p7), "Base64CertString"));
	}
}
