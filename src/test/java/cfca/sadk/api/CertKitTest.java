/*
 * Tests CertKit through its JSON answers: the certificate read out of a PFX and out of an SM2 key
 * file, a certificate's fields, and the trusted-root list that verifyCert checks against. That
 * list persists across calls, since verifyCert answers differently after addTrustCert, so each
 * test starts by clearing it.
 */
package cfca.sadk.api;

import static cfca.sadk.api.Fixtures.*;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class CertKitTest {

	@Before
	public void noRoots() {
		// Without this, a root left trusted by another test would turn the 01 answers below into
		// 00.
		CertKit.clearAllTrustCerts();
	}

	@Test
	public void certFromPfx() throws Exception {
		assertEquals(b64(RSA_CERT), field(CertKit.getCertFromPFX(PFX, PFX_PASSWORD), "Base64CertString"));
	}

	@Test
	public void certFromSm2File() throws Exception {
		assertEquals(b64(SM2_CERT), field(CertKit.getCertFromSM2(SM2_FILE), "Base64CertString"));
	}

	@Test
	public void certInfo() throws Exception {
		String answer = CertKit.getCertInfo(b64(RSA_CERT));
		assertEquals("2", field(answer, "SerialNumber"));
		assertEquals(b64(RSA_KEY.getPublic().getEncoded()), field(answer, "PublicKey"));
		assertEquals(String.valueOf(RSA_CERT.getNotBefore().getTime()), field(answer, "NotBefore"));
		assertEquals(String.valueOf(RSA_CERT.getNotAfter().getTime()), field(answer, "NotAfter"));
	}

	@Test
	public void trustedRootsAddedAndCleared() throws Exception {
		String cert = b64(RSA_CERT), root = b64(RSA_ROOT);
		// With no root trusted the answer is 01; adding the root, or a P7B holding it, turns it to
		// 00, and clearing it turns it back.
		assertEquals("01", field(CertKit.verifyCert(cert, ""), "Result"));
		assertEquals("True", field(CertKit.addTrustCert(root), "Result"));
		assertEquals("00", field(CertKit.verifyCert(cert, ""), "Result"));
		assertEquals("True", field(CertKit.clearTrustCert(root), "Result"));
		assertEquals("01", field(CertKit.verifyCert(cert, ""), "Result"));
		assertEquals("True", field(CertKit.addTrustP7B(P7B), "Result"));
		assertEquals("00", field(CertKit.verifyCert(cert, ""), "Result"));
		assertEquals("True", field(CertKit.clearAllTrustCerts(), "Result"));
		assertEquals("01", field(CertKit.verifyCert(cert, ""), "Result"));
	}

	@Test
	public void verifyCertBranches() throws Exception {
		CertKit.addTrustCert(b64(RSA_ROOT));
		assertEquals("00", field(CertKit.verifyCert(b64(RSA_CERT), CRL_PATH), "Result"));
		// Each fixture certificate is built to reach one result: 02 for a signature not made by
		// the root's key, 03 for the SM2 certificate whose root was never added, 04 expired, 05
		// not yet valid, 06 listed in the CRL.
		assertEquals("02", field(CertKit.verifyCert(b64(FORGED), ""), "Result"));
		assertEquals("03", field(CertKit.verifyCert(b64(SM2_CERT), ""), "Result"));
		assertEquals("04", field(CertKit.verifyCert(b64(EXPIRED), ""), "Result"));
		assertEquals("05", field(CertKit.verifyCert(b64(NOT_YET_VALID), ""), "Result"));
		assertEquals("06", field(CertKit.verifyCert(b64(REVOKED), CRL_PATH), "Result"));
		// A CRL path that names no file gives an error answer with code 60010814 instead of a
		// Result.
		assertEquals("60010814", json(CertKit.verifyCert(b64(RSA_CERT), CRL_PATH + ".missing")).getString("Code"));
	}
}
