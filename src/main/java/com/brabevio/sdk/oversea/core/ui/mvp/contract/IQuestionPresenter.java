/*
 * Loads one support question by its id.
 */
package com.brabevio.sdk.oversea.core.ui.mvp.contract;

public interface IQuestionPresenter {
    void loadQuestion(String questionId);
}
