// Stand-in for the BatMobi native ad SDK (not served by any registry): a loaded ad; none is ever loaded.
package com.mnt;

import java.util.List;

public abstract class Ad {

    public static final String AD_CREATIVE_SIZE_320X200 = "320x200";

    public abstract String getName();

    public abstract String getDescription();

    public abstract String getIcon();

    public abstract List<String> getCreatives(String size);

    public abstract int getAppType();
}
