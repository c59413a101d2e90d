/*
 * Asks the server for one question by id, decodes the reply's data as QuestionData with Gson and
 * shows it; any failure goes to the view's onFail.
 */
package com.brabevio.sdk.oversea.core.ui.mvp.presenter;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.ApiClient;
import com.brabevio.sdk.oversea.core.api.ApiUrls;
import com.brabevio.sdk.oversea.core.common.entity.QuestionData;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.IQuestionPresenter;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.IQuestionView;
import com.google.gson.Gson;

/**
 * Loads one of the player's support questions, with its reply, from the server.
 */
public class QuestionPresenter implements IQuestionPresenter {
    private final IQuestionView view;

    public QuestionPresenter(Activity activity, IQuestionView view) {
        this.view = view;
    }

    @Override
    public void loadQuestion(String questionId) {
        ApiClient.getInstance().postSignedJson(ApiUrls.customerQuestionContentUrl, ServerCall.params("id", questionId),
                new ServerCall() {
                    @Override
                    public void onReply(ResponseDate data) {
                        view.showQuestion(new Gson().fromJson(data.getData(), QuestionData.class));
                    }

                    @Override
                    public void onError(String msg) {
                        view.onFail(msg);
                    }
                });
    }
}
