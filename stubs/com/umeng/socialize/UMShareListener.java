// Stand-in for the Umeng share SDK (not served by any registry): the share result listener.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onResult(SHARE_MEDIA platform);

    void onCancel(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable throwable);
}
