package util;

/** App-wide settings: server address, current gid, bill types and the wallet sign address. */
public class AppConfig {

    public static String serverUrl = "";
    /**
     * Null until set; DataStore.getInstance returns null while it is empty.
     */
    public static String gid;
    /** Bill type that a POS online payment detail is opened with. */
    public static String[] billTypes = {"1"};
    public static String signUrl = "http://172.28.43.5:8001/walletapi/wallet/sign";
}
