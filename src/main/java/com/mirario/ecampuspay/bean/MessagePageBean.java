/*
 * One page of messages: current page number, next page number and the MessageBean list, all
 * readable only through getters.
 */
package com.mirario.ecampuspay.bean;

import java.util.List;

/**
 * 消息分页
 */
public class MessagePageBean {

    private int pageNo;
    private int nextPage;
    private List<MessageBean> list;

    public List<MessageBean> getList() {
        return list;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getNextPage() {
        return nextPage;
    }
}
