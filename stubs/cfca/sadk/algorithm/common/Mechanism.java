/*
 * Stand-in for the outside crypto toolkit (not its real code): a cipher transformation name.
 */
package cfca.sadk.algorithm.common;

public class Mechanism {

	private final String mechanismType;

	public Mechanism(String mechanismType) {
		this.mechanismType = mechanismType;
	}

	public String getMechanismType() {
		return mechanismType;
	}
}
