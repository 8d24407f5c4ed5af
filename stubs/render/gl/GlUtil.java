// Stand-in for the text renderer's GL helper library (not served): clears the frame and switches 2D texturing on and off around a draw.
package render.gl;

import javax.microedition.khronos.opengles.GL10;

public class GlUtil {

    public static void clear(GL10 gl) {
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    public static void begin(GL10 gl) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    public static void end(GL10 gl) {
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }
}
