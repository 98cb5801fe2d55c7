// Stand-in for the Umeng share SDK: QQ handler (app id and key are not needed by the stand-in).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }
}
