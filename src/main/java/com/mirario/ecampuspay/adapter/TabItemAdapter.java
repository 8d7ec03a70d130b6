package com.mirario.ecampuspay.adapter;

/**
 * 拾卡页面标签项的适配器
 */
public class TabItemAdapter {
}
