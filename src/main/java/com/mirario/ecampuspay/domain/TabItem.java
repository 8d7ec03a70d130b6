package com.mirario.ecampuspay.domain;

/**
 * 拾卡页面的标签项
 */
public class TabItem {
}
