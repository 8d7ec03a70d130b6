/*
 * RPC contract for fetching an app list: both methods take an AppListRequest, return an
 * AppListResult, and are tagged with their own operation name.
 */
package alipay.applist;

import rpc.OperationType;
import alipay.applist.request.AppListRequest;
import alipay.applist.response.AppListResult;

public interface AppListApi {

    @OperationType(value = "alipay.security.vkeyDFP.appListCmd.get")
    AppListResult getAppList(AppListRequest request);

    @OperationType(value = "alipay.security.vkeyDFP.appListCmd.reGet")
    AppListResult reGetAppList(AppListRequest request);

}
