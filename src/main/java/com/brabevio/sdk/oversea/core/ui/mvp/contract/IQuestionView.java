/*
 * Results shown on a support screen: a question, an informational message, a failure message, or
 * the list of service entries.
 */
package com.brabevio.sdk.oversea.core.ui.mvp.contract;

import com.brabevio.sdk.oversea.core.common.entity.QuestionData;
import com.brabevio.sdk.oversea.core.common.entity.ServiceData;

import java.util.ArrayList;

/**
 * A screen of the player's support questions.
 */
public interface IQuestionView {
    void showQuestion(QuestionData data);

    void onMessage(String msg);

    void onFail(String msg);

    void onServiceList(ArrayList<ServiceData> list);
}
