/*
 * Posts the three mail requests through ApiClient with the session params: the list as an array
 * request, the other two as object requests. Replies are decoded with Gson from the response's
 * data and handed to the view. The inner Call base sends every failure to view.onFail, so each
 * request only supplies its success step.
 */
package com.brabevio.sdk.oversea.core.ui.mvp.presenter;

import android.content.Context;

import com.brabevio.sdk.oversea.core.api.ApiClient;
import com.brabevio.sdk.oversea.core.api.ApiUrls;
import com.brabevio.sdk.oversea.core.common.entity.EmailContent;
import com.brabevio.sdk.oversea.core.common.entity.EmailData;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.ComeBackListener;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.EmailView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The logged-in account's mails on the server: the list, a mail's content (which marks it read)
 * and hiding a mail.
 */
public class EmailPresenter implements ComeBackListener {
    private final EmailView view;

    public EmailPresenter(Context context, EmailView view) {
        this.view = view;
    }

    @Override
    public void loadEmailList() {
        ApiClient.getInstance().postSignedArray(ApiUrls.customerMsgListUrl, ServerCall.params(), new Call() {
            @Override
            public void onReply(ResponseDate data) {
                // Decodes the data string as a JSON array of EmailData; the list goes to the view
                // as Gson returns it.
                ArrayList<EmailData> list = new Gson().fromJson(data.getData(), new TypeToken<ArrayList<EmailData>>() {
                }.getType());
                view.onEmailListLoaded(list);
            }
        });
    }

    @Override
    public void deleteEmail(String id) {
        ApiClient.getInstance().postSignedJson(ApiUrls.customerMsgHideUrl, ServerCall.params("id", id), new Call() {
            @Override
            public void onReply(ResponseDate data) {
                // Only a confirmation reaches the view; the id is not passed back, so the screen
                // must track which mail it removed.
                view.onEmailDeleted();
            }
        });
    }

    @Override
    public void loadEmailContent(String id) {
        ApiClient.getInstance().postSignedJson(ApiUrls.customerMsgContentUrl, ServerCall.params("id", id), new Call() {
            @Override
            public void onReply(ResponseDate data) {
                view.showEmailContent(new Gson().fromJson(data.getData(), EmailContent.class));
            }
        });
    }

    /**
     * A non-static inner class, so that onError can reach this presenter's view.
     */
    private abstract class Call extends ServerCall {
        @Override
        public void onError(String msg) {
            view.onFail(msg);
        }
    }
}
