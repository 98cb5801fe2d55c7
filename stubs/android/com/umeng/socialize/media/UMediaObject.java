// Stand-in for the Umeng share SDK: anything that can be shared.
package com.umeng.socialize.media;

public interface UMediaObject {
}
