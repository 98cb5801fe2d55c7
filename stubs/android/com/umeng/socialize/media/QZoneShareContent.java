// Stand-in for the Umeng share SDK: Qzone share content.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneShareContent extends BaseShareContent {
    public QZoneShareContent() {
        this(null);
    }

    public QZoneShareContent(UMusic music) {
        super(SHARE_MEDIA.QZONE, music);
    }
}
