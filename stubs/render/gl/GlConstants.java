// Stand-in for the text renderer's GL helper library (not served): EMPTY is "no bitmap", which clears a texture buffer.
package render.gl;

import android.graphics.Bitmap;

public class GlConstants {

    public static final Bitmap EMPTY = null;
}
