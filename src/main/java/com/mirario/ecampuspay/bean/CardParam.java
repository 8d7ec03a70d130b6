/*
 * Key and value for a virtual card label; write-only, with setters and no getters.
 */
package com.mirario.ecampuspay.bean;

/**
 * 虚拟卡标签数据：键和值
 */
public class CardParam {

    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
