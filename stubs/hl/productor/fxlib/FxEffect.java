// Stand-in for the native video engine's effect base class (hl.productor, not served): a filter or transition that keeps its size; nothing is drawn.
package hl.productor.fxlib;

public class FxEffect {

    protected int width;
    protected int height;

    public FxEffect() {
    }

    public FxEffect(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void release() {
    }
}
