package devicedata;

import java.io.Serializable;

/** Stand-in for the RPC framework's DeviceReportRequest (not served): a declaration only, no caller fills it. */
public class DeviceReportRequest implements Serializable {
}
