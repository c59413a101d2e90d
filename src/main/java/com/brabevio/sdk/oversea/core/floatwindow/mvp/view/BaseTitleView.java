/*
 * Title bar view with left, right and logo image buttons and a title text, whose setters let
 * dialogs configure each part. The widgets come from a layout looked up by name through
 * ResourcesUtils, and they are bound only in the two-argument constructor, which the setters rely
 * on.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

public class BaseTitleView extends RelativeLayout {
    private ImageView leftButton;
    private ImageView rightButton;
    private TextView titleText;
    private ImageView logoButton;

    /**
     * Binds no child views; those are bound only in the two-argument constructor below.
     */
    public BaseTitleView(Context context) {
        super(context);
    }

    public BaseTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the inflated layout directly to this RelativeLayout, so the findViewById calls
        // below search this view's own children.
        LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutID("turing_sdk_base_title", context), this, true);
        leftButton = findViewById(ResourcesUtils.getID("base_left_iv", context));
        rightButton = findViewById(ResourcesUtils.getID("base_right_iv", context));
        titleText = findViewById(ResourcesUtils.getID("base_title", context));
        logoButton = findViewById(ResourcesUtils.getID("base_logo", context));
    }

    /**
     * The drawable is looked up by resource name at call time, e.g. "turing_sdk_email" from
     * ComeBackDialog.
     */
    public void setRightButton(String resourceName, OnClickListener listener) {
        rightButton.setImageDrawable(ResourcesUtils.getDrawable(resourceName, getContext()));
        rightButton.setOnClickListener(listener);
    }

    public void setLeftButtonListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setLeftShow(boolean isShow) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space; the same holds for
        // the logo and right button.
        leftButton.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setLogo(int resId) {
        logoButton.setBackgroundResource(resId);
    }

    public void setLogoShow(boolean isShow) {
        logoButton.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setRightShow(boolean isShow) {
        rightButton.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
