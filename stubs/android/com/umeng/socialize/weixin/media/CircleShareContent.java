// Stand-in for the Umeng share SDK: WeChat Moments share content.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMusic;

public class CircleShareContent extends BaseShareContent {
    public CircleShareContent() {
        this(null);
    }

    public CircleShareContent(UMusic music) {
        super(SHARE_MEDIA.WEIXIN_CIRCLE, music);
    }
}
