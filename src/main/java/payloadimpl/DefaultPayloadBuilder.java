/*
 * Signs the timestamped card fields with HMAC, then encrypts the signed text in RSA blocks and
 * Base64-encodes the joined ciphertext; the millisecond timestamp makes each call's plain text
 * differ.
 */
package payloadimpl;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import payload.PayloadBuilder;
import util.HexUtil;

/**
 * 卡模拟数据: "学校代码|gid|userId|uid|时间戳|HmacSHA256签名", 用RSA公钥分段加密后Base64
 */
public class DefaultPayloadBuilder implements PayloadBuilder {

    @Override
    public String build(String schoolCode, String gid, String userId, String uid, String secretKey, String rsaPublicKey) {
        try {
            String plain = schoolCode + "|" + gid + "|" + userId + "|" + uid + "|" + System.currentTimeMillis();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256"));
            byte[] data = (plain + "|" + HexUtil.toHexString(mac.doFinal(plain.getBytes("UTF-8")))).getBytes("UTF-8");

            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(rsaPublicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding takes 11 bytes per block, so a 2048-bit key encrypts at most 256
            // - 11 = 245 plain bytes each time.
            int block = key.getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each chunk is encrypted on its own and the ciphertext blocks are concatenated; 300
            // bytes under a 2048-bit key give chunks of 245 and 55 bytes and 512 output bytes.
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any crypto, encoding or key-parsing failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
