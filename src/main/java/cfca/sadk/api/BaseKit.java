/*
 * Shared base for the API kit classes. A static block opens one crypto session from the software
 * library, which subclasses pass to the crypto utilities. Static helpers validate string
 * arguments, convert Base64, and turn results and exceptions into JSON strings. The API methods in
 * the subclasses validate and decode their input and call a library routine. On success they build
 * JSON with successToJson and pass it to debugLog; on any exception they return exceptionToJson
 * instead of throwing. Every JSON built here carries a "Code" field.
 */
package cfca.sadk.api;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.constants.Constant;
import cfca.sadk.exception.CodeException;
import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.util.Base64;

import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseKit {

	private static Logger logger = LoggerFactory.getLogger(BaseKit.class);

	/**
	 * One session shared by every subclass. If initialization in the static block fails, the error
	 * is only logged and this stays null, so later calls hand a null session to the crypto
	 * utilities.
	 */
	protected static Session session = null;

	static {
		// Runs once when the class loads. The library must be initialized under the same name
		// before openSession can open a session on it.
		try {
			JCrypto jcrypto = JCrypto.getInstance();
			jcrypto.initialize("JSOFT_LIB", null);
			session = jcrypto.openSession("JSOFT_LIB");
		} catch (PKIException e) {
			logger.error("session init error", e);
		}
	}

	/**
	 * 校验参数是否合法
	 * 
	 * @param parameters
	 * @throws CodeException
	 */
	protected static void validParameters(String...parameters) throws CodeException {
		// A null or empty varargs array fails with the general parameter code before any element
		// is checked.
		if (parameters == null || parameters.length == 0) {
			logger.error("parameters is null");
			throw new CodeException(Constant.METHODERROR_PARAM00, "param exception");
		}
		// Elements are checked in order, and the first null or empty string stops the check. Its
		// 1-based position is combined with the per-parameter code, so an empty second argument
		// reports METHODERROR_PARAM0N with 2.
		for (int i = 0; i < parameters.length; i++) {
			String parameter = parameters[i];
			if (parameter == null || parameter.length() == 0) {
				int order = i + 1;
				logger.error("parameter is null");
				throw new CodeException(Constant.METHODERROR_PARAM0N + order, "param exception");
			}
		}
	}

	/**
	 * 失败封装为json
	 * 
	 * @param classCode
	 *            类代码
	 * @param methodCode
	 *            方法代码
	 * @param errorCode
	 *            错误代码
	 */
	protected static String errorToJson(String classCode, String methodCode,
			String errorCode) {
		// The Code value is the plain concatenation of FAILURE, classCode, methodCode and
		// errorCode, with no separators between them.
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.FAILURE);
		sb.append(classCode);
		sb.append(methodCode);
		sb.append(errorCode);

		JSONObject obj = new JSONObject();
		obj.put("Code", sb.toString());

		return obj.toJSONString();
	}

	/**
	 * 失败封装为json
	 * 
	 * @param classCode
	 * @param methodCode
	 * @param errorCode
	 * @param codes
	 */
	protected static String errorToJson(String classCode, String methodCode,
			String errorCode, String... codes) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.FAILURE);
		sb.append(classCode);
		sb.append(methodCode);
		sb.append(errorCode);

		JSONObject obj = new JSONObject();
		obj.put("Code", sb.toString());
		// codes is read as alternating key/value pairs added after Code, so a pair whose key is
		// "Code" would overwrite the failure code.
		for (int i = 0; i < codes.length; i += 2) {
			obj.put(codes[i], codes[i + 1]);
		}
		return obj.toJSONString();
	}

	/**
	 * 成功封装为json
	 * 
	 * @param codes
	 * @throws CodeException
	 */
	protected static String successToJson(String... codes) throws CodeException {

		// Pairs are required, so an empty or odd-length list is rejected before anything is built.
		// For example, ("Result") alone throws, while ("Result","True") yields a Result field plus
		// Code.
		if (codes == null || codes.length == 0 || codes.length % 2 != 0) {
			throw new CodeException(Constant.METHODERROR_OTHERERRORCODE, "bad json codes");
		}

		JSONObject obj = new JSONObject();
		for (int i = 0; i < codes.length; i += 2) {
			obj.put(codes[i], codes[i + 1]);
		}
		// Code is put after the pairs, so it wins over any caller pair that also uses the key
		// Code.
		obj.put("Code", Constant.SUCCESS);
		return obj.toJSONString();
	}

	/**
	 * 异常封装为json
	 * 
	 * @param classCode
	 * @param methodCode
	 * @param e
	 */
	protected static String exceptionToJson(String classCode,
			String methodCode, Exception e) {
		// Returns a failure JSON instead of rethrowing, so API methods can end their catch block
		// with return exceptionToJson(...).
		try {
			logger.error(classCode, e);

			// A CodeException carries its own error code. PKIException codes are mapped: two
			// specific SADK codes get their own method error codes and all others a generic one,
			// each adding the raw code under SadkCode. Any other exception gets the generic
			// other-error code.
			if (e instanceof CodeException) {
				CodeException codeException = (CodeException) e;
				return errorToJson(classCode, methodCode,
						codeException.getCode());
			} else if (e instanceof PKIException) {
				PKIException pkiException = (PKIException) e;
				if (Constant.SADKERRORCODE_850606.equals(pkiException.getErrCode())) {
					return errorToJson(classCode, methodCode, Constant.METHODERROR_PFXPASSWORD, "SadkCode",
							pkiException.getErrCode());
				} else if (Constant.SADKERRORCODE_850411.equals(pkiException.getErrCode())) {
					return errorToJson(classCode, methodCode, Constant.METHODERROR_X509INIT, "SadkCode",
							pkiException.getErrCode());
				} else {
					return errorToJson(classCode, methodCode, Constant.METHODERROR_SADKERRORCODE, "SadkCode",
							pkiException.getErrCode());
				}
			} else {
				return errorToJson(classCode, methodCode, Constant.METHODERROR_OTHERERRORCODE);
			}
		} catch (Exception ex) {
			logger.error("error in base exceptionToJson", ex);
			// Fallback used if building the JSON itself fails, with a fixed error code.
			return errorToJson(classCode, methodCode, "10");
		}
	}

	/**
	 * base64 编码
	 * 
	 * @param data
	 * @throws CodeException
	 */
	protected static String base64Encode(byte[] data) throws CodeException {
		// Any codec failure is wrapped in a CodeException with the Base64 encode error code, so
		// exceptionToJson reports it under that code.
		try {
			return Base64.toBase64String(data);
		} catch (Exception e) {
			logger.error("base64Encode exception", e);
			throw new CodeException(Constant.METHODERROR_BASE64ENCODE, "base64Encode exception", e);
		}
	}

	/**
	 * base64 解码
	 * 
	 * @param base64String
	 * @throws CodeException
	 */
	protected static byte[] base64Decode(String base64String)
			throws CodeException {
		// Decode failures, such as malformed input, become a CodeException with the Base64 decode
		// error code.
		try {
			return Base64.decode(base64String);
		} catch (Exception e) {
			logger.error("base64Decode exception", e);
			throw new CodeException(Constant.METHODERROR_BASE64DECODE, "base64Decode exception", e);
		}
	}

	/**
	 * 测试日志
	 * 
	 * @param classCode
	 * @param methodCode
	 * @param jsonObject
	 * @throws CodeException
	 */
	protected static void debugLog(String classCode, String methodCode,
			String jsonObject) throws CodeException {
		// Logged as classCode-methodCode:json at debug level. The string is built even when debug
		// logging is off.
		StringBuilder sb = new StringBuilder();
		sb.append(classCode);
		sb.append("-");
		sb.append(methodCode);
		sb.append(":");
		sb.append(jsonObject);
		logger.debug(sb.toString());
	}

}
