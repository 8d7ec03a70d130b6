/*
 * Turns each byte into two uppercase hex digits, so {0x0A, (byte) 0xFF} gives "0AFF".
 */
package util;

/**
 * 字节转十六进制
 */
public class HexUtil {

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
