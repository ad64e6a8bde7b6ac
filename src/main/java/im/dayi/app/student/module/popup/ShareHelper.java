/*
 * Builds Umeng share content from a ShareModel, posts it to one platform, and shows popups that
 * let the user pick that platform. generateShareMedia chooses a content builder for each platform.
 * share sets that content on a UMSocialService and posts it with a SharePostListener, which passes
 * the result on to a ShareCallback. createSocialComponent registers the WeChat, WeChat Circle,
 * Sina, QQ and QZone handlers on a controller, and both popup methods create one when none is
 * passed. Each entry in a popup gets a SharePlatformClickListener that dismisses the popup,
 * shares, then posts a ShareClickEvent. shareApp instead fills a controller with app-share
 * resources and opens the SDK's own share panel.
 */
package im.dayi.app.student.module.popup;

import static com.umeng.socialize.bean.SHARE_MEDIA.QQ;
import static com.umeng.socialize.bean.SHARE_MEDIA.QZONE;
import static com.umeng.socialize.bean.SHARE_MEDIA.SINA;
import static com.umeng.socialize.bean.SHARE_MEDIA.TENCENT;
import static com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN;
import static com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.anchorer.lib.util.Logger;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.minevia.android.common.util.PopupUtils;

import de.greenrobot.event.EventBus;
import im.dayi.app.student.R;
import im.dayi.app.student.manager.params.ShareClickEvent;
import im.dayi.app.student.model.ShareModel;

/**
 * Every method declared directly in this class is static, and the class keeps no fields of its
 * own; all state lives in the controller, model and popup passed between calls.
 */
public class ShareHelper {


    /**
     * 生成指定渠道的内容模型
     * @param mediaType 分享渠道
     * @param context 分享目标Activity
     * @param modelData 分享内容模型
     * @return 内容模型
     */
    public static UMediaObject generateShareMedia(SHARE_MEDIA mediaType, Activity context, ShareModel modelData) {
        // Null data is checked once here, before any per-platform builder runs. Every branch
        // returns a new object, so callers never receive null.
        if (modelData == null) {
            Logger.e("DYJ", "share data can not be null.");
            // Null data still yields an image object with no title or target URL, so share always
            // has something to post.
            return new UMImage(context, "");
        } else if (mediaType == SHARE_MEDIA.WEIXIN) {
            return generateWeixinShareMedia(context, modelData);
        } else if (mediaType == SHARE_MEDIA.WEIXIN_CIRCLE) {
            return generateWeixinCircleShareMedia(context, modelData);
        } else if (mediaType == QQ) {
            return generateQQShareMedia(context, modelData);
        } else if (mediaType == QZONE) {
            return generateQzoneShareMedia(context, modelData);
        } else if (mediaType == SINA) {
            return generateSinaShareMedia(context, modelData);
        } else if (mediaType == TENCENT) {
            return generateTencentWbShareMedia(context, modelData);
        } else {
            // Platforms outside the six handled above, such as SHARE_MEDIA.SMS, get an image
            // object with the image URL, title and target URL; the model's text content is left
            // out on this path.
            UMImage fallbackContent = new UMImage(context, modelData.getImageUrl());
            fallbackContent.setTitle(modelData.getTitle());
            fallbackContent.setTargetUrl(modelData.getTargetUrl());
            return fallbackContent;
        }
    }

    /**
     * 生成分享内容模型图片
     * @param activity 分享Activity
     * @param modelData 分享内容模型
     * @return 图片类型
     */
    public static UMImage generateUMImage(Activity activity, ShareModel modelData) {
        // Carries the same three fields as the fallback branch above, without text content;
        // shareApp uses it as the controller's share image.
        UMImage img;
        if (modelData == null) {
            Logger.e("DYJ", "share data can not be null.");
            img = new UMImage(activity, "");
        } else {
            img = new UMImage(activity, modelData.getImageUrl());
            img.setTitle(modelData.getTitle());
            img.setTargetUrl(modelData.getTargetUrl());
        }
        return img;
    }

    /**
     * 生成分享到微信的模型
     */
    public static UMediaObject generateWeixinShareMedia(Activity activity, ShareModel modelData) {
        // All six platform builders follow one pattern: they set the title, the text content, an
        // image built from the image URL, and the target URL on that platform's content type. On
        // null data they log and return the empty content object instead of null.
        com.umeng.socialize.weixin.media.WeiXinShareContent wechat = new com.umeng.socialize.weixin.media.WeiXinShareContent();
        if (modelData != null) {
            wechat.setTitle(modelData.getTitle());
            wechat.setShareContent(modelData.getContent());
            wechat.setShareImage(new UMImage(activity, modelData.getImageUrl()));
            wechat.setTargetUrl(modelData.getTargetUrl());
        } else {
            Logger.e("DYJ", "share data cannot be null.");
        }
        return wechat;
    }

    /**
     * 生成分享到朋友圈的模型
     */
    public static UMediaObject generateWeixinCircleShareMedia(Activity activity, ShareModel modelData) {
        // Same as the WeChat builder, but uses the Circle content type that WEIXIN_CIRCLE shares
        // need.
        com.umeng.socialize.weixin.media.CircleShareContent wxcircle = new com.umeng.socialize.weixin.media.CircleShareContent();
        if (modelData != null) {
            wxcircle.setTitle(modelData.getTitle());
            wxcircle.setShareContent(modelData.getContent());
            wxcircle.setShareImage(new UMImage(activity, modelData.getImageUrl()));
            wxcircle.setTargetUrl(modelData.getTargetUrl());
        } else {
            Logger.e("DYJ", "share data cannot be null.");
        }
        return wxcircle;
    }

    /**
     * No popup in this class offers TENCENT; this builder is reached when a caller passes that
     * platform to generateShareMedia.
     */
    public static UMediaObject generateTencentWbShareMedia(Activity activity, ShareModel modelData) {
        TencentWbShareContent wb = new TencentWbShareContent();
        if (modelData != null) {
            wb.setTitle(modelData.getTitle());
            wb.setShareContent(modelData.getContent());
            wb.setShareImage(new UMImage(activity, modelData.getImageUrl()));
            wb.setTargetUrl(modelData.getTargetUrl());
        } else {
            Logger.e("DYJ", "share data cannot be null.");
        }
        return wb;
    }

    /**
     * Used for SINA, which only the channel-list popup offers.
     */
    public static UMediaObject generateSinaShareMedia(Activity activity, ShareModel modelData) {
        SinaShareContent sina = new SinaShareContent();
        if (modelData != null) {
            sina.setTitle(modelData.getTitle());
            sina.setShareContent(modelData.getContent());
            sina.setShareImage(new UMImage(activity, modelData.getImageUrl()));
            sina.setTargetUrl(modelData.getTargetUrl());
        } else {
            Logger.e("DYJ", "share data cannot be null.");
        }
        return sina;
    }

    public static UMediaObject generateQQShareMedia(Activity activity, ShareModel modelData) {
        QQShareContent qq = new QQShareContent();
        if (modelData != null) {
            qq.setTitle(modelData.getTitle());
            qq.setShareContent(modelData.getContent());
            qq.setShareImage(new UMImage(activity, modelData.getImageUrl()));
            qq.setTargetUrl(modelData.getTargetUrl());
        } else {
            Logger.e("DYJ", "share data cannot be null.");
        }
        return qq;
    }

    public static UMediaObject generateQzoneShareMedia(Activity activity, ShareModel modelData) {
        QZoneShareContent qzone = new QZoneShareContent();
        if (modelData != null) {
            qzone.setTitle(modelData.getTitle());
            qzone.setShareContent(modelData.getContent());
            qzone.setShareImage(new UMImage(activity, modelData.getImageUrl()));
            qzone.setTargetUrl(modelData.getTargetUrl());
        } else {
            Logger.e("DYJ", "share data cannot be null.");
        }
        return qzone;
    }

    /**
     * 分享入口
     * @param tool      分享Helper
     * @param platform  分享渠道
     * @param modelData 分享内容模型
     * @param callback  分享回调接口，使用SharePostListener
     */
    public static void share(UMSocialService tool, Activity activity, SHARE_MEDIA platform,
                             ShareModel modelData, ShareCallback callback) {
        // Platform-specific content is built first, so a null ShareModel still reaches the SDK as
        // an empty content object.
        share(tool, activity, platform, generateShareMedia(platform, activity, modelData), callback);
    }

    /**
     * 分享入口
     * @param tool      分享Helper
     * @param platform  分享渠道
     * @param media     分享内容模型
     * @param callback  分享回调接口，使用SharePostListener
     */
    public static void share(UMSocialService tool, Activity activity, SHARE_MEDIA platform,
                             UMediaObject media, ShareCallback callback) {
        // Important: 必须先调用setShareMedia()，才能调用postShare()
        tool.setShareMedia(media);
        // The listener gets this same platform, so onShareStart reports the platform the user
        // picked, while onShareSuccess reports the platform the SDK passes back.
        tool.postShare(activity, platform, new SharePostListener(platform, callback));
    }

    /**
     * Shares the app through the SDK's built-in panel instead of this class's popups. The content
     * comes from string resources, the result goes straight to the caller's SnsPostListener, and
     * no ShareCallback is used. context must be an Activity, since it is cast to one three times.
     */
    public static void shareApp(Context context, UMSocialService controller, String targetUrl, SocializeListeners.SnsPostListener snsPostListener) {
        ShareModel modelData = new ShareModel();
        modelData.setTitle(context.getString(R.string.share_app_title));
        modelData.setContent(context.getString(R.string.share_app_text) + targetUrl);
        modelData.setImageUrl(context.getString(R.string.share_app_image));
        modelData.setTargetUrl(targetUrl);

        // The controller's text is the resource text alone; the target URL reaches the share
        // through the image set on the next line, which carries the title and target URL.
        controller.setShareContent(context.getString(R.string.share_app_text));
        controller.setShareImage(generateUMImage((Activity)context, modelData));

        // 添加微信平台
        com.umeng.socialize.weixin.controller.UMWXHandler wxHandler = new com.umeng.socialize.weixin.controller.UMWXHandler(context, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // Handlers are registered on every call, as in createSocialComponent, but here no QZone
        // handler is added and the panel's platform list leaves QZone out.
        wxHandler.addToSocialSDK();
        // 添加微信朋友圈
        com.umeng.socialize.weixin.controller.UMWXHandler wxCircleHandler = new com.umeng.socialize.weixin.controller.UMWXHandler(context, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        controller.getConfig().setSsoHandler(new com.umeng.socialize.sso.SinaSsoHandler());
        // 参数1为当前Activity，参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        com.umeng.socialize.sso.UMQQSsoHandler qqSsoHandler = new com.umeng.socialize.sso.UMQQSsoHandler((Activity)context, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();

        // 设置分享渠道
        controller.getConfig().setPlatforms(WEIXIN, WEIXIN_CIRCLE, SINA, QQ);
        // 打开分享面板
        controller.openShare((Activity)context, snsPostListener);
    }



    // ==================== 创建分享组件 ====================

    /**
     * 创建分享组件
     * @param activity 当前Activity
     */
    public static UMSocialService createSocialComponent(Activity activity) {
        // Each popup calls this when it is given a null controller, so every such popup registers
        // all the handlers below again.
        UMSocialService controller = com.umeng.socialize.controller.UMServiceFactory.getUMSocialService("com.umeng.share");
        // 添加微信平台
        com.umeng.socialize.weixin.controller.UMWXHandler wxHandler = new com.umeng.socialize.weixin.controller.UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        // 添加微信朋友圈
        com.umeng.socialize.weixin.controller.UMWXHandler wxCircleHandler = new com.umeng.socialize.weixin.controller.UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // The second WeChat handler is switched to Circle mode so WEIXIN_CIRCLE is served
        // alongside WEIXIN; the popups offer both.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        controller.getConfig().setSsoHandler(new com.umeng.socialize.sso.SinaSsoHandler());

        // 设置QQ相关参数
        com.umeng.socialize.sso.UMQQSsoHandler tenCentHandler = new com.umeng.socialize.sso.UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // QQ and QZone each get their own handler, matching the separate QQ and QZONE entries in
        // the popups.
        tenCentHandler.addToSocialSDK();
        com.umeng.socialize.sso.QZoneSsoHandler qzoneHandler = new com.umeng.socialize.sso.QZoneSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qzoneHandler.addToSocialSDK();

        return controller;
    }

    /**
     * 自定义分享平台的分享组件，显示微信朋友圈、微信、QQ空间和QQ
     */
    public static void showCustomSharePlatformWindow(final Activity activity, UMSocialService controller, View anchor,
                                                     final ShareModel modelData, final ShareCallback callback) {
        // A controller that is passed in is reused as it is and gets no handlers here, so it must
        // already have its platforms registered.
        final UMSocialService umSocialService;
        if (controller == null) {
            umSocialService = createSocialComponent(activity);
        } else {
            umSocialService = controller;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        final View popView = layoutInflater.inflate(R.layout.pop_share_platforms, null);
        // The same popup instance is captured by the mask lambda and by every click listener, so
        // any one of them can dismiss it.
        final PopupWindow pop = PopupUtils.createPopupWindow(popView);

        final RelativeLayout rl_pop_share_mask = (RelativeLayout)popView.findViewById(R.id.pop_share_platform_parent);
        RelativeLayout rl_pop_share_platform_wechat_circle = (RelativeLayout)popView.findViewById(R.id.pop_share_platform_wechat_circle);
        RelativeLayout rl_pop_share_platform_wechat = (RelativeLayout)popView.findViewById(R.id.pop_share_platform_wechat);
        RelativeLayout rl_pop_share_platform_qzone = (RelativeLayout)popView.findViewById(R.id.pop_share_platform_qzone);
        RelativeLayout rl_pop_share_platform_qq = (RelativeLayout)popView.findViewById(R.id.pop_share_platform_qq);

        // All four entries are forced visible whatever the layout declares; this variant wires no
        // Sina entry.
        rl_pop_share_platform_wechat_circle.setVisibility(View.VISIBLE);
        rl_pop_share_platform_wechat.setVisibility(View.VISIBLE);
        rl_pop_share_platform_qzone.setVisibility(View.VISIBLE);
        rl_pop_share_platform_qq.setVisibility(View.VISIBLE);

        // 点击遮罩关闭弹窗
        rl_pop_share_mask.setOnClickListener(v -> dismissPopup(pop, v));
        // Each entry gets its own listener bound to one platform; all four share the same model
        // and callback.
        rl_pop_share_platform_wechat_circle.setOnClickListener(new SharePlatformClickListener(pop, umSocialService,
                activity, WEIXIN_CIRCLE, modelData, callback));
        rl_pop_share_platform_wechat.setOnClickListener(new SharePlatformClickListener(pop, umSocialService,
                activity, WEIXIN, modelData, callback));
        rl_pop_share_platform_qzone.setOnClickListener(new SharePlatformClickListener(pop, umSocialService,
                activity, QZONE, modelData, callback));
        rl_pop_share_platform_qq.setOnClickListener(new SharePlatformClickListener(pop, umSocialService,
                activity, QQ, modelData, callback));

        // The popup is shown centered in the anchor's window at offset 0,0. An exception while
        // showing it is logged and swallowed, so the caller gets neither a popup nor an error.
        try {
            pop.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            Logger.e("DYJ", "SocialUtils showWindow Exception", e);
        }
    }

    /**
     * 内部使用
     */
    public static class SharePlatformClickListener implements View.OnClickListener {

        /**
         * Captured at construction, so a click shares the ShareModel instance the popup was built
         * with, through that same controller and callback.
         */
        private PopupWindow popWindow;
        private UMSocialService umSocialService;
        private Activity activity;
        private SHARE_MEDIA mediaType;
        private ShareModel modelData;
        private ShareCallback callback;

        public SharePlatformClickListener(PopupWindow pop, UMSocialService controller, Activity shareActivity,
                                          SHARE_MEDIA media, ShareModel shareModelData, ShareCallback shareCallback) {
            popWindow = pop;
            umSocialService = controller;
            activity = shareActivity;
            mediaType = media;
            modelData = shareModelData;
            callback = shareCallback;
        }

        @Override
        public void onClick(View v) {
            // The popup is dismissed before share is called, so it closes whatever the share's
            // result.
            dismissPopup(popWindow, v);
            share(umSocialService, activity, mediaType, modelData, callback);

            // Posted on the default EventBus after share returns, on every platform click and
            // whatever the outcome; success or failure reaches only the ShareCallback.
            EventBus.getDefault().post(new ShareClickEvent());
        }
    }

    /**
     * Shared dismissal path for the mask click and every platform click; it delegates to
     * PopupUtils.dismissPopupWindow.
     */
    static void dismissPopup(PopupWindow pop, View clickView) {
        PopupUtils.dismissPopupWindow(pop);
    }

    /**
     * 自定义分享平台的分享组件，按渠道列表显示
     */
    public static void showCustomSharePlatformWindow(final Activity activity, UMSocialService controller, View anchor,
                                                     final ShareModel modelData, final ShareCallback callback, JSONArray shareArray) {
        // Same controller rule as the four-entry variant: a null controller is replaced by a new
        // one from createSocialComponent.
        final UMSocialService umSocialService;
        if (controller == null) {
            umSocialService = createSocialComponent(activity);
        } else {
            umSocialService = controller;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        final View popView = layoutInflater.inflate(R.layout.pop_share_platforms, null);
        final PopupWindow pop = PopupUtils.createPopupWindow(popView);

        // Entries are appended to this container in array order, each inflated from its own
        // layout, instead of being revealed in the base layout.
        LinearLayout ll_pop_share = (LinearLayout)popView.findViewById(R.id.pop_share);
        final RelativeLayout rl_pop_share_mask = (RelativeLayout)popView.findViewById(R.id.pop_share_platform_parent);

        rl_pop_share_mask.setOnClickListener(v -> dismissPopup(pop, v));
        int count;
        // With five or more names the last one is not read: 5 names give count 4 and 7 give 6,
        // while 4 names give 4. An empty array gives 0, and no entries are added.
        if(shareArray.size() >= 5) {
            count = shareArray.size() - 1;
        } else {
            count = shareArray.size();
        }

        for(int i=0; i<count; i++) {
            // Names are matched as exact strings: wx_timeline maps to WEIXIN_CIRCLE and wx_friend
            // to WEIXIN. Unknown names and non-string elements match nothing and are skipped, and
            // a name listed twice adds two entries. Example: ["qq","foo","sina"] adds a QQ entry,
            // then a Sina entry.
            if("wx_timeline".equals(shareArray.get(i))) {
                LayoutInflater wechatLayoutInflater = LayoutInflater.from(activity);
                View wechatView = wechatLayoutInflater.inflate(R.layout.pop_share_circle, null);
                // Every added entry gets the same weight of 1, with MATCH_PARENT width and
                // WRAP_CONTENT height.
                wechatView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                ll_pop_share.addView(wechatView);

                RelativeLayout rl_pop_share_platform_wechat_circle = (RelativeLayout)wechatView.findViewById(R.id.pop_share_platform_wechat_circle);
                rl_pop_share_platform_wechat_circle.setOnClickListener(new SharePlatformClickListener(pop, umSocialService,
                        activity, WEIXIN_CIRCLE, modelData, callback));
            } else if ("wx_friend".equals(shareArray.get(i))) {
                LayoutInflater wechatCircleLayoutInflater = LayoutInflater.from(activity);
                // wx_friend uses the pop_share_wechat layout, while the Circle branch above uses
                // pop_share_circle.
                View wechatCircleView = wechatCircleLayoutInflater.inflate(R.layout.pop_share_wechat, null);
                wechatCircleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                ll_pop_share.addView(wechatCircleView);

                RelativeLayout rl_pop_share_platform_wechat = (RelativeLayout)wechatCircleView.findViewById(R.id.pop_share_platform_wechat);
                rl_pop_share_platform_wechat.setOnClickListener(new SharePlatformClickListener(pop, umSocialService,
                        activity, WEIXIN, modelData, callback));
            } else if ("qzone".equals(shareArray.get(i))) {
                LayoutInflater qzoneLayoutInflater = LayoutInflater.from(activity);
                View qzoneView = qzoneLayoutInflater.inflate(R.layout.pop_share_qzone, null);
                qzoneView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                ll_pop_share.addView(qzoneView);

                RelativeLayout rl_pop_share_platform_qzone = (RelativeLayout)qzoneView.findViewById(R.id.pop_share_platform_qzone);
                rl_pop_share_platform_qzone.setOnClickListener(new SharePlatformClickListener(pop, umSocialService,
                        activity, QZONE, modelData, callback));
            } else if ("qq".equals(shareArray.get(i))) {
                LayoutInflater qqLayoutInflater = LayoutInflater.from(activity);
                View qqView = qqLayoutInflater.inflate(R.layout.pop_share_qq, null);
                qqView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                ll_pop_share.addView(qqView);

                RelativeLayout rl_pop_share_platform_qq = (RelativeLayout)qqView.findViewById(R.id.pop_share_platform_qq);
                rl_pop_share_platform_qq.setOnClickListener(new SharePlatformClickListener(pop, umSocialService,
                        activity, QQ, modelData, callback));
            } else if ("sina".equals(shareArray.get(i))) {
                // Sina is offered only here, and only when the array names it within the range
                // that is read.
                LayoutInflater sinaLayoutInflater = LayoutInflater.from(activity);
                View sinaView = sinaLayoutInflater.inflate(R.layout.pop_share_sina, null);
                sinaView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                ll_pop_share.addView(sinaView);

                RelativeLayout rl_pop_share_platform_sina = (RelativeLayout)sinaView.findViewById(R.id.pop_share_platform_sina);
                rl_pop_share_platform_sina.setOnClickListener(new SharePlatformClickListener(pop, umSocialService,
                        activity, SINA, modelData, callback));
            }
        }

        // As in the four-entry variant, a failure while showing is logged and swallowed.
        try {
            pop.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            Logger.e("DYJ", "SocialUtils showWindow Exception", e);
        }
    }
}
