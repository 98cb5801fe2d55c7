// Stand-in for the Umeng share SDK: Qzone handler (app id and key are not needed by the stand-in).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
