/*
 * Holds the one question text the user has already set, read-only.
 */
package com.mirario.ecampuspay.bean;

/**
 * 用户已设置的密码保护问题
 */
public class QuestionCheckBean {

    private String question;

    public String getQuestion() {
        return question;
    }
}
