/*
 * Checks that KeyKit indexes give back the imported private keys, that the PFX index is the
 * lowercase hex MD5 of the decoded PFX bytes, and that destroying one index leaves others usable
 * while destroyAllKey removes them all.
 */
package cfca.sadk.api;

import static cfca.sadk.api.Fixtures.*;
import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class KeyKitTest {

	@Test
	public void indexFromPfxGivesTheKey() throws Exception {
		String index = pfxIndex();
		assertEquals(Hex.toHexString(MessageDigest.getInstance("MD5").digest(java.util.Base64.getDecoder().decode(PFX))), index);
		assertEquals(b64(RSA_KEY.getPrivate().getEncoded()), field(KeyKit.getPrivateKey(index), "base64PrivateKeyString"));
	}

	@Test
	public void indexFromSm2FileGivesTheKey() throws Exception {
		String index = sm2Index();
		assertEquals(b64(SM2_KEY.getPrivate().getEncoded()), field(KeyKit.getPrivateKey(index), "base64PrivateKeyString"));
	}

	@Test
	public void destroyedIndexIsUnknown() throws Exception {
		String pfxIndex = pfxIndex();
		String sm2Index = sm2Index();
		assertEquals("True", field(KeyKit.destroyKey(pfxIndex), "Result"));
		// A destroyed index answers 60020315, ending in 15 as unknown indexes do elsewhere.
		assertEquals("60020315", json(KeyKit.getPrivateKey(pfxIndex)).getString("Code"));
		// field fails on any other code, so this alone proves the SM2 key survived.
		field(KeyKit.getPrivateKey(sm2Index), "base64PrivateKeyString");
		assertEquals("True", field(KeyKit.destroyAllKey(), "Result"));
		assertEquals("60020315", json(KeyKit.getPrivateKey(sm2Index)).getString("Code"));
	}
}
