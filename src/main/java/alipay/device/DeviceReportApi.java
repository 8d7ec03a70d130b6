/*
 * RPC contract for reporting device data: one method, tagged with its operation name, that sends a
 * DeviceReportRequest and returns a DeviceReportResult.
 */
package alipay.device;

import devicedata.DeviceReportRequest;
import alipay.devicereport.DeviceReportResult;
import rpc.OperationType;

public interface DeviceReportApi {

    @OperationType(value = "alipay.security.device.data.report")
    DeviceReportResult reportDevice(DeviceReportRequest request);

}
