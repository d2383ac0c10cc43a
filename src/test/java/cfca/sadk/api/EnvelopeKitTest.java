package cfca.sadk.api;

import static cfca.sadk.api.Fixtures.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnvelopeKitTest {

	@Test
	public void envelopeThenOpen() throws Exception {
		String source = b64("enveloped text".getBytes());
		String[][] receivers = {
				{ b64(RSA_CERT), pfxIndex() },
				{ b64(SM2_CERT), sm2Index() } };
		for (String algorithm : new String[] { "SM4/CBC/PKCS7Padding", "DESede/CBC/PKCS7Padding", "RC4" }) {
			for (String[] receiver : receivers) {
				String envelope = field(EnvelopeKit.envelopeMessage(source, algorithm, receiver[0]), "Base64EnvelopeMessage");
				assertEquals(algorithm, source,
						field(EnvelopeKit.openEvelopedMessage(envelope, receiver[1], receiver[0]), "Base64SourceString"));
			}
		}
	}
}
