/*
 * Stand-in for the outside crypto toolkit (not its real code). The codes are this stand-in's own,
 * but for 850606 (wrong PFX or SM2 file password) and 850411 (no certificate), which the kits read.
 */
package cfca.sadk.algorithm.common;

public class PKIException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final String INIT = "850100";
	public static final String INIT_DES = "cannot open the library ";
	public static final String SPKI_KEY = "850201";
	public static final String SPKI_KEY_DES = "public key cannot be read";
	public static final String X509_CERT = "850411";
	public static final String X509_CERT_DES = "not a certificate";
	public static final String P7B = "850412";
	public static final String P7B_DES = "not a certificate bundle";
	public static final String CRL = "850421";
	public static final String CRL_DES = "CRL cannot be read";
	public static final String SIGN = "850501";
	public static final String SIGN_DES = "signing failed";
	public static final String VERIFY = "850502";
	public static final String VERIFY_DES = "signature cannot be checked";
	public static final String KEY_FILE = "850605";
	public static final String KEY_FILE_DES = "key file cannot be read";
	public static final String PASSWORD = "850606";
	public static final String PASSWORD_DES = "wrong password";
	public static final String CIPHER = "850701";
	public static final String CIPHER_DES = "encryption or decryption failed";
	public static final String ENVELOPE = "850801";
	public static final String ENVELOPE_DES = "envelope cannot be made or opened";

	private final String errCode;

	public PKIException(String errCode, String errDesc, Exception cause) {
		super(errCode + ": " + errDesc, cause);
		this.errCode = errCode;
	}

	public String getErrCode() {
		return errCode;
	}
}
