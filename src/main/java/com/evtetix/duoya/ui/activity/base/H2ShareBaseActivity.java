/*
 * Configures the Umeng social share service and provides static helpers that share a web page or a
 * music track. onCreate stores the service in the static mController, removes four platforms,
 * orders WEIXIN, WEIXIN_CIRCLE, QQ and QZONE, and registers a handler for each of them plus a Sina
 * SSO handler. shareWeb and shareMusic then put per-platform content on mController and open the
 * share panel, so they need an instance of this activity to have been created. Any exception in
 * either helper becomes one failure toast.
 */
package com.evtetix.duoya.ui.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evtetix.duoya.R;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.LogUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public abstract class H2ShareBaseActivity extends TabBaseWithBluzActivity implements View.OnClickListener {

    /**
     * Static and reassigned on every onCreate, so share calls use the service configured by the
     * most recently created subclass activity.
     */
    public static UMSocialService mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");

        mController.getConfig().removePlatform(
                SHARE_MEDIA.RENREN,
                SHARE_MEDIA.DOUBAN,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT);
        // Sets the display order of the four platforms that remain after the removal above.
        mController.getConfig().setPlatformOrder(
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE);


        String appID = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(getApplicationContext(), appID, appSecret);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(getApplicationContext(), appID, appSecret);
        // The chat and circle handlers use the same app id and secret, and only this
        // setToCircle(true) call tells them apart.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // 参数1为当前Activity，参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(H2ShareBaseActivity.this,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();

        // 参数1为当前Activity，参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(H2ShareBaseActivity.this,
                "YOUR_QZONE_APP_ID", "YOUR_QZONE_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();

        mController.getConfig().setSsoHandler(new SinaSsoHandler());
    }


    public static void shareWeb(Activity mContext, String title, String describeIcon, String describe, String clickPage) {
        try {
            // The default share text is the title and the default media is an image built from
            // clickPage; the platform contents below then supply their own text, title, link and
            // image.
            mController.setShareContent(title);
            mController.setShareMedia(new UMImage(mContext, clickPage));

            UMImage localImage;
            // An empty describeIcon, or one that fails to build a UMImage, falls back to the
            // launcher icon, so every platform content gets an image.
            if (CommStringUtil.isNullOrNothing(describeIcon)) {
                localImage = new UMImage(mContext, R.mipmap.ic_launcher);
            } else {
                try {
                    localImage = new UMImage(mContext, describeIcon);
                } catch (Exception e) {
                    localImage = null;
                }

            }

            if (localImage == null) {
                localImage = new UMImage(mContext, R.mipmap.ic_launcher);
            }
            //微信
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            // All four platform contents receive the same describe text, title, clickPage link and
            // image; only the order of the setters differs.
            weixinContent.setShareContent(describe);
            weixinContent.setTitle(title);
            weixinContent.setTargetUrl(clickPage);
            weixinContent.setShareImage(localImage);
            mController.setShareMedia(weixinContent);
            //圈子
            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setShareContent(describe);
            //设置朋友圈title
            circleMedia.setTitle(title);
            circleMedia.setShareImage(localImage);
            circleMedia.setTargetUrl(clickPage);
            mController.setShareMedia(circleMedia);
            //qq
            QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.setShareContent(describe);
            qqShareContent.setTitle(title);
            qqShareContent.setShareImage(localImage);
            qqShareContent.setTargetUrl(clickPage);
            mController.setShareMedia(qqShareContent);
            //qq空间
            QZoneShareContent qzone = new QZoneShareContent();
            qzone.setShareContent(describe);
            qzone.setTargetUrl(clickPage);
            qzone.setTitle(title);
            qzone.setShareImage(localImage);
            mController.setShareMedia(qzone);

            // Opens the share panel for the given activity only after all four platform contents
            // are in place.
            mController.openShare(mContext, false);

        } catch (Exception e) {
            LogUtil.CToastUtil.showShort("分享失败，请稍候重试");
        }
    }

    public static void shareMusic(Activity mContext, String title, String musicAuthor, String musicUrl, String shortIcon) {
        try {
            // The music URL, author, title and thumbnail form one UMusic object, which is set as
            // the default media and also wrapped by each platform content.
            UMusic uMusic = new UMusic(musicUrl);
            uMusic.setAuthor(musicAuthor);
            uMusic.setTitle(title);
            uMusic.setThumb(shortIcon);

            mController.setShareMedia(uMusic);

            //微信
            WeiXinShareContent weixinContent = new WeiXinShareContent(uMusic);
            // For music, the author name is the share text on every platform, and the platform
            // contents get no separate title or link.
            weixinContent.setShareContent(musicAuthor);
            mController.setShareMedia(weixinContent);
            //圈子
            CircleShareContent circleMedia = new CircleShareContent(uMusic);
            circleMedia.setShareContent(musicAuthor);
            mController.setShareMedia(circleMedia);
            //qq
            QQShareContent qqShareContent = new QQShareContent(uMusic);
            qqShareContent.setShareContent(musicAuthor);
            mController.setShareMedia(qqShareContent);
            //qq空间
            QZoneShareContent qzone = new QZoneShareContent(uMusic);
            qzone.setShareContent(musicAuthor);
            mController.setShareMedia(qzone);

            mController.openShare(mContext, false);

        } catch (Exception e) {
            LogUtil.CToastUtil.showShort("分享失败，请稍候重试");
        }
    }

}
