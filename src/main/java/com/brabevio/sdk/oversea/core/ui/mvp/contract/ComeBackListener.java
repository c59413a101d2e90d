/*
 * Mail requests a screen makes; in EmailPresenter their results arrive later through EmailView.
 */
package com.brabevio.sdk.oversea.core.ui.mvp.contract;

/**
 * The logged-in account's mails; a mail is named by its id.
 */
public interface ComeBackListener {
    void loadEmailList();

    void deleteEmail(String id);

    void loadEmailContent(String id);
}
