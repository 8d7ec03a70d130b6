/*
 * Immutable holder of a single payment code string, set once in the constructor.
 */
package model;

/**
 * 付款码编号
 */
public class CodeResult {

    private final String code;

    public CodeResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
