package cn.gartero.wxhlib.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts a message for the server: a fresh AES key encrypts the message, and the server's RSA
 * public key (Base64 X.509) encrypts that AES key.
 */
public class RSAUtilsForServer {
    private static final RSAUtilsForServer INSTANCE = new RSAUtilsForServer();
    private final SecureRandom random = new SecureRandom();

    public static RSAUtilsForServer getInstance() {
        return INSTANCE;
    }

    /**
     * @return [0] the RSA-encrypted AES key, [1] the 16-byte IV followed by the AES/CBC
     * ciphertext of the UTF-8 message; both Base64.
     */
    public String[] encryptMsg(String msg, String pubKey) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(pubKey, Base64.NO_WRAP)));
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(128);
        SecretKey aesKey = keyGenerator.generateKey();

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encryptedKey = rsa.doFinal(aesKey.getEncoded());

        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
        byte[] body = aes.doFinal(msg.getBytes(StandardCharsets.UTF_8));
        byte[] ivAndBody = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, ivAndBody, 0, iv.length);
        System.arraycopy(body, 0, ivAndBody, iv.length, body.length);

        return new String[]{Base64.encodeToString(encryptedKey, Base64.NO_WRAP),
                Base64.encodeToString(ivAndBody, Base64.NO_WRAP)};
    }
}
