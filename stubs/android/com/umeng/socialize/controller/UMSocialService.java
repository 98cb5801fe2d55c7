// Stand-in for the Umeng share SDK: keeps the share content and shows the platforms in a plain list dialog.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private final Map<SHARE_MEDIA, UMediaObject> platformMedia = new EnumMap<SHARE_MEDIA, UMediaObject>(SHARE_MEDIA.class);
    private UMediaObject media;
    private String shareContent;
    private SHARE_MEDIA sharedTo;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    /** A platform's own content replaces that platform's; any other media is the default for all. */
    public void setShareMedia(UMediaObject media) {
        if (media instanceof BaseShareContent) {
            platformMedia.put(((BaseShareContent) media).getPlatform(), media);
        } else {
            this.media = media;
        }
    }

    public void openShare(Activity activity, boolean forceStaticShare) {
        final List<SHARE_MEDIA> platforms = config.getPlatforms();
        String[] names = new String[platforms.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = platforms.get(i).name();
        }
        new AlertDialog.Builder(activity).setTitle("分享到").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sharedTo = platforms.get(which);
            }
        }).show();
    }

    public String getShareContent() {
        return shareContent;
    }

    /** What a share to the platform carries: its own content, else the default media. */
    public UMediaObject getShareMedia(SHARE_MEDIA platform) {
        UMediaObject own = platformMedia.get(platform);
        return own != null ? own : media;
    }

    /** The platform picked in the last panel, or null. */
    public SHARE_MEDIA getSharedTo() {
        return sharedTo;
    }
}
