// Stand-in for the Umeng share SDK: Sina Weibo single sign-on handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
