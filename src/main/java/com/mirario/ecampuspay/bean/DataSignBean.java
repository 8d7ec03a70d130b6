/*
 * Request body holding the text to sign and a pass type; write-only, with setters and no getters.
 */
package com.mirario.ecampuspay.bean;

/**
 * 签名请求：签名原文和卡种
 */
public class DataSignBean {

    private String data;
    private String passtype;

    public void setData(String data) {
        this.data = data;
    }

    public void setPasstype(String passtype) {
        this.passtype = passtype;
    }
}
