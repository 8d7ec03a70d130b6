/*
 * Contract for producing a payment code from a school code, gid and secret key.
 */
package payload;

import model.CodeResult;

/**
 * 付款码编号生成
 */
public interface ApduPayloadBuilder {

    CodeResult fetchCode(String schoolcode, String gid, String secretkey);
}
