/*
 * A two-button confirmation built on BaseDialog. The buttons are found when the view is created
 * and wired to the dialog before each show, and a click on either one closes it.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

/**
 * Asks whether to leave (the login screen, or the game); confirming tells the listener.
 */
public class ExitConfirmDialog extends BaseDialog<ExitConfirmDialog> {
    private Button cancelButton;
    private Button confirmButton;
    private OnConfirmListener listener;

    public ExitConfirmDialog(Context context) {
        super(context);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_exit", mContext), null);
        cancelButton = view.findViewById(ResourcesUtils.getID("tr_cancel_btn", mContext));
        confirmButton = view.findViewById(ResourcesUtils.getID("tr_confirm_btn", mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // This wiring repeats on each show, which does no harm because setOnClickListener replaces
        // the previous listener.
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismisses first for either button, so the dialog is gone before onConfirm runs; cancel
        // only closes it.
        dismiss();
        // Buttons are told apart by view id, so the two need different ids in the layout; with no
        // listener set, confirm only closes the dialog.
        if (view.getId() == confirmButton.getId() && listener != null) {
            listener.onConfirm();
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
