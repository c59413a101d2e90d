/*
 * Password-change dialog for the logged-in account. onCreateView inflates the layout and binds the
 * fields, setUiBeforeShow fills and locks the account field from AccountManager2's login data, and
 * the confirm button's onClick checks the two new-password fields before handing the change to a
 * ChangePwdPresenter. The presenter answers through the ChangePwdView methods: onSuccess toasts
 * and dismisses, and showError toasts the message. show sizes the window to a fraction of the
 * screen width chosen by orientation.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.ChangePwdListener;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.ChangePwdView;
import com.brabevio.sdk.oversea.core.ui.mvp.presenter.ChangePwdPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager2;
import com.brabevio.sdk.oversea.core.utils.DisplayUtils;
import com.brabevio.sdk.oversea.core.utils.ToastUtils;

public class ChangePwdDialog extends BaseDialog<ChangePwdDialog> implements ChangePwdView {
    private EditText accountInput;
    private EditText newPwdInput;
    private EditText repeatPwdInput;
    private Button confirmButton;
    private ChangePwdListener callback;
    private BaseTitleView titleView;

    public ChangePwdDialog(Context context) {
        super(context);
        // The presenter gets this dialog as its view, so its outcome comes back through onSuccess
        // and showError.
        setCallback(new ChangePwdPresenter(mActivity, this));
    }

    private void initTitleBar() {
        // The left button only closes the dialog; the logo is shown and the right button keeps the
        // layout's visibility.
        titleView.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView.setLeftShow(true);
        titleView.setLogoShow(true);
    }

    @Override
    public void onSuccess() {
        ToastUtils.showShort(ResourcesUtils.getString("turing_sdk_change_success", mContext));
        dismiss();
    }

    public void setCallback(ChangePwdListener callback) {
        this.callback = callback;
    }

    @Override
    public void showError(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is given this listener, so every click here is a confirm.
        LoginDate loginDate = AccountManager2.getInstance().getLoginDate();
        String newPwd = newPwdInput.getText().toString();
        String repeatPwd = repeatPwdInput.getText().toString();
        // Both fields must be non-empty and equal: "abc" and "abd" give the not-same toast, while
        // an empty repeat field gives the not-null toast whatever the other field holds.
        if (!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(repeatPwd)) {
            if (newPwd.equals(repeatPwd)) {
                // The stored password is sent as the old one. The new values are re-read from the
                // fields and hold the same text as newPwd and repeatPwd.
                callback.changePassword(loginDate.getAccount(), loginDate.getPwd(), newPwdInput.getText().toString(),
                        repeatPwdInput.getText().toString());
            } else {
                showShortToast(ResourcesUtils.getString("turing_sdk_password_not_same", mContext));
            }
        } else {
            showShortToast(ResourcesUtils.getString("turing_sdk_password_not_null", mContext));
        }
    }

    @Override
    public View onCreateView() {
        // Binds every widget field the other methods use and wires the confirm button to onClick.
        View view = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_change_pwd",
                mContext), null);
        accountInput = view.findViewById(ResourcesUtils.getID("tr_input_account_et", mContext));
        newPwdInput = view.findViewById(ResourcesUtils.getID("tr_input_new_password_et", mContext));
        repeatPwdInput = view.findViewById(ResourcesUtils.getID("tr_input_repeat_new_password_et", mContext));
        confirmButton = view.findViewById(ResourcesUtils.getID("tr_confirm_btn", mContext));
        titleView = view.findViewById(ResourcesUtils.getID("tr_title", mContext));
        confirmButton.setOnClickListener(this);
        initTitleBar();
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        LoginDate loginDate = AccountManager2.getInstance().getLoginDate();
        // The account comes from the current login data and the field is disabled; onClick also
        // sends the login data's account, not the field's text.
        accountInput.setText(loginDate.getAccount());
        accountInput.setEnabled(false);
    }

    @Override
    public void show() {
        super.show();
        // Width is set after super.show(); on a 1080-pixel-wide screen, portrait gives 864 and
        // landscape 540.
        int orientation = mActivity.getResources().getConfiguration().orientation;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            params.width = (int) (DisplayUtils.getScreenWidth(mContext) * 0.8f);
        } else {
            params.width = (int) (DisplayUtils.getScreenWidth(mContext) * 0.5f);
        }
        getWindow().setAttributes(params);
    }
}
