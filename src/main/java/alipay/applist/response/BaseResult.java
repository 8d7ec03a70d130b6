/*
 * Common result fields for the app-list responses: a success flag that defaults to false, and a
 * result code.
 */
package alipay.applist.response;

import java.io.Serializable;

public class BaseResult implements Serializable {

    public boolean success = false;

    public String resultCode;

}
