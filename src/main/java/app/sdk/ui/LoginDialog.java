/*
 * Shows a loading dialog that outside taps cannot dismiss while SdkAccountManager logs in, and
 * turns its LoginCallback events into UnionManager login results: 100 with token and openId on
 * success, 102 on failure, 101 on cancel. Once sign-in has been launched, the next activity resume
 * calls handleLoginBack, which refreshes the token if an account now exists and cancels otherwise.
 * An invalid token gets one retry of the sign-in screen, and a second one cancels. The resume
 * listener is cleared when the dialog stops.
 */
package app.sdk.ui;

import app.sdk.util.DeviceUtils;
import app.sdk.util.Logger;
import app.apkinstall.ApkUtils;
import app.sdk.account.SdkAccountManager;
import app.sdk.callback.LoginCallback;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoginDialog extends Dialog {

    // 已发起vivo账号登录
    private boolean loginStarted = false;

    private SdkAccountManager accountManager;
    private Activity mActivity;
    private LinearLayout contentLayout;
    /**
     * Allows one automatic return to sign-in after an invalid token; never reset, so it spans the
     * dialog's lifetime.
     */
    private boolean canRetry = true;

    public LoginDialog(Activity act) {
        super(act);
        mActivity = act;
        accountManager = SdkAccountManager.getInstance();

        buildLayout();
    }

    /**
     * @param forceLogOut true 强制取消登录 false 已登录vivo账号时刷新token
     */
    private void handleLoginBack(boolean forceLogOut) {
        Logger.i("LoginDialog", "onLoginBack, isVivoLogin=" + accountManager.isLoggedIn()
                + ", forceCancel=" + forceLogOut);
        // Back press passes true and always cancels; a resume passes false, so a now-present
        // account triggers a refresh whose result arrives through the startLogin callback.
        if (accountManager.isLoggedIn() && !forceLogOut) {
            // 已登录vivo账号
            accountManager.refreshOpenToken();
        } else {
            // 未登录vivo账号或强制取消
            // 退出sdk登录态
            accountManager.clearLoginCallback();
            // The callback is cleared first so a token reply still in flight cannot report success
            // after this cancel.
            UnionManager.getInstance().notifyLoginError(101, null, null);
            cancel();
        }
    }

    private void buildLayout()
    {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 无边框透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 点击dialog外部空白，不能取消
        setCanceledOnTouchOutside(false);

        ProgressBar progressBar = new ProgressBar(mActivity);
        // Square spinner, 40dp a side, with a 16dp gap before the text.
        int progressBarWidth = DeviceUtils.dpToPx(mActivity, 40);
        int progressBarHeight = progressBarWidth;
        // 设置progressbar
        LinearLayout.LayoutParams progressLayoutParams =
                new LinearLayout.LayoutParams(progressBarWidth, progressBarHeight);
        progressLayoutParams.rightMargin = DeviceUtils.dpToPx(mActivity, 16);
        progressBar.setLayoutParams(progressLayoutParams);

        // 文本
        TextView msgText = new TextView(mActivity);

        // Text comes from the VivoValues table for the current language.
        msgText.setText(VivoValues.getString("vivo_common_loading_text"));

        msgText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int loginMsgTextWidth = DeviceUtils.dpToPx(mActivity, 154);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(loginMsgTextWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        msgText.setLayoutParams(textParams);
        msgText.setTextColor(Color.parseColor("#666666"));

        // 总布局
        contentLayout = new LinearLayout(mActivity);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setBackground(createBackground());

        int horizontalPadding = DeviceUtils.dpToPx(mActivity, 20), verticalPadding = DeviceUtils.dpToPx(mActivity, 30);
        contentLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding,
                verticalPadding);
        contentLayout.addView(progressBar);
        contentLayout.addView(msgText);
        setContentView(contentLayout);
    }

    private Drawable createBackground() {
        float radius = DeviceUtils.dpToPx(mActivity, 16);
        // Eight radii, an x and y pair per corner, round all four outer corners by 16dp.
        float[] outRadii = {radius, radius, radius, radius, radius, radius, radius, radius};
        float[] inRadii = {radius, radius, radius, radius, radius, radius, radius, radius};
        RectF rectF = new RectF(0, 0, 0, 0);
        //创建RoundRectShape
        RoundRectShape roundRectShape = new RoundRectShape(outRadii, rectF, inRadii);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(Color.WHITE);
        return shapeDrawable;
    }

    public void startLogin() {
        // Quits before showing anything, so neither a login callback nor a resume listener is set.
        if (!ApkUtils.isReady(mActivity)) {
            return;
        }

        if (accountManager == null) {
            return;
        }

        // Shown before login so the spinner covers the wait until a callback cancels it.
        show();

        accountManager.login(mActivity, new LoginCallback() {
            // 开始登录
            @Override
            public void onLoginStart() {
                // Marks that sign-in was launched, so the following resume is read as a return
                // from it.
                loginStarted = true;
            }

            @Override
            public void onLoginFailed(int code) {
                Logger.i("LoginDialog", "startLogin, login failure");

                // Reported as 102 whatever code arrived.
                UnionManager.getInstance().notifyLoginError(102, null, null);
                LoginDialog.this.cancel();
            }

            @Override
            public void onLoginSuccess(String openId, String openToken) {
                Logger.i("LoginDialog", "startLogin, login success");
                // Success also goes through notifyLoginError, with 100 plus token and openId.
                UnionManager.getInstance().notifyLoginError(100, openToken, openId);
                LoginDialog.this.cancel();
            }

            @Override
            public void onTokenInvalid(boolean isOnLoginBack) {
                Logger.i("LoginDialog", "onTokenInvalid");

                // The first invalid token reopens sign-in under the same callback; a second
                // cancels as a back press would.
                if(canRetry) {
                    canRetry = false;
                    // 若token无效,直接跳转到登录页面
                    accountManager.startVivoLogin(mActivity);
                } else {
                    handleLoginBack(true);
                }
            }
        });

        // When an account is already present, login only refreshes silently and onLoginStart never
        // fires, so this listener ignores every resume.
        UnionManager.getInstance().setResumeListener(new UnionManager.ResumeListener() {
            @Override
            public void onActivityResumed2(Activity activity) {
                if (loginStarted) {
                    handleLoginBack(false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 点击back，取消登录
        handleLoginBack(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the resume listener so a dismissed dialog no longer reacts to resumes.
        UnionManager.getInstance().clearResumeListener();
    }
}
