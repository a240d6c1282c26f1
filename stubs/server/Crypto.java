// Part of the stand-in for the app's HTTP backend: RSA decryption of the parameters the app
// encrypts with assets/rsa_public_key.pem (RSA/ECB/PKCS1Padding, Base64), using the paired
// private key, and Blowfish encryption of the XMPP password in the form util.Blowfish reads.
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {
    private Crypto() {}

    static final SecureRandom RANDOM = new SecureRandom();
    private static PrivateKey key;
    private static int blockSize;

    static void loadKey(Path pem) throws Exception {
        String text = new String(Files.readAllBytes(pem), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(text)));
        blockSize = (((RSAPrivateCrtKey) key).getModulus().bitLength() + 7) / 8;
    }

    /** RSA-decrypts a value the app encrypted (also twice, or in several blocks); other values come back as sent. */
    static String open(String value) {
        for (int round = 0; round < 3; round++) {
            String plain = rsaDecrypt(value);
            if (plain == null) break;
            value = plain;
        }
        return value;
    }

    private static String rsaDecrypt(String value) {
        try {
            // A '+' sent unescaped in a query string arrives as a space.
            byte[] data = Base64.getMimeDecoder().decode(value.trim().replace(' ', '+'));
            if (data.length == 0 || data.length % blockSize != 0) return null;
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.length; i += blockSize) {
                sb.append(new String(c.doFinal(data, i, blockSize), StandardCharsets.UTF_8));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Same scheme as the app's util.Blowfish: Blowfish/ECB/PKCS5Padding, key = UTF-8 bytes, lower-case hex. */
    static String blowfishEncrypt(String key, String plain) throws Exception {
        Cipher c = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
        return hex(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
