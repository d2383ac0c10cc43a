/*
 * Runs one pass through all five kits on a real PFX: reads its certificate, public key and key
 * index, signs and verifies P1 and attached P7, encrypts and decrypts with RSA, then makes and
 * opens an SM4 envelope. Each step takes its inputs from earlier answers, so the key index must
 * exist before any signing, decrypting or opening.
 */
package example;

import cfca.sadk.api.CertKit;
import cfca.sadk.api.EncryptKit;
import cfca.sadk.api.EnvelopeKit;
import cfca.sadk.api.KeyKit;
import cfca.sadk.api.SignatureKit;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * Walks the kits as a caller does, on a PFX: prints each JSON answer and feeds its fields to the
 * next call. Arguments: the PFX path and its password.
 */
public class KitExample {

	public static void main(String[] args) throws Exception {
		// The kits take files as Base64 text; fewer than two arguments end in
		// ArrayIndexOutOfBoundsException.
		String pfx = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(args[0])));
		String password = args[1];
		String source = Base64.getEncoder().encodeToString("Hello, kits".getBytes(StandardCharsets.UTF_8));

		String cert = read(CertKit.getCertFromPFX(pfx, password), "Base64CertString");
		String publicKey = read(CertKit.getCertInfo(cert), "PublicKey");
		String index = read(KeyKit.getPrivateKeyIndexFromPFX(pfx, password), "privateKeyIndex");

		String signature = read(SignatureKit.P1SignMessage("sha256WithRSAEncryption", source, index), "Base64SignatureString");
		read(SignatureKit.P1VerifyMessage("sha256WithRSAEncryption", source, publicKey, signature), "Result");

		String p7 = read(SignatureKit.P7SignMessageAttach("sha256WithRSAEncryption", source, index, cert), "Base64CertString");
		String signed = read(SignatureKit.P7VerifyMessageAttach(p7), "Base64Source");

		// RSA encryption takes and returns plain text, not Base64, unlike the signing and envelope
		// calls.
		String cipher = read(EncryptKit.encryptMessageByRSA_PKCS(publicKey, "Hello, RSA"), "Message");
		String plain = read(EncryptKit.decryptMessageByRSA_PKCS(cipher, index), "Message");

		String envelope = read(EnvelopeKit.envelopeMessage(source, "SM4/CBC/PKCS7Padding", cert), "Base64EnvelopeMessage");
		String opened = read(EnvelopeKit.openEvelopedMessage(envelope, index, cert), "Base64SourceString");

		System.out.println("P7 signed source: " + new String(Base64.getDecoder().decode(signed), StandardCharsets.UTF_8));
		System.out.println("RSA decrypted:    " + plain);
		System.out.println("Envelope opened:  " + new String(Base64.getDecoder().decode(opened), StandardCharsets.UTF_8));
	}

	private static String read(String answer, String field) {
		System.out.println(answer);
		// A failed answer is still printed, but fastjson returns null for its missing field, and
		// that null goes on to the next call.
		return JSONObject.parseObject(answer).getString(field);
	}
}
