// Stand-in for the Umeng share SDK: base of the platform handlers, which only configure a platform here.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {
    public void addToSocialSDK() {
        // The stand-in's share panel lists the configured platforms without registered handlers.
    }
}
