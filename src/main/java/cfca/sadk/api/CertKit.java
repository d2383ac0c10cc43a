/*
 * Certificate operations over a process-wide trust store held in a static map. Certificates are
 * extracted from PFX or SM2 files and returned in Base64, certificate fields are reported, and
 * trust anchors are added, removed or cleared. Each trusted certificate is stored under up to two
 * keys: a lowercase hex key identifier and its lowercased subject name. This lets verifyCert find
 * a certificate's direct issuer by authority key identifier or by issuer name. verifyCert then
 * checks the signature, the validity dates and optionally a CRL file, and reports the outcome as a
 * two-digit Result code in a success JSON.
 */
package cfca.sadk.api;

import cfca.sadk.algorithm.util.P7BParser;
import cfca.sadk.constants.Constant;
import cfca.sadk.exception.CodeException;
import cfca.sadk.org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import cfca.sadk.org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import cfca.sadk.org.bouncycastle.util.encoders.Hex;
import cfca.sadk.util.CertUtil;
import cfca.sadk.x509.certificate.X509CRL;
import cfca.sadk.x509.certificate.X509Cert;

import java.io.File;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 类描述：<em> 证书操作类,类代码 <code>01</code>
 * </em>
 * </p>
 * 
 */
public final class CertKit extends BaseKit {

	/**
	 * Keys are the lowercase hex key identifiers and lowercase subject strings from makeCertKey,
	 * both mapped to the same certificate. The map is static, so trust anchors added by one call
	 * are visible to every later call until they are cleared.
	 */
	private static Map<String, X509Cert> rootCertificateMap = new HashMap<String, X509Cert>();

	/**
	 * <p>
	 * API说明：获取带密钥二进制文件中的证书信息<em>01</em>
	 * </p>
	 * 方法参数：
	 * 
	 * <pre>
	 * Base64PFXString:pfx二进制base64串
	 * password pfx的密码
	 * </pre>
	 * 
	 * 方法返回值：
	 * 
	 * <pre>
	 * Base64CertString:经base64编码的证书二进制
	 * </pre>
	 * 
	 * @param base64PFXString
	 * @param password
	 */
	public final static String getCertFromPFX(String base64PFXString,
			String password) {
		try {
			// Both arguments must be non-empty, so an empty password is rejected here before the
			// PFX is read.
			validParameters(base64PFXString, password);
			byte[] pfx = base64Decode(base64PFXString);
			X509Cert x509Cert = CertUtil.getCertFromPFX(pfx, password);
			byte[] encoded = x509Cert.getEncoded();
			String resultBase64=base64Encode(encoded);
			String result=successToJson("Base64CertString", resultBase64);
			debugLog(Constant.CERTKITERROR, Constant.METHODERROR_01, result);
			return result;
		} catch (Exception e) {
			return exceptionToJson(Constant.CERTKITERROR, Constant.METHODERROR_01, e);
		}
	}

	/**
	 * <p>
	 * API说明：获取SM2密钥文件中的证书信息<em>02</em>
	 * </p>
	 * 方法参数：
	 * 
	 * <pre>
	 * Base64SM2String:sm2二进制base64串
	 * </pre>
	 * 
	 * 方法返回值：
	 * 
	 * <pre>
	 * Base64CertString:经base64编码的证书二进制
	 * </pre>
	 * 
	 * @param base64SM2String
	 */
	public final static String getCertFromSM2(String base64SM2String) {
		try {
			validParameters(base64SM2String);
			byte[] sm2 = base64Decode(base64SM2String);
			X509Cert x509Cert = CertUtil.getCertFromSM2(sm2);
			byte[] encoded = x509Cert.getEncoded();
			String resultBase64=base64Encode(encoded);
			String result=successToJson("Base64CertString", resultBase64);
			debugLog(Constant.CERTKITERROR, Constant.METHODERROR_02, result);
			return result;
		} catch (Exception e) {
			return exceptionToJson(Constant.CERTKITERROR, Constant.METHODERROR_02, e);
		}
	}

	/**
	 * <p>
	 * API说明：获取证书信息<em>03</em>
	 * </p>
	 * 方法参数：
	 * 
	 * <pre>
	 * Base64X509CertString:经base64编码的证书
	 * </pre>
	 * 
	 * 方法返回值：
	 * 
	 * <pre>
	 * SerialNumber:证书序列号
	 * PublicKey:证书公钥
	 * NotBefore:证书起始有效期
	 * NotAfter:证书终止有效期
	 * </pre>
	 * 
	 * @param base64X509CertString
	 */
	public final static String getCertInfo(String base64X509CertString) {
		try {
			validParameters(base64X509CertString);
			byte[] certData = base64Decode(base64X509CertString);
			X509Cert x509 = new X509Cert(certData);
			// NotBefore and NotAfter are returned as decimal strings of milliseconds since the
			// epoch, and the public key as Base64 of its encoded form.
			String serial = x509.getStringSerialNumber();
			byte[] pubKey = x509.getPublicKey().getEncoded();
			String pubBase64=base64Encode(pubKey);
			Date start = x509.getNotBefore();
			Date end = x509.getNotAfter();
			String result=successToJson("SerialNumber", serial, "PublicKey",
					pubBase64, "NotBefore",
					String.valueOf(start.getTime()), "NotAfter",
					String.valueOf(end.getTime()));
			debugLog(Constant.CERTKITERROR, Constant.METHODERROR_03, result);
			return result;
		} catch (Exception e) {
			return exceptionToJson(Constant.CERTKITERROR, Constant.METHODERROR_03, e);
		}
	}

	/**
	 * <p>
	 * API说明：根证书添加<em>04</em>
	 * </p>
	 * 方法参数：
	 * 
	 * <pre>
	 * Base64CertString:经base64编码的证书
	 * </pre>
	 * 
	 * 方法返回值：
	 * 
	 * <pre>
	 * Result:True
	 * </pre>
	 * 
	 * @param base64CertString
	 */
	public final static String addTrustCert(String base64CertString) {
		try {
			validParameters(base64CertString);
			byte[] certData = base64Decode(base64CertString);
			X509Cert x509Cert = new X509Cert(certData);
			// The certificate is stored under both keys. A later certificate with the same subject
			// replaces this one under the subject key, while this one's key identifier entry
			// stays.
			String[] key = makeCertKey(x509Cert);
			if (key[0] != null) {
				rootCertificateMap.put(key[0], x509Cert);
			}
			if (key[1] != null) {
				rootCertificateMap.put(key[1], x509Cert);
			}
			String result=successToJson("Result", "True");
			debugLog(Constant.CERTKITERROR, Constant.METHODERROR_04, result);
			return result;
		} catch (Exception e) {
			return exceptionToJson(Constant.CERTKITERROR, Constant.METHODERROR_04, e);
		}
	}

	/**
	 * <p>
	 * API说明：根P7b添加<em>05</em>
	 * </p>
	 * 方法参数：
	 * 
	 * <pre>
	 * Base64P7BString:经base64编码的p7b
	 * </pre>
	 * 
	 * 方法返回值：
	 * 
	 * <pre>
	 * Result:True
	 * </pre>
	 * 
	 * @param base64P7BString
	 */
	public final static String addTrustP7B(String base64P7BString) {
		try {
			validParameters(base64P7BString);
			byte[] p7bCert = base64Decode(base64P7BString);
			// A null parse result adds nothing but still reports success. Each certificate in the
			// bundle is keyed the same way as in addTrustCert.
			X509Cert[] x509Certs = P7BParser.parseP7B(p7bCert);
			if (x509Certs != null) {
				for (int i = 0; i < x509Certs.length; i++) {
					String[] key = makeCertKey(x509Certs[i]);
					if (key[0] != null) {
						rootCertificateMap.put(key[0], x509Certs[i]);
					}
					if (key[1] != null) {
						rootCertificateMap.put(key[1], x509Certs[i]);
					}
				}
			}
			String result=successToJson("Result", "True");
			debugLog(Constant.CERTKITERROR, Constant.METHODERROR_05, result);
			return result;
		} catch (Exception e) {
			return exceptionToJson(Constant.CERTKITERROR, Constant.METHODERROR_05, e);
		}
	}

	/**
	 * <p>
	 * API说明：清除所有信任证书<em>06</em>
	 * </p>
	 * 方法返回值：
	 * 
	 * <pre>
	 * Result:True
	 * </pre>
	 */
	public final static String clearAllTrustCerts() {
		try {
			rootCertificateMap.clear();
			String result=successToJson("Result", "True");
			debugLog(Constant.CERTKITERROR, Constant.METHODERROR_06, result);
			return result;
		} catch (Exception e) {
			return exceptionToJson(Constant.CERTKITERROR, Constant.METHODERROR_06, e);
		}
	}

	/**
	 * <p>
	 * API说明： 清除信任证书<em>07</em>
	 * </p>
	 * 方法参数：
	 * 
	 * <pre>
	 * Base64CertString:经base64编码的证书
	 * </pre>
	 * 
	 * 方法返回值：
	 * 
	 * <pre>
	 * Result:True
	 * </pre>
	 * 
	 * @param base64CertString
	 */
	public final static String clearTrustCert(String base64CertString) {
		try {
			validParameters(base64CertString);
			// With an empty store the input is neither decoded nor parsed, so even malformed
			// Base64 returns True here.
			if (rootCertificateMap.size() == 0) {
				String result=successToJson("Result", "True");
				debugLog(Constant.CERTKITERROR, Constant.METHODERROR_07, result);
				return result;
			}
			byte[] certData = base64Decode(base64CertString);
			X509Cert x509Cert = new X509Cert(certData);
			// Removal is by key, not by certificate identity. The subject entry is removed even if
			// it now maps to a different certificate with the same subject.
			String[] key = makeCertKey(x509Cert);
			if (key[0] != null) {
				rootCertificateMap.remove(key[0]);
			}
			if (key[1] != null) {
				rootCertificateMap.remove(key[1]);
			}
			String result=successToJson("Result", "True");
			debugLog(Constant.CERTKITERROR, Constant.METHODERROR_07, result);
			return result;
		} catch (Exception e) {
			return exceptionToJson(Constant.CERTKITERROR, Constant.METHODERROR_07, e);
		}
	}

	/**
	 * <p>
	 * API说明：判断证书是否可信 <em>08</em>
	 * </p>
	 * 方法参数：
	 * 
	 * <pre>
	 * Base64CertString:经base64编码的证书
	 * crlPath:CRL文件路径
	 * </pre>
	 * 
	 * 方法返回值：
	 * 
	 * <pre>
	 * Result:00/01/02/03/04/05/06
	 * </pre>
	 * 
	 * @param base64CertString
	 * @param crlPath
	 */
	public final static String verifyCert(String base64CertString, String crlPath) {
		try {
			// Result codes are 01 no trust anchors loaded, 02 signature check failed against the
			// found issuer, 03 no issuer found, 04 expired, 05 not yet valid, 06 serial listed in
			// the CRL, and 00 all checks passed. The checks run in that order, and the first
			// failing one returns.
			boolean isValid = false;
			// crlPath is not validated here because it is optional; null or empty skips the
			// revocation check.
			validParameters(base64CertString);
			if (rootCertificateMap.size() == 0) {
				String result=successToJson("Result", "01");
				debugLog(Constant.CERTKITERROR, Constant.METHODERROR_08, result);
				return result;
			}
			byte[] certData = base64Decode(base64CertString);

			X509Cert x509Cert = new X509Cert(certData);
			// Only the direct issuer is looked up. key[0] is the authority key identifier in hex,
			// or null if absent, and key[1] is the lowercased issuer name, matching the two
			// formats makeCertKey stores.
			String[] key = getIssuerCertKey(x509Cert);
			if (key != null && key[0] != null) {
				X509Cert rootX509Cert = rootCertificateMap.get(key[0]);
				if (rootX509Cert != null) {
					isValid = true;
					// If the certificate found by key identifier fails signature verification, 02
					// is returned without trying the name match.
					if (!x509Cert.verify(rootX509Cert.getPublicKey())) {
						String result=successToJson("Result", "02");
						debugLog(Constant.CERTKITERROR, Constant.METHODERROR_08, result);
						return result;
					}
				}
			}
			// The issuer name is tried only when no trusted certificate was found by key
			// identifier.
			if (!isValid) {
				if (key != null && key[1] != null) {
					X509Cert rootX509Cert = rootCertificateMap.get(key[1]);
					if (rootX509Cert != null) {
						isValid = true;
						if (!x509Cert.verify(rootX509Cert.getPublicKey())) {
							String result=successToJson("Result", "02");
							debugLog(Constant.CERTKITERROR, Constant.METHODERROR_08, result);
							return result;
						}
					}
				}
			}
			if (!isValid) {
				String result=successToJson("Result", "03");
				debugLog(Constant.CERTKITERROR, Constant.METHODERROR_08, result);
				return result;
			}

			// Dates are compared in milliseconds against the current clock. A certificate is still
			// accepted at the exact instant of its NotAfter or NotBefore.
			Date currentDate = new Date();
			if (x509Cert.getNotAfter().getTime() < currentDate.getTime()) {
				String result=successToJson("Result", "04");
				debugLog(Constant.CERTKITERROR, Constant.METHODERROR_08, result);
				return result;
			}

			if (x509Cert.getNotBefore().getTime() > currentDate.getTime()) {
				String result=successToJson("Result", "05");
				debugLog(Constant.CERTKITERROR, Constant.METHODERROR_08, result);
				return result;
			}

			// A path that does not exist raises a CodeException with the CRL-not-found code.
			// exceptionToJson returns that as a failure JSON rather than a Result code.
			if (crlPath != null && crlPath.length() > 0) {
				File crlFile = new File(crlPath);
				if (!crlFile.exists()) {
					throw new CodeException(Constant.METHODERROR_CRLNOFOUND, "crl file not exist");
				}
				X509CRL x509CRL = new X509CRL(crlPath);
				// Revocation is decided by looking up the certificate's serial number in this CRL.
				boolean isRevoked = x509CRL.isRevoke(x509Cert
						.getSerialNumber());
				if (isRevoked) {
					String result=successToJson("Result", "06");
					debugLog(Constant.CERTKITERROR, Constant.METHODERROR_08, result);
					return result;
				}
			}
			String result=successToJson("Result", "00");
			debugLog(Constant.CERTKITERROR, Constant.METHODERROR_08, result);
			return result;
		} catch (Exception e) {
			return exceptionToJson(Constant.CERTKITERROR, Constant.METHODERROR_08, e);
		}
	}

	/**
	 * Builds the two store keys for a certificate. key[0] is the lowercase hex of its subject key
	 * identifier, or of the SHA-1 digest of its public key data when that extension or its
	 * identifier is absent, so key[0] is never null. key[1] is the lowercased subject string, or
	 * null if the subject is null.
	 */
	private static String[] makeCertKey(X509Cert x509Cert) throws Exception {
		String certKey = null;
		String subjectCertKey = null;
		SubjectKeyIdentifier ski = x509Cert.getSubjectKeyIdentifier();
		if (ski != null && ski.getKeyIdentifier() != null) {
			certKey = new String(Hex.encode(ski.getKeyIdentifier()));
			certKey = certKey.toLowerCase();
		} else {
			MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			byte[] key = x509Cert.getPublicKeyData();
			byte[] keyDigest = sha1.digest(key);
			certKey = new String(Hex.encode(keyDigest));
			certKey = certKey.toLowerCase();
		}

		String subjectString = x509Cert.getSubject();
		if (subjectString != null) {
			subjectCertKey = subjectString.toLowerCase();
		}
		return new String[] { certKey, subjectCertKey };
	}

	/**
	 * Builds the lookup keys for a certificate's issuer in the formats makeCertKey produces. An
	 * authority key identifier equal to a stored subject key identifier, or an issuer name equal
	 * to a stored subject ignoring case, finds the issuer. Either entry may be null.
	 */
	private static String[] getIssuerCertKey(X509Cert x509Cert)
			throws Exception {
		String certKey = null;
		String issuerKey = null;
		AuthorityKeyIdentifier aki = x509Cert.getAuthorityKeyIdentifier();
		if (aki != null && aki.getKeyIdentifier() != null) {
			byte[] keyId = aki.getKeyIdentifier();
			certKey = new String(Hex.encode(keyId));
			certKey = certKey.toLowerCase();
		}
		if (x509Cert.getIssuer() != null) {
			issuerKey = x509Cert.getIssuer().toLowerCase();
		}
		return new String[] { certKey, issuerKey };
	}

}
