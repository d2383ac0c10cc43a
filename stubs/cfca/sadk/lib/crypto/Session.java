/*
 * Stand-in for the outside crypto toolkit (not its real code): a session names the JCA provider
 * that the util classes run their work in.
 */
package cfca.sadk.lib.crypto;

public final class Session {

	private final String provider;

	Session(String provider) {
		this.provider = provider;
	}

	public String getProvider() {
		return provider;
	}
}
