// Stand-in for the native video engine's Fx4Filter filter (hl.productor, not served): an effect object the editor creates with the preview size and keeps by id; nothing is drawn.
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;

public class Fx4Filter extends FxEffect {

    public Fx4Filter(int width, int height) {
        super(width, height);
    }
}
