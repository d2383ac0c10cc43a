/*
 * Pins the eight-digit codes in the Code field of failed answers, one test per kind of error.
 * Split as the class comment says, 60040117 is 60, class 04, method 01 (envelopeMessage), error
 * 17.
 */
package cfca.sadk.api;

import static cfca.sadk.api.Fixtures.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The error codes that the kits answer: 60 + class + method + error.
 */
public class ErrorCodeTest {

	private static final String SOURCE = b64("text".getBytes());

	private static String code(String answer) {
		return json(answer).getString("Code");
	}

	@Test
	public void emptyParameterNamesItsPlace() {
		// Here the last two digits give the position of the empty or null argument: the password
		// is argument 2 of getCertFromPFX, the certificate argument 3 of envelopeMessage.
		assertEquals("60010102", code(CertKit.getCertFromPFX(PFX, "")));
		assertEquals("60040103", code(EnvelopeKit.envelopeMessage(SOURCE, "RC4", null)));
	}

	@Test
	public void badBase64() {
		assertEquals("60010311", code(CertKit.getCertInfo("not base64!")));
	}

	@Test
	public void wrongPassword() {
		assertEquals("60020112", code(KeyKit.getPrivateKeyIndexFromPFX(PFX, "wrong")));
		assertEquals("60020212", code(KeyKit.getPrivateKeyIndexFromSM2(SM2_FILE, "wrong")));
	}

	@Test
	public void noCertificate() {
		assertEquals("60010413", code(CertKit.addTrustCert(SOURCE)));
	}

	@Test
	public void unknownKeyIndex() {
		assertEquals("60030215", code(SignatureKit.P1SignMessage("sha1WithRSAEncryption", SOURCE, "unknown")));
		assertEquals("60040215", code(EncryptKit.decryptMessageByRSA_PKCS(SOURCE, "unknown")));
	}

	@Test
	public void unsupportedAlgorithms() throws Exception {
		assertEquals("60030416", code(SignatureKit.P7SignMessageDetach("md5WithRSAEncryption", SOURCE, "index", b64(RSA_CERT))));
		assertEquals("60040117", code(EnvelopeKit.envelopeMessage(SOURCE, "AES/CBC/PKCS7Padding", b64(RSA_CERT))));
	}

	@Test
	public void publicKeyThatDoesNotParse() {
		// SOURCE is Base64 of plain text, so it cannot parse as an SM2 public key, giving error
		// 18.
		assertEquals("60030318", code(SignatureKit.P1VerifyMessage("sm3WithSM2Encryption", SOURCE, SOURCE, SOURCE)));
	}
}
