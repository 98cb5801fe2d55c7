// Stand-in for the Umeng share SDK: WeChat share content.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMusic;

public class WeiXinShareContent extends BaseShareContent {
    public WeiXinShareContent() {
        this(null);
    }

    public WeiXinShareContent(UMusic music) {
        super(SHARE_MEDIA.WEIXIN, music);
    }
}
