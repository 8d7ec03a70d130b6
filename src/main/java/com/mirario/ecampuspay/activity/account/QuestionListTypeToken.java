/*
 * Gson TypeToken subclass that captures List<QuestionBean>, so getType() lets fromJson build a
 * typed list of questions.
 */
package com.mirario.ecampuspay.activity.account;

import com.google.gson.reflect.TypeToken;
import com.mirario.ecampuspay.bean.QuestionBean;

import java.util.List;

/**
 * 密码保护问题类型
 */
class QuestionListTypeToken extends TypeToken<List<QuestionBean>> {

    final SecurityQuestionListCallback parent;

    QuestionListTypeToken(SecurityQuestionListCallback parent) {
        this.parent = parent;
    }
}
