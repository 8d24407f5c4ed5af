/*
 * Implements a GLSurfaceView renderer that, on each frame, looks up the TextEntity of mediaClip
 * for currentTime and otherwise clears a texture buffer. onSurfaceCreated sets fixed GL state.
 * onSurfaceChanged builds a pixel-space projection, a new GlTextureBuffer and power-of-two sizes,
 * then sets pendingReset. onDrawFrame then branches on pendingReset and updateMode, and the public
 * drawing field shows whether a frame is in progress.
 */
package com.obsavel.videoeditor.activity;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.obsavel.videoeditor.tool.LogUtil;

import render.gl.GlConstants;
import render.gl.GlTextureBuffer;
import render.gl.GlUtil;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.TextEntity;

public class TextRenderer implements GLSurfaceView.Renderer {
    public static int[] colorPalette = {
            -1, -1206377, -1546393, -2014654, -1835008, -6351338, -9306112, -1347, -1055115, -1910962,
            -3687639, -5726956, -8752629, -9253539, -11152328, -15354862, -15431889, -13515134, -14440310, -16614047,
            -7087635, -10762524, -15357486, -13929274, -16102243, -15261761, -16249471, -4422931, -6073114, -8116524,
            -8844377, -1289595, -1299105, -3405508, -16777216, -2631721, -5658199, -8750470
    };
    /**
     * Created anew in every onSurfaceChanged. GLSurfaceView calls that method before the first
     * onDrawFrame, which relies on this buffer.
     */
    GlTextureBuffer textureBuffer;

    /**
     * Set to 1 at the start of onDrawFrame and back to 0 at its end.
     */
    public int drawing;

    int viewWidthPow2;
    int viewHeightPow2;
    private int frameIndex;

    private int initialized;

    private MediaClip mediaClip;


    private TextEntity currentText;

    private int currentTime;

    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int positionX;
    private int positionY;
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean pendingReset;
    /**
     * Each value does something different. 0 looks up the text by currentTime every frame. 1 runs
     * one forced-update frame, then returns to 0. 3 skips the next frame's work and resets to 0.
     * Any other value skips the lookup and stays as it is.
     */
    private int updateMode;

    @Override
    public void onDrawFrame(GL10 gl) {
        drawing = 1;


        GlUtil.clear(gl);
        GlUtil.begin(gl);
        // A reset from onSurfaceChanged wins over every updateMode and consumes only itself, so
        // updateMode is left untouched in that frame.
        if (pendingReset) {
            pendingReset = false;
            textureBuffer.update(GlConstants.EMPTY);
        } else if (updateMode == 3) {
            updateMode = 0;
        } else {
            LogUtil.log("VIDEOEDIT", "mUpdateMode " + updateMode);
            if (updateMode == 0) {
                if (currentTime < 0) {
                    currentTime = 0;
                }
                if (mediaClip != null) {
                    // currentText keeps its old value when mediaClip is null. It becomes null when
                    // findText returns nothing, which clears the texture below.
                    currentText = mediaClip.findText(currentTime);
                    if (currentText != null) {
                    }
                }
            }
            if (currentText != null) {
                LogUtil.log("onDrawFrame", "title:" + currentText.title + "Size:" + currentText.size + "," + currentText.start_time + "," + currentText.end_time);
                int textColor = currentText.color;
                // Non-positive sizes are overwritten on the TextEntity object itself with 50 by
                // 30, so the change outlasts this frame.
                if (currentText.text_width <= 0) {
                    currentText.text_width = 50;
                }
                if (currentText.text_height <= 0) {
                    currentText.text_height = 30;
                }
                if (updateMode == 1) {
                    LogUtil.log("VIDEOEDIT", "forceUpdate0 text title:" + currentText.title + "time:" + currentText.start_time + "-" + currentText.end_time);
                    // In forced mode the position and the start/end extent are only checked and
                    // logged; this branch draws nothing.
                    if ((positionX > 0 && positionY > 0) && ((endX - startX) > 0 && (endY - startY) > 0)) {
                        LogUtil.log("VIDEOEDIT", "forceUpdate text title:" + currentText.title + "time:" + currentText.start_time + "-" + currentText.end_time);
                    } else {
                        LogUtil.log("VIDEOEDIT", "abnormal position " + positionX + ":" + positionY + ":" + (endX - startX) + ":" + (endY - startY));
                    }
                    LogUtil.log("VIDEOEDIT", "forceUpdate final size:" + currentText.size + "title:" + currentText.title + " pngpath:");
                }
            } else {
                textureBuffer.update(GlConstants.EMPTY);
            }
            if (updateMode == 1) {
                updateMode = 0;
            }
        }
        GlUtil.end(gl);
        drawing = 0;
    }

    private int nextPowerOfTwo(int x) {
        // Takes the floor of log2(x), then corrects upward. For x = 720 this gives 9, and since
        // 512 < 720 the result is 1024. For x = 1024, a floating result just under 10 still yields
        // 1024 through the same correction.
        int logBase2 = (int) (Math.log(x) / Math.log(2));
        int value = (1 << logBase2);
        return (value >= x) ? value : (1 << (logBase2 + 1));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Bottom and top are swapped, so the origin is the top-left corner and y grows downward,
        // as in view pixel coordinates.
        GLU.gluOrtho2D(gl, 0, width, height, 0);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        textureBuffer = new GlTextureBuffer(gl);
        frameIndex = 0;

        surfaceWidth = width;
        surfaceHeight = height;
        this.viewWidthPow2 = nextPowerOfTwo(surfaceWidth);
        this.viewHeightPow2 = nextPowerOfTwo(surfaceHeight);

        initialized = 1;
        // Makes the next onDrawFrame clear the new texture buffer before anything else.
        pendingReset = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
    }
}
