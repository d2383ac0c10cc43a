/*
 * Round-trips mixed Chinese and ASCII text through RSA PKCS encryption with the certificate's
 * public key and decryption by the PFX key index.
 */
package cfca.sadk.api;

import static cfca.sadk.api.Fixtures.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncryptKitTest {

	@Test
	public void encryptThenDecrypt() throws Exception {
		String index = pfxIndex();
		String publicKey = field(CertKit.getCertInfo(b64(RSA_CERT)), "PublicKey");
		String cipher = field(EncryptKit.encryptMessageByRSA_PKCS(publicKey, "明文 message"), "Message");
		assertEquals("明文 message", field(EncryptKit.decryptMessageByRSA_PKCS(cipher, index), "Message"));
	}
}
