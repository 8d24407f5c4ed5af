// Stand-in for the text renderer's GL helper library (not served): keeps the bitmap last given for the text texture.
package render.gl;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class GlTextureBuffer {

    private final GL10 gl;
    private Bitmap bitmap;

    public GlTextureBuffer(GL10 gl) {
        this.gl = gl;
    }

    public void update(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
