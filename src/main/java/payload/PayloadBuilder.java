/*
 * Contract for building the card emulation payload string from the user's card fields and keys.
 */
package payload;

/**
 * 卡模拟数据生成
 */
public interface PayloadBuilder {

    String build(String schoolCode, String gid, String userId, String uid, String secretKey, String rsaPublicKey);
}
