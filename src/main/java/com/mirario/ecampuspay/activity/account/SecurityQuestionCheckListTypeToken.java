/*
 * Gson TypeToken subclass capturing List<QuestionCheckBean>. SecurityQuestionLoadCallback passes
 * its getType() to fromJson to get the typed questions to verify.
 */
package com.mirario.ecampuspay.activity.account;

import com.google.gson.reflect.TypeToken;
import com.mirario.ecampuspay.bean.QuestionCheckBean;

import java.util.List;

/**
 * 密码保护验证问题类型
 */
class SecurityQuestionCheckListTypeToken extends TypeToken<List<QuestionCheckBean>> {

    final SecurityQuestionLoadCallback parent;

    SecurityQuestionCheckListTypeToken(SecurityQuestionLoadCallback parent) {
        this.parent = parent;
    }
}
