/*
 * Shows one support question, picked by the id passed to the constructor, in a read-only dialog. A
 * QuestionPresenter created in onCreate is asked to load that id when setUiBeforeShow runs.
 * showQuestion then fills the type, title, role, server, description, reply status and up to three
 * pictures from a QuestionData. Text fields are URL-decoded before display. Pictures load through
 * Glide from paths appended to ApiUrls.baseUrl and share one progress bar. Within this class the
 * dialog closes only through the title bar's left button.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.api.ApiUrls;
import com.brabevio.sdk.oversea.core.common.entity.QuestionData;
import com.brabevio.sdk.oversea.core.common.entity.ServiceData;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.IQuestionPresenter;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.IQuestionView;
import com.brabevio.sdk.oversea.core.ui.mvp.presenter.QuestionPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.utils.DisplayUtils;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class QuestionDialog extends BaseDialog<QuestionDialog> implements IQuestionView {
    private BaseTitleView titleView;
    private TextView typeText;
    private TextView titleText;
    private TextView descText;
    private TextView areaText;
    private TextView nameText;
    private TextView replyText;
    private ImageView pic1View;
    private ImageView pic2View;
    private ImageView pic3View;

    private RelativeLayout picLayout;

    private ProgressBar progressBar;

    private IQuestionPresenter presenter;
    /**
     * Passed unchanged to the presenter; this class never checks it.
     */
    private String questionId;

    public QuestionDialog(Context context, String questionId) {
        super(context);
        this.questionId = questionId;
    }

    /**
     * Example: "a%20b+c" decodes to "a b c", since URLDecoder turns both %20 and + into spaces. If
     * the UTF-8 lookup throws, the result stays empty.
     */
    private String decodeUrl(String url) {
        String decodeUrl = "";
        try {
            // an absent field shows empty, and a text with a stray percent sign shows as sent
            decodeUrl = url == null ? "" : URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            decodeUrl = url;
        }
        return decodeUrl;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setUiBeforeShow calls loadQuestion on this presenter without a null check, so onCreate
        // must run before it.
        setPresenter(new QuestionPresenter(this.mActivity, this));
    }

    @Override
    public View onCreateView() {
        // Binds every view by resource name. showQuestion and loadImage write to these fields, so
        // they must be bound before a question is shown.
        View contentView = LayoutInflater.from(this.mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_question_content", this.mContext), null);
        this.typeText = contentView.findViewById(ResourcesUtils.getID("q_type", this.mContext));
        this.titleText = contentView.findViewById(ResourcesUtils.getID("q_title", this.mContext));
        this.areaText = contentView.findViewById(ResourcesUtils.getID("area", this.mContext));
        this.nameText = contentView.findViewById(ResourcesUtils.getID("name", this.mContext));
        this.descText = contentView.findViewById(ResourcesUtils.getID("q_desc", this.mContext));
        this.titleView = contentView.findViewById(ResourcesUtils.getID("tr_title", this.mContext));
        this.replyText = contentView.findViewById(ResourcesUtils.getID("q_reply", this.mContext));

        this.pic1View = contentView.findViewById(ResourcesUtils.getID("pic1", this.mContext));
        this.pic2View = contentView.findViewById(ResourcesUtils.getID("pic2", this.mContext));
        this.pic3View = contentView.findViewById(ResourcesUtils.getID("pic3", this.mContext));

        this.picLayout = contentView.findViewById(ResourcesUtils.getID("pic_layout", this.mContext));
        this.progressBar = contentView.findViewById(ResourcesUtils.getID("progress", this.mContext));

        return contentView;
    }

    @Override
    public void onClick(final View v) {
    }

    @Override
    public void setUiBeforeShow() {
        // The question load is started before the left title button is wired to dismiss.
        this.presenter.loadQuestion(this.questionId);
        this.titleView.setLeftShow(true);
        this.titleView.setLeftButtonListener(new View.OnClickListener() {//设置监听事件
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setPresenter(IQuestionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showQuestion(QuestionData data) {
        //type    题目类型 "1" 游戏问题 , "2" 充值问题, "3"账号问题
        String titleType=decodeUrl(data.getTitle_type());
        // A type other than the three listed leaves typeText as the layout set it.
        if("1".equals(titleType)) {
            this.typeText.setText(ResourcesUtils.getString("turing_sdk_question_game", this.mContext));
        }else if("2".equals(titleType)) {
            this.typeText.setText(ResourcesUtils.getString("turing_sdk_question_pay", this.mContext));
        }else if("3".equals(titleType)) {
            this.typeText.setText(ResourcesUtils.getString("turing_sdk_question_account", this.mContext));
        }
        // Title, role name, server name and description go through the same decoding, so null
        // fields show as empty text.
        this.titleText.setText(decodeUrl(data.getTitle()));

        this.nameText.setText(decodeUrl(data.getRole_name()));
        this.areaText.setText(decodeUrl(data.getServer_name()));

        this.descText.setText(decodeUrl(data.getDescription()));
        //status   工单状态 0 待处理 1 处理中 2 已回复
        if (data.getStatus() == 0) {
            // A status outside 0 to 2 leaves replyText unchanged.
            this.replyText.setText(ResourcesUtils.getString("turing_sdk_unhandle", this.mContext));
        } else if (data.getStatus() == 1) {
            this.replyText.setText(ResourcesUtils.getString("turing_sdk_handling", this.mContext));
        } else if (data.getStatus() == 2) {
            // Only a replied question shows its reply text. The text is decoded first and then
            // rendered as HTML markup by Html.fromHtml.
            String reply=decodeUrl(data.getReply());
            this.replyText.setText(Html.fromHtml(reply));

        }

        // The picture area is hidden only when all three paths are empty. Otherwise the progress
        // bar is shown until a picture finishes loading.
        if(TextUtils.isEmpty(data.getPic1()) &&TextUtils.isEmpty(data.getPic2())&&TextUtils.isEmpty(data.getPic3())){
            picLayout.setVisibility(View.GONE);
        }else{
            picLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        // Each call hides its own slot when its path is empty, so with one picture the other two
        // slots take no space.
        loadImage(data.getPic1(),this.pic1View);
        loadImage(data.getPic2(),this.pic2View);
        loadImage(data.getPic3(),this.pic3View);



    }

    @Override
    public void onMessage(String msg) {

    }

    /**
     * Builds the address by plain concatenation of ApiUrls.baseUrl and the given path. The
     * progress bar is shared, so the first picture to succeed or fail hides it even while others
     * are still loading. Returning false from both listener methods lets Glide carry on with its
     * default handling of the target.
     */
    public void loadImage(String url, final ImageView imageView){
        if(TextUtils.isEmpty(url)){
            imageView.setVisibility(View.GONE);
        }else{
            imageView.setVisibility(View.VISIBLE);
            LogUtils.d("图片--》"+ApiUrls.baseUrl+url);
            Glide.with(mContext).load(ApiUrls.baseUrl+url).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    ToastUtils.showLong("图片加载失败，qin");
                    // On failure the slot is hidden rather than left blank.
                    imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(imageView);

        }
    }

    @Override
    public void onFail(String msg) {

    }

    @Override
    public void onServiceList(ArrayList<ServiceData> list) {

    }

    /**
     * After super.show, the width is 80% of the screen width in both orientations. The height is
     * 50% of the screen height in portrait and 85% in landscape. Example: a portrait screen 1920
     * px tall gives a height of 960 px.
     */
    @Override
    public void show() {
        super.show();
        int currentOrientation = this.mActivity.getResources().getConfiguration().orientation;

        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();

        if (Configuration.ORIENTATION_PORTRAIT == currentOrientation) {
            params.width = ((int) (0.8F * DisplayUtils.getScreenWidth(this.mContext)));
            params.height = ((int) (0.5F * DisplayUtils.getScreenHeight(this.mContext)));
        } else {
            params.width = ((int) (0.8F * DisplayUtils.getScreenWidth(this.mContext)));
            params.height = ((int) (0.85F * DisplayUtils.getScreenHeight(this.mContext)));
        }

        getWindow().setAttributes(params);
    }
}
