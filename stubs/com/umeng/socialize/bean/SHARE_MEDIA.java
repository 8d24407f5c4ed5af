// Stand-in for the Umeng share SDK (not served by any registry): the share platforms; nothing is ever shared.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
}
