/*
 * RPC contract with two operations: reporting static data with a StaticDataRequest, and fetching
 * app-list data tagged with its own operation name.
 */
package alipay.applist;

import rpc.OperationType;
import vkeyrequest.StaticDataRequest;
import alipay.applist.response.AppListDataResult;
import vkeyresult.StaticDataResult;

public interface StaticDataApi {

    @OperationType(value = "alipay.security.vkeyDFP.staticData.report")
    StaticDataResult reportStaticData(StaticDataRequest request);

    /**
     * Takes the list as a raw String rather than a request object, and returns AppListDataResult,
     * which has no needRetry flag.
     */
    @OperationType(value = "alipay.security.vkeyDFP.appList.get")
    AppListDataResult getAppListData(String appList);

}
