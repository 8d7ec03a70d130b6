/*
 * Password-protection question: a caption and a nested Id whose dictval is the question's code,
 * both read-only.
 */
package com.mirario.ecampuspay.bean;

/**
 * 密码保护问题
 */
public class QuestionBean {

    private String dictcaption;
    private Id id;

    public String getDictcaption() {
        return dictcaption;
    }

    public Id getId() {
        return id;
    }

    /**
     * 问题编号
     */
    public static class Id {

        private String dictval;

        public String getDictval() {
            return dictval;
        }
    }
}
