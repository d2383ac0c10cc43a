/*
 * Stand-in for the outside crypto toolkit's copy of BouncyCastle: hands on to BouncyCastle's Hex.
 */
package cfca.sadk.org.bouncycastle.util.encoders;

public class Hex extends org.bouncycastle.util.encoders.Hex {
}
