/*
 * Shows the account's mails in a RecyclerView backed by an EmailAdapter, while an EmailPresenter
 * loads the list and reports back through onEmailListLoaded or onFail on this view. The adapter
 * starts empty and is refilled after each load, and every show starts a new load.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brabevio.sdk.oversea.core.adapter.EmailAdapter;
import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.common.entity.EmailContent;
import com.brabevio.sdk.oversea.core.common.entity.EmailData;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.ComeBackListener;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.EmailView;
import com.brabevio.sdk.oversea.core.ui.mvp.presenter.EmailPresenter;

import java.util.ArrayList;

/**
 * The logged-in account's mails. A mail opens in EmailContentDialog; when that closes (read or
 * deleted) the list is loaded again and the listener hears that the mails changed.
 */
public class EmailListDialog extends BaseDialog<EmailListDialog> implements EmailView {
    private final ComeBackListener presenter;
    private BaseTitleView titleView;
    private EmailAdapter adapter;
    private Listener listener;

    public EmailListDialog(Context context) {
        super(context);
        // The presenter gets this dialog as its EmailView, so its results arrive through
        // onEmailListLoaded and onFail.
        presenter = new EmailPresenter(context, this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_email_list", mContext), null);
        titleView = view.findViewById(ResourcesUtils.getID("tr_title", mContext));
        RecyclerView listView = view.findViewById(ResourcesUtils.getID("tr_email_list", mContext));
        listView.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts empty; rows appear only after the first load answers, and that load is started
        // from setUiBeforeShow when the dialog starts.
        adapter = new EmailAdapter(mContext, new ArrayList<EmailData>());
        adapter.setActionListener(new EmailAdapter.EmailActionListener() {
            @Override
            public void onAction() {
                presenter.loadEmailList();
                if (listener != null) {
                    listener.onEmailListChanged();
                }
            }
        });
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // The title and back button are set on every show; the left button only dismisses and does
        // not notify the listener.
        titleView.setTitle(ResourcesUtils.getString("turing_sdk_email_list", mContext));
        titleView.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Reloading on every show keeps read states current when the dialog is shown again.
        presenter.loadEmailList();
    }

    @Override
    public void onEmailListLoaded(ArrayList<EmailData> emailDatas) {
        adapter.updateEmails(emailDatas);
    }

    @Override
    public void onFail(String err) {
        // A failed load shows its message as a toast, and the adapter keeps the rows it already
        // had.
        showShortToast(err);
    }

    @Override
    public void showEmailContent(EmailContent emailContent) {
    }

    @Override
    public void onEmailDeleted() {
    }

    @Override
    public void onClick(View view) {
    }

    public interface Listener {
        void onEmailListChanged();
    }
}
