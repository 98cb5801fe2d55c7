// Stand-in for the Umeng share SDK: which platforms the share panel lists, in order.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));

    public void removePlatform(SHARE_MEDIA... removed) {
        platforms.removeAll(Arrays.asList(removed));
    }

    /** The given platforms go first, in this order; the others keep theirs after them. */
    public void setPlatformOrder(SHARE_MEDIA... order) {
        List<SHARE_MEDIA> first = new ArrayList<SHARE_MEDIA>();
        for (SHARE_MEDIA platform : order) {
            if (platforms.remove(platform)) {
                first.add(platform);
            }
        }
        platforms.addAll(0, first);
    }

    public void setSsoHandler(UMSsoHandler handler) {
        // The stand-in has no single sign-on.
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return platforms;
    }
}
