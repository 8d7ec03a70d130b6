/*
 * RPC contract with a single tagged operation that sends an error log as a String and gets a
 * String back.
 */
package alipay.errorlog;

import rpc.OperationType;

public interface ErrorLogApi {

    @OperationType(value = "alipay.security.errorLog.collect")
    String collectErrorLog(String param);

}
