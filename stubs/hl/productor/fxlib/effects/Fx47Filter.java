// Stand-in for the native video engine's Fx47Filter filter (hl.productor, not served): an effect object the editor creates with the preview size and keeps by id; setSize keeps the shared size; nothing is drawn.
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;

public class Fx47Filter extends FxEffect {

    private static int sharedWidth;
    private static int sharedHeight;

    public Fx47Filter(int width, int height) {
        super(width, height);
    }

    public static void setSize(int width, int height) {
        sharedWidth = width;
        sharedHeight = height;
    }
}
