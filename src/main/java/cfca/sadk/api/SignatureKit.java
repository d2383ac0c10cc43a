/*
 * Exposes static signing and verification operations that take Base64 text and report each outcome
 * as a JSON string. Each public method follows the same path. It checks its arguments and
 * Base64-decodes them. It then looks up a private key by index through KeyKit, or builds a public
 * key or certificate. It hands the work to a new Signature instance together with the shared
 * session and wraps the result with successToJson. Any exception is caught and turned into error
 * JSON tagged with module code SIGNATUREKITERROR and the method's own code.
 */
package cfca.sadk.api;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.algorithm.sm2.SM2PublicKey;
import cfca.sadk.constants.Constant;
import cfca.sadk.exception.CodeException;
import cfca.sadk.util.Signature;
import cfca.sadk.x509.certificate.X509Cert;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Holds only static methods and keeps no state of its own beyond the shared session it passes to
 * Signature.
 */
public final class SignatureKit extends BaseKit {

    /**
     * Private so the class is used only through its static methods.
     */
    private SignatureKit() {
    }

    /**
     * 从P7签名值中，解析出签名证书
     *
     * @param base64P7String (BASE64 EnCoded)
     * @return JSON字符串
     */
    public static final String getCertFromP7(String base64P7String) {
        try {
            // The argument check runs inside the try, so anything it throws comes back as error
            // JSON with method code METHODERROR_01 rather than escaping to the caller.
            validParameters(base64P7String);
            byte[] data = base64Decode(base64P7String);
            Signature signature = new Signature();
            // Reads the signer's certificate out of the decoded PKCS#7 data; its encoded form is
            // then Base64-encoded again for the reply.
            X509Cert x509Cert = signature.getSignerX509CertFromP7SignData(data);
            String cert = base64Encode(x509Cert.getEncoded());
            String jsonObject = successToJson("Base64CertString", cert);
            // The success JSON is logged with the same module and method codes that an error reply
            // for this call would carry.
            debugLog(Constant.SIGNATUREKITERROR, Constant.METHODERROR_01, jsonObject);
            return jsonObject;
        } catch (Exception e) {
            return exceptionToJson(Constant.SIGNATUREKITERROR, Constant.METHODERROR_01, e);
        }
    }

    /**
     * 进行Pkcs1私钥签名
     *
     * @param signAlg            签名算法，如 'sha1WithRSAEncryption'、'sha256WithRSAEncryption'、'sha512WithRSAEncryption' <br>
     *                           、'sm3WithSM2Encryption'
     * @param base64SourceString 签名原文(BASE64 EnCoded)
     * @param privateKeyIndex    私钥对象标识
     * @return JSON字符串
     */
    public static final String P1SignMessage(String signAlg, String base64SourceString, String privateKeyIndex) {
        try {
            validParameters(signAlg, base64SourceString, privateKeyIndex);
            // Only these four names are accepted, compared case-sensitively; for example
            // 'SHA256withRSA' fails here with METHODERROR_SIGNALG before any Base64 decoding is
            // attempted.
            if (!"sha1WithRSAEncryption".equals(signAlg)
                    && !"sha256WithRSAEncryption".equals(signAlg)
                    && !"sha512WithRSAEncryption".equals(signAlg)
                    && !"sm3WithSM2Encryption".equals(signAlg)) {
                throw new CodeException(Constant.METHODERROR_SIGNALG, "not support signature algorithm" + signAlg);
            }
            byte[] sourceData = base64Decode(base64SourceString);
            // The key is not passed in but looked up by its index string; a null result means
            // nothing is held under that index and is reported as METHODERROR_PRIVATENOFOUND.
            PrivateKey privateKey = KeyKit.getPrivateKeyObject(privateKeyIndex);
            if (privateKey == null) {
                throw new CodeException(Constant.METHODERROR_PRIVATENOFOUND, "privateKey is null!");
            }
            Signature signature = new Signature();
            // The returned bytes go into the reply through new String without base64Encode, so the
            // reply holds exactly the text Signature produced.
            byte[] base64Bytes = signature.p1SignMessage(signAlg, sourceData, privateKey, session);
            String jsonObject = successToJson("Base64SignatureString", new String(base64Bytes));
            debugLog(Constant.SIGNATUREKITERROR, Constant.METHODERROR_02, jsonObject);
            return jsonObject;
        } catch (Exception e) {
            return exceptionToJson(Constant.SIGNATUREKITERROR, Constant.METHODERROR_02, e);
        }
    }

    /**
     * 进行Pkcs1公钥验签
     *
     * @param signAlg               签名算法，如 'sha1WithRSAEncryption'、'sha256WithRSAEncryption'、'sha512WithRSAEncryption' <br>
     *                              、'sm3WithSM2Encryption'
     * @param base64SourceString    签名原文(BASE64 EnCoded)
     * @param base64PublicKeyString 公钥值(BASE64 EnCoded)
     * @param base64SignatureString 签名值(BASE64 EnCoded)
     * @return JSON字符串
     */
    public static final String P1VerifyMessage(String signAlg, String base64SourceString, String base64PublicKeyString, String base64SignatureString) {
        try {
            validParameters(signAlg, base64SourceString, base64PublicKeyString, base64SignatureString);
            // Same whitelist as the signing methods, so an unsupported name is rejected before the
            // key, source or signature is decoded.
            if (!"sha1WithRSAEncryption".equals(signAlg)
                    && !"sha256WithRSAEncryption".equals(signAlg)
                    && !"sha512WithRSAEncryption".equals(signAlg)
                    && !"sm3WithSM2Encryption".equals(signAlg)) {
                throw new CodeException(Constant.METHODERROR_SIGNALG, "not support signature algorithm" + signAlg);
            }
            byte[] sourceData = base64Decode(base64SourceString);
            byte[] signatureData = base64Decode(base64SignatureString);
            byte[] publicKeyData = base64Decode(base64PublicKeyString);
            // The algorithm name also picks the key format: sm3WithSM2Encryption builds an SM2
            // key, and the three RSA names build an RSA key from X.509-encoded bytes.
            PublicKey publicKey = getPublicKey(signAlg, publicKeyData);
            Signature signature = new Signature();
            boolean result = signature.p1VerifyMessage(signAlg, sourceData, signatureData, publicKey, session);
            // A signature that does not match yields false and still produces success JSON with
            // Result False; only an exception produces error JSON.
            if (result) {
                String jsonObject = successToJson("Result", "True");
                debugLog(Constant.SIGNATUREKITERROR, Constant.METHODERROR_03, jsonObject);
                return jsonObject;
            } else {
                String jsonObject = successToJson("Result", "False");
                debugLog(Constant.SIGNATUREKITERROR, Constant.METHODERROR_03, jsonObject);
                return jsonObject;
            }
        } catch (Exception e) {
            return exceptionToJson(Constant.SIGNATUREKITERROR, Constant.METHODERROR_03, e);
        }
    }

    /**
     * 生成Detach Pkcs7签名
     *
     * @param signAlg            签名算法 'sha1WithRSAEncryption', 'sha256WithRSAEncryption', 'sha512WithRSAEncryption', sm3WithSM2Encryption
     * @param base64SourceString 签名原文(BASE64 EnCoded)
     * @param privateKeyIndex    私钥索引值
     * @param base64CertString   签名证书(BASE64 EnCoded)
     * @return JSON字符串
     */
    public static final String P7SignMessageDetach(String signAlg, String base64SourceString, String privateKeyIndex, String base64CertString) {
        try {
            validParameters(signAlg, base64SourceString, privateKeyIndex, base64CertString);
            // Same algorithm whitelist as P1SignMessage, checked before any decoding or key
            // lookup.
            if (!"sha1WithRSAEncryption".equals(signAlg)
                    && !"sha256WithRSAEncryption".equals(signAlg)
                    && !"sha512WithRSAEncryption".equals(signAlg)
                    && !"sm3WithSM2Encryption".equals(signAlg)) {
                throw new CodeException(Constant.METHODERROR_SIGNALG, "not support signature algorithm" + signAlg);
            }
            byte[] sourceData = base64Decode(base64SourceString);
            byte[] certData = base64Decode(base64CertString);
            // Steps run in a fixed order, so errors surface in that order: a bad certificate
            // Base64 fails at the decode above, then a missing key fails here, and only then is
            // the certificate parsed.
            PrivateKey privateKey = KeyKit.getPrivateKeyObject(privateKeyIndex);
            if (privateKey == null) {
                throw new CodeException(Constant.METHODERROR_PRIVATENOFOUND, "privateKey is null!");
            }
            // The certificate is parsed only after the key is found, so malformed certificate
            // bytes are reported only when a key exists for the index.
            X509Cert x509Cert = new X509Cert(certData);
            Signature signature = new Signature();
            byte[] base64Bytes = signature.p7SignMessageDetach(signAlg, sourceData, privateKey, x509Cert, session);
            // The detached signature text is returned under the key Base64CertString.
            String jsonObject = successToJson("Base64CertString", new String(base64Bytes));
            debugLog(Constant.SIGNATUREKITERROR, Constant.METHODERROR_04, jsonObject);
            return jsonObject;
        } catch (Exception e) {
            return exceptionToJson(Constant.SIGNATUREKITERROR, Constant.METHODERROR_04, e);
        }
    }

    /**
     * 验证Detach Pkcs7签名
     *
     * @param base64SourceString    签名原文(BASE64 EnCoded)
     * @param base64SignatureString P7签名值(BASE64 EnCoded)
     * @return JSON字符串
     */
    public static final String P7VerifyMessageDetach(String base64SourceString, String base64SignatureString) {
        try {
            validParameters(base64SourceString, base64SignatureString);
            byte[] sourceData = base64Decode(base64SourceString);
            byte[] signatureData = base64Decode(base64SignatureString);
            Signature signature = new Signature();
            // Only the source and the signature are needed here; the signer's certificate is taken
            // from inside the signature data.
            boolean result = signature.p7VerifyMessageDetach(sourceData, signatureData, session);
            // The signer certificate is read from the same Signature object after verification, so
            // this must follow p7VerifyMessageDetach; it is included in both the True and the
            // False reply.
            String certData = base64Encode(signature.getSignerCert().getEncoded());
            if (result) {
                String jsonObject = successToJson("Result", "True", "Base64SignatureCert", certData);
                debugLog(Constant.SIGNATUREKITERROR, Constant.METHODERROR_05, jsonObject);
                return jsonObject;
            } else {
                String jsonObject = successToJson("Result", "False", "Base64SignatureCert", certData);
                debugLog(Constant.SIGNATUREKITERROR, Constant.METHODERROR_05, jsonObject);
                return jsonObject;
            }
        } catch (Exception e) {
            return exceptionToJson(Constant.SIGNATUREKITERROR, Constant.METHODERROR_05, e);
        }
    }

    /**
     * 生成Attach Pkcs7签名
     *
     * @param signAlg            签名算法 sha1WithRSAEncryption, sha256WithRSAEncryption, sha512WithRSAEncryption, sm3WithSM2Encryption
     * @param base64SourceString 签名原文(BASE64 EnCoded)
     * @param privateKeyIndex    私钥索引值
     * @param base64CertString   签名证书(BASE64 EnCoded)
     * @return JSON字符串
     */
    public static final String P7SignMessageAttach(String signAlg, String base64SourceString, String privateKeyIndex, String base64CertString) {
        try {
            validParameters(signAlg, base64SourceString, privateKeyIndex, base64CertString);
            // Same algorithm whitelist as the detached signer, checked before decoding.
            if (!"sha1WithRSAEncryption".equals(signAlg)
                    && !"sha256WithRSAEncryption".equals(signAlg)
                    && !"sha512WithRSAEncryption".equals(signAlg)
                    && !"sm3WithSM2Encryption".equals(signAlg)) {
                throw new CodeException(Constant.METHODERROR_SIGNALG, "not support signature algorithm" + signAlg);
            }
            byte[] sourceData = base64Decode(base64SourceString);
            byte[] certData = base64Decode(base64CertString);
            PrivateKey privateKey = KeyKit.getPrivateKeyObject(privateKeyIndex);
            if (privateKey == null) {
                throw new CodeException(Constant.METHODERROR_PRIVATENOFOUND, "privateKey is null!");
            }
            X509Cert x509Cert = new X509Cert(certData);
            Signature signature = new Signature();
            // Takes the same inputs as the detached signer but calls p7SignMessageAttach; the
            // reply likewise carries the signature text under Base64CertString.
            byte[] base64Bytes = signature.p7SignMessageAttach(signAlg, sourceData, privateKey, x509Cert, session);
            String jsonObject = successToJson("Base64CertString", new String(base64Bytes));
            debugLog(Constant.SIGNATUREKITERROR, Constant.METHODERROR_06, jsonObject);
            return jsonObject;
        } catch (Exception e) {
            return exceptionToJson(Constant.SIGNATUREKITERROR, Constant.METHODERROR_06, e);
        }
    }

    /**
     * 验证Attach Pkcs7签名
     *
     * @param base64SignatureString P7签名值(BASE64 EnCoded)
     * @return JSON字符串
     */
    public static final String P7VerifyMessageAttach(String base64SignatureString) {
        try {
            validParameters(base64SignatureString);
            byte[] signatureData = base64Decode(base64SignatureString);
            Signature signature = new Signature();
            // Attached verification takes no separate source data; the signed content travels
            // inside the signature value.
            boolean result = signature.p7VerifyMessageAttach(signatureData, session);
            String certData = base64Encode(signature.getSignerCert().getEncoded());
            String sourceData = base64Encode(signature.getSourceData());
            if (result) {
                String jsonObject = successToJson("Result", "True", "Base64SignatureCert", certData, "Base64Source", sourceData);
                debugLog(Constant.SIGNATUREKITERROR, Constant.METHODERROR_07, jsonObject);
                return jsonObject;
            } else {
                String jsonObject = successToJson("Result", "False", "Base64SignatureCert", certData, "Base64Source", sourceData);
                debugLog(Constant.SIGNATUREKITERROR, Constant.METHODERROR_07, jsonObject);
                return jsonObject;
            }
        } catch (Exception e) {
            return exceptionToJson(Constant.SIGNATUREKITERROR, Constant.METHODERROR_07, e);
        }
    }


    /**
     * Any failure from either key builder, including the PKIException from the RSA path, is
     * replaced by METHODERROR_PUBLICINIT, so the caller's error JSON carries that code and not the
     * underlying cause.
     */
    private static PublicKey getPublicKey(String signAlg, byte[] publicKeyData) throws CodeException {
        try {
            return "sm3WithSM2Encryption".equals(signAlg) ? getSM2PublicKey(publicKeyData) : getRSAPublicKey(publicKeyData);
        } catch (Exception e) {
            throw new CodeException(Constant.METHODERROR_PUBLICINIT, "init public key error!");
        }
    }

    /**
     * Expects the DER SubjectPublicKeyInfo form that X509EncodedKeySpec takes; malformed bytes or
     * an unavailable RSA KeyFactory surface as a PKIException with the SPKI_KEY code, keeping the
     * cause.
     */
    private static PublicKey getRSAPublicKey(byte[] pubData) throws PKIException {
        try {
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(pubData);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (Exception e) {
            throw new PKIException(PKIException.SPKI_KEY, PKIException.SPKI_KEY_DES, e);
        }
    }

    /**
     * Passes the raw bytes straight to SM2PublicKey; any failure while building it is turned into
     * METHODERROR_PUBLICINIT by getPublicKey.
     */
    private static PublicKey getSM2PublicKey(byte[] pubData) throws PKIException {
        return new SM2PublicKey(pubData);
    }
}
