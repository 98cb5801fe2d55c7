/*
 * Base Activity for tab screens: it subclasses ActivityGroup, and its onCreate only forwards to
 * the superclass, adding no behaviour.
 */
package com.evtetix.lib.modularity.tabs.style1;

import android.app.ActivityGroup;
import android.os.Bundle;

/**
 * <p>Title: 使用Tab需要继承这个类 </p>
 * <p>Description: 框架TabHost使用 </p>
 */
public class TabBaseActivitys extends ActivityGroup {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
