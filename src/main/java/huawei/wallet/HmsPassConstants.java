/*
 * Status codes that WalletPassClient compares against and puts into its responses: one string for
 * success and another for failure.
 */
package huawei.wallet;

public class HmsPassConstants {

    public static final String SUCCESS_CODE = "0";

    public static final String FAILURE_CODE = "9";

}
