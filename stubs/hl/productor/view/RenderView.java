// Stand-in for the native video engine's render view (hl.productor, not served): an empty SurfaceView that reports the preview player's state and records its size.
package hl.productor.view;

import android.content.Context;
import android.view.SurfaceView;

import hl.productor.player.PreviewPlayer;

public class RenderView extends SurfaceView {

    /** Kept in step by the player: false while playing, true while seeking or dragging. */
    public boolean paused = true;
    public boolean isRenderBlock;

    private final PreviewPlayer player;

    public RenderView(Context context, PreviewPlayer player) {
        super(context);
        this.player = player;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        PreviewPlayer.surfaceWidth = width;
        PreviewPlayer.surfaceHeight = height;
    }
}
