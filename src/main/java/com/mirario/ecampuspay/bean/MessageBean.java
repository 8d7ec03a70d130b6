/*
 * One message entry; msgid has no getter, while title, content and time are what MessageAdapter
 * shows in each row.
 */
package com.mirario.ecampuspay.bean;

/**
 * 消息
 */
public class MessageBean {

    private String msgid;
    private String title;
    private String content;
    private String time;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
