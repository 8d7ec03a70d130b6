/*
 * AppListDataResult plus a needRetry flag, which stays false unless the field is set.
 */
package alipay.applist.response;

import java.io.Serializable;

public class AppListResult extends AppListDataResult implements Serializable {

    public boolean needRetry = false;

}
