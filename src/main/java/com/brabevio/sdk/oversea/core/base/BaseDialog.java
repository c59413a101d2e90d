/*
 * Base for the SDK's dialogs: a subclass builds its view once and refreshes it before every show,
 * while this class removes the title bar and offers a short toast.
 */
package com.brabevio.sdk.oversea.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

/**
 * The SDK's screens: the content view comes from onCreateView when the dialog is created, and
 * setUiBeforeShow runs after onCreate on each show. The dialog is the click listener of its views.
 * The context must be an Activity.
 */
public abstract class BaseDialog<T> extends Dialog implements View.OnClickListener {
    protected Context mContext;
    protected Activity mActivity;

    public BaseDialog(Context context) {
        super(context);
        this.mContext = context;
        // The cast throws ClassCastException at construction when the context is not an Activity,
        // such as an application context.
        this.mActivity = (Activity) context;
    }

    public abstract View onCreateView();

    public abstract void setUiBeforeShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(onCreateView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforeShow();
    }

    public void showShortToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
