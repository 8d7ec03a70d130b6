/*
 * Extra data carried by a push notification. The fields keep the snake-case names of the incoming
 * data, and all of them, amount included, are strings exposed only through getters.
 */
package com.mirario.ecampuspay.bean;

/**
 * 推送消息附加数据
 */
public class NotificationBean {

    private String msg_type;
    private String feeno;
    private String msg_id;
    private String refno;
    private String amount;

    public String getMsg_type() {
        return msg_type;
    }

    public String getFeeno() {
        return feeno;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public String getRefno() {
        return refno;
    }

    public String getAmount() {
        return amount;
    }
}
