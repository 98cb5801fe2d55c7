// Stand-in for the Umeng share SDK: QQ share content.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {
    public QQShareContent() {
        this(null);
    }

    public QQShareContent(UMusic music) {
        super(SHARE_MEDIA.QQ, music);
    }
}
