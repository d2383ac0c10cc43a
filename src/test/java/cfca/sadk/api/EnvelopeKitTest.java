/*
 * Checks EnvelopeKit on every symmetric algorithm for both an RSA and an SM2 receiver, and that
 * opening an envelope logs at FINE without the source text. The logging check attaches a handler
 * to the JDK logger named after BaseKit.
 */
package cfca.sadk.api;

import static cfca.sadk.api.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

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
				// The algorithm name is the assertion message, so a failure shows which of the six
				// algorithm and receiver pairs broke.
				assertEquals(algorithm, source,
						field(EnvelopeKit.openEvelopedMessage(envelope, receiver[1], receiver[0]), "Base64SourceString"));
			}
		}
	}

	@Test
	public void openedSourceStaysOutOfTheDebugLog() throws Exception {
		final StringBuilder log = new StringBuilder();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				log.append(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger logger = Logger.getLogger(BaseKit.class.getName());
		// FINE lets debug records reach the handler; the finally block removes it and sets the
		// level back to null so the logger inherits again and other tests are unaffected.
		logger.setLevel(Level.FINE);
		logger.addHandler(handler);
		String source = b64("confidential text".getBytes());
		try {
			String envelope = field(EnvelopeKit.envelopeMessage(source, "SM4/CBC/PKCS7Padding", b64(RSA_CERT)), "Base64EnvelopeMessage");
			assertEquals(source, field(EnvelopeKit.openEvelopedMessage(envelope, pfxIndex(), b64(RSA_CERT)), "Base64SourceString"));
		} finally {
			logger.removeHandler(handler);
			logger.setLevel(null);
		}
		// Logging must have happened, shown by the text 04-02, while the Base64 source never
		// appears in any message.
		assertTrue(log.toString().contains("04-02"));
		assertFalse(log.toString().contains(source));
	}
}
