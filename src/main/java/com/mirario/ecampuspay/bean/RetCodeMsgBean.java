/*
 * Generic server reply of return code, message and result, all strings; ReportCallback treats
 * retcode "0" as success.
 */
package com.mirario.ecampuspay.bean;

/**
 * 服务器通用返回：返回码、返回信息和结果
 */
public class RetCodeMsgBean {

    private String retcode;
    private String retmsg;
    private String result;

    public String getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public String getResult() {
        return result;
    }
}
