/*
 * Stand-in for the outside crypto toolkit (not its real code): hands on to BouncyCastle's Base64
 * (toBase64String, decode).
 */
package cfca.sadk.util;

public class Base64 extends org.bouncycastle.util.encoders.Base64 {
}
