/*
 * Stand-in for the outside crypto toolkit (not its real code): the software library only,
 * made ready on BouncyCastle.
 */
package cfca.sadk.lib.crypto;

import cfca.sadk.algorithm.common.PKIException;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class JCrypto {

	public static final String JSOFT_LIB = "JSOFT_LIB";

	private static final JCrypto INSTANCE = new JCrypto();

	private JCrypto() {
	}

	public static JCrypto getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(String deviceType, Object param) throws PKIException {
		if (!JSOFT_LIB.equals(deviceType)) {
			throw new PKIException(PKIException.INIT, PKIException.INIT_DES + deviceType, null);
		}
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	public Session openSession(String deviceType) throws PKIException {
		Provider provider = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
		if (!JSOFT_LIB.equals(deviceType) || provider == null) {
			throw new PKIException(PKIException.INIT, PKIException.INIT_DES + deviceType, null);
		}
		return new Session(provider.getName());
	}
}
