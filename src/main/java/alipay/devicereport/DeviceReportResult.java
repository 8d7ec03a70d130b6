/*
 * Serializable outcome of a device report: a success flag, a result code and a string-to-string
 * map of result data.
 */
package alipay.devicereport;

import java.io.Serializable;
import java.util.Map;

public class DeviceReportResult implements Serializable {

    public boolean success;

    public String resultCode;

    public Map<String, String> resultData;

}
