/*
 * Base for dialogs that ask the server for an emailed code and then submit a form that includes
 * it. The constructor stores the layout and title names, and onCreateView inflates that layout by
 * name. setUiBeforeShow sets the title, makes the title's left button close the dialog and routes
 * both buttons through onClick, which calls the subclass's sendCode or confirm. Subclasses read
 * their fields through input and text, by id name.
 */
package com.brabevio.sdk.oversea.core.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

/**
 * A form for which the server mails a code (button tr_send_code), and which the confirm button
 * (tr_confirm_btn) sends with that code (tr_input_code_et). Its layout also holds the title tr_title.
 */
public abstract class CodeDialog<T> extends BaseDialog<T> {
    private final String layoutName;
    private final String titleName;

    /**
     * layoutName and titleName: the names of the layout and of the title's string.
     */
    protected CodeDialog(Context context, String layoutName, String titleName) {
        super(context);
        this.layoutName = layoutName;
        this.titleName = titleName;
    }

    protected abstract void sendCode();

    protected abstract void confirm();

    protected EditText input(String id) {
        // Ids are looked up by resource name at call time, so a subclass names its fields, such as
        // tr_input_code_et, rather than using generated ids.
        return findViewById(ResourcesUtils.getID(id, mContext));
    }

    protected String text(String id) {
        return input(id).getText().toString();
    }

    @Override
    public View onCreateView() {
        return LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID(layoutName, mContext), null);
    }

    @Override
    public void setUiBeforeShow() {
        BaseTitleView titleView = findViewById(ResourcesUtils.getID("tr_title", mContext));
        titleView.setTitle(ResourcesUtils.getString(titleName, mContext));
        titleView.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Both buttons share this dialog as their listener; onClick tells them apart by id.
        findViewById(ResourcesUtils.getID("tr_send_code", mContext)).setOnClickListener(this);
        findViewById(ResourcesUtils.getID("tr_confirm_btn", mContext)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click that is not from tr_send_code goes to confirm, so only the two buttons
        // registered here should use this listener.
        if (view.getId() == ResourcesUtils.getID("tr_send_code", mContext)) {
            sendCode();
        } else {
            confirm();
        }
    }
}
