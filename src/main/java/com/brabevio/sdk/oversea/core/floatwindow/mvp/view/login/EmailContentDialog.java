/*
 * Single-email dialog. Its presenter is created in onCreate, not in the constructor, and
 * setUiBeforeShow then shows the decoded title and asks the presenter for the body;
 * showEmailContent fills the send time and the URL-decoded body. Delete goes through the same
 * presenter and, once onEmailDeleted arrives, the dialog dismisses itself. Every dismiss first
 * notifies the optional Listener, so a caller can react while this dialog is still showing.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.common.entity.EmailContent;
import com.brabevio.sdk.oversea.core.common.entity.EmailData;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.ComeBackListener;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.EmailView;
import com.brabevio.sdk.oversea.core.ui.mvp.presenter.EmailPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.utils.DisplayUtils;
import com.brabevio.sdk.oversea.core.utils.TextFormatUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Shows one email. The email's id comes from the constructor, the presenter loads the body and send
 * time by that id, and the delete button removes the email.
 */
public class EmailContentDialog extends BaseDialog<EmailContentDialog> implements EmailView {
    private ComeBackListener callback;
    private String emailId;
    /**
     * URL-encoded text shown in the title line. The emailId field is the key for loading and
     * deleting.
     */
    private String encodedTitle;
    /**
     * Optional; notified on every dismiss, including the one after a delete.
     */
    private Listener dismissListener;
    private BaseTitleView titleView;
    private TextView titleText;
    private TextView timeText;
    private TextView contentText;
    private Button deleteButton;

    /**
     * No presenter is made here, so callback stays null until onCreate runs.
     */
    public EmailContentDialog(Context context, String emailId, String encodedTitle) {
        super(context);
        this.emailId = emailId;
        this.encodedTitle = encodedTitle;
    }

    @Override
    public void showEmailContent(EmailContent emailContent) {
        // The send time is appended as given after the localized label; only the body is decoded.
        timeText.setText(ResourcesUtils.getString("turing_sdk_send_time", mContext) + emailContent.getTimes());
        try {
            // URL-decodes as UTF-8, so "a%20b+c" becomes "a b c", then formats the text with
            // TextFormatUtils.
            String decode = URLDecoder.decode(emailContent.getContent(), "utf-8");
            contentText.setText(TextFormatUtils.format(decode));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void setCallback(ComeBackListener callback) {
        this.callback = callback;
    }

    public void setDismissListener(Listener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onEmailListLoaded(ArrayList<EmailData> emailDatas) {
    }

    @Override
    public void onEmailDeleted() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // The listener runs before super.dismiss(), while the dialog is still showing.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // The email is identified by its id.
        callback.deleteEmail(emailId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUiBeforeShow uses callback, so it depends on this presenter already existing when it
        // runs.
        setCallback(new EmailPresenter(mActivity, this));
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_email_content",
                mContext), null);
        titleView = view.findViewById(ResourcesUtils.getID("tr_title", mContext));
        titleText = view.findViewById(ResourcesUtils.getID("title", mContext));
        timeText = view.findViewById(ResourcesUtils.getID("time", mContext));
        contentText = view.findViewById(ResourcesUtils.getID("content", mContext));
        deleteButton = view.findViewById(ResourcesUtils.getID("delete", mContext));
        return view;
    }

    @Override
    public void onFail(String err) {
    }

    @Override
    public void setUiBeforeShow() {
        // Wires delete and back, shows the decoded title, then requests the body, whose reply
        // fills the rest through showEmailContent.
        deleteButton.setOnClickListener(this);
        titleView.setLeftShow(true);
        try {
            // An encodedTitle of "Hi%21" shows as "Hi!" after the localized label.
            String decode = URLDecoder.decode(encodedTitle, "utf-8");
            titleText.setText(ResourcesUtils.getString("turing_sdk_title", mContext) + TextFormatUtils.format(decode));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        titleView.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        callback.loadEmailContent(emailId);
    }

    @Override
    public void show() {
        super.show();
        // Taller than the other dialogs: on a 1080x1920 portrait screen the window is 864 by 960,
        // and in landscape the height factor rises to 0.85.
        int orientation = mActivity.getResources().getConfiguration().orientation;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            params.width = (int) (DisplayUtils.getScreenWidth(mContext) * 0.8f);
            params.height = (int) (DisplayUtils.getScreenHeight(mContext) * 0.5f);
        } else {
            params.width = (int) (DisplayUtils.getScreenWidth(mContext) * 0.8f);
            params.height = (int) (DisplayUtils.getScreenHeight(mContext) * 0.85f);
        }
        getWindow().setAttributes(params);
    }

    /**
     * Notified whenever this dialog closes through dismiss, before the window goes away.
     */
    public interface Listener {
        void onDismiss();
    }
}
