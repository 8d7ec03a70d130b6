/*
 * Result carrying app-list data and its version string, on top of BaseResult's success flag and
 * result code.
 */
package alipay.applist.response;

import java.io.Serializable;

public class AppListDataResult extends BaseResult implements Serializable {

    public String appListData;
    public String appListVer;

}
