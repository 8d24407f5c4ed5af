// Stand-in for the Avazu SDK's lazy-loading image view (not served by any registry): loads nothing.
package nativesdk.ad.common.modules.activityad.imageloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BasicLazyLoadImageView extends ImageView {

    public BasicLazyLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the image at the given URL. */
    public void a(String url) {
    }
}
