/*
 * Serializable request body for AppListApi calls: five public string fields and no behaviour.
 */
package alipay.applist.request;

import java.io.Serializable;

public class AppListRequest implements Serializable {

    public String token;
    public String apdid;
    public String userId;
    public String os;
    public String applist;

}
