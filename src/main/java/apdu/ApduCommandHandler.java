/*
 * Builds a payment code from the last four characters of the zero-padded school code plus fourteen
 * digits. Those digits come from an HMAC-SHA256 of gid joined with the epoch minute, read as an
 * unsigned number, reduced mod 10^14 and zero-padded. Any exception yields null.
 */
package apdu;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import model.CodeResult;
import payload.ApduPayloadBuilder;

/**
 * 付款码: 学校代码后4位 + 由 HmacSHA256(gid + 当前分钟) 得到的14位数字, 每分钟变化
 */
public class ApduCommandHandler implements ApduPayloadBuilder {

    @Override
    public CodeResult fetchCode(String schoolcode, String gid, String secretkey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretkey.getBytes("UTF-8"), "HmacSHA256"));
            long minute = System.currentTimeMillis() / 60000;
            byte[] h = mac.doFinal((gid + minute).getBytes("UTF-8"));
            // Padding keeps the substring in range for short codes: "12" becomes "000012", which
            // gives "0012".
            String school = "0000" + schoolcode;
            return new CodeResult(school.substring(school.length() - 4)
                    + String.format("%014d", new BigInteger(1, h).mod(BigInteger.TEN.pow(14))));
        } catch (Exception e) {
            return null;
        }
    }
}
