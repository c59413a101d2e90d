/*
 * Shares links, photos and videos to Facebook through the platform ShareDialog and reports the
 * outcome as SDKResult codes: 3001 for success, 3002 for an unknown content type, 3003 for cancel,
 * error or failed login, and 3004 when the dialog cannot be shown. share either dispatches the
 * content at once or first runs a Facebook login, and shareContent picks the path from the
 * content's runtime type. Each path checks ShareDialog.canShow, builds the Facebook content,
 * registers a result callback on the inherited callbackManager under this class's request code,
 * and shows the dialog on the UI thread. The singleton's constructor forwards activity results
 * with that code to the same manager.
 */
package com.brabevio.sdk.oversea.facebook.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.brabevio.sdk.oversea.core.api.InternalAPI;
import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.callback.Callback;
import com.brabevio.sdk.oversea.core.callback.RequestCodeOffset;
import com.brabevio.sdk.oversea.core.callback.TLCallbackManager;
import com.brabevio.sdk.oversea.core.manager.TrackManager;
import com.brabevio.sdk.oversea.core.share.model.TRShareContent;
import com.brabevio.sdk.oversea.core.share.model.TRShareLinkContent;
import com.brabevio.sdk.oversea.core.share.model.TRSharePhotoContent;
import com.brabevio.sdk.oversea.core.share.model.TRShareVideoContent;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.facebook.core.FacebookBaseImpl;
import com.brabevio.sdk.oversea.facebook.login.TRFacebookLogin;

import java.util.HashMap;

public class FacebookShareImpl extends FacebookBaseImpl {

    /**
     * Request code
     */
    private final static int requestCode = RequestCodeOffset.FBShare.toRequestCode();

    private static FacebookShareImpl instance = null;

    /**
     * Log prefix; some calls pass it as a separate tag argument, others join it onto the message.
     */
    private String logTag = "TRFacebookShareImpl :";

    private FacebookShareImpl() {
        super();
        // Runs once, when the singleton is created. callbackManager comes from FacebookBaseImpl
        // and is built in super(), so it exists before this handler can fire. Its boolean return,
        // whether the result was handled, is passed back to TLCallbackManager.
        TLCallbackManager.getInstance().registerCallbackImpl(requestCode,
                new Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {

                        return callbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                });
    }

    /**
     * The class lock ensures one instance, and so a single registration of the activity-result
     * handler.
     */
    public static FacebookShareImpl getInstance() {

        synchronized (FacebookShareImpl.class) {
            if (instance == null) {
                instance = new FacebookShareImpl();
            }
            return instance;
        }
    }

    /**
     * Share the image to facebook
     *
     * @param imageUri Picture address.
     */
    private void shareImage(Activity activity, final Uri imageUri, final TSdkCallback sdkCallback) {
        // When ShareDialog reports it cannot show photo content, nothing is built and the caller
        // gets 3004 instead.
        boolean canShare = ShareDialog.canShow(SharePhotoContent.class);
        if (canShare) {
            LogUtils.d(logTag, "Share photo to Facebook");
            // The URI is passed as the image URL; the video path passes its URI as a local URL
            // instead.
            SharePhoto photo = new SharePhoto.Builder()
                    .setImageUrl(imageUri)
                    .build();
            final SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            //需要在主线程中才能弹出窗口
            final ShareDialog shareDialog = new ShareDialog(activity);
            // A new dialog and callback are created for each call. Registering with requestCode
            // ties this dialog's results to the handler installed in the constructor. Success
            // sends 3001 with the Gson form of Sharer.Result and tracks event 1. Cancel and error
            // both send 3003 and track event 2. With no caller callback, the outcome is only
            // logged and nothing is tracked.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    LogUtils.d("Facebook 图片分享成功");
                    if (sdkCallback != null) {
                        Gson gson = new Gson();
                        String data = gson.toJson(result);
                        sdkCallback.onResult(new SDKResult(3001, data, "Share to facebook success"));
                        // The share tracking event carries an empty map; the first argument, 1
                        // here and 2 on cancel or error, tells the outcomes apart.
                        HashMap map = new HashMap();
                        TrackManager.getInstance().trackShareEvent(1, map);

                    } else {
                        LogUtils.d("callback == null");
                    }
                }

                @Override
                public void onCancel() {
                    LogUtils.d("Facebook 图片分享取消");
                    if (sdkCallback != null) {
                        sdkCallback.onResult(new SDKResult(3003, null, "Share user canceled."));
                        HashMap map = new HashMap();
                        TrackManager.getInstance().trackShareEvent(2, map);

                    } else {
                        LogUtils.d("callback == null");
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    LogUtils.d("Facebook 图片分享错误");
                    if (sdkCallback != null) {
                        // The message embeds the exception's toString, so the caller sees the
                        // Facebook error text after the fixed prefix.
                        sdkCallback.onResult(new SDKResult(3003, null, String.format("Share to facebook error: %s", error.toString())));
                        HashMap map = new HashMap();
                        TrackManager.getInstance().trackShareEvent(2, map);

                    } else {
                        LogUtils.d("callback == null");
                    }
                }
            }, requestCode);

            // Only show is posted to the UI thread. Building the content and registering the
            // callback happen on the calling thread, so the callback is in place before any result
            // can come back.
            InternalAPI.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    shareDialog.show(content);
                }
            });
        } else {
            LogUtils.d(logTag + "You need to install Facebook app to share photo.");
            if (sdkCallback != null) {
                sdkCallback.onResult(new SDKResult(3004, null, "You need to install Facebook app to share photo."));
            }
        }
    }

    /**
     * Set the shared content
     */
    private void shareContent(Activity context, TRShareContent shareContent, TSdkCallback sdkCallback) {
        // Dispatch is by instanceof. A null or unrecognised content object matches no branch and
        // gets 3002, because instanceof is false for null.
        if (shareContent instanceof TRShareLinkContent) {
            shareLink(context, ((TRShareLinkContent) shareContent).getLinkUri(), sdkCallback);
        } else if (shareContent instanceof TRSharePhotoContent) {
            shareImage(context, ((TRSharePhotoContent) shareContent).getPhotoUri(), sdkCallback);
        } else if (shareContent instanceof TRShareVideoContent) {
            shareVideo(context, ((TRShareVideoContent) shareContent).getVideoUri(), sdkCallback);
        } else {
            if (sdkCallback != null) {
                sdkCallback.onResult(new SDKResult(3002, null, "Unknown share type."));
            }
        }
    }

    /**
     * Share a link to facebook
     */
    private void shareLink(Activity activity, final Uri linkUri, final TSdkCallback sdkCallback) {

        boolean canShare = ShareDialog.canShow(ShareLinkContent.class);
        if (canShare) {
            LogUtils.d(logTag, "Share link to Facebook");
            // Link content carries only the content URL; no title or description is set.
            final ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(linkUri).build();
            final ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {

                    LogUtils.d("Facebook 链接分享成功");
                    if (sdkCallback != null) {
                        Gson gson = new Gson();
                        String data = gson.toJson(result);
                        sdkCallback.onResult(new SDKResult(3001, data, "Share to facebook success"));
                        HashMap map = new HashMap();
                        TrackManager.getInstance().trackShareEvent(1, map);
                    } else {
                        LogUtils.d("callback == null");
                    }
                }

                @Override
                public void onCancel() {
                    LogUtils.d("Facebook 链接分享取消");
                    if (sdkCallback != null) {
                        sdkCallback.onResult(new SDKResult(3003, null, "Share user canceled."));
                        HashMap map = new HashMap();
                        TrackManager.getInstance().trackShareEvent(2, map);

                    } else {
                        LogUtils.d("callback == null");
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    LogUtils.d("Facebook 链接分享错误");
                    if (sdkCallback != null) {
                        sdkCallback.onResult(new SDKResult(3003, null, String.format("Share to facebook error: %s", error.toString())));
                        HashMap map = new HashMap();
                        TrackManager.getInstance().trackShareEvent(2, map);

                    } else {
                        LogUtils.d("callback == null");
                    }
                }
            }, requestCode);

            InternalAPI.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    shareDialog.show(linkContent);
                }
            });
        } else {
            if (sdkCallback != null) {
                sdkCallback.onResult(new SDKResult(3004, null, "You need to install Facebook app to share link."));
            }
        }
    }

    /**
     * Share a video to fb
     *
     * @param videoUri Video address.
     */
    private void shareVideo(Activity activity, Uri videoUri, final TSdkCallback sdkCallback) {
        boolean canShare = ShareDialog.canShow(ShareVideoContent.class);
        if (canShare) {
            // Same shape as the photo path, but the URI goes in through setLocalUrl rather than as
            // an image URL.
            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(videoUri)
                    .build();
            final ShareVideoContent content = new ShareVideoContent.Builder()
                    .setVideo(video)
                    .build();
            LogUtils.d(logTag, "Share video to facebook");
            final ShareDialog dialog = new ShareDialog(activity);
            // Unlike the link and photo paths, these callbacks log nothing, so with a null caller
            // callback the outcome is dropped without trace.
            dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if (sdkCallback != null) {
                        Gson gson = new Gson();
                        String data = gson.toJson(result);
                        sdkCallback.onResult(new SDKResult(3001, data, "Share to facebook success"));
                        HashMap map = new HashMap();
                        TrackManager.getInstance().trackShareEvent(1, map);

                    }
                }

                @Override
                public void onCancel() {
                    if (sdkCallback != null) {
                        sdkCallback.onResult(new SDKResult(3003, null, "Share user canceled."));
                        HashMap map = new HashMap();
                        TrackManager.getInstance().trackShareEvent(2, map);

                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (sdkCallback != null) {
                        sdkCallback.onResult(new SDKResult(3003, null, String.format("Share to facebook error: %s", error.toString())));
                        HashMap map = new HashMap();
                        TrackManager.getInstance().trackShareEvent(2, map);

                    }
                }
            }, requestCode);
            InternalAPI.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show(content);
                }
            });
        } else {
            LogUtils.d(logTag + "You need to install Facebook app to share video.");
            if (sdkCallback != null) {
                sdkCallback.onResult(new SDKResult(3004, null, "You need to install Facebook app to share video."));
            }
        }
    }


    /**
     * Submit a share to facebook
     *
     * @param context      Activity.
     * @param shareContent Share content.
     * @param sdkCallback  Share callback.
     */
    public void share(Activity context, TRShareContent shareContent, TSdkCallback sdkCallback) {

        // The token check picks the route. When isTokenExpired returns true, meaning no current
        // token or one past its expiry time, the content is dispatched at once. Otherwise a
        // Facebook login runs first, and sharing goes on only if it succeeds.
        if (isTokenExpired()) {
            //没有有效令牌时直接分享.
            shareContent(context, shareContent, sdkCallback);
        } else {
            // A new TRFacebookLogin still reaches the FacebookLoginImpl singleton. Its login logs
            // out and opens a fresh login before this callback fires.
            TRFacebookLogin facebookLogin = new TRFacebookLogin();
            facebookLogin.login(context, new TSdkCallback() {
                @Override
                public void onResult(SDKResult callbackResult) {

                    // Maps login codes onto share codes. 2003 (login cancelled) becomes 3003
                    // "Share user canceled.", and 2001 goes on to shareContent with the original
                    // arguments. Any other code, such as 2002, becomes 3003 with a login-failure
                    // message. The parameters are effectively final, which lets this anonymous
                    // callback capture them.
                    switch (callbackResult.code) {
                        case 2003:
                            if (sdkCallback != null) {
                                sdkCallback.onResult(new SDKResult(3003, null, "Share user canceled."));
                            }
                            break;
                        case 2001:
                            shareContent(context, shareContent, sdkCallback);
                            break;
                        default:
                            if (sdkCallback != null) {
                                sdkCallback.onResult(new SDKResult(3003, null, "Share to facebook failed: login to facebook failed.."));
                            }
                            break;
                    }
                }
            });
        }
    }
}
