package cfca.sadk.api;

import cfca.sadk.constants.Constant;
import cfca.sadk.exception.CodeException;
import cfca.sadk.util.EnvelopeUtil;
import cfca.sadk.x509.certificate.X509Cert;

import java.security.PrivateKey;

/**
 * <p>
 * 类描述：<em>数字信封类,类代码 <code>04</code></em>
 * </p>
 * 
 */
public final class EnvelopeKit extends BaseKit {

	private EnvelopeKit() {
	}

	/**
	 * <p>
	 * API说明：<br>
	 * 生成数字信封(P7)<em>01</em>
	 * </p>
	 * 方法参数：
	 * 
	 * <pre>
	 * Base64SourceString:需要加密的原文（base64）
	 * SymmetricAlgorithm:加密算法<br>
	 * 1. SM4/CBC/PKCS7Padding<br>
	 * 2. DESede/CBC/PKCS7Padding<br>
	 * 3. RC4
	 * Base64CertString:加密证书（base64）
	 * </pre>
	 * 
	 * 方法返回值：
	 * 
	 * <pre>
	 * Base64EnvelopeMessage:加密后的数字信封(p7)
	 * </pre>
	 * 
	 * @param base64SourceString
	 *            原文
	 * @param symmetricAlgorithm
	 *            加密算法
	 * @param base64CertString
	 *            加密证书
	 */
	public final static String envelopeMessage(String base64SourceString,
			String symmetricAlgorithm, String base64CertString) {
		try {
			validParameters(base64SourceString, symmetricAlgorithm,
					base64CertString);

			if (!"SM4/CBC/PKCS7Padding".equals(symmetricAlgorithm)
					&& !"DESede/CBC/PKCS7Padding".equals(symmetricAlgorithm)
					&& !"RC4".equals(symmetricAlgorithm)) {

				throw new CodeException(Constant.METHODERROR_EVNALG, "not support symmetric algorithm"
						+ symmetricAlgorithm);
			}

			byte[] source = base64Decode(base64SourceString);

			byte[] certDataBytes = base64Decode(base64CertString);
			X509Cert x509Cert = new X509Cert(certDataBytes);

			byte[] resultBytes = EnvelopeUtil.envelopeMessage(source,
					symmetricAlgorithm, new X509Cert[] { x509Cert }, session);
			String result = successToJson("Base64EnvelopeMessage",
					new String(resultBytes));
			debugLog(Constant.ENVELOPEKITERROR, Constant.METHODERROR_01, result);
			return result;
		} catch (Exception e) {
			return exceptionToJson(Constant.ENVELOPEKITERROR, Constant.METHODERROR_01, e);
		}

	}

	/**
	 * <p>
	 * API说明：打开数字信封(P7)<em>02</em>
	 * </p>
	 * 方法参数：
	 * 
	 * <pre>
	 * Base64EnvelopeMessage:数字信封(p7)
	 * Base64ReceiveCert:解密所用证书
	 * PrivateKeyIndex:解密所用私钥索引
	 * </pre>
	 * 
	 * 方法返回值：
	 * 
	 * <pre>
	 * Base64SourceString:解密后的原文（base64)
	 * </pre>
	 * 
	 * @param base64EnvelopeMessage
	 * @param privateKeyIndex
	 * @param base64ReceiveCert
	 */
	public final static String openEvelopedMessage(String base64EnvelopeMessage,
			String privateKeyIndex, String base64ReceiveCert) {
		try {
			validParameters(base64EnvelopeMessage, privateKeyIndex,
					base64ReceiveCert);
			byte[] certDataBytes = base64Decode(base64ReceiveCert);
			X509Cert x509Cert = new X509Cert(certDataBytes);
			PrivateKey privateKey = KeyKit.getPrivateKeyObject(privateKeyIndex);
			if (privateKey == null) {
				throw new CodeException(Constant.METHODERROR_PRIVATENOFOUND, "privateKey is null!");
			}
			byte[] resultBytes = EnvelopeUtil.openEvelopedMessage(
					base64EnvelopeMessage.getBytes(), privateKey, x509Cert,
					session);
			String result = successToJson("Base64SourceString",
					base64Encode(resultBytes));
			// the result holds the opened source, so it is not written to the log
			debugLog(Constant.ENVELOPEKITERROR, Constant.METHODERROR_02, "envelope opened");
			return result;
		} catch (Exception e) {
			return exceptionToJson(Constant.ENVELOPEKITERROR, Constant.METHODERROR_02, e);
		}
	}

}
