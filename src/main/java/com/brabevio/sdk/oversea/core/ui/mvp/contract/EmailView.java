/*
 * Receives the results of the mail requests: a mail's content, the loaded list, a completed
 * deletion, or a failure message.
 */
package com.brabevio.sdk.oversea.core.ui.mvp.contract;

import com.brabevio.sdk.oversea.core.common.entity.EmailContent;
import com.brabevio.sdk.oversea.core.common.entity.EmailData;

import java.util.ArrayList;

public interface EmailView {
    void showEmailContent(EmailContent emailContent);

    void onEmailListLoaded(ArrayList<EmailData> emailDatas);

    void onEmailDeleted();

    void onFail(String err);
}
